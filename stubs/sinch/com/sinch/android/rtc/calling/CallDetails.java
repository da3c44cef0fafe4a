// Stand-in for the Sinch SDK call details: the end cause; the stand-in has no errors to report.
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.SinchError;

public class CallDetails {

    private final CallEndCause endCause;

    CallDetails(CallEndCause endCause) {
        this.endCause = endCause;
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    public SinchError getError() {
        return null;
    }
}
