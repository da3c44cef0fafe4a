package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the e-mail check; exists is true when the address is already taken.
 */
public class ValidationEmail {
    @SerializedName("exists")
    private boolean mExists;

    public boolean getExists() {
        return mExists;
    }
}
