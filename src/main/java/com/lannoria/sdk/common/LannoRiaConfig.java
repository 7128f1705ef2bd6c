/*
 * Holds SDK settings that Gson reads from JSON, using the serialized key on each field, and
 * carries them between components as a Parcelable. The Parcel constructor reads the fields in the
 * order writeToParcel writes them: QQ string, hide flag as int, id verification, account switch,
 * telephone. A new field must be added to both in the same position. The two customer service
 * getters replace an empty value with a fixed fallback.
 */
package com.lannoria.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LannoRiaConfig implements Parcelable {

    private static final String FIELD_CUSTOMER_SERVICE_QQ = "customer_service_qq";

    private static final String FIELD_HIDE_WELCOME_TIPS = "hide_welcome_tips";

    private static final String FIELD_ID_VERIFY = "idVerify";

    private static final String FIELD_ACCOUNT_SWITCH = "isSupportAccountSwitch";

    private static final String FIELD_CUSTOMER_SERVICE_TELEPHONE = "customer_service_telephone";

    @SerializedName(FIELD_CUSTOMER_SERVICE_QQ)
    private String mCustomerServiceQQ;

    @SerializedName(FIELD_HIDE_WELCOME_TIPS)
    private boolean mHideWelcomeTips;

    @SerializedName(FIELD_ID_VERIFY)
    private int mIdVerify = 0;

    @SerializedName(FIELD_ACCOUNT_SWITCH)
    private int mSwitchAccount = 0;
    
    @SerializedName(FIELD_CUSTOMER_SERVICE_TELEPHONE)
    private String mCustomerServiceTelephone;

    public static final Parcelable.Creator<LannoRiaConfig> CREATOR = new Parcelable.Creator<LannoRiaConfig>() {
        // create and createArray back the Creator's createFromParcel and newArray.
        public LannoRiaConfig create(Parcel source) {
            return new LannoRiaConfig(source);
        }

        public LannoRiaConfig[] createArray(int size) {
            return new LannoRiaConfig[size];
        }

        @Override
        public LannoRiaConfig createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public LannoRiaConfig[] newArray(int size) {
            return createArray(size);
        }
    };

    public LannoRiaConfig() {

    }

    public LannoRiaConfig(Parcel in) {
        mCustomerServiceQQ = in.readString();
        // The boolean travels as an int: 1 means true and any other value means false.
        mHideWelcomeTips = in.readInt() == 1 ? true : false;
        mIdVerify = in.readInt();
        mSwitchAccount = in.readInt();
        mCustomerServiceTelephone = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public int getAccountSwitch() {
        return this.mSwitchAccount;
    }

    public String getCustomerServiceQQ() {
        // The fallback is stored in the field, so writeToParcel also sends it from then on.
        if (TextUtils.isEmpty(mCustomerServiceQQ)) {
            mCustomerServiceQQ = "100000001";
        }
        return mCustomerServiceQQ;
    }
    
    public String getCustomerServiceTelephone() {
        if (TextUtils.isEmpty(mCustomerServiceTelephone)) {
            mCustomerServiceTelephone = "4000000000";
        }
        return mCustomerServiceTelephone;
    }

    public int getIdVerify() {
        return this.mIdVerify;
    }

    public boolean isHideWelcomeTips() {
        return mHideWelcomeTips;
    }

    public void setAccountSwitch(int switchAccount) {
        this.mSwitchAccount = switchAccount;
    }

    public void setCustomerServiceQQ(String qq) {
        mCustomerServiceQQ = qq;
    }
    
    public void setCustomerServiceTelephone(String telephone) {
        mCustomerServiceTelephone = telephone;
    }

    public void setHideWelcomeTips(boolean hideWelcomeTips) {
        mHideWelcomeTips = hideWelcomeTips;
    }

    public void setIdVerify(int idVerify) {
        mIdVerify = idVerify;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mCustomerServiceQQ);
        parcel.writeInt(mHideWelcomeTips ? 1 : 0);
        parcel.writeInt(mIdVerify);
        parcel.writeInt(mSwitchAccount);
        parcel.writeString(mCustomerServiceTelephone);
    }
}
