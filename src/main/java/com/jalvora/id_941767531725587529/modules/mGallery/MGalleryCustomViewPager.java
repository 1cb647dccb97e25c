package com.jalvora.id_941767531725587529.modules.mGallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The pager of the gallery viewer. A zoomed TouchImageView pans because ViewPager.canScroll asks its
 * canScrollHorizontally; this class only survives the pinch zoom: with several fingers ViewPager can lose
 * its active pointer and throw IllegalArgumentException (pointerIndex out of range), then it just lets go.
 */
public class MGalleryCustomViewPager extends ViewPager {

    public MGalleryCustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
