/*
 * Stand-in for Braintree's drop-in payment request (com.braintreepayments.api.PaymentRequest),
 * which cannot be had here. Its intent opens StandInPaymentActivity, which takes no payment.
 */
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
    private String clientToken;
    private String amount;

    public PaymentRequest() {
    }

    public PaymentRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public PaymentRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    /**
     * The intent of the payment screen, to start for a result.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, StandInPaymentActivity.class);
        intent.putExtra(StandInPaymentActivity.EXTRA_CLIENT_TOKEN, clientToken);
        intent.putExtra(StandInPaymentActivity.EXTRA_AMOUNT, amount);
        return intent;
    }
}
