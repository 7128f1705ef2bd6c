/*
 * Three event priority levels, declared from lowest to highest.
 */
package com.up.ads.analysis.event;

public enum EventLevel {
    ALYEventLevel_Low_Prority,
    ALYEventLevel_Mid_Prority,
    ALYEventLevel_High_Prority
}
