/*
 * Callbacks that the host activity implements so the cart and payment fragments can update the
 * cart total, the main icon, the continue button and the loading spinner, and report the payment
 * outcome.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import com.jalvora.id_941767531725587529.application.util.Response;

import java.util.ArrayList;

public interface EcommerceCommunicationInterface {
    /**
     * Interface for communicating with the host activity and the fragments
     */
    public void updateTotal(ArrayList<CartItem> cartItems);

    public void updateMainIcon(int icon);

    public void showContinue();

    public void hideContinue();

    public void paymentSuccess();
    public void paymentFail(Response error);
    public void enableContinue(boolean loading);
    public void disableContinue(boolean loading);
    public void showLoadingSpinner();
    public void hideLoadingSpinner();
}
