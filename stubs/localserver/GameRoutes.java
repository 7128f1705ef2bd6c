/*
 * Stand-in, not the real thing: the game server's endpoints that RequestApi, WebAccountApi (the
 * ZEN_GAME account SDK) and ZGSDKForLannoRia call. Every answer is JSON with int "ret" (1 = ok), the
 * same status under "" (the key WebAccountApi reads it under, and sends passwords under), "isConcrete"
 * 0, and the keys the calling code reads. Bodies the code sends as "zgData" (encrypt 1:
 * Base64; encrypt 2: AES with the user's signkey, the user named by the "userId" URL parameter) are
 * read back the same way; answers go out plain, which the code reads as is.
 *
 * What it keeps in LocalServer.store (so it holds from one request to the next):
 *   "game.accounts"  username -> account (Map: userId, username, password, mobile, signkey, ...)
 *   "game.codes"     mobile|action -> verification code last sent (used up by the action it allows)
 *   "game.adsPlacements" the game's ad placements: placementId -> ad type (1 banner, 2 interstitial,
 *                    4 reward video); a check of a placement not in it fails
 *   "game.orders"    paymentId -> order (Map; "status" "success"/"fail" is the server's own word,
 *                    nothing here pays: a client's report never marks an order paid)
 *   "game.payType" (Integer, default 1000), "game.idVerify" (String "0"/"1"/"2", default "0"),
 *   "game.payCenter" (List of pay-centre items), "game.payCenter.skin" (Integer, default 2),
 *   "game.checkSwitch" (Integer, default 1), "game.reports" (List of reports received),
 *   "game.payConfirm" (Boolean, default false: the pay type asks for the pay dialog),
 *   "game.payOffline" (Integer, default 0; 1: the pay type's "isoffline", the client keeps the product).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GameRoutes {

    public static final String KEY_ACCOUNTS = "game.accounts";
    public static final String KEY_CODES = "game.codes";
    public static final String KEY_ORDERS = "game.orders";
    public static final String KEY_PAY_TYPE = "game.payType";
    public static final String KEY_ID_VERIFY = "game.idVerify";
    public static final String KEY_PAY_CENTER = "game.payCenter";
    public static final String KEY_PAY_CENTER_SKIN = "game.payCenter.skin";
    public static final String KEY_CHECK_SWITCH = "game.checkSwitch";
    public static final String KEY_REPORTS = "game.reports";
    public static final String KEY_PAY_CONFIRM = "game.payConfirm";
    public static final String KEY_PAY_OFFLINE = "game.payOffline";
    public static final String KEY_ADS_PLACEMENTS = "game.adsPlacements";

    private static final AtomicInteger NEXT_USER = new AtomicInteger(100000);
    private static final SecureRandom RANDOM = new SecureRandom();

    private GameRoutes() {
    }

    public static void register(final LocalServer s) {
        s.store.putIfAbsent(KEY_ACCOUNTS, new ConcurrentHashMap<String, Map<String, Object>>());
        s.store.putIfAbsent(KEY_CODES, new ConcurrentHashMap<String, String>());
        s.store.putIfAbsent(KEY_ORDERS, new ConcurrentHashMap<String, Map<String, Object>>());
        s.store.putIfAbsent(KEY_REPORTS, new java.util.concurrent.CopyOnWriteArrayList<Object>());
        Map<String, Integer> placements = new ConcurrentHashMap<>();
        placements.put("rewarded_video", 4);
        placements.put("inter_main", 2);
        placements.put("banner_main", 1);
        s.store.putIfAbsent(KEY_ADS_PLACEMENTS, placements);

        // ---------------------------------------------------------------- ZEN_GAME account SDK
        s.route("/v3/user/mobileLogin", r -> login(s, params(s, r)));
        s.route("/v3/wap/user/upUserInfo", r -> upUserInfo(s, params(s, r)));
        s.route("/v3/wap/user/getCode", r -> getCode(s, params(s, r)));
        s.route("/v3/wap/user/postCode", r -> postCode(s, params(s, r)));
        s.route("/v3/pay/common/getPayCenterCfg", r -> payCenterCfg(s, params(s, r)));
        s.route("/pay/common/webpay", r -> new LocalServer.Response(200, "text/html; charset=utf-8",
                ("<html><body><h3>Web pay (stand-in)</h3><p>" + escape(String.valueOf(r.params().get("itemName")))
                        + " " + escape(String.valueOf(r.params().get("money")))
                        + "</p><p>No payment is taken here.</p></body></html>").getBytes(StandardCharsets.UTF_8)));

        // ---------------------------------------------------------------- platform (RequestApi)
        s.route("/v3/third/plugins/init", r -> {
            Map<String, String> p = params(s, r);
            return json(ok().put("data", new JSONObject().put("appKey", "standin-" + p.get("type") + "-key")));
        });
        s.route("/v3/third/sdk/init", r -> {
            params(s, r);
            return json(ok().put("idVerify", str(s.store.get(KEY_ID_VERIFY), "0"))
                    .put("isSupportAccountSwitch", "1"));
        });
        s.route("/v3/third/sdk/login", r -> {
            Map<String, String> p = params(s, r);
            Map<String, Object> account = findByUserId(s, p.get("userId"));
            if (account == null) {
                account = newAccount(s, "t" + NEXT_USER.incrementAndGet(), randomText(8));
            }
            return json(user(account));
        });
        s.route("/v3/sdk/switch", r -> {
            params(s, r);
            Object check = s.store.get(KEY_CHECK_SWITCH);
            return json(ok().put("checkSwitch", check instanceof Integer ? (Integer) check : 1)
                    .put("httpCollect", 1).put("payBtn", 0).put("bindphone", 0).put("needReport", 1)
                    .put("numberShowPermissionDialog", 1));
        });
        s.route("/v3/sdk/domainList", r -> {
            params(s, r);
            String host = r.headers.get("host");
            return json(ok().put("data", new JSONObject().put("host", host).put("reportHost", host)
                    .put("uploadHost", host)));
        });
        s.route("/v3/pay/common/getPayType", r -> payType(s, params(s, r)));
        s.route("/v3/pay/common/getPayInfo", r -> payInfo(s, params(s, r)));
        s.route("/v3/pay/common/getSmsPayInfo", r -> smsPayInfo(s, params(s, r)));
        s.route("/v3/pay/common/notifyPayResult", r -> {
            Map<String, String> p = params(s, r);
            Map<String, Object> order = orders(s).get(str(p.get("paymentId"), ""));
            if (order != null) {
                order.put("lastClientCode", p.get("code"));
            }
            report(s, "notifyPayResult", p);
            return json(ok());
        });
        s.route("/v3/pay/common/getPayResult", r -> {
            Map<String, String> p = params(s, r);
            Map<String, Object> order = orders(s).get(str(p.get("paymentId"), ""));
            if (order == null) {
                return json(fail("no such order"));
            }
            return json(ok().put("paymentId", p.get("paymentId")).put("payResult", str(order.get("status"), "")));
        });
        s.route("/v3/pay/common/clientPayReport", r -> {
            report(s, "clientPayReport", params(s, r));
            return json(ok());
        });
        s.route("/v3/user/updateUserInfo", r -> updateUserInfo(s, params(s, r)));
        s.route("/v3/user/authentication", r -> {
            // a co-game's login through the logged-in account: userId and token must match, gameId
            // given; the user's session gets a fresh token, which the answer carries
            Map<String, String> p = params(s, r);
            Map<String, Object> account = findByUserId(s, p.get("userId"));
            if (account == null || !str(account.get("token"), "").equals(p.get("token"))
                    || str(p.get("gameId"), "").isEmpty()) {
                return json(fail("authentication failed"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            account.put("token", token);
            return json(ok().put("data", new JSONObject().put("time", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("token", token).put("iconUrl", str(account.get("iconUrl"), ""))));
        });
        // plain web pages (activity pages, H5 games) under /h5/
        s.route("/h5/*", r -> new LocalServer.Response(200, "text/html; charset=utf-8",
                ("<html><body><h3>" + escape(r.path) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
        s.route("/v3/user/uploadIcon", r -> {
            Map<String, String> p = params(s, r);
            Map<String, Object> account = findByUserId(s, p.get("userId"));
            if (account == null) {
                return json(fail("not logged in"));
            }
            String url = LocalServer.BASE + "icons/" + account.get("userId") + ".jpg";
            account.put("iconUrl", url);
            account.put("iconBytes", r.body.length);
            return json(ok().put("data", url));
        });
        s.route("/v3/ads/init", r -> {
            params(s, r);
            // the ads plugin's (alias 21) ids; a test may put its own JSON text under "game.adsInit"
            Object init = s.store.get("game.adsInit");
            return json(ok().put("data", new JSONObject().put("21", init != null ? new JSONObject(init.toString())
                    : new JSONObject().put("appKey", "standin-ads").put("incentivizedId", "rewarded_video")
                    .put("interstitialId", "inter_main").put("bannerId", "banner_main"))));
        });
        s.route("/v3/ads/getAdsInfo", r -> adsInfo(s, params(s, r)));
        s.route("/v3/ads/getAdsInfoOld", r -> adsInfo(s, params(s, r)));
        s.route("/v3/ads/getAdsReady", r -> {
            Map<String, String> p = params(s, r);
            return json(ok().put("data", new JSONObject().put("adsId", 21)
                    .put("adType", toInt(p.get("adType"), 2)).put("readyNum", 1)));
        });
        s.route("/v3/ads/report", r -> {
            report(s, "adsReport", params(s, r));
            return json(ok());
        });
        s.route("/v3/report/gameReport", r -> {
            report(s, "gameReport", params(s, r));
            return json(ok());
        });
        s.route("/v3/report/mobileCollect", r -> {
            report(s, "mobileCollect", params(s, r));
            return json(ok());
        });
    }

    // ---------------------------------------------------------------- accounts

    private static LocalServer.Response login(LocalServer s, Map<String, String> p) throws Exception {
        if ("1".equals(p.get("guest"))) {
            Map<String, Object> account = newAccount(s, "g" + NEXT_USER.incrementAndGet(), randomText(8));
            account.put("platId", p.get("platId"));
            return json(user(account));
        }
        Map<String, Object> account = accounts(s).get(str(p.get("username"), ""));
        if (account == null) {
            return json(fail("账号不存在").put("data", "账号不存在"));
        }
        // the password itself travels under a key the code leaves empty; the sign carries it
        String pass = md5(md5(String.valueOf(account.get("password"))));
        String expected = md5(md5(p.get("username") + "." + pass + ".2.." + p.get("expireTime") + "."));
        if (!expected.equals(p.get("sign"))) {
            return json(fail("密码错误").put("data", "密码错误"));
        }
        return json(user(account));
    }

    private static LocalServer.Response upUserInfo(LocalServer s, Map<String, String> p) throws Exception {
        Map<String, Object> account = findByUserId(s, p.get("userId"));
        if (account == null) {
            return json(fail("not logged in"));
        }
        String act = str(p.get("act"), "");
        String val = str(p.get("val"), "");
        if ("upName".equals(act)) {
            if (val.isEmpty() || accounts(s).containsKey(val)) {
                return json(fail("账号已存在"));
            }
            if (Integer.valueOf(1).equals(account.get("upUserName"))) {
                return json(fail("账号名已修改过"));
            }
            accounts(s).remove(String.valueOf(account.get("username")));
            account.put("username", val);
            account.put("upUserName", 1);
            accounts(s).put(val, account);
            return json(ok().put("data", val));
        }
        return json(fail("unsupported act: " + act));
    }

    private static LocalServer.Response getCode(LocalServer s, Map<String, String> p) throws Exception {
        String mobile = str(p.get("mobile"), "");
        if (mobile.length() != 11) {
            return json(fail("手机号码不正确"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes(s).put(mobile + "|" + p.get("action"), code);
        return json(ok().put("msg", "验证码已发送"));
    }

    private static LocalServer.Response postCode(LocalServer s, Map<String, String> p) throws Exception {
        String mobile = str(p.get("mobile"), "");
        String action = str(p.get("action"), "");
        String code = codes(s).get(mobile + "|" + action);
        if (code == null || !code.equals(p.get("code"))) {
            return json(fail("验证码不正确"));
        }
        if ("BDSJ".equals(action)) {
            Map<String, Object> account = findByUserId(s, p.get("userId"));
            if (account == null) {
                return json(fail("not logged in"));
            }
            account.put("mobile", mobile);
            codes(s).remove(mobile + "|" + action);
            return json(ok().put("msg", "绑定成功"));
        }
        if ("ZHMM".equals(action)) {
            Map<String, Object> account = null;
            for (Map<String, Object> a : accounts(s).values()) {
                if (mobile.equals(a.get("mobile"))) {
                    account = a;
                }
            }
            if (account == null) {
                return json(fail("该手机未绑定账号"));
            }
            String password = p.get("");
            if (password == null || password.isEmpty()) {
                return json(fail("缺少新密码"));
            }
            account.put("password", password);
            codes(s).remove(mobile + "|" + action);
            return json(ok().put("msg", "密码已重置"));
        }
        return json(fail("unknown action: " + action));
    }

    private static Map<String, Object> newAccount(LocalServer s, String username, String password) {
        Map<String, Object> account = new ConcurrentHashMap<>();
        account.put("userId", String.valueOf(NEXT_USER.incrementAndGet()));
        account.put("username", username);
        account.put("password", password);
        account.put("nickName", username);
        account.put("mobile", "0");
        account.put("upUserName", 0);
        account.put("hasRealName", 0);
        account.put("signkey", randomText(16));
        accounts(s).put(username, account);
        return account;
    }

    private static JSONObject user(Map<String, Object> a) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.put("token", token);
        return ok().put("msg", "登录成功")
                .put("userId", a.get("userId")).put("username", a.get("username"))
                .put("password", a.get("password")).put("nickName", a.get("nickName"))
                .put("accountName", a.get("username")).put("mobile", a.get("mobile"))
                .put("upUserName", a.get("upUserName")).put("hasRealName", a.get("hasRealName"))
                .put("signkey", a.get("signkey")).put("key", token).put("token", token)
                .put("iconUrl", str(a.get("iconUrl"), "")).put("hallpoint", 0).put("platCoin", 0)
                .put("platType", 0).put("hasCmdTask", false)
                .put("expireTime", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
    }

    private static LocalServer.Response updateUserInfo(LocalServer s, Map<String, String> p) throws Exception {
        Map<String, Object> account = findByUserId(s, p.get("userId"));
        if (account == null) {
            return json(fail("not logged in"));
        }
        if (!"idVerify".equals(p.get("act"))) {
            return json(fail("unsupported act"));
        }
        try {
            JSONObject id = new JSONObject(new String(Base64.getMimeDecoder().decode(str(p.get("val"), "")),
                    StandardCharsets.UTF_8));
            String idCard = id.optString("idCard");
            if (id.optString("realName").isEmpty() || idCard.length() != 18 || !idCardChecked(idCard)) {
                return json(status(1017).put("msg", "身份信息不正确"));
            }
            account.put("hasRealName", 1);
            return json(ok().put("data", "实名认证成功"));
        } catch (Exception e) {
            return json(status(1017).put("msg", "身份信息不正确"));
        }
    }

    /** The ID number's last character is its check digit (ISO 7064 mod 11-2 over the first 17). */
    private static boolean idCardChecked(String idCard) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    // ---------------------------------------------------------------- pay

    private static LocalServer.Response payCenterCfg(LocalServer s, Map<String, String> p) throws Exception {
        Object stored = s.store.get(KEY_PAY_CENTER);
        JSONArray list = new JSONArray();
        if (stored instanceof List) {
            for (Object item : (List<?>) stored) {
                list.put(item instanceof Map ? new JSONObject((Map<?, ?>) item) : item);
            }
        } else {
            list.put(new JSONObject().put("payType", 1000).put("payFunc", "sdk").put("name", "账户支付").put("imageUrl", ""));
            list.put(new JSONObject().put("payType", 9).put("payFunc", "web").put("name", "网页支付").put("imageUrl", ""));
            list.put(new JSONObject().put("payType", 3).put("payFunc", "sms").put("name", "短信支付").put("imageUrl", ""));
        }
        Object skin = s.store.get(KEY_PAY_CENTER_SKIN);
        return json(ok().put("skin", skin instanceof Integer ? (Integer) skin : 2).put("list", list));
    }

    private static Map<String, Object> newOrder(LocalServer s, Map<String, String> p, int payType) {
        Map<String, Object> order = new ConcurrentHashMap<>();
        String paymentId = "P" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        order.put("paymentId", paymentId);
        order.put("payType", payType);
        order.put("itemName", str(p.get("itemName"), ""));
        order.put("money", str(p.get("money"), ""));
        order.put("status", "");
        orders(s).put(paymentId, order);
        return order;
    }

    private static int payTypeSetting(LocalServer s) {
        Object type = s.store.get(KEY_PAY_TYPE);
        return type instanceof Integer ? (Integer) type : 1000;
    }

    private static LocalServer.Response payType(LocalServer s, Map<String, String> p) throws Exception {
        int type = payTypeSetting(s);
        Map<String, Object> order = newOrder(s, p, type);
        int idVerify = toInt(str(s.store.get(KEY_ID_VERIFY), "0"), 0);
        return json(ok().put("paymentId", order.get("paymentId")).put("payType", type)
                .put("popType", 0).put("payStyle", 0).put("tipsType", 0).put("payBtn", 0)
                .put("idVerify", idVerify).put("confirm", Boolean.TRUE.equals(s.store.get(KEY_PAY_CONFIRM)))
                .put("isoffline", toInt(str(s.store.get(KEY_PAY_OFFLINE), "0"), 0)).put("showConfirm", 0)
                .put("msg", "").put("isMobile", false)
                .put("xmsg", "购买" + order.get("itemName") + "，" + order.get("money") + "元")
                .put("htmlMsg", "购买<b>" + escape(String.valueOf(order.get("itemName"))) + "</b>，" + order.get("money") + "元")
                .put("payInfo", new JSONArray().put(new JSONObject().put("paymentId", order.get("paymentId"))
                        .put("money", order.get("money")).put("recommendPay", "账户支付 " + order.get("money") + "元"))));
    }

    private static LocalServer.Response payInfo(LocalServer s, Map<String, String> p) throws Exception {
        int type = toInt(p.get("payType"), payTypeSetting(s));
        Map<String, Object> order = newOrder(s, p, type);
        return json(ok().put("paymentId", order.get("paymentId")).put("payType", type)
                .put("payInfo", new JSONObject().put("paymentId", order.get("paymentId"))
                        .put("money", order.get("money")))
                .put("tipsType", 0).put("payBtn", 0)
                .put("idVerify", toInt(str(s.store.get(KEY_ID_VERIFY), "0"), 0)).put("confirm", false));
    }

    private static LocalServer.Response smsPayInfo(LocalServer s, Map<String, String> p) throws Exception {
        int type = toInt(p.get("payType"), 3);
        Map<String, Object> order = newOrder(s, p, type);
        return json(ok().put("paymentId", order.get("paymentId")).put("payType", type)
                .put("money", order.get("money")).put("payCode", "").put("recvNo", "")
                .put("msg", "").put("codeNum", 0).put("confirm", false));
    }

    @SuppressWarnings("unchecked")
    private static LocalServer.Response adsInfo(LocalServer s, Map<String, String> p) throws Exception {
        Integer adType = ((Map<String, Integer>) s.store.get(KEY_ADS_PLACEMENTS)).get(str(p.get("placementId"), ""));
        if (adType == null) {
            return json(fail("no such placement: " + p.get("placementId")));
        }
        return json(ok().put("data", new JSONObject().put("adsId", 21).put("adType", adType)
                .put("adFlag", 1)
                .put("callbackExtra", str(p.get("callbackExtra"), ""))
                .put("serialNum", UUID.randomUUID().toString())));
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> accounts(LocalServer s) {
        return (Map<String, Map<String, Object>>) s.store.get(KEY_ACCOUNTS);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> codes(LocalServer s) {
        return (Map<String, String>) s.store.get(KEY_CODES);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> orders(LocalServer s) {
        return (Map<String, Map<String, Object>>) s.store.get(KEY_ORDERS);
    }

    @SuppressWarnings("unchecked")
    private static void report(LocalServer s, String kind, Map<String, String> p) {
        Map<String, Object> entry = new LinkedHashMap<>(p);
        entry.put("kind", kind);
        ((List<Object>) s.store.get(KEY_REPORTS)).add(entry);
    }

    public static Map<String, Object> findByUserId(LocalServer s, String userId) {
        if (userId == null) {
            return null;
        }
        for (Map<String, Object> a : accounts(s).values()) {
            if (userId.equals(a.get("userId"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The request's fields: query and form, with a "zgData" body read back as the code's transport
     * wrote it (Base64, or AES with the signkey of the user in the URL's "userId").
     */
    public static Map<String, String> params(LocalServer s, LocalServer.Request r) {
        Map<String, String> p = r.params();
        String data = p.remove("zgData");
        if (data != null) {
            String text = null;
            Map<String, Object> account = findByUserId(s, p.get("userId"));
            if (account != null) {
                text = aesDecrypt(data, aesKey(String.valueOf(account.get("signkey"))));
            }
            if (text == null) {
                try {
                    text = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    text = null;
                }
            }
            LocalServer.Request.parse(text, p);
        }
        return p;
    }

    private static String aesKey(String key) {
        int len = key.length();
        return len == 16 || len == 24 || len == 32 ? key : md5(key).substring(0, 16);
    }

    private static String aesDecrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** An answer's status, under "ret" and under "" (where WebAccountApi reads it). */
    private static JSONObject status(int ret) throws org.json.JSONException {
        return new JSONObject().put("ret", ret).put("", ret).put("isConcrete", 0);
    }

    private static JSONObject ok() {
        try {
            return status(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String msg) {
        try {
            return status(0).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static LocalServer.Response json(JSONObject json) throws Exception {
        return LocalServer.Response.json(json);
    }

    private static String str(Object value, String fallback) {
        return value == null ? fallback : String.valueOf(value);
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
