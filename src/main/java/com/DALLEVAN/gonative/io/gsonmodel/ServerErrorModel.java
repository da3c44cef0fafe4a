/*
 * Wraps the object found under the JSON key error, so a body shaped like {"error": {...}} maps to
 * one ServerErrorDetail.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServerErrorModel implements Parcelable {
    @SerializedName("error")
    private ServerErrorDetail mError;

    public ServerErrorModel() {

    }

    public ServerErrorDetail getError() {
        return mError;
    }

    public void setError(ServerErrorDetail error) {
        this.mError = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the class name before the contents, and the reader below resolves
     * that name with ServerErrorDetail's class loader. A null detail comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mError, 0);
    }

    private ServerErrorModel(Parcel in) {
        this.mError = in.readParcelable(ServerErrorDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServerErrorModel> CREATOR = new Parcelable.Creator<ServerErrorModel>() {
        @Override
        public ServerErrorModel createFromParcel(Parcel source) {
            return new ServerErrorModel(source);
        }

        @Override
        public ServerErrorModel[] newArray(int size) {
            return new ServerErrorModel[size];
        }
    };
}
