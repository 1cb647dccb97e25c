/*
 * Shows a checkout summary and runs a two-step payment for it. The summary holds the stored
 * customer's address and an order breakdown (cart sum, shipping, VAT, total), styled from the
 * design helper. initiatePayment asks a REST endpoint for a client token, and
 * onRestRequestCallback turns the token into a drop-in payment request launched for a result.
 * onActivityResult posts the returned nonce, contact, amounts and cart items as an order, and a
 * second REST callback reports success or failure to the hosting context. The cart database helper
 * is shared by all these steps: it is closed in onPause and reopened in onResume, or just before
 * the order is built. The hosting context must implement the communication interface, because
 * onAttachToContext casts it and updateLayout already calls it.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that binds its views with ButterKnife and keeps one inflated view for its whole
 * lifetime.
 */
public class CheckoutFragment extends MainFragment {


    @BindView(R.id.boxIcon)
    IonIconsTextView boxIcon;
    @BindView(R.id.textViewName)
    CustomTextView textViewName;
    @BindView(R.id.addressLineOne)
    CustomTextView addressLineOne;
    @BindView(R.id.addressLineTwo)
    CustomTextView addressLineTwo;
    @BindView(R.id.textViewPostalCodeCity)
    CustomTextView textViewPostalCodeCity;
    @BindView(R.id.textViewProvince)
    CustomTextView textViewProvince;
    @BindView(R.id.textViewCountry)
    CustomTextView textViewCountry;
    @BindView(R.id.cartIcon)
    IonIconsTextView cartIcon;
    @BindView(R.id.textViewOrder)
    CustomTextView textViewOrder;
    @BindView(R.id.textViewShipping)
    CustomTextView textViewShipping;
    @BindView(R.id.textViewTotal)
    CustomTextView textViewTotal;
    @BindView(R.id.textViewVat)
    CustomTextView textViewVat;
    @BindView(R.id.textViewOrderAmount)
    CustomTextView textViewOrderAmount;
    @BindView(R.id.textViewShippingAmount)
    CustomTextView textViewShippingAmount;
    @BindView(R.id.textViewTotalAmount)
    CustomTextView textViewTotalAmount;
    @BindView(R.id.textViewVatAmount)
    CustomTextView textViewVatAmount;
    @BindView(R.id.cardViewOrder)
    CardView cardViewOrder;
    @BindView(R.id.cardViewDetails)
    CardView cardViewDetails;
    @BindView(R.id.textViewShippingText)
    CustomTextView textViewShippingText;
    @BindView(R.id.textViewShippingTime)
    CustomTextView textViewShippingTime;
    @BindView(R.id.textViewTermsAndConditions)
    CustomTextView textViewTermsAndConditions;

    /**
     * Read from the database only when the view is first inflated; later resumes redraw from this
     * same object.
     */
    Customer customer;
    /**
     * Root view cached across onCreateView calls, so the bindings and loaded state survive the
     * fragment being shown again.
     */
    View container;
    /**
     * Opened and closed with the fragment's pause and resume; every read of cart items or the cart
     * sum needs it open.
     */
    EcommerceSQLHelper cartSQLHelper;
    /**
     * The attached context, set in onAttachToContext; updateLayout, the payment flow and the terms
     * click all report to it.
     */
    EcommerceCommunicationInterface interfaceEcommerceUpdate;
    EcommerceSettings ecommerceSettings;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.viewTopOne)
    View viewTopOne;
    @BindView(R.id.viewTopTwo)
    View viewTopTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, binds and loads data. Later calls detach the cached view
        // from its old parent, because Android refuses to add a view that already has a parent.
        if (this.container == null) {
            this.container = inflater.inflate(R.layout.ecommerce_checkout, container, false);
            ButterKnife.bind(this, this.container);
            cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
            // Opened before the customer and the cart sum are read, here and in updateLayout.
            cartSQLHelper.open();
            customer = cartSQLHelper.getStoredCustomer();
            ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
            // Relies on interfaceEcommerceUpdate being set already; the fragment lifecycle
            // attaches the context before creating the view.
            updateLayout();
        } else {
            ViewGroup parent = (ViewGroup) this.container.getParent();
            if (parent != null)
                parent.removeView(this.container);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return this.container;
    }


    /**
     * Replaces the settings and redraws at once; the views must already be bound, since
     * updateLayout writes to them.
     */
    public void updateEcommerceSettings(EcommerceSettings ecommerceSettings) {
        this.ecommerceSettings = ecommerceSettings;
        updateLayout();
    }

    /**
     * Sets font, size and colour on every bound text view, fills in the address and price texts,
     * and recomputes VAT and total from the cart sum. It sets every value again on each call, so
     * it can run repeatedly. The customer and the settings must be non-null.
     */
    public void updateLayout() {
        JsonHelper.DesignHelper design = getLayoutHelper();
        // card view
        cardViewDetails.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        boxIcon.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewName.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewName.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewName.setText(customer.getName() + " " + customer.getSurname());
        textViewName.setShouldResize(false);

        addressLineOne.setFontStyle(design.getContent().getFonts().getText().getName());
        addressLineOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        addressLineOne.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        addressLineOne.setText(customer.getAddressOne());
        addressLineOne.setShouldResize(false);

        // An empty second address line hides its row; the visible branch sets VISIBLE again
        // because an earlier call may have hidden it.
        if (TextUtils.isEmpty(customer.getAddressTwo())) {
            addressLineTwo.setVisibility(View.GONE);
        } else {
            addressLineTwo.setVisibility(View.VISIBLE);
            addressLineTwo.setFontStyle(design.getContent().getFonts().getText().getName());
            addressLineTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
            addressLineTwo.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
            addressLineTwo.setText(customer.getAddressTwo());
        }

        textViewPostalCodeCity.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewPostalCodeCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewPostalCodeCity.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewPostalCodeCity.setText(customer.getPostalCode() + " " + customer.getCity());
        textViewPostalCodeCity.setShouldResize(false);
        textViewPostalCodeCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());

        // Same rule as the second address line: an empty province hides the row, otherwise it is
        // shown and styled.
        if (TextUtils.isEmpty(customer.getProvince())) {
            textViewProvince.setVisibility(View.GONE);
        } else {
            textViewProvince.setVisibility(View.VISIBLE);
            textViewProvince.setText(customer.getProvince());
            textViewProvince.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
            textViewProvince.setFontStyle(design.getContent().getFonts().getText().getName());
            textViewProvince.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        }

        textViewCountry.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewCountry.setShouldResize(false);
        textViewCountry.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        // Shows the country's display name, while the order body sends its code.
        textViewCountry.setText(customer.getCountry().getCountryDisplayName());

        cardViewOrder.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        cartIcon.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        textViewOrder.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewOrder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewOrder.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewOrder.setText(ecommerceSettings.getCheckoutFields().getOrder());
        textViewOrder.setShouldResize(false);

        textViewShipping.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewShipping.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewShipping.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewShipping.setText(ecommerceSettings.getCheckoutFields().getShipping());
        textViewShipping.setShouldResize(false);

        textViewTotal.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewTotal.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewTotal.setText(ecommerceSettings.getCheckoutFields().getTotal());
        textViewTotal.setShouldResize(false);

        textViewVat.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewVat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewVat.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        // The rate is stored in hundredths of a percent. For example, 2100 becomes 21.00 after
        // movePointLeft(2) and 21 after stripTrailingZeros, so the label reads "21%"; 750 gives
        // "7.5%".
        BigDecimal vatPercentage = new BigDecimal(ecommerceSettings.getVat().getRate()).movePointLeft(2).stripTrailingZeros();
        textViewVat.setText(ecommerceSettings.getCheckoutFields().getVat() + " " + vatPercentage.toString() + "%");
        textViewVat.setShouldResize(false);

        textViewOrderAmount.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewOrderAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        // A long amount that is passed on as the prePriceInCents of calculateVatAmount and
        // formatted by PriceConverter.
        long orderAmount = cartSQLHelper.getCartSumTotal();
        textViewOrderAmount.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewOrderAmount.setText(PriceConverter.getPriceAsString(orderAmount, ecommerceSettings.getCurrency()));
        textViewOrderAmount.setShouldResize(false);

        textViewShippingAmount.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewShippingAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewShippingAmount.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewShippingAmount.setText(PriceConverter.getPriceAsString(ecommerceSettings.getShippingCost(), ecommerceSettings.getCurrency()));
        textViewShippingAmount.setShouldResize(false);

        textViewTotalAmount.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewTotalAmount.setShouldResize(false);

        textViewVatAmount.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewVatAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewVatAmount.setShouldResize(false);

        // Products plus shipping, with VAT added on top unless it is already included (then the share it holds)
        long amountProducts = orderAmount + ecommerceSettings.getShippingCost();
        // Example with a cart of 10000 and no shipping at rate 2100: VAT added on top gives 2100
        // and a total of 12100. With VAT included, a cart of 12100 yields a VAT share of 2100 and
        // the total stays 12100.
        long amountVat = calculateVatAmount(amountProducts, ecommerceSettings.getVat().getRate());

        String vatPriceString = PriceConverter.getPriceAsString(amountVat, ecommerceSettings.getCurrency());
        // Included VAT is already part of the total, so it is shown in parentheses instead of as
        // an added amount.
        if (ecommerceSettings.getVat().isIncluded()) vatPriceString = "(" + vatPriceString + ")";

        textViewVatAmount.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewVatAmount.setText(vatPriceString);

        textViewTotalAmount.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        // The total matches the one charged in onRestRequestCallback: VAT is added only when it is
        // not included.
        textViewTotalAmount.setText(PriceConverter.getPriceAsString((ecommerceSettings.getVat().isIncluded() ? amountProducts : amountProducts + amountVat), ecommerceSettings.getCurrency()));

        textViewShippingText.setText(ecommerceSettings.getCheckoutFields().getShipping());
        textViewShippingText.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewShippingText.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewShippingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewShippingText.setShouldResize(false);

        textViewShippingTime.setText(ecommerceSettings.getShippingTime());
        textViewShippingTime.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewShippingTime.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        textViewShippingTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewShippingTime.setShouldResize(false);


        textViewTermsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewTermsAndConditions.setFontStyle(design.getContent().getFonts().getText().getName());
        // The terms text uses the link colour so it reads as tappable; termsAndConditionClick
        // handles the tap.
        textViewTermsAndConditions.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        textViewTermsAndConditions.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        textViewTermsAndConditions.setText(ecommerceSettings.getCheckoutFields().getViewTerms());

        String foregroundColor = design.getContent().getColors().getForeground();
        // The divider is derived from the foreground colour: hueColor gets factor 1.1 when the
        // colour is dark and 0.9 otherwise, so it differs slightly from the card behind it.
        int newColor = Util.isColorDark(foregroundColor) ? Util.hueColor(foregroundColor, 1.1f) : Util.hueColor(foregroundColor, 0.9f);
        divider.setBackgroundColor(newColor);

        viewTopOne.setBackgroundColor(Color.parseColor(design.getContent().getColors().getLink()));
        viewTopTwo.setBackgroundColor(Color.parseColor(design.getContent().getColors().getLink()));
        // Asks the host to show the box icon; this call is why the context must be attached before
        // the first layout pass.
        interfaceEcommerceUpdate.updateMainIcon(R.string.ion_ios_box_outline);


    }

    /**
     * Computes VAT in two modes, selected by the settings' included flag. With VAT added on top,
     * the divisor is 10000, matching a rate in hundredths of a percent. With VAT included, the
     * rate is divided by 10000 plus the rate, giving the VAT share of a gross amount.
     */
    private long calculateVatAmount(long prePriceInCents, int percentage) {
        // Ten thousand hundredths of a percent make one hundred percent.
        double oneHundredPercent = 10000.0f;
        // VAT included in the price: its share of it
        double percentageAmount = (double) percentage / (ecommerceSettings.getVat().isIncluded() ? oneHundredPercent + percentage : oneHundredPercent);
        // Example in the added mode: 999 at rate 2100 gives 999 × 0.21 = 209.79.
        double totalPriceWithVatInCents = (double) prePriceInCents * percentageAmount;
        // Rounds to the nearest unit, with halves rounded up, so 209.79 becomes 210.
        return Math.round(totalPriceWithVatInCents);
    }

    @Override
    public void onPause() {
        // Closes the database while the fragment is paused; onResume or onActivityResult reopens
        // it.
        if (cartSQLHelper != null) {
            cartSQLHelper.close();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopened before updateLayout, which reads the cart sum from it.
        if (cartSQLHelper != null) cartSQLHelper.open();
        // Redraws so that cart or settings changes made while paused show up.
        updateLayout();
    }

    @OnClick(R.id.textViewTermsAndConditions)
    public void termsAndConditionClick() {
        // Shows the terms HTML from the settings in a generic content fragment, titled with the
        // same label as the terms link.
        GenericContentFragment termsAndConditionsFragment = new GenericContentFragment();
        String htmlString = ecommerceSettings.getTerms();
        Bundle args = new Bundle();
        args.putString("html", htmlString);
        args.putString("title", ecommerceSettings.getCheckoutFields().getViewTerms());

        termsAndConditionsFragment.setArguments(args);
        // Swaps the fragment in under the tag "terms_and_conditions", then asks the host to hide
        // its continue control while the terms are shown.
        switchFragmentInContainer(termsAndConditionsFragment, "terms_and_conditions", true);
        interfaceEcommerceUpdate.hideContinue();
    }

    /**
     * First step of the payment. The spinner shown here is hidden only when a step fails, when the
     * drop-in returns without a result, or when the order response arrives.
     */
    public void initiatePayment() {
        interfaceEcommerceUpdate.showLoadingSpinner();
        // The token endpoint URL is built by joining three string resources.
        String url = getString(R.string.ecommerce_api_url) + getString(R.string.api_credentials) + getString(R.string.api_tokenization);
        Rest.Builder builder = new Rest.Builder(getActivity(), url, getAppId());
        // This code routes the token response to the first branch of onRestRequestCallback.
        int requestCode = 9465;
        String requestMessage = "payment";
        restRequest(builder, requestMessage, requestCode);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        // Stays empty if the body has no parseable "token" field; the payment request is then
        // built with an empty string.
        String clientToken = "";
        if (requestCode == 9465) {
            // If the response list is empty, nothing further happens in this branch.
            if (responses.size() > 0) {
                Response response = responses.get(0);
                int responseCode = response.getResponseCode();
                if (responseCode == 200) {
                    try {
                        JSONObject object = new JSONObject(responses.get(0).getBody());
                        clientToken = object.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The charged total is recomputed from the database, not read from the screen.
                    // It uses the same rule as updateLayout, so the two amounts agree.
                    long amountProducts = cartSQLHelper.getCartSumTotal();
                    long amountShipping = ecommerceSettings.getShippingCost();
                    long amountTotal = amountProducts + amountShipping;
                    if (!ecommerceSettings.getVat().isIncluded()) amountTotal += calculateVatAmount(amountTotal, ecommerceSettings.getVat().getRate());


                    PaymentRequest request = new PaymentRequest()
                            .clientToken(clientToken);

                    // The amount is handed over as the formatted string that PriceConverter
                    // produces for the shown total.
                    request.amount(PriceConverter.getPriceAsString(amountTotal, ecommerceSettings.getCurrency()));

                    // The request code is matched in onActivityResult, which receives the drop-in
                    // result.
                    startActivityForResult(request.getIntent(getActivity()), 85414);
                } else {
                    Snackbar.make(container, "Something seems to have gone wrong, please try again or contact us for support", 0).show();
                    interfaceEcommerceUpdate.hideLoadingSpinner();
                }
            }
        } else if (requestCode == 999) {
            // Response to the order POST sent from onActivityResult. The spinner is hidden first,
            // then the host is told whether the status was 200.
            Response response = responses.get(0);
            interfaceEcommerceUpdate.hideLoadingSpinner();
            if (response.getResponseCode() == 200) {
                interfaceEcommerceUpdate.paymentSuccess();
            } else {
                interfaceEcommerceUpdate.paymentFail(response);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK only hides the spinner and leaves the cart as it
        // is.
        if (requestCode == 85414) {
            if (resultCode == Activity.RESULT_OK) {
                // The drop-in activity returns the payment method nonce as a parcelable extra
                // under this key.
                PaymentMethodNonce result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                String nonce = result.getNonce();
                JSONObject body = new JSONObject();
                // Activity results arrive before onResume, and onPause may have closed the helper
                // while the drop-in activity was in front, so it is reopened here before the cart
                // is read.
                if (cartSQLHelper == null) {
                    cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
                }
                cartSQLHelper.open();
                ArrayList<CartItem> cartItems = cartSQLHelper.getAllCartItems();
                JSONArray cartArrayItems = new JSONArray();
                // Each cart item becomes an object with id, quantity and version. A JSONException
                // skips only that item.
                for (CartItem item : cartItems) {
                    JSONObject joCartItems = new JSONObject();
                    try {
                        joCartItems.put("id", item.getId());
                        joCartItems.put("quantity", item.getQuantity());
                        joCartItems.put("version", item.getVersion());
                        cartArrayItems.put(joCartItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // If a put throws, the body keeps the fields added before it, and the POST below
                // is still sent.
                try {
                    JSONObject contact = new JSONObject();
                    contact.put("first_name", customer.getName());
                    contact.put("last_name", customer.getSurname());
                    contact.put("postal_code", customer.getPostalCode());
                    contact.put("address_one", customer.getAddressOne());
                    contact.put("address_two", customer.getAddressTwo());
                    contact.put("city", customer.getCity());
                    contact.put("province", customer.getProvince());
                    // Sends the country code rather than the display name shown on screen.
                    contact.put("country", customer.getCountry().getCountryCode());
                    contact.put("email", customer.getEmail());
                    contact.put("phone", customer.getPhoneNumber());
                    body.put("contact", contact);

                    long amountProducts = cartSQLHelper.getCartSumTotal();
                    // The VAT is computed on products plus shipping. In included mode it is the
                    // share already inside those amounts; otherwise it is the amount added on top.
                    // Only the parts are sent, not the total.
                    long vatAmount = calculateVatAmount(amountProducts + ecommerceSettings.getShippingCost(), ecommerceSettings.getVat().getRate());
                    body.put("amount_products", amountProducts);
                    body.put("amount_shipping", ecommerceSettings.getShippingCost());
                    body.put("amount_vat", vatAmount);
                    body.put("payment_method_nonce", nonce);
                    body.put("products", cartArrayItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The order is posted to the orders endpoint. Request code 999 routes its response
                // to the second branch of onRestRequestCallback.
                String url = getString(R.string.ecommerce_api_url) + getString(R.string.api_orders);
                Rest.Builder builder = new Rest.Builder(getActivity(), url, getAppId()).body(body).method("POST");
                restRequest(builder, "payment", 999);
            } else {
                interfaceEcommerceUpdate.hideLoadingSpinner();
            }
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host does not implement the interface. The field is set
        // here, before any view is created.
        interfaceEcommerceUpdate = (EcommerceCommunicationInterface) context;
        super.onAttachToContext(context);
    }

    /**
     * This screen ignores module redraw data; its content comes from the database and the
     * e-commerce settings.
     */
    @Override
    public void onRedrawView(APSModuleClasses data) {
    }
}
