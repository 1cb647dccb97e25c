/*
 * Draws each row of the sliding drawer menu, a title plus an optional icon, from a list of
 * MenuItems, and styles it from the app-wide design settings. Rows are recycled through a
 * ViewHolder kept in the view's tag. The row whose position equals selectedIndex gets the selected
 * colour, font and size, and every other row gets the normal ones. When an item has an icon URL,
 * ASBmpHandler loads the image into the row's icon view.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.util.ArrayList;

/**
 * Both helpers come from the Application object, so the context passed in must belong to an app
 * whose application class is ApplicationSpottr, or the cast in the constructor fails.
 */
public class SlidingPaneArrayAdapter extends ArrayAdapter<MenuItems> {

    private Context context;
    private ArrayList<MenuItems> menuItems;
    private JsonHelper jsonHelper;
    private JsonHelper.DesignHelper designHelper;
    /**
     * Starts at -1, which matches no list position, so every row uses the normal style until a
     * selection is set.
     */
    private int selectedIndex = -1;

    public SlidingPaneArrayAdapter(Context context, ArrayList<MenuItems> menuItems) {

        super(context, R.layout.application_drawer_listitem, menuItems);
        this.context = context;
        this.menuItems = menuItems;
        this.jsonHelper = ((ApplicationSpottr) context.getApplicationContext()).getHelper();
        this.designHelper = ((ApplicationSpottr) context.getApplicationContext()).getDesignHelper();


    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the value and does not redraw, so rows already on screen keep their old style
     * until the list renders them again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        final ViewHolder viewHolder;

        // A null convertView means nothing can be recycled, so a new row is inflated and its
        // holder is built once. Otherwise the holder stored in the tag is reused and no further
        // view lookups are needed.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.application_drawer_listitem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewItemName = (CustomTextView) convertView.findViewById(R.id.textViewSlidingMenuItemTitle);
            viewHolder.imageViewIcon = (APSImageView) convertView.findViewById(R.id.imageViewSlidingMenuItemIcon);

            //fixing drawer elements text size according to "selected" data in json
            final CustomTextView textViewSelected = (CustomTextView) convertView.findViewById(R.id.textViewSlidingMenuItemTitle);
            textViewSelected.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getMenu().getFonts().getTextSelected().getSize());


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }


        MenuItems menuItem = menuItems.get(position);

        viewHolder.textViewItemName.setText(menuItem.getItemName());

        // The icon is sized from the normal menu text size, not the selected one. For example, a
        // text size of 14 passes 28 through Units.pxToDp for both width and height.
        int imageViewSize = Units.pxToDp(context, (designHelper.getMenu().getFonts().getText().getSize() * 2));

        // This cast requires the icon's parent in the row layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageViewIcon.getLayoutParams();
        layoutParams.height = imageViewSize;
        layoutParams.width = imageViewSize;

        //text style for selected and not selected

        if (position != selectedIndex) {


            viewHolder.textViewItemName.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
            viewHolder.textViewItemName.setFontStyle(designHelper.getMenu().getFonts().getText().getName());
            viewHolder.textViewItemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getMenu().getFonts().getText().getSize());

        } else {

            viewHolder.textViewItemName.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getTextSelected()));
            viewHolder.textViewItemName.setFontStyle(designHelper.getMenu().getFonts().getTextSelected().getName());
            viewHolder.textViewItemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getMenu().getFonts().getTextSelected().getSize());

        }


        // Setup Icons
        if (menuItem.getIconURL() != null && !menuItem.getIconURL().isEmpty()) {
            // The icon stays hidden but keeps its space while the image is requested, at the same
            // doubled text size as the layout params and scaled to fill both dimensions.
            viewHolder.imageViewIcon.setVisibility(View.INVISIBLE);
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, jsonHelper.getId())
                    .intoImageView(viewHolder.imageViewIcon)
                    .withUrl(menuItem.getIconURL()).withDimensions(designHelper.getMenu().getFonts().getText().getSize() * 2, designHelper.getMenu().getFonts().getText().getSize() * 2)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
            bmpBuilder.build();

        } else {
            // GONE removes the icon's space entirely, so the title moves to where the icon would
            // have been.
            viewHolder.imageViewIcon.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {

        CustomTextView textViewItemName;
        APSImageView imageViewIcon;
    }
}
