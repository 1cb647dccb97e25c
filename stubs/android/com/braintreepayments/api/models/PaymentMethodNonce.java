/*
 * Stand-in for Braintree's payment method nonce (com.braintreepayments.api.models.PaymentMethodNonce):
 * the one-time nonce the payment screen returns, as a Parcelable.
 */
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Concrete here and built straight from a nonce string, unlike Braintree's class, which is
 * abstract with card and account subclasses.
 */
public class PaymentMethodNonce implements Parcelable {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
    }

    public static final Parcelable.Creator<PaymentMethodNonce> CREATOR =
            new Parcelable.Creator<PaymentMethodNonce>() {

                @Override
                public PaymentMethodNonce createFromParcel(Parcel source) {
                    return new PaymentMethodNonce(source.readString());
                }

                @Override
                public PaymentMethodNonce[] newArray(int size) {
                    return new PaymentMethodNonce[size];
                }
            };
}
