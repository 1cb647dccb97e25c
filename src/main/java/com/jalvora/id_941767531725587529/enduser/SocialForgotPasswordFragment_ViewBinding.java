/*
 * Connects nine view fields of SocialForgotPasswordFragment to views found in the source view. It
 * attaches debounced click listeners: the "already have code" text calls onClickAlreadyHaveCode
 * and the done button calls onClickDone. Each required id must exist or construction throws.
 * unbind nulls every field and detaches both listeners, and throws if called a second time.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.views.APSButtonWithSpinner;

public class SocialForgotPasswordFragment_ViewBinding implements Unbinder {
  private SocialForgotPasswordFragment target;

  /**
   * Kept so unbind can remove the listener from the "already have code" text view.
   */
  private View view2131558960;

  /**
   * Kept so unbind can remove the listener from the done button.
   */
  private View view2131558961;

  public SocialForgotPasswordFragment_ViewBinding(final SocialForgotPasswordFragment target,
      View source) {
    this.target = target;

    View view;
    target.llHeaderLayout = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordTopLayout, "field 'llHeaderLayout'", LinearLayout.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    // circleView is bound as a plain View, so no type check is made for it.
    target.circleView = Utils.findRequiredView(source, R.id.social_forgotPasswordIconCircleView, "field 'circleView'");
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordHeaderText, "field 'headerTextView'", CustomTextView.class);
    target.foreground = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordBottomLayout, "field 'foreground'", RelativeLayout.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_forgotPasswordIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    // The same view fills tvCode and receives the click handler, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.social_forgotPasswordTextViewAlreadyHaveCode, "field 'tvCode' and method 'onClickAlreadyHaveCode'");
    target.tvCode = Utils.castView(view, R.id.social_forgotPasswordTextViewAlreadyHaveCode, "field 'tvCode'", CustomTextView.class);
    view2131558960 = view;
    // Debouncing drops repeated taps in quick succession, so one tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlreadyHaveCode();
      }
    });
    // The done button is an APSButtonWithSpinner; the cast throws if the layout uses another type
    // under this id.
    view = Utils.findRequiredView(source, R.id.social_forgotPasswordButtonDone, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = Utils.castView(view, R.id.social_forgotPasswordButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    view2131558961 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    SocialForgotPasswordFragment target = this.target;
    // Guards against a second unbind, after which target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeaderLayout = null;
    target.headerIcon = null;
    target.circleView = null;
    target.headerTextView = null;
    target.foreground = null;
    target.inputEmail = null;
    target.iconEmail = null;
    target.tvCode = null;
    target.buttonDone = null;

    // Listeners are detached before the view references are dropped so the views stop calling into
    // the fragment.
    view2131558960.setOnClickListener(null);
    view2131558960 = null;
    view2131558961.setOnClickListener(null);
    view2131558961 = null;
  }
}
