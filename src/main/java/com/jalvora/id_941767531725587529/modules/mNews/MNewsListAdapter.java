/*
 * Draws each news item as a card: a centre-cropped background image with a coloured triangle,
 * above a band in the foreground colour that holds the title and a row with the author and the
 * date, each with an icon. The constructor computes the card sizes once from the screen width,
 * using the same rule that MNews uses for the list width. getView builds the view tree only when
 * it is not given a recycled view, and keeps the children in a ViewHolder tag. On every call it
 * then rebinds text, colours, fonts, visibility and the image load for that position. Each
 * visibility or text that one item sets is reset in the other branch, so recycled cells never show
 * stale data.
 */
package com.jalvora.id_941767531725587529.modules.mNews;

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

public class MNewsListAdapter extends ArrayAdapter<NewsListItems> {

    private String appID;
    private Context context;
    /**
     * The same list handed to the superclass; getView reads items from it by position.
     */
    private ArrayList<NewsListItems> mListItems;
    private JsonHelper.Content designHelper;

    /**
     * Card geometry shared by every cell: the full card width, a height of 0.9 times the width,
     * and an info band one third of that height.
     */
    private int listItemWidth;
    private int listItemHeight;
    private int textBoxHeight;

    public MNewsListAdapter(Context context, ArrayList<NewsListItems> mListItems, String appID, JsonHelper.Content designHelper) {
        // The -1 resource ids are never inflated because getView is overridden. Passing mListItems
        // as the backing list is why clear() in MNews also empties it.
        super(context, -1, -1, mListItems);

        this.appID = appID;
        this.context = context;
        this.mListItems = mListItems;
        this.designHelper = designHelper;

        boolean isScreenSmall = Units.dpToPx(context, Units.getScreenSize(context).getX()) < 700;
        listItemWidth = isScreenSmall ? Units.getScreenSize(context).getX() : Units.pxToDp(context, 700);

        // For example, a width of 600 gives a height of round(540.0) = 540 and a text band of 540
        // / 3 = 180.
        listItemHeight = (int) Math.round(listItemWidth * 0.9);
        textBoxHeight = listItemHeight / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MNewsListAdapter.ViewHolder viewHolder;

        // Builds the whole cell only when ListView has no recycled view to offer; otherwise the
        // cached ViewHolder is reused.
        if (convertView == null) {
            //cell container layout
            FrameLayout flHolder = new FrameLayout(context);
            AbsListView.LayoutParams llHolderParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            flHolder.setLayoutParams(llHolderParams);

            //container which holds all elements
            FrameLayout flBase = new FrameLayout(context);
            // The inner frame has the fixed card width and is centred at the top of the full-width
            // holder, so cards stay centred on wide screens.
            FrameLayout.LayoutParams llBaseParams = new FrameLayout.LayoutParams(listItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            llBaseParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            flBase.setLayoutParams(llBaseParams);

            flHolder.addView(flBase);

            //background image
            APSImageView imageViewBackground = new APSImageView(context);
            // The image covers the whole card area and is cropped to fill it, so the aspect ratio
            // of the source does not change the card size.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(listItemWidth, listItemHeight);
            imageParams.gravity = Gravity.CENTER;

            imageViewBackground.setLayoutParams(imageParams);
            imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flBase.addView(imageViewBackground);

            //colored triangle layer
            APSImageView imageViewTriangle = new APSImageView(context);
            int triangleSize = Units.pxToDp(context, 50);
            // The triangle is twice as wide as it is tall. Its bottom margin of textBoxHeight
            // makes it sit right on top of the info band, at a 40-pixel left inset.
            FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(2*triangleSize, triangleSize);
            triangleParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
            triangleParams.setMargins(40, 0, 0, textBoxHeight);

            imageViewTriangle.setLayoutParams(triangleParams);

            //get LayerDrawable whose first layer is a rotated triangle drawable
            LayerDrawable drawableTriangleLayers;

            // The two-argument getDrawable with a theme exists only from Lollipop; older versions
            // fall back to the one-argument form.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle, null);
            }
            else {
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle);
            }


            // The casts require R.drawable.triangle to be a layer list whose first layer is a
            // rotate drawable wrapping a shape; any other structure throws ClassCastException.
            RotateDrawable drawableTriangle = (RotateDrawable) drawableTriangleLayers.getDrawable(0);
            GradientDrawable drawableTriangleTop = (GradientDrawable) drawableTriangle.getDrawable();

            // Tinted with the same foreground colour as the info band below, so the triangle reads
            // as a tab joined to the band.
            drawableTriangleTop.setColor(Color.parseColor(designHelper.getColors().getForeground()));

            imageViewTriangle.setImageDrawable(drawableTriangleLayers);

            flBase.addView(imageViewTriangle);


            FrameLayout llInfoContainer = new FrameLayout(context);
            // The band spans the card width, is textBoxHeight tall and is pinned to the bottom of
            // the card, over the lower part of the image.
            FrameLayout.LayoutParams llInfoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textBoxHeight);
            int infPad =  Units.pxToDp(context, 6);
            llInfoContainer.setPadding(infPad, infPad, infPad, infPad);
            llInfoParams.gravity = Gravity.BOTTOM;

            llInfoContainer.setLayoutParams(llInfoParams);
            flBase.addView(llInfoContainer);

            // title Textview
            CustomTextView textViewTitle = new CustomTextView(context);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewTitle.setLayoutParams(textParams);
            textViewTitle.setGravity(Gravity.BOTTOM|Gravity.LEFT);
            // This 24 dip size is only a starting value; every bind replaces it with the title
            // font size from the design.
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            textViewTitle.setPadding(0, Units.pxToDp(context, 20), 0, 0);
            llInfoContainer.addView(textViewTitle);


            llInfoContainer.setBackgroundColor(Color.parseColor(designHelper.getColors().getForeground()));

            // Relative Layout for the bottom row
            RelativeLayout llBottomRowContainer = new RelativeLayout(context);
            FrameLayout.LayoutParams llBottomRowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llBottomRowParams.gravity = Gravity.BOTTOM;
            llBottomRowContainer.setLayoutParams(llBottomRowParams);
            llBottomRowContainer.setGravity(Gravity.BOTTOM);
            llInfoContainer.addView(llBottomRowContainer);

            //Bottom Row
            // Ionicons icon left
            IonIconsTextView faIconAuthor = new IonIconsTextView(context);
            RelativeLayout.LayoutParams llParamsTextViewIconAuthor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // One spacing value, used for the margins and padding of all four views in the bottom
            // row.
            int marginTextViews = Units.dpToPx(context, 22);
            llParamsTextViewIconAuthor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llParamsTextViewIconAuthor.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewIconAuthor.setMargins(marginTextViews,0, 0, 0);
            faIconAuthor.setLayoutParams(llParamsTextViewIconAuthor);
            faIconAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            faIconAuthor.setText(context.getString(R.string.ion_android_person));
            faIconAuthor.setGravity(Gravity.CENTER_VERTICAL);
            faIconAuthor.setPadding(0,0, marginTextViews, 0);
            // A generated id lets the author text be placed RIGHT_OF this icon, because
            // RelativeLayout rules refer to views by id.
            faIconAuthor.setId(ViewId.generateViewId());

            // author Textview
            CustomTextView textViewAuthor = new CustomTextView(context);
            RelativeLayout.LayoutParams  llParamsTextViewAuthor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParamsTextViewAuthor.addRule(RelativeLayout.RIGHT_OF, faIconAuthor.getId());
            llParamsTextViewAuthor.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewAuthor.setLayoutParams(llParamsTextViewAuthor);
            textViewAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            textViewAuthor.setPadding(marginTextViews, 0, 0, 0);
            textViewAuthor.setGravity(Gravity.CENTER_VERTICAL);


            // Ionicons icon right
            RelativeLayout.LayoutParams  llParamsTextViewIconRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParamsTextViewIconRight.setMargins(0,0, marginTextViews, 0);
            llParamsTextViewIconRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llParamsTextViewIconRight.addRule(RelativeLayout.CENTER_VERTICAL);
            IonIconsTextView faIconDate = new IonIconsTextView(context);
            faIconDate.setLayoutParams(llParamsTextViewIconRight);
            faIconDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            faIconDate.setText(context.getString(R.string.ion_android_time));
            faIconDate.setGravity(Gravity.CENTER_VERTICAL);
            // Given an id so the date text can be anchored LEFT_OF it, which keeps the date
            // right-aligned against the clock icon.
            faIconDate.setId(ViewId.generateViewId());
            faIconDate.setPadding(marginTextViews, 0, 0, 0);


            // date Textview
            CustomTextView textViewDate = new CustomTextView(context);
            RelativeLayout.LayoutParams  llParamsTextViewRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParamsTextViewRight.addRule(RelativeLayout.LEFT_OF, faIconDate.getId());
            llParamsTextViewRight.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewRight.setMargins(0,0, marginTextViews, 0);
            textViewDate.setLayoutParams(llParamsTextViewRight);
            textViewDate.setPadding(0, 0, marginTextViews, 0);
            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            textViewDate.setGravity(Gravity.CENTER_VERTICAL);


            llBottomRowContainer.addView(faIconAuthor);
            llBottomRowContainer.addView(textViewAuthor);
            llBottomRowContainer.addView(textViewDate);
            llBottomRowContainer.addView(faIconDate);

            convertView =  flHolder;

            viewHolder = new MNewsListAdapter.ViewHolder();

            viewHolder.imageViewBackground = imageViewBackground;
            viewHolder.imageViewTriangle = imageViewTriangle;
            viewHolder.textViewTitle = textViewTitle;
            viewHolder.faIconAuthor = faIconAuthor;
            viewHolder.textViewAuthor = textViewAuthor;
            viewHolder.textViewDate = textViewDate;
            viewHolder.faIconTime = faIconDate;

            // The tag carries the ViewHolder, so later recycled calls reach the children without
            // searching the tree.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MNewsListAdapter.ViewHolder) convertView.getTag();
        }

        String title = mListItems.get(position).getTitle();

        // Hides the background on each bind; otherwise a recycled cell would keep the previous
        // item's picture visible.
        viewHolder.imageViewBackground.setVisibility(View.INVISIBLE);

        String imageUrl = mListItems.get(position).getImageURL();
        // The triangle appears only together with an image. An empty URL removes both views from
        // the layout, so the cell collapses to its text band.
        if(!imageUrl.isEmpty()) {
            viewHolder.imageViewTriangle.setVisibility(View.VISIBLE);
            // Requests the bitmap at the card's own size, converted with dpToPx, and delivers it
            // into the cached background view.
            new ASBmpHandler.Builder(context, appID)
                    .withUrl(imageUrl)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(Units.dpToPx(context, listItemWidth), Units.dpToPx(context, listItemHeight))
                    .intoImageView(viewHolder.imageViewBackground)
                    .build();
        }else {
            viewHolder.imageViewBackground.setVisibility(View.GONE);
            viewHolder.imageViewTriangle.setVisibility(View.GONE);
        }

        viewHolder.textViewTitle.setText(null);
        viewHolder.textViewTitle.setText(title);
        viewHolder.textViewTitle.setTextColor(Color.parseColor(designHelper.getColors().getTitle()));
        viewHolder.textViewTitle.setFontStyle(designHelper.getFonts().getTitle().getName());
        // setTextSize(float) uses scaled-pixel units and overrides the 24 dip set at creation.
        viewHolder.textViewTitle.setTextSize(designHelper.getFonts().getTitle().getSize());

        // One detail colour is shared by both icons and both texts in the bottom row.
        int detailColor = Color.parseColor(designHelper.getColors().getDetail());

        viewHolder.faIconAuthor.setTextColor(detailColor);
        viewHolder.faIconTime.setTextColor(detailColor);
        viewHolder.textViewAuthor.setTextColor(detailColor);
        viewHolder.textViewDate.setTextColor(detailColor);

        viewHolder.textViewAuthor.setFontStyle(designHelper.getFonts().getDetail().getName());
        viewHolder.textViewDate.setFontStyle(designHelper.getFonts().getDetail().getName());

        // set Text for tagged Textviews

        // Author
        String author = mListItems.get(position).getAuthor();
        // A null or empty author hides the person icon and blanks the text, so a recycled cell
        // never shows the previous author.
        if(author!=null && !author.isEmpty()) {
        	
            viewHolder.faIconAuthor.setVisibility(View.VISIBLE);
            viewHolder.textViewAuthor.setText(null);
            viewHolder.textViewAuthor.setText(author);
            
        } else {
        	
            viewHolder.faIconAuthor.setVisibility(View.GONE);
            viewHolder.textViewAuthor.setText(null);
            
        } 
       

        Date dateTime = mListItems.get(position).getCreatedAt();
        // Undated items hide the clock icon and blank the date text. Dated ones are formatted as a
        // two-digit day, the abbreviated month name in the default locale and a four-digit year.
        if(dateTime != null) {
        	
            viewHolder.faIconTime.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            simpleDateFormat.applyPattern("dd MMM yyyy");
            viewHolder.textViewDate.setText(null);
            viewHolder.textViewDate.setText(simpleDateFormat.format(dateTime));
            
        } else {
        	
            viewHolder.faIconTime.setVisibility(View.GONE);
            viewHolder.textViewDate.setText(null);
            
        }


        return convertView;
    }

    /**
     * Caches the seven child views of one cell so rebinding in getView can set their contents
     * directly.
     */
    static class ViewHolder {
        private APSImageView imageViewBackground;
        private APSImageView imageViewTriangle;
        private CustomTextView textViewTitle;
        private IonIconsTextView faIconAuthor;
        private IonIconsTextView faIconTime;
        private CustomTextView textViewAuthor;
        private CustomTextView textViewDate;
    }
}
