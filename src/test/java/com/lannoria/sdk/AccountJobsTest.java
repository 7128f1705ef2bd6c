/*
 * Robolectric tests of the account flow: each test launches GameActivity, calls login or
 * switchAccount as the game would, drives the account screens in ContainerActivity, and checks
 * what UnityPlayer recorded for the game and what requests the local server received. launch()
 * clears both records, so request lists and message indexes count only from that launch. screens()
 * must follow a game call that starts an activity, because it waits for and opens that activity's
 * intent. The @After method clears the logged-in user in both AccountManager and ZGSDK, so each
 * test starts logged out.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoria.basic.GameActivity;
import com.lannoria.sdk.account.AccountManager;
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
 * through the ZEN_GAME plugin to the local server. The login, rename and password forms stop at
 * LoginBaseFragment's emptied pattern (matches("")).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The helpers call LocalServer.start() on every use instead of holding a field, so all reads
     * go to whatever server it returns.
     */
    private static LocalServer server() {
        return LocalServer.start();
    }

    /** The fields of the requests that reached a path, read as the server reads them. */
    private static List<Map<String, String>> requests(String path) {
        // Loops over a copy of the received list, so requests the server adds during the loop are
        // not seen halfway through; order is kept, so get(0) is the earliest matching request
        // since launch.
        List<Map<String, String>> list = new ArrayList<>();
        for (LocalServer.Request r : new ArrayList<>(server().received)) {
            if (r.path.equals(path)) list.add(GameRoutes.params(server(), r));
        }
        return list;
    }

    private static Map<String, Object> serverAccount(String name, String password, String mobile) {
        Map<String, Object> a = new ConcurrentHashMap<>();
        // The id is 900000 plus name.hashCode() % 1000; the remainder keeps the hash's sign, so
        // ids fall between 899001 and 900999 and two names can share one.
        a.put("userId", String.valueOf(900000 + name.hashCode() % 1000));
        a.put("username", name);
        a.put("password", password);
        a.put("nickName", name);
        a.put("mobile", mobile);
        a.put("upUserName", 0);
        a.put("hasRealName", 0);
        a.put("signkey", "k" + name);
        // Registers the account in the server's map under its name, as if it had been created
        // earlier, so a login with that username finds it.
        GameRoutes.accounts(server()).put(name, a);
        return a;
    }

    private static GameActivity launch() {
        GameActivity game = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        // Clearing here drops the launch's own messages and requests, so later indexes such as
        // sMessages.get(0) and get(0) of a path belong to the test.
        UnityPlayer.sMessages.clear();
        server().received.clear();
        // the start's own permission requests
        while (Shadows.shadowOf(game).getNextStartedActivity() != null) ;
        return game;
    }

    /** Waits for the account screens the SDK starts from the game and opens them. */
    private static ContainerActivity screens(GameActivity game) {
        // Fails the test if no activity was started within 5000 ms.
        assertTrue(Start.runUntil(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null, 5000));
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // Built from the SDK's own intent so the screen gets whatever extras the SDK put in;
        // setup() runs it through create, start and resume.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        // A condition that is never true just lets 100 ms pass, so work posted by the new screen
        // runs before the caller asserts.
        Start.runUntil(() -> false, 100);
        return c;
    }

    private static void tap(ContainerActivity c, int id) {
        c.findViewById(id).performClick();
        // Lets 100 ms pass after the click so posted work, such as a fragment change, is done
        // before the next assertion.
        Start.runUntil(() -> false, 100);
    }

    /**
     * Only sets the text; nothing runs until the next tap reads the field.
     */
    private static void type(ContainerActivity c, int id, String text) {
        ((EditText) c.findViewById(id)).setText(text);
    }

    private static String message(String method, int code, String data) throws Exception {
        // Builds the exact string the game is expected to hear, with callbackId 0 for "login" and
        // 1 for any other method, and errorCode as a string.
        return new JSONObject().put("methodName", method).put("callbackId", "login".equals(method) ? 0 : 1)
                .put("data", data).put("errorCode", String.valueOf(code)).toString();
    }

    @After
    public void loggedOut() {
        AccountManager.getInstance().setCurrentUserInfo(null);
        ZGSDK.getInstance().setUserInfo(null);
    }

    @Test
    public void loginFromTheGameAnswersAGuestAndLaterLoginsAndStartsUseItsStoredAccount() throws Exception {
        // Counted before launch so the end can prove exactly one account was created, by the first
        // (guest) login.
        int before = GameRoutes.accounts(server()).size();
        GameActivity game = launch();
        JSONObject answer = Start.login(game);
        assertEquals("1", answer.getString("errorCode"));
        assertEquals(0, answer.getInt("callbackId"));
        JSONObject user = new JSONObject(answer.getString("data"));
        assertTrue(user.getBoolean("isGuest"));
        assertEquals(user.getString("userId"), ZGSDK.getInstance().getUserInfo().getUserId());
        Map<String, String> first = requests("/v3/user/mobileLogin").get(0);
        assertEquals("1", first.get("guest"));
        // The platId the request sent equals the one stored with the new account, tying the
        // request to that account.
        assertEquals(first.get("platId"), GameRoutes.findByUserId(server(), user.getString("userId")).get("platId"));
        assertEquals(before + 1, GameRoutes.accounts(server()).size());

        // the next login, and the login of a new start, find the stored account and log in with it
        for (GameActivity g : new GameActivity[]{game, launch()}) {
            // Moves past the one-second guard that refuses a second login, shown in
            // secondTapWithinASecondAndNoNetworkAreRefused.
            Start.passTime(1100);
            JSONObject again = new JSONObject(Start.login(g).getString("data"));
            assertFalse(again.getBoolean("isGuest"));
            assertEquals(user.getString("userId"), again.getString("userId"));
            // Takes the last mobileLogin request, since each pass of the loop adds one.
            Map<String, String> sent = requests("/v3/user/mobileLogin").get(requests("/v3/user/mobileLogin").size() - 1);
            assertEquals("2", sent.get("guest"));
            assertEquals(user.getString("username"), sent.get("username"));
        }
        assertEquals(before + 1, GameRoutes.accounts(server()).size());
    }

    @Test
    public void aStoredPasswordTheServerRefusesOpensTheLoginFormWhichStopsAtItsInputCheck() {
        serverAccount("player1", "secret11", "0");
        GameActivity game = launch();
        // Saved after launch so the stored password is the wrong one while the server keeps
        // "secret11".
        AccountManager.getInstance().saveAccount("player1", "wrongpass");
        game.login("Obj", "OnLogin", 7);
        ContainerActivity c = screens(game);
        Map<String, String> login = requests("/v3/user/mobileLogin").get(0);
        assertEquals("2", login.get("guest"));
        assertEquals("player1", login.get("username"));
        // the server checked the sign over md5(md5(password)) and refused: the login form opens
        // with the stored account
        assertEquals("web return ret = 0", ShadowToast.getTextOfLatestToast());
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
        assertEquals("player1", ((EditText) c.findViewById(R.id.actv_login_account)).getText().toString());
        // The game hears nothing while the form is open.
        assertTrue(UnityPlayer.sMessages.isEmpty());

        type(c, R.id.et_login_password, "secret11");
        tap(c, R.id.btn_login);
        Start.runUntil(() -> false, 300);
        assertEquals(c.getString(R.string.cysdk_invalid_account), ShadowToast.getTextOfLatestToast());
        // Still one request: the correct password never reached the server, and the screen stays
        // open.
        assertEquals(1, requests("/v3/user/mobileLogin").size());
        assertFalse(c.isFinishing());
    }

    @Test
    public void anAccountWhoseNameIsPartOfAStoredOneIsSavedAndRemovedOnItsOwn() {
        launch();
        AccountManager accounts = AccountManager.getInstance();
        accounts.saveAccount("oldplayer1", "secret10");
        accounts.saveAccount("player1", "secret11");
        assertTrue(accounts.getAccountList().contains("player1"));
        accounts.removeAccount("player1");
        assertTrue(accounts.getAccountList().contains("oldplayer1"));
        assertFalse(accounts.getAccountList().contains("player1"));
    }

    @Test
    public void secondTapWithinASecondAndNoNetworkAreRefused() throws Exception {
        GameActivity game = launch();
        game.login("Obj", "OnLogin", 7);
        game.login("Obj", "OnLogin", 7);
        // The second call is answered at once, so its refusal is message 0 and the first login's
        // success arrives later as message 1.
        assertEquals(message("login", com.lannoria.zgsdk.ZGErrorCode.ERROR.getCode(), game.getString(com.lannoria.zgsdk.R.string.cysk_two_login_time_is_short_tryagain)),
                UnityPlayer.sMessages.get(0)[2]);
        assertTrue(Start.runUntil(() -> UnityPlayer.sMessages.size() == 2, 5000));
        assertEquals("1", new JSONObject(UnityPlayer.sMessages.get(1)[2]).getString("errorCode"));
        assertEquals(1, requests("/v3/user/mobileLogin").size());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login is refused without a request and without opening any
        // screen.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // Waits past the one-second guard so the refusal below comes from the network check.
        Start.runUntil(() -> false, 1100);
        game.login("Obj", "OnLogin", 7);
        // Code 3 with the network message; it is message 2 after the two earlier answers.
        assertEquals(message("login", 3, game.getString(com.lannoria.zgsdk.R.string.cysk_login_fail_chack_network_tryagain)),
                UnityPlayer.sMessages.get(2)[2]);
        Start.runUntil(() -> false, 300);
        assertEquals(1, requests("/v3/user/mobileLogin").size());
        assertNull(Shadows.shadowOf(game).peekNextStartedActivity());
    }

    /** Logs in from the game, then opens the account centre of that user by switch account. */
    private static ContainerActivity accountCentre(String[] userId) throws Exception {
        GameActivity game = launch();
        userId[0] = new JSONObject(Start.login(game).getString("data")).getString("userId");
        // Cleared after login so the switch's answer, if any, is message 0.
        UnityPlayer.sMessages.clear();
        game.switchAccount("Obj", "OnSwitch", 8);
        ContainerActivity c = screens(game);
        assertTrue(c.getFragmentHelper().top() instanceof LoginFragment);
        return c;
    }

    private static void service(ContainerActivity c, LoginService service) {
        ListView list = (ListView) c.findViewById(R.id.lv_login_service);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, which works for enum constants; if no item matches, nothing is
            // clicked and the caller's next assertion fails.
            if (list.getAdapter().getItem(i) == service) list.performItemClick(null, i, i);
        }
        Start.runUntil(() -> false, 100);
    }

    @Test
    public void switchAccountOpensTheAccountCentreWhoseRenameAndPasswordFormsStopAtTheirInputCheck() throws Exception {
        String[] userId = new String[1];
        ContainerActivity c = accountCentre(userId);
        assertEquals(GameRoutes.findByUserId(server(), userId[0]).get("username"),
                ((TextView) c.findViewById(R.id.tv_login_username)).getText().toString());
        ListView list = (ListView) c.findViewById(R.id.lv_login_service);
        // The service list's order is fixed: bind phone, rename, password.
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
        // No request to the user info path within 300 ms, so the password form did not reach the
        // server.
        assertTrue(requests("/v3/wap/user/upUserInfo").isEmpty());

        tap(c, R.id.fa_back);
        tap(c, R.id.btn_logout);
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
        // Cancelling the logout screen finishes the activity and answers the game's switch with
        // code 6, exactly once.
        tap(c, R.id.iv_cancel);
        assertTrue(c.isFinishing());
        assertEquals(1, UnityPlayer.sMessages.size());
        assertEquals("OnSwitch", UnityPlayer.sMessages.get(0)[1]);
        assertEquals(message("switchAccount", 6, "cancel switch account"), UnityPlayer.sMessages.get(0)[2]);
    }

    @Test
    public void bindPhoneAndThenResetThePasswordWithTheCodesTheServerSent() throws Exception {
        String[] userId = new String[1];
        ContainerActivity c = accountCentre(userId);
        Map<String, Object> account = GameRoutes.findByUserId(server(), userId[0]);
        service(c, LoginService.BIND_MOBILE_NUMBER);
        assertTrue(c.getFragmentHelper().top() instanceof BindPhoneFragment);
        type(c, R.id.et_bind_phone, "13800000005");
        tap(c, R.id.btn_get_ver_code);
        @SuppressWarnings("unchecked")
        Map<String, String> codes = (Map<String, String>) server().store.get(GameRoutes.KEY_CODES);
        // Waits until the server has stored the code, meaning the code request arrived.
        assertTrue(Start.runUntil(() -> codes.containsKey("13800000005|BDSJ"), 3000));
        type(c, R.id.et_ver_code, codes.get("13800000005|BDSJ"));
        tap(c, R.id.btn_modify_password);
        assertTrue(Start.runUntil(() -> c.getFragmentHelper().top() instanceof LoginFragment, 3000));
        // The bind changed the server's account, sent the logged-in user's id, updated the local
        // user and used up the code.
        assertEquals("13800000005", account.get("mobile"));
        assertEquals(userId[0], requests("/v3/wap/user/postCode").get(0).get("userId"));
        assertEquals("13800000005", AccountManager.getInstance().getUserInfo().getMobile());
        assertFalse(codes.containsKey("13800000005|BDSJ"));

        // the login form's "forgot password": a code to the bound phone resets that account's password
        tap(c, R.id.btn_logout);
        tap(c, R.id.tv_forget_password);
        assertTrue(c.getFragmentHelper().top() instanceof ResetPasswordFragment);
        type(c, R.id.et_phone_number, "13800000005");
        tap(c, R.id.btn_get_ver_code);
        assertTrue(Start.runUntil(() -> codes.containsKey("13800000005|ZHMM"), 3000));
        // Picks a code that cannot be the real one: "111111" if the server sent "000000",
        // otherwise "000000".
        type(c, R.id.et_ver_code, "000000".equals(codes.get("13800000005|ZHMM")) ? "111111" : "000000");
        type(c, R.id.et_user_new_psd, "newpass55");
        tap(c, R.id.btn_user_reg);
        // Runs 500 ms so the refused reset has time to answer before the checks.
        Start.runUntil(() -> false, 500);
        // a wrong code changes nothing and keeps the code
        assertTrue(c.getFragmentHelper().top() instanceof ResetPasswordFragment);
        assertTrue(codes.containsKey("13800000005|ZHMM"));
        type(c, R.id.et_ver_code, codes.get("13800000005|ZHMM"));
        tap(c, R.id.btn_user_reg);
        // The reset with the right code changed the server's password, returned to the logout
        // screen and removed the code.
        assertTrue(Start.runUntil(() -> "newpass55".equals(account.get("password")), 3000));
        assertTrue(Start.runUntil(() -> c.getFragmentHelper().top() instanceof LogoutFragment, 3000));
        assertFalse(codes.containsKey("13800000005|ZHMM"));

        // the user leaves the form before the answer comes: the reset is done, the screen below stays
        tap(c, R.id.tv_forget_password);
        type(c, R.id.et_phone_number, "13800000005");
        tap(c, R.id.btn_get_ver_code);
        assertTrue(Start.runUntil(() -> codes.containsKey("13800000005|ZHMM"), 3000));
        type(c, R.id.et_ver_code, codes.get("13800000005|ZHMM"));
        type(c, R.id.et_user_new_psd, "newpass66");
        // A plain click with no time run, so the back tap below happens before the reset's answer
        // is handled.
        c.findViewById(R.id.btn_user_reg).performClick();
        tap(c, R.id.fa_back);
        assertTrue(Start.runUntil(() -> "newpass66".equals(account.get("password")), 3000));
        // Extra time so any late screen change from the answer would show before the top fragment
        // is checked.
        Start.runUntil(() -> false, 300);
        assertTrue(c.getFragmentHelper().top() instanceof LogoutFragment);
        // the form opens empty again: the used code and password are not filled back in
        tap(c, R.id.tv_forget_password);
        // A reopened form starts with empty code and password fields.
        assertEquals("", ((EditText) c.findViewById(R.id.et_ver_code)).getText().toString());
        assertEquals("", ((EditText) c.findViewById(R.id.et_user_new_psd)).getText().toString());
    }
}
