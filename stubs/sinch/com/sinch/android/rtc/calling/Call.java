// Stand-in for a Sinch SDK call: one object per side, joined to the other side's; state changes run on the main Looper.
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.ListenerSet;

import java.util.Map;

public class Call {

    static final Handler NETWORK = new Handler(Looper.getMainLooper());

    /** How long a ring or an answer takes to reach the other side, as signalling over a network would. */
    static final long SIGNALLING_MILLIS = 500;

    private final String remoteUserId;
    private final Map<String, String> headers;
    private final ListenerSet<CallListener> listeners = new ListenerSet<>();
    private Call peer;
    private volatile CallState state = CallState.INITIATING;
    private volatile CallEndCause endCause;

    Call(String remoteUserId, Map<String, String> headers) {
        this.remoteUserId = remoteUserId;
        this.headers = headers;
    }

    /** This outgoing call now rings the callee's incoming one. */
    void ring(Call incoming) {
        peer = incoming;
        incoming.peer = this;
        state = CallState.PROGRESSING;
        listeners.each(l -> l.onCallProgressing(this));
    }

    /** Ends both sides with the cause, unless already ended. */
    void end(CallEndCause cause) {
        if (state != CallState.ENDED) {
            finish(cause);
            if (peer != null) {
                peer.finish(cause);
            }
        }
    }

    private void finish(CallEndCause cause) {
        endCause = cause;
        state = CallState.ENDED;
        listeners.each(l -> l.onCallEnded(this));
    }

    private void establish() {
        state = CallState.ESTABLISHED;
        listeners.each(l -> l.onCallEstablished(this));
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    /** Answers a ringing incoming call: both sides become established once the answer has been signalled. */
    public void answer() {
        NETWORK.postDelayed(() -> {
            if (peer != null && state == CallState.INITIATING) {
                establish();
                peer.establish();
            }
        }, SIGNALLING_MILLIS);
    }

    public void hangup() {
        NETWORK.post(() -> end(CallEndCause.HUNG_UP));
    }

    public CallState getState() {
        return state;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallDetails getDetails() {
        return new CallDetails(endCause);
    }
}
