package com.lannoria.zgsdk;

/**
 * Result of an SDK call: the data on success, or an error code with a message.
 */
public interface IZGCallback {

    void onFinished(String data);

    void onError(ZGErrorCode code, String msg);
}
