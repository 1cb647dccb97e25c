/*
 * Connects ProductDetailView's seven view fields to the views in its inflated layout and clears
 * them again. The constructor looks up each field by id with a required, typed lookup, so a
 * missing view or a view of the wrong type fails when binding, not later on first use. unbind
 * nulls the same seven fields and can run only once per binding.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class ProductDetailView_ViewBinding implements Unbinder {
  private ProductDetailView target;

  public ProductDetailView_ViewBinding(ProductDetailView target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewRoot, "field 'rootView'", LinearLayout.class);
    target.imageViewProduct = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewImageView, "field 'imageViewProduct'", APSImageView.class);
    target.fabAddToCart = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewFloatingActionButton, "field 'fabAddToCart'", FloatingActionButton.class);
    target.iconCart = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewCart, "field 'iconCart'", IonIconsTextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewTitle, "field 'textViewTitle'", CustomTextView.class);
    target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewPrice, "field 'textViewPrice'", CustomTextView.class);
    target.textViewText = Utils.findRequiredViewAsType(source, R.id.mproductListDetailViewText, "field 'textViewText'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ProductDetailView target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding on to views from a layout it no longer
    // shows.
    target.rootView = null;
    target.imageViewProduct = null;
    target.fabAddToCart = null;
    target.iconCart = null;
    target.textViewTitle = null;
    target.textViewPrice = null;
    target.textViewText = null;
  }
}
