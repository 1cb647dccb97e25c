/*
 * Builds the grid cells for a list of MenuItems. Each cell is a vertical LinearLayout holding an
 * icon image above a title of up to two lines. The constructor converts the fixed sizes once and
 * reads the title font, size and colour from the menu design. getView reuses recycled cells
 * through a ViewHolder stored in the tag, sets the text and style on every call, and either loads
 * the item's icon through ASBmpHandler or clears the image.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.util.ArrayList;

/**
 * The ArrayAdapter responsible to display all "menu points" as a grid view.
 */

public class GridViewNavigationAdapter extends ArrayAdapter<MenuItems> {

    private ArrayList<MenuItems> mListItems;
    private Context context;
    /**
     * Defaults of 60 and 8 that the constructor passes through Units.pxToDp before any cell is
     * built.
     */
    private int imageViewSizeDP = 60;
    private int marginView = 8;
    /**
     * Overwritten by the design's text colour in the constructor.
     */
    private String titleColor = "#000000";
    private String appID;
    private JsonHelper.Menu helper;
    private int titleFontSize;
    private String titleFont;

    public GridViewNavigationAdapter(Context context, ArrayList<MenuItems> objects, String appID, JsonHelper.Menu helper) {
        // The -1 resource ids are never inflated because getView builds every cell in code.
        super(context, -1, -1, objects);
        this.context = context;
        this.mListItems = objects;
        this.appID = appID;
        this.helper = helper;

        imageViewSizeDP = Units.pxToDp(context, imageViewSizeDP);
        marginView = Units.pxToDp(context, marginView);

        titleFontSize = helper.getFonts().getText().getSize();
        titleColor = helper.getColors().getText();
        titleFont = helper.getFonts().getText().getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New cells are built only when nothing is recycled. Cell width is a third of the screen's
        // X size to match three columns; for example 1080 gives 360.
        if (convertView == null) {
            viewHolder =  new ViewHolder();

            LinearLayout ll = new LinearLayout(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Units.getScreenSize(context).getX() / 3,
                    Units.pxToDp(context, 150));

            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(marginView, marginView, marginView, marginView);
            ll.setClickable(false);
            ll.setFocusable(false);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(layoutParams);

            APSImageView imageView = new APSImageView(context);
            imageView.setTag("imgview_tag");
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imageViewSizeDP, imageViewSizeDP));
            ll.addView(imageView);

            CustomTextView customTextViewTitle = new CustomTextView(context);
            customTextViewTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, Units.pxToDp(context, 50)));
            customTextViewTitle.setGravity(Gravity.CENTER);
            // The title box has a fixed converted height of 50 and at most two lines, so long
            // names are cut off rather than growing the cell.
            customTextViewTitle.setMaxLines(2);
            ll.addView(customTextViewTitle);

            convertView = ll;
            viewHolder.textViewTitle = customTextViewTitle;
            viewHolder.imageViewImage = imageView;
            // The holder saves looking up the two child views when the cell is recycled.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Style and text are applied on every call because a recycled cell may last have shown a
        // different item.
        viewHolder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        viewHolder.textViewTitle.setTextColor(Color.parseColor(titleColor));

        viewHolder.textViewTitle.setText(getItem(position).getItemName());
        viewHolder.textViewTitle.setFontStyle(titleFont);

        // Reads the same list that was given to the superclass, so this matches getItem(position).
        // An empty or null URL clears the image so a recycled cell does not keep an old icon.
        String iconURL = mListItems.get(position).getIconURL();
        if(iconURL != null && !iconURL.isEmpty()) {
            ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID);
            bmpHandler
                    .withUrl(mListItems.get(position).getIconURL())
                    .intoImageView(viewHolder.imageViewImage)
                    .setImageScaling(ASBMP.FIT_WIDTH)
                    .withDimensions(imageViewSizeDP)
                    .build();
        } else {
            viewHolder.imageViewImage.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the two child views of a cell so they can be found again from the cell's tag.
     */
    static class ViewHolder {
        CustomTextView textViewTitle;
        APSImageView imageViewImage;
    }
}
