/*
 * Wraps the "reservations" array of a server answer; Gson leaves it null when that key is absent.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class ReservationResponse {
    @SerializedName("reservations")
    private ReservationModel[] mReservations;

    public ReservationModel[] getReservations() {
        return mReservations;
    }
}
