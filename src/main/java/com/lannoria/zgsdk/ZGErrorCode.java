package com.lannoria.zgsdk;

/**
 * Result codes of the SDK calls. The code goes to the server with pay results and reports, and to
 * the game; 1 is success, as ZGSDK.checkPayResult sends it for a paid order.
 */
public enum ZGErrorCode {
    SUCCEED(1),
    ERROR(0),
    CANCEL(2),
    LOGIN_FAILURE(3),
    LOGIN_CANCLE(4),
    SWITCH_ACCOUNT_FAILURE(5),
    SWITCH_ACCOUNT_CANCLE(6),
    PAY_ERROR(7),
    PAY_CANCEL(8),
    SDK_PAY(9),
    SDK_PAY_FAILURE(10),
    SDK_PAY_CANCEL(11),
    DIALOG_PAY_CANCEL(12),
    INVOKE_SMS_PAY(13),
    H5_PAY_USE_TIME(14),
    H5_PAY_DIALOG_DISMISS(15),
    SERVER_ERROR(16),
    NETWORK_ERROR(17);

    private final int mCode;

    ZGErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
