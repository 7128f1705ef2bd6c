/*
 * Top-level model of one push request as parsed from JSON by Gson: the shared content, the
 * protocol dispatched on tap, and a list of delayed firings. LocalPushAgent schedules or cancels
 * one alarm per list entry. Parcel writing and reading keep the order list, protocol, content.
 */
package com.lannoria.gamelib.function.localPush;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocalPushInfo implements Parcelable {

    private static final String FIELD_CONTENT = "content";
    private static final String FIELD_PROTOCOL = "protocol";
    private static final String FIELD_PUSH_TIME = "push_time";

    public static final Parcelable.Creator<LocalPushInfo> CREATOR = new Parcelable.Creator<LocalPushInfo>() {
        @Override
        public LocalPushInfo createFromParcel(Parcel parcel) {
            return new LocalPushInfo(parcel);
        }

        @Override
        public LocalPushInfo[] newArray(int size) {
            return new LocalPushInfo[size];
        }
    };

    @SerializedName(FIELD_CONTENT)
    private LocalPushContent mContent;

    @SerializedName(FIELD_PROTOCOL)
    private String mProtocol;

    /**
     * Each entry becomes its own alarm; a missing "push_time" key leaves this null.
     */
    @SerializedName(FIELD_PUSH_TIME)
    private List<LocalPushTimes> mPushTimes;

    public LocalPushInfo() {

    }

    public LocalPushInfo(Parcel parcel) {
        // readTypedList fills an existing list, so one is created before reading.
        this.mPushTimes = new ArrayList<>();
        parcel.readTypedList(this.mPushTimes, LocalPushTimes.CREATOR);
        this.mProtocol = parcel.readString();
        // The content's own class loader is passed so the nested Parcelable can be rebuilt.
        this.mContent = (LocalPushContent) parcel.readParcelable(LocalPushContent.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public LocalPushContent getContent() {
        return this.mContent;
    }

    public String getProtocol() {
        return this.mProtocol;
    }

    public List<LocalPushTimes> getPushTimes() {
        return this.mPushTimes;
    }

    public void setContent(LocalPushContent content) {
        this.mContent = content;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public void setPushTimes(List<LocalPushTimes> pushTimes) {
        this.mPushTimes = pushTimes;
    }

    /**
     * Order must match the Parcel constructor: list, protocol, then content.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mPushTimes);
        parcel.writeString(this.mProtocol);
        parcel.writeParcelable(this.mContent, i);
    }
}
