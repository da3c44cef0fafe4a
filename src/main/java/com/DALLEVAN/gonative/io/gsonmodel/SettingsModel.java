/*
 * Represents one server setting as a name and value pair, plus an id, a description and an integer
 * __v; Gson parses it and it can be parcelled. The value stays as text, and SettingsResponse finds
 * an entry by name and converts that value to a number. The Parcel layout starts with the integer
 * and follows with the four strings, and the constructor must read them in that order.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SettingsModel implements Parcelable {

    /**
     * Here __v is an int, while PaymentShortModel keeps the same key as a string.
     */
    @SerializedName("__v")
    private int mV;

    @SerializedName("_id")
    private String mId;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("name")
    private String mName;

    /**
     * Numeric settings are stored here as text, for example "5"; the getters of SettingsResponse
     * parse them.
     */
    @SerializedName("value")
    private String mValue;

    public SettingsModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mV);
        dest.writeString(this.mId);
        dest.writeString(this.mDescription);
        dest.writeString(this.mName);
        dest.writeString(this.mValue);
    }

    private SettingsModel(Parcel in) {
        this.mV = in.readInt();
        this.mId = in.readString();
        this.mDescription = in.readString();
        this.mName = in.readString();
        this.mValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getV() {
        return mV;
    }

    public void setV(int mV) {
        this.mV = mV;
    }

    public String getId() {
        return mId;
    }

    public void setId(String Id) {
        this.mId = Id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public static final Parcelable.Creator<SettingsModel> CREATOR = new Parcelable.Creator<SettingsModel>() {
        @Override
        public SettingsModel createFromParcel(Parcel in) {
            return new SettingsModel(in);
        }

        @Override
        public SettingsModel[] newArray(int size) {
            return new SettingsModel[size];
        }
    };
}
