/*
 * Stand-in, not the real thing: the local server's part for the melrevo report collector
 * (v3/report/commonReport). It checks the request signature, decodes the bills and keeps them in the
 * server's store; it never redirects.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MelrevoRoutes {

    /** Store key: List of Map {eventId, subEventId, bills[, moduleName]} per report batch. */
    public static final String STORE_REPORTS = "melrevo.commonReports";

    private MelrevoRoutes() {
    }

    public static void register(final LocalServer s) {
        s.route("/v3/report/commonReport", r -> {
            Map<String, String> p = r.params();
            String sign = p.remove("zgSign");
            if (sign == null || !sign.equals(sign(p))) {
                return answer(0, "bad sign");
            }
            String bills = p.get("zgBills");
            if (bills == null) {
                return answer(0, "no zgBills");
            }
            String text;
            try {
                text = new String(Base64.getMimeDecoder().decode(bills), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return answer(0, "bad zgBills");
            }
            List<Map<String, String>> reports = reports(s);
            // Batches are joined by "@@@"; each is "eventId=E&subEventId=S&bills=B[&moduleName=M]".
            for (String batch : text.split("@@@")) {
                Map<String, String> report = new LinkedHashMap<>();
                for (String pair : batch.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) report.put(pair.substring(0, i), pair.substring(i + 1));
                }
                if (!report.isEmpty()) reports.add(report);
            }
            return answer(1, "ok");
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> reports(LocalServer s) {
        synchronized (s.store) {
            Object list = s.store.get(STORE_REPORTS);
            if (list == null) {
                list = java.util.Collections.synchronizedList(new ArrayList<Map<String, String>>());
                s.store.put(STORE_REPORTS, list);
            }
            return (List<Map<String, String>>) list;
        }
    }

    /** md5 of every key and value concatenated in key order, as the client signs. */
    static String sign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static LocalServer.Response answer(int ret, String msg) {
        return LocalServer.Response.json("{\"ret\":" + ret + ",\"isConcrete\":0,\"msg\":\"" + msg + "\"}");
    }
}
