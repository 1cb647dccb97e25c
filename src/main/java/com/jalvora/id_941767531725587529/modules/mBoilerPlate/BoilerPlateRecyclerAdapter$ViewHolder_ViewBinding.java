/*
 * Fills the ViewHolder's four view fields by id from its item layout, and clears them again on
 * unbind. findRequiredViewAsType fails if a view is missing or has a different type, and puts the
 * quoted field name into the error message. unbind works only once per binding; a second call
 * throws IllegalStateException because target was already set to null.
 */
package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.font.CustomTextView;

public class BoilerPlateRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BoilerPlateRecyclerAdapter.ViewHolder target;

  public BoilerPlateRecyclerAdapter$ViewHolder_ViewBinding(BoilerPlateRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemRoot, "field 'root'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewImageView, "field 'imageView'", APSImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewTextViewTitle, "field 'textView'", CustomTextView.class);
    target.textViewSubtitle = Utils.findRequiredViewAsType(source, R.id.boilerPlate_itemViewTextSubtitle, "field 'textViewSubtitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    BoilerPlateRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are, so any later unbind fails at once instead of
    // touching the holder again.
    this.target = null;

    target.root = null;
    target.imageView = null;
    target.textView = null;
    target.textViewSubtitle = null;
  }
}
