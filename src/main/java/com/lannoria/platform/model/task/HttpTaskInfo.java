/*
 * Holds the description of one HTTP request task: URL, method, body, header, timeout and a
 * report-result flag. Gson fills the fields from JSON keys given by the string constants below.
 * The same values can be passed across Android processes as a Parcelable, written and read back in
 * one fixed order.
 */
package com.lannoria.platform.model.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HttpTaskInfo implements Parcelable {

    /**
     * Gson reads and writes this field under the JSON key "url" instead of the Java field name;
     * the other annotated fields work the same way.
     */
    @SerializedName(value = FIELD_URL)
    private String mUrl;

    @SerializedName(FIELD_METHOD)
    private String mMethod;

    @SerializedName(FIELD_BODY)
    private String mBody;

    @SerializedName(FIELD_REPORTRES)
    private int mReportRes;

    @SerializedName(FIELD_TIMEOUT)
    private int mTimeout;

    @SerializedName(FIELD_HEADER)
    private String mHeader;

    /**
     * These compile-time constants are what the annotations above refer to, so renaming a JSON key
     * only means changing one of these values.
     */
    private static final String FIELD_URL = "url";
    private static final String FIELD_BODY = "body";
    private static final String FIELD_METHOD = "method";
    private static final String FIELD_REPORTRES = "reportRes";
    private static final String FIELD_TIMEOUT = "timeout";
    private static final String FIELD_HEADER = "header";

    public HttpTaskInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, string, string, int,
     * int, string); reordering either side alone would shift every later value into the wrong
     * field.
     */
    public HttpTaskInfo(Parcel in) {
        this.mUrl = in.readString();
        this.mMethod = in.readString();
        this.mBody = in.readString();
        this.mReportRes = in.readInt();
        this.mTimeout = in.readInt();
        this.mHeader = in.readString();
    }

    /**
     * Android uses this factory to rebuild instances, and typed arrays of them, from a Parcel.
     */
    public static final Creator<HttpTaskInfo> CREATOR = new Creator<HttpTaskInfo>() {
        @Override
        public HttpTaskInfo createFromParcel(Parcel in) {
            return new HttpTaskInfo(in);
        }

        @Override
        public HttpTaskInfo[] newArray(int size) {
            return new HttpTaskInfo[size];
        }
    };

    public String getmBody() {
        return mBody;
    }

    public String getmHeader() {
        return mHeader;
    }

    public String getmMethod() {
        return mMethod;
    }

    public int getmReportRes() {
        return mReportRes;
    }

    public int getmTimeout() {
        return mTimeout;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmBody(String mBody) {
        this.mBody = mBody;
    }

    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    public void setmMethod(String mMethod) {
        this.mMethod = mMethod;
    }

    public void setmReportRes(int mReportRes) {
        this.mReportRes = mReportRes;
    }

    public void setmTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format that the Parcel constructor depends on.
        dest.writeString(mUrl);
        dest.writeString(mMethod);
        dest.writeString(mBody);
        dest.writeInt(mReportRes);
        dest.writeInt(mTimeout);
        dest.writeString(mHeader);
    }
}
