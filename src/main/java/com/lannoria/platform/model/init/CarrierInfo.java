/*
 * Holds three strings read by Gson from the JSON keys unicom, mobile and telecom, and passes them
 * between Android components as a Parcelable. The Parcel constructor reads them in the order
 * writeToParcel writes them: unicom, mobile, telecom.
 */
package com.lannoria.platform.model.init;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarrierInfo implements Parcelable {
    private static final String FIELD_UNICOM = "unicom";
    private static final String FIELD_MOBILE = "mobile";
    private static final String FIELD_TELECOM = "telecom";


    @SerializedName(FIELD_UNICOM)
    private String mUnicom;
    @SerializedName(FIELD_MOBILE)
    private String mMobile;
    @SerializedName(FIELD_TELECOM)
    private String mTelecom;


    public CarrierInfo() {

    }

    /**
     * The read order must match writeToParcel exactly. All three fields are strings, so swapping
     * two reads would not fail but would silently swap their values.
     */
    public CarrierInfo(Parcel parcel) {
        mUnicom = parcel.readString();
        mMobile = parcel.readString();
        mTelecom = parcel.readString();
    }


    public static final Creator<CarrierInfo> CREATOR = new Creator<CarrierInfo>() {
        @Override
        public CarrierInfo createFromParcel(Parcel parcel) {
            return new CarrierInfo(parcel);
        }

        @Override
        public CarrierInfo[] newArray(int size) {
            return new CarrierInfo[size];
        }
    };

    /**
     * flags is ignored, and null strings are written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mUnicom);
        parcel.writeString(mMobile);
        parcel.writeString(mTelecom);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getMobile() {
        return mMobile;
    }

    public String getTelecom() {
        return mTelecom;
    }

    public String getUnicom() {
        return mUnicom;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public void setTelecom(String mTelecom) {
        this.mTelecom = mTelecom;
    }

    public void setUnicom(String mUnicom) {
        this.mUnicom = mUnicom;
    }
}
