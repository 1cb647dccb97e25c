/*
 * Connects one product list row's views to its view holder and later releases them. The
 * constructor finds each required view by id in the inflated row and stores it in the holder's
 * matching field. unbind clears those same fields, and it may be called only once.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.CustomTextView;

public class ProductListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the holder; it is null once unbind has run.
   */
  private ProductListAdapter.ViewHolder target;

  public ProductListAdapter$ViewHolder_ViewBinding(ProductListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view is not this type; the quoted field name is used in
    // that error message.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.productListCardView, "field 'cardView'", CardView.class);
    target.imageViewProductItem = Utils.findRequiredViewAsType(source, R.id.productGridItemImage, "field 'imageViewProductItem'", APSImageView.class);
    target.textViewProductName = Utils.findRequiredViewAsType(source, R.id.productGridItemProductName, "field 'textViewProductName'", CustomTextView.class);
    target.textViewProductDescription = Utils.findRequiredViewAsType(source, R.id.productGridItemDescription, "field 'textViewProductDescription'", CustomTextView.class);
    target.textViewProductPrice = Utils.findRequiredViewAsType(source, R.id.productGridItemPrice, "field 'textViewProductPrice'", CustomTextView.class);
    // The delimiter is a plain View, so only its presence is checked, not its type.
    target.delimiter = Utils.findRequiredView(source, R.id.mproductListDelimiter, "field 'delimiter'");
  }

  @Override
  public void unbind() {
    ProductListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.imageViewProductItem = null;
    target.textViewProductName = null;
    target.textViewProductDescription = null;
    target.textViewProductPrice = null;
    target.delimiter = null;
  }
}
