/*
 * Holds the SDK's base configuration. Gson fills it from JSON keys declared as constants, and
 * Android components pass it to each other as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order and with the same types, with
 * booleans carried as the ints 1 and 0. Several string fields hold comma-separated plugin names,
 * which ZGSDKConfig splits into its plugin, pay, share and ads tables.
 */
package com.lannoria.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

/**
 * 根据GSON 定义的一些SDK 配置初始类, 为基准属性. 
 */
@Keep
public class ZGSDKBaseInfo implements Parcelable {

	private static final String FIELD_SDK_VERSION 				= "sdk_version";
	private static final String FIELD_SDK_DEFAULT 				= "sdk_default";
	private static final String FIELD_SDK_SUPPORT 				= "sdk_support";
	private static final String FIELD_PAY_SUPPORT 				= "pay_support";
	private static final String FIELD_PAY_DEFAULT 				= "pay_default";
	
	private static final String FIELD_PAY_SELECT 				= "pay_select";
	private static final String FIELD_PAY_AFTER 				= "pay_after";
	
	private static final String FIELD_OFFLINE 					= "offline";
	private static final String FIELD_HOST						= "host";
	private static final String FIELD_REPORT_HOST				= "report_host";
	private static final String FIELD_UPLOAD_HOST				= "upload_host";
	private static final String FIELD_MARKET_TYPE				= "market_type";
	private static final String FIELD_BIND_MOBILE				= "bind_mobile";
	
	private static final String FIELD_SHARE						= "share";
	private static final String FIELD_MM_REPORT					= "mm_report";
	private static final String FIELD_ATV						= "atv";
	private static final String FIELD_CUSTOMER_SERVICE_TELEPHONE= "customer_service_telephone";
	private static final String FIELD_LOADING_SKIN              = "loading_skin";
	private static final String FIELD_ADS_PLUGIN              = "adsplugin";
	private static final String FIELD_EXT_PLUGIN              = "ext_plugin";
	private static final String FIELD_PUSH 						= "push";
	private static final String FIELD_HT_BACKUP				= "ht_backup";
	
	@SerializedName(FIELD_SDK_VERSION)
	private int mSdkVersion;
	@SerializedName(FIELD_SDK_DEFAULT)
	private String mSdkDefault;
	@SerializedName(FIELD_SDK_SUPPORT)
	private String mSdkSupport;
	@SerializedName(FIELD_PAY_SUPPORT)
	private String mPaySupport;
	@SerializedName(FIELD_PAY_DEFAULT)
	private String mPayDefault;
	@SerializedName(FIELD_PAY_SELECT)
	private boolean mPaySelect;
	@SerializedName(FIELD_PAY_AFTER)
	private boolean mPayAfter;
	@SerializedName(FIELD_OFFLINE)
	private boolean mOffline;
	@SerializedName(FIELD_HOST)
	private String mHost;
	@SerializedName(FIELD_REPORT_HOST)
	private String mReportHost;
	
	@SerializedName(FIELD_BIND_MOBILE)
	private boolean mBindMobile;
	
	@SerializedName(FIELD_SHARE)
	private String mShare;
	@SerializedName(FIELD_MM_REPORT)
	private boolean mmReport;
	@SerializedName(FIELD_ATV)
	private int mATV;
	@SerializedName(FIELD_CUSTOMER_SERVICE_TELEPHONE)
	private String mCustomerServiceTelephone;
	@SerializedName(FIELD_LOADING_SKIN)
	private int mLoadingSkin;
	/**
	 * Defaults to an empty string when the JSON has no adsplugin key, because Gson builds the
	 * object through the no-arg constructor and keeps field initializers. A null written to a
	 * parcel is read back as null, not as the empty string.
	 */
	@SerializedName(FIELD_ADS_PLUGIN)
	private String mAdsPlugin = "";

	@SerializedName(FIELD_UPLOAD_HOST)
	private String mUploadHost;
	
	@SerializedName(FIELD_HT_BACKUP)
	private String mHtBackup;

	@SerializedName(FIELD_MARKET_TYPE)
	private int mMarketType;

	@SerializedName(FIELD_EXT_PLUGIN)
	private String mExtPlugin;
	
	@SerializedName(FIELD_PUSH)
	private String mPush;

	/**
	 * Gson needs this constructor so that initializers such as the mAdsPlugin default take effect.
	 */
	public ZGSDKBaseInfo() {
	}

	/**
	 * Reads must follow writeToParcel exactly, not the field declaration order. For example,
	 * mUploadHost is read right after mReportHost, and mPush is read before mExtPlugin. A read out
	 * of place shifts every later value.
	 */
	public ZGSDKBaseInfo(Parcel in){
		mSdkVersion = in.readInt();
		mSdkDefault = in.readString();
		mSdkSupport = in.readString();
		mPaySupport = in.readString();
		mPayDefault = in.readString();
		// Any int other than 1 reads back as false.
		mPaySelect = in.readInt() == 1;
		mPayAfter = in.readInt() == 1;
		mOffline = in.readInt() == 1;
		mHost = in.readString();
		mReportHost = in.readString();
		mUploadHost = in.readString();
		mBindMobile = in.readInt() == 1;
		mShare = in.readString();
		mmReport = in.readInt() == 1;
		mATV = in.readInt();
		mCustomerServiceTelephone = in.readString();
		mLoadingSkin = in.readInt();
		mAdsPlugin = in.readString();
		mHtBackup = in.readString();
		mMarketType = in.readInt();
		mPush = in.readString();
		mExtPlugin = in.readString();
	}
	@Override
	public int describeContents() {
		// The parcel carries only ints and strings, with no file descriptors, so no special
		// content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read at the same position and with the same type in
		// the Parcel constructor.
		dest.writeInt(mSdkVersion);
		dest.writeString(mSdkDefault);
		dest.writeString(mSdkSupport);
		dest.writeString(mPaySupport);
		dest.writeString(mPayDefault);		
		dest.writeInt(mPaySelect ? 1 : 0);
		dest.writeInt(mPayAfter ? 1 : 0);
		dest.writeInt(mOffline ? 1 : 0);
		dest.writeString(mHost);
		dest.writeString(mReportHost);
		dest.writeString(mUploadHost);
		dest.writeInt(mBindMobile ? 1 : 0);
		dest.writeString(mShare);
		dest.writeInt( mmReport ? 1 : 0);
		dest.writeInt(mATV);
		dest.writeString(mCustomerServiceTelephone);
		dest.writeInt(mLoadingSkin);
		dest.writeString(mAdsPlugin);
		dest.writeString(mHtBackup);
		dest.writeInt(mMarketType);
		dest.writeString(mPush);
		dest.writeString(mExtPlugin);
	}
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel, and it delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<ZGSDKBaseInfo> CREATOR = new Creator<ZGSDKBaseInfo>() {

		@Override
		public ZGSDKBaseInfo createFromParcel(Parcel source) {
			return new ZGSDKBaseInfo(source);
		}

		@Override
		public ZGSDKBaseInfo[] newArray(int size) {
			return new ZGSDKBaseInfo[size];
		}
	};

	public int getATV() {
		return mATV;
	}
	
	/**
	 * Can be an empty string by default, or null after a parcel round trip of a null value.
	 * ZGSDKConfig.buildAds treats both as no ads plugins.
	 */
	public String getAdsPlugin() {
		return mAdsPlugin;
	}
	
	public String getCustomerServiceTelephone() {
		return mCustomerServiceTelephone;
	}

	/**
	 * Always returns 0. It has no backing field, so neither JSON nor a parcel can change it.
	 */
	public int getDialogStyle() {
		return 0;
	}
	
	public String getExtPlugin() {
		return mExtPlugin;
	}

	public String getHost() {
		return mHost;
	}
	
	public String getHtBackup() {
		return mHtBackup;
	}

	public int getMarketType() {
		return mMarketType;
	}

	/**
	 * A raw comma-separated list, or null when absent. ZGSDKConfig checks plugin names against it
	 * by exact match after splitting.
	 */
	public String getPayDefault() {
		return mPayDefault;
	}
	
	public String getPaySupport() {
		return mPaySupport;
	}
	
	public String getPush() {
		return mPush;
	}
	
	public String getReportHost() {
		return mReportHost;
	}
	
	/**
	 * ZGSDKConfig both merges this into the plugin name set and passes the whole string to a
	 * single dispatcher to decide verification support.
	 */
	public String getSdkDefault() {
		return mSdkDefault;
	}
	
	public String getSdkSupport() {
		return mSdkSupport;
	}
	
	public int getSdkVersion() {
		return mSdkVersion;
	}
	
	/**
	 * A comma-separated list of share platform names; empty and "null" entries are dropped when
	 * ZGSDKConfig splits it.
	 */
	public String getShare() {
		return mShare;
	}
	
	public String getUploadHost() {
		return mUploadHost;
	}
	
	public int getmLoadingSkin() {
		return mLoadingSkin;
	}
	
	public boolean isBindMobile() {
		return mBindMobile;
	}
	
	public boolean isMmReport() {
		return mmReport;
	}

	public boolean isOffline() {
		return mOffline;
	}
	
	public boolean isPayAfter() {
		return mPayAfter;
	}
	
	public boolean isPaySelect() {
		return mPaySelect;
	}
	
	public void setATV(int mATV) {
		this.mATV = mATV;
	}
	
	public void setAdsPlugin(String adsPlugin) {
		mAdsPlugin = adsPlugin;
	}
	
	public void setBindMobile(boolean bindMobile) {
		mBindMobile = bindMobile;
	}
	
	public void setCustomerServiceTelephone(String customerServiceTelephone) {
		mCustomerServiceTelephone = customerServiceTelephone;
	}
	
	public void setExtPlugin(String mExtPlugin) {
		this.mExtPlugin = mExtPlugin;
	}
	
	public void setHost(String host) {
		mHost = host;
	}
	
	public void setHtBackup(String mHtBackup) {
		this.mHtBackup = mHtBackup;
	}

	public void setMarketType(int marketType) {
		this.mMarketType = marketType;
	}
	
	public void setMmReport(boolean mmReport) {
		this.mmReport = mmReport;
	}
	
	public void setOffline(boolean offline) {
		mOffline = offline;
	}
	
	public void setPayAfter(boolean payAfter) {
		mPayAfter = payAfter;
	}
	
	public void setPayDefault(String payDefault) {
		mPayDefault = payDefault;
	}
	
	public void setPaySelect(boolean paySelect) {
		mPaySelect = paySelect;
	}
	
	public void setPaySupport(String paySupport) {
		mPaySupport = paySupport;
	}
	
	public void setPush(String mPush) {
		this.mPush = mPush;
	}
	
	public void setReportHost(String reportHost) {
		mReportHost = reportHost;
	}
	
	public void setSdkDefault(String sdkDefault) {
		mSdkDefault = sdkDefault;
	}
	
	public void setSdkSupport(String sdkSupport) {
		mSdkSupport = sdkSupport;
	}
	
	public void setSdkVersion(int sdkVersion) {
		mSdkVersion = sdkVersion;
	}
	
	public void setShare(String share) {
		mShare = share;
	}
	
	public void setUploadHost(String uploadHost) {
		mUploadHost = uploadHost;
	}
	
	public void setmLoadingSkin(int loadingSkin) {
		mLoadingSkin = loadingSkin;
	}
	
}
