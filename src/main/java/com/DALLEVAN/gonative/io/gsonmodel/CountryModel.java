/*
 * Holds one country name that Gson reads from the "name" key, and lets it travel between Android
 * components as a Parcelable. Gson uses the public no-argument constructor. CREATOR calls the
 * private Parcel constructor to rebuild the object from the one string that writeToParcel wrote.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CountryModel implements Parcelable {
    @SerializedName("name")
    private String mName;

    public CountryModel() {
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
    }

    private CountryModel(Parcel in) {
        // Reads back the single string that writeToParcel wrote, so a null name comes back as
        // null.
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<CountryModel> CREATOR = new Parcelable.Creator<CountryModel>() {
        @Override
        public CountryModel createFromParcel(Parcel source) {
            return new CountryModel(source);
        }

        @Override
        public CountryModel[] newArray(int size) {
            return new CountryModel[size];
        }
    };
}
