/*
 * Holds the short user data embedded in a comment, namely image, id and full name, parsed by Gson
 * and passed around as a Parcelable. The Parcel layout is image, id, name, and the private
 * constructor reads the fields in that same order.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInCommentModel implements Parcelable {
    @SerializedName("image")
    private String mImage;

    @SerializedName("_id")
    private String mId;

    /**
     * The JSON key fullname is exposed through getName and setName.
     */
    @SerializedName("fullname")
    private String mName;


    public UserInCommentModel() {

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mImage);
        dest.writeString(this.mId);
        dest.writeString(this.mName);
    }

    /**
     * CREATOR calls this constructor; changing the read order without changing writeToParcel would
     * swap the three strings.
     */
    private UserInCommentModel(Parcel in) {
        this.mImage = in.readString();
        this.mId = in.readString();
        this.mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<UserInCommentModel> CREATOR = new Parcelable.Creator<UserInCommentModel>() {
        @Override
        public UserInCommentModel createFromParcel(Parcel in) {
            return new UserInCommentModel(in);
        }

        @Override
        public UserInCommentModel[] newArray(int size) {
            return new UserInCommentModel[size];
        }
    };
}
