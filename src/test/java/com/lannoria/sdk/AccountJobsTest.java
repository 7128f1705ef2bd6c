package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.basic.GameActivity;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.account.ZenUserInfo;
import com.lannoria.sdk.common.LoginService;
import com.lannoria.sdk.ui.BindPhoneFragment;
import com.lannoria.sdk.ui.ContainerActivity;
import com.lannoria.sdk.ui.LoginFragment;
import com.lannoria.sdk.ui.LogoutFragment;
import com.lannoria.sdk.ui.ModifyAccountFragment;
import com.lannoria.sdk.ui.ModifyPasswordFragment;
import com.lannoria.sdk.ui.ResetPasswordFragment;
import com.lannoria.zgsdk.ZGSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import localserver.GameRoutes;
import localserver.LocalServer;
import start.Start;

/**
 * Login, the account screens and switch account, from the game's calls on the started GameActivity
 * through the ZEN_GAME plugin to the local server. Every account answer is read through
 * WebAccountApi's emptied key (optInt("")), so the code takes each as a failure; the login form
 * and the rename/password forms stop at LoginBaseFragment's emptied pattern (matches("")).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static LocalServer server() {
        return LocalServer.start();
    }

    /** The fields of the requests that reached a path, read as the server reads them. */
    private static List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (LocalServer.Request r : new ArrayList<>(server().received)) {
            if (r.path.equals(path)) list.add(GameRoutes.params(server(), r));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverAccount(String name, String password, String mobile) {
        Map<String, Object> a = new ConcurrentHashMap<>();
        a.put("userId", String.valueOf(900000 + name.hashCode() % 1000));
        a.put("username", name);
        a.put("password", password);
        a.put("nickName", name);
        a.put("mobile", mobile);
        a.put("upUserName", 0);
        a.put("hasRealName", 0);
        a.put("signkey", "k" + name);
        ((Map<String, Object>) server().store.get(GameRoutes.KEY_ACCOUNTS)).put(name, a);
        return a;
    }

    private static GameActivity launch() {
        GameActivity game = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        UnityPlayer.sMessages.clear();
        server().received.clear();
        // the start's own permission requests
        while (Shadows.shadowOf(game).getNextStartedActivity() != null) ;
        return game;
    }

    /** Waits for the account screens the SDK starts from the game and opens them. */
    private static ContainerActivity screens(GameActivity game) {
        assertTrue(Start.runUntil(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null, 5000));
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        Start.runUntil(() -> false, 100);
        return c;
    }

    private static void tap(ContainerActivity c, int id) {
        c.findViewById(id).performClick();
        Start.runUntil(() -> false, 100);
    }

    private static void type(ContainerActivity c, int id, String text) {
        ((EditText) c.findViewById(id)).setText(text);
    }

    private static String message(String method, int code, String data) throws Exception {
        return new JSONObject().put("methodName", method).put("callbackId", "login".equals(method) ? 0 : 1)
                .put("data", data).put("errorCode", String.valueOf(code)).toString();
    }

    @After
    public void loggedOut() {
        AccountManager.getInstance().setCurrentUserInfo(null);
        ZGSDK.getInstance().setUserInfo(null);
    }

    @Test
    public void loginFromTheGameAsGuestOpensTheAccountScreensAndCancelReachesUnity() throws Exception {
        GameActivity game = launch();
        game.login("Obj", "OnLogin", 7);
        ContainerActivity c = screens(game);

        List<Map<String, String>> logins = requests("/v3/user/mobileLogin");
        assertEquals(1, logins.size());
        assertEquals("1", logins.get(0).get("guest"));
        // the server handed out a guest (ret 1); WebAccountApi reads "ret" under an emptied key and
        // takes the answer for a failure: AccountManager toasts it and opens the screens
        JSONObject answer = new JSONObject(ShadowToast.getTextOfLatestToast().toString());
        assertEquals(1, answer.getInt("ret"));
        assertEquals(logins.get(0).get("platId"),
                ((Map<?, ?>) ((Map<?, ?>) server().store.get(GameRoutes.KEY_ACCOUNTS)).get(answer.getString("username"))).get("platId"));
        assertNull(AccountManager.getInstance().getRecentAccount());
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
        assertTrue(UnityPlayer.sMessages.isEmpty());

        tap(c, R.id.iv_cancel);
        assertTrue(c.isFinishing());
        assertEquals(1, UnityPlayer.sMessages.size());
        assertEquals("Obj", UnityPlayer.sMessages.get(0)[0]);
        assertEquals("OnLogin", UnityPlayer.sMessages.get(0)[1]);
        assertEquals(message("login", 4, "cancel login"), UnityPlayer.sMessages.get(0)[2]);
    }

    @Test
    public void storedAccountLogsInWithItsPasswordAndAServerErrorAlsoOpensTheScreens() throws Exception {
        serverAccount("player1", "secret11", "0");
        GameActivity game = launch();
        AccountManager.getInstance().saveAccount("player1", "secret11");
        game.login("Obj", "OnLogin", 7);
        ContainerActivity c = screens(game);
        Map<String, String> login = requests("/v3/user/mobileLogin").get(0);
        assertEquals("2", login.get("guest"));
        assertEquals("player1", login.get("username"));
        // the server checked the sign over md5(md5(password)) and answered with the user
        assertEquals(1, new JSONObject(ShadowToast.getTextOfLatestToast().toString()).getInt("ret"));
        assertEquals("player1", ((EditText) c.findViewById(R.id.actv_login_account)).getText().toString());
        assertEquals("secret11", ((EditText) c.findViewById(R.id.et_login_password)).getText().toString());

        // a stored password the server refuses: its error answer (ret 0) opens the screens again
        AccountManager.getInstance().saveAccount("player1", "wrongpass");
        Start.runUntil(() -> false, 1100);
        game.login("Obj", "OnLogin", 7);
        screens(game);
        assertEquals(2, requests("/v3/user/mobileLogin").size());
        assertEquals("web return ret = 0", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.sMessages.isEmpty());
    }

    @Test
    public void secondTapWithinASecondAndNoNetworkAreRefused() throws Exception {
        GameActivity game = launch();
        game.login("Obj", "OnLogin", 7);
        game.login("Obj", "OnLogin", 7);
        assertEquals(message("login", com.lannoria.zgsdk.ZGErrorCode.ERROR.getCode(), game.getString(com.lannoria.zgsdk.R.string.cysk_two_login_time_is_short_tryagain)),
                UnityPlayer.sMessages.get(0)[2]);
        screens(game);
        assertEquals(1, requests("/v3/user/mobileLogin").size());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Start.runUntil(() -> false, 1100);
        game.login("Obj", "OnLogin", 7);
        assertEquals(message("login", 3, game.getString(com.lannoria.zgsdk.R.string.cysk_login_fail_chack_network_tryagain)),
                UnityPlayer.sMessages.get(1)[2]);
        Start.runUntil(() -> false, 300);
        assertEquals(1, requests("/v3/user/mobileLogin").size());
        assertNull(Shadows.shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void loginFormStopsAtItsInputCheck() {
        GameActivity game = launch();
        game.login("Obj", "OnLogin", 7);
        ContainerActivity c = screens(game);
        type(c, R.id.actv_login_account, "player1");
        type(c, R.id.et_login_password, "secret11");
        tap(c, R.id.btn_login);
        Start.runUntil(() -> false, 300);
        assertEquals(c.getString(R.string.cysdk_invalid_account), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("/v3/user/mobileLogin").size());
        assertFalse(c.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resetPasswordGetsAndPostsACode() {
        serverAccount("player3", "secret33", "13800000003");
        GameActivity game = launch();
        game.login("Obj", "OnLogin", 7);
        ContainerActivity c = screens(game);
        tap(c, R.id.tv_forget_password);
        assertTrue(c.getFragmentHelper().top() instanceof ResetPasswordFragment);

        type(c, R.id.et_phone_number, "13800000003");
        tap(c, R.id.btn_get_ver_code);
        Map<String, String> codes = (Map<String, String>) server().store.get(GameRoutes.KEY_CODES);
        assertTrue(Start.runUntil(() -> codes.containsKey("13800000003|ZHMM"), 3000));
        Start.runUntil(() -> false, 300);
        assertEquals("ZHMM", requests("/v3/wap/user/getCode").get(0).get("action"));

        type(c, R.id.et_ver_code, codes.get("13800000003|ZHMM"));
        type(c, R.id.et_user_new_psd, "newpass33");
        tap(c, R.id.btn_user_reg);
        assertTrue(Start.runUntil(() -> !codes.containsKey("13800000003|ZHMM"), 3000));
        Start.runUntil(() -> false, 300);
        Map<String, String> post = requests("/v3/wap/user/postCode").get(0);
        assertEquals("13800000003", post.get("mobile"));
        assertEquals("ZHMM", post.get("action"));
        // the answer is read as a failure, so the screen stays
        assertTrue(c.getFragmentHelper().top() instanceof ResetPasswordFragment);
    }

    @Test
    public void switchAccountFromTheGameSendsItsCancel() throws Exception {
        GameActivity game = launch();
        game.switchAccount("Obj", "OnSwitch", 8);
        ContainerActivity c = screens(game);
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
        tap(c, R.id.iv_cancel);
        assertEquals(1, UnityPlayer.sMessages.size());
        assertEquals("OnSwitch", UnityPlayer.sMessages.get(0)[1]);
        // the text comes from LoginBaseFragment's "logged in before" flag, set by a login success only
        assertEquals(message("switchAccount", 6, "cancel login"), UnityPlayer.sMessages.get(0)[2]);
    }

    /** The account centre as a login success leaves it (AccountManager:124,135), opened by switch account. */
    private static ContainerActivity accountCentre(Map<String, Object> account) {
        GameActivity game = launch();
        String json = new JSONObject(account).toString();
        AccountManager.getInstance().setCurrentUserInfo(new Gson().fromJson(json, ZenUserInfo.class));
        ZGSDK.getInstance().setUserInfo(new Gson().fromJson(json, ZGUserInfo.class));
        game.switchAccount("Obj", "OnSwitch", 8);
        ContainerActivity c = screens(game);
        assertTrue(c.getFragmentHelper().top() instanceof LoginFragment);
        return c;
    }

    private static void service(ContainerActivity c, LoginService service) {
        ListView list = (ListView) c.findViewById(R.id.lv_login_service);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == service) list.performItemClick(null, i, i);
        }
        Start.runUntil(() -> false, 100);
    }

    @Test
    public void accountCentreRenameAndPasswordStopAtTheirInputCheck() {
        ContainerActivity c = accountCentre(serverAccount("player4", "secret44", "0"));
        assertEquals("player4", ((TextView) c.findViewById(R.id.tv_login_username)).getText().toString());
        ListView list = (ListView) c.findViewById(R.id.lv_login_service);
        assertEquals(LoginService.BIND_MOBILE_NUMBER, list.getAdapter().getItem(0));
        assertEquals(LoginService.MODIFY_ACCOUNT, list.getAdapter().getItem(1));
        assertEquals(LoginService.MODIFY_PASSWORD, list.getAdapter().getItem(2));

        service(c, LoginService.MODIFY_ACCOUNT);
        assertTrue(c.getFragmentHelper().top() instanceof ModifyAccountFragment);
        type(c, R.id.et_modify_account, "player4new");
        tap(c, R.id.btn_modify_account);
        assertEquals(c.getString(R.string.cysdk_invalid_account), ShadowToast.getTextOfLatestToast());
        tap(c, R.id.fa_back);
        assertTrue(c.getFragmentHelper().top() instanceof LoginFragment);

        service(c, LoginService.MODIFY_PASSWORD);
        assertTrue(c.getFragmentHelper().top() instanceof ModifyPasswordFragment);
        type(c, R.id.et_modify_password, "secret45");
        tap(c, R.id.btn_modify_password);
        assertEquals(c.getString(R.string.cysdk_invalid_password), ShadowToast.getTextOfLatestToast());
        Start.runUntil(() -> false, 300);
        assertTrue(requests("/v3/wap/user/upUserInfo").isEmpty());

        tap(c, R.id.fa_back);
        tap(c, R.id.btn_logout);
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bindPhoneGetsAndPostsACodeForTheUser() {
        Map<String, Object> account = serverAccount("player5", "secret55", "0");
        ContainerActivity c = accountCentre(account);
        service(c, LoginService.BIND_MOBILE_NUMBER);
        assertTrue(c.getFragmentHelper().top() instanceof BindPhoneFragment);
        type(c, R.id.et_bind_phone, "13800000005");
        tap(c, R.id.btn_get_ver_code);
        Map<String, String> codes = (Map<String, String>) server().store.get(GameRoutes.KEY_CODES);
        assertTrue(Start.runUntil(() -> codes.containsKey("13800000005|BDSJ"), 3000));

        type(c, R.id.et_ver_code, codes.get("13800000005|BDSJ"));
        tap(c, R.id.btn_modify_password);
        assertTrue(Start.runUntil(() -> "13800000005".equals(account.get("mobile")), 3000));
        Start.runUntil(() -> false, 300);
        assertEquals(account.get("userId"), requests("/v3/wap/user/postCode").get(0).get("userId"));
        // the server bound the phone; the client reads its answer as a failure and keeps the user unbound
        assertTrue(c.getFragmentHelper().top() instanceof BindPhoneFragment);
        assertEquals("0", AccountManager.getInstance().getUserInfo().getMobile());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
