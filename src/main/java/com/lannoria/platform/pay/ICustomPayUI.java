package com.lannoria.platform.pay;

import com.melrevo.annotation.Keep;

import org.json.JSONObject;

/**
 * The game's own pay UI. onShow gets the order id and the pay choice (payType, payTypeName, descr,
 * descr1, recommendPay, payBtn); the game answers through ZGSDKForLannoRia.payByOrder or
 * payByOrderCancer with that order id.
 */
@Keep
public interface ICustomPayUI {

    void onShow(String paymentId, JSONObject info);
}
