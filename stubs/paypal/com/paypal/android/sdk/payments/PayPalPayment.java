// Stand-in for the PayPal SDK's PayPalPayment: the payment handed to PaymentActivity, whose stand-in never reads it.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
    }
}
