/*
 * Builds each feed row in code as a card of fixed width, centered horizontally. The card holds a
 * background image, a small triangle tinted with the foreground color, and a text box in that same
 * color along the bottom. The text box shows the title above a row with author and date. The
 * constructor works out the card sizes and colors once. getView builds the view tree only when it
 * gets no recycled view, keeps the children in a ViewHolder stored as the row's tag, and then
 * rebinds text, fonts, colors, image and visibility for every position. Images are loaded through
 * ASBmpHandler into the background view at the card's size.
 */
package com.jalvora.id_941767531725587529.modules.mRSSFeed;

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
import com.jalvora.id_941767531725587529.application.util.rssReader.RssItem;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Row views come only from getView, which is overridden to build the whole tree without inflating
 * a layout.
 */
public class MRSSListAdapter extends ArrayAdapter<RssItem> {

    private Context context;
    private JsonHelper.Content designHelper;
    private int listItemHeight;
    private int listItemWidth;
    private String appID;
    private int textBoxHeight;

    private int subtitleColor;
    private int detailColor;


    public MRSSListAdapter
            (Context context,
             ArrayList<RssItem> mListItems,
             String appID,
             JsonHelper.Content designHelper) {
        // Both resource ids are -1 because no layout or text view resource is ever inflated; only
        // the item list is used by ArrayAdapter.
        super(context,
                -1,
                -1,
                mListItems);
        this.appID = appID;
        this.context = context;
        this.designHelper = designHelper;

        // Compares the screen width, passed through Units.dpToPx, with 700. A smaller screen gets
        // a card as wide as the screen; a larger one gets a fixed width from Units.pxToDp(700).
        boolean isScreenSmall = (Units.dpToPx(context, Units.getScreenSize(context).getX()) < 700);

        listItemWidth = isScreenSmall ? Units.getScreenSize(context).getX() :
                Units.pxToDp(context, 700);

        // The card is 0.9 times as tall as it is wide, and the text box takes a third of that
        // height. For example, width 400 gives height 360 and a text box of 120.
        listItemHeight = (int) Math.round(listItemWidth * 0.9);
        textBoxHeight = listItemHeight/3;

        // Colors are parsed once here; a malformed color string makes Color.parseColor throw, so
        // the adapter is never created.
        subtitleColor = Color.parseColor(designHelper.getColors().getSubtitle());
        detailColor = Color.parseColor(designHelper.getColors().getDetail());
    }


    /**
     * Holds the children of one row so a recycled view can be rebound without rebuilding or
     * searching its tree.
     */
    static class ViewHolder {
        private APSImageView imageViewBackground;
        private APSImageView imageViewTriangle;
        private CustomTextView textViewTitle;

        private CustomTextView textViewAuthor;
        private CustomTextView textViewDate;
        private IonIconsTextView faIconAuthor;
        private IonIconsTextView faIconTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;


        // The full view tree is built only when the list offers no view to reuse.
        if (convertView == null) {

            /** Create the views **/

            /**  ListItem **/

            FrameLayout flHolder = new FrameLayout(context);
            // The outer frame spans the row, while the inner frame has the card width and is
            // centered at the top. This leaves side margins on wide screens.
            flHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            FrameLayout flBase = new FrameLayout(context);

            FrameLayout.LayoutParams flBaseParams = new FrameLayout.LayoutParams(listItemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            flBaseParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            flBase.setLayoutParams(flBaseParams);
            flHolder.addView(flBase);

            /**  Image view (background) **/
            APSImageView imageViewBackground = new APSImageView(context);
            // The image matches the card size exactly, and CENTER_CROP fills it without
            // distortion.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(listItemWidth, listItemHeight);
            imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            imageViewBackground.setLayoutParams(imageParams);
            imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

            flBase.addView(imageViewBackground);

            /**  Image view (triangle) **/
            APSImageView imageViewTriangle = new APSImageView(context);
            // The triangle is twice as wide as it is tall and sits at the bottom left. Its bottom
            // margin equals textBoxHeight, so it rests right on top of the text box; the 40 left
            // margin is in raw pixels.
            int triangleSize = Units.pxToDp(context, 50);
            FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(2*triangleSize, triangleSize);

            triangleParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            triangleParams.setMargins(40, 0, 0, textBoxHeight);

            imageViewTriangle.setLayoutParams(triangleParams);

            LayerDrawable drawableTriangleLayers;
            // API 21 and above use the theme-aware getDrawable overload; older versions use the
            // one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle, null);
            } else {
                drawableTriangleLayers = (LayerDrawable) context.getResources().getDrawable(R.drawable.triangle);
            }
            // Expects the first layer of R.drawable.triangle to be a RotateDrawable that wraps a
            // GradientDrawable; any other structure makes these casts throw. The shape is tinted
            // with the foreground color so the triangle matches the text box.
            GradientDrawable drawableTriangle = (GradientDrawable) ((RotateDrawable)drawableTriangleLayers.getDrawable(0)).getDrawable();
            drawableTriangle.setColor(Color.parseColor(designHelper.getColors().getForeground()));
            imageViewTriangle.setImageDrawable(drawableTriangleLayers);

            flBase.addView(imageViewTriangle);

            /**  Text part of listElement **/
            RelativeLayout rlInfoContainer = new RelativeLayout(context);
            // The text box is textBoxHeight tall and anchored to the bottom of the card, with
            // 6-unit padding on all sides.
            FrameLayout.LayoutParams llInfoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textBoxHeight);
            int infPad = Units.pxToDp(context, 6);
            rlInfoContainer.setPadding(infPad, infPad, infPad, infPad);
            llInfoParams.gravity = Gravity.BOTTOM;

            rlInfoContainer.setLayoutParams(llInfoParams);
            flBase.addView(rlInfoContainer);

            rlInfoContainer.setBackgroundColor(Color.parseColor(designHelper.getColors().getForeground()));

            RelativeLayout rlBottomRowContainer = new RelativeLayout(context);
            // Needs a generated id because the title's ABOVE rule refers to it.
            rlBottomRowContainer.setId(ViewId.generateViewId());

            RelativeLayout.LayoutParams rlBottomRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlBottomRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlBottomRowContainer.setLayoutParams(rlBottomRowParams);

            rlBottomRowContainer.setGravity(Gravity.BOTTOM);

            CustomTextView textViewTitle = new CustomTextView(context);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Keeps the title just above the author/date row, which is pinned to the bottom of the
            // text box.
            textParams.addRule(RelativeLayout.ABOVE, rlBottomRowContainer.getId());

            textViewTitle.setLayoutParams(textParams);
            textViewTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getSubtitle().getSize());
            textViewTitle.setPadding(0,Units.pxToDp(context, 6),0,Units.pxToDp(context, 6));

            rlInfoContainer.addView(textViewTitle);

            /**  Container for author and date (bottom part)    **/
            rlInfoContainer.addView(rlBottomRowContainer);

            /**  Author Icon **/
            IonIconsTextView faIconAuthor = new IonIconsTextView(context);

            RelativeLayout.LayoutParams llParamsTextViewIconAuthor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Shared spacing, from Units.dpToPx(22), used as the margins and padding around the
            // icons and texts in the bottom row.
            int marginTextViews = Units.dpToPx(context, 22);

            llParamsTextViewIconAuthor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llParamsTextViewIconAuthor.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewIconAuthor.setMargins(marginTextViews, 0, 0, 0);

            faIconAuthor.setLayoutParams(llParamsTextViewIconAuthor);
            faIconAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            faIconAuthor.setText(context.getString(R.string.ion_android_person));
            faIconAuthor.setGravity(Gravity.CENTER_VERTICAL);
            faIconAuthor.setPadding(0, 0, marginTextViews, 0);
            // The author text's RIGHT_OF rule refers to this id.
            faIconAuthor.setId(ViewId.generateViewId());

            /**   Author Text  **/
            CustomTextView textViewAuthor = new CustomTextView(context);

            RelativeLayout.LayoutParams llParamsTextViewAuthor = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Places the author name right after the person icon on the left side.
            llParamsTextViewAuthor.addRule(RelativeLayout.RIGHT_OF, faIconAuthor.getId());
            llParamsTextViewAuthor.addRule(RelativeLayout.CENTER_VERTICAL);

            textViewAuthor.setLayoutParams(llParamsTextViewAuthor);
            textViewAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            textViewAuthor.setPadding(marginTextViews, 0, 0, 0);
            textViewAuthor.setGravity(Gravity.CENTER_VERTICAL);


            /**  Time icon   **/
            RelativeLayout.LayoutParams llParamsTextViewIconRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParamsTextViewIconRight.setMargins(0, 0, marginTextViews, 0);
            // The time icon is pinned to the right edge of the bottom row.
            llParamsTextViewIconRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llParamsTextViewIconRight.addRule(RelativeLayout.CENTER_VERTICAL);

            IonIconsTextView faIconDate = new IonIconsTextView(context);

            faIconDate.setLayoutParams(llParamsTextViewIconRight);
            faIconDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            faIconDate.setText(context.getString(R.string.ion_android_time));
            faIconDate.setGravity(Gravity.CENTER_VERTICAL);
            // The date text's LEFT_OF rule refers to this id, so the date sits just left of the
            // time icon.
            faIconDate.setId(ViewId.generateViewId());
            faIconDate.setPadding(marginTextViews, 0,0,0);



            /**   Date Text  **/
            final CustomTextView textViewDate = new CustomTextView(context);

            RelativeLayout.LayoutParams llParamsTextViewRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions the date leftward from the time icon, so a long date grows toward the
            // center instead of past the edge.
            llParamsTextViewRight.addRule(RelativeLayout.LEFT_OF, faIconDate.getId());
            llParamsTextViewRight.addRule(RelativeLayout.CENTER_VERTICAL);
            llParamsTextViewRight.setMargins(0, 0, marginTextViews, 0);

            textViewDate.setLayoutParams(llParamsTextViewRight);
            textViewDate.setPadding(0,0,marginTextViews, 0);
            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getFonts().getDetail().getSize());
            textViewDate.setGravity(Gravity.CENTER_VERTICAL);

            rlBottomRowContainer.addView(faIconAuthor);
            rlBottomRowContainer.addView(textViewAuthor);

            rlBottomRowContainer.addView(textViewDate);
            rlBottomRowContainer.addView(faIconDate);

            // Only these references are kept; the containers are not touched again after the row
            // is built.
            viewHolder = new ViewHolder();
            viewHolder.imageViewBackground = imageViewBackground;
            viewHolder.imageViewTriangle = imageViewTriangle;
            viewHolder.textViewTitle = textViewTitle;
            viewHolder.faIconAuthor = faIconAuthor;
            viewHolder.textViewAuthor = textViewAuthor;
            viewHolder.textViewDate = textViewDate;
            viewHolder.faIconTime = faIconDate;


            convertView = flHolder;
            // Storing the holder as the tag lets the else branch get the same children back from a
            // recycled view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RssItem data = getItem(position);

        String title = data.getTitle();

        // Hidden at the start of every bind; this adapter itself never sets it back to VISIBLE.
        viewHolder.imageViewBackground.setVisibility(View.INVISIBLE);

        String imageUrl = data.getImageUrl();

        // An empty image URL hides both the image and the triangle with GONE. Because the card
        // wraps its content, it then shrinks to the text box.
        if(!imageUrl.isEmpty()) {

            viewHolder.imageViewTriangle.setVisibility(View.VISIBLE);

            // The loader gets the card size passed through Units.dpToPx, scales to fill both
            // dimensions, and targets the holder's background view.
            new ASBmpHandler.Builder(context, appID)
                    .withUrl(imageUrl)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(Units.dpToPx(context, listItemWidth), Units.dpToPx(context, listItemHeight))
                    .intoImageView(viewHolder.imageViewBackground)
                    .build();
        } else {
            viewHolder.imageViewBackground.setVisibility(View.GONE);
            viewHolder.imageViewTriangle.setVisibility(View.GONE);
        }

        viewHolder.textViewTitle.setText(title);
        // Colors and fonts are set again on every bind, so recycled rows always match the current
        // design.
        viewHolder.textViewTitle.setTextColor(subtitleColor);

        viewHolder.textViewTitle.setFontStyle(designHelper.getFonts().getSubtitle().getName());
        viewHolder.textViewTitle.setTextSize(designHelper.getFonts().getSubtitle().getSize());


        viewHolder.faIconAuthor.setTextColor(detailColor);
        viewHolder.faIconTime.setTextColor(detailColor);
        viewHolder.textViewAuthor.setTextColor(detailColor);
        viewHolder.textViewDate.setTextColor(detailColor);

        viewHolder.textViewAuthor.setFontStyle(designHelper.getFonts().getDetail().getName());
        viewHolder.textViewDate.setFontStyle(designHelper.getFonts().getDetail().getName());


        // A null or empty author is hidden with INVISIBLE rather than GONE. The icon and text keep
        // their space, so the date row does not shift.
        if(data.getAuthor() != null && !data.getAuthor().isEmpty()) {
            viewHolder.textViewAuthor.setVisibility(View.VISIBLE);
            viewHolder.faIconAuthor.setVisibility(View.VISIBLE);
            viewHolder.textViewAuthor.setText(data.getAuthor());
        } else {
            viewHolder.faIconAuthor.setVisibility(View.INVISIBLE);
            viewHolder.textViewAuthor.setVisibility(View.INVISIBLE);
        }

        Date dateTime = data.getPubDate();
        // A missing publication date hides both the time icon and the date text the same way,
        // keeping their space.
        if(dateTime != null) {

            viewHolder.faIconTime.setVisibility(View.VISIBLE);
            viewHolder.textViewDate.setVisibility(View.VISIBLE);

            // A new formatter is made for each bind. The pattern gives a two-digit day, an
            // abbreviated month name in the default locale, and a four-digit year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            simpleDateFormat.applyPattern("dd MMM yyyy");
            viewHolder.textViewDate.setText(simpleDateFormat.format(dateTime));
        } else {
            viewHolder.faIconTime.setVisibility(View.INVISIBLE);
            viewHolder.textViewDate.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

}
