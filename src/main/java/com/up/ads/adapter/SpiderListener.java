package com.up.ads.adapter;

/**
 * Result of an ad-check upload; uniqueKey is the upload's "fn" value (userId_requestId_productId).
 */
public interface SpiderListener {
    void onSuccess(String uniqueKey);

    void onFailed(String uniqueKey);
}
