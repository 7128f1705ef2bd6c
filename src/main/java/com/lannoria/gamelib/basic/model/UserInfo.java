/*
 * Carries one user's account data: identifiers, names, icons, contact data, password, tokens and
 * sign key, a result code and message, coin and point balances, and binding settings. It can be
 * passed between Android components as a Parcelable. Gson fills the fields through the
 * @SerializedName keys and the no-argument constructor, while writeToParcel and the Parcel
 * constructor copy the same 27 fields in one fixed order. A Parcel holds values without names, so
 * those two methods must stay in step: every field written must be read back at the same position
 * with a matching type.
 */
package com.lannoria.gamelib.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {

    /**
     * JSON keys for the fields below, kept as compile-time constants so they can be annotation
     * values. Changing one changes the key Gson reads and writes.
     */
    private static final String FIELD_KEY                   = "key";
    private static final String FIELD_ACCOUNT_NAME          = "accountName";
    private static final String FIELD_ICON                  = "icon";
    private static final String FIELD_USER_ID               = "userId";
    private static final String FIELD_USERNAME              = "username";
    private static final String FIELD_NICK_NAME             = "nickName";
    private static final String FIELD_RET                   = "ret";
    private static final String FIELD_MSG                   = "msg";
    private static final String FIELD_HALLPOINT             = "hallpoint";
    private static final String FIELD_STATE                 = "state";
    private static final String FIELD_PASSWORD              = "password";
    private static final String FIELD_UP_USER_NAME          = "upUserName";
    private static final String FIELD_MOBILE                = "mobile";
    private static final String FIELD_GENDER                = "gender";
    private static final String FIELD_TIME                  = "time";
    private static final String FIELD_PLAT_COIN             = "platCoin";
    private static final String FIELD_ICON_URL              = "iconUrl";
    private static final String FIELD_UNAUDITED_ICON_URL    = "unauditedIconUrl";
    private static final String FIELD_DEVICE_TOKEN          = "deviceToken";
    private static final String FIELD_TOKEN                 = "token";
    private static final String FIELD_PLAT_TYPE             = "platType";
    private static final String FIELD_BIND_PORT             = "bindPort";
    private static final String FIELD_BIND_DELAY            = "bindDelay";
    private static final String FIELD_HAS_CMD_TASK          = "hasCmdTask";
    /**
     * The key is "hasRealName", but it feeds an int field, so the JSON value is read as a number
     * rather than a boolean.
     */
    private static final String FIELD_RANL_NAME             = "hasRealName";
    private static final String FIELD_EXPIRE_TIME           = "expireTime";
    private static final String FIELD_SIGN_KEY              = "signkey";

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
    @SerializedName(FIELD_RET)
    private int    mRet;
    @SerializedName(FIELD_MSG)
    private String mMsg;
    @SerializedName(FIELD_HALLPOINT)
    private int    mHallpoint;
    @SerializedName(FIELD_STATE)
    private String mState;
    @SerializedName(FIELD_PASSWORD)
    private String mPassword;
    /**
     * Stored as an int despite the name, so the value under "upUserName" is read as a number.
     */
    @SerializedName(FIELD_UP_USER_NAME)
    private int    mUpUserName;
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
    /**
     * The parcel methods follow this field order (icon URL, device token, unaudited icon URL), not
     * the order of the key constants above, which list the unaudited URL before the device token.
     */
    @SerializedName(FIELD_DEVICE_TOKEN)
    private String mDeviceToken;
    @SerializedName(FIELD_UNAUDITED_ICON_URL)
    private String mUnauditedIconUrl;
    @SerializedName(FIELD_TOKEN)
    private String mToken;
    @SerializedName(FIELD_PLAT_TYPE)
    private int mPlatType;
    @SerializedName(FIELD_BIND_PORT)
    private String    mBindPort;
    /**
     * A long, so the parcel uses writeLong and readLong for it; using an int call on either side
     * would shift every later field.
     */
    @SerializedName(FIELD_BIND_DELAY)
    private long      mBindDelay;
    @SerializedName(FIELD_HAS_CMD_TASK)
    private boolean mHasCmdTask;
    @SerializedName(FIELD_RANL_NAME)
    private int     mHasRealName;
    @SerializedName(FIELD_EXPIRE_TIME)
    private String mExpireTime;
    @SerializedName(FIELD_SIGN_KEY)
    private String    mSignKey;

    /**
     * Android requires a public static CREATOR on every Parcelable. The framework calls
     * createFromParcel to rebuild an object from data written by writeToParcel, and newArray to
     * allocate a typed array whose entries start as null.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * No-argument constructor, used when building an object field by field or through Gson; all
     * fields start null, zero or false.
     */
    public UserInfo(){}

    /**
     * Rebuilds an object by reading values in exactly the order writeToParcel wrote them. Parcel
     * reads are positional. If a read is added, dropped or uses the wrong type, every later field
     * gets another field's bytes. For example, reading mPlatCoin, the 16th value, with readInt
     * would misalign mIconUrl and everything after it. Null Strings come back as null, because
     * readString returns null for a null written by writeString.
     */
    public UserInfo(Parcel source) {
        mKey = source.readString();
        mAccountName = source.readString();
        mIcon = source.readString();
        mUserId = source.readString();
        mUsername= source.readString();
        mNickName= source.readString();
        mRet = source.readInt();
        mMsg = source.readString();
        mHallpoint = source.readInt();
        mState = source.readString();
        mPassword = source.readString();
        mUpUserName = source.readInt();
        mMobile = source.readString();
        mGender = source.readString();
        mTime = source.readString();
        mPlatCoin = source.readDouble();
        mIconUrl = source.readString();
        mDeviceToken = source.readString();
        mUnauditedIconUrl = source.readString();
        mToken = source.readString();
        mPlatType = source.readInt();
        mBindPort = source.readString();
        mBindDelay = source.readLong();
        // Turns the 1 or 0 written for mHasCmdTask back into a boolean; any int other than 1 reads
        // as false.
        mHasCmdTask = source.readInt() == 1;
        mHasRealName = source.readInt();
        mExpireTime = source.readString();
        mSignKey = source.readString();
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

    public String getUsername() {
        return mUsername;
    }

    /**
     * Returns the int stored under the "hasRealName" key. This getter and its setter keep the
     * field's m prefix in their names.
     */
    public int getmHasRealName() {
        return mHasRealName;
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    public void setBindDelay(long bindDelay) {
        this.mBindDelay = bindDelay;
    }

    public void setBindPort(String bindPort) {
        this.mBindPort = bindPort;
    }

    public void setDeviceToken(String deviceToken) {
        this.mDeviceToken = deviceToken;
    }

    public void setExpireTime(String expireTime) {
        this.mExpireTime = expireTime;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public void setHallpoint(int hallpoint) {
        this.mHallpoint = hallpoint;
    }

    public void setHasCmdTask(boolean hasCmdTask) {
        this.mHasCmdTask = hasCmdTask;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setPlatCoin(double platCoin) {
        this.mPlatCoin = platCoin;
    }

    public void setPlatType(int platType) {
        this.mPlatType = platType;
    }

    public void setRet(int ret) {
        this.mRet = ret;
    }

    public void setSignKey(String signKey) {
        this.mSignKey = signKey;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setUnauditedIconUrl(String unauditedIconUrl) {
        this.mUnauditedIconUrl = unauditedIconUrl;
    }

    public void setUpUserName(int upUserName) {
        this.mUpUserName = upUserName;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public void setmHasRealName(int hasRealName) {
        this.mHasRealName = hasRealName;
    }

    /**
     * Returning 0 tells the framework the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 27 fields in the fixed order that the Parcel constructor mirrors line for line;
     * flags is not used. To add a field, append a write here and a matching read at the same
     * position in the constructor, with the same type on both sides. Strings go through
     * writeString, so null values are allowed.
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
        // The boolean has no direct write here, so it is sent as the int 1 or 0, which the
        // constructor compares with 1.
        dest.writeInt(mHasCmdTask ? 1 : 0);
        dest.writeInt(mHasRealName);
        dest.writeString(mExpireTime);
        dest.writeString(mSignKey);
    }
}
