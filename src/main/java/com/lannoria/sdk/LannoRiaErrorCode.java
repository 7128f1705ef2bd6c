package com.lannoria.sdk;

import com.melrevo.annotation.Keep;

/**
 * Error codes of the ZEN_GAME account SDK, given to SdkCallback.onError / onFailure.
 */
@Keep
public enum LannoRiaErrorCode {
    /** initApp / initSdk has not run yet. */
    NOT_INIT,
    /** The SDK does not offer the call. */
    NO_SUPPORT
}
