// Stand-in for the Sinch SDK client builder: only the user id matters, as there is no service to sign in to.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private String userId;

    public SinchClientBuilder context(Context context) {
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        return new SinchClient(userId);
    }
}
