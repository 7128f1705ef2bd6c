package com.lannoria.platform.model.serialcmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.JSONUtils;

import org.json.JSONObject;

/**
 * HTTP request description inside a serial command. The header exists in two forms: the raw JSON
 * string mHeader_ from Gson and the parsed JSONObject mHeader.
 */
@Keep
public class Http implements Parcelable {

    private static final String FIELD_HEADER = "header";
    private static final String FIELD_URL = "url";
    private static final String FIELD_BODY = "body";
    private static final String FIELD_BASE64 = "base64";
    private static final String FIELD_TIMEOUT = "timeout";
    private static final String FIELD_METHOD = "method";
    private static final String FIELD_NO_REPORT = "noReport";

    public static final Parcelable.Creator<Http> CREATOR = new Parcelable.Creator<Http>() {
        @Override
        public Http createFromParcel(Parcel source) {
            return new Http(source);
        }

        @Override
        public Http[] newArray(int size) {
            return new Http[size];
        }
    };
    @SerializedName(FIELD_URL)
    private String mUrl;
    @SerializedName(FIELD_METHOD)
    private String mMethod;
    @SerializedName(FIELD_BODY)
    private String mBody;
    @SerializedName(FIELD_TIMEOUT)
    private int mTimeout;
    /**
     * Raw header text as delivered in the JSON. It is never set by the Parcel constructor or by
     * setHeader.
     */
    @SerializedName(FIELD_HEADER)
    private String mHeader_;
    @SerializedName(FIELD_BASE64)
    private boolean mBase64;
    @SerializedName(FIELD_NO_REPORT)
    private boolean mNoReport;

    /**
     * Parsed header with no JSON key of its own. It is filled lazily by getHeader, directly by
     * setHeader, or from the parcel.
     */
    private JSONObject mHeader;

    public Http() {

    }

    /**
     * Header comes first in the parcel, as a string, to match writeToParcel. After unparceling
     * only mHeader is set, and mHeader_ stays null.
     */
    public Http(Parcel source) {

        mHeader = JSONUtils.string2JSON(source.readString());
        mUrl = source.readString();
        mBody = source.readString();
        mBase64 = source.readInt() == 1;
        mTimeout = source.readInt();
        mMethod = source.readString();
        mNoReport = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * Parses mHeader_ on first use and caches the result. Later calls return the cached object
     * until setHeader replaces it.
     */
    public JSONObject getHeader() {
        if (mHeader == null && mHeader_ != null) {
            mHeader =  JSONUtils.string2JSON(mHeader_.toString());
        }
        return mHeader;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean getNoReport() {
        return mNoReport;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isBase64() {
        return mBase64;
    }

    public void setBase64(boolean base64) {
        this.mBase64 = base64;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    /**
     * Takes priority over mHeader_ in both getHeader and writeToParcel, since neither method reads
     * the raw string once mHeader is non-null.
     */
    public void setHeader(JSONObject header) {
        this.mHeader = header;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public void setNoReport(boolean noReport) {
        this.mNoReport = noReport;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }


    /**
     * Field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Prefers the parsed header; it falls back to the raw string only when nothing has been
        // parsed or set.
        dest.writeString(mHeader == null ? mHeader_ : mHeader.toString());
        dest.writeString(mUrl);
        dest.writeString(mBody);
        dest.writeInt(mBase64 ? 1 : 0);
        dest.writeInt(mTimeout);
        dest.writeString(mMethod);
        dest.writeInt(mNoReport ? 1 : 0);
    }
}
