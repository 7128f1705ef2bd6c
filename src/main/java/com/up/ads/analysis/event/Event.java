package com.up.ads.analysis.event;

/**
 * One logged event as it is stored: its key, its record line and its priority.
 */
public class Event {
    public String deviceId;
    public String eventId;
    /** The line uploaded for it: net, code, ms, id, payload, rsv, device id, separated by U+0001, ending in ';'. */
    public String record;
    public int status;
    /** 1 low, 2 mid, 3 high; higher goes first. */
    public int priority;
    public long timestamp;
}
