/*
 * Gson model of one pay method from the pay-type response: a numeric type, a function string, a
 * display name and an icon URL, each bound to the JSON key in its constant.
 */
package com.lannoria.sdk.pay;

import com.google.gson.annotations.SerializedName;
import com.melrevo.annotation.Keep;

@Keep
public class PayItem {
    private static final String PAY_TYPE_KEY = "payType";
    private static final String PAY_FUNC_KEY = "payFunc";
    private static final String NAME_KEY = "name";
    private static final String IMAGE_URL_KEY = "imageUrl";

    /**
     * Fields missing from the JSON keep Java defaults: 0 for payType, null for the strings.
     */
    @SerializedName(PAY_TYPE_KEY)
    private int payType;
    @SerializedName(PAY_FUNC_KEY)
    private String payFunc;
    @SerializedName(NAME_KEY)
    private String name;
    @SerializedName(IMAGE_URL_KEY)
    private String imageUrl;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayFunc(String payFunc) {
        this.payFunc = payFunc;
    }

    public String getPayFunc() {
        return payFunc;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
