package com.lannoria.platform.model.serialcmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One step of a serial command. It nests a Parcelable Http request and a SentInfo payload, and
 * keeps extra info in both Gson and org.json form.
 */
@Keep
public class SerialInfo implements Parcelable {

    private static final String FIELD_HTTP = "http";
    private static final String FIELD_ACTION = "action";
    private static final String FIELD_RET = "ret";
    private static final String FIELD_OVER_TIME = "overTime";
    private static final String FIELD_DELAY = "delay";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_STEP = "step";
    private static final String FIELD_REPORT_CODE = "reportCode";
    private static final String FIELD_REPORT_ADDRESS = "reportAddress";
    private static final String FIELD_EXTRA_INFO = "extraInfo";
    public static final Parcelable.Creator<SerialInfo> CREATOR = new Parcelable.Creator<SerialInfo>() {
        @Override
        public SerialInfo createFromParcel(Parcel source) {
            return new SerialInfo(source);
        }

        @Override
        public SerialInfo[] newArray(int size) {
            return new SerialInfo[size];
        }
    };
    @SerializedName(FIELD_HTTP)
    private Http mHttp;
    @SerializedName(FIELD_ACTION)
    private int mAction;

    @SerializedName(FIELD_RET)
    private int mRet;

    @SerializedName(FIELD_OVER_TIME)
    private int mOverTime;
    @SerializedName(FIELD_DELAY)
    private int mDelay;
    /**
     * Filled from the JSON key "data", not "sentInfo".
     */
    @SerializedName(FIELD_DATA)
    private SentInfo mSentInfo;
    @SerializedName(FIELD_STEP)
    private int mStep;
    @SerializedName(FIELD_REPORT_CODE)
    private String mReportCode;
    @SerializedName(FIELD_REPORT_ADDRESS)
    private String mReportAddress;
    /**
     * Gson tree from the JSON. mExtraInfo is its org.json form, built on demand in getExtraInfo.
     */
    @SerializedName(FIELD_EXTRA_INFO)
    private JsonObject mExtraInfo_;
    private JSONObject mExtraInfo;

    public SerialInfo() {

    }

    /**
     * Order is action, overTime, ret, delay, which is not the field declaration order; it must
     * track writeToParcel, not the fields above.
     */
    public SerialInfo(Parcel source) {
        // Nested Parcelables need their own class loader so the framework can resolve the class
        // name it wrote; a null written by writeParcelable reads back as null.
        mHttp = source.readParcelable(Http.class.getClassLoader());
        mAction = source.readInt();
        mOverTime = source.readInt();
        mRet = source.readInt();
        mDelay = source.readInt();
        mSentInfo = source.readParcelable(SentInfo.class.getClassLoader());
        mStep = source.readInt();
        mReportCode = source.readString();
        mReportAddress = source.readString();
        // Extra info travels as a string and is rebuilt as a JSONObject. After unparceling,
        // mExtraInfo_ stays null.
        mExtraInfo = JSONUtils.string2JSON(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAction() {
        return mAction;
    }

    public int getDelay() {
        return mDelay;
    }

    /**
     * Converts the Gson tree to org.json once by serializing it to text and reparsing it, then
     * caches the result.
     */
    public JSONObject getExtraInfo() {
        if (mExtraInfo == null && mExtraInfo_ != null) {
            mExtraInfo =  JSONUtils.string2JSON(mExtraInfo_.toString());
        }
        return mExtraInfo;
    }

    public Http getHttp() {
        return mHttp;
    }

    public int getOverTime() {
        return mOverTime;
    }

    public String getReportAddress() {
        return mReportAddress;
    }

    public String getReportCode() {
        return mReportCode;
    }

    public int getRet() {
        return mRet;
    }

    public SentInfo getSentInfo() {
        return mSentInfo;
    }

    public int getStep() {
        return mStep;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public void setDelay(int delay) {
        this.mDelay = delay;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public void setHttp(Http http) {
        this.mHttp = http;
    }

    public void setOverTime(int overTime) {
        this.mOverTime = overTime;
    }

    public void setReportAddress(String reportAddress) {
        this.mReportAddress = reportAddress;
    }

    /**
     * Stores into mReportCode, the same field that getReportCode returns.
     */
    public void setReportRet(String reportRet) {
        this.mReportCode = reportRet;
    }

    public void setRet(int ret) {
        this.mRet = ret;
    }

    public void setSentInfo(SentInfo sentInfo) {
        this.mSentInfo = sentInfo;
    }

    public void setStep(int step) {
        this.mStep = step;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mHttp, flags);
        dest.writeInt(mAction);
        dest.writeInt(mOverTime);
        dest.writeInt(mRet);
        dest.writeInt(mDelay);
        dest.writeParcelable(mSentInfo, flags);
        dest.writeInt(mStep);
        dest.writeString(mReportCode);
        dest.writeString(mReportAddress);
        // Uses the parsed form when present, otherwise the Gson tree's JSON text, or null when
        // neither is set.
        dest.writeString(mExtraInfo != null ? mExtraInfo.toString()
                : mExtraInfo_ != null ? mExtraInfo_.toString() : null);
    }
}
