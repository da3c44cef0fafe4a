// Stand-in for the PayPal SDK's PayPalService: there is no PayPal connection to keep, so it does nothing.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
