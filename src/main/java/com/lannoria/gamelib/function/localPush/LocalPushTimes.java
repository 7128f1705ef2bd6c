/*
 * One scheduled firing of a push: an int id and a delay in milliseconds. The id serves as both the
 * alarm request code and the push id, so equal ids replace each other; the delay is added to the
 * time the alarm is set.
 */
package com.lannoria.gamelib.function.localPush;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalPushTimes implements Parcelable {

    private static final String FIELD_ID = "id";
    private static final String FIELD_TIME = "time";

    public static final Parcelable.Creator<LocalPushTimes> CREATOR = new Parcelable.Creator<LocalPushTimes>() {
        @Override
        public LocalPushTimes createFromParcel(Parcel parcel) {
            return new LocalPushTimes(parcel);
        }

        @Override
        public LocalPushTimes[] newArray(int size) {
            return new LocalPushTimes[size];
        }
    };

    @SerializedName(FIELD_ID)
    private int mId;

    /**
     * Milliseconds after scheduling, not an absolute timestamp.
     */
    @SerializedName(FIELD_TIME)
    private long mTime;

    public LocalPushTimes() {

    }

    /**
     * Reads the id then the delay, the same order writeToParcel uses.
     */
    public LocalPushTimes(Parcel parcel) {
        this.mId = parcel.readInt();
        this.mTime = parcel.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return this.mId;
    }

    public long getTime() {
        return this.mTime;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mId);
        parcel.writeLong(this.mTime);
    }
}
