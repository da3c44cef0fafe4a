// Stand-in for the PayPal SDK's PaymentConfirmation: what PaymentActivity returns for a completed payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds and parcels only a payment id; the PayPal SDK's confirmation also carries the payment and
 * environment.
 */
public class PaymentConfirmation implements Parcelable {
    private final ProofOfPayment proofOfPayment;

    public PaymentConfirmation(String paymentId) {
        proofOfPayment = new ProofOfPayment(paymentId);
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proofOfPayment.getPaymentId());
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            return new PaymentConfirmation(source.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
