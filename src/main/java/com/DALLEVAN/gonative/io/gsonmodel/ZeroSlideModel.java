/*
 * Holds one slide record whose seven string fields Gson fills from the JSON keys named in
 * @SerializedName, and which can be passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values by position, not by name. The platform rebuilds an instance
 * through CREATOR, which calls that constructor.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZeroSlideModel implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("position")
    private String mPosition;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private String mImage;

    @SerializedName("background")
    private String mBackground;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("bgcolor")
    private String mBgColor;

    /**
     * Every field stays null until a setter or Gson fills it, and Gson can build the object
     * through this no-argument constructor.
     */
    public ZeroSlideModel() {
        //using Getters and Setters for fields
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, position, title, image, background, created_at, bgcolor) must match
        // the read order in the Parcel constructor. A new field must be added at the same position
        // in both, or every later field is read into the wrong member.
        dest.writeString(mId);
        dest.writeString(mPosition);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeString(mBackground);
        dest.writeString(mCreatedAt);
        dest.writeString(mBgColor);
    }

    private ZeroSlideModel(Parcel in) {
        this.mId = in.readString();
        this.mPosition = in.readString();
        this.mTitle = in.readString();
        this.mImage = in.readString();
        this.mBackground = in.readString();
        this.mCreatedAt = in.readString();
        this.mBgColor = in.readString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String back) {
        this.mBackground = back;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getBgColor() {
        return mBgColor;
    }

    public void setBgColor(String bgColor) {
        this.mBgColor = bgColor;
    }


    /**
     * The platform finds this static field by its exact name, CREATOR, when it unparcels a
     * ZeroSlideModel, so it must stay public, static and named this way.
     */
    public static final Creator<ZeroSlideModel> CREATOR = new Creator<ZeroSlideModel>() {
        @Override
        public ZeroSlideModel createFromParcel(Parcel in) {
            return new ZeroSlideModel(in);
        }

        @Override
        public ZeroSlideModel[] newArray(int size) {
            return new ZeroSlideModel[size];
        }
    };
}
