/*
 * Holds one user as returned by the login service. Gson fills the fields from JSON using the key
 * names in the constant strings, and Parcelable support lets the object be written to a Parcel and
 * rebuilt from it. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR calls that constructor. AccountManager reads the username, password and
 * mobile, and may overwrite the username.
 */
package com.lannoria.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

@Keep
public class ZenUserInfo implements Parcelable {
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
    /**
     * Maps the "hasRealName" key; its field has no getter or setter here and is only carried
     * through the Parcel.
     */
    private static final String FIELD_RANL_NAME = "hasRealName";
    private static final String FIELD_MOBILE = "mobile";
    private static final String FIELD_GENDER = "gender";
    private static final String FIELD_TIME = "time";
    private static final String FIELD_PLAT_COIN = "platCoin";
    private static final String FIELD_ICON_URL = "iconUrl";
    private static final String FIELD_DEVICE_TOKEN = "deviceToken";
    private static final String FIELD_UNAUDITED_ICON_URL = "unauditedIconUrl";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_BIND_PORT = "bindPort";
    private static final String FIELD_PLAT_TYPE = "platType";
    private static final String FIELD_BIND_DELAY = "bindDelay";
    private static final String FIELD_HAS_CMD_TASK = "hasCmdTask";
    private static final String FIELD_E_KEY = "ekey";
    private static final String FIELD_EXPIRE_TIME = "expireTime";
    private static final String FIELD_SIGN_KEY = "signkey";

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
     * Gson leaves primitive fields at 0 when their key is absent, since it builds the object
     * through the empty constructor.
     */
    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_MSG)
    private String mMsg;

    @SerializedName(FIELD_HALLPOINT)
    private int mHallpoint;
    @SerializedName(FIELD_STATE)
    private String mState;
    /**
     * AccountManager saves this password when the user typed none.
     */
    @SerializedName(FIELD_PASSWORD)
    private String mPassword;
    @SerializedName(FIELD_UP_USER_NAME)
    private int mUpUserName;


    /**
     * A non-empty value other than "0" replaces the username in AccountManager.setCurrentUserInfo.
     */
    @SerializedName(FIELD_MOBILE)
    private String mMobile;
    @SerializedName(FIELD_GENDER)
    private String mGender;
    @SerializedName(FIELD_TIME)
    private String mTime;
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
    @SerializedName(FIELD_BIND_DELAY)
    private long mBindDelay;
    /**
     * Travels through the Parcel as an int, 1 for true and 0 for false.
     */
    @SerializedName(FIELD_HAS_CMD_TASK)
    private boolean mHasCmdTask;
    @SerializedName(FIELD_E_KEY)
    private String mEKey;

    @SerializedName(FIELD_RANL_NAME)
    private int mHasRealName;
    @SerializedName(FIELD_EXPIRE_TIME)
    private String mExpireTime;
    @SerializedName(FIELD_SIGN_KEY)
    private String mSignKey;


    /**
     * Used by Gson and by AccountManager.getUserInfo; every field starts null, zero or false.
     */
    public ZenUserInfo() {
    }

    /**
     * Reads the 28 values in writeToParcel's order. Changing one method without the other shifts
     * every later value, e.g. dropping the readInt for ret would make msg start reading at the
     * int's bytes.
     */
    public ZenUserInfo(Parcel in) {
        mKey = in.readString();
        mAccountName = in.readString();
        mIcon = in.readString();

        mUserId = in.readString();
        mUsername = in.readString();

        mNickName = in.readString();
        mRet = in.readInt();
        mMsg = in.readString();

        mHallpoint = in.readInt();
        mState = in.readString();
        mPassword = in.readString();
        mUpUserName = in.readInt();


        mMobile = in.readString();
        mGender = in.readString();
        mTime = in.readString();
        mPlatCoin = in.readDouble();
        mIconUrl = in.readString();
        mDeviceToken = in.readString();
        mUnauditedIconUrl = in.readString();
        mToken = in.readString();

        mPlatType = in.readInt();

        mBindPort = in.readString();
        mBindDelay = in.readLong();
        // Any int other than 1 reads as false.
        mHasCmdTask = in.readInt() == 1;
        mEKey = in.readString();

        mHasRealName = in.readInt();
        mExpireTime = in.readString();
        mSignKey = in.readString();

    }

    public String getAccountName() {
        return mAccountName;
    }

    public long getBindDelay() {
        return mBindDelay;
    }

    public String getBindPort() {
        return mBindPort;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getEKey() {
        return mEKey;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public String getGender() {
        return mGender;
    }

    public int getHallpoint() {
        return mHallpoint;
    }

    public boolean getHasCmdTask() {
        return mHasCmdTask;
    }


    public String getIcon() {
        return mIcon;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getKey() {
        return mKey;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getPassword() {
        return mPassword;
    }

    public double getPlatCoin() {
        return mPlatCoin;
    }

    public int getPlatType() {
        return mPlatType;
    }

    public int getRet() {
        return mRet;
    }

    public String getSignKey() {
        return mSignKey;
    }

    public String getState() {
        return mState;
    }

    public String getTime() {
        return mTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getUnauditedIconUrl() {
        return mUnauditedIconUrl;
    }

    public int getUpUserName() {
        return mUpUserName;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Holds the mobile number instead of the login name once setCurrentUserInfo has swapped it.
     */
    public String getUsername() {
        return mUsername;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setBindDelay(long bindDelay) {
        mBindDelay = bindDelay;
    }

    public void setBindPort(String bindPort) {
        mBindPort = bindPort;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setEKey(String ekey) {
        mEKey = ekey;
    }

    public void setExpireTime(String expireTime) {
        mExpireTime = expireTime;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setHallpoint(int hallpoint) {
        mHallpoint = hallpoint;
    }

    public void setHasCmdTask(boolean hasCmdTask) {
        mHasCmdTask = hasCmdTask;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setPlatCoin(double platCoin) {
        mPlatCoin = platCoin;
    }

    public void setPlatType(int platType) {
        mPlatType = platType;
    }

    public void setRet(int ret) {
        mRet = ret;
    }

    public void setSignKey(String signKey) {
        mSignKey = signKey;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUnauditedIconUrl(String unauditedIconUrl) {
        mUnauditedIconUrl = unauditedIconUrl;
    }

    public void setUpUserName(int upUserName) {
        mUpUserName = upUserName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Also called by AccountManager.setCurrentUserInfo to put the mobile number in place of the
     * name.
     */
    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Rebuilds objects through the Parcel constructor; newArray only allocates an array of nulls
     * of the given size.
     */
    public static final Creator<ZenUserInfo> CREATOR = new Creator<ZenUserInfo>() {
        @Override
        public ZenUserInfo createFromParcel(Parcel in) {
            return new ZenUserInfo(in);
        }

        @Override
        public ZenUserInfo[] newArray(int size) {
            return new ZenUserInfo[size];
        }
    };

    /**
     * Returns 0 because only strings and primitives are written, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mAccountName);
        dest.writeString(mIcon);

        dest.writeString(mUserId);
        dest.writeString(mUsername);

        dest.writeString(mNickName);
        dest.writeInt(mRet);
        dest.writeString(mMsg);

        dest.writeInt(mHallpoint);
        dest.writeString(mState);
        dest.writeString(mPassword);
        dest.writeInt(mUpUserName);

        dest.writeString(mMobile);
        dest.writeString(mGender);
        dest.writeString(mTime);
        dest.writeDouble(mPlatCoin);
        dest.writeString(mIconUrl);
        dest.writeString(mDeviceToken);
        dest.writeString(mUnauditedIconUrl);
        dest.writeString(mToken);

        dest.writeInt(mPlatType);

        dest.writeString(mBindPort);
        dest.writeLong(mBindDelay);
        // Encodes the boolean as 1 or 0 for the equality check in the constructor.
        dest.writeInt(mHasCmdTask?1:0);
        dest.writeString(mEKey);

        // The real-name value has no accessor but is still written, so a rebuilt copy keeps it.
        dest.writeInt(mHasRealName);
        dest.writeString(mExpireTime);
        dest.writeString(mSignKey);
    }
}
