/*
 * Extends the design library tab bar so each tab gets a chosen font, a text size and, for a
 * SwipeTabPagerAdapter, an icon downloaded from the menu item's URL. setTabFont resolves a font
 * name through string resources, loads it from assets and rebuilds the tabs;
 * setTabsFromPagerAdapter rebuilds them with the current font. Rebuilding removes all tabs and
 * adds one per adapter page, styling each tab's text view directly. The context must be a
 * MainViewAppSwipeTabs, whose JSON helper supplies the icon size and an ID for the image builder.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;

import java.io.File;

public class TabLayout extends android.support.design.widget.TabLayout {
    private static final String TAG = TabLayout.class.getSimpleName();
    private Context context;
    /**
     * Null until setTabFont runs, which leaves the default typeface on the tab text.
     */
    private Typeface myTypeface = null;
    /**
     * Tab text size in sp.
     */
    private int textSize = 20;

    public TabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The style is normalized to a resource name in lower case with underscores for hyphens, so
     * Body-Text looks up the string body_text. When no such string exists, getIdentifier gives 0
     * and the style falls back to a Roboto variant, chosen by whether the original style contains
     * bold or list. The chosen string is the asset file name under fonts.
     */
    public void setTabFont(Context context, PagerAdapter adapter, String fontStyle, int textSize) {
        String font = fontStyle.toLowerCase().replace("-", "_");
        int res = context.getResources().getIdentifier(font, "string", context.getPackageName());
        if (res == -1 || res == 0) {
            if (fontStyle.contains("bold")) {
                font = context.getString(R.string.roboto_bold);
            } else if (fontStyle.contains("list")) {
                font = context.getString(R.string.roboto_light);
            } else {
                font = context.getString(R.string.roboto);
            }
        } else {
            font = context.getString(res);
        }

        myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
        this.textSize = textSize;

        removeAllTabs();

        updateViews(adapter);
    }

    @Override
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        updateViews(adapter);
    }

    private void updateViews(PagerAdapter adapter) {
        // Child 0 is the strip holding one view per tab in tab order, so child i is the tab added
        // in iteration i.
        final ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        SwipeTabPagerAdapter swipeTabAdapter = null;

        if (adapter instanceof SwipeTabPagerAdapter) {
            swipeTabAdapter = (SwipeTabPagerAdapter) adapter;
        }

        JsonHelper helper = ((MainViewAppSwipeTabs) context).getHelper();

        Log.d(TAG, "removing all tabs");
        removeAllTabs();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            final Tab myTab = newTab();
            // The tab must be added before styling, because its view has to exist in the strip
            // before child i can be read.
            addTab(myTab, false);
            myTab.setText(adapter.getPageTitle(i));
            // Child 1 of each tab view is treated as its text label.
            AppCompatTextView view = (AppCompatTextView) (((ViewGroup) slidingTabStrip.getChildAt(i)).getChildAt(1));
            view.setTypeface(myTypeface, Typeface.NORMAL);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            if (swipeTabAdapter != null) {
                final int index = i;
                String iconUrl = swipeTabAdapter.getPageIcon(i);
                if (iconUrl != null && iconUrl.length() != 0) {
                    // Icons are square at twice the menu text size, for example 32 by 32 for size
                    // 16.
                    int dimensions = helper.getDesign().getMenu().getFonts().getText().getSize() * 2;
                    ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, helper.getId()).withUrl(iconUrl).withDimensions(dimensions, dimensions).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).setOnDownloadCompleteListener(new ASBmpHandler.OnDownloadCompletedListener() {
                        @Override
                        public void downloadComplete(File file) {
                            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // The font and size are applied again to the same tab's text view once
                            // the icon is set; index is a final copy so the callback reads this
                            // tab's slot.
                            myTab.setIcon(new BitmapDrawable(context.getResources(), bm));

                            AppCompatTextView view = (AppCompatTextView) (((ViewGroup) slidingTabStrip.getChildAt(index)).getChildAt(1));
                            view.setTypeface(myTypeface, Typeface.NORMAL);
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }
                    });
                    bmpBuilder.build();
                }
            }

        }
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        super.setSelectedTabIndicatorColor(color);
    }
}
