/*
 * Shows the payment outcome screen from the "success" argument and, on failure, the "message"
 * argument. On success the cart is cleared in the app's database when the view is first built. The
 * host activity, cast to the communication interface on attach, has its continue button hidden and
 * its main icon set to a checkmark or a close sign. A back press shows the continue button again.
 * Colours and fonts come from the design helper, and titles and the success text come from the
 * e-commerce settings.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;

public class PaymentStatusFragment extends MainFragment {
    View rootView;

    private boolean success;
    private EcommerceSettings ecommerceSettings;
    @BindView(R.id.cardViewStatus)
    CardView cardViewStatus;
    @BindView(R.id.dividerOne)
    View dividerOne;
    @BindView(R.id.topBarColor)
    View topBarColor;
    @BindView(R.id.textViewTitle)
    CustomTextView textViewTitle;
    @BindView(R.id.textViewBreadTextOne)
    CustomTextView textViewBreadTextOne;
    EcommerceCommunicationInterface interfaceCartUpdate;
    private String errorMessage;
    /**
     * Static, so all instances of this fragment share it; onResume opens and onPause closes its
     * connection.
     */
    private static EcommerceSQLHelper ecommerceSQLHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and bound once, and the cart is cleared only on this first build, not
        // when the view is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ecommerce_payment_confirmation, container, false);
            ButterKnife.bind(this, rootView);
            ecommerceSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
            // Must open before clearCart, which returns false without deleting when the connection
            // is closed.
            ecommerceSQLHelper.open();
            Bundle arguments = getArguments();
            ecommerceSettings =
                    ((ApplicationSpottr) this.getActivity().getApplication())
                            .getEcommerceSettings();
            // A missing "success" key reads as false, so the failure screen is shown.
            success = arguments.getBoolean("success");
            if (success) ecommerceSQLHelper.clearCart();
            else {
                errorMessage = arguments.getString("message");
            }
        } else {
            //Remove from previous Parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent; adding it to the new container while still attached
            // would throw IllegalStateException.
            if (parent != null)
                parent.removeView(rootView);
            updateLayout();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Needs the views bound and the interface set, so it runs only after onCreateView and
     * onAttachToContext. Color.parseColor throws IllegalArgumentException on a colour string it
     * cannot parse.
     */
    public void updateLayout() {
        JsonHelper.DesignHelper design = getLayoutHelper();
        interfaceCartUpdate.hideContinue();
        /* Set the color */
        cardViewStatus.setCardBackgroundColor(
                Color.parseColor(design.getContent().getColors().getForeground()));
        topBarColor.setBackgroundColor(
                Color.parseColor(design.getContent().getColors().getLink()));
        dividerOne.setBackgroundColor(
                Color.parseColor(design.getContent().getColors().getText()));
        // Title
        textViewTitle.setTextColor(
                Color.parseColor(design.getContent().getColors().getTitle()));
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                design.getContent().getFonts().getTitle().getSize());
        textViewTitle.setFontStyle(
                design.getContent().getFonts().getTitle().getName());
        // Text
        textViewBreadTextOne.setTextColor(
                Color.parseColor(design.getContent().getColors().getText()));
        textViewBreadTextOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                design.getContent().getFonts().getText().getSize());
        textViewBreadTextOne.setFontStyle(
                design.getContent().getFonts().getText().getName());
        /* Set the Text */
        if (success) {
            textViewTitle.setText(ecommerceSettings.getPaymentSuccess().getTitle());
            textViewBreadTextOne.setText(ecommerceSettings.getPaymentSuccess().getContent());
            interfaceCartUpdate.updateMainIcon(R.string.ion_checkmark);
        } else {
            textViewTitle.setText(ecommerceSettings.getPaymentFailure().getTitle());
            // The failure text comes from the fragment arguments rather than from the settings.
            textViewBreadTextOne.setText(errorMessage);
            interfaceCartUpdate.updateMainIcon(R.string.ion_close);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateLayout();
        // The helper is the shared singleton, so this reopens the connection that onPause closed
        // for every user of it.
        if(ecommerceSQLHelper != null)ecommerceSQLHelper.open();

    }

    @Override
    public void onPause() {
        if (ecommerceSQLHelper != null) ecommerceSQLHelper.close();
        super.onPause();
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host activity does not implement the interface.
        this.interfaceCartUpdate = (EcommerceCommunicationInterface) context;
        super.onAttachToContext(context);
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        updateLayout();
    }

    @Override
    public boolean onBackPressed() {
        // Restores the continue button hidden by updateLayout before the normal back handling.
        interfaceCartUpdate.showContinue();
        return super.onBackPressed();
    }
}
