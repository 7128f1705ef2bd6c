/*
 * Drives the game's pay path against the local server and checks three outputs: the requests the
 * server received, the JSON messages queued for Unity, and the dialogs on screen. Before each test
 * the pay-related server keys are reset, the game is launched and logged in, and received requests
 * and Unity messages are cleared. The runUntil wrapper collects each uncaught main-thread
 * exception into stops instead of letting it fail the test. After each test, every collected stop
 * must be the pay centre's show.
 */
package com.lannoria.platform.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoria.basic.GameActivity;
import com.lannoria.gamelib.JNIDefine;
import com.lannoria.gamelib.PlatEX;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.GameRoutes;
import localserver.LocalServer;
import start.Start;

/**
 * Pay from the game (ZGUnityPlayerActivity.pay on the started game screen), the game's own
 * pay UI, pay-result recovery at the next start and the real-name check before pay. The server
 * stand-in answers unpaid; an SDK pay reaches the ZEN_GAME pay centre, whose show throws at its
 * emptied colour (PayCenterDialog.java:219, Color.parseColor("")), uncaught: the app stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * GOLD's integer price 6 reaches the server as money "6.0" and the tips as "6". NO_PRICE has
     * no price, which the server then sees as money "0.0".
     */
    private static final String GOLD = "{\"goodsname\":\"Gold\",\"goodsdesc\":\"100 gold\",\"goodsid\":7,\"price\":6}";
    private static final String GEM = "{\"goodsname\":\"Gem\",\"goodsdesc\":\"1 gem\",\"goodsid\":8,\"price\":1.5}";
    private static final String NO_PRICE = "{\"goodsname\":\"Box\",\"goodsdesc\":\"a box\",\"goodsid\":9}";
    /**
     * These codes are kept as strings because the assertions read errorCode from Unity messages
     * with getString.
     */
    private static final String FAILURE = String.valueOf(ZGErrorCode.SDK_PAY_FAILURE.getCode());
    private static final String CANCEL = String.valueOf(ZGErrorCode.PAY_CANCEL.getCode());

    private LocalServer server;
    private GameActivity game;

    @Before
    public void launchAndLogIn() {
        server = LocalServer.start();
        // Removing these keys returns the pay confirm, offline pay, real-name and pay type
        // settings to the server's defaults, so a value put by one test does not carry into the
        // next.
        for (String key : new String[]{GameRoutes.KEY_PAY_CONFIRM, GameRoutes.KEY_PAY_OFFLINE,
                GameRoutes.KEY_ID_VERIFY, GameRoutes.KEY_PAY_TYPE}) {
            server.store.remove(key);
        }
        game = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        // A pay needs a logged-in user, and errorCode "1" is the login's success.
        assertEquals("1", Start.login(game).optString("errorCode"));
        // Cleared after login so that request and message counts in the tests include only what
        // the pay steps cause.
        server.received.clear();
        UnityPlayer.sMessages.clear();
    }

    @After
    public void everyStopIsThePayCentre() {
        // Rechecks every stop in order, including stops caught during helper waits that no test
        // asserted.
        for (int i = 1; i <= stops.size(); i++) assertPayCentre(i);
    }

    // ---------------------------------------------------------------- helpers

    /** Exceptions that no code caught on the main thread: each stops the app. */
    private final List<RuntimeException> stops = new ArrayList<>();

    /** Start.runUntil, keeping each stop of the app in stops. */
    private boolean runUntil(BooleanSupplier cond, long ms) {
        // The deadline is fixed once. For example, with ms 6000 and a stop caught at 2000 ms,
        // runUntil is called again with about 4000 ms left, and Math.max keeps that value at 0 or
        // more once the deadline has passed.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                // Returns only when Start.runUntil itself returns. Each RuntimeException is
                // recorded, and the wait resumes.
                return Start.runUntil(cond, Math.max(0, end - System.currentTimeMillis()));
            } catch (RuntimeException e) {
                stops.add(e);
            }
        }
    }

    /** Waits for the app's n-th stop, which is the pay centre's show at its emptied colour. */
    private void stopsAtThePayCentre(int n) {
        // Waits up to 6 s for the n-th stop, where n counts every stop so far in the test.
        assertTrue("the app stops", runUntil(() -> stops.size() >= n, 6000));
        // Runs 300 ms more with a condition that is never true, so an extra stop would show up
        // before the exact count below.
        runUntil(() -> false, 300);
        // Requires exactly n stops: a second stop for the same pay fails here.
        assertEquals(n, stops.size());
        assertPayCentre(n);
    }

    private void assertPayCentre(int n) {
        // The stop must be a StringIndexOutOfBoundsException, and the frame that Start.stoppedAt
        // reports must be PayCenterDialog.show.
        assertTrue(stops.get(n - 1).toString(), stops.get(n - 1) instanceof StringIndexOutOfBoundsException);
        assertEquals("com.lannoria.sdk.ui.PayCenterDialog.show:219", Start.stoppedAt(stops.get(n - 1)));
    }

    private void pay(String json) {
        game.pay("Game", "OnSdk", json, 2);
        // Runs 300 ms after the call so the pay's first steps have run before the test looks.
        runUntil(() -> false, 300);
    }

    /** The messages to Unity of one methodName ("pay", or "action" for events). */
    private static List<JSONObject> unity(String method) {
        List<JSONObject> list = new ArrayList<>();
        // Copies under the lock of sMessages while reading it. m[2] holds the message JSON.
        synchronized (UnityPlayer.sMessages) {
            for (String[] m : UnityPlayer.sMessages) {
                try {
                    JSONObject json = new JSONObject(m[2]);
                    if (json.getString("methodName").equals(method)) list.add(json);
                } catch (org.json.JSONException e) {
                    // A message that is not JSON fails the test instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        }
        return list;
    }

    /** Waits for the n-th pay result (1-based) to reach Unity and returns it. */
    private JSONObject payResult(int n) {
        // n is 1-based. For example, n=2 waits until two "pay" messages exist and returns the
        // second one.
        assertTrue("pay result " + n, runUntil(() -> unity("pay").size() >= n, 6000));
        return unity("pay").get(n - 1);
    }

    /** Waits for the n-th event of this id to reach Unity and returns its "data". */
    private JSONObject event(int id, int n) throws Exception {
        assertTrue("event " + id, runUntil(() -> events(id).size() >= n, 6000));
        // The message's "data" field is a JSON string, so it is parsed again here.
        return new JSONObject(events(id).get(n - 1).getString("data"));
    }

    private static List<JSONObject> events(int id) {
        List<JSONObject> list = new ArrayList<>();
        // In an "action" message, the event id is carried in the errorCode field.
        for (JSONObject m : unity("action")) if (m.optString("errorCode").equals(String.valueOf(id))) list.add(m);
        return list;
    }

    private List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (server.received) {
            for (LocalServer.Request r : server.received) {
                // Parameters are decoded by GameRoutes.params, which is given both the server and
                // the request.
                if (r.path.equals(path)) list.add(GameRoutes.params(server, r));
            }
        }
        return list;
    }

    private List<String> notifiedCodes() {
        List<String> codes = new ArrayList<>();
        // Codes are kept in request order, so list assertions on them also check the order of the
        // notifications.
        for (Map<String, String> p : requests("/v3/pay/common/notifyPayResult")) codes.add(p.get("code"));
        return codes;
    }

    /** The view with this id in a dialog on screen, or null. */
    private static View shown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs that were shown earlier and have since been closed. The
            // first showing dialog that contains the id wins.
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        }
        return null;
    }

    private void tap(int id) {
        // Callers first wait until shown(id) is non-null, because a missing view would throw here.
        shown(id).performClick();
        runUntil(() -> false, 300);
    }

    /** ZGPay drops a pay within 1 s of the last one. */
    private void pause() {
        // 1100 ms is just over the 1 s window, so the next pay is not dropped.
        runUntil(() -> false, 1100);
    }

    private Map<String, String> order(String paymentId) {
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> orders = (Map<String, Map<String, Object>>) server.store.get(GameRoutes.KEY_ORDERS);
        Map<String, String> copy = new HashMap<>();
        // Values are turned into strings so that numeric and string fields compare as text.
        for (Map.Entry<String, Object> e : orders.get(paymentId).entrySet()) copy.put(e.getKey(), String.valueOf(e.getValue()));
        return copy;
    }

    private void setStatus(String paymentId, String status) {
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> orders = (Map<String, Map<String, Object>>) server.store.get(GameRoutes.KEY_ORDERS);
        // Changes the stored order in place, so the server's next answer for this order carries
        // the new status.
        orders.get(paymentId).put("status", status);
    }

    private Map<String, ?> savedProducts() {
        // Maps a paymentId to the product JSON kept for recovery at the next start.
        return game.getSharedPreferences("ZG_PAY_PRODUCT_JSON", Context.MODE_PRIVATE).getAll();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void payFromTheGameGoesToTheZenGamePayCentreWhichStopsTheApp() throws Exception {
        pay(GOLD);
        stopsAtThePayCentre(1);
        Map<String, String> asked = requests("/v3/pay/common/getPayType").get(0);
        // A price of 6 becomes money "6.0".
        assertEquals("6.0", asked.get("money"));
        assertEquals("true", asked.get("positive_scene"));
        assertEquals(1, requests("/v3/pay/common/getPayCenterCfg").size());
        // SDK_PAY is reported under the server's paymentId before the pay centre; no result follows
        assertEquals(java.util.Collections.singletonList(String.valueOf(ZGErrorCode.SDK_PAY.getCode())), notifiedCodes());
        // The notified paymentId is the server's order key, and that order carries the item name
        // of the pay.
        assertEquals("Gold", order(requests("/v3/pay/common/notifyPayResult").get(0).get("paymentId")).get("itemName"));
        assertTrue(unity("pay").isEmpty());
        // an online pay type keeps no product
        assertTrue(savedProducts().isEmpty());
    }

    @Test
    public void platformPayDialogShowsTheTipsItsCloseCancelsAndItsButtonPays() throws Exception {
        // With KEY_PAY_CONFIRM set, the platform dialog is shown before the pay goes on.
        server.store.put(GameRoutes.KEY_PAY_CONFIRM, true);
        pay(GOLD);
        assertTrue(runUntil(() -> shown(R.id.contentPanel) != null, 5000));
        // The tips are filled with goodsdesc, the price without decimals and a phone number.
        assertEquals(game.getString(R.string.cy_sdk_pay_tips, "100 gold", "6", "400-000-0000"),
                ((TextView) shown(R.id.contentPanel)).getText().toString());
        tap(R.id.iv_finish);
        JSONObject message = payResult(1);
        // Closing the dialog sends PAY_CANCEL with no data to Unity, while the server is notified
        // with DIALOG_PAY_CANCEL.
        assertEquals(CANCEL, message.getString("errorCode"));
        assertFalse(message.has("data"));
        assertEquals(java.util.Collections.singletonList(String.valueOf(ZGErrorCode.DIALOG_PAY_CANCEL.getCode())),
                notifiedCodes());

        // Waits out the 1 s window so the next pay is not dropped.
        pause();
        pay(NO_PRICE);
        assertTrue(runUntil(() -> shown(R.id.contentPanel) != null, 5000));
        // This is the second getPayType request, for the pay with no price.
        assertEquals("0.0", requests("/v3/pay/common/getPayType").get(1).get("money"));
        assertEquals(game.getString(R.string.cy_sdk_pay_tips, "a box", "0", "400-000-0000"),
                ((TextView) shown(R.id.contentPanel)).getText().toString());
        tap(R.id.button0);
        // The button goes on to the pay centre. This is the first stop, because the earlier pay
        // ended at the close.
        stopsAtThePayCentre(1);
        assertEquals(1, requests("/v3/pay/common/getPayCenterCfg").size());
        // The only Unity pay message is still the earlier cancel.
        assertEquals(1, unity("pay").size());
    }

    @Test
    public void gamesOwnPayUiGetsThePayTypeAndAnswersWithPayByOrderOrItsCancel() throws Exception {
        server.store.put(GameRoutes.KEY_PAY_CONFIRM, true);
        // GOLD has a single '}', so the replace adds without_ui and personalized as its last
        // fields.
        String ownUi = GOLD.replace("}", ",\"without_ui\":true,\"personalized\":true}");
        pay(ownUi);
        // With without_ui, the SDK shows no dialog and answers with a custom pay UI event that
        // carries the paymentId and the pay types.
        JSONObject event = event(PlatEX.EVENT_CUSTOM_PAY_UI, 1);
        assertEquals(ZGErrorCode.SUCCEED.getCode(), event.getInt("code"));
        JSONObject shown = new JSONObject(event.getString("data"));
        String paymentId = shown.getString("paymentId");
        assertEquals("Gold", order(paymentId).get("itemName"));
        // The payTypes value is compared as an exact string, so the order of its fields matters
        // too.
        assertEquals("{\"payType\":1000,\"payTypeName\":\"ZEN_GAME\",\"descr\":\"购买Gold，6.0元\",\"descr1\":\"购买Gold，6.0元\","
                + "\"recommendPay\":\"账户支付 6.0元\",\"payBtn\":0}", shown.getString("payTypes"));
        assertNull("no platform dialog", shown(R.id.contentPanel));

        String cancel = new JSONObject().put("order", paymentId).toString();
        // Cancelling by order id ends the pay with CANCEL.
        game.action("Game", "OnSdk", JNIDefine.ACTION_PAY_BY_ORDER_CANCER, cancel, 4);
        assertEquals(CANCEL, payResult(1).getString("errorCode"));
        // the order is answered once: a second answer finds nothing
        game.action("Game", "OnSdk", JNIDefine.ACTION_PAY_BY_ORDER_CANCER, cancel, 4);
        game.action("Game", "OnSdk", JNIDefine.ACTION_PAY_BY_ORDER, cancel, 4);
        // 1500 ms gives any late answer to the repeated cancel or the pay-by-order time to arrive
        // before the count.
        runUntil(() -> false, 1500);
        assertEquals(1, unity("pay").size());

        // The 1500 ms wait above already passes the 1 s window.
        pay(ownUi);
        String second = new JSONObject(event(PlatEX.EVENT_CUSTOM_PAY_UI, 2).getString("data")).getString("paymentId");
        // WX_ZG re-routes to TX_WX, which is absent here (type 0): the pay goes on to pay_default's pay centre
        assertEquals("", game.action("Game", "OnSdk", JNIDefine.ACTION_PAY_BY_ORDER,
                new JSONObject().put("order", second).put("pay_name", "WX_ZG").toString(), 4));
        stopsAtThePayCentre(1);
        // getPayInfo asks for type 1000, the ZEN_GAME type offered in payTypes.
        assertEquals("1000", requests("/v3/pay/common/getPayInfo").get(0).get("payType"));
    }

    @Test
    public void productsKeptAtPayTimeAreAskedForAtTheNextStartAndAPaidOneReachesUnity() throws Exception {
        // With KEY_PAY_OFFLINE set to 1, the product of each pay is kept, unlike an online pay
        // type.
        server.store.put(GameRoutes.KEY_PAY_OFFLINE, 1);
        pay(GOLD);
        stopsAtThePayCentre(1);
        pause();
        pay(GEM);
        // Stops are counted across the whole test, so the second pay is stop 2.
        stopsAtThePayCentre(2);
        List<Map<String, String>> notified = requests("/v3/pay/common/notifyPayResult");
        // Notifications follow the order of the pays: Gold first, then Gem.
        String gold = notified.get(0).get("paymentId");
        String gem = notified.get(1).get("paymentId");
        Map<String, ?> saved = savedProducts();
        assertEquals(2, saved.size());
        // The kept value is the pay JSON with positive_scene true added.
        assertEquals(new JSONObject(GOLD).put("positive_scene", true).toString(), saved.get(gold));
        assertEquals(new JSONObject(GEM).put("positive_scene", true).toString(), saved.get(gem));

        // the server learns later that Gold was paid; Gem is still open
        setStatus(gold, "success");
        // Cleared so the getPayResult count below includes only requests from the new launch.
        server.received.clear();
        // The new launch asks the server about each kept product.
        Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
        JSONObject message = payResult(1);
        // ZGSDK.checkPayResult sends 1 for a paid order
        assertEquals("1", message.getString("errorCode"));
        assertEquals(saved.get(gold), message.getString("data"));
        // One getPayResult request is made for each of the two kept products.
        assertEquals(2, requests("/v3/pay/common/getPayResult").size());
        // The paid product is removed, and Gem stays because its order is still open.
        assertEquals(java.util.Collections.singleton(gem), savedProducts().keySet());

        // With status "fail", Gem is dropped at the next start and no message goes to Unity, so
        // the pay count stays 1.
        setStatus(gem, "fail");
        Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
        assertTrue(runUntil(() -> savedProducts().isEmpty(), 5000));
        runUntil(() -> false, 500);
        assertEquals(1, unity("pay").size());
    }

    @Test
    public void mandatoryRealNameCheckBeforePayGoesToTheServerAndLetsThePayOn() throws Exception {
        // KEY_ID_VERIFY "2" makes the real-name check mandatory before a pay.
        server.store.put(GameRoutes.KEY_ID_VERIFY, "2");
        pay(GOLD);
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_commit) != null, 5000));
        // Under the mandatory check, the close button is hidden.
        assertEquals(View.GONE, shown(R.id.iv_real_name_close).getVisibility());
        // a number with a wrong check digit: the server refuses it (ret 1017), the pay stops
        ((EditText) shown(R.id.et_real_name)).setText("Li Lei");
        ((EditText) shown(R.id.et_real_name_card)).setText("110105199001151234");
        // The commit sends act=idVerify to updateUserInfo.
        tap(R.id.tv_real_name_commit);
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_error_cancle) != null, 5000));
        assertEquals("idVerify", requests("/v3/user/updateUserInfo").get(0).get("act"));
        // After the refusal, the check dialog closes and the error dialog opens.
        assertNull("the check closed", shown(R.id.tv_real_name_commit));
        assertEquals(game.getString(com.lannoria.zgsdk.R.string.cysdk_check_real_name_fail_tryagain),
                ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_real_name_error_cancle);
        // Unity gets ERROR, and nothing is notified because the pay never reached an order.
        assertEquals(String.valueOf(ZGErrorCode.ERROR.getCode()), payResult(1).getString("errorCode"));
        assertTrue(notifiedCodes().isEmpty());

        pause();
        pay(GOLD);
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_commit) != null, 5000));
        ((EditText) shown(R.id.et_real_name)).setText("Li Lei");
        ((EditText) shown(R.id.et_real_name_card)).setText("110105199001151235");
        // The same number with a different last digit is accepted, and the pay goes on.
        tap(R.id.tv_real_name_commit);
        stopsAtThePayCentre(1);
        // The accepted check marks the user as real-named (1).
        assertEquals(1, ZGSDK.getInstance().getUserInfo().getmHasRealName());
        // Two updateUserInfo requests in total: the refused one and the accepted one.
        assertEquals(2, requests("/v3/user/updateUserInfo").size());
        assertEquals(1, requests("/v3/pay/common/getPayCenterCfg").size());
        assertEquals(1, unity("pay").size());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void idVerifyOneMaySkipTwoMayNotAndAVerifiedUserIsNotAsked() throws Exception {
        server.store.put(GameRoutes.KEY_ID_VERIFY, "2");
        pay(GOLD);
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_skip) != null, 5000));
        // Skipping under "2" closes the check and shows a toast.
        tap(R.id.tv_real_name_skip);
        assertNull(shown(R.id.tv_real_name_skip));
        assertEquals(game.getString(R.string.cysdk_pay_after_real_name), ShadowToast.getTextOfLatestToast());
        // After the 1 s wait, CANCEL reaches the game, and no pay centre was asked for.
        runUntil(() -> false, 1000);
        assertEquals(String.valueOf(ZGErrorCode.CANCEL.getCode()), payResult(1).getString("errorCode"));
        assertTrue(requests("/v3/pay/common/getPayCenterCfg").isEmpty());

        // Under "1" the check may be skipped: the close button is visible and a skip lets the pay
        // go on.
        server.store.put(GameRoutes.KEY_ID_VERIFY, "1");
        pause();
        pay(GOLD);
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_skip) != null, 5000));
        assertEquals(View.VISIBLE, shown(R.id.iv_real_name_close).getVisibility());
        tap(R.id.tv_real_name_skip);
        stopsAtThePayCentre(1);

        server.store.put(GameRoutes.KEY_ID_VERIFY, "2");
        // A user already marked real-named is not asked, even under "2".
        ZGSDK.getInstance().getUserInfo().setmHasRealName(1);
        pause();
        pay(GOLD);
        stopsAtThePayCentre(2);
        assertNull(shown(R.id.tv_real_name_skip));
    }

    @Test
    public void aMandatoryCheckSkippedAtThePayInfoAnswersTheGame() throws Exception {
        server.store.put(GameRoutes.KEY_ID_VERIFY, "2");
        // With third_party_type set, the check appears after getPayInfo, not after getPayType.
        pay(GOLD.replace("}", ",\"third_party_type\":\"TX_WX\"}"));
        assertTrue(runUntil(() -> shown(R.id.tv_real_name_skip) != null, 5000));
        assertEquals(1, requests("/v3/pay/common/getPayInfo").size());
        tap(R.id.tv_real_name_skip);
        // Skipping here answers the game with CANCEL and never reaches the pay centre.
        assertEquals(String.valueOf(ZGErrorCode.CANCEL.getCode()), payResult(1).getString("errorCode"));
        assertTrue(requests("/v3/pay/common/getPayCenterCfg").isEmpty());
    }

    @Test
    public void aPayWithinOneSecondOfTheLastIsDroppedAndPushesTheWindowOn() throws Exception {
        // GOLD is accepted. GEM comes about 600 ms later and is dropped, and NO_PRICE comes about
        // 600 ms after GEM and is dropped too, even though it is more than 1 s after GOLD.
        pay(GOLD);
        runUntil(() -> false, 300);
        pay(GEM);
        runUntil(() -> false, 300);
        pay(NO_PRICE);
        stopsAtThePayCentre(1);
        runUntil(() -> false, 1500);
        // Only GOLD asked for a pay type.
        assertEquals(1, requests("/v3/pay/common/getPayType").size());
        pay(GEM);
        stopsAtThePayCentre(2);
        // After 1500 ms without a pay, GEM is accepted and its item name reaches getPayType.
        assertEquals("Gem", requests("/v3/pay/common/getPayType").get(1).get("itemName"));
    }

    @Test
    public void aPayTypeNoPluginServesIsSmsAndGoesToTheAbsentSmsPlugin() throws Exception {
        // KEY_PAY_TYPE 3 is a type that no plugin serves.
        server.store.put(GameRoutes.KEY_PAY_TYPE, 3);
        pay(GOLD);
        assertTrue(runUntil(() -> requests("/v3/pay/common/getPayType").size() == 1, 5000));
        // Within 2 s, nothing is notified, the pay centre is not asked for, and no result reaches
        // Unity.
        runUntil(() -> false, 2000);
        assertTrue(notifiedCodes().isEmpty());
        assertTrue(requests("/v3/pay/common/getPayCenterCfg").isEmpty());
        assertTrue(unity("pay").isEmpty());
    }

    @Test
    public void anSmsPayHeldBackForThePermissionViewStillAnswersTheCaller() throws Exception {
        // With the switch on and the shown-count preference at 1, the SMS pay is held back for the
        // permission view.
        ZGBaseConfigHelper.getInstance().getSDKSwitch().setPayBySmsShowPermissionDialog(1);
        game.getSharedPreferences("ZGGotoPermissionView", Context.MODE_PRIVATE).edit()
                .putInt("numberShowPermissionDialog", 1).commit();
        List<ZGErrorCode> codes = new ArrayList<>();
        new ThirdSdkDispatcher("MM_SMS").pay(game, (code, data) -> codes.add(code), new JSONObject(), "t1", null);
        // The caller is answered with SDK_PAY_FAILURE before pay returns, and the switch is reset
        // to 0.
        assertEquals(java.util.Arrays.asList(ZGErrorCode.SDK_PAY_FAILURE), codes);
        assertEquals(0, ZGBaseConfigHelper.getInstance().getSDKSwitch().getPayBySmsShowPermissionDialog());
    }

    @Test
    public void aThirdPartyTypeWithNoPluginFallsBackToPayDefaultAndPayAfterRetriesWithIt() throws Exception {
        // TX_WX has no plugin here, so the pay skips getPayType and asks getPayInfo for type 1000.
        pay(GOLD.replace("}", ",\"third_party_type\":\"TX_WX\"}"));
        stopsAtThePayCentre(1);
        assertTrue(requests("/v3/pay/common/getPayType").isEmpty());
        assertEquals("1000", requests("/v3/pay/common/getPayInfo").get(0).get("payType"));
        assertEquals(1, requests("/v3/pay/common/getPayCenterCfg").size());

        // pay_after: a pay not ended by success on a type other than pay_default's is paid again with pay_default
        ZGSDKBaseInfo baseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
        // The shared base info is saved first and restored in finally, so the later tests see the
        // original values.
        String payDefault = baseInfo.getPayDefault();
        baseInfo.setPayAfter(true);
        baseInfo.setPayDefault("ALI_PAY");
        try {
            server.store.put(GameRoutes.KEY_PAY_CONFIRM, true);
            server.received.clear();
            pause();
            pay(GEM);
            assertTrue(runUntil(() -> shown(R.id.iv_finish) != null, 5000));
            // the dialog's cancel within a second of the pay: the retry is not dropped by the throttle
            tap(R.id.iv_finish);
            assertTrue(runUntil(() -> requests("/v3/pay/common/getPayInfo").size() == 1, 5000));
            runUntil(() -> false, 1000);
            // the retry asks for pay_default's type (no ALI_PAY plugin here: 0), and nothing answers
            // the game
            assertEquals("0", requests("/v3/pay/common/getPayInfo").get(0).get("payType"));
            // The server is notified with the dialog cancel first, then SDK_PAY for the retry.
            assertEquals(java.util.Arrays.asList(String.valueOf(ZGErrorCode.DIALOG_PAY_CANCEL.getCode()),
                    String.valueOf(ZGErrorCode.SDK_PAY.getCode())), notifiedCodes());
            assertTrue(unity("pay").isEmpty());
        } finally {
            baseInfo.setPayAfter(false);
            baseInfo.setPayDefault(payDefault);
        }
    }
}
