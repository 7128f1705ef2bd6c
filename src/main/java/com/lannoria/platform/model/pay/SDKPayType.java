/*
 * Holds a payment-method response that controls how a purchase is presented: display style,
 * carrier, prompt texts, confirmation flags and the billing object. It is filled by Gson through
 * the @SerializedName keys or by setters, and copied across components as a Parcelable. The JSON
 * "payInfo" key holds a list. Only its first element is ever turned into an org.json JSONObject,
 * lazily by getPayInfo, and that cached object is the only billing data written to a Parcel. The
 * Parcel constructor and writeToParcel must list the same 19 values in the same order with the
 * same encodings.
 */
package com.lannoria.platform.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;
import com.melrevo.security.Base64Utils;
import com.melrevo.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class SDKPayType implements Parcelable {

    private static final String FIELD_POP_TYPE = "popType";
    private static final String FIELD_IS_OFFLINE = "isoffline";
    private static final String FIELD_RET = "ret";
    private static final String FIELD_PAY_STYLE = "payStyle";
    private static final String FIELD_CARRIER = "carrier";
    private static final String FIELD_PAYMENT_ID = "paymentId";
    private static final String FIELD_PAY_TYPE = "payType";
    private static final String FIELD_XMSG = "xmsg";
    private static final String FIELD_HTML_MSG = "htmlMsg";
    private static final String FIELD_PAY_INFO = "payInfo";
    private static final String FIELD_TIPS_TYPE = "tipsType";
    private static final String FIELD_PAY_TIP = "payTip";
    private static final String FIELD_PAY_CANCEL_POPUP = "payCancelPopup";
    private static final String FIELD_PAY_BTN = "payBtn";
    private static final String FIELD_PAY_BY_NAME = "payByName";
    private static final String FIELD_ID_VERIFY = "idVerify";
    private static final String FIELD_CONFIRM = "confirm";
    private static final String FIELD_SHOW_CONFIRM = "showConfirm";
    private static final String FIELD_CARRIR_SHOW = "carrirShow";

    @SerializedName(FIELD_POP_TYPE)
    private int mPopType;
    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_PAY_STYLE)
    private int mPayStyle;// 不同的支付显示样式
    @SerializedName(FIELD_CARRIER)
    private String mCarrier;// 运营商类型
    @SerializedName(FIELD_PAYMENT_ID)
    private String mPaymentId;// 支付活动id
    @SerializedName(FIELD_PAY_TYPE)
    private int mPayType;// 支付方式
    /**
     * 支付提示信息，确认购买
     */
    @SerializedName(FIELD_XMSG)
    private String mXmsg;
    @SerializedName(FIELD_HTML_MSG)
    private String mHtmlMsg;
    /**
     * Only index 0 is read, by getPayInfo. Any further entries are ignored and are not carried
     * through a Parcel.
     */
    @SerializedName(FIELD_PAY_INFO)
    private List<JsonObject> mPayInfos;// 计费信息
    /**
     * Cached converted billing object. Once it is non-null, getPayInfo returns it without looking
     * at mPayInfos again.
     */
    private JSONObject mPayInfo;
    @SerializedName(FIELD_TIPS_TYPE)
    private int mTipsType; // 是否需要计费确认
    @SerializedName(FIELD_PAY_TIP)
    private String mPayTip;// 点击取消支付时所弹出的信息
    @SerializedName(FIELD_PAY_CANCEL_POPUP)
    private boolean mPayCancelPopUp;// 服务端控制开关的计费弹框
    @SerializedName(FIELD_PAY_BTN)
    private int mPayBtn;
    @SerializedName(FIELD_PAY_BY_NAME)
    private String mPayByName;
    @SerializedName(FIELD_IS_OFFLINE)
    private int mIsOffline;// 是否离线计费
    @SerializedName(FIELD_ID_VERIFY)
    private int mIdVerify;//1话费支付失败时用户手动匹配订单与账号。0不需要匹配
    @SerializedName(FIELD_CONFIRM)
    private boolean mConfirm;//true则显示计费确认对话框
    @SerializedName(FIELD_SHOW_CONFIRM)
    private int mShowConfirm;//是否显示确认，1为显示
    @SerializedName(FIELD_CARRIR_SHOW)
    private int mCarrirShow;//运营商显示，0不用显示，1需要显示

    public static final Creator<SDKPayType> CREATOR = new Creator<SDKPayType>() {
        @Override
        public SDKPayType createFromParcel(Parcel source) {
            return new SDKPayType(source);
        }

        @Override
        public SDKPayType[] newArray(int size) {
            return new SDKPayType[size];
        }
    };

    public SDKPayType() {
    }

    /**
     * Reads in the exact order of writeToParcel. The billing object comes back as a string parsed
     * by JSONUtils.string2JSON, so mPayInfos stays null on a Parcel-built copy and getPayInfo
     * returns this parsed object.
     */
    public SDKPayType(Parcel in) {
        mPopType = in.readInt();
        mRet = in.readInt();
        mPayStyle = in.readInt();
        mCarrier = in.readString();
        mPaymentId = in.readString();
        mPayType = in.readInt();
        mXmsg = in.readString();
        mHtmlMsg = in.readString();
        mPayInfo = JSONUtils.string2JSON(in.readString());
        mTipsType = in.readInt();
        mPayTip = in.readString();
        // Booleans travel as ints, and only exactly 1 reads as true. This differs from SDKPayInfo,
        // which uses a byte and treats any nonzero value as true.
        mPayCancelPopUp = in.readInt() == 1;
        mPayBtn = in.readInt();
        mPayByName = in.readString();
        mShowConfirm = in.readInt();
        mCarrirShow = in.readInt();
        mIsOffline = in.readInt();
        mIdVerify = in.readInt();
        mConfirm = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPopType);
        dest.writeInt(mRet);
        dest.writeInt(mPayStyle);
        dest.writeString(mCarrier);
        dest.writeString(mPaymentId);
        dest.writeInt(mPayType);
        dest.writeString(mXmsg);
        dest.writeString(mHtmlMsg);
        // The call is made for its side effect: it fills mPayInfo from mPayInfos when needed, so
        // the next line can read the field directly and knows it is non-null.
        if (getPayInfo() != null) {
            dest.writeString(mPayInfo.toString());
        } else {
            // keep the slot so the reader stays aligned
            dest.writeString(null);
        }
        dest.writeInt(mTipsType);
        dest.writeString(mPayTip);
        dest.writeInt(mPayCancelPopUp ? 1 : 0);
        dest.writeInt(mPayBtn);
        dest.writeString(mPayByName);
        dest.writeInt(mShowConfirm);
        dest.writeInt(mCarrirShow);
        dest.writeInt(mIsOffline);
        dest.writeInt(mIdVerify);
        dest.writeInt(mConfirm ? 1 : 0);
    }

    public String getCarrier() {
        return mCarrier;
    }

    public int getCarrirShow() {
        return mCarrirShow;
    }

    public String getHtmlMsg() {
        return mHtmlMsg;
    }

    public int getIdVerify() {
        return mIdVerify;
    }

    public int getIsOffline() {
        return mIsOffline;
    }

    public int getPayBtn() {
        return mPayBtn;
    }

    public String getPayByName() {
        return mPayByName;
    }

    /**
     * Converts only when there is no cache and the list has at least one element. A null or empty
     * list leaves the result as whatever mPayInfo already holds, possibly null. For the first
     * element, an "enc" of "base64" causes "payCode" to be decoded to a platform-charset String
     * and "enc" to be removed. A nonzero mTipsType is added as "tipsType". For example, list
     * [{"payCode":"X"}] with mTipsType 0 returns {"payCode":"X"} unchanged.
     */
    public JSONObject getPayInfo() {
        if (mPayInfo == null && mPayInfos != null && mPayInfos.size() > 0) {
            mPayInfo = JSONUtils.string2JSON(mPayInfos.get(0).toString());
            if (mPayInfo != null && "base64".equals(mPayInfo.opt("enc"))) {
                try {
                    byte[] payCode = Base64Utils.decode(mPayInfo.optString("payCode"));
                    mPayInfo.put("payCode", new String(payCode));
                    mPayInfo.remove("enc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The value of mTipsType at first conversion is frozen into the cached object. A later
            // setTipsType changes getTipsType but not the object that getPayInfo returns.
            if (mTipsType != 0) {
                try {
                    mPayInfo.put("tipsType", mTipsType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mPayInfo;
    }

    public int getPayStyle() {
        return mPayStyle;
    }

    public String getPayTip() {
        return mPayTip;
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

    public int getTipsType() {
        return mTipsType;
    }

    public String getXmsg() {
        return mXmsg;
    }

    /**
     * Only the value 1 counts as shown. Any other stored value, such as 2, gives false here, while
     * getCarrirShow still returns the raw int.
     */
    public boolean isCarrirShow() {
        return mCarrirShow == 1;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    public boolean isPayCancelPopUp() {
        return mPayCancelPopUp;
    }

    /**
     * As with isCarrirShow, only 1 gives true. Use getShowConfirm when a maintainer needs the raw
     * value.
     */
    public boolean isShowConfirm() {
        return mShowConfirm == 1;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public void setCarrirShow(int carrirShow) {
        mCarrirShow = carrirShow;
    }

    public void setConfirm(boolean confirm) {
        mConfirm = confirm;
    }

    public void setHtmlMsg(String htmlMsg) {
        mHtmlMsg = htmlMsg;
    }

    public void setIdVerify(int idVerify) {
        mIdVerify = idVerify;
    }

    public void setIsOffline(int isOffline) {
        mIsOffline = isOffline;
    }

    public void setPayBtn(int payBtn) {
        mPayBtn = payBtn;
    }

    public void setPayByName(String payByName) {
        mPayByName = payByName;
    }

    public void setPayCancelPopUp(boolean payCancelPopUp) {
        mPayCancelPopUp = payCancelPopUp;
    }

    /**
     * Overwrites the cache. Setting null lets the next getPayInfo rebuild it from the first list
     * element, if there is one.
     */
    public void setPayInfo(JSONObject payInfo) {
        mPayInfo = payInfo;
    }

    public void setPayStyle(int payStyle) {
        mPayStyle = payStyle;
    }

    public void setPayTip(String payTip) {
        mPayTip = payTip;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    public void setPopType(int popType) {
        mPopType = popType;
    }

    public void setRet(int ret) {
        mRet = ret;
    }

    public void setShowConfirm(int showConfirm) {
        mShowConfirm = showConfirm;
    }

    public void setTipsType(int tipsType) {
        mTipsType = tipsType;
    }

    public void setXmsg(String xmsg) {
        mXmsg = xmsg;
    }

}
