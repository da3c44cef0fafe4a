// Stand-in for the Sinch SDK message failure details.
package com.sinch.android.rtc.messaging;

import com.sinch.android.rtc.SinchError;

public interface MessageFailureInfo {

    String getRecipientId();

    SinchError getSinchError();
}
