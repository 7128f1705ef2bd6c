/*
 * Holds one payment response, filled by Gson through the @SerializedName keys or by hand through
 * setters, and passes it between Android components as a Parcelable. The "payInfo" object arrives
 * as a Gson JsonObject. getPayInfo turns it into an org.json JSONObject on first use and caches
 * it. writeToParcel sends only that converted form, so an instance built from a Parcel has the
 * JSONObject and no JsonObject. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order with the same types.
 */
package com.lannoria.platform.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melrevo.security.Base64Utils;
import com.melrevo.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPayInfo implements Parcelable {

    private static final String FIELD_RET = "ret";
    private static final String FIELD_PAYMENT_ID = "paymentId";
    private static final String FIELD_PAY_TYPE = "payType";
    private static final String FIELD_PAY_INFO = "payInfo";
    private static final String FIELD_TIPS_TYPE = "tipsType";
    private static final String FIELD_PAY_BTN = "payBtn";
    private static final String FIELD_PAY_BY_NAME = "payByName";
    private static final String FIELD_ID_VERIFY = "idVerify";
    private static final String FIELD_CONFIRM = "confirm";

    @SerializedName(FIELD_RET)
    private int mRet;
    @SerializedName(FIELD_PAYMENT_ID)
    private String mPaymentId;
    @SerializedName(FIELD_PAY_TYPE)
    private int mPayType;
    @SerializedName(FIELD_PAY_INFO)
    private JsonObject mPayInfoJson;
    /**
     * Cached converted form of mPayInfoJson. Once it is set by getPayInfo, setPayInfo or the
     * Parcel constructor, getPayInfo returns it unchanged and stops looking at mPayInfoJson.
     */
    private JSONObject mPayInfo;
    @SerializedName(FIELD_TIPS_TYPE)
    private int mTipsType;
    @SerializedName(FIELD_PAY_BTN)
    private int mPayBtn;
    @SerializedName(FIELD_PAY_BY_NAME)
    private String mPayByName;
    @SerializedName(FIELD_ID_VERIFY)
    private int mIdVerify;
    @SerializedName(FIELD_CONFIRM)
    private boolean mConfirm;

    public static final Creator<SDKPayInfo> CREATOR = new Creator<SDKPayInfo>() {
        @Override
        public SDKPayInfo createFromParcel(Parcel source) {
            return new SDKPayInfo(source);
        }

        @Override
        public SDKPayInfo[] newArray(int size) {
            return new SDKPayInfo[size];
        }
    };

    public SDKPayInfo() {
    }

    /**
     * Reads values in the order writeToParcel writes them: int, string, int, string, int, int,
     * string, int, byte. Changing the order on one side only shifts every later read onto the
     * wrong field. The payInfo string goes through JSONUtils.string2JSON, so mPayInfoJson stays
     * null here.
     */
    public SDKPayInfo(Parcel in) {
        mRet = in.readInt();
        mPaymentId = in.readString();
        mPayType = in.readInt();
        mPayInfo = JSONUtils.string2JSON(in.readString());
        mTipsType = in.readInt();
        mPayBtn = in.readInt();
        mPayByName = in.readString();
        mIdVerify = in.readInt();
        // The boolean travels as a single byte written as 1 or 0. Any nonzero byte reads back as
        // true.
        mConfirm = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRet);
        dest.writeString(mPaymentId);
        dest.writeInt(mPayType);
        // Writes the decoded object, converting the Gson object first if needed. When neither exists it
        // writes null, so the slot is always present.
        JSONObject payInfo = getPayInfo();
        dest.writeString(payInfo != null ? payInfo.toString() : null);
        dest.writeInt(mTipsType);
        dest.writeInt(mPayBtn);
        dest.writeString(mPayByName);
        dest.writeInt(mIdVerify);
        dest.writeByte((byte) (mConfirm ? 1 : 0));
    }

    public int getIdVerify() {
        return mIdVerify;
    }

    public int getPayBtn() {
        return mPayBtn;
    }

    public String getPayByName() {
        return mPayByName;
    }

    /**
     * Converts lazily and only while no cached object exists. If the object's "enc" value equals
     * "base64", its "payCode" is replaced by the decoded bytes as a platform-charset String and
     * "enc" is removed. A nonzero mTipsType is then copied in under "tipsType". For example,
     * {"enc":"base64","payCode":P} with mTipsType 2 becomes {"payCode":decoded P,"tipsType":2}.
     * Because the result is cached, a later setTipsType does not change the returned object.
     */
    public JSONObject getPayInfo() {
        if(mPayInfo == null && mPayInfoJson != null) {
            mPayInfo = JSONUtils.string2JSON(mPayInfoJson.toString());
            if(mPayInfo != null && "base64".equals(mPayInfo.opt("enc"))){
                try {
                    byte[] payCode = Base64Utils.decode(mPayInfo.optString("payCode"));
                    mPayInfo.put("payCode", new String(payCode));
                    mPayInfo.remove("enc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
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

    public int getPayType() {
        return mPayType;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public int getRet() {
        return mRet;
    }

    public int getTipsType() {
        return mTipsType;
    }

    public boolean isConfirm() {
        return mConfirm;
    }

    public void setConfirm(boolean confirm) {
        mConfirm = confirm;
    }

    public void setIdVerify(int idVerify) {
        mIdVerify = idVerify;
    }

    public void setPayBtn(int payBtn) {
        mPayBtn = payBtn;
    }

    public void setPayByName(String payByName) {
        mPayByName = payByName;
    }

    /**
     * Replaces the cache directly. Passing null makes the next getPayInfo rebuild it from
     * mPayInfoJson, if that is present.
     */
    public void setPayInfo(JSONObject payInfo) {
        mPayInfo = payInfo;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    public void setRet(int ret) {
        mRet = ret;
    }

    public void setTipsType(int tipsType) {
        mTipsType = tipsType;
    }

}
