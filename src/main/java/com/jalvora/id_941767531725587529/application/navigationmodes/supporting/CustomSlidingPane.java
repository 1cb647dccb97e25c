package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The drawer container of the sliding menu (R.id.sliding_pane_layout), inflatable from XML.
 * SlidingPaneLayout already has everything the menu uses (open/close, slide listener).
 */
public class CustomSlidingPane extends SlidingPaneLayout {

    public CustomSlidingPane(Context context) {
        super(context);
    }

    public CustomSlidingPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
