/*
 * Models one chat both as a row in the ORMLite chats table and as a Parcelable passed between
 * screens. The four database fields form the row, with the receiver id as the primary key. The
 * message list is not a column, so it holds only what DbManager or a caller puts in it. The
 * getters turn null strings into empty ones, which lets getNewMessagesCount compare ids without a
 * null check. Parceling sends the last read date and a copy of the list as serialized objects.
 */
package com.DALLEVAN.gonative.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A conversation with one other user, keyed by that user's id. The messages are kept in a plain
 * list that DbManager fills on load and stores on save.
 */
@DatabaseTable(tableName = "chats")
public class IIPChat implements Parcelable {

    @DatabaseField(id = true)
    private String reciverId;
    @DatabaseField
    private String reciverName;
    @DatabaseField
    private String reciverPhoto;
    @DatabaseField
    private Date lastReadDate;

    /**
     * Not a database field; it starts empty so getLastMessage and getNewMessagesCount work before
     * any load.
     */
    private List<IIPMessage> messages = new ArrayList<>();

    public IIPChat() {
    }

    public String getReceiverId() {
        return reciverId == null ? "" : reciverId;
    }

    public void setReceiverId(String receiverId) {
        this.reciverId = receiverId;
    }

    public String getReceiverName() {
        return reciverName == null ? "" : reciverName;
    }

    public void setReceiverName(String receiverName) {
        this.reciverName = receiverName;
    }

    public String getReceiverPhoto() {
        return reciverPhoto == null ? "" : reciverPhoto;
    }

    public void setReceiverPhoto(String receiverPhoto) {
        this.reciverPhoto = receiverPhoto;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public List<IIPMessage> getIIPMessages() {
        return messages;
    }

    public IIPMessage getMessage(int position) {
        return messages.get(position);
    }

    /**
     * The newest message, or null when there is none.
     */
    public IIPMessage getLastMessage() {
        // Treats the last element as the newest, which holds because DbManager loads the messages
        // ordered by date and then by id.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Messages from the receiver (not addressed to the receiver) dated after the last read date.
     */
    public int getNewMessagesCount() {
        int count = 0;
        for (IIPMessage message : messages) {
            // Example with receiver "b": a message whose recipientId is "b" was sent to the
            // receiver and is skipped. A message with any other recipientId counts when
            // lastReadDate is null, or when its own date is non-null and strictly after
            // lastReadDate. A message dated exactly at lastReadDate therefore does not count.
            if (!getReceiverId().equals(message.getRecipientId())
                    && (lastReadDate == null || (message.getDate() != null && message.getDate().after(lastReadDate)))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reciverId);
        dest.writeString(reciverName);
        dest.writeString(reciverPhoto);
        dest.writeSerializable(lastReadDate);
        // The list is copied into an ArrayList because writeSerializable needs a Serializable
        // object, and the list set through setIIPMessages may be any List; the elements serialize
        // because IIPMessage is Serializable.
        dest.writeSerializable(new ArrayList<>(messages));
    }

    @SuppressWarnings("unchecked")
    private IIPChat(Parcel in) {
        reciverId = in.readString();
        reciverName = in.readString();
        reciverPhoto = in.readString();
        lastReadDate = (Date) in.readSerializable();
        // Reads in the same order as writeToParcel; a null lastReadDate or list is written and
        // read back as null.
        messages = (List<IIPMessage>) in.readSerializable();
    }

    public static final Creator<IIPChat> CREATOR = new Creator<IIPChat>() {
        @Override
        public IIPChat createFromParcel(Parcel in) {
            return new IIPChat(in);
        }

        @Override
        public IIPChat[] newArray(int size) {
            return new IIPChat[size];
        }
    };

    /**
     * Used by DbManager when loading the chat.
     */
    public void setIIPMessages(List<IIPMessage> messages) {
        // Keeps the given list itself rather than a copy, so later changes the caller makes to
        // that list show up in this chat.
        this.messages = messages;
    }
}
