/*
 * Binds views in a payment status layout to fields of a PaymentStatusFragment, and releases them
 * again. The constructor looks up each view by id under the given root view and writes it into the
 * fragment's field. unbind nulls those same fields so the fragment no longer holds the views, and
 * it can succeed only once per binding.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;

public class PaymentStatusFragment_ViewBinding implements Unbinder {
  private PaymentStatusFragment target;

  public PaymentStatusFragment_ViewBinding(PaymentStatusFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the exception raised when the id is missing or the view has
    // a different type.
    target.cardViewStatus = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusCardView, "field 'cardViewStatus'", CardView.class);
    target.topBarColor = Utils.findRequiredView(source, R.id.ecommerceTopColor, "field 'topBarColor'");
    target.dividerOne = Utils.findRequiredView(source, R.id.ecommerceStatusDividerOne, "field 'dividerOne'");
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusTextTitle, "field 'textViewTitle'", CustomTextView.class);
    target.textViewBreadTextOne = Utils.findRequiredViewAsType(source, R.id.ecommerceStatusBreadTextOne, "field 'textViewBreadTextOne'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    PaymentStatusFragment target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardViewStatus = null;
    target.topBarColor = null;
    target.dividerOne = null;
    target.textViewTitle = null;
    target.textViewBreadTextOne = null;
  }
}
