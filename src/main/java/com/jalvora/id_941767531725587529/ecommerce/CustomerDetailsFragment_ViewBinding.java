/*
 * Finds the customer details form's views in a source view hierarchy and stores them in the fields
 * of a CustomerDetailsFragment: name, address, country spinner, email and phone inputs, plus their
 * icons and dividers. No listeners are attached, so unbind only has to null each field it set. The
 * expected order is construct once, then unbind once; a second unbind throws.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

public class CustomerDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; the null left by unbind is how a repeated call
   * is detected.
   */
  private CustomerDetailsFragment target;

  /**
   * All lookups run in the constructor. Any missing id or wrong view type throws right away,
   * naming the field in the message, so the layout must contain every one of these views.
   */
  public CustomerDetailsFragment_ViewBinding(CustomerDetailsFragment target, View source) {
    this.target = target;

    // Bound as a plain View without a cast, so any view class fits; the three dividers below are
    // bound the same way.
    target.topColor = Utils.findRequiredView(source, R.id.ecommerceCustomerDetailsTopColor, "field 'topColor'");
    target.cardViewBackground = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsCardView, "field 'cardViewBackground'", CardView.class);
    target.iconPerson = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconPerson, "field 'iconPerson'", IonIconsTextView.class);
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.ecommerceInputFirstName, "field 'inputFirstName'", APSMaterialEditText.class);
    // The field is inputSurname but the id is ecommerceInputLastName. Renaming either side means
    // keeping this line and the matching line in unbind in step.
    target.inputSurname = Utils.findRequiredViewAsType(source, R.id.ecommerceInputLastName, "field 'inputSurname'", APSMaterialEditText.class);
    target.dividerOne = Utils.findRequiredView(source, R.id.ecommerceDividerViewOne, "field 'dividerOne'");
    target.iconMap = Utils.findRequiredViewAsType(source, R.id.ecommerceIconMap, "field 'iconMap'", IonIconsTextView.class);
    target.inputAddressLineOne = Utils.findRequiredViewAsType(source, R.id.ecommerceInputAddressLineOne, "field 'inputAddressLineOne'", APSMaterialEditText.class);
    target.inputAddressLineTwo = Utils.findRequiredViewAsType(source, R.id.ecommerceInputAddressLineTwo, "field 'inputAddressLineTwo'", APSMaterialEditText.class);
    target.inputZipCode = Utils.findRequiredViewAsType(source, R.id.ecommerceInputZipCode, "field 'inputZipCode'", APSMaterialEditText.class);
    target.inputCity = Utils.findRequiredViewAsType(source, R.id.ecommerceInputCity, "field 'inputCity'", APSMaterialEditText.class);
    target.inputState = Utils.findRequiredViewAsType(source, R.id.ecommerceInputState, "field 'inputState'", APSMaterialEditText.class);
    // Must be an AppCompatSpinner, not merely a View, or the typed lookup throws.
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.ecommerceSpinnerCountry, "field 'spinnerCountry'", AppCompatSpinner.class);
    target.dividerTwo = Utils.findRequiredView(source, R.id.ecommerceDividerViewTwo, "field 'dividerTwo'");
    target.iconMail = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconMail, "field 'iconMail'", IonIconsTextView.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.ecommerceInputEmail, "field 'inputEmail'", APSMaterialEditText.class);
    target.dividerThree = Utils.findRequiredView(source, R.id.ecommerceDividerViewThree, "field 'dividerThree'");
    target.iconPhone = Utils.findRequiredViewAsType(source, R.id.ecommerceCustomerDetailsIconPhone, "field 'iconPhone'", IonIconsTextView.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.ecommerceInputPhone, "field 'inputPhone'", APSMaterialEditText.class);
  }

  @Override
  public void unbind() {
    // The fragment is kept in a local so its fields can still be cleared after the binding's
    // reference is dropped.
    CustomerDetailsFragment target = this.target;
    // Rejects a second unbind. The fields were already nulled, and the fragment may by then hold
    // other views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topColor = null;
    target.cardViewBackground = null;
    target.iconPerson = null;
    target.inputFirstName = null;
    target.inputSurname = null;
    target.dividerOne = null;
    target.iconMap = null;
    target.inputAddressLineOne = null;
    target.inputAddressLineTwo = null;
    target.inputZipCode = null;
    target.inputCity = null;
    target.inputState = null;
    target.spinnerCountry = null;
    target.dividerTwo = null;
    target.iconMail = null;
    target.inputEmail = null;
    target.dividerThree = null;
    target.iconPhone = null;
    target.inputPhone = null;
  }
}
