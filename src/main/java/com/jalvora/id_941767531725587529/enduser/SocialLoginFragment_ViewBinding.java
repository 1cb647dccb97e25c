/*
 * Binds the views of a SocialLoginFragment's layout to the fragment's fields and wires three click
 * handlers, then undoes both. The constructor finds each required view in source by resource id,
 * casts it to the field's type and assigns it onto target. The forgot-password, login and sign-up
 * views also get a debouncing click listener that calls the matching fragment method. The target
 * and those three views are kept so that unbind can clear the fragment's fields and remove the
 * listeners. unbind works once; a second call throws.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.view.View;
import android.view.ViewGroup;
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

public class SocialLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private SocialLoginFragment target;

  /**
   * Sign-up view, kept only so unbind can remove its click listener.
   */
  private View view2131624666;

  /**
   * Forgot-password view, kept only so unbind can remove its click listener.
   */
  private View view2131624677;

  /**
   * Login view, kept only so unbind can remove its click listener.
   */
  private View view2131624676;

  public SocialLoginFragment_ViewBinding(final SocialLoginFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws, and the message names the field in this
    // string. So a layout that drops any of these ids fails here rather than leaving a null field.
    target.llTopLayout = Utils.findRequiredViewAsType(source, R.id.social_loginTopLayout, "field 'llTopLayout'", LinearLayout.class);
    target.flIconLayout = Utils.findRequiredViewAsType(source, R.id.social_loginIconLayout, "field 'flIconLayout'", FrameLayout.class);
    target.circleView = Utils.findRequiredView(source, R.id.social_loginIconCircleView, "field 'circleView'");
    target.iconCircleView = Utils.findRequiredViewAsType(source, R.id.social_loginIconIonIcon, "field 'iconCircleView'", IonIconsTextView.class);
    target.textViewLoginToComment = Utils.findRequiredViewAsType(source, R.id.social_loginTextViewLoginToComment, "field 'textViewLoginToComment'", CustomTextView.class);
    target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.social_loginBottomLayout, "field 'llBottomLayout'", RelativeLayout.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_loginIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.social_loginInputEmail, "field 'editTextEmail'", APSMaterialEditText.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.social_loginIconLock, "field 'iconLock'", IonIconsTextView.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.social_loginInputPassword, "field 'editTextPassword'", APSMaterialEditText.class);
    // The view is looked up once and used three ways: cast for the field, stored for unbind, and
    // given the listener. That way unbind detaches the same instance.
    view = Utils.findRequiredView(source, R.id.social_loginTextViewForgotPassword, "field 'textViewForgotPassword' and method 'onClickForgotPassword'");
    target.textViewForgotPassword = Utils.castView(view, R.id.social_loginTextViewForgotPassword, "field 'textViewForgotPassword'", CustomTextView.class);
    view2131624677 = view;
    // The debouncing listener ignores rapid repeat taps before doClick forwards to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_loginButtonLogin, "field 'buttonLogin' and method 'onClickLogin'");
    target.buttonLogin = Utils.castView(view, R.id.social_loginButtonLogin, "field 'buttonLogin'", APSButtonWithSpinner.class);
    view2131624676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_loginTextViewNeedToSignUp, "field 'textViewNeedToSignUp' and method 'onClickSignUp'");
    target.textViewNeedToSignUp = Utils.castView(view, R.id.social_loginTextViewNeedToSignUp, "field 'textViewNeedToSignUp'", APSButtonWithSpinner.class);
    view2131624666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'buttonsLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SocialLoginFragment target = this.target;
    // The null check runs before the target is cleared, so any later call finds null and fails
    // instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment drops its references to these views, so they are not kept reachable after the
    // layout is gone.
    target.llTopLayout = null;
    target.flIconLayout = null;
    target.circleView = null;
    target.iconCircleView = null;
    target.textViewLoginToComment = null;
    target.llBottomLayout = null;
    target.iconEmail = null;
    target.editTextEmail = null;
    target.iconLock = null;
    target.editTextPassword = null;
    target.textViewForgotPassword = null;
    target.buttonLogin = null;
    target.textViewNeedToSignUp = null;
    target.buttonsLayout = null;

    // Each listener holds target, so removing it stops clicks from reaching the fragment after
    // unbind.
    view2131624677.setOnClickListener(null);
    view2131624677 = null;
    view2131624676.setOnClickListener(null);
    view2131624676 = null;
    view2131624666.setOnClickListener(null);
    view2131624666 = null;
  }
}
