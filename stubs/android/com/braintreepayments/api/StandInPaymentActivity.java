/*
 * Stand-in for Braintree's drop-in payment screen (started by the stand-in PaymentRequest).
 * It shows nothing and takes no payment: it finishes at once with RESULT_CANCELED, unless a test
 * has called setNextNonce(..) before, in which case it finishes with RESULT_OK and that nonce as a
 * PaymentMethodNonce in the extra "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE".
 */
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class StandInPaymentActivity extends Activity {
    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.standin.EXTRA_CLIENT_TOKEN";
    static final String EXTRA_AMOUNT = "com.braintreepayments.api.standin.EXTRA_AMOUNT";
    private static final String EXTRA_PAYMENT_METHOD_NONCE =
            "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    private static String nextNonce;

    /**
     * Makes the next payment screen answer paid with this nonce (once); null makes it answer
     * unpaid again.
     */
    public static synchronized void setNextNonce(String nonce) {
        nextNonce = nonce;
    }

    private static synchronized String takeNextNonce() {
        String nonce = nextNonce;
        nextNonce = null;
        return nonce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nonce = takeNextNonce();
        if (nonce == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_PAYMENT_METHOD_NONCE, new PaymentMethodNonce(nonce));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
