package com.lannoria.sdk;

import com.melrevo.annotation.Keep;

/**
 * Result of an account SDK call. Implementers override what they handle; a failure given without
 * its own override ends in onError, so the caller that only overrides onError still hears it.
 */
@Keep
public abstract class SdkCallback {

    public abstract void onSuccess(Object data);

    public void onFailure(String msg) {
        onError(null, msg);
    }

    public void onFailure(LannoRiaErrorCode errorCode, Object data) {
        onError(errorCode, data);
    }

    public void onError(LannoRiaErrorCode errorCode, Object data) {
    }

    public void onCancel(String msg) {
    }
}
