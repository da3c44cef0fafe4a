package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One notification; type takes the NotificationTypes codes and created is epoch milliseconds in
 * text. extra carries the rating of a rating notification.
 */
public class NotificationModel {
    @SerializedName("_id")
    private String mId;

    @SerializedName("type")
    private int mType;

    @SerializedName("created")
    private String mCreated;

    @SerializedName("sender")
    private PersoneModel mSender;

    @SerializedName("extra")
    private Extra mExtra;

    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getCreated() {
        return mCreated;
    }

    public PersoneModel getSender() {
        return mSender;
    }

    public Extra getExtra() {
        return mExtra;
    }

    public static class Extra {
        @SerializedName("rating")
        private float mRating;

        public float getRating() {
            return mRating;
        }
    }
}
