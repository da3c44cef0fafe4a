// Stand-in for a Sinch SDK message as sent: new id, sender and send time.
package com.sinch.android.rtc.messaging;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Takes a random UUID id, creation time and one recipient; unlike Sinch's, carries no headers.
 */
public class Message {

    private final String messageId = UUID.randomUUID().toString();
    private final Date timestamp = new Date();
    private final String senderId;
    private final List<String> recipientIds;
    private final String textBody;

    Message(String senderId, WritableMessage message) {
        this.senderId = senderId;
        this.recipientIds = Collections.singletonList(message.recipientUserId);
        this.textBody = message.textBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public List<String> getRecipientIds() {
        return recipientIds;
    }

    public String getTextBody() {
        return textBody;
    }
}
