/*
 * Describes one HTTP call: an endpoint, headers, a raw body, string and string-array parameters,
 * and the ResponseHandler class that will parse the reply. Callers build it with the constructor
 * and then fill it through the add methods, and it can be sent through a Parcel to the code that
 * runs the call. The handler is kept as a Class, not as an instance, so that it can be parcelled
 * by name. getResponseHandler creates a new handler from that class each time it is called.
 */
package com.DALLEVAN.gonative.io.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.DALLEVAN.gonative.io.response.EmptyResponseHandler;
import com.DALLEVAN.gonative.io.response.ResponseHandler;

public class Request implements Parcelable {

    private static final String TAG = Request.class.getSimpleName();
    private final String mEndpoint;
    private      Class<? extends ResponseHandler> mResponseHandler;
    private final Bundle mHttpHeaders;
    private       String mHttpBody;
    private final Bundle mPostParams;
    private final Bundle mStringArrayParams;


    public Request(final String url, final Class<? extends ResponseHandler> responseHandler) {
        mEndpoint = url;
        mHttpHeaders = new Bundle();
        mPostParams = new Bundle();
        mStringArrayParams = new Bundle();
        // A null handler becomes EmptyResponseHandler, so a Request built with this constructor
        // always has a class whose name writeToParcel can write.
        mResponseHandler = responseHandler == null ? EmptyResponseHandler.class : responseHandler;

    }

    /**
     * Replaces any body set earlier; only one body is kept.
     */
    public void addHttpBody(String body) {

        mHttpBody = body;

    }

    public void addHttpHeader(String header, String value) {
        mHttpHeaders.putString(header, value);
    }

    /**
     * String values and string arrays go into separate Bundles, so the same key can appear in
     * both. A repeated key in the same Bundle overwrites the earlier value.
     */
    public void addParam(String key, String value) {
        mPostParams.putString(key, value);
    }

    public void addParam(String key, String[] value) {
        mStringArrayParams.putStringArray(key, value);
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public String getHttpBody() {
        return mHttpBody;
    }

    /**
     * Returns the Bundle itself, not a copy, so changes the caller makes show up in this Request.
     */
    public Bundle getHttpHeaders() {
        return mHttpHeaders;
    }

    public Bundle getPostParameters() {
        return mPostParams;
    }

    public Bundle getStringArrayParams() {
        return mStringArrayParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is endpoint, headers, post params, array params, body, handler class name;
        // the Parcel constructor reads back in exactly this order.
        dest.writeString(mEndpoint);
        dest.writeBundle(mHttpHeaders);
        dest.writeBundle(mPostParams);
        dest.writeBundle(mStringArrayParams);
        dest.writeString(mHttpBody);
        dest.writeString(mResponseHandler.getName());
    }

    /**
     * Reflection builds a fresh handler on each call, which needs the class to have an accessible
     * no-argument constructor. If creation throws, the trace is printed and null is returned.
     */
    public ResponseHandler getResponseHandler() {
        ResponseHandler handler = null;
        try {
            handler = mResponseHandler.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;

    }

    private Request(Parcel in) {
        this.mEndpoint = in.readString();
        // Bundles are read without a class loader; they hold only strings and string arrays.
        this.mHttpHeaders = in.readBundle();
        this.mPostParams = in.readBundle();
        this.mStringArrayParams = in.readBundle();
        this.mHttpBody = in.readString();
        String className = in.readString();
        try {
            // The handler is resolved by the class name written in writeToParcel. On
            // ClassNotFoundException the trace is printed and mResponseHandler stays null.
            this.mResponseHandler = (Class<? extends ResponseHandler>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

}
