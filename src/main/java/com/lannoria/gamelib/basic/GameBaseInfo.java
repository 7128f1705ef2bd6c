/*
 * Holds one game's configuration: ids, version, channel strings, feature flags and display
 * settings. It is filled either by Gson, through the snake_case keys in @SerializedName, or by
 * setters. It travels between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, with each boolean stored as an int.
 */
package com.lannoria.gamelib.basic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lannoria.platform.ZGSDKForLannoRia;

public class GameBaseInfo implements Parcelable {

	private static final String FIELD_APP_ID = "app_id";
	private static final String FIELD_GAME_ID = "game_id";
	private static final String FIELD_EMBED_GAME_ID = "embed_game_id";
	private static final String FIELD_GAME_VERSION = "game_version";
	private static final String FIELD_PACKAGE_NAME = "package_name";
	private static final String FIELD_CHANNEL = "channel";
	private static final String FIELD_SUB_CHANNEL = "sub_channel";
	private static final String FIELD_MARKET_CHANNEL = "market_channel";
	private static final String FIELD_ANALYTICS = "analytics";
	private static final String FIELD_PUSH = "push";
	private static final String FIELD_EXCEPTION = "exception";
	private static final String FIELD_OPEN_PERMISSION_DIALOG = "open_permission_dialog";
	private static final String FIELD_GAME_TYPE = "game_type";
	private static final String FIELD_DIALOG_STYLE = "dialog_style";
	private static final String FIELD_VOICE = "voice";
	private static final String FIELD_VIDEO = "video";
	private static final String FIELD_ORIENTATION = "orientation";
	// 客户热线
	private static final String FIELD_CUSTOMER_SERVICE_TELEPHONE = "customer_service_telephone";
	// 母包类型
	private static final String FIELD_PACKAGE_TYPE = "package_type";
	// 如果是模块
	private static final String FIELD_MODULE = "module";
	
	@SerializedName(FIELD_APP_ID)
	private String mAppId;

	@SerializedName(FIELD_GAME_ID)
	private int mGameId;

	@SerializedName(FIELD_EMBED_GAME_ID)
	private int mEmbdeGameId;

	@SerializedName(FIELD_GAME_VERSION)
	private int mGameVersion;

	private String mUpdateChannel;

	@SerializedName(FIELD_PACKAGE_NAME)
	private String mPackageName;

	@SerializedName(FIELD_CHANNEL)
	private String mChannel;

	@SerializedName(FIELD_SUB_CHANNEL)
	private String mSubChannel;

	@SerializedName(FIELD_MARKET_CHANNEL)
	private String mMarketChannel;

	@SerializedName(FIELD_ANALYTICS)
	private String mAnalytics;

	@SerializedName(FIELD_PUSH)
	private String mPush;

	@SerializedName(FIELD_EXCEPTION)
	private String mException;

	@SerializedName(FIELD_GAME_TYPE)
	private String mGameType;
	
	/**
	 * If the JSON omits a key, Gson leaves the default from the no-argument constructor: false for
	 * booleans, 0 for ints, null for Strings.
	 */
	@SerializedName(FIELD_OPEN_PERMISSION_DIALOG)
	private boolean mOpenPermissionDialog;

	@SerializedName(FIELD_DIALOG_STYLE)
	private int mDialogStyle;

	@SerializedName(FIELD_VOICE)
	private String mVoice;

	@SerializedName(FIELD_VIDEO)
	private String mVideo;

	@SerializedName(FIELD_ORIENTATION)
	private String mOrientation;

	@SerializedName(FIELD_MODULE)
	private boolean mModule;

	// 客户热线
	@SerializedName(FIELD_CUSTOMER_SERVICE_TELEPHONE)
	private String mCustomerServiceTelephone;

	// 母包类型
	@SerializedName(FIELD_PACKAGE_TYPE)
	private String mPackageType;

	/**
	 * Android rebuilds Parcelables through a public static field that must be named CREATOR;
	 * newArray supplies typed arrays for bulk reads.
	 */
	public static final Creator<GameBaseInfo> CREATOR = new Creator<GameBaseInfo>() {

		@Override
		public GameBaseInfo[] newArray(int size) {
			return new GameBaseInfo[size];
		}

		@Override
		public GameBaseInfo createFromParcel(Parcel source) {
			return new GameBaseInfo(source);
		}
	};

	/**
	 * Gson can use this constructor, so unset fields keep their Java defaults.
	 */
	public GameBaseInfo() {
		super();
	}

	/**
	 * The reads must mirror writeToParcel exactly, and they follow a different order from the
	 * field declarations: channel, marketChannel, gameId, embedded id, and so on, ending with
	 * mOpenPermissionDialog. Reading one step out of order shifts every later field. To add a
	 * field, insert it at the same position in both methods.
	 */
	public GameBaseInfo(Parcel in) {
		super();
		mChannel = in.readString();
		mMarketChannel = in.readString();
		mGameId = in.readInt();
		mEmbdeGameId = in.readInt();
		mSubChannel = in.readString();
		mAppId = in.readString();
		mGameVersion = in.readInt();
		mUpdateChannel = in.readString();
		mPackageName = in.readString();
		mAnalytics = in.readString();
		mPush = in.readString();
		mException = in.readString();
		mGameType = in.readString();
		mDialogStyle = in.readInt();
		mVoice = in.readString();
		mVideo = in.readString();
		mOrientation = in.readString();
		// A boolean is read back as an int, so only 1 gives true and any other value gives false.
		mModule = in.readInt() == 1;
		mCustomerServiceTelephone = in.readString();
		mPackageType = in.readString();
		// This is the last value in the Parcel. It must stay last to match the final write in
		// writeToParcel.
		mOpenPermissionDialog = in.readInt() == 1;
	}

	/**
	 * The Parcel holds no file descriptors, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAnalytics() {
		return mAnalytics;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getCustomerServiceTelephone() {
		return mCustomerServiceTelephone;
	}

	public int getDialogStyle() {
		return mDialogStyle;
	}

	/**
	 * The getter keeps the field's spelling so that callers match it.
	 */
	public int getEmbdeGameId() {
		return mEmbdeGameId;
	}

	public String getException() {
		return mException;
	}

	public int getGameId() {
		return mGameId;
	}

	public String getGameType() {
		return mGameType;
	}

	public int getGameVersion() {
		return mGameVersion;
	}

	public String getMarketChannel() {
		return mMarketChannel;
	}

	public String getOrientation() {
		return mOrientation;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getPackageType() {
		return mPackageType;
	}

	public String getPush() {
		return mPush;
	}

	public String getSubChannel() {
		return mSubChannel;
	}

	public String getUpdateChannel() {
		return mUpdateChannel;
	}

	public String getVideo() {
		return mVideo;
	}

	public String getVoice() {
		return mVoice;
	}

	public boolean isModule() {
		return mModule;
	}

	public boolean isOpenPermissionDialog() {
		return mOpenPermissionDialog;
	}

	public void setAnalytics(String analytics) {
		this.mAnalytics = analytics;
	}

	public void setChannel(String channel) {
		this.mChannel = channel;
	}

	public void setCustomerServiceTelephone(String customerServiceTelephone) {
		this.mCustomerServiceTelephone = customerServiceTelephone;
	}

	public void setDialogStyle(int dialogStyle) {
		this.mDialogStyle = dialogStyle;
	}

	public void setEmbdeGameId(int embdeGameId) {
		this.mEmbdeGameId = embdeGameId;
	}

	public void setException(String exception) {
		this.mException = exception;
	}

	public void setGameId(int gameId) {
		this.mGameId = gameId;
	}

	public void setGameType(String gameType) {
		this.mGameType = gameType;
	}

	/**
	 * This also publishes the version to ZGSDKForLannoRia under "gameVersion". Gson and the Parcel
	 * constructor set the field directly and skip this.
	 */
	public void setGameVersion(int gameVersion) {
		this.mGameVersion = gameVersion;
		// The Gson and Parcel paths write mGameVersion directly and never reach this line.
		ZGSDKForLannoRia.addAppExtInfo("gameVersion", gameVersion);
	}

	public void setMarketChannel(String marketChannel) {
		this.mMarketChannel = marketChannel;
	}

	public void setModule(boolean module) {
		this.mModule = module;
	}

	public void setOpenPermissionDialog(boolean openPermissionDialog) {
		this.mOpenPermissionDialog = openPermissionDialog;
	}

	public void setOrientation(String orientation) {
		this.mOrientation = orientation;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public void setPackageType(String packageType) {
		this.mPackageType = packageType;
	}

	public void setPush(String push) {
		this.mPush = push;
	}

	public void setSubChannel(String subChannel) {
		this.mSubChannel = subChannel;
	}

	public void setUpdateChannel(String updateChannel) {
		this.mUpdateChannel = updateChannel;
	}

	public void setVideo(String video) {
		this.mVideo = video;
	}

	public void setVoice(String voice) {
		this.mVoice = voice;
	}

	/**
	 * flags is ignored. The write order here defines the Parcel layout that the constructor
	 * expects.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChannel);
		dest.writeString(mMarketChannel);
		dest.writeInt(mGameId);
		dest.writeInt(mEmbdeGameId);
		dest.writeString(mSubChannel);
		dest.writeString(mAppId);
		dest.writeInt(mGameVersion);
		dest.writeString(mUpdateChannel);
		dest.writeString(mPackageName);
		dest.writeString(mAnalytics);
		dest.writeString(mPush);
		dest.writeString(mException);
		dest.writeString(mGameType);
		dest.writeInt(mDialogStyle);
		dest.writeString(mVoice);
		dest.writeString(mVideo);
		dest.writeString(mOrientation);
		// A boolean is written as 1 or 0, which the constructor turns back into a boolean by
		// comparing with 1.
		dest.writeInt(mModule ? 1 : 0);
		dest.writeString(mCustomerServiceTelephone);
		dest.writeString(mPackageType);
		// This write must remain the last one, matching the constructor's final read.
		dest.writeInt(mOpenPermissionDialog ? 1 : 0);
	}
}
