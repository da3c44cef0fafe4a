// Stand-in for the PayPal SDK's PayPalConfiguration: the merchant settings handed to PayPalService, which the stand-in service and payment screen never read.
package com.paypal.android.sdk.payments;

import android.net.Uri;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_LIVE = "live";

    public PayPalConfiguration environment(String environment) {
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        return this;
    }
}
