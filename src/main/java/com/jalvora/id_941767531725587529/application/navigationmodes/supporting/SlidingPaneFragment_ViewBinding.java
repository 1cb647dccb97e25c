/*
 * Connects a SlidingPaneFragment to the views of its layout and later releases them. The
 * constructor looks up the drawer list, background image and settings icon in the source view by
 * id and stores each one in the fragment's fields. It fails if a view is missing or has the wrong
 * type. unbind nulls those fields and may be called only once per binding.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

/**
 * Bind SlidingPaneFragment.
 */

public class SlidingPaneFragment_ViewBinding implements Unbinder {
    private SlidingPaneFragment target;

    public SlidingPaneFragment_ViewBinding(SlidingPaneFragment target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listViewDrawer, "field 'mListView'", ListView.class);
        target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.imageViewBGDrawer, "field 'mBackgroundImageView'", APSImageView.class);
        target.tvSettings = Utils.findRequiredViewAsType(source, R.id.faSettings, "field 'tvSettings'", IonIconsTextView.class);
    }

    @Override
    public void unbind() {
        SlidingPaneFragment target = this.target;
        // The target is cleared before the fields are nulled, so a second call finds null and
        // throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mBackgroundImageView = null;
        target.tvSettings = null;
    }
}
