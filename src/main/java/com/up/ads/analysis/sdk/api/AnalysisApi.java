/*
 * Static entry point for the analytics layer. Setup, flushing and identity queries go straight to
 * the AnalysisManager singleton, and each logEvent variant builds an Event through EventBuilder
 * and queues it there. Every logging path first queues a client-info event when the manager asks
 * for one, then drops keys the manager does not allow. The variants differ by payload (none, an
 * encoded string, or a serialized list of maps), and each tags its event with its own numeric
 * type.
 */
package com.up.ads.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.device.DeviceInfo;
import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.prefs.KeyValueStore;
import com.up.ads.analysis.event.Event;
import com.up.ads.analysis.event.EventBuilder;
import com.up.ads.analysis.event.EventLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalysisApi {

    public static void initialize( Context context, String appKey, String channelName, boolean isDebug) {
        AnalysisManager.getInstance().init(context, appKey, channelName, isDebug, null);
    }

    public static void flush(){
        AnalysisManager.getInstance().flush();
    }

    public static String getSdkId() {
        return AnalysisManager.getInstance().getSdkId();
    }

    public static String getAppKey() {
        return AnalysisManager.getInstance().getConfig().appKey;
    }

    public static String getChannelName() {
        return AnalysisManager.getInstance().getConfig().channelName;
    }

    /**
     * Any Throwable from the device lookup is swallowed, so callers get an empty string instead of
     * an exception.
     */
    public static String getPrimaryId(Context context) {
        String id = "";
        try {
            id = DeviceInfo.getPrimaryId(context);
        } catch (Throwable t) {}
        return id;
    }

    public static String getSecondaryId(Context context) {
        String id = "";
        try {
            id = DeviceInfo.getSecondaryId(context);
        } catch (Throwable t) {}
        return id;
    }

    /**
     * The UUID is read through KeyValueStore, so the store is opened here on first use. With no
     * open store and a null context, the method returns an empty string instead of reading a store
     * that isn't ready.
     */
    public static String getDeviceUuid(Context context) {
        if (!KeyValueStore.isReady()) {
            if (context == null) {
                return "";
            }
            KeyValueStore.init(context);
        }
        return DeviceInfo.getDeviceUuid();

    }

    /**
     * Queues a type-4 event whose payload is the encoded current time in milliseconds, then asks
     * the manager to send pending events now rather than waiting for a flush.
     */
    public static void sendClientInfo(){
        String encodedValue = EventBuilder.encodePayload(""+System.currentTimeMillis());
        Event event = EventBuilder.buildEvent("_CI", 4, EventLevel.ALYEventLevel_High_Prority, encodedValue);
        AnalysisManager.getInstance().addEvent(event);
        AnalysisManager.getInstance().sendPending();
    }

    /**
     * This flag only controls the local key and value logging below; the debug flag given to
     * initialize goes to the manager instead.
     */
    public static void setDebugMode(boolean debug) {
        DebugSettings.enabled = debug;
    }

    public static void setUserId(String userID) {
        AnalysisManager.getInstance().setUserId(userID);
    }

    public static void logEventWithSession(String key) {

        // The client-info event is added before this one, so it sits ahead of it in the manager's
        // queue.
        if (AnalysisManager.getInstance().needsClientInfo()) {
            sendClientInfo();
        }

        if (!AnalysisManager.getInstance().isEventAllowed(key)) {
            return;
        }

        // The payload is always the encoded text "1", and a null encoding drops the event. This is
        // the only variant that also stamps the device id onto the event.
        String encodedValue = EventBuilder.encodePayload("1");
        if (encodedValue == null) {
            return;
        }

        Event event = EventBuilder.buildEvent(key, 6, EventLevel.ALYEventLevel_High_Prority, encodedValue);

        event.deviceId = DeviceInfo.getDeviceId();
        AnalysisManager.getInstance().addEvent(event);
    }


    public static void logEvent(String key) {

        if (AnalysisManager.getInstance().needsClientInfo()) {
            sendClientInfo();
        }

        if (!AnalysisManager.getInstance().isEventAllowed(key)) {
            return;
        }

        if (DebugSettings.enabled) {
            Logger.log( "logEvent key: "+key );
        }

        Event event = EventBuilder.buildEvent(key, 3, EventLevel.ALYEventLevel_High_Prority, null);

        AnalysisManager.getInstance().addEvent(event);

    }

    public static void logEvent(String key, String val) {

        if (AnalysisManager.getInstance().needsClientInfo()) {
            sendClientInfo();
        }

        if (!AnalysisManager.getInstance().isEventAllowed(key)) {
            return;
        }

        // A null or empty value is sent as an empty payload. A non-empty value whose encoding
        // comes back empty drops the event.
        String encodedValue = "";
        if (!TextUtils.isEmpty(val)) {
            encodedValue = EventBuilder.encodePayload(val);
            if (TextUtils.isEmpty(encodedValue)) {
                return;
            }
        }

        if (DebugSettings.enabled) {
            Logger.log( "logEvent key: "+key+", value: "+val );
        }

        Event event = EventBuilder.buildEvent(key, 4, EventLevel.ALYEventLevel_High_Prority, encodedValue);
        AnalysisManager.getInstance().addEvent(event);
    }

    public static void logEvent(String key, List<Map<String, String>> array) {

        if (AnalysisManager.getInstance().needsClientInfo()) {
            sendClientInfo();
        }

        if (!AnalysisManager.getInstance().isEventAllowed(key)) {
            return;
        }

        // A null list is still sent with whatever the serializer returns for it, while a non-null
        // list that serializes to empty text is dropped.
        String strValue = EventBuilder.serializeEventList(array);
        if (array != null && TextUtils.isEmpty(strValue)) {
            return;
        }

        if (DebugSettings.enabled) {
            Logger.log( "logEvent key: "+key+", value: "+array );
        }

        Event event = EventBuilder.buildEvent(key, 5, EventLevel.ALYEventLevel_High_Prority, strValue);
        AnalysisManager.getInstance().addEvent(event);
    }

    public static void logEvent(String key, Map<String, String> map) {

        // The single map is wrapped in a one-element list so it takes the type-5 list path. A null
        // map becomes a list holding null, which is itself non-null and so is subject to the
        // empty-result check.
        List<Map<String, String>> array = new ArrayList<Map<String, String>>();
        array.add(map);

        logEvent( key, array );
    }

}
