/*
 * An order as a plain serializable bean: setters fill the fields, getters hand them to pay code
 * unchanged, and addExtraKV collects free keys into the extra map.
 */
package com.lannoria.zgsdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An order as the SDK pays it: goods, price, the game's order id and sign, and free extras
 * (gameId, chargeGameId, itemId, itemNum, note, third_party_type, ...) that go to the server.
 */
public class ZGPayInfo implements Serializable {

    /**
     * Fixed so that a serialized order reads back as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * Kept as text; RequestUtils.appendPayInfoToUrl sends it as the money parameter when it is not
     * empty.
     */
    private String price;
    private String goodsname;
    private String goodsdesc;
    private String paySign;
    private int count;
    /**
     * Never replaced, and getExtra returns this live map. appendPayInfoToUrl copies it over the
     * named fields, so an extra key such as money overrides the price. Values must be
     * Serializable, or writing the order throws.
     */
    private final HashMap<String, Object> extra = new HashMap<String, Object>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addExtraKV(String key, Object value) {
        extra.put(key, value);
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "ZGPayInfo{orderId=" + orderId + ", price=" + price + ", goodsname=" + goodsname
                + ", goodsdesc=" + goodsdesc + ", paySign=" + paySign + ", count=" + count
                + ", extra=" + extra + "}";
    }
}
