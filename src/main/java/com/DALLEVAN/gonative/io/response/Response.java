/*
 * Carries the result of one server call: a success flag fixed at construction, an optional error
 * message, and a Bundle of parsed values. Response handlers fill the Bundle through the add
 * methods, and callers read it back through getAllBundleParams. It can cross process or component
 * boundaries as a Parcelable; writeToParcel and the private Parcel constructor must keep the same
 * order (flag, message, Bundle).
 */
package com.DALLEVAN.gonative.io.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Response implements Parcelable {
    private final boolean mIsSuccessed;
    private final Bundle mParams;
    private       String mErrorMessage;


    /**
     * The error message starts as null and is set only through setErrorMessage.
     */
    public Response(final boolean isSuccessed) {
        mIsSuccessed = isSuccessed;
        mParams = new Bundle();
    }

    public boolean isSuccessed() {
        return mIsSuccessed;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public void addParam(String key, String value) {
        mParams.putString(key, value);
    }

    public void addParam(String key, int value) {
        mParams.putInt(key, value);
    }

    /**
     * Every add method writes into the same Bundle, so reusing a key replaces the earlier value
     * even when the value types differ.
     */
    public void addParceableArrayList(String key, ArrayList<? extends Parcelable> value) {
        mParams.putParcelableArrayList(key, value);
    }

    public void addArrayList(String key, ArrayList<String> value) {
        mParams.putStringArrayList(key, value);
    }

    public void addParceableObject(String key, Parcelable value) {
        mParams.putParcelable(key, value);
    }

    /**
     * Returns the internal Bundle, not a copy.
     */
    public Bundle getAllBundleParams() {
        return mParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as the text "true" or "false". The Parcel constructor parses it with
        // Boolean.parseBoolean, so any other text would read back as false.
        dest.writeString(mIsSuccessed ? "true" : "false");
        dest.writeString(mErrorMessage);
        dest.writeBundle(mParams);
    }

    private Response(Parcel in) {
        this.mIsSuccessed = Boolean.parseBoolean(in.readString());
        this.mErrorMessage = in.readString();
        // The app's class loader, so the app's own Parcelable values can be read back.
        this.mParams = in.readBundle(Response.class.getClassLoader());
    }

    /**
     * Parcelable interface implementation
     */
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

}
