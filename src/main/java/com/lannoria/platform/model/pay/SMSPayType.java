package com.lannoria.platform.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain model for one SMS pay response, filled by Gson from the JSON keys below and passed between
 * components as a Parcelable.
 */
@Keep
public class SMSPayType implements Parcelable {

    /**
     * These constants are the JSON keys. Renaming a Java field is harmless, but changing a
     * constant changes which key is read.
     */
    private static final String FIELD_PAY_INFO = "payInfo";
    private static final String FIELD_PAY_CANCEL_POPUP = "payCancelPopup";

    private static final String FIELD_EXTRA_FLAG = "extraFlag";
    private static final String FIELD_POP_TYPE = "popType";
    private static final String FIELD_MSG = "msg";
    private static final String FIELD_PAY_STYLE = "payStyle";
    private static final String FIELD_IS_MOBILE = "isMobile";
    private static final String FIELD_CARRIER = "carrier";
    private static final String FIELD_CONFIRM = "confirm";
    private static final String FIELD_XMSG = "xmsg";
    private static final String FIELD_PAYMENT_ID = "paymentId";
    private static final String FIELD_RET = "ret";
    private static final String FIELD_PAY_TYPE = "payType";
    private static final String FIELD_HTML_MSG = "htmlMsg";
    private static final String FIELD_PAY_BTN = "payBtn";
    private static final String FIELD_SHOW_CONFIRM = "showConfirm";
    private static final String FIELD_ID_VERIFY = "idVerify";

    public static final Creator<SMSPayType> CREATOR = new Creator<SMSPayType>() {
        @Override
        public SMSPayType createFromParcel(Parcel source) {
            return new SMSPayType(source);
        }

        @Override
        public SMSPayType[] newArray(int size) {
            return new SMSPayType[size];
        }
    };
    /**
     * Missing JSON keys leave Java defaults: false, 0 or null.
     */
    @SerializedName(FIELD_EXTRA_FLAG)
    private boolean mExtraFlag;
    @SerializedName(FIELD_POP_TYPE)
    private int mPopType;
    @SerializedName(FIELD_MSG)
    private String mMsg;
    @SerializedName(FIELD_PAY_STYLE)
    private int mPayStyle;
    @SerializedName(FIELD_IS_MOBILE)
    private boolean mIsMobile;
    @SerializedName(FIELD_PAY_INFO)
    private List<SMSPayInfo> mPayInfos;
    @SerializedName(FIELD_CARRIER)
    private String mCarrier;
    @SerializedName(FIELD_CONFIRM)
    private boolean mConfirm;
    @SerializedName(FIELD_XMSG)
    private String mXmsg;
    @SerializedName(FIELD_PAYMENT_ID)
    private String mPaymentId;
    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_PAY_TYPE)
    private int mPayType;
    @SerializedName(FIELD_HTML_MSG)
    private String mHtmlMsg;
    @SerializedName(FIELD_PAY_CANCEL_POPUP)
    private boolean mPayCancelPopUp;
    @SerializedName(FIELD_PAY_BTN)
    private int mPayBtn;
    /**
     * Arrives as an int, not a boolean; see isShowConfirm for how it is read.
     */
    @SerializedName(FIELD_SHOW_CONFIRM)
    private int mShowConfirm;
    @SerializedName(FIELD_ID_VERIFY)
    private int mIdVerify;

    /**
     * No-arg constructor for Gson and for callers that fill the object through setters.
     */
    public SMSPayType() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered must change both methods together, or every later field is misread.
     */
    public SMSPayType(Parcel source) {
        // Booleans travel as ints; only 1 reads as true, so any other value becomes false.
        mExtraFlag = source.readInt() == 1;
        mPopType = source.readInt();
        mMsg = source.readString();
        mPayStyle = source.readInt();
        mIsMobile = source.readInt() == 1;
        // A fresh list is filled here, so mPayInfos is never null after unparceling, even if it
        // was null when the JSON was parsed.
        mPayInfos = new ArrayList<>();
        source.readTypedList(mPayInfos, SMSPayInfo.CREATOR);
        mCarrier = source.readString();
        mConfirm = source.readInt() == 1;
        mXmsg = source.readString();
        mPaymentId = source.readString();
        mRet = source.readInt();
        mPayType = source.readInt();
        mHtmlMsg = source.readString();
        mPayCancelPopUp = source.readInt() == 1;
        mPayBtn = source.readInt();
        mShowConfirm = source.readInt();
        mIdVerify = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public boolean getExtraFlag() {
        return mExtraFlag;
    }

    public String getHtmlMsg() {
        return mHtmlMsg;
    }

    public int getIdVerify() {
        return mIdVerify;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getPayBtn() {
        return mPayBtn;
    }

    /**
     * Returns the live list, not a copy; changes made by callers are seen by this object.
     */
    public List<SMSPayInfo> getPayInfos() {
        return mPayInfos;
    }

    public int getPayStyle() {
        return mPayStyle;
    }

    public int getPayType() {
        return mPayType;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public int getPopType() {
        return mPopType;
    }

    public int getRet() {
        return mRet;
    }

    public int getShowConfirm() {
        return mShowConfirm;
    }

    public String getXmsg() {
        return mXmsg;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    public boolean isIsMobile() {
        return mIsMobile;
    }

    public boolean isPayCancelPopUp() {
        return mPayCancelPopUp;
    }

    /**
     * True only when the raw value is exactly 1, so 2 or -1 both read as false. getShowConfirm
     * returns the raw int.
     */
    public boolean isShowConfirm() {
        return mShowConfirm == 1;
    }

    public void setCarrier(String carrier) {
        this.mCarrier = carrier;
    }

    public void setConfirm(boolean confirm) {
        this.mConfirm = confirm;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.mExtraFlag = extraFlag;
    }

    public void setHtmlMsg(String htmlMsg) {
        this.mHtmlMsg = htmlMsg;
    }

    public void setIdVerify(int idVerify) {
        this.mIdVerify = idVerify;
    }

    public void setIsMobile(boolean isMobile) {
        this.mIsMobile = isMobile;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public void setPayBtn(int payBtn) {
        this.mPayBtn = payBtn;
    }

    public void setPayCancelPopUp(boolean payCancelPopUp) {
        this.mPayCancelPopUp = payCancelPopUp;
    }

    public void setPayInfos(List<SMSPayInfo> payInfos) {
        this.mPayInfos = payInfos;
    }

    public void setPayStyle(int payStyle) {
        this.mPayStyle = payStyle;
    }

    public void setPayType(int payType) {
        this.mPayType = payType;
    }

    public void setPaymentId(String paymentId) {
        this.mPaymentId = paymentId;
    }

    public void setPopType(int popType) {
        this.mPopType = popType;
    }

    public void setRet(int ret) {
        this.mRet = ret;
    }

    public void setShowConfirm(int showConfirm) {
        this.mShowConfirm = showConfirm;
    }

    public void setXmsg(String xmsg) {
        this.mXmsg = xmsg;
    }

    /**
     * Write order is the parcel contract and must mirror the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mExtraFlag ? 1 : 0);
        dest.writeInt(mPopType);
        dest.writeString(mMsg);
        dest.writeInt(mPayStyle);
        dest.writeInt(mIsMobile ? 1 : 0);
        // Each SMSPayInfo is written through its own writeToParcel and read back with
        // SMSPayInfo.CREATOR.
        dest.writeTypedList(mPayInfos);
        dest.writeString(mCarrier);
        dest.writeInt(mConfirm ? 1 : 0);
        dest.writeString(mXmsg);
        dest.writeString(mPaymentId);
        dest.writeInt(mRet);
        dest.writeInt(mPayType);
        dest.writeString(mHtmlMsg);
        dest.writeInt(mPayCancelPopUp ? 1 : 0);
        dest.writeInt(mPayBtn);
        dest.writeInt(mShowConfirm);
        dest.writeInt(mIdVerify);
    }


}
