package com.lannoria.platform.define;

import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.service.RequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK event reports: an event id, a sub-event id and the bills text, sent through the common
 * report of RequestApi.
 */
public class ReportConstant {

    public static void reportData(int eventId, int subEventId, String bills) {
        Map<String, Object> params = new HashMap<>();
        Object gameId = ZGSDKForLannoRia.getAppExtInfo().get("gameId");
        if (gameId != null) {
            params.put("gameId", gameId);
        }
        new RequestApi().commonReport(params, eventId, subEventId, bills, true);
    }
}
