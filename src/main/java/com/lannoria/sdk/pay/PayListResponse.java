/*
 * Gson model of the pay-type response: the PayItem list plus integer ret and skin fields.
 */
package com.lannoria.sdk.pay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayListResponse {
    private static final String LIST_KEY = "list";
    private static final String RET_KEY = "ret";
    private static final String SKIN_KEY = "skin";

    /**
     * Null when the JSON has no "list" key; SdkCore.pay treats null or empty as no usable pay
     * method.
     */
    @SerializedName(LIST_KEY)
    private List<PayItem> list;
    @SerializedName(RET_KEY)
    private int ret;
    @SerializedName(SKIN_KEY)
    private int skin;

    public List<PayItem> getList() {
        return list;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setList(List<PayItem> payItems) {
        this.list = payItems;
    }

    public int getRet() {
        return ret;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getSkin() {
        return skin;
    }
}
