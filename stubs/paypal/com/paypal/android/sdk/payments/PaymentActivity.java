// Stand-in for the PayPal SDK's PaymentActivity: billing is not available, so every payment ends unpaid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION";

    /** Set by tests only: when not null, the payment is confirmed with it. The app never sets it. */
    public static PaymentConfirmation testConfirmation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testConfirmation != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, testConfirmation));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
