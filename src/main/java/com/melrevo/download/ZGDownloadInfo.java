/*
 * Plain mutable holder for one download task's details: source URL, target folder, absolute path
 * and file name, progress, sizes and speed, a state code and a task key. The reflective bridge
 * returns these objects, and getDownloadFile reads url, state and targetPath to find a file on
 * disk. Each field is set and read only through its own setter and getter, with no checks or
 * derived values.
 */
package com.melrevo.download;

/**
 * 下载进度信息
 *
 */
public class ZGDownloadInfo {
    private String url;        // 下载的链接
    private String targetFolder;    // 目标文件夹路径
    private String targetPath;    // 目标绝对路径
    private String fileName;        // 文件名
    private float progress;        // 下载进度
    private long totalLength;        // 总大小
    private long downloadLength;    // 已下载大小
    private long networkSpeed;    // 下载速度
    /**
     * Starts at 0 until set; getDownloadFile accepts only tasks whose state is 4.
     */
    private int state = 0;            // 下载状态
    private String progressText;    // 进度信息
    /**
     * Read and written through getTaskKey and setTaskKey, whose names drop the m prefix.
     */
    private String mTaskKey;

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getFileName() {
        return fileName;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public float getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getState() {
        return state;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setTaskKey(String taskKey) {
        this.mTaskKey = taskKey;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists every field except mTaskKey, so two tasks that differ only in key print the same text.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "url='" + url + '\'' +
                ", targetFolder='" + targetFolder + '\'' +
                ", targetPath='" + targetPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", progress=" + progress +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", networkSpeed=" + networkSpeed +
                ", state=" + state +
                ", progressText=" + progressText +
                '}';
    }
}
