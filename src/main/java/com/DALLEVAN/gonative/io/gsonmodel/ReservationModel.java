/*
 * Holds one reservation that Gson fills from the "person", "time" and "topic" keys, with the other
 * party nested as a PersoneModel. As a Parcelable, it writes the nested person first and then the
 * two strings. The private Parcel constructor reads them back in that same order when CREATOR
 * rebuilds the object.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A booked call: the other party, the topic, and the time as epoch milliseconds in text.
 */
public class ReservationModel implements Parcelable {
    @SerializedName("person")
    private PersoneModel mPerson;

    @SerializedName("time")
    private String mTime;

    @SerializedName("topic")
    private String mTopic;

    public ReservationModel() {
    }

    public PersoneModel getPerson() {
        return mPerson;
    }

    public String getTime() {
        return mTime;
    }

    public String getTopic() {
        return mTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the person's class name along with its data, so a null person is
        // written too and comes back as null.
        dest.writeParcelable(this.mPerson, 0);
        dest.writeString(this.mTime);
        dest.writeString(this.mTopic);
    }

    private ReservationModel(Parcel in) {
        // The PersoneModel class loader lets readParcelable find that class's CREATOR; the reads
        // follow the same order as writeToParcel.
        this.mPerson = in.readParcelable(PersoneModel.class.getClassLoader());
        this.mTime = in.readString();
        this.mTopic = in.readString();
    }

    public static final Parcelable.Creator<ReservationModel> CREATOR = new Parcelable.Creator<ReservationModel>() {
        @Override
        public ReservationModel createFromParcel(Parcel source) {
            return new ReservationModel(source);
        }

        @Override
        public ReservationModel[] newArray(int size) {
            return new ReservationModel[size];
        }
    };
}
