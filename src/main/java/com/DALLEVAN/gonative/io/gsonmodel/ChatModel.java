/*
 * Record parsed from JSON with @SerializedName keys: an id, the from_user and to_user values, a
 * status, and start, end and status times kept as raw strings, with minute cost, speak cost and
 * speak interval as floats. Getters and setters expose the fields. Parcelable support writes the
 * seven strings first and the three floats after, and the Parcel constructor repeats that order.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChatModel implements Parcelable {


    @SerializedName("_id")
    private String mId;

    /**
     * An int read from JSON and returned by getTeacherPercent; there is no setter.
     */
    @SerializedName("teacher_percent")
    private int teacherPercent;

    /**
     * Times stay strings exactly as the JSON holds them; nothing here parses or validates them.
     */
    @SerializedName("end_tm")
    private String mEnd;

    @SerializedName("start_tm")
    private String mStart;

    /**
     * Floats hold the JSON numbers as given; an absent key leaves 0.0.
     */
    @SerializedName("minute_cost")
    private float mMinuteCost;

    @SerializedName("speak_cost")
    private float mSpeakCost;

    @SerializedName("speak_interval")
    private float mSpeakInterval;

    @SerializedName("status_tm")
    private String mStatusTm;

    @SerializedName("from_user")
    private String mFrom;

    @SerializedName("to_user")
    private String mTo;

    @SerializedName("status")
    private String mStatus;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEndTime() {
        return mEnd;
    }

    public void setEndTime(String end) {
        mEnd = end;
    }

    public String getStartTime() {
        return mStart;
    }

    public void setStartTime(String start) {
        mStart = start;
    }

    public String getStatusTm() {
        return mStatusTm;
    }

    public void setStatusTm(String statusTm) {
        mStatusTm = statusTm;
    }

    public String getFromUser() {
        return mFrom;
    }

    public void setFromUser(String from) {
        mFrom = from;
    }

    public String getToUser() {
        return mTo;
    }

    public void setToUser(String to) {
        mTo = to;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public float getMinuteCost() {
        return mMinuteCost;
    }

    public void setMinuteCost(float cost) {
        mMinuteCost = cost;
    }

    public float getSpeakCost() {
        return mSpeakCost;
    }

    public void setSpeakCost(float cost) {
        mSpeakCost = cost;
    }

    public float getSpeakInterval() {
        return mSpeakInterval;
    }

    public void setSpeakInterval(float interval) {
        mSpeakInterval = interval;
    }

    public int getTeacherPercent() {
        return teacherPercent;
    }

    public ChatModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is a plain sequence of values with no keys, so these writes and the reads in
        // the private constructor must stay in step; a new field must go at the same position in
        // both.
        dest.writeString(mId);
        dest.writeString(mEnd);
        dest.writeString(mStart);
        dest.writeString(mStatusTm);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mStatus);
        dest.writeFloat(mMinuteCost);
        dest.writeFloat(mSpeakCost);
        dest.writeFloat(mSpeakInterval);
    }

    /**
     * Rebuilds a ChatModel from a Parcel for CREATOR.
     */
    private ChatModel(Parcel in) {
        mId = in.readString();
        mEnd = in.readString();
        mStart = in.readString();
        mStatusTm = in.readString();
        mFrom = in.readString();
        mTo = in.readString();
        mStatus = in.readString();
        // same order as in writeToParcel
        mMinuteCost = in.readFloat();
        mSpeakCost = in.readFloat();
        mSpeakInterval = in.readFloat();
    }

    public static final Parcelable.Creator<ChatModel> CREATOR = new Parcelable.Creator<ChatModel>() {
        public ChatModel createFromParcel(Parcel in) {
            return new ChatModel(in);
        }

        // Used by Android when a whole array of ChatModel is unparcelled.
        public ChatModel[] newArray(int size) {
            return new ChatModel[size];
        }
    };

}
