// Stand-in for the Sinch SDK error type.
package com.sinch.android.rtc;

public interface SinchError {

    String getMessage();
}
