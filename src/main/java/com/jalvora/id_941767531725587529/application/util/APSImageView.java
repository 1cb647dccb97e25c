/*
 * An ImageView that reports each visibility change to one optional listener, set through a setter,
 * whenever the framework calls onVisibilityChanged.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class APSImageView extends ImageView {

    public interface OnVisibilityChangedListener {
        void visibilityChanged(int visibility);
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null stops
     * notifications.
     */
    private OnVisibilityChangedListener onVisibilityChangedListener;

    public APSImageView(Context context) {
        super(context);
    }

    public APSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This constructor calls the four-argument ImageView constructor, which exists only from API
     * level 21.
     */
    @TargetApi(21)
    public APSImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        this.onVisibilityChangedListener = onVisibilityChangedListener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or one of its ancestors, and the listener receives that
        // view's new visibility, not necessarily this view's own.
        if (this.onVisibilityChangedListener != null)
            onVisibilityChangedListener.visibilityChanged(visibility);
    }
}
