// Stand-in for the Sinch SDK outgoing message: one recipient and a text.
package com.sinch.android.rtc.messaging;

public class WritableMessage {

    final String recipientUserId;
    final String textBody;

    public WritableMessage(String recipientUserId, String textBody) {
        this.recipientUserId = recipientUserId;
        this.textBody = textBody;
    }
}
