/*
 * Holds the parameters of one SMS-based payment, filled by Gson from the JSON keys named in the
 * constants or by setters, and copied between components as a Parcelable. The class only stores
 * values. Nothing in it interprets or converts a field, so fields such as mEnc and mPayCode are
 * exposed exactly as received. The Parcel constructor and writeToParcel must move the same 22
 * values in the same order, with booleans encoded as the int 1 or 0. mStep and mReportRet sit
 * outside both the JSON mapping and the parcel.
 */
package com.lannoria.platform.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

@Keep
public class SMSPayInfo implements Parcelable {

    private static final String FIELD_PAYMENT_ID = "paymentId";
    private static final String FIELD_MSG = "msg";
    private static final String FIELD_PAY_TYPE = "payType";
    private static final String FIELD_PAY_CODE = "payCode";
    private static final String FIELD_MONEY = "money";
    private static final String FIELD_CODE_NUM = "codeNum";
    private static final String FIELD_RECV_NO = "recvNo";
    private static final String FIELD_SO = "so";
    private static final String FIELD_DMOBILE = "dmobile";
    private static final String FIELD_DYNAMIC_COMMAND = "dynamicCommand";// 是否动态指令计费
    private static final String FIELD_INTERCEPT = "intercept";
    private static final String FIELD_INTERCEPTNUM = "interceptnum";
    private static final String FIELD_SUBPAYMENT_ID = "subpaymentId";
    private static final String FIELD_LOGIN_COMMAND = "smsLgCommand";
    private static final String FIELD_ENC = "enc";
    private static final String FIELD_DEST_POST = "destPort";
    private static final String FIELD_DATA_TYPE = "dataType";
    private static final String FIELD_CONFIRM = "confirm";
    private static final String FIELD_REPLY_NO = "replyNo";
    private static final String FIELD_REPLY_MSG = "replyMsg";
    private static final String FIELD_SMS_FLAG = "smsFlag";
    private static final String FIELD_SERIAL_CMD = "serialCmd";

    private int mStep;
    private String mReportRet;

    @SerializedName(FIELD_SUBPAYMENT_ID)
    private String mSubpaymentId;
    @SerializedName(FIELD_INTERCEPTNUM)
    private String mInterceptnum;
    @SerializedName(FIELD_DMOBILE)
    private String mDmobile;
    @SerializedName(FIELD_PAY_CODE)
    private String mPayCode;
    /**
     * Stored as a double both in JSON and in the Parcel. writeDouble and readDouble keep the exact
     * bits, so a round trip returns the same value Gson parsed.
     */
    @SerializedName(FIELD_MONEY)
    private double mMoney;
    @SerializedName(FIELD_DYNAMIC_COMMAND)
    private boolean mDynamicCommand;
    @SerializedName(FIELD_CODE_NUM)
    private int mCodeNum;
    @SerializedName(FIELD_PAY_TYPE)
    private int mPayType;
    @SerializedName(FIELD_LOGIN_COMMAND)
    private boolean mLoginCommand;
    /**
     * Held as received. Unlike the payInfo handling in SDKPayInfo and SDKPayType, no method here
     * acts on it or decodes mPayCode.
     */
    @SerializedName(FIELD_ENC)
    private String mEnc;
    @SerializedName(FIELD_DATA_TYPE)
    private String mDataType;
    @SerializedName(FIELD_DEST_POST)
    private int mDestPort;
    @SerializedName(FIELD_CONFIRM)
    private boolean mConfirm;
    @SerializedName(FIELD_MSG)
    private String mMsg;
    @SerializedName(FIELD_SMS_FLAG)
    private boolean mSmsFlag;
    @SerializedName(FIELD_SO)
    private String mSo;
    @SerializedName(FIELD_PAYMENT_ID)
    private String mPaymentId;
    @SerializedName(FIELD_RECV_NO)
    private String mRecvNo;
    @SerializedName(FIELD_REPLY_MSG)
    private String mReplyMsg;
    @SerializedName(FIELD_REPLY_NO)
    private String mReplyNo;
    @SerializedName(FIELD_SERIAL_CMD)
    private boolean mSerialCmd;
    /**
     * The JSON key is "intercept", while the field, getter and setter use the spelling Itercept.
     * Search by the key constant when tracing where it is set.
     */
    @SerializedName(FIELD_INTERCEPT)
    private boolean mItercept;

    public static final Creator<SMSPayInfo> CREATOR = new Creator<SMSPayInfo>() {
        @Override
        public SMSPayInfo createFromParcel(Parcel source) {
            return new SMSPayInfo(source);
        }

        @Override
        public SMSPayInfo[] newArray(int size) {
            return new SMSPayInfo[size];
        }
    };

    /**
     * Gson can build instances through this constructor. Fields whose keys are absent from the
     * JSON keep Java defaults: 0, 0.0, false or null.
     */
    public SMSPayInfo() {
    }

    /**
     * Reads in the exact order of writeToParcel: strings, then mMoney as a double, then a mix of
     * ints and strings. A new field must be added at the same position on both sides, or every
     * later value lands in the wrong field.
     */
    public SMSPayInfo(Parcel in) {
        mSubpaymentId = in.readString();
        mInterceptnum = in.readString();
        mDmobile = in.readString();
        mPayCode = in.readString();
        mMoney = in.readDouble();
        // Each boolean is read as an int and is true only when it equals 1, which matches the
        // 1-or-0 writes in writeToParcel.
        mDynamicCommand = in.readInt() == 1;
        mCodeNum = in.readInt();
        mPayType = in.readInt();
        mLoginCommand = in.readInt() == 1;
        mEnc = in.readString();
        mDataType = in.readString();
        mDestPort = in.readInt();
        mConfirm = in.readInt() == 1;
        mMsg = in.readString();
        mSmsFlag = in.readInt() == 1;
        mSo = in.readString();
        mPaymentId = in.readString();
        mRecvNo = in.readString();
        mReplyMsg = in.readString();
        mReplyNo = in.readString();
        mSerialCmd = in.readInt() == 1;
        mItercept = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSubpaymentId);
        dest.writeString(mInterceptnum);
        dest.writeString(mDmobile);
        dest.writeString(mPayCode);
        dest.writeDouble(mMoney);
        dest.writeInt(mDynamicCommand ? 1 : 0);
        dest.writeInt(mCodeNum);
        dest.writeInt(mPayType);
        dest.writeInt(mLoginCommand ? 1 : 0);
        dest.writeString(mEnc);
        dest.writeString(mDataType);
        dest.writeInt(mDestPort);
        dest.writeInt(mConfirm ? 1 : 0);
        dest.writeString(mMsg);
        dest.writeInt(mSmsFlag ? 1 : 0);
        dest.writeString(mSo);
        dest.writeString(mPaymentId);
        dest.writeString(mRecvNo);
        dest.writeString(mReplyMsg);
        dest.writeString(mReplyNo);
        dest.writeInt(mSerialCmd ? 1 : 0);
        dest.writeInt(mItercept ? 1 : 0);
    }

    public int getCodeNum() {
        return mCodeNum;
    }

    public String getDataType() {
        return mDataType;
    }

    public int getDestPort() {
        return mDestPort;
    }

    public String getDmobile() {
        return mDmobile;
    }

    public String getEnc() {
        return mEnc;
    }

    public String getInterceptnum() {
        return mInterceptnum;
    }

    public double getMoney() {
        return mMoney;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public int getPayType() {
        return mPayType;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public String getRecvNo() {
        return mRecvNo;
    }

    public String getReplyMsg() {
        return mReplyMsg;
    }

    public String getReplyNo() {
        return mReplyNo;
    }

    /**
     * Returns the last value given to setReportRet, or null on a new or Parcel-built instance,
     * since the field is never parceled or mapped from JSON.
     */
    public String getReportRet() {
        return mReportRet;
    }

    public String getSo() {
        return mSo;
    }

    /**
     * Returns the last value given to setStep, or 0 on a new or Parcel-built instance, for the
     * same reason as mReportRet.
     */
    public int getStep() {
        return mStep;
    }

    public String getSubpaymentId() {
        return mSubpaymentId;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    public boolean isDynamicCommand() {
        return mDynamicCommand;
    }

    public boolean isItercept() {
        return mItercept;
    }

    public boolean isLoginCommand() {
        return mLoginCommand;
    }

    public boolean isSerialCmd() {
        return mSerialCmd;
    }

    public boolean isSmsFlag() {
        return mSmsFlag;
    }

    public void setCodeNum(int codeNum) {
        mCodeNum = codeNum;
    }

    public void setConfirm(boolean confirm) {
        mConfirm = confirm;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setDestPort(int destPort) {
        mDestPort = destPort;
    }

    public void setDmobile(String dmobile) {
        mDmobile = dmobile;
    }

    public void setDynamicCommand(boolean dynamicCommand) {
        mDynamicCommand = dynamicCommand;
    }

    public void setEnc(String enc) {
        mEnc = enc;
    }

    public void setInterceptnum(String interceptnum) {
        mInterceptnum = interceptnum;
    }

    public void setItercept(boolean itercept) {
        mItercept = itercept;
    }

    public void setLoginCommand(boolean loginCommand) {
        mLoginCommand = loginCommand;
    }

    public void setMoney(double money) {
        mMoney = money;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setPayCode(String payCode) {
        mPayCode = payCode;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    public void setRecvNo(String recvNo) {
        mRecvNo = recvNo;
    }

    public void setReplyMsg(String replyMsg) {
        mReplyMsg = replyMsg;
    }

    public void setReplyNo(String replyNo) {
        mReplyNo = replyNo;
    }

    public void setReportRet(String reportRet) {
        mReportRet = reportRet;
    }

    public void setSerialCmd(boolean serialCmd) {
        mSerialCmd = serialCmd;
    }

    public void setSmsFlag(boolean smsFlag) {
        mSmsFlag = smsFlag;
    }

    public void setSo(String so) {
        mSo = so;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setSubpaymentId(String subpaymentId) {
        mSubpaymentId = subpaymentId;
    }

}
