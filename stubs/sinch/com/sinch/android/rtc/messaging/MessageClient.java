// Stand-in for the Sinch SDK message client: hands messages to the recipient's started client in this process.
package com.sinch.android.rtc.messaging;

import com.sinch.android.rtc.ListenerSet;
import com.sinch.android.rtc.SinchClient;

public class MessageClient {

    private final SinchClient client;
    private final ListenerSet<MessageClientListener> listeners = new ListenerSet<>();

    public MessageClient(SinchClient client) {
        this.client = client;
    }

    public void addMessageClientListener(MessageClientListener listener) {
        listeners.add(listener);
    }

    public void removeMessageClientListener(MessageClientListener listener) {
        listeners.remove(listener);
    }

    /** The sender's listeners get onMessageSent, then a started recipient's get onIncomingMessage. */
    public void send(WritableMessage writableMessage) {
        Message message = new Message(client.getLocalUserId(), writableMessage);
        listeners.each(l -> l.onMessageSent(this, message, writableMessage.recipientUserId));
        MessageClient recipient = SinchClient.messageClientOf(writableMessage.recipientUserId);
        if (recipient != null) {
            recipient.listeners.each(l -> l.onIncomingMessage(recipient, message));
        }
    }
}
