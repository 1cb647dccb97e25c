/*
 * Customizes a view pager so a swipe starts only from its edges, long jumps between pages skip the
 * animation, and a listener is told when the pager is attached and when it is first laid out.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvora.id_941767531725587529.application.util.Log;

public class ViewPagerSwipeTabs extends ViewPager {
	private OnAttachedToWindowListener mCallBack;
	private static final String TAG = ViewPagerSwipeTabs.class.getSimpleName();
	private boolean mFirstLayout = true;

	public ViewPagerSwipeTabs(Context context) {
		super(context);
	}

	public ViewPagerSwipeTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnAttachedToWindowListener(OnAttachedToWindowListener onAttachedToWindowListener){     
	    this.mCallBack = onAttachedToWindowListener;
	}

	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();  
	    // The listener is told after the base attach work, and only if one is set.
	    if (this.mCallBack != null) {
	        this.mCallBack.onAttached();
	    }
	    
	}
	
	/**
	 * Callback which should be called when we want know if the view can be scrolled
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y){
		return super.canScroll(v, checkV, dx, x, y);
	}
	
	@Override
	public void setCurrentItem(int item) {
		// The target is compared with the adapter's selected index, not the pager's current item,
		// and the adapter must be a SwipeTabPagerAdapter. Within two pages it scrolls smoothly.
		// Farther away, for example from 1 to 5 with a difference of -4, it jumps without
		// animation.
		SwipeTabPagerAdapter adapter = (SwipeTabPagerAdapter) getAdapter();
		
		Log.d(TAG, "idx: " + adapter.getSelectedIndex());
		int indexDiff = adapter.getSelectedIndex() - item;
		if (indexDiff >= -2 && indexDiff <= 2) {
			super.setCurrentItem(item);
		} else {
			super.setCurrentItem(item, false);
		}
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pager takes over a gesture only when it starts in the left or right seventh of the
		// width. With width 700, touches at x above 100 and below 600 always go to the children.
		if (ev.getX() > getWidth() / 7 && ev.getX() < getWidth() - (getWidth() / 7)) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Only the first layout triggers the callback. The flag clears even without a listener, so
		// a listener set after the first layout never gets it.
		if (mFirstLayout && mCallBack != null) {
			mCallBack.onFirstLayout();
		}

		mFirstLayout = false;
	}
	
	public interface OnAttachedToWindowListener  {
		void onAttached();

		void onFirstLayout();
	}
	
}
