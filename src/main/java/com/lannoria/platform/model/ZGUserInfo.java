/*
 * Holds one user account record that Gson fills from JSON through the serialized key names, and
 * that Android can pass between components as a Parcelable. Each JSON key is declared once as a
 * constant and referenced from the matching field annotation, so renaming a key touches a single
 * line. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * and CREATOR routes unparcelling through that constructor. Apart from these two serialization
 * paths, the class has only plain getters and setters, with no validation and no derived state.
 */
package com.lannoria.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

@Keep
public class ZGUserInfo implements Parcelable {
    private static final String FIELD_KEY = "key";
    private static final String FIELD_ACCOUNT_NAME = "accountName";
    private static final String FIELD_ICON = "icon";
    private static final String FIELD_USER_ID = "userId";
    private static final String FIELD_USERNAME = "username";
    private static final String FIELD_NICK_NAME = "nickName";
    private static final String FIELD_RET = "ret";
    private static final String FIELD_MSG = "msg";
    private static final String FIELD_HALLPOINT = "hallpoint";
    private static final String FIELD_STATE = "state";
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_UP_USER_NAME = "upUserName";
    private static final String FIELD_MOBILE = "mobile";
    private static final String FIELD_GENDER = "gender";
    private static final String FIELD_TIME = "time";
    private static final String FIELD_PLAT_COIN = "platCoin";
    private static final String FIELD_ICON_URL = "iconUrl";
    private static final String FIELD_DEVICE_TOKEN = "deviceToken";
    private static final String FIELD_UNAUDITED_ICON_URL = "unauditedIconUrl";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_PLAT_TYPE = "platType";
    private static final String FIELD_BIND_PORT = "bindPort";
    private static final String FIELD_BIND_DELAY = "bindDelay";
    private static final String FIELD_HAS_CMD_TASK = "hasCmdTask";
    /**
     * This constant maps the key hasRealName to mHasRealName whatever the constant is called; the
     * value is stored as an int, not a boolean.
     */
    private static final String FIELD_RANL_NAME = "hasRealName";
    private static final String FIELD_EXPIRE_TIME = "expireTime";
    private static final String FIELD_SIGN_KEY = "signkey";


    /**
     * No field has an initializer, so any key missing from the JSON leaves its field at null, 0,
     * 0.0 or false after Gson parsing.
     */
    @SerializedName(FIELD_KEY)
    private String mKey;
    @SerializedName(FIELD_ACCOUNT_NAME)
    private String mAccountName;
    @SerializedName(FIELD_ICON)
    private String mIcon;
    @SerializedName(FIELD_USER_ID)
    private String mUserId;
    @SerializedName(FIELD_USERNAME)
    private String mUsername;
    @SerializedName(FIELD_NICK_NAME)
    private String mNickName;
    /**
     * The ret and msg keys travel in the same object as the account data; nothing in this class
     * reads or acts on the result code.
     */
    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_MSG)
    private String mMsg;
    @SerializedName(FIELD_HALLPOINT)
    private int mHallpoint;
    @SerializedName(FIELD_STATE)
    private String mState;
    @SerializedName(FIELD_PASSWORD)
    private String mPassword;
    /**
     * Typed int although the neighbouring name fields are strings; Gson throws while parsing if
     * upUserName arrives as non-numeric text instead of storing it.
     */
    @SerializedName(FIELD_UP_USER_NAME)
    private int mUpUserName;
    @SerializedName(FIELD_MOBILE)
    private String mMobile;
    @SerializedName(FIELD_GENDER)
    private String mGender;
    @SerializedName(FIELD_TIME)
    private String mTime;
    /**
     * Stored as a double, so a JSON value such as 12.5 keeps its fraction; it is parcelled with
     * writeDouble and readDouble.
     */
    @SerializedName(FIELD_PLAT_COIN)
    private double mPlatCoin;
    @SerializedName(FIELD_ICON_URL)
    private String mIconUrl;
    @SerializedName(FIELD_DEVICE_TOKEN)
    private String mDeviceToken;
    @SerializedName(FIELD_UNAUDITED_ICON_URL)
    private String mUnauditedIconUrl;
    @SerializedName(FIELD_TOKEN)
    private String mToken;
    @SerializedName(FIELD_PLAT_TYPE)
    private int mPlatType;
    @SerializedName(FIELD_BIND_PORT)
    private String mBindPort;
    /**
     * A long rather than an int, so JSON values above 2147483647 still fit; it is parcelled with
     * writeLong and readLong.
     */
    @SerializedName(FIELD_BIND_DELAY)
    private long mBindDelay;
    /**
     * Gson expects a JSON true or false here; over a Parcel it travels as an int.
     */
    @SerializedName(FIELD_HAS_CMD_TASK)
    private boolean mHasCmdTask;
    @SerializedName(FIELD_RANL_NAME)
    private int mHasRealName;
    @SerializedName(FIELD_EXPIRE_TIME)
    private String mExpireTime;
    @SerializedName(FIELD_SIGN_KEY)
    private String mSignKey;


    /**
     * No-arg constructor that Gson uses to create the object before assigning fields by
     * reflection; it leaves every field at its Java default.
     */
    public ZGUserInfo() {
    }

    /**
     * Reads 27 values in the exact order and with the same types that writeToParcel writes them.
     * Adding, removing or reordering a field on only one side shifts every later read. For
     * example, dropping the mIcon read here would put the user id into mIcon and the username into
     * mUserId.
     */
    public ZGUserInfo(Parcel parcel) {
        mKey = parcel.readString();
        mAccountName = parcel.readString();
        mIcon = parcel.readString();
        mUserId = parcel.readString();
        mUsername = parcel.readString();
        mNickName = parcel.readString();
        mRet = parcel.readInt();
        mMsg = parcel.readString();
        mHallpoint = parcel.readInt();
        mState = parcel.readString();
        mPassword = parcel.readString();
        mUpUserName = parcel.readInt();
        mMobile = parcel.readString();
        mGender = parcel.readString();
        mTime = parcel.readString();
        mPlatCoin = parcel.readDouble();
        mIconUrl = parcel.readString();
        mDeviceToken = parcel.readString();
        mUnauditedIconUrl = parcel.readString();
        mToken = parcel.readString();
        mPlatType = parcel.readInt();
        mBindPort = parcel.readString();
        mBindDelay = parcel.readLong();
        // The boolean arrives as an int: 1 reads back as true, and any other value, including 0,
        // reads back as false.
        mHasCmdTask = parcel.readInt() == 1;
        mHasRealName = parcel.readInt();
        mExpireTime = parcel.readString();
        mSignKey = parcel.readString();
    }


    /**
     * Android looks up this static field, as the Parcelable contract requires, to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<ZGUserInfo> CREATOR = new Creator<ZGUserInfo>() {
        @Override
        public ZGUserInfo createFromParcel(Parcel parcel) {
            return new ZGUserInfo(parcel);
        }

        @Override
        public ZGUserInfo[] newArray(int size) {
            return new ZGUserInfo[size];
        }
    };

    /**
     * The write order must mirror the Parcel constructor field by field, and flags is ignored.
     * Parcel writes a null string as null and reads it back as null, so unset string fields
     * survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mKey);
        parcel.writeString(mAccountName);
        parcel.writeString(mIcon);
        parcel.writeString(mUserId);
        parcel.writeString(mUsername);
        parcel.writeString(mNickName);
        parcel.writeInt(mRet);
        parcel.writeString(mMsg);
        parcel.writeInt(mHallpoint);
        parcel.writeString(mState);
        parcel.writeString(mPassword);
        parcel.writeInt(mUpUserName);
        parcel.writeString(mMobile);
        parcel.writeString(mGender);
        parcel.writeString(mTime);
        parcel.writeDouble(mPlatCoin);
        parcel.writeString(mIconUrl);
        parcel.writeString(mDeviceToken);
        parcel.writeString(mUnauditedIconUrl);
        parcel.writeString(mToken);
        parcel.writeInt(mPlatType);
        parcel.writeString(mBindPort);
        parcel.writeLong(mBindDelay);
        // Encodes the boolean as 1 or 0 so that the constructor's readInt() == 1 check restores
        // it.
        parcel.writeInt(mHasCmdTask ? 1 : 0);
        parcel.writeInt(mHasRealName);
        parcel.writeString(mExpireTime);
        parcel.writeString(mSignKey);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return mKey;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getRet() {
        return mRet;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getHallpoint() {
        return mHallpoint;
    }

    public String getState() {
        return mState;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getUpUserName() {
        return mUpUserName;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getGender() {
        return mGender;
    }

    public String getTime() {
        return mTime;
    }

    public double getPlatCoin() {
        return mPlatCoin;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getUnauditedIconUrl() {
        return mUnauditedIconUrl;
    }

    public String getToken() {
        return mToken;
    }

    public int getPlatType() {
        return mPlatType;
    }

    public String getBindPort() {
        return mBindPort;
    }

    public long getBindDelay() {
        return mBindDelay;
    }

    public boolean getHasCmdTask() {
        return mHasCmdTask;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void setAccountName(String mAccountName) {
        this.mAccountName = mAccountName;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public void setRet(int mRet) {
        this.mRet = mRet;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public void setHallpoint(int mHallpoint) {
        this.mHallpoint = mHallpoint;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setUpUserName(int mUpUserName) {
        this.mUpUserName = mUpUserName;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public void setPlatCoin(double mPlatCoin) {
        this.mPlatCoin = mPlatCoin;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    public void setUnauditedIconUrl(String mUnauditedIconUrl) {
        this.mUnauditedIconUrl = mUnauditedIconUrl;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setPlatType(int mPlatType) {
        this.mPlatType = mPlatType;
    }

    public void setBindPort(String mBindPort) {
        this.mBindPort = mBindPort;
    }

    public void setBindDelay(long mBindDelay) {
        this.mBindDelay = mBindDelay;
    }

    public void setHasCmdTask(boolean mHasCmdTask) {
        this.mHasCmdTask = mHasCmdTask;
    }

    /**
     * The setter and getter for hasRealName keep the field's m prefix in their names, unlike the
     * other accessors, so callers must use these exact names.
     */
    public void setmHasRealName(int setmHasRealName) {
        this.mHasRealName = setmHasRealName;
    }
    public int getmHasRealName() {
        return  mHasRealName;
    }
    public String getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(String expireTime) {
        this.mExpireTime = expireTime;
    }

    public String getSignKey() {
        return mSignKey;
    }

    public void setSignKey(String signKey) {
        mSignKey = signKey;
    }
}
