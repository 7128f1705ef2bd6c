package com.up.ads.request.callback;

/**
 * The end of one server request of the ad SDK: the answer's body (a String), or the failure.
 */
public interface Callback {
    void onSuccess(Object result);

    void onFailed(Exception e);
}
