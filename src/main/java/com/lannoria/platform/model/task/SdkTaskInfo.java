/*
 * Holds one task step: a return code, an action code, the next step, a delay and a string payload.
 * Gson maps the fields from JSON keys given by the constants below. It can also travel between
 * Android components as a Parcelable, written and read in the same fixed order.
 */
package com.lannoria.platform.model.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SdkTaskInfo implements Parcelable {
    /**
     * Gson uses the JSON key "ret" for this field; each other annotated field is keyed by its own
     * constant.
     */
    @SerializedName(value = FIELD_RET)
    private int mRet;

    @SerializedName(FIELD_ACTION)
    private int mAction;

    @SerializedName(FIELD_NEXT_STEP)
    private int mNextStep;

    @SerializedName(FIELD_DATA)
    private String mData;

    @SerializedName(FIELD_DELAY)
    private int mDelay;

    private static final String FIELD_RET = "ret";
    private static final String FIELD_ACTION = "action";
    private static final String FIELD_NEXT_STEP = "nextStep";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_DELAY = "delay";

    public SdkTaskInfo() {

    }

    /**
     * Reads in the order int, int, int, string, int, matching writeToParcel; any change to the
     * order must be made on both sides.
     */
    public SdkTaskInfo(Parcel in) {
        this.mRet = in.readInt();
        this.mAction = in.readInt();
        this.mNextStep = in.readInt();
        this.mData = in.readString();
        this.mDelay = in.readInt();
    }

    /**
     * Factory Android calls to turn a Parcel back into an instance or to allocate an array of
     * them.
     */
    public static final Creator<SdkTaskInfo> CREATOR = new Creator<SdkTaskInfo>() {
        @Override
        public SdkTaskInfo createFromParcel(Parcel in) {
            return new SdkTaskInfo(in);
        }

        @Override
        public SdkTaskInfo[] newArray(int size) {
            return new SdkTaskInfo[size];
        }
    };

    public int getmAction() {
        return mAction;
    }

    public String getmData() {
        return mData;
    }

    public int getmDelay() {
        return mDelay;
    }

    public int getmNextStep() {
        return mNextStep;
    }

    public int getmRet() {
        return mRet;
    }

    public void setmAction(int mAction) {
        this.mAction = mAction;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }

    public void setmDelay(int mDelay) {
        this.mDelay = mDelay;
    }

    public void setmNextStep(int mNextStep) {
        this.mNextStep = mNextStep;
    }

    public void setmRet(int mRet) {
        this.mRet = mRet;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout that the Parcel constructor reads back.
        dest.writeInt(mRet);
        dest.writeInt(mAction);
        dest.writeInt(mNextStep);
        dest.writeString(mData);
        dest.writeInt(mDelay);
    }
}
