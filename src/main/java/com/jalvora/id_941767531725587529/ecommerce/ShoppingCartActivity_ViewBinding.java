/*
 * Wires the views of a ShoppingCartActivity layout into the activity's fields and hooks two click
 * handlers, then releases them all in unbind. The constructor looks up each view in the given
 * source by resource id and stores it straight into a field of the target. Missing views or views
 * of the wrong type fail at once, with a message naming the field. Two of the views also keep a
 * reference in this binding, so unbind can detach their listeners after the activity's fields are
 * cleared. unbind may be called only once per binding.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
	/**
	 * Held until unbind runs, and set to null there so that a second unbind call can be detected.
	 */
	private ShoppingCartActivity target;
	
	/**
	 * Kept here so unbind can remove the listener even though the activity's own field for this
	 * view has already been set to null.
	 */
	private View cardViewShoppingCartLoadingView;
	private View iconBackButtonView;
	
	public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
		this.target = target;
		
		target.root = Utils.findRequiredViewAsType(source, R.id.productCartContainerRoot, "field 'root'", RelativeLayout.class);
		// One lookup serves both the field and the click method, so the error description names
		// both.
		View view = Utils.findRequiredView(source, R.id.cardViewShoppingCartLoadingView, "field 'cardViewShoppingCartLoading' and method 'onLoadingViewClick'");
		// castView checks that the found view is a CardView, failing with this field's description
		// if it is not.
		target.cardViewShoppingCartLoading = Utils.castView(view, R.id.cardViewShoppingCartLoadingView, "field 'cardViewShoppingCartLoading'", CardView.class);
		cardViewShoppingCartLoadingView = view;
		// The debouncing listener drops clicks that arrive in rapid succession, so the handler
		// does not run twice for one tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onLoadingViewClick(p0);
			}
		});
		target.cardViewTotalWrapper = Utils.findRequiredViewAsType(source, R.id.productCartCardViewWrapper, "field 'cardViewTotalWrapper'", FrameLayout.class);
		// The local variable is reused for the second view that needs a listener.
		view = Utils.findRequiredView(source, R.id.actionbarIonArrow, "field 'iconBackButton' and method 'onClickHome'");
		target.iconBackButton = Utils.castView(view, R.id.actionbarIonArrow, "field 'iconBackButton'", IonIconsTextView.class);
		iconBackButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The back arrow's handler takes no arguments, so the clicked view is not passed
				// on.
				target.onClickHome();
			}
		});
		target.textViewHeader = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'textViewHeader'", CustomTextView.class);
		target.ionIconsMainIcon = Utils.findRequiredViewAsType(source, R.id.productCartShoppingCartIcon, "field 'ionIconsMainIcon'", IonIconsTextView.class);
		// No cast is made, so this field receives whatever View type the layout declares.
		target.circleView = Utils.findRequiredView(source, R.id.productCartCircleView, "field 'circleView'");
		target.llTotalLayout = Utils.findRequiredViewAsType(source, R.id.productCartTotalLayout, "field 'llTotalLayout'", LinearLayout.class);
		target.totalBoxLayout = Utils.findRequiredViewAsType(source, R.id.productCartBackgroundTotalAmount, "field 'totalBoxLayout'", LinearLayout.class);
		target.productCartCalculatorIcon = Utils.findRequiredViewAsType(source, R.id.productCartIconCalculator, "field 'productCartCalculatorIcon'", IonIconsTextView.class);
		target.textViewTotalText = Utils.findRequiredViewAsType(source, R.id.productCartTextTotal, "field 'textViewTotalText'", CustomTextView.class);
		target.textViewSumTotal = Utils.findRequiredViewAsType(source, R.id.productCartSumTotal, "field 'textViewSumTotal'", CustomTextView.class);
		target.checkoutButtonWrapper = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutButtonWrapper, "field 'checkoutButtonWrapper'", FrameLayout.class);
		target.textViewCheckoutButton = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutButton, "field 'textViewCheckoutButton'", CustomTextView.class);
		target.checkoutButtonLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutLoadingSpinner, "field 'checkoutButtonLoadingSpinner'", FrameLayout.class);
		target.trackingContainer = Utils.findRequiredViewAsType(source, R.id.trackingProgressBarContainer, "field 'trackingContainer'", FrameLayout.class);
	}
	
	@Override
	public void unbind() {
		ShoppingCartActivity target = this.target;
		// A second call throws instead of doing nothing, because the release steps below assume
		// the fields are still set.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.root = null;
		target.cardViewShoppingCartLoading = null;
		target.cardViewTotalWrapper = null;
		target.iconBackButton = null;
		target.textViewHeader = null;
		target.ionIconsMainIcon = null;
		target.circleView = null;
		target.llTotalLayout = null;
		target.totalBoxLayout = null;
		target.productCartCalculatorIcon = null;
		target.textViewTotalText = null;
		target.textViewSumTotal = null;
		target.checkoutButtonWrapper = null;
		target.textViewCheckoutButton = null;
		target.checkoutButtonLoadingSpinner = null;
		target.trackingContainer = null;
		
		// Listeners are detached last, using this binding's own references, so the views no longer
		// call back into the released activity.
		cardViewShoppingCartLoadingView.setOnClickListener(null);
		cardViewShoppingCartLoadingView = null;
		iconBackButtonView.setOnClickListener(null);
		iconBackButtonView = null;
	}
}
