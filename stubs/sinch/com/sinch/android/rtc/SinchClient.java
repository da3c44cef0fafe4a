// Stand-in for the Sinch SDK client: a started client is listed here by user id, and calls and messages go to the listed clients.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;

import java.util.HashMap;
import java.util.Map;

public class SinchClient {

    private static final Map<String, SinchClient> STARTED = new HashMap<>();

    private final String userId;
    private final CallClient callClient = new CallClient(this);
    private final MessageClient messageClient = new MessageClient(this);
    private boolean supportCalling;
    private boolean supportMessaging;
    private boolean started;

    SinchClient(String userId) {
        this.userId = userId;
    }

    /** The call client of the started client of this user that takes calls, or null. */
    public static CallClient callClientOf(String userId) {
        synchronized (STARTED) {
            SinchClient client = STARTED.get(userId);
            return client != null && client.supportCalling ? client.callClient : null;
        }
    }

    /** The message client of the started client of this user that takes messages, or null. */
    public static MessageClient messageClientOf(String userId) {
        synchronized (STARTED) {
            SinchClient client = STARTED.get(userId);
            return client != null && client.supportMessaging ? client.messageClient : null;
        }
    }

    public void setSupportCalling(boolean supportCalling) {
        this.supportCalling = supportCalling;
    }

    public void setSupportMessaging(boolean supportMessaging) {
        this.supportMessaging = supportMessaging;
    }

    /** Nothing to listen on: started clients are reached directly. */
    public void startListeningOnActiveConnection() {
    }

    public void start() {
        synchronized (STARTED) {
            STARTED.put(userId, this);
            started = true;
        }
    }

    public void terminate() {
        synchronized (STARTED) {
            STARTED.remove(userId, this);
            started = false;
        }
    }

    public boolean isStarted() {
        synchronized (STARTED) {
            return started;
        }
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public MessageClient getMessageClient() {
        return messageClient;
    }

    public String getLocalUserId() {
        return userId;
    }
}
