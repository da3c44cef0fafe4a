/*
 * Comment record parsed from JSON: an id, a rating, the text, the creation time and the commenting
 * user as a nested PersoneModel. Parcelable support writes the scalar fields and then the nested
 * user, and the Parcel constructor reads them back in that same order.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentsModel implements Parcelable {

    @SerializedName("_id")
    private String mId;
    public String getId() {
        return mId;
    }
    public void setId(String id) {
        mId = id;
    }


    @SerializedName("user")
    protected PersoneModel mCommentUser;
    public PersoneModel getCommentUser() {
        return mCommentUser;
    }
    public void setCommentUser(PersoneModel user) {
        mCommentUser = user;
    }


    /**
     * The rate is an int, so a missing key leaves 0.
     */
    @SerializedName("rate")
    private int mRate;
    public int getRate() {
        return mRate;
    }
    public void setRate(int rate) {
        mRate = rate;
    }


    @SerializedName("comment")
    private String mComment;
    public String getComment() {
        return mComment;
    }
    public void setComment(String comment) {
        mComment = comment;
    }

    /**
     * The creation time is kept as the raw JSON string.
     */
    @SerializedName("created")
    private String mCreated;
    public String getCreated() {
        return mCreated;
    }
    public void setCreated(String created) {
        mCreated = created;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mComment);
        dest.writeInt(mRate);
        dest.writeString(mId);
        dest.writeString(mCreated);
        // writeParcelable records the class name with the object, so a null user is allowed and
        // comes back as null.
        dest.writeParcelable(mCommentUser, 0);


    }

    private CommentsModel(Parcel in) {
        mComment = in.readString();
        mRate = in.readInt();
        mId = in.readString();
        mCreated = in.readString();
        // The PersoneModel class loader is needed to find that class when the nested object is
        // read back.
        mCommentUser = in.readParcelable(PersoneModel.class.getClassLoader());
    }

    public CommentsModel() {
    }

    public static final Parcelable.Creator<CommentsModel> CREATOR = new Parcelable.Creator<CommentsModel>() {
        public CommentsModel createFromParcel(Parcel in) {
            return new CommentsModel(in);
        }

        public CommentsModel[] newArray(int size) {
            return new CommentsModel[size];
        }
    };

}
