/*
 * Shows topic content entries as cards, each with an optional cover image, a colored info box
 * holding the title, and a bottom row with the author and the creation date. The constructor sizes
 * the cards once from the screen width. getView builds the card tree on first use, caches its
 * views in ViewHolder and rebinds them for each position. Cover images are requested from
 * ASBmpHandler into the cached background view. A triangle in the foreground color sits on the
 * info box's top edge and is shown only when the entry has a cover. Colors, fonts and sizes come
 * from the design content.
 */
package com.jalvora.id_941767531725587529.modules.mTopics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MTopicsListAdapter extends ArrayAdapter<MTopicContent> {
    private Context context;
    private ArrayList<MTopicContent> mListItems;
    private JsonHelper.Content designHelper;
    private String appID;
    private int textBoxHeight;
    private int listItemWidth;
    private int listItemHeight;

    public MTopicsListAdapter(Context context, ArrayList<MTopicContent> mListItems, String appID, JsonHelper.Content designHelper) {
        super(context, -1, -1, mListItems);
        this.context = context;
        this.mListItems = mListItems;
        this.designHelper = designHelper;
        this.appID = appID;

        //Define our element size according to the screen size
        boolean isScreenSmall = Units.dpToPx(context, Units.getScreenSize(context).getX()) < 700;
        // When the width converted by dpToPx is under 700 the card spans the screen width;
        // otherwise it is capped at Units.pxToDp(context, 700).
        listItemWidth = isScreenSmall ? Units.getScreenSize(context).getX() : Units.pxToDp(context, 700);
        // E.g. a width of 400 gives a height of round(360.0) = 360 and a text box of 360 / 3 =
        // 120; the integer division drops any remainder.
        listItemHeight = (int) Math.round(listItemWidth * 0.9);
        textBoxHeight = listItemHeight / 3;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Ref pattern ViewHolder
        final ViewHolder viewHolder;

        if (convertView == null) {
            // The holder fills the list cell and pins a fixed-width card to its top center, so on
            // wide screens the card keeps the capped width with space on both sides.
            FrameLayout flHolder = new FrameLayout(context);
            flHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            FrameLayout flBase = new FrameLayout(context);
            FrameLayout.LayoutParams llBaseParams = new FrameLayout.LayoutParams(listItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            llBaseParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            flBase.setLayoutParams(llBaseParams);

            flHolder.addView(flBase);

            //image background
            APSImageView imageViewBackground = new APSImageView(context);
            // The background spans the full card size; center crop fills it without distortion by
            // cutting off the edges.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(listItemWidth, listItemHeight);
            imageParams.gravity = Gravity.CENTER;

            imageViewBackground.setLayoutParams(imageParams);

            imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

            flBase.addView(imageViewBackground);

            //image triangle
            APSImageView imageViewTriangle = new APSImageView(context);

            int triangleSize = Units.pxToDp(context, 50);

            //A triangle perpendicular to the left
            FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(triangleSize+triangleSize, triangleSize);
            // The area is twice as wide as it is tall, e.g. 50 units gives 100 by 50. The bottom
            // margin equals the text box height, so the triangle rests on the info box's top edge.
            // The left margin of 40 is in raw pixels.
            triangleParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            triangleParams.setMargins(40, 0, 0, textBoxHeight);

            imageViewTriangle.setLayoutParams(triangleParams);

            LayerDrawable drawableTriangleLayers;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the theme-aware overload is used with a null theme; older versions
                // use the one-argument call.
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle, null);
            } else {
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle);
            }

            // The triangle resource must be a LayerDrawable whose first layer is a RotateDrawable
            // around a GradientDrawable; its fill is set only here, on creation, because the
            // foreground color does not vary by position.
            GradientDrawable drawableTriangle = (GradientDrawable) ((RotateDrawable) drawableTriangleLayers.getDrawable(0)).getDrawable();

            drawableTriangle.setColor(Color.parseColor(designHelper.getColors().getForeground()));

            imageViewTriangle.setImageDrawable(drawableTriangleLayers);

            flBase.addView(imageViewTriangle);

            //Bottom base of the element, contains the text informations
            FrameLayout llInfoContainer = new FrameLayout(context);

            // The info box is pinned to the card bottom at one third of the card height, so the
            // title and the bottom row share that fixed height.
            FrameLayout.LayoutParams llInfoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textBoxHeight);
            int infPad = Units.pxToDp(context, 6);
            llInfoContainer.setPadding(infPad, infPad, infPad, infPad);
            llInfoParams.gravity = Gravity.BOTTOM;

            llInfoContainer.setLayoutParams(llInfoParams);

            flBase.addView(llInfoContainer);

            //Title
            CustomTextView textViewTitle = new CustomTextView(context);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewTitle.setLayoutParams(textParams);
            textViewTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            // 24 sp lasts only until bind, where the title size from the design content replaces
            // it.
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            textViewTitle.setPadding(0, Units.pxToDp(context, 20), 0, 0);

            llInfoContainer.addView(textViewTitle);

            // Set only on creation, since the foreground color is the same for every position.
            llInfoContainer.setBackgroundColor(Color.parseColor(designHelper.getColors().getForeground()));

            RelativeLayout llBottomRowContainer = new RelativeLayout(context);
            FrameLayout.LayoutParams llBottomRowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llBottomRowParams.gravity = Gravity.BOTTOM;

            llBottomRowContainer.setLayoutParams(llBottomRowParams);
            llBottomRowContainer.setGravity(Gravity.BOTTOM);

            llInfoContainer.addView(llBottomRowContainer);

            //Line, Author
            IonIconsTextView faIconAuthor = new IonIconsTextView(context);
            RelativeLayout.LayoutParams llParamsTextViewIconAuthor = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 22 converted with dpToPx, reused for the margins and paddings across the bottom row.
            int marginTextViews = Units.dpToPx(context, 22);
            llParamsTextViewIconAuthor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llParamsTextViewIconAuthor.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewIconAuthor.setMargins(marginTextViews, 0, 0, 0);

            faIconAuthor.setLayoutParams(llParamsTextViewIconAuthor);
            faIconAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, designHelper.getFonts().getSubtitle().getSize());
            faIconAuthor.setText(context.getString(R.string.ion_android_person));
            faIconAuthor.setGravity(Gravity.CENTER_VERTICAL);
            faIconAuthor.setPadding(0, 0, marginTextViews, 0);
            // The generated ids let the RelativeLayout rules below refer to the icons: the author
            // text sits right of the author icon, and the date sits left of the date icon.
            faIconAuthor.setId(ViewId.generateViewId());

            CustomTextView textViewAuthor = new CustomTextView(context);
            RelativeLayout.LayoutParams llParamsTextViewAuthor = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParamsTextViewAuthor.addRule(RelativeLayout.RIGHT_OF, faIconAuthor.getId());
            llParamsTextViewAuthor.addRule(RelativeLayout.CENTER_VERTICAL);

            textViewAuthor.setLayoutParams(llParamsTextViewAuthor);
            textViewAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, designHelper.getFonts().getSubtitle().getSize());
            textViewAuthor.setPadding(marginTextViews, 0, 0, 0);
            textViewAuthor.setGravity(Gravity.CENTER_VERTICAL);

            //Time icon
            RelativeLayout.LayoutParams llParamsTextViewIconRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParamsTextViewIconRight.setMargins(0, 0, marginTextViews, 0);
            llParamsTextViewIconRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llParamsTextViewIconRight.addRule(RelativeLayout.CENTER_VERTICAL);

            IonIconsTextView faIconDate = new IonIconsTextView(context);
            faIconDate.setLayoutParams(llParamsTextViewIconRight);
            faIconDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, designHelper.getFonts().getSubtitle().getSize());
            faIconDate.setText(context.getString(R.string.ion_android_time));
            faIconDate.setGravity(Gravity.CENTER_VERTICAL);
            faIconDate.setId(ViewId.generateViewId());
            faIconDate.setPadding(marginTextViews, 0, 0, 0);

            //Date
            CustomTextView textViewDate = new CustomTextView(context);
            RelativeLayout.LayoutParams llParamsTextViewRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParamsTextViewRight.addRule(RelativeLayout.LEFT_OF, faIconDate.getId());
            llParamsTextViewRight.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewRight.setMargins(0, 0, marginTextViews, 0);

            textViewDate.setLayoutParams(llParamsTextViewRight);
            textViewDate.setPadding(0, 0, marginTextViews, 0);
            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, designHelper.getFonts().getSubtitle().getSize());
            textViewDate.setGravity(Gravity.CENTER_VERTICAL);

            // RelativeLayout resolves RIGHT_OF and LEFT_OF by id, so the date text can be added
            // before the icon it is anchored to.
            llBottomRowContainer.addView(faIconAuthor);
            llBottomRowContainer.addView(textViewAuthor);
            llBottomRowContainer.addView(textViewDate);
            llBottomRowContainer.addView(faIconDate);

            // Ref pattern ViewHolder
            // Cache the views for quick access
            viewHolder = new ViewHolder();
            viewHolder.imageViewBackground = imageViewBackground;
            viewHolder.imageViewTriangle = imageViewTriangle;
            viewHolder.textViewTitle = textViewTitle;
            viewHolder.faIconAuthor = faIconAuthor;
            viewHolder.textViewAuthor = textViewAuthor;
            viewHolder.textViewDate = textViewDate;
            // The date icon is cached under the name faIconTime.
            viewHolder.faIconTime = faIconDate;

            convertView = flHolder;
            convertView.setTag(viewHolder);
        } else {
            // Ref pattern ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MTopicContent data = getItem(position);
        String title = data.getTitle();

        // Hidden while still taking up space on every bind so a recycled card does not show its
        // previous image; this method never sets it back to VISIBLE.
        viewHolder.imageViewBackground.setVisibility(View.INVISIBLE);

        String imageUrl = data.getImage();
        // getImage must not return null, since isEmpty is called on it directly; an empty string
        // means no cover.
        if (!imageUrl.isEmpty()) {
            // A recycled view may have hidden the triangle
            viewHolder.imageViewTriangle.setVisibility(View.VISIBLE);
            // The requested size converts the card width and height with dpToPx, the same card
            // dimensions the background view is laid out with.
            new ASBmpHandler.Builder(context, appID)
                    .withUrl(imageUrl)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(Units.dpToPx(context, listItemWidth), Units.dpToPx(context, listItemHeight))
                    .intoImageView(viewHolder.imageViewBackground)
                    .build();
        } else {
            // GONE removes both views from layout, so the card's wrap-content height shrinks to
            // the info box alone.
            viewHolder.imageViewBackground.setVisibility(View.GONE);
            viewHolder.imageViewTriangle.setVisibility(View.GONE);
        }

        //Put the items using the ViewHolder
        viewHolder.textViewTitle.setText(title);
        viewHolder.textViewTitle.setTextColor(Color.parseColor(designHelper.getColors().getTitle()));
        viewHolder.textViewTitle.setFontStyle(designHelper.getFonts().getTitle().getName());
        // setTextSize(float) is in sp, the same unit as the 24 set on creation.
        viewHolder.textViewTitle.setTextSize(designHelper.getFonts().getTitle().getSize());

        // Parsed once per bind and shared by both icons and both text views.
        int detailColor = Color.parseColor(designHelper.getColors().getDetail());
        viewHolder.faIconAuthor.setTextColor(detailColor);
        viewHolder.faIconTime.setTextColor(detailColor);
        viewHolder.textViewAuthor.setTextColor(detailColor);
        viewHolder.textViewDate.setTextColor(detailColor);

        // A null or empty author hides the icon with INVISIBLE, which keeps the bottom row's
        // spacing, and clears the text so a recycled card shows no earlier name.
        if (data.getAuthor() != null && !data.getAuthor().isEmpty()) {
            viewHolder.faIconAuthor.setVisibility(View.VISIBLE);
            viewHolder.textViewAuthor.setText(data.getAuthor());
        } else {
            viewHolder.faIconAuthor.setVisibility(View.INVISIBLE);
            viewHolder.textViewAuthor.setText("");
        }

        Date dateTime = data.getCreatedAt();
        // A new formatter is made on every bind, using the default locale: two-digit day, short
        // month name, four-digit year; getCreatedAt must not return null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("dd MMM yyyy");

        viewHolder.textViewDate.setText(simpleDateFormat.format(dateTime));

        return convertView;
    }

    static class ViewHolder {
        private APSImageView imageViewBackground;
        private APSImageView imageViewTriangle;
        private CustomTextView textViewTitle;
        private IonIconsTextView faIconAuthor;
        private CustomTextView textViewAuthor;
        private CustomTextView textViewDate;
        private IonIconsTextView faIconTime;
    }
}
