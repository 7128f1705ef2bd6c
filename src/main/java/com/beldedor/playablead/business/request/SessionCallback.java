package com.beldedor.playablead.business.request;

import com.up.ads.tool.down.ResQuest;

/** The outcome of AdManager.download: the package is downloaded and unpacked, or it failed. */
public interface SessionCallback {
    void onDownloaded(ResQuest r);

    void onDownloadFailed();
}
