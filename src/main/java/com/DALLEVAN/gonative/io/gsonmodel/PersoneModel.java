/*
 * Holds a user's profile as parsed from JSON, where Gson's SerializedName binds each field to its
 * key, and passes it between Android components as a Parcelable. The is_student and is_online
 * flags arrive as text, and isStudent and isOnline read them as booleans. isProfileFilled combines
 * isStudent with several text fields to decide whether the profile is complete. writeToParcel and
 * the protected Parcel constructor share one fixed field order, so a new field must go at the same
 * position in both. PersoneModelSerializer reads the getters to build a JSON object with a subset
 * of these keys.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersoneModel implements Parcelable {
    public static final double MINIMAL_CALL_MINUTES = 0.33;
    /**
     * Both messaging lists start empty, so a model from the public constructor, or one Gson built
     * without these keys, returns an empty list rather than null. The Parcel constructor replaces
     * the lists with whatever was written, and that can be null.
     */
    @SerializedName("messaging_allowed")
    private List<String> messagingAllowed = new ArrayList<>();
    @SerializedName("messaging_blocked")
    private List<String> messagingBlocked = new ArrayList<>();
    @SerializedName("_id")
    private String mId;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("fullname")
    private String mFullName;

    @SerializedName("nickname")
    private String mNick;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("balance")
    private float mBalance;

    /**
     * Kept as text rather than a boolean; isStudent below gives the boolean reading.
     */
    @SerializedName("is_student")
    private String mIsStudent;

    @SerializedName("rebtel_login")
    private String mRebtel;

    @SerializedName("image")
    private String mImageUri;

    @SerializedName("about")
    private String mAbout;

    @SerializedName("interest")
    private String mInterest;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("background")
    private String mBackgroundUri;

    @SerializedName("favorites")
    private String[] mFavorites;

    @SerializedName("is_online")
    private String mIsOnline;


    @SerializedName("rating")
    private float mRating;

    @SerializedName("status")
    private int mStatus;

    /**
     * The JSON key rates fills this comments array.
     */
    @SerializedName("rates")
    private CommentsModel[] mComments;

    @SerializedName("activated")
    private boolean isActivated;

    @SerializedName("waiting_for_review")
    private boolean isWaitingForReview;

    @SerializedName("role_selected")
    private boolean isRoleSelected;

    @SerializedName("token")
    private String token;

    @SerializedName("registration_tm")
    private String registrationTM;

    @SerializedName("introduction_video")
    private String introductionVideo;

    @SerializedName("cost_per_minute")
    private double costPerMinute;

    @SerializedName("native_experience")
    private String nativeExperience;

    @SerializedName("email_confirmed")
    private boolean isEmailConfirmed;

    @SerializedName("free_minutes")
    private double freeMinutes;

    public PersoneModel() {

    }

    public double getFreeMinutes() {
        return freeMinutes;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each boolean comes back from a
     * single byte, and any non-zero byte means true. The comment array is rebuilt element by
     * element through CommentsModel.CREATOR.
     */
    protected PersoneModel(Parcel in) {
        mId = in.readString();
        mEmail = in.readString();
        mFullName = in.readString();
        mNick = in.readString();
        mLanguage = in.readString();
        mBalance = in.readFloat();
        mIsStudent = in.readString();
        mRebtel = in.readString();
        mImageUri = in.readString();
        mAbout = in.readString();
        mInterest = in.readString();
        mLocation = in.readString();
        mBackgroundUri = in.readString();
        mFavorites = in.createStringArray();
        mIsOnline = in.readString();
        mRating = in.readFloat();
        mStatus = in.readInt();
        mComments = in.createTypedArray(CommentsModel.CREATOR);
        isActivated = in.readByte() != 0;
        isWaitingForReview = in.readByte() != 0;
        isRoleSelected = in.readByte() != 0;
        token = in.readString();
        registrationTM = in.readString();
        introductionVideo = in.readString();
        costPerMinute = in.readDouble();
        nativeExperience = in.readString();
        messagingAllowed = in.createStringArrayList();
        messagingBlocked = in.createStringArrayList();
        isEmailConfirmed = in.readByte() != 0;
        freeMinutes = in.readDouble();
    }


    public boolean isActivated() {
        return isActivated;
    }


    public String getId() {
        return mId;
    }

    public void setId(String Id) {
        this.mId = Id;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String name) {
        this.mFullName = name;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getNickName() {
        return mNick;
    }

    public void setNickName(String name) {
        this.mNick = name;
    }

    public boolean isEmailConfirmed() {
        return isEmailConfirmed;
    }

    public float getBalance() {
        return mBalance;
    }

    public void setBalance(float balance) {
        this.mBalance = balance;
    }

    /**
     * Returns the raw text exactly as it arrived, with no conversion.
     */
    public String getIsStudent() {
        return mIsStudent;
    }

    /**
     * True only when the stored text equals "true" exactly, so null, "TRUE" and "1" all give
     * false. equals is called on the literal, so a null field does not throw.
     */
    public boolean isStudent() {
        return String.valueOf(true).equals(mIsStudent);
    }


    /**
     * Applies the same exact-match rule as isStudent to the is_online text.
     */
    public boolean isOnline() {
        return String.valueOf(true).equals(mIsOnline);
    }

    public void setIsStudent(String role) {
        this.mIsStudent = role;
    }

    public String getRebtelId() {
        return mRebtel;
    }

    public void setRebtelId(String rebtel) {
        this.mRebtel = rebtel;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getInterest() {
        return mInterest;
    }

    public void setInterest(String interest) {
        this.mInterest = interest;
    }

    public String getAbout() {
        return mAbout;
    }

    public void setAbout(String about) {
        this.mAbout = about;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String image) {
        this.mImageUri = image;
    }

    public String getBackgroundUri() {
        return mBackgroundUri;
    }

    public void setBackgroundUri(String image) {
        this.mBackgroundUri = image;
    }

    public String[] getFavorites() {
        return mFavorites;
    }

    public void setFavorites(String[] favorites) {
        this.mFavorites = favorites;
    }

    public String getIsOnline() {
        return mIsOnline;
    }

    public void setIsOnline(String online) {
        this.mIsOnline = online;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        this.mRating = rating;
    }

    public String getToken() {
        return token;
    }

    public double getCostPerMinute() {
        return costPerMinute;
    }

    public void setCostPerMinute(double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    public String getNativeExperience() {
        return nativeExperience;
    }

    public void setNativeExperience(String nativeExperience) {
        this.nativeExperience = nativeExperience;
    }

    public CommentsModel[] getComments() {
        return mComments;
    }


    /**
     * A profile counts as filled when full name, about, interest, background and image are all
     * non-empty; a non-student also needs an introduction video. TextUtils.isEmpty treats both
     * null and "" as empty. Example: all five fields set, introductionVideo null and is_student
     * "false" gives false; the same data with is_student "true" gives true.
     */
    public boolean isProfileFilled() {
        boolean result;
        if (isStudent()) {
            result = !(TextUtils.isEmpty(mFullName) || TextUtils.isEmpty(mAbout) ||
                    TextUtils.isEmpty(mInterest) || TextUtils.isEmpty(mBackgroundUri) || TextUtils.isEmpty(mImageUri));
        } else {
            result = !(TextUtils.isEmpty(mFullName) || TextUtils.isEmpty(mAbout) ||
                    TextUtils.isEmpty(mInterest) || TextUtils.isEmpty(mBackgroundUri) || TextUtils.isEmpty(mImageUri)
                    || TextUtils.isEmpty(introductionVideo));
        }
        return result;
    }


    public String getIntroductionVideo() {
        return introductionVideo;
    }

    public void setIntroductionVideo(String introductionVideo) {
        this.introductionVideo = introductionVideo;
    }

    public void setComments(CommentsModel[] comments) {
        this.mComments = comments;
    }

    public List<String> getMessagingAllowed() {
        return messagingAllowed;
    }

    public List<String> getMessagingBlocked() {
        return messagingBlocked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes here defines the Parcel layout. Each boolean becomes one byte, 1 or
     * 0, and the comments array is written with the flags passed in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mEmail);
        dest.writeString(mFullName);
        dest.writeString(mNick);
        dest.writeString(mLanguage);
        dest.writeFloat(mBalance);
        dest.writeString(mIsStudent);
        dest.writeString(mRebtel);
        dest.writeString(mImageUri);
        dest.writeString(mAbout);
        dest.writeString(mInterest);
        dest.writeString(mLocation);
        dest.writeString(mBackgroundUri);
        // writeStringArray stores a length before the elements, so a null array comes back as null
        // through createStringArray.
        dest.writeStringArray(mFavorites);
        dest.writeString(mIsOnline);
        dest.writeFloat(mRating);
        dest.writeInt(mStatus);
        dest.writeTypedArray(mComments, flags);
        dest.writeByte(isActivated ? (byte) 1 : (byte) 0);
        dest.writeByte(isWaitingForReview ? (byte) 1 : (byte) 0);
        dest.writeByte(isRoleSelected ? (byte) 1 : (byte) 0);
        dest.writeString(token);
        dest.writeString(registrationTM);
        dest.writeString(introductionVideo);
        dest.writeDouble(costPerMinute);
        dest.writeString(nativeExperience);
        // writeStringList writes a marker for a null list, and createStringArrayList reads that
        // marker back as null.
        dest.writeStringList(messagingAllowed);
        dest.writeStringList(messagingBlocked);
        dest.writeByte(isEmailConfirmed ? (byte) 1 : (byte) 0);
        dest.writeDouble(freeMinutes);
    }

    /**
     * Android uses CREATOR to rebuild a profile through the protected constructor; newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator<PersoneModel> CREATOR = new Parcelable.Creator<PersoneModel>() {
        @Override
        public PersoneModel createFromParcel(Parcel source) {
            return new PersoneModel(source);
        }

        @Override
        public PersoneModel[] newArray(int size) {
            return new PersoneModel[size];
        }
    };
}
