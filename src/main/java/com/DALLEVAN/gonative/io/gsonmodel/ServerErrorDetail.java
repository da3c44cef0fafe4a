/*
 * Holds the message, stack and code of a server error object, all as strings, and makes them
 * Parcelable. writeToParcel and the private Parcel constructor agree on the order message, stack,
 * code. Changing one order without the other swaps values between fields.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServerErrorDetail implements Parcelable {
    @SerializedName("message")
    private String mMessage;

    @SerializedName("stack")
    private String mStack;

    /**
     * The code is kept as a string; Gson's string adapter also accepts a JSON number here and
     * stores it as text.
     */
    @SerializedName("code")
    private String mCode;

    public ServerErrorDetail() {

    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getStack() {
        return mStack;
    }

    public void setStack(String stack) {
        this.mStack = stack;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMessage);
        dest.writeString(this.mStack);
        dest.writeString(this.mCode);
    }

    private ServerErrorDetail(Parcel in) {
        this.mMessage = in.readString();
        this.mStack = in.readString();
        this.mCode = in.readString();
    }

    /**
     * Rebuilds instances through the private constructor; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<ServerErrorDetail> CREATOR = new Parcelable.Creator<ServerErrorDetail>() {
        @Override
        public ServerErrorDetail createFromParcel(Parcel source) {
            return new ServerErrorDetail(source);
        }

        @Override
        public ServerErrorDetail[] newArray(int size) {
            return new ServerErrorDetail[size];
        }
    };
}
