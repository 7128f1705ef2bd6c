/*
 * Holds integer switches and host strings from a JSON configuration; Gson fills them through the
 * serialized key names, and Android carries the object between components as a Parcelable. Gson
 * builds the object through the no-arg constructor, so the field initializers act as defaults when
 * a key is absent from the JSON. The Parcel constructor and writeToParcel move all 16 fields in
 * the same order, so a parcelled copy keeps whatever values were parsed or set. needHttp is the
 * only method that derives a result instead of returning a stored field.
 */
package com.lannoria.platform.model.init;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZGSDKSwitchInfo implements Parcelable {
    private static final String FIELD_PAY_BTN = "payBtn";
    private static final String FIELD_RET = "ret";
    private static final String FIELD_START_COLLECT = "startCollect";
    private static final String FIELD_HTTP_COLLECT = "httpCollect";
    private static final String FIELD_GATEWAY = "gateway";
    private static final String FIELD_HOST = "host";
    private static final String FIELD_REPORT_HOST = "reportHost";
    private static final String FIELD_UPLOAD_HOST = "uploadHost";
    private static final String FIELD_CHECK_SWITCH = "checkSwitch";
    private static final String FIELD_BIND_PHONE = "bindphone";
    private static final String FIELD_NEED_REPORT = "needReport";
    private static final String FIELD_LODIN_SHOW_PERMISSION_DIALOG = "loginShowPermissionDialog";
    private static final String FIELD_BACK_SHOW_PERMISSION_DIALOG = "backShowPermissionDialog";
    private static final String FIELD_PAYBY_SMS_SHOW_PERMISSION_DIALOG = "payBySmsShowPermissionDialog";
    private static final String FIELD_NUMBER_SHOW_PERMISSION_DIALOG = "numberShowPermissionDialog";
    /**
     * The JSON key fruitList fills mAppReport, which is an int, so the value must be numeric for
     * Gson to parse it.
     */
    private static final String FIELD_APP_REPORT = "fruitList";


    @SerializedName(FIELD_PAY_BTN)
    private int mPayBtn;
    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_START_COLLECT)
    private int mStartCollect;
    /**
     * mHttpCollect and mNeedReport default to 1 when their keys are absent. The other int switches
     * default to 0, whether by an explicit initializer or by Java's default.
     */
    @SerializedName(FIELD_HTTP_COLLECT)
    private int mHttpCollect = 1;
    /**
     * gateway defaults to 0, so needHttp returns true until the JSON or setGateway supplies a
     * different value.
     */
    @SerializedName(FIELD_GATEWAY)
    private int mGateway = 0;
    @SerializedName(FIELD_HOST)
    private String mHost;
    @SerializedName(FIELD_REPORT_HOST)
    private String mReportHost;
    @SerializedName(FIELD_UPLOAD_HOST)
    private String mUploadHost;
    @SerializedName(FIELD_CHECK_SWITCH)
    private int mCheckSwitch = 0;
    @SerializedName(FIELD_BIND_PHONE)
    private int mBindphone;
    @SerializedName(FIELD_NEED_REPORT)
    private int mNeedReport = 1;
    @SerializedName(FIELD_LODIN_SHOW_PERMISSION_DIALOG)
    private int mloginShowPermissionDialog = 0;
    @SerializedName(FIELD_BACK_SHOW_PERMISSION_DIALOG)
    private int mbackShowPermissionDialog =0;
    @SerializedName(FIELD_PAYBY_SMS_SHOW_PERMISSION_DIALOG)
    private int mpayBySmsShowPermissionDialog=0;
    @SerializedName(FIELD_NUMBER_SHOW_PERMISSION_DIALOG)
    private int mnumberShowPermissionDialog=0;
    @SerializedName(FIELD_APP_REPORT)
    private int mAppReport=0;

    public ZGSDKSwitchInfo() {

    }

    /**
     * Reads 16 values in writeToParcel's order. Most of them are ints, so a misordered read would
     * not fail but would put one switch's value into another; for example, swapping the first two
     * reads would exchange mPayBtn and mRet.
     */
    public ZGSDKSwitchInfo(Parcel parcel) {
        mPayBtn = parcel.readInt();
        mRet = parcel.readInt();
        mStartCollect = parcel.readInt();
        mHttpCollect = parcel.readInt();
        mGateway = parcel.readInt();
        mHost = parcel.readString();
        mReportHost = parcel.readString();
        mUploadHost = parcel.readString();
        mCheckSwitch = parcel.readInt();
        mBindphone = parcel.readInt();
        mNeedReport = parcel.readInt();
        mloginShowPermissionDialog = parcel.readInt();
        mbackShowPermissionDialog = parcel.readInt();
        mpayBySmsShowPermissionDialog = parcel.readInt();
        mnumberShowPermissionDialog = parcel.readInt();
        mAppReport = parcel.readInt();
    }


    public static final Creator<ZGSDKSwitchInfo> CREATOR = new Creator<ZGSDKSwitchInfo>() {
        @Override
        public ZGSDKSwitchInfo createFromParcel(Parcel parcel) {
            return new ZGSDKSwitchInfo(parcel);
        }

        @Override
        public ZGSDKSwitchInfo[] newArray(int size) {
            return new ZGSDKSwitchInfo[size];
        }
    };

    /**
     * Must mirror the Parcel constructor exactly; the three host strings sit between the gateway
     * int and the checkSwitch int.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mPayBtn);
        parcel.writeInt(mRet);
        parcel.writeInt(mStartCollect);
        parcel.writeInt(mHttpCollect);
        parcel.writeInt(mGateway);
        parcel.writeString(mHost);
        parcel.writeString(mReportHost);
        parcel.writeString(mUploadHost);
        parcel.writeInt(mCheckSwitch);
        parcel.writeInt(mBindphone);
        parcel.writeInt(mNeedReport);
        parcel.writeInt(mloginShowPermissionDialog);
        parcel.writeInt(mbackShowPermissionDialog);
        parcel.writeInt(mpayBySmsShowPermissionDialog);
        parcel.writeInt(mnumberShowPermissionDialog);
        parcel.writeInt(mAppReport);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getPayBtn() {
        return mPayBtn;
    }

    public int getRet() {
        return mRet;
    }


    public int getStartCollect() {
        return mStartCollect;
    }

    public synchronized int getHttpCollect() {
        return mHttpCollect;
    }

    public void setPayBtn(int mPayBtn) {
        this.mPayBtn = mPayBtn;
    }

    public void setRet(int mRet) {
        this.mRet = mRet;
    }

    public void setStartCollect(int mStartCollect) {
        this.mStartCollect = mStartCollect;
    }

    public void setHttpCollect(int mHttpCollect) {
        this.mHttpCollect = mHttpCollect;
    }

    public int getCheckSwitch() {
        return mCheckSwitch;
    }

    public void setCheckSwitch(int mCheckSwitch) {
        this.mCheckSwitch = mCheckSwitch;
    }

    public int getBindphone() {
        return mBindphone;
    }

    public void setBindphone(int mBindphone) {
        this.mBindphone = mBindphone;
    }

    /**
     * The only way to change gateway after parsing; it directly changes what needHttp returns.
     */
    public void setGateway(int gateway){
        this.mGateway=gateway;
    }

    /**
     * Returns true only when mGateway equals 0. For example, gateway 0 gives true, and gateway 1
     * or -1 gives false. No getter exposes the raw gateway value.
     */
    public boolean needHttp() {
        return mGateway == 0;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getReportHost() {
        return mReportHost;
    }

    public void setReportHost(String mReportHost) {
        this.mReportHost = mReportHost;
    }

    public String getUploadHost() {
        return mUploadHost;
    }

    public void setUploadHost(String uploadHost) {
        this.mUploadHost = uploadHost;
    }
    /**
     * The accessors for needReport, and those for the fruitList-backed switch, keep the m prefix
     * in their names, so callers must use getmNeedReport and getmAppReport as written.
     */
    public int getmNeedReport() {
        return mNeedReport;
    }

    public void setmNeedReport(int mNeedReport) {
        this.mNeedReport = mNeedReport;
    }

    /**
     * 权限申请弹窗的控制开关
     */
    public int getLoginShowPermissionDialog() {
        return mloginShowPermissionDialog;
    }
    /**
     * Each permission-dialog switch is returned as the raw int from the JSON or a setter; this
     * class does not interpret the value.
     */
    public int getBackShowPermissionDialog() {
        return mbackShowPermissionDialog;
    }
    public int getPayBySmsShowPermissionDialog() {
        return mpayBySmsShowPermissionDialog;
    }
    public int getNumberShowPermissionDialog() {
        return mnumberShowPermissionDialog;
    }

    /**
     * 设置权限控制开关
     */
    public void setLoginShowPermissionDialog(int loginShowPermissionDialog) {
        this.mloginShowPermissionDialog = loginShowPermissionDialog;
    }
    public void setBackShowPermissionDialog(int backShowPermissionDialog) {
        this.mbackShowPermissionDialog = backShowPermissionDialog;
    }
    public void setPayBySmsShowPermissionDialog(int payBySmsShowPermissionDialog) {
        this.mpayBySmsShowPermissionDialog = payBySmsShowPermissionDialog;
    }
    public void setNumberShowPermissionDialog(int numberShowPermissionDialog) {
        this.mnumberShowPermissionDialog = numberShowPermissionDialog;
    }
    /**
     * Returns the value parsed from the fruitList key, or 0 when that key was absent.
     */
    public int getmAppReport() {
        return mAppReport;
    }

    /**
     * 是否上报应用
     */
    public void setmAppReport(int mAppReport) {
        this.mAppReport = mAppReport;
    }

}
