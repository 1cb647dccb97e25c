/*
 * Finds the checkout screen's views in a source view hierarchy, stores them in the fields of a
 * CheckoutFragment, and routes clicks on the terms-and-conditions view to the fragment's
 * termsAndConditionClick. The constructor does all the lookups and the listener wiring in one
 * pass. unbind then nulls every field it set and detaches the listener, so the fragment stops
 * holding views once their hierarchy is gone. The expected order is construct once, then unbind
 * once; a second unbind throws.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class CheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind sets it to null and uses that null to
   * detect a repeated call.
   */
  private CheckoutFragment target;

  /**
   * The view that carries the click listener, kept here so unbind can still remove the listener
   * after it has cleared the fragment's own field for the same view.
   */
  private View view2131558671;

  /**
   * target is final because the anonymous listener below captures it. Each lookup throws if source
   * lacks the id or the view has the wrong type, and the quoted text names the field in the error
   * message. So a layout missing any of these views fails at bind time, not later with a
   * NullPointerException.
   */
  public CheckoutFragment_ViewBinding(final CheckoutFragment target, View source) {
    this.target = target;

    View view;
    target.cardViewDetails = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutCardDetails, "field 'cardViewDetails'", CardView.class);
    target.boxIcon = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutBoxIcon, "field 'boxIcon'", IonIconsTextView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutName, "field 'textViewName'", CustomTextView.class);
    target.addressLineOne = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutAddressLineOne, "field 'addressLineOne'", CustomTextView.class);
    target.addressLineTwo = Utils.findRequiredViewAsType(source, R.id.productCartcheckoutAddressLineTwo, "field 'addressLineTwo'", CustomTextView.class);
    target.textViewPostalCodeCity = Utils.findRequiredViewAsType(source, R.id.productCartcheckoutPostalCodeCity, "field 'textViewPostalCodeCity'", CustomTextView.class);
    target.textViewProvince = Utils.findRequiredViewAsType(source, R.id.productCartcheckoutProvince, "field 'textViewProvince'", CustomTextView.class);
    target.textViewCountry = Utils.findRequiredViewAsType(source, R.id.productCartcheckoutCountry, "field 'textViewCountry'", CustomTextView.class);
    target.cardViewOrder = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutCardOrder, "field 'cardViewOrder'", CardView.class);
    target.cartIcon = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutCartIcon, "field 'cartIcon'", IonIconsTextView.class);
    target.textViewOrder = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutOrder, "field 'textViewOrder'", CustomTextView.class);
    target.textViewShipping = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutShipping, "field 'textViewShipping'", CustomTextView.class);
    target.textViewTotal = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutTotal, "field 'textViewTotal'", CustomTextView.class);
    target.textViewOrderAmount = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckouOrderAmount, "field 'textViewOrderAmount'", CustomTextView.class);
    target.textViewShippingAmount = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutShippingAmount, "field 'textViewShippingAmount'", CustomTextView.class);
    target.textViewVat = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutVat, "field 'textViewVat'", CustomTextView.class);
    target.textViewVatAmount = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutVatAmount, "field 'textViewVatAmount'", CustomTextView.class);
    target.textViewTotalAmount = Utils.findRequiredViewAsType(source, R.id.productCartTextViewCheckoutTotalAmount, "field 'textViewTotalAmount'", CustomTextView.class);
    // Bound as a plain View with no cast, so any view class is accepted under this id; the same
    // holds for viewTopOne and viewTopTwo.
    target.divider = Utils.findRequiredView(source, R.id.productCartCheckoutDivider, "field 'divider'");
    target.textViewShippingText = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutShippingText, "field 'textViewShippingText'", CustomTextView.class);
    target.textViewShippingTime = Utils.findRequiredViewAsType(source, R.id.productCartCheckoutShippingTime, "field 'textViewShippingTime'", CustomTextView.class);
    target.viewTopOne = Utils.findRequiredView(source, R.id.productCartCheckoutTopViewOne, "field 'viewTopOne'");
    target.viewTopTwo = Utils.findRequiredView(source, R.id.productCartCheckoutTopViewTwo, "field 'viewTopTwo'");
    // A single lookup serves both the field and the click method, which is why the description
    // names both. The type check for the field is done separately by castView.
    view = Utils.findRequiredView(source, R.id.productCartCheckoutTermsAndConditions, "field 'textViewTermsAndConditions' and method 'termsAndConditionClick'");
    target.textViewTermsAndConditions = Utils.castView(view, R.id.productCartCheckoutTermsAndConditions, "field 'textViewTermsAndConditions'", CustomTextView.class);
    view2131558671 = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a rapid
    // double tap reaches termsAndConditionClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls straight into the fragment. This stops only when unbind removes the listener.
        target.termsAndConditionClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the rest of the method can
    // still reach it.
    CheckoutFragment target = this.target;
    // Guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardViewDetails = null;
    target.boxIcon = null;
    target.textViewName = null;
    target.addressLineOne = null;
    target.addressLineTwo = null;
    target.textViewPostalCodeCity = null;
    target.textViewProvince = null;
    target.textViewCountry = null;
    target.cardViewOrder = null;
    target.cartIcon = null;
    target.textViewOrder = null;
    target.textViewShipping = null;
    target.textViewTotal = null;
    target.textViewOrderAmount = null;
    target.textViewShippingAmount = null;
    target.textViewVat = null;
    target.textViewVatAmount = null;
    target.textViewTotalAmount = null;
    target.divider = null;
    target.textViewShippingText = null;
    target.textViewShippingTime = null;
    target.viewTopOne = null;
    target.viewTopTwo = null;
    target.textViewTermsAndConditions = null;

    // Removing the listener drops the anonymous class's hidden reference to the fragment. Without
    // this, the view would keep the fragment reachable, and later clicks would run against a
    // fragment whose fields are null.
    view2131558671.setOnClickListener(null);
    view2131558671 = null;
  }
}
