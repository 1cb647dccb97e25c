package com.jalvora.id_941767531725587529.application.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalvora.id_941767531725587529.R;

/**
 * Screen sizes and unit conversions.
 * As every caller uses them: pxToDp(ctx, n) gives the pixels of n dp, dpToPx(ctx, n) the dp of n pixels.
 */
public class Units {

    /**
     * Multiplies by the density and rounds to the nearest pixel. For example, 16 at density 2.0
     * gives 32 pixels.
     */
    public static int pxToDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Divides by the density and rounds. For example, 45 pixels at density 3.0 gives 15.
     */
    public static int dpToPx(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Size of the whole display, system bars included
     */
    public static ScreenSize getActualScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new ScreenSize(size.x, size.y);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context, int orientation) {
        // Any orientation other than portrait, undefined included, reads the landscape dimension.
        return getSystemDimension(context, orientation == Configuration.ORIENTATION_PORTRAIT ?
                "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /**
     * Width in pixels of the navigation pane the sliding-menu screen shows beside the modules
     * (R.id.navigation_pane); 0 when the activity has none shown or it is not laid out yet
     */
    public static int getSideBarWidth(Activity activity) {
        View pane = activity.findViewById(R.id.navigation_pane);
        return pane != null && pane.getVisibility() == View.VISIBLE ? pane.getWidth() : 0;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no dimension of that name, and the height
        // is then 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
