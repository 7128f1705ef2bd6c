package com.up.ads.analysis.event;

import android.text.TextUtils;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.device.DeviceInfo;
import com.up.ads.analysis.util.codec.PayloadCodec;

import java.util.List;
import java.util.Map;

/**
 * 构造事件及序列化事件数据的方法
 */
public class EventBuilder {

  private static int toPriorityCode(EventLevel level) {
    int code;
    if (level == EventLevel.ALYEventLevel_Low_Prority) {
      code = 1;
    } else if (level == EventLevel.ALYEventLevel_Mid_Prority) {
      code = 2;
    } else {
      code = 3;
    }

    return code;
  }

  public static Event buildEvent(String eventId, int resultCode, EventLevel priority, String businessPayload) {
    Event event = new Event();

    int networkType = DeviceInfo.getNetworkType(AnalysisManager.getInstance().getContext());

    // 结果未使用
    if (AnalysisManager.getInstance().getConfig() != null) {
      serializeMap(AnalysisManager.getInstance().getConfig().extraParams);
    }

    event.deviceId = DeviceInfo.getDeviceId();
    event.eventId = eventId;
    event.record = joinRecordFields(networkType, resultCode, System.currentTimeMillis(), eventId, businessPayload != null ? businessPayload : "", "", event.deviceId);
    event.status = 1;
    event.priority = toPriorityCode(priority);
    event.timestamp = System.currentTimeMillis();

    return event;
  }

  private final static String SEPARATOR = "\u0001";

  private static String joinRecordFields(int netType, int resultCode, long recordTime, String eventId, String businessPayload, String rsv, String userId) {
    StringBuilder builder = new StringBuilder();

    businessPayload = businessPayload == null ? "" : businessPayload;
    rsv = rsv == null ? "" : rsv;

    builder.append(String.valueOf(netType)).append(EventBuilder.SEPARATOR);
    builder.append(String.valueOf(resultCode)).append(EventBuilder.SEPARATOR);
    builder.append(String.valueOf(recordTime)).append(EventBuilder.SEPARATOR);
    builder.append(eventId).append(EventBuilder.SEPARATOR);
    builder.append(businessPayload).append(EventBuilder.SEPARATOR).append(rsv);

    if (userId != null) {
      builder.append(EventBuilder.SEPARATOR);
      builder.append(userId);
    }

    builder.append(';');

    return builder.toString();
  }

  public static String encodePayload(String data) {
    if (data.length() <= 32768) {
      return PayloadCodec.encode(data);
    }

    return null;
  }

  private static String sanitizeField(String value, int kind) {
    if (!TextUtils.isEmpty(value)) {
      try {
        if (kind == 1 || kind == 4) {
          value = value.replace(' ', '_').replace(',', '_').replace('\'', '_').replace('"', '_');
          return value;
        }

        value = value.replace(' ', '_').replace('^', '_').replace('`', '_').replace('[', '_').replace(']', '_').replace(',', '_').replace(':', '_').replace(';', '_').replace('\'', '_').replace('"', '_');
        return value;
      } catch (Throwable t) {
        return "";
      }
    }
    return "";
  }

  /**
   * <code>
   * [k1:v1`k2:v2^k3:v3^]
   * </code>
   */
  public static String serializeEventList(List<Map<String, String>> list) {
    StringBuilder outer = new StringBuilder();

    outer.append('[');

    for (Map<String, String> item : list != null ? list : java.util.Collections.<Map<String, String>>emptyList()) {
      if (item == null || item.isEmpty()) {
        continue;
      }

      StringBuilder inner = new StringBuilder();

      for (Map.Entry<String, String> entry : item.entrySet()) {
        // key
        String k = entry.getKey();
        // value
        String v = entry.getValue();
        v = sanitizeField(v, 2);

        inner.append(k).append(':').append(v).append('`');
      }

      inner.deleteCharAt(inner.length() - 1);
      outer.append(inner.toString()).append('^');
    }

    return encodePayload(outer.append(']').toString().trim());
  }

  /**
   * <code>
   * [k1:v1`k2:v2]
   * </code>
   */
  public static String serializeMap(Map<String, String> map) {
    try {
      if (map != null) {
        StringBuilder sb = new StringBuilder();

        sb.append('[');

        for (Map.Entry<String, String> entry : map.entrySet()) {
          String k = entry.getKey();
          String v = entry.getValue();
          v = sanitizeField(v, 2);

          sb.append(k).append(':').append(v).append('`');
        }

        if (!map.isEmpty()) {
          sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');

        String data = sb.toString().trim();

        return encodePayload(data);
      } else {
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
