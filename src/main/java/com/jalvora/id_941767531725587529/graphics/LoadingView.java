package com.jalvora.id_941767531725587529.graphics;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvora.id_941767531725587529.application.util.Units;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Provide wrapper access to a nice looking loading action
 *
 */
public class LoadingView extends View {

    public LoadingView(Context context) {
        super(context);
    }

    /**
     * Return a padded, centered and spinning progress wheel for loading views
     *
     * @param context - context to apply the size to and to create the progress wheel
     * @param mainColor - the main color of the progress bar
     *
     * @return - the actual progress wheel
     */
    public static ProgressWheel getLoadingView(Context context, int mainColor) {
        ProgressWheel loadingView = new ProgressWheel(context);

        loadingView.spin();
        loadingView.setBarColor(mainColor);

        final int size = Units.pxToDp(context, 35);
        FrameLayout.LayoutParams base = new FrameLayout.LayoutParams(size, size);
        base.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(base);

        return loadingView;
    }

}
