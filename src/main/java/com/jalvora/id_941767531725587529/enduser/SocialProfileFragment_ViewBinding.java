/*
 * Connects the fragment's annotated view fields to views in the inflated layout and later clears
 * them. The constructor looks up each id under the given source view, checks it against the
 * field's type, and assigns it to the fragment. A missing view or a wrong type ends binding with
 * an error that names the field. unbind sets every field back to null and can succeed only once
 * per binding.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class SocialProfileFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind; null marks a binding that has already been cleared.
   */
  private SocialProfileFragment target;

  /**
   * Source must be the root that contains every id below; the fragment passes its inflated root.
   */
  public SocialProfileFragment_ViewBinding(SocialProfileFragment target, View source) {
    this.target = target;

    target.topLayout = Utils.findRequiredViewAsType(source, R.id.social_profileTopLayout, "field 'topLayout'", ViewGroup.class);
    // This field is a plain View, so only presence is checked and no type cast is made.
    target.circleView = Utils.findRequiredView(source, R.id.social_profileIconCircleView, "field 'circleView'");
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.social_profileHeaderIcon, "field 'headerIcon'", IonIconsTextView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.social_profileHeaderText, "field 'headerTextView'", CustomTextView.class);
    target.profileBottomLayout = Utils.findRequiredViewAsType(source, R.id.social_profileBottomLayout, "field 'profileBottomLayout'", ViewGroup.class);
    target.iconDisplayName = Utils.findRequiredViewAsType(source, R.id.social_profileIconDisplayName, "field 'iconDisplayName'", IonIconsTextView.class);
    target.editTextDisplayName = Utils.findRequiredViewAsType(source, R.id.social_profileInputDisplayName, "field 'editTextDisplayName'", APSMaterialEditText.class);
    target.iconUserName = Utils.findRequiredViewAsType(source, R.id.social_profileIconUsername, "field 'iconUserName'", IonIconsTextView.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.social_profileInputUsername, "field 'editTextUserName'", APSMaterialEditText.class);
    target.iconEmail = Utils.findRequiredViewAsType(source, R.id.social_profileIconEmail, "field 'iconEmail'", IonIconsTextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.social_profileInputEmail, "field 'editTextEmail'", APSMaterialEditText.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.social_profileResetPassword, "field 'iconLock'", IonIconsTextView.class);
    target.textViewChangePassword = Utils.findRequiredViewAsType(source, R.id.social_profileTextViewChangePassword, "field 'textViewChangePassword'", CustomTextView.class);
    target.textViewResetPassword = Utils.findRequiredViewAsType(source, R.id.social_profileTextViewResetPassword, "field 'textViewResetPassword'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    SocialProfileFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    // Clears exactly the fields the constructor assigned, so the fragment keeps no views after
    // unbinding.
    target.topLayout = null;
    target.circleView = null;
    target.headerIcon = null;
    target.headerTextView = null;
    target.profileBottomLayout = null;
    target.iconDisplayName = null;
    target.editTextDisplayName = null;
    target.iconUserName = null;
    target.editTextUserName = null;
    target.iconEmail = null;
    target.editTextEmail = null;
    target.iconLock = null;
    target.textViewChangePassword = null;
    target.textViewResetPassword = null;
  }
}
