/*
 * Butter Knife binding that fills three view fields of a list-state view holder from a row view
 * and clears them again on unbind.
 */
package com.jalvora.id_941767531725587529.views;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

// Generated code from Butter Knife. Do not modify!
public class ListStateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListStateAdapter.ViewHolder target;

  public ListStateAdapter$ViewHolder_ViewBinding(ListStateAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, naming the field in
    // the message.
    target.cardViewListItem = Utils.findRequiredViewAsType(source, R.id.globalListState_CardView, "field 'cardViewListItem'", CardView.class);
    target.spinnerLoadingView = Utils.findRequiredViewAsType(source, R.id.globalListState_spinner, "field 'spinnerLoadingView'", ProgressWheel.class);
    target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.globalListState_emptyText, "field 'textViewEmpty'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ListStateAdapter.ViewHolder target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardViewListItem = null;
    target.spinnerLoadingView = null;
    target.textViewEmpty = null;
  }
}
