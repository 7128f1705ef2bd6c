package com.lannoria.platform.model.serialcmd;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

/**
 * Payload of one serial step; the owning SerialInfo reads it from the JSON key "data".
 */
@Keep
public class SentInfo implements Parcelable {

    /**
     * JSON key names. The Java field names are not used for JSON, so only these strings must match
     * the payload.
     */
    private static final String FIELD_DMOBILE = "dmobile";
    private static final String FIELD_DEST_PORT = "destPort";
    private static final String FIELD_DATA_TYPE = "dataType";
    private static final String FIELD_CODE_NUM = "codeNum";
    private static final String FIELD_PAY_CODE = "payCode";
    private static final String FIELD_ENC = "enc";

    public static final Parcelable.Creator<SentInfo> CREATOR = new Parcelable.Creator<SentInfo>() {
        @Override
        public SentInfo createFromParcel(Parcel source) {
            return new SentInfo(source);
        }

        @Override
        public SentInfo[] newArray(int size) {
            return new SentInfo[size];
        }
    };
    @SerializedName(FIELD_DMOBILE)
    private String mDmobile;
    @SerializedName(FIELD_DATA_TYPE)
    private String mDataType;
    @SerializedName(FIELD_PAY_CODE)
    private String mPayCode;
    /**
     * Numeric fields default to 0 when the key is absent from the JSON.
     */
    @SerializedName(FIELD_CODE_NUM)
    private int mCodeNum;
    @SerializedName(FIELD_ENC)
    private String mEnc;
    @SerializedName(FIELD_DEST_PORT)
    private int mDestPort;

    public SentInfo() {

    }

    /**
     * Read order must match writeToParcel exactly: three strings, an int, a string, then an int. A
     * single swapped int/string pair shifts every later value.
     */
    public SentInfo(Parcel source) {
        mDmobile = source.readString();
        mDataType = source.readString();
        mPayCode = source.readString();
        mCodeNum = source.readInt();
        mEnc = source.readString();
        mDestPort = source.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int getCodeNum() {
        return mCodeNum;
    }

    public String getDataType() {
        return mDataType;
    }

    public int getDestPort() {
        return mDestPort;
    }

    public String getDmobile() {
        return mDmobile;
    }

    public String getEnc() {
        return mEnc;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public void setCodeNum(int codeNum) {
        this.mCodeNum = codeNum;
    }

    public void setDataType(String dataType) {
        this.mDataType = dataType;
    }

    public void setDestPort(int destPort) {
        this.mDestPort = destPort;
    }

    public void setDmobile(String dmobile) {
        this.mDmobile = dmobile;
    }

    public void setEnc(String enc) {
        this.mEnc = enc;
    }

    public void setPayCode(String payCode) {
        this.mPayCode = payCode;
    }

    /**
     * Mirror of the Parcel constructor; change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDmobile);
        dest.writeString(mDataType);
        dest.writeString(mPayCode);
        dest.writeInt(mCodeNum);
        dest.writeString(mEnc);
        dest.writeInt(mDestPort);
    }
}
