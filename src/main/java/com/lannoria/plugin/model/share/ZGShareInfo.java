/*
 * Holds the parameters of one share request and moves them two ways. Gson maps each field to the
 * JSON key named in its @SerializedName constant, and the Parcelable methods copy the same fields
 * through a Parcel. The Parcel constructor and writeToParcel must handle the fields in the same
 * order and with matching read and write types, because a Parcel carries no field names. The
 * getters and setters store and return values with no checks, so any value, including null
 * strings, is accepted.
 */
package com.lannoria.plugin.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZGShareInfo implements Parcelable{
	
	private static final String FIELD_TITLE = "title";
	private static final String FIELD_DESCRPTION = "descrption";
	private static final String FIELD_WAY = "way";
	private static final String FIELD_TYPE = "type";
	private static final String FIELD_SCENE = "scene";
	private static final String FIELD_PATH = "path";
	private static final String FIELD_URL = "url";
	private static final String FIELD_IMAGE_URL = "imageUrl";
	private static final String FIELD_ANDROID_DOWNLOAD_URL = "androidDownloadUrl";
	private static final String FIELD_IOS_DOWNLOAD_URL = "iosDownloadUrl";
	private static final String FIELD_MINI_PROGRAM_ID = "miniprogramId";
	private static final String FIELD_MINI_PROGRAM_PATH = "miniprogramPath";
	private static final String FIELD_MINI_PROGRAM_TYPE = "miniprogramType";
	private static final String FIELD_WITH_SHARETICKET = "withShareTicket";
	private static final String FIELD_TRANSACTION = "transaction";

	@SerializedName(FIELD_TITLE)
	private String mTitle;

	@SerializedName(FIELD_DESCRPTION)
	private String mDescrption;

	@SerializedName(FIELD_WAY)
	private int mWay;

	@SerializedName(FIELD_TYPE)
	private String mType;

	@SerializedName(FIELD_SCENE)
	private int mScene;

	@SerializedName(FIELD_PATH)
	private String mPath;

	@SerializedName(FIELD_URL)
	private String mUrl;

	@SerializedName(FIELD_IMAGE_URL)
	private String mImageUrl;

	@SerializedName(FIELD_ANDROID_DOWNLOAD_URL)
	private String mAndroidDownloadUrl;

	@SerializedName(FIELD_IOS_DOWNLOAD_URL)
	private String mIosDownloadUrl;

	@SerializedName(FIELD_MINI_PROGRAM_ID)
	private String mMiniprogramId;

	@SerializedName(FIELD_MINI_PROGRAM_PATH)
	private String mMiniprogramPath;

	@SerializedName(FIELD_MINI_PROGRAM_TYPE)
	private int mMiniprogramType;

	/**
	 * Starts true, so an object made with the no-argument constructor, or by Gson from JSON that
	 * lacks this key, stays true until set otherwise.
	 */
	@SerializedName(FIELD_WITH_SHARETICKET)
	private boolean mWithShareTicket = true;

	@SerializedName(FIELD_TRANSACTION)
	private String mTransaction;

	public ZGShareInfo() {

	}
	
	/**
	 * Rebuilds an object from a Parcel written by writeToParcel; fields are read in exactly the
	 * order they were written, so a new field must be added at the same position in both methods.
	 */
	public ZGShareInfo(Parcel in) {
		mTitle = in.readString();
		mDescrption = in.readString();
		mWay = in.readInt();
		mType = in.readString();
		mScene = in.readInt();
		mPath = in.readString();
		mUrl = in.readString();
		mImageUrl = in.readString();
		mAndroidDownloadUrl = in.readString();
		mIosDownloadUrl = in.readString();
		mMiniprogramId = in.readString();
		mMiniprogramPath = in.readString();
		mMiniprogramType = in.readInt();
		// Booleans travel as ints: 1 becomes true and any other value false, matching the 1 or 0
		// written below.
		mWithShareTicket = in.readInt() == 1;
		mTransaction = in.readString();
	}

	/**
	 * Writes strings and ints in a fixed sequence; flags is not consulted because every field is a
	 * plain value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mDescrption);
		dest.writeInt(mWay);
		dest.writeString(mType);
		dest.writeInt(mScene);
		dest.writeString(mPath);
		dest.writeString(mUrl);
		dest.writeString(mImageUrl);
		dest.writeString(mAndroidDownloadUrl);
		dest.writeString(mIosDownloadUrl);
		dest.writeString(mMiniprogramId);
		dest.writeString(mMiniprogramPath);
		dest.writeInt(mMiniprogramType);
		dest.writeInt(mWithShareTicket ? 1 : 0);
		dest.writeString(mTransaction);
	}

	/**
	 * Android uses this static CREATOR to rebuild single objects and typed arrays when
	 * unparcelling.
	 */
	public static final Creator<ZGShareInfo> CREATOR = new Creator<ZGShareInfo>() {

		@Override
		public ZGShareInfo createFromParcel(Parcel in) {
			return new ZGShareInfo(in);
		}

		@Override
		public ZGShareInfo[] newArray(int size) {
			return new ZGShareInfo[size];
		}
	};


	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescrption() {
		return mDescrption;
	}

	public void setDescrption(String descrption) {
		mDescrption = descrption;
	}

	public int getWay() {
		return mWay;
	}
	
	public void setWay(int way) {
		mWay = way;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public int getScene() {
		return mScene;
	}

	public void setScene(int scene) {
		mScene = scene;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getAndroidDownloadUrl() {
		return mAndroidDownloadUrl;
	}

	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		mAndroidDownloadUrl = androidDownloadUrl;
	}

	public String getIosDownloadUrl() {
		return mIosDownloadUrl;
	}

	public void setIosDownloadUrl(String iosDownloadUrl) {
		mIosDownloadUrl = iosDownloadUrl;
	}


	/**
	 * Returns 0 because the object carries no file descriptors or other special contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getMiniprogramId() {
		return mMiniprogramId;
	}

	public void setMiniprogramId(String miniprogramId) {
		this.mMiniprogramId = miniprogramId;
	}

	public String getMiniprogramPath() {
		return mMiniprogramPath;
	}

	public void setMiniprogramPath(String miniprogramPath) {
		this.mMiniprogramPath = miniprogramPath;
	}

	public int getMiniprogramType() {
		return mMiniprogramType;
	}

	public void setMiniprogramType(int miniprogramType) {
		this.mMiniprogramType = miniprogramType;
	}

	public boolean isWithShareTicket() {
		return mWithShareTicket;
	}

	public void setWithShareTicket(boolean withShareTicket) {
		mWithShareTicket = withShareTicket;
	}

	public String getTransaction() {
		return mTransaction;
	}

	public void setTransaction(String transaction) {
		mTransaction = transaction;
	}
}
