/*
 * Read-only state value and timestamp taken from JSON, parcelled as an int then a long and read
 * back in that order.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 *         Model for messaging state
 */
public class MessagingStateModel implements Parcelable {

    /**
     * Only getters exist, so state and time are set by JSON parsing or by the Parcel constructor.
     */
    @SerializedName("state")
    private int state;

    public int getState() {
        return state;
    }

    @SerializedName("time")
    private long time;

    public long getTime() {
        return time;
    }

    public MessagingStateModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeLong(this.time);
    }

    /**
     * Protected so a subclass can reuse the Parcel reading; the read order must match
     * writeToParcel.
     */
    protected MessagingStateModel(Parcel in) {
        this.state = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<MessagingStateModel> CREATOR = new Creator<MessagingStateModel>() {
        @Override
        public MessagingStateModel createFromParcel(Parcel source) {
            return new MessagingStateModel(source);
        }

        @Override
        public MessagingStateModel[] newArray(int size) {
            return new MessagingStateModel[size];
        }
    };
}
