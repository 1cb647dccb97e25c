/*
 * Binds a reset-password fragment's view fields to views found by id inside a source view, and
 * later clears them. The constructor looks up each required view, casting it to the field's type,
 * stores it on the target, and attaches a debounced click listener on the done button that calls
 * the fragment's onClickDone. The view references are only valid between construction and unbind.
 * Unbind nulls every field and detaches the listener, and a second call throws.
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

public class SocialResetPasswordFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private SocialResetPasswordFragment target;

  /**
   * Done button kept here so its listener can still be removed after the fragment's buttonDone
   * field is cleared.
   */
  private View view2131559009;

  /**
   * Each lookup throws if the id is absent from source, and the typed lookups also throw if the
   * view has another class, so a layout mismatch fails here rather than later.
   */
  public SocialResetPasswordFragment_ViewBinding(final SocialResetPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordHeaderText, "field 'headerTextView'", CustomTextView.class);
    // Looked up without a cast, so any View class is accepted for this field.
    target.circleView = Utils.findRequiredView(source, R.id.social_resetPasswordIconCircleView, "field 'circleView'");
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordTopLayout, "field 'headerLayout'", LinearLayout.class);
    target.foreground = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordBottomLayout, "field 'foreground'", RelativeLayout.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.iconSecurityKey = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconSecurityKey, "field 'iconSecurityKey'", IonIconsTextView.class);
    target.iconOldPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconOldPassword, "field 'iconOldPassword'", IonIconsTextView.class);
    target.inputSecurityKey = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputSecurityKey, "field 'inputSecurityKey'", APSMaterialEditText.class);
    target.inputOldPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputOldPassword, "field 'inputOldPassword'", APSMaterialEditText.class);
    target.iconNewPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordIconNewPassword, "field 'iconNewPassword'", IonIconsTextView.class);
    target.inputNewPassword = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputNewPassword, "field 'inputNewPassword'", APSMaterialEditText.class);
    target.inputPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.social_resetPasswordInputNewPasswordConfirm, "field 'inputPasswordConfirm'", APSMaterialEditText.class);
    // The description names both the field and the click method, so a missing view reports both in
    // its error message.
    view = Utils.findRequiredView(source, R.id.social_resetPasswordButtonDone, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = Utils.castView(view, R.id.social_resetPasswordButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    view2131559009 = view;
    // Repeated clicks arriving in quick succession are dropped, so onClickDone is not run twice
    // for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    // Local copy lets the fields be cleared after this.target has been reset.
    SocialResetPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind fails at the null check above.
    this.target = null;

    target.headerIcon = null;
    target.headerTextView = null;
    target.circleView = null;
    target.headerLayout = null;
    target.foreground = null;
    target.iconEmail = null;
    target.inputEmail = null;
    target.iconSecurityKey = null;
    target.iconOldPassword = null;
    target.inputSecurityKey = null;
    target.inputOldPassword = null;
    target.iconNewPassword = null;
    target.inputNewPassword = null;
    target.inputPasswordConfirm = null;
    target.buttonDone = null;

    // Removing the listener stops the anonymous listener from holding the fragment through the
    // button.
    view2131559009.setOnClickListener(null);
    view2131559009 = null;
  }
}
