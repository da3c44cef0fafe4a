// Stand-in for the PayPal SDK's PayPalConfiguration: the merchant settings handed to PayPalService.
package com.paypal.android.sdk.payments;

import android.net.Uri;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_LIVE = "live";

    private String environment;
    private String clientId;
    private String merchantName;
    private String merchantPrivacyPolicyUri;
    private String merchantUserAgreementUri;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        merchantPrivacyPolicyUri = uri.toString();
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        merchantUserAgreementUri = uri.toString();
        return this;
    }
}
