/*
 * Stand-in for the playable-ads server: the routes of the playable SDK (com.beldedor.playablead) on
 * the local server. POST /video_ads (a placement's ad config, or with __ad_business=recommend one
 * recommended game's config) and POST /hutui_ads (the recommended-ads list) take and answer text in
 * the shared transport codec (com.sm.up.decode.UpDecode); GET /playable/res/<name> serves resource
 * packages (zip) with byte ranges; GET /playable/track/* takes the impression and click reports.
 * The answers come from the store (the keys below), which holds a demo ad until a test puts its own;
 * the size of each package the server holds is written into the configs that name it, and an ad
 * whose adInfo.offer_id the request says is installed (__installed_aid) is left out.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.up.decode.UpDecode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class PlayableRoutes {
    /** The /video_ads answer for a placement: a JSON text (MetaDataModel form). */
    public static final String VIDEO_ADS = "playable.video_ads";
    /** The /hutui_ads answer: a JSON text (recommended-ads list form). */
    public static final String HUTUI_ADS = "playable.hutui_ads";
    /** + ad_id: the /video_ads answer for one recommended game; without one the placement's config is used. */
    public static final String GAME_CONFIG = "playable.game.";
    /** + package name: the zip bytes served at /playable/res/&lt;name&gt;. */
    public static final String PACKAGE = "playable.package.";
    public static final String RES_PATH = "/playable/res/";
    public static final String TRACK_PATH = "/playable/track/";

    private PlayableRoutes() {
    }

    public static void register(final LocalServer s) {
        s.store.putIfAbsent(PACKAGE + "demo_game.zip", demoPackage());
        s.store.putIfAbsent(VIDEO_ADS, demoConfig("demo_1"));
        s.store.putIfAbsent(HUTUI_ADS, demoRecommendedList());
        s.route("/video_ads", request -> videoAds(s, request));
        s.route("/hutui_ads", request -> encoded(withSizes(s, JsonParser.parseString((String) s.store.get(HUTUI_ADS)))));
        s.route(RES_PATH + "*", request -> resource(s, request));
        s.route(TRACK_PATH + "*", request -> LocalServer.Response.text(200, "ok"));
    }

    private static LocalServer.Response videoAds(LocalServer s, LocalServer.Request request) {
        String form = UpDecode.decodeTextForString(request.bodyString(), null);
        if (form == null) {
            return LocalServer.Response.text(400, "body is not encoded");
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(request.query, params);
        parseForm(form, params);
        String text = (String) s.store.get(VIDEO_ADS);
        if ("recommend".equals(params.get("__ad_business"))) {
            Object game = s.store.get(GAME_CONFIG + params.get("__ad_id"));
            text = game != null ? (String) game : text;
        }
        JsonObject config = JsonParser.parseString(text).getAsJsonObject();
        String installed = params.get("__installed_aid");
        if (installed != null && config.has("ads")) {
            JsonArray kept = new JsonArray();
            for (JsonElement ad : config.getAsJsonArray("ads")) {
                JsonObject info = ad.getAsJsonObject().getAsJsonObject("adInfo");
                if (info == null || !info.has("offer_id") || !installed.equals(info.get("offer_id").getAsString())) {
                    kept.add(ad);
                }
            }
            config.add("ads", kept);
        }
        return encoded(withSizes(s, config));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes the size of each package this server holds into the ads that name it. */
    private static JsonElement withSizes(LocalServer s, JsonElement config) {
        JsonArray ads = config.getAsJsonObject().getAsJsonArray("ads");
        for (int i = 0; ads != null && i < ads.size(); i++) {
            JsonObject ad = ads.get(i).getAsJsonObject();
            for (String[] keys : new String[][]{{"resourceUrl", "resourceSize"}, {"resource_url", "resource_size"}}) {
                if (ad.has(keys[0])) {
                    byte[] pkg = packageOf(s, ad.get(keys[0]).getAsString());
                    if (pkg != null) {
                        ad.addProperty(keys[1], String.valueOf(pkg.length));
                    }
                }
            }
        }
        return config;
    }

    private static byte[] packageOf(LocalServer s, String url) {
        int at = url.indexOf(RES_PATH);
        return at < 0 ? null : (byte[]) s.store.get(PACKAGE + url.substring(at + RES_PATH.length()));
    }

    private static LocalServer.Response encoded(JsonElement json) {
        return LocalServer.Response.text(200, UpDecode.encodeTextForString(json.toString(), null));
    }

    /** A package, whole or from the byte a "Range: bytes=N-" header asks for. */
    private static LocalServer.Response resource(LocalServer s, LocalServer.Request request) {
        byte[] pkg = (byte[]) s.store.get(PACKAGE + request.path.substring(RES_PATH.length()));
        if (pkg == null) {
            return LocalServer.Response.text(404, "no package " + request.path);
        }
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new LocalServer.Response(200, "application/zip", pkg);
        }
        String[] bounds = range.substring(6).split("-", -1);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                ? Math.min(Integer.parseInt(bounds[1].trim()), pkg.length - 1) : pkg.length - 1;
        if (start >= pkg.length || start > end) {
            LocalServer.Response response = LocalServer.Response.text(416, "range not satisfiable");
            response.headers.put("Content-Range", "bytes */" + pkg.length);
            return response;
        }
        LocalServer.Response response = new LocalServer.Response(206, "application/zip",
                Arrays.copyOfRange(pkg, start, end + 1));
        response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + pkg.length);
        response.headers.put("Accept-Ranges", "bytes");
        return response;
    }

    /** A zip of the named files. */
    public static byte[] zip(Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    out.putNextEntry(new ZipEntry(file.getKey()));
                    out.write(file.getValue());
                    out.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small PNG of one colour (0xRRGGBB). */
    public static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The demo package: two scene videos (placeholder bytes, no real video), a button and a banner. */
    private static byte[] demoPackage() {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("scene1.mp4", "placeholder video: scene 1".getBytes(StandardCharsets.UTF_8));
        files.put("scene2.mp4", "placeholder video: scene 2".getBytes(StandardCharsets.UTF_8));
        files.put("button.png", png(0x2E7D32, 40, 16));
        files.put("banner.png", png(0x1565C0, 80, 16));
        return zip(files);
    }

    /**
     * A demo config in the /video_ads form: scene 1 (a button that goes to scene 2), then scene 2
     * (looping, with the banner; its button is the end, which opens the click-through).
     */
    public static String demoConfig(String adId) {
        String base = LocalServer.BASE;
        String button = "{\"identity\":1,\"x\":0.3,\"y\":0.6,\"w\":0.4,\"h\":0.1,\"name\":\"button.png\"}";
        return "{\"code\":200,\"log_level\":2,\"adType\":1,\"screenRadioH\":1920,\"screenRadioW\":1080,"
                + "\"videoRadio\":1.78,\"productId\":1001,\"channelId\":1,\"ver\":\"1\",\"ads\":[{"
                + "\"scaleType\":\"fit\",\"orientation\":1,\"adId\":\"" + adId + "\",\"adInfo\":{\"offer_id\":\"offer_" + adId + "\"},"
                + "\"name\":\"demo_game\",\"platform\":\"android\",\"redirectUrl\":\"market://details?id=com.example.demo\","
                + "\"resourceUrl\":\"" + base + "playable/res/demo_game.zip\",\"resourceSize\":\"0\","
                + "\"packageName\":\"com.example.demo\","
                + "\"impressionLogUrl\":\"" + base + "playable/track/impression?ad=" + adId + "\","
                + "\"clickLogUrl\":[\"" + base + "playable/track/click?ad=" + adId + "\"],"
                + "\"minTimes\":3,\"maxTimes\":30,\"rewardTimes\":5,\"ttl\":7200,"
                + "\"banner\":{\"images\":[{\"identity\":1,\"x\":0,\"y\":0.85,\"w\":1,\"h\":0.15,\"name\":\"banner.png\"}],"
                + "\"touchableArea\":[{\"identity\":1,\"x\":0,\"y\":0.85,\"w\":1,\"h\":0.15,\"gestures\":[]}]},"
                + "\"backgroundMusic\":{\"loop\":1,\"source\":\"\",\"sourceId\":0},"
                + "\"scenes\":["
                + "{\"identity\":1,\"nextScene\":2,\"loop\":false,\"video\":\"scene1.mp4\",\"audio\":\"\",\"isBgmPlaying\":false,"
                + "\"isBannerShowing\":false,\"touchableArea\":[{\"identity\":1,\"x\":0.3,\"y\":0.6,\"w\":0.4,\"h\":0.1,"
                + "\"gestures\":[{\"type\":1,\"nextScene\":2}]}],\"images\":[" + button + "]},"
                + "{\"identity\":2,\"nextScene\":0,\"loop\":true,\"video\":\"scene2.mp4\",\"audio\":\"\",\"isBgmPlaying\":false,"
                + "\"isBannerShowing\":true,\"touchableArea\":[{\"identity\":1,\"x\":0.3,\"y\":0.6,\"w\":0.4,\"h\":0.1,"
                + "\"gestures\":[{\"type\":1,\"nextScene\":0}]}],\"images\":[" + button + "]}]}]}";
    }

    /** A demo list in the /hutui_ads form: one game for either play type, 5 plays a day. */
    public static String demoRecommendedList() {
        return "{\"code\":200,\"channelId\":1,\"productId\":1001,\"log_level\":2,\"ttl\":7200,\"ads\":[{"
                + "\"ad_id\":\"rec_1\",\"ad_type\":3,\"weight\":10,\"ad_play_times\":5,"
                + "\"resource_url\":\"" + LocalServer.BASE + "playable/res/demo_game.zip\",\"resource_size\":\"0\","
                + "\"ad_name\":\"demo_game\"}]}";
    }
}
