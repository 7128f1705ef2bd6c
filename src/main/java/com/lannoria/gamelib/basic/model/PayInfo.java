/*
 * Holds the description of one purchase: the goods' identity and text, the unit and previous
 * price, the count, the buyer id, scene data and third-party popup and SDK settings. Most fields
 * carry a @SerializedName key, so Gson can map a JSON object onto an instance and back. The used
 * pay type, pay form and after-first-pay flag have no key constant and are set directly by calling
 * code. The class is a mutable bean of plain getters and setters. getTotalPrice is the only method
 * that computes a value, and it also normalises the stored goods count.
 */
package com.lannoria.gamelib.basic.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {

    private static final String FIELD_COIN                  = "coin";
    private static final String FIELD_EXTRA                 = "extra";
    private static final String FIELD_FLAG                  = "flag";
    private static final String FIELD_GOODSCOUNT            = "goodscount";
    private static final String FIELD_GOODSDESC             = "goodsdesc";
    private static final String FIELD_GOODSFILE             = "goodsfile";
    private static final String FIELD_GOODSID               = "goodsid";
    private static final String FIELD_GOODSNAME             = "goodsname";
    private static final String FIELD_GOODTYPE              = "goodtype";
    private static final String FIELD_NEEDPROTECT           = "needprotect";
    /**
     * The key is "itemtype" while the field it names is mNetworkType, so JSON input must use
     * "itemtype" to fill getNetworkType.
     */
    private static final String FIELD_NETWORK_TYPE          = "itemtype";
    private static final String FIELD_NOTE                  = "note";
    private static final String FIELD_PASSFIELD             = "passfield";
    private static final String FIELD_PERSONALIZED          = "personalized";
    private static final String FIELD_POSITIVE_SCENE        = "positive_scene";
    private static final String FIELD_PREPRICE              = "preprice";
    private static final String FIELD_PRICE                 = "price";
    private static final String FIELD_USERID                = "userid";
    private static final String FIELD_PAY_SCENE_ID          = "pay_scene_id";
    private static final String FIELD_SCENE_DETAIL          = "scene_detail";
    private static final String FIELD_WITHOUT_UI            = "without_ui";
    private static final String FIELD_THIRD_POPUP_TYPE      = "third_popup_type";
    private static final String FIELD_THIRD_SDK_TYPE        = "third_party_type";

    @SerializedName(FIELD_COIN)
    private int    mCoin;
    @SerializedName(FIELD_EXTRA)
    private String mExtra;
    @SerializedName(FIELD_FLAG)
    private int    mFlag;
    @SerializedName(FIELD_GOODSCOUNT)
    private int    mGoodscount;
    @SerializedName(FIELD_GOODSDESC)
    private String mGoodsdesc;
    @SerializedName(FIELD_GOODSFILE)
    private String mGoodsfile;
    @SerializedName(FIELD_GOODSID)
    private int    mGoodsid;
    @SerializedName(FIELD_GOODSNAME)
    private String mGoodsname;
    @SerializedName(FIELD_GOODTYPE)
    private int    mGoodtype;
    @SerializedName(FIELD_NEEDPROTECT)
    private boolean mNeedprotect;
    @SerializedName(FIELD_NOTE)
    private String mNote;
    @SerializedName(FIELD_PASSFIELD)
    private String mPassfield;
    @SerializedName(FIELD_PERSONALIZED)
    private boolean mPersonalized;
    @SerializedName(FIELD_POSITIVE_SCENE)
    private boolean mPositiveScene;
    /**
     * Unit price as a double. getTotalPrice multiplies it by the goods count, so floating-point
     * rounding applies to the product.
     */
    @SerializedName(FIELD_PRICE)
    private double mPrice;
    @SerializedName(FIELD_NETWORK_TYPE)
    private int    mNetworkType;
    @SerializedName(FIELD_PREPRICE)
    private double mPreprice;
    @SerializedName(FIELD_USERID)
    private int    mUserid;
    @SerializedName(FIELD_PAY_SCENE_ID)
    private String mPaySceneId;
    @SerializedName(FIELD_SCENE_DETAIL)
    private String mSceneDetail;
    @SerializedName(FIELD_WITHOUT_UI)
    private boolean mWithoutUi;
    @SerializedName(FIELD_THIRD_POPUP_TYPE)
    private String mThirdPopUpType;
    @SerializedName(FIELD_THIRD_SDK_TYPE)
    private String mThirdSdkType;

    private String mUsedPayType;
    private String mPayForm;
    private boolean mAfterFirstPay;

    /**
     * Leaves every number at zero, every boolean false and every String null until a setter or
     * Gson fills them.
     */
    public PayInfo() {
    }

    public int getCoin() {
        return mCoin;
    }

    public String getExtra() {
        return mExtra;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getGoodscount() {
        return mGoodscount;
    }

    public String getGoodsdesc() {
        return mGoodsdesc;
    }

    public String getGoodsfile() {
        return mGoodsfile;
    }

    public int getGoodsid() {
        return mGoodsid;
    }

    public String getGoodsname() {
        return mGoodsname;
    }

    public int getGoodtype() {
        return mGoodtype;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public String getNote() {
        return mNote;
    }

    public String getPassfield() {
        return mPassfield;
    }

    public double getPreprice() {
        return mPreprice;
    }

    public double getPrice() {
        return mPrice;
    }

    /**
     * Returns unit price times goods count, treating any count below one as one. The clamp is
     * written back into mGoodscount, so the call changes state. With price 6.0 and count 0 it
     * stores 1 and returns 6.0, and getGoodscount then returns 1. With count 3 it returns 18.0 and
     * changes nothing. Negative counts are clamped the same way, so the multiplier is at least
     * one.
     */
    public double getTotalPrice() {
        if (mGoodscount < 1) {
            mGoodscount = 1;
        }
        return mPrice * mGoodscount;
    }

    public String getUsedPayType() {
        return mUsedPayType;
    }

    public int getUserid() {
        return mUserid;
    }

    public boolean isNeedprotect() {
        return mNeedprotect;
    }

    public boolean isPersonalized() {
        return mPersonalized;
    }

    public void setCoin(int coin) {
        this.mCoin = coin;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    /**
     * Accepts any int, including zero or negatives; the lower bound of one is applied only when
     * getTotalPrice runs.
     */
    public void setGoodscount(int goodscount) {
        this.mGoodscount = goodscount;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.mGoodsdesc = goodsdesc;
    }

    public void setGoodsfile(String goodsfile) {
        this.mGoodsfile = goodsfile;
    }

    public void setGoodsid(int goodsid) {
        this.mGoodsid = goodsid;
    }

    public void setGoodsname(String goodsname) {
        this.mGoodsname = goodsname;
    }

    public void setGoodtype(int goodstype) {
        this.mGoodtype = goodstype;
    }

    public void setNeedprotect(boolean needprotect) {
        this.mNeedprotect = needprotect;
    }

    /**
     * The parameter name follows the "itemtype" key, while the getter and field use the
     * network-type name; both refer to the same value.
     */
    public void setNetworkType(int itemtype) {
        this.mNetworkType = itemtype;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setPassfield(String passfield) {
        this.mPassfield = passfield;
    }

    public void setPersonalized(boolean personalized) {
        this.mPersonalized = personalized;
    }

    public void setPreprice(double preprice) {
        this.mPreprice = preprice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public void setUsedPayType(String usedPayType) {
        this.mUsedPayType = usedPayType;
    }

    public void setUserid(int userid) {
        this.mUserid = userid;
    }

    public String getPaySceneId() {
        return mPaySceneId;
    }

    public boolean isPositiveScene() {
        return mPositiveScene;
    }

    /**
     * The getter and setter use the PaySceneDetail name, while the field is mSceneDetail and the
     * JSON key is scene_detail.
     */
    public String getPaySceneDetail() {
        return mSceneDetail;
    }

    public void setPaySceneId(String paySceneId) {
        this.mPaySceneId = paySceneId;
    }

    public void setPositiveScene(boolean isPositiveScene) {
        this.mPositiveScene = isPositiveScene;
    }

    public void setPaySceneDetail(String sceneDetail) {
        this.mSceneDetail = sceneDetail;
    }

    public void setWithoutUi(boolean withoutUi) {
        this.mWithoutUi = withoutUi;
    }

    public boolean isWithoutUi() {
        return mWithoutUi;
    }

    /**
     * Pay form and the after-first-pay flag reach the object only through these setters, since
     * they have no JSON key constant.
     */
    public void setPayForm(String payForm) {
        this.mPayForm = payForm;
    }

    public String getPayForm() {
        return mPayForm;
    }

    public void setAfterFirstPay(boolean afterFirstPay) {
        this.mAfterFirstPay = afterFirstPay;
    }

    public boolean isAfterFirstPay() {
        return mAfterFirstPay;
    }

    public String getThirdPopUpType() {
        return mThirdPopUpType;
    }

    public void setThirdPopUpType(String thirdPopUpType) {
        this.mThirdPopUpType = thirdPopUpType;
    }

    public String getThirdSdkType() {
        return mThirdSdkType;
    }

    public void setThirdSdkType(String thirdSdkType) {
        this.mThirdSdkType = thirdSdkType;
    }
}
