/*
 * Connects SocialActivity's four view fields to views found in the source view and routes clicks
 * on the back arrow to onClickHome. unbind reverses this: it nulls the fields and removes the
 * listener. It may be called only once.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class SocialActivity_ViewBinding implements Unbinder {
  private SocialActivity target;

  /**
   * Holds the back-arrow view so unbind can detach its click listener.
   */
  private View view2131558641;

  public SocialActivity_ViewBinding(final SocialActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.social_containerRoot, "field 'root'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.social_container, "field 'container'", FrameLayout.class);
    // findRequiredView throws if the id is missing from the layout. One lookup serves both the
    // field and the click handler.
    view = Utils.findRequiredView(source, R.id.actionbarIonArrow, "field 'iconBackButton' and method 'onClickHome'");
    target.iconBackButton = Utils.castView(view, R.id.actionbarIonArrow, "field 'iconBackButton'", IonIconsTextView.class);
    view2131558641 = view;
    // The debouncing listener drops rapid repeat clicks, so onClickHome and therefore
    // onBackPressed are not fired twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHome();
      }
    });
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'textViewTitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    SocialActivity target = this.target;
    // A null target means unbind already ran; a second call fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.container = null;
    target.iconBackButton = null;
    target.textViewTitle = null;

    view2131558641.setOnClickListener(null);
    view2131558641 = null;
  }
}
