// Stand-in for the Sinch SDK call client: rings the callee's started client in this process; no audio.
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.ListenerSet;
import com.sinch.android.rtc.SinchClient;

import java.util.Map;

public class CallClient {

    /** A call not answered within this time ends with NO_ANSWER on both sides. */
    private static final long RING_TIMEOUT_MILLIS = 30000;

    private final SinchClient client;
    private final ListenerSet<CallClientListener> listeners = new ListenerSet<>();

    public CallClient(SinchClient client) {
        this.client = client;
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public void removeCallClientListener(CallClientListener listener) {
        listeners.remove(listener);
    }

    /** The callee is rung, and the caller hears it ring, once the call has been signalled; the headers reach its Call. */
    public Call callUser(String userId, Map<String, String> headers) {
        Call call = new Call(userId, headers);
        Call.NETWORK.postDelayed(() -> {
            CallClient callee = SinchClient.callClientOf(userId);
            if (callee != null && call.getState() == CallState.INITIATING) {
                Call incoming = new Call(client.getLocalUserId(), headers);
                call.ring(incoming);
                callee.listeners.each(l -> l.onIncomingCall(callee, incoming));
            }
        }, Call.SIGNALLING_MILLIS);
        Call.NETWORK.postDelayed(() -> {
            if (call.getState() != CallState.ESTABLISHED) {
                call.end(CallEndCause.NO_ANSWER);
            }
        }, RING_TIMEOUT_MILLIS);
        return call;
    }
}
