/*
 * Builds each gallery grid cell in code: a square image, a loading wheel over it, and a
 * translucent title strip pinned to the bottom. Views are created once per recycled cell, and
 * their parts are kept in a ViewHolder on the cell's tag, so getView only rebinds data when a
 * convertView is passed in. The constructor computes sizes and the title colour once, from the
 * screen width and the app's design settings. Images are loaded through ASBmpHandler, and a
 * visibility listener on the image view hides the wheel when the image view becomes visible.
 */
package com.jalvora.id_941767531725587529.modules.mGallery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;

public class MGalleryGridViewArrayAdapter extends ArrayAdapter<MGalleryItems> {

    private Context context;
    private ArrayList<MGalleryItems> mListItems;
    private JsonHelper.DesignHelper designHelper;
    private String appID;

    /**
     * The cell edge is a third of the screen width, so 1080 px gives 360. The same value is passed
     * as both width and height when picking a URL from an images array.
     */
    private int imageViewSizePX;
    /**
     * Holds imageViewSizePX run through Units.dpToPx. Layout sizes pass it back through
     * Units.pxToDp, and ASBmpHandler receives it as its dimension.
     */
    private int imageViewSizeDP;

    /**
     * Starts as 5 and is scaled to pixels in the constructor.
     */
    private int marginView = 5;
    /**
     * Falls back to black, and is replaced when the design defines a non-empty title colour.
     */
    private String titleColor = "#000000";

    /**
     * Holds one cell's subviews so that recycled cells skip both view creation and view lookup.
     */
    static class ViewHolder {
        CustomTextView textViewTitle;
        APSImageView imageViewImage;
        ProgressWheel progressBarImageView;
        LinearLayout titleHolder;
    }

    public MGalleryGridViewArrayAdapter(Context context, ArrayList<MGalleryItems> mListItems, String appID) {
        // No layout or text-view resource is given (-1, -1) because getView builds every view
        // itself. The passed list is the one ArrayAdapter works on, so clear() on the adapter
        // empties it.
        super(context, -1, -1, mListItems);
        this.context = context;
        this.mListItems = mListItems;

        this.appID = appID;
        this.designHelper = ((ApplicationSpottr) context.getApplicationContext()).getDesignHelper();

        float scale = context.getResources().getDisplayMetrics().density;
        imageViewSizePX = Units.getScreenSize(context).getX() / 3;
        imageViewSizeDP = Units.dpToPx(context, imageViewSizePX);
        // Uses the same rounding as the grid spacing: 5 at density 3.0 gives 15.5, which casts to
        // 15 px.
        marginView = (int) (marginView * scale + 0.5f);
        titleColor = !designHelper.getContent().getColors().getTitle().isEmpty() ? designHelper.getContent().getColors().getTitle() : "#000000";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // When there is no recyclable view, this builds the cell tree and stores its parts in a
        // new ViewHolder on the root's tag. Otherwise the holder is read back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            FrameLayout fl = new FrameLayout(context);
            AbsListView.LayoutParams layoutParams =
                    new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
            // Keeps the frame neither clickable nor focusable so that taps reach the GridView's
            // item-click listener.
            fl.setClickable(false);
            fl.setFocusable(false);
            fl.setLayoutParams(layoutParams);

            // Image View
            APSImageView imageView = new APSImageView(context);
            imageView.setTag("imgview_tag");
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    Units.pxToDp(context, imageViewSizeDP),
                    Units.pxToDp(context, imageViewSizeDP)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fl.addView(imageView);

            // Progress Bar
            ProgressWheel progressBarImageView = LoadingView.getLoadingView(
                    context, Color.parseColor(designHelper.getContent().getColors().getForeground()));
            // Gives the wheel the same square size as the image and centres it over the image
            // until the image shows.
            FrameLayout.LayoutParams flProgressBarParams = new FrameLayout.LayoutParams(
                    Units.pxToDp(context, imageViewSizeDP),
                    Units.pxToDp(context, imageViewSizeDP));
            flProgressBarParams.gravity = Gravity.CENTER;
            progressBarImageView.setLayoutParams(flProgressBarParams);
            fl.addView(progressBarImageView);

            // Title holders
            LinearLayout titleHolder = new LinearLayout(context);
            titleHolder.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams titleHolderParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Units.pxToDp(context, 35));
            titleHolderParams.gravity = Gravity.BOTTOM;
            titleHolder.setLayoutParams(titleHolderParams);
            // Prefixes alpha 66 to the design background, so "#FFFFFF" becomes "#66FFFFFF". That
            // is the same colour at 0x66/0xFF, about 40% opacity.
            titleHolder.setBackgroundColor(Color.parseColor("#66" + designHelper.getContent().getColors().getBackground().replace("#", "")));

            // Title
            CustomTextView customTextViewTitle = new CustomTextView(context);
            customTextViewTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            customTextViewTitle.setGravity(Gravity.CENTER);
            customTextViewTitle.setMaxLines(2);
            titleHolder.addView(customTextViewTitle);
            fl.addView(titleHolder);
            convertView = fl;

            viewHolder.textViewTitle = customTextViewTitle;
            viewHolder.imageViewImage = imageView;
            viewHolder.titleHolder = titleHolder;
            viewHolder.progressBarImageView = progressBarImageView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String imageUrl;

        // Chooses the URL in this order: an images array goes through ImagesHelper with the cell
        // size; otherwise a non-empty thumb wins over the item's image URL.
        JSONArray images = mListItems.get(position).getImages();
        if (images != null) {
            ImagesHelper imagesHelper = new ImagesHelper();
            imageUrl = imagesHelper.getAppropriateURL(imageViewSizePX, imageViewSizePX, images, true);

        } else {
            String thumb = mListItems.get(position).getThumb();
            if (thumb != null && !thumb.isEmpty()) {
                imageUrl = thumb;
            } else {
                imageUrl = mListItems.get(position).getImageURL();
            }
        }

        // Loading starts only for a non-empty URL. The listener hides this cell's wheel once the
        // image view reports VISIBLE.
        if (!TextUtils.isEmpty(imageUrl)) {
            final ViewHolder holder = viewHolder;
            viewHolder.imageViewImage.setOnVisibilityChangedListener(new APSImageView.OnVisibilityChangedListener() {
                @Override
                public void visibilityChanged(int visibility) {
                    if (visibility == View.VISIBLE) {
                        holder.progressBarImageView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, appID);
            bmpBuilder.withUrl(imageUrl).intoImageView(viewHolder.imageViewImage)
                    .withDimensions(imageViewSizeDP).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).build();
        }


        // Fill title
        String title = getItem(position).getTitle();
        // An empty title removes the strip entirely (GONE), so the image is not covered.
        if (title.isEmpty()) {
            viewHolder.titleHolder.setVisibility(View.GONE);
        } else {
            // A recycled view may have had its title holder hidden
            viewHolder.titleHolder.setVisibility(View.VISIBLE);
            // Applies the detail font size from the design, in sp.
            viewHolder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    designHelper.getContent().getFonts().getDetail().getSize());
            viewHolder.textViewTitle.setTextColor(Color.parseColor(titleColor));
            viewHolder.textViewTitle.setText(title);
        }

        // Applies the font style on every bind, whether or not the title is shown.
        viewHolder.textViewTitle.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());
        return convertView;
    }
}
