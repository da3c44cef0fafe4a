/*
 * Wraps the reservation time strings found under the JSON key accept_reservations_time and carries
 * them between Android components as a Parcelable. The single array is written with
 * writeStringArray and read back with createStringArray. A null array therefore stays null, and
 * element order is kept.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationTimeResponse implements Parcelable {

    @SerializedName("accept_reservations_time")
    private String[] reservationTimes;

    public String[] getReservationTimes() {
        return reservationTimes;
    }

    public void setReservationTimes(String[] reservationTimes) {
        this.reservationTimes = reservationTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.reservationTimes);
    }

    public ReservationTimeResponse() {
    }

    /**
     * CREATOR calls this constructor to rebuild the array that writeToParcel wrote.
     */
    private ReservationTimeResponse(Parcel in) {
        this.reservationTimes = in.createStringArray();
    }

    public static final Parcelable.Creator<ReservationTimeResponse> CREATOR = new Parcelable.Creator<ReservationTimeResponse>() {
        @Override
        public ReservationTimeResponse createFromParcel(Parcel source) {
            return new ReservationTimeResponse(source);
        }

        @Override
        public ReservationTimeResponse[] newArray(int size) {
            return new ReservationTimeResponse[size];
        }
    };
}
