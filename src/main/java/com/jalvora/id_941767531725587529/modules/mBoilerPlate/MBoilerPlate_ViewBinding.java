/*
 * Binds MBoilerPlate's grid and its two header image views by id from the fragment's root, and
 * clears them on unbind. A missing or wrongly typed view makes binding fail, with the field name
 * in the message. A second unbind throws IllegalStateException because target is already null.
 */
package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;

public class MBoilerPlate_ViewBinding implements Unbinder {
  private MBoilerPlate target;

  public MBoilerPlate_ViewBinding(MBoilerPlate target, View source) {
    this.target = target;

    target.recyclerViewCats = Utils.findRequiredViewAsType(source, R.id.boilerPlate_recyclerView, "field 'recyclerViewCats'", RecyclerView.class);
    target.imageViewGFX = Utils.findRequiredViewAsType(source, R.id.boilerPlate_imageGFXEditor, "field 'imageViewGFX'", APSImageView.class);
    target.imageViewMX = Utils.findRequiredViewAsType(source, R.id.boilerPlate_imageMX, "field 'imageViewMX'", APSImageView.class);
  }

  @Override
  public void unbind() {
    MBoilerPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewCats = null;
    target.imageViewGFX = null;
    target.imageViewMX = null;
  }
}
