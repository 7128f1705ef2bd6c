package com.up.ads.reporter;

/**
 * One ad lifecycle report; the caller may still set adGroupId until the batch is sent.
 */
public class ReportEntry {
    public String event;
    public String source;
    public String pid;
    public String platform;
    public String adGroupId;
    public long time;
}
