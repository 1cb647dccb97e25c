/*
 * Binds the views of one shopping-cart list row to the fields of a
 * ShoppingCartListAdapter.ViewHolder, and can clear them again. The constructor looks up each view
 * by id under the given source view and stores it on the holder. unbind nulls those fields and the
 * stored holder reference. unbind works once per binding; a second call throws.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class ShoppingCartListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private ShoppingCartListAdapter.ViewHolder target;

  public ShoppingCartListAdapter$ViewHolder_ViewBinding(ShoppingCartListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is absent under source or the view is not of the stated class;
    // the quoted field name labels that error.
    target.baseView = Utils.findRequiredViewAsType(source, R.id.productCartListItemLayout, "field 'baseView'", RelativeLayout.class);
    target.imageViewProduct = Utils.findRequiredViewAsType(source, R.id.productCartListItemImageView, "field 'imageViewProduct'", APSImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.productCartListItemTitle, "field 'textViewTitle'", CustomTextView.class);
    target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.productCartListItemPrice, "field 'textViewPrice'", CustomTextView.class);
    target.textViewQuantity = Utils.findRequiredViewAsType(source, R.id.productCartListItemQuantity, "field 'textViewQuantity'", CustomTextView.class);
    // Fetched without a type check, so any View with this id is accepted.
    target.circleView = Utils.findRequiredView(source, R.id.productCartListItemCircle, "field 'circleView'");
    target.textViewQuantityRemove = Utils.findRequiredViewAsType(source, R.id.productCartListItemRemove, "field 'textViewQuantityRemove'", IonIconsTextView.class);
    target.textViewQuantityMinus = Utils.findRequiredViewAsType(source, R.id.productCartListItemMinusQuantity, "field 'textViewQuantityMinus'", IonIconsTextView.class);
    target.textViewQuantityPlus = Utils.findRequiredViewAsType(source, R.id.productCartListItemPlusQuantity, "field 'textViewQuantityPlus'", IonIconsTextView.class);
    target.llBottomRow = Utils.findRequiredViewAsType(source, R.id.productCartListItemllBottomRow, "field 'llBottomRow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShoppingCartListAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call is rejected instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseView = null;
    target.imageViewProduct = null;
    target.textViewTitle = null;
    target.textViewPrice = null;
    target.textViewQuantity = null;
    target.circleView = null;
    target.textViewQuantityRemove = null;
    target.textViewQuantityMinus = null;
    target.textViewQuantityPlus = null;
    target.llBottomRow = null;
  }
}
