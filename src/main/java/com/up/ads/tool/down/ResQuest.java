package com.up.ads.tool.down;

/**
 * One file to download: from url to savepath, fileSize bytes long (the length the download uses),
 * with an optional md5 to check, a name of the caller's and the callback that hears its progress.
 */
public class ResQuest {
    public String url;
    public String savepath;
    public long fileSize;
    public String md5;
    public String name;
    public int retryTimes;
    public DownQueue.DownCallback processCallback;
}
