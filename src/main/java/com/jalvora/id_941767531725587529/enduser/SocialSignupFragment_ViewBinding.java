/*
 * Binds the sign-up fragment's view fields and click handlers to views in an inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it to
 * the fragment. It attaches debouncing click listeners that call onClickSignUp and
 * onClickAlreadyHaveAccount. unbind reverses all of this: it nulls the fragment's fields, removes
 * both listeners and marks the binding as cleared, so it can run only once.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.FrameLayout;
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

public class SocialSignupFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then uses it to detect a second unbind.
   */
  private SocialSignupFragment target;

  /**
   * Kept so that unbind can remove the click listeners from these two views.
   */
  private View buttonDoneView;
  private View alreadyHaveAccountView;

  /**
   * Butter Knife's Utils helpers throw an exception naming the field when an id is missing or the
   * view has the wrong type, so the layout must contain every view listed here.
   */
  public SocialSignupFragment_ViewBinding(final SocialSignupFragment target, View source) {
    this.target = target;

    target.llTopLayout = Utils.findRequiredViewAsType(source, R.id.social_signupTopLayout, "field 'llTopLayout'", LinearLayout.class);
    target.flIconLayout = Utils.findRequiredViewAsType(source, R.id.social_signupIconLayout, "field 'flIconLayout'", FrameLayout.class);
    target.circleView = Utils.findRequiredView(source, R.id.social_signupIconCircleView, "field 'circleView'");
    target.iconCircleView = Utils.findRequiredViewAsType(source, R.id.social_signupIconIonIcon, "field 'iconCircleView'", IonIconsTextView.class);
    target.textViewCreateYourAccount = Utils.findRequiredViewAsType(source, R.id.social_signupTextViewCreateYourAccount, "field 'textViewCreateYourAccount'", CustomTextView.class);
    target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.social_signupBottomLayout, "field 'llBottomLayout'", RelativeLayout.class);
    target.iconDisplayName = Utils.findRequiredViewAsType(source, R.id.social_signupIconDisplayName, "field 'iconDisplayName'", IonIconsTextView.class);
    target.editTextDisplayName = Utils.findRequiredViewAsType(source, R.id.social_signupInputDisplayName, "field 'editTextDisplayName'", APSMaterialEditText.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.social_signupInputUsername, "field 'editTextUserName'", APSMaterialEditText.class);
    target.iconUserName = Utils.findRequiredViewAsType(source, R.id.social_signupIconUsername, "field 'iconUserName'", IonIconsTextView.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_signupIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.social_signupInputEmail, "field 'editTextEmail'", APSMaterialEditText.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.social_signupIconLock, "field 'iconLock'", IonIconsTextView.class);
    target.editTextPasswordLayout = Utils.findRequiredViewAsType(source, R.id.social_sigupInputPasswordLayoutHelper, "field 'editTextPasswordLayout'", TextInputLayout.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.social_signupInputPassword, "field 'editTextPassword'", APSMaterialEditText.class);
    // The description names both the field and the click method, so a lookup failure points at
    // both uses of this view.
    View view = Utils.findRequiredView(source, R.id.social_signUpButtonDone, "field 'buttonDone' and method 'onClickSignUp'");
    target.buttonDone = Utils.castView(view, R.id.social_signUpButtonDone, "field 'buttonDone'", APSButtonWithSpinner.class);
    buttonDoneView = view;
    // DebouncingOnClickListener drops a repeat click that arrives in quick succession, so a fast
    // double tap sends a single sign-up request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_signupTextViewAlreadyHaveAccount, "field 'textViewAlreadyHaveAccount' and method 'onClickAlreadyHaveAccount'");
    target.textViewAlreadyHaveAccount = Utils.castView(view, R.id.social_signupTextViewAlreadyHaveAccount, "field 'textViewAlreadyHaveAccount'", CustomTextView.class);
    alreadyHaveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlreadyHaveAccount();
      }
    });
    target.passStrengthViewOne = Utils.findRequiredView(source, R.id.social_signupPassStrengthOne, "field 'passStrengthViewOne'");
    target.passStrengthViewTwo = Utils.findRequiredView(source, R.id.social_signupPassStrengthTwo, "field 'passStrengthViewTwo'");
    target.passStrengthViewThree = Utils.findRequiredView(source, R.id.social_signupPassStrengthThree, "field 'passStrengthViewThree'");
    target.passStrengthViewFour = Utils.findRequiredView(source, R.id.social_signupPassStrengthFour, "field 'passStrengthViewFour'");
  }

  @Override
  public void unbind() {
    SocialSignupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding is marked as unbound even while the rest of this
    // method runs.
    this.target = null;

    target.llTopLayout = null;
    target.flIconLayout = null;
    target.circleView = null;
    target.iconCircleView = null;
    target.textViewCreateYourAccount = null;
    target.llBottomLayout = null;
    target.iconDisplayName = null;
    target.editTextDisplayName = null;
    target.editTextUserName = null;
    target.iconUserName = null;
    target.iconEmail = null;
    target.editTextEmail = null;
    target.iconLock = null;
    target.editTextPasswordLayout = null;
    target.editTextPassword = null;
    target.buttonDone = null;
    target.textViewAlreadyHaveAccount = null;
    target.passStrengthViewOne = null;
    target.passStrengthViewTwo = null;
    target.passStrengthViewThree = null;
    target.passStrengthViewFour = null;

    // Removing the listeners drops the views' references to the anonymous classes, which hold the
    // fragment.
    buttonDoneView.setOnClickListener(null);
    buttonDoneView = null;
    alreadyHaveAccountView.setOnClickListener(null);
    alreadyHaveAccountView = null;
  }
}
