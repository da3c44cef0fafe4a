/*
 * Maps one row of the ORMLite messages table. The column-name constants let DbManager filter by
 * chat id and sort by date and id without repeating string literals. The class is Serializable so
 * that a whole message list can travel inside a parceled IIPChat.
 */
package com.DALLEVAN.gonative.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message, stored in the chat database under the receiver id of its chat.
 */
@DatabaseTable(tableName = "messages")
public class IIPMessage implements Serializable {

    public static final String ID = "id";
    public static final String CHAT_ID = "chatId";
    public static final String DATE = "date";

    // 0 until the message is stored.
    @DatabaseField(generatedId = true, columnName = ID)
    private long id;
    /**
     * Indexed because every chat load filters the messages by this column.
     */
    @DatabaseField(index = true, columnName = CHAT_ID)
    private String chatId;
    /**
     * The primary sort key within a chat, with id as the tie-breaker; getNewMessagesCount treats a
     * null date as not new once the chat has a last read date.
     */
    @DatabaseField(columnName = DATE)
    private Date date;
    /**
     * Separate from id, which ORMLite generates locally; this value is only ever set by callers.
     */
    @DatabaseField
    private String messageId;
    @DatabaseField
    private String senderId;
    @DatabaseField
    private String recipientId;
    @DatabaseField
    private String textBody;

    public IIPMessage() {
    }

    public long getId() {
        return id;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }
}
