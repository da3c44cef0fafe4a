/*
 * Account record that Gson maps from JSON through @SerializedName keys, such as "_id" to mId and
 * "__v" to mV, with a getter and setter for each field. It is Parcelable so it can be passed
 * between Android components. writeToParcel and the private Parcel constructor must list the
 * fields in the same order, starting with mV and ending with mUid.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthModels implements Parcelable {

    @SerializedName("uid")
    private String mUid;
    public String getUid() {
        return mUid;
    }
    public void setUid(String uid) {
        mUid = uid;
    }

    @SerializedName("_id")
    private String mId;
    public String getId() {
        return mId;
    }
    public void setId(String Id) {
        mId = Id;
    }

    @SerializedName("device_token")
    private String mDeviceToken;
    public String getDeviceToken() {
        return mDeviceToken;
    }
    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    @SerializedName("fullname")
    private String mFullName;
    public String getFullName() {
        return mFullName;
    }
    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    @SerializedName("language")
    private String mLanguage;
    public String getLanguage() {
        return mLanguage;
    }
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @SerializedName("nickname")
    private String mNick;
    public String getNick() {
        return mNick;
    }
    public void setNick(String nick) {
        mNick = nick;
    }

    @SerializedName("provider")
    private String mProvider;
    public String getProvider() {
        return mProvider;
    }
    public void setProvider(String provider) {

        mProvider = provider;
    }

    /**
     * Stored as an int, so a missing "stage" key leaves 0 and a fractional JSON number makes Gson
     * parsing fail.
     */
    @SerializedName("stage")
    private int mStage;
    public int getStage() {
        return mStage;
    }
    public void setStage(int stage) {
        mStage = stage;
    }

    @SerializedName("__v")
    private int mV;
    public int getV() {
        return mV;
    }
    public void setV(int mV) {
        this.mV = mV;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two ints and seven strings in a fixed order; the Parcel carries no field names,
        // so reordering here without the constructor shifts every value into the wrong field.
        dest.writeInt(mV);
        dest.writeString(mId);
        dest.writeString(mDeviceToken);
        dest.writeString(mFullName);
        dest.writeString(mLanguage);
        dest.writeString(mNick);
        dest.writeString(mProvider);
        dest.writeInt(mStage);
        dest.writeString(mUid);
    }

    /**
     * Reads in exactly the writeToParcel order; null strings come back as null.
     */
    private AuthModels(Parcel in) {
        mV = in.readInt();
        mId = in.readString();
        mDeviceToken = in.readString();
        mFullName = in.readString();
        mLanguage = in.readString();
        mNick = in.readString();
        mProvider = in.readString();
        mStage = in.readInt();
        mUid = in.readString();
    }

    /**
     * Public no-arg constructor, used by Gson and by code that builds the model with setters.
     */
    public AuthModels() {
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<AuthModels> CREATOR = new Parcelable.Creator<AuthModels>() {
        public AuthModels createFromParcel(Parcel in) {
            return new AuthModels(in);
        }

        public AuthModels[] newArray(int size) {
            return new AuthModels[size];
        }
    };

}
