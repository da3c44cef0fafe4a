/*
 * Holds one language entry that Gson fills from the "name", "code" and "flag" keys, and passes it
 * between components as a Parcelable. writeToParcel writes the three strings in a fixed order, and
 * the private Parcel constructor reads them back in that same order when CREATOR rebuilds the
 * object.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A teaching language. The flag is a server path that follows the base URL.
 */
public class LanguageModel implements Parcelable {
    @SerializedName("name")
    private String mName;

    @SerializedName("code")
    private String mCode;

    @SerializedName("flag")
    private String mFlag;

    public LanguageModel() {
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    public String getFlag() {
        return mFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (name, code, flag) must match the reads in the Parcel constructor;
        // reordering only one side would silently swap the values, for example putting the code
        // into mName.
        dest.writeString(this.mName);
        dest.writeString(this.mCode);
        dest.writeString(this.mFlag);
    }

    private LanguageModel(Parcel in) {
        this.mName = in.readString();
        this.mCode = in.readString();
        this.mFlag = in.readString();
    }

    public static final Parcelable.Creator<LanguageModel> CREATOR = new Parcelable.Creator<LanguageModel>() {
        @Override
        public LanguageModel createFromParcel(Parcel source) {
            return new LanguageModel(source);
        }

        @Override
        public LanguageModel[] newArray(int size) {
            return new LanguageModel[size];
        }
    };
}
