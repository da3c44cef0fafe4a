// Stand-in for the Sinch SDK entry point: builds clients that talk only to clients started in this process.
package com.sinch.android.rtc;

public class Sinch {

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
