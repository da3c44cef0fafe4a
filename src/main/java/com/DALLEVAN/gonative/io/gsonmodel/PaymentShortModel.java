/*
 * Holds a short payment record parsed from JSON, where Gson's SerializedName binds each field to
 * its key, and lets the record travel between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must handle the eight fields in the same order and with the
 * same types. A Parcel carries no field names, so any mismatch shifts every later read. The
 * accessors are plain get/set pairs with no checks.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentShortModel implements Parcelable {
    @SerializedName("_id")
    private String mId;

    @SerializedName("__v")
    private String mV;

    @SerializedName("client")
    private String mClient;

    @SerializedName("gateway")
    private String mGateaway;

    @SerializedName("status_tm")
    private String mStatusTm;

    @SerializedName("error")
    private String mError;

    @SerializedName("status")
    private int mStatus;


    @SerializedName("amount")
    private float mAmount;

    public PaymentShortModel() {

    }

    /**
     * Writes the six strings first, then status as an int and amount as a float; the constructor
     * below reads them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mV);
        dest.writeString(this.mClient);
        dest.writeString(this.mGateaway);
        dest.writeString(this.mStatusTm);
        dest.writeString(this.mError);
        dest.writeInt(this.mStatus);
        dest.writeFloat(this.mAmount);
    }

    /**
     * Only CREATOR calls this constructor. To add a field, add it at the same position here and in
     * writeToParcel.
     */
    private PaymentShortModel(Parcel in) {
        this.mId = in.readString();
        this.mV = in.readString();
        this.mClient = in.readString();
        this.mGateaway = in.readString();
        this.mStatusTm = in.readString();
        this.mError = in.readString();
        this.mStatus = in.readInt();
        this.mAmount = in.readFloat();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PaymentShortModel> CREATOR = new Parcelable.Creator<PaymentShortModel>() {
        @Override
        public PaymentShortModel createFromParcel(Parcel source) {
            return new PaymentShortModel(source);
        }

        @Override
        public PaymentShortModel[] newArray(int size) {
            return new PaymentShortModel[size];
        }
    };

    /**
     * Zero means the record holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getV() {


        return mV;
    }

    public void setV(String _v) {
        this.mV = _v;
    }

    public String getClient() {
        return mClient;
    }

    public void setClient(String end) {
        this.mClient = end;
    }

    /**
     * Returns the field bound to the JSON key gateway.
     */
    public String getGateway() {
        return mGateaway;
    }

    public void setGateway(String start) {
        this.mGateaway = start;
    }

    public String getStatusTm() {
        return mStatusTm;
    }

    public void setStatusTm(String flag) {
        this.mStatusTm = flag;
    }

    public String getError() {
        return mError;
    }

    public void setError(String err) {
        this.mError = err;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int flag) {
        this.mStatus = flag;
    }

    public float getAmount() {
        return mAmount;
    }

    public void setAmount(float cost) {
        this.mAmount = cost;
    }
}
