/*
 * Shows and edits the shopper's name, address, country, email and phone for checkout, styled from
 * the app's design and checkout-field settings. The view is inflated once and then reused. On
 * first inflation and on every resume, updateLayout loads the customer (in memory, then stored,
 * then new), restyles the inputs, rebuilds the country spinner from the shipping country codes and
 * fills in the fields. Each field's APSTextWatcher writes edits straight into the shared customer
 * object, so saveCurrentCustomer and isCustomerValid work on the latest input. The database helper
 * is opened on creation and resume and closed on pause, and the host context must implement
 * EcommerceCommunicationInterface.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSArrayAdapter;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.Views;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Owns a single Customer that the text watchers, validation and saving all share; the view fields
 * below are bound from the layout by ButterKnife in onCreateView.
 */
public class CustomerDetailsFragment extends MainFragment {
  @BindView(R.id.ecommerceCustomerDetailsTopColor) View topColor;
  @BindView(R.id.ecommerceCustomerDetailsCardView) CardView cardViewBackground;
  @BindView(R.id.ecommerceCustomerDetailsIconPerson) IonIconsTextView iconPerson;
  @BindView(R.id.ecommerceInputFirstName) APSMaterialEditText inputFirstName;
  @BindView(R.id.ecommerceInputLastName) APSMaterialEditText inputSurname;
  @BindView(R.id.ecommerceDividerViewOne) View dividerOne;
  @BindView(R.id.ecommerceIconMap) IonIconsTextView iconMap;
  @BindView(R.id.ecommerceInputAddressLineOne) APSMaterialEditText inputAddressLineOne;
  @BindView(R.id.ecommerceInputAddressLineTwo) APSMaterialEditText inputAddressLineTwo;
  @BindView(R.id.ecommerceInputZipCode) APSMaterialEditText inputZipCode;
  @BindView(R.id.ecommerceInputCity) APSMaterialEditText inputCity;
  @BindView(R.id.ecommerceInputState) APSMaterialEditText inputState;
  @BindView(R.id.ecommerceSpinnerCountry) AppCompatSpinner spinnerCountry;
  @BindView(R.id.ecommerceDividerViewTwo) View dividerTwo;
  @BindView(R.id.ecommerceCustomerDetailsIconMail) IonIconsTextView iconMail;
  @BindView(R.id.ecommerceInputEmail) APSMaterialEditText inputEmail;
  @BindView(R.id.ecommerceDividerViewThree) View dividerThree;
  @BindView(R.id.ecommerceCustomerDetailsIconPhone) IonIconsTextView iconPhone;
  @BindView(R.id.ecommerceInputPhone) APSMaterialEditText inputPhone;

  EcommerceCommunicationInterface interfaceCartUpdate;
  EcommerceSQLHelper cartSQLHelper;
  EcommerceSettings ecommerceSettings;
  /**
   * One map holds both directions: display name to country code and code back to display name,
   * e.g. "Germany" to "DE" and "DE" to "Germany" with an English default language; it is rebuilt
   * on every updateLayout.
   */
  HashMap<String, String> countriesBidirectional;

  /**
   * Kept across onCreateView calls so the fragment hands back the same inflated view and bound
   * fields instead of inflating again.
   */
  View rootView;
  /**
   * Written by APSTextWatcher on every keystroke; stays null until updateLayout first runs.
   */
  Customer customer;

  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // First creation: inflate, bind, open the helper and fill the layout, in that order, because
    // updateLayout reads the stored customer through the open helper.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.ecommerce_customer_details, container, false);
      ButterKnife.bind(this, rootView);
      cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
      cartSQLHelper.open();
      ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
      updateLayout();
    } else {
      // A reused view may still be attached to its previous container; Android refuses to add a
      // view that already has a parent, so it is detached first.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) parent.removeView(rootView);
    }

    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @SuppressWarnings("deprecation")
  public void updateLayout() {
    // Prefers the in-memory customer, then the stored one, then an empty one, so edits made before
    // a pause survive the resume.
    if (customer == null) customer = cartSQLHelper.getStoredCustomer();
    if (customer == null) customer = new Customer();
    // keep the country the user picked, as the spinner is filled again below
    String pickedCountry = (String) spinnerCountry.getSelectedItem();
    // On the first call the spinner has no adapter yet, so the picked item is null and the
    // still-unset map is not read.
    if (pickedCountry != null) customer.setCountry(new Country(pickedCountry, countriesBidirectional.get(pickedCountry)));

    EcommerceSettings.CheckoutFields checkoutFields = ecommerceSettings.getCheckoutFields();
    JsonHelper.DesignHelper designHelper = getLayoutHelper();

    topColor.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getLink()));

    Views.styleEditText(inputFirstName, designHelper, checkoutFields.getFirstName());
    // Listeners are attached before the fields are filled at the end, so those setText calls also
    // pass through them and write the same values back into customer.
    inputFirstName.addTextChangedListener(new APSTextWatcher(inputFirstName));

    Views.styleEditText(inputSurname, designHelper, checkoutFields.getLastName());
    inputSurname.addTextChangedListener(new APSTextWatcher(inputSurname));

    Views.styleEditText(inputAddressLineOne, designHelper, checkoutFields.getAddressOne());
    inputAddressLineOne.addTextChangedListener(new APSTextWatcher(inputAddressLineOne));

    Views.styleEditText(inputAddressLineTwo, designHelper, checkoutFields.getAddressTwo());
    inputAddressLineTwo.addTextChangedListener(new APSTextWatcher(inputAddressLineTwo));

    Views.styleEditText(inputZipCode, designHelper, checkoutFields.getPostalCode());
    inputZipCode.addTextChangedListener(new APSTextWatcher(inputZipCode));

    Views.styleEditText(inputCity, designHelper, checkoutFields.getCity());
    inputCity.addTextChangedListener(new APSTextWatcher(inputCity));

    Views.styleEditText(inputState, designHelper, checkoutFields.getProvince());
    inputState.addTextChangedListener(new APSTextWatcher(inputState));

    Views.styleEditText(inputEmail, designHelper, checkoutFields.getEmail());

    countriesBidirectional = new HashMap<String, String>();

    // One display name per shipping code; the array is sorted below, so its positions stop
    // matching shippingCodes and lookups go through the map instead.
    String[] countriesDisplayNames = new String[ecommerceSettings.getShippingCountries().length];

    String[] shippingCodes = ecommerceSettings.getShippingCountries();
    for (int i = 0; i < ecommerceSettings.getShippingCountries().length; i++) {
      // Pairs the device language with the shipping code so the name appears in the user's
      // language, e.g. language "en" with code "FR" gives "France".
      Locale locale = new Locale(Locale.getDefault().getLanguage(), shippingCodes[i]);
      countriesBidirectional.put(locale.getDisplayCountry(), shippingCodes[i]);
      countriesBidirectional.put(shippingCodes[i], locale.getDisplayCountry());
      countriesDisplayNames[i] = locale.getDisplayCountry();
    }

    // Spinner entries appear alphabetically by their display name.
    Arrays.sort(countriesDisplayNames);

    APSArrayAdapter<String> arrayAdapter = new APSArrayAdapter<String>(getActivity(), R.layout.spinner_text_layout, countriesDisplayNames, designHelper);

    spinnerCountry.setAdapter(arrayAdapter);

    ColorDrawable bg =
        new ColorDrawable (Color.parseColor(designHelper.getContent().getColors().getForeground()));
    spinnerCountry.setPopupBackgroundDrawable(bg);

    int countryIndex;

    // The customer's code maps to a display name and then to its position in the sorted array,
    // e.g. "DE" gives "Germany", which is index 1 in ["France", "Germany", "Italy"].
    if (customer.getCountry() != null && !TextUtils.isEmpty(customer.getCountry().getCountryCode())) {
      String displayName = countriesBidirectional.get(customer.getCountry().getCountryCode());
      countryIndex = Arrays.asList(countriesDisplayNames).indexOf(displayName);
    } else {
      // Without a stored code, falls back to the device's own country; its name matches the list
      // because both come out in the default locale's language.
      countryIndex = Arrays.asList(countriesDisplayNames).indexOf(Locale.getDefault().getDisplayCountry());
    }

    spinnerCountry.setSelection(countryIndex);

    inputEmail.addTextChangedListener(new APSTextWatcher(inputEmail));

    Views.styleEditText(inputPhone, designHelper, checkoutFields.getPhone());
    inputPhone.addTextChangedListener(new APSTextWatcher(inputPhone));

    cardViewBackground.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
    iconPerson.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
    iconMail.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
    iconMap.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
    iconPhone.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
    int dividerColor;
    String fgHex = designHelper.getContent().getColors().getForeground();
    // Divider color comes from the foreground passed to Util.hueColor, with factor 1.1 when the
    // foreground is dark and 0.9 otherwise.
    if (Util.isColorDark(fgHex)) dividerColor = Util.hueColor(fgHex, 1.1f);
    else dividerColor = Util.hueColor(fgHex, 0.9f);
    dividerOne.setBackgroundColor(dividerColor);
    dividerTwo.setBackgroundColor(dividerColor);
    dividerThree.setBackgroundColor(dividerColor);

    // Only non-empty values are written, so an empty stored field leaves its input as it is.
    if (!TextUtils.isEmpty(customer.getName())) inputFirstName.setText(customer.getName());
    if (!TextUtils.isEmpty(customer.getSurname())) inputSurname.setText(customer.getSurname());
    if (!TextUtils.isEmpty(customer.getAddressOne())) inputAddressLineOne.setText(customer.getAddressOne());
    if (!TextUtils.isEmpty(customer.getAddressTwo())) inputAddressLineTwo.setText(customer.getAddressTwo());
    if (!TextUtils.isEmpty(customer.getPostalCode())) inputZipCode.setText(customer.getPostalCode());
    if (!TextUtils.isEmpty(customer.getCity())) inputCity.setText(customer.getCity());
    if (!TextUtils.isEmpty(customer.getProvince())) inputState.setText(customer.getProvince());
    if (!TextUtils.isEmpty(customer.getEmail())) inputEmail.setText(customer.getEmail());
    if (!TextUtils.isEmpty(customer.getPhoneNumber())) inputPhone.setText(customer.getPhoneNumber());

    // Tells the host to show the person icon for this step.
    interfaceCartUpdate.updateMainIcon(R.string.ion_ios_person_outline);
  }

  @Override public void onPause() {
    // The helper stays closed while paused; onResume reopens it before updateLayout reads from it.
    if (cartSQLHelper != null) cartSQLHelper.close();
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    if (cartSQLHelper != null) cartSQLHelper.open();
    updateLayout();
  }

  /**
   * The watchers already keep customer current, so this just persists it; call it only while the
   * helper is open, between onResume and onPause.
   */
  public void saveCurrentCustomer() {
    cartSQLHelper.createOrUpdateCustomerEntry(customer);
  }

  /**
   * Updates the customer object and returns a status
   * @return true if every field is valid, false otherwise
   */
  public boolean isCustomerValid() {
    boolean toReturn = true;
    // The spinner holds display names, so the code is looked up through the two-way map before the
    // country is set on the customer.
    String selectedCountry = (String) spinnerCountry.getSelectedItem();
    String countryCode = countriesBidirectional.get(selectedCountry);
    Country country = new Country(selectedCountry, countryCode);
    customer.setCountry(country);
    // validateCustomer returns keys of failing fields; each key below flags its input with an
    // empty error, and any other key flags nothing but still makes the result false.
    ArrayList<String> invalids = customer.validateCustomer();
    if (invalids.size() >= 1) {
      for (String invalid : invalids) {
        switch (invalid) {
          case "name": inputFirstName.setError("");
            break;
          case "surname": inputSurname.setError("");
            break;
          case "postalCode": inputZipCode.setError("");
            break;
          case "city": inputCity.setError("");
            break;
          case "addressOne": inputAddressLineOne.setError("");
            break;
          case "email": inputEmail.setError("");
            break;
          case "phone": inputPhone.setError("");
            break;
        }
      }
      toReturn = false;
    }
    return toReturn;
  }

  @Override public void onRedrawView(APSModuleClasses moduleData) {

  }

  @Override protected void onAttachToContext(Context context) {
    // The host must implement EcommerceCommunicationInterface or this cast throws; updateLayout
    // relies on this reference.
    interfaceCartUpdate = (EcommerceCommunicationInterface) context;
    super.onAttachToContext(context);
  }

  /**
   * Mirrors one input into the fragment's customer, choosing the setter by the watched view's id,
   * so one class serves every field.
   */
  public class APSTextWatcher implements TextWatcher {
    APSMaterialEditText editText;

    public APSTextWatcher(APSMaterialEditText editText) {
      this.editText = editText;
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    /**
     * Receives the full new text on each change, so customer always matches what the field shows
     * when saving or validating.
     */
    @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      switch (editText.getId()) {
        case R.id.ecommerceInputFirstName:
          customer.setName(charSequence.toString());
          break;
        case R.id.ecommerceInputLastName:
          customer.setSurname(charSequence.toString());
          break;
        case R.id.ecommerceInputAddressLineOne:
          customer.setAddressOne(charSequence.toString());
          break;
        case R.id.ecommerceInputAddressLineTwo:
          customer.setAddressTwo(charSequence.toString());
          break;
        case R.id.ecommerceInputZipCode:
          customer.setPostalCode(charSequence.toString());
          break;
        case R.id.ecommerceInputCity:
          customer.setCity(charSequence.toString());
          break;
        case R.id.ecommerceInputState:
          customer.setProvince(charSequence.toString());
          break;
        case R.id.ecommerceInputEmail:
          customer.setEmail(charSequence.toString());
          break;
        case R.id.ecommerceInputPhone:
          customer.setPhoneNumber(charSequence.toString());
      }
    }

    @Override public void afterTextChanged(Editable editable) {}
  }
}
