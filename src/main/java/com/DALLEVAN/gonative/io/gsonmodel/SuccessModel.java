/*
 * Reads the server's "success" flag; a missing key leaves it false.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SuccessModel {
    @SerializedName("success")
    private boolean mSuccess;

    public boolean getSuccess() {
        return mSuccess;
    }
}
