/*
 * Carries the server's error text, which Gson reads from the "error" key, and lets it pass between
 * components as a Parcelable. writeToParcel writes exactly one string, and the private Parcel
 * constructor that CREATOR calls reads it back.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Error body whose "error" key is the message text itself.
 */
public class ErrorModel implements Parcelable {
    @SerializedName("error")
    private String mError;

    public ErrorModel() {
    }

    public String getError() {
        return mError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mError);
    }

    /**
     * Must read exactly what writeToParcel wrote; a null message is written and read back as null.
     */
    private ErrorModel(Parcel in) {
        this.mError = in.readString();
    }

    public static final Parcelable.Creator<ErrorModel> CREATOR = new Parcelable.Creator<ErrorModel>() {
        @Override
        public ErrorModel createFromParcel(Parcel source) {
            return new ErrorModel(source);
        }

        @Override
        public ErrorModel[] newArray(int size) {
            return new ErrorModel[size];
        }
    };
}
