/*
 * Keeps the SDK's login session and a device-side list of saved accounts with their encrypted
 * passwords. login sends the request through WebAccountApi. On success it records the user in this
 * singleton and in ZGSDK, then saves the credentials. Depending on storage permissions, they go to
 * the channel's ExtSPFactory preference store, with that file also copied into the app's files
 * directory, or only to a preference file in the files directory. Each store holds a
 * comma-terminated account list, a most recent account and one encrypted password per account, and
 * each plain method has an Internal twin that does the same work on the files-directory store.
 */
package com.lannoria.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.copy.sp.app.SharedPreferencesImpl;
import com.google.gson.Gson;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkCallback;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.common.LannoRiaConfig;
import com.lannoria.sdk.common.SdkCore;
import com.lannoria.sdk.web.WebAccountApi;
import com.lannoria.sdk.web.WebCallback;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.security.AESUtils;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.FileUtils;
import com.melrevo.utils.JSONUtils;
import com.melrevo.utils.esp.ExtSPFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AccountManager {
    /**
     * Session user, set by setCurrentUserInfo or created empty by getUserInfo; null until one of
     * them runs.
     */
    private ZenUserInfo userInfo;
    /**
     * Read from SdkManager at the start of each login; the success callback shows the welcome
     * toast only when it is non-null and its hide flag is off.
     */
    private LannoRiaConfig gameConfig;
    private static AccountManager instance;
    /**
     * Prefix for per-account password entries, so account "alice" is stored under "*alice"; the
     * migration flag "*save_previous" uses it too.
     */
    private final String keyPrefix = "*";
    /**
     * Channel captured by login and read only by cacheLoginData to find and copy the preference
     * file, so that copy relies on login having run first.
     */
    private String sdkPrefix;
    /**
     * Saved account names in insertion order, each followed by a comma, e.g. "alice,bob,", so a
     * whole entry can be found by searching for ",name,".
     */
    private final String accountsKey = "*accounts";
    /**
     * Name of the account most recently saved in a store; getRecentAccount reads it back together
     * with its password.
     */
    private final String recentAccountKey = "*recent_account";

    private AccountManager() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling at first use
     * cannot each create one.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Prefers the typed credentials and falls back to the server-returned username and password
     * when either typed value is empty; saveAccount skips the save if the chosen pair still has an
     * empty part.
     */
    private void cacheLoginData(Context context, ZenUserInfo zenUserInfo, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            saveAccount(zenUserInfo.getUsername(), zenUserInfo.getPassword());
        } else {
            saveAccount(username, password);
        }

        try {
            // Copies the whole preference file into the files directory under the name the
            // Internal methods open, overwriting that store with a full snapshot; any failure is
            // printed and ignored so login still completes.
            if (ExtSPFactory.getInstance().isSharedPrefsFileExists(sdkPrefix + "Game", sdkPrefix + "_sdk")) {
                File dstFile = new File(context.getFilesDir(), sdkPrefix + "_sdk.xml");
                FileUtils.copyFile(ExtSPFactory.getInstance().getSharedPrefsFile(sdkPrefix + "Game", sdkPrefix + "_sdk"), dstFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback rule as cacheLoginData, but writes only to the preference file in the app's
     * files directory.
     */
    private void saveLoginToInternal(Context context, ZenUserInfo zenUserInfo, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            username = zenUserInfo.getUsername();
            password = zenUserInfo.getPassword();
        }
        saveAccountToInternal(username, password);
    }

    /**
     * Starts the login request; the caller's callback hears only of success, while a failure, or a
     * success with no user data when allowEmpty is false, opens the SDK container through SdkCore
     * instead. That path casts context to Activity, so context must be an Activity unless
     * allowEmpty is true.
     */
    public void login(final Context context, boolean fastLogin, final boolean allowEmpty, final String username, final String password, String captcha, final SdkCallback callback) {
        // Captured here because the callbacks below, and cacheLoginData, read these fields when
        // the response arrives.
        gameConfig = SdkManager.getInstance().getConfig();
        sdkPrefix = SdkManager.getInstance().getChannel();

        WebCallback webCallback = new WebCallback() {
            @Override
            public void onFailure(final String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // Shows the response's "data" string, or the raw response when that string
                        // is missing or empty; toasts go through runOnMainThread so they are shown
                        // on the main thread.
                        JSONObject jsonObject = JSONUtils.string2JSON(response);
                        final String msg = jsonObject.optString("data");
                        if (TextUtils.isEmpty(msg)) {
                            AndroidUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            AndroidUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the response is empty or cannot be parsed, so every failure
                    // falls back to the container unless allowEmpty is set.
                    if (!allowEmpty) {
                        new SdkCore().openContainerWithCallback((Activity) context, callback);
                    }
                }
            }

            @Override
            public <T> void onSuccess(T data, final JSONObject jsonObj) {
                // With allowEmpty true a null user carries on: the session is cleared, the caller
                // still gets onSuccess with the raw JSON, and nothing is saved.
                if (data == null && !allowEmpty) {
                    new SdkCore().openContainerWithCallback((Activity) context, callback);
                    return;
                }

                final ZenUserInfo zenUserInfo = (ZenUserInfo) data;
                // The whole response JSON is also parsed into ZGUserInfo and handed to ZGSDK,
                // separately from the typed data.
                ZGUserInfo zgUserInfo = new Gson().fromJson(jsonObj.toString(), ZGUserInfo.class);
                ZGSDK.getInstance().setUserInfo(zgUserInfo);

                if (zenUserInfo != null && gameConfig != null && !gameConfig.isHideWelcomeTips()) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, String.format(context.getString(R.string.cysdk_login_success), zenUserInfo.getUsername()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Runs before callback.onSuccess so getUserInfo already returns the new user
                // inside the callback; this may also swap the username for the mobile number.
                setCurrentUserInfo(zenUserInfo);
                callback.onSuccess((Object) jsonObj.toString());
                if (zenUserInfo == null) {
                    return;
                }

                // Without storage access the accounts are kept only in the app's own files
                if (!PermissionUtils.needCheckPermissions(context)) {
                    // Saves to the ExtSPFactory store and mirrors it into the files directory.
                    cacheLoginData(context, zenUserInfo, username, password);
                } else {
                    if (!PermissionUtils.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        saveLoginToInternal(context, zenUserInfo, username, password);
                    } else {
                        // With storage permissions granted, SdkManager's login-requested flag
                        // decides: false keeps the save internal, true takes the full cache path.
                        if (!SdkManager.getInstance().getLoginRequested()) {
                            saveLoginToInternal(context, zenUserInfo, username, password);
                        } else {
                            cacheLoginData(context, zenUserInfo, username, password);
                        }
                    }
                }
            }
        };

        // The typed username and password are also held by the callbacks above so they can be
        // saved after success.
        new WebAccountApi().requestLogin(context, fastLogin, username, password, captcha, webCallback);
    }

    /**
     * A non-empty mobile other than "0" overwrites the username on the passed object itself, e.g.
     * mobile "12345" makes getUsername return "12345", while "0" or empty keeps the name; null
     * clears the session.
     */
    public void setCurrentUserInfo(final ZenUserInfo newUserInfo) {
        if (newUserInfo != null) {
            String mobile = newUserInfo.getMobile();
            if (!TextUtils.isEmpty(mobile) && !mobile.equals("0")) {
                newUserInfo.setUsername(mobile);
            }
        }
        this.userInfo = newUserInfo;
    }

    /**
     * Drops the name from the list and deletes its encrypted password from the ExtSPFactory store;
     * an empty name does nothing.
     */
    public void removeAccount(final String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        String accounts = prefs.getString(accountsKey, "");

        SharedPreferences.Editor editor = prefs.edit();

        if (!TextUtils.isEmpty(accounts) || accounts.indexOf(username) > -1) {
            // The leading comma lets the first entry match too: ",alice,bob,carol," minus "bob"
            // becomes ",alice,carol," and substring(1) gives "alice,carol,". Only whole entries
            // match, so removing "bo" leaves "bob".
            accounts = ("," + accounts).replace("," + username + ",", ",").substring(1);
            editor.putString(accountsKey, accounts);
            editor.commit();
        }

        // The password entry is removed and committed even when the list did not change.
        editor.remove(keyPrefix + username);
        editor.commit();
    }

    /**
     * Encrypts and stores the password, appends the account to the list if absent, and marks it as
     * recent; an empty account or password saves nothing.
     */
    public void saveAccount(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        // Written first, so an account already in the list gets its password replaced.
        saveEncryptedPassword(account, password);

        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        String accounts = prefs.getString(accountsKey, "");
        // Matches whole entries only: with "alice,bob,", saving "bob" adds nothing and saving
        // "carol" gives "alice,bob,carol,".
        if (TextUtils.isEmpty(accounts) || ("," + accounts).indexOf("," + account + ",") < 0) {
            accounts += account + ",";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(accountsKey, accounts);
            editor.commit();
        }

        String recentAccount = prefs.getString(recentAccountKey, "");
        // Skips the write when the account is already the recent one.
        if (!recentAccount.equals(account)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(recentAccountKey, account);
            editor.commit();
        }
    }

    /**
     * Never returns null; before any login the new empty user becomes the session.
     */
    public ZenUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new ZenUserInfo();
        }
        return userInfo;
    }

    /**
     * Same removal as removeAccount, on the files-directory store.
     */
    public void removeAccountFromInternal(final String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        // Builds <files dir>/<channel>_sdk.xml, the file cacheLoginData copies into when the
        // channel is unchanged since login.
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        // A new SharedPreferencesImpl is built over the file on each call.
        SharedPreferences prefs = new SharedPreferencesImpl(file);
        String accounts = prefs.getString(accountsKey, "");
        SharedPreferences.Editor editor = prefs.edit();
        if (!TextUtils.isEmpty(accounts) || accounts.indexOf(username) > -1) {
            accounts = ("," + accounts).replace("," + username + ",", ",").substring(1);
            editor.putString(accountsKey, accounts);
            editor.commit();
        }

        editor.remove(keyPrefix + username);
        editor.commit();
    }

    /**
     * Files-directory twin of saveAccount, with the same rules and list format.
     */
    public void saveAccountToInternal(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        saveEncryptedPasswordToInternal(account, password);

        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        String accounts = prefs.getString(accountsKey, "");
        if (TextUtils.isEmpty(accounts) || ("," + accounts).indexOf("," + account + ",") < 0) {
            accounts += account + ",";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(accountsKey, accounts);
            editor.commit();
        }

        String recentAccount = prefs.getString(recentAccountKey, "");
        if (!recentAccount.equals(account)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(recentAccountKey, account);
            editor.commit();
        }
    }

    /**
     * Returns the decrypted password, or null if none is stored; decrypt gets the same account
     * argument that encrypt received.
     */
    public String getSavedPassword(String account) {
        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        String value = prefs.getString(keyPrefix + account, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return AESUtils.decrypt(value, account);
    }

    /**
     * Returns saved accounts newest first, or null when the list is empty.
     */
    public ArrayList<String> getAccountList() {
        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        String rawList = prefs.getString(accountsKey, "");
        if (TextUtils.isEmpty(rawList)) {
            return null;
        }

        // split drops the trailing empty piece, so "alice,bob," gives [alice, bob], reversed to
        // [bob, alice]; the copy makes the fixed-size list changeable for the caller.
        List<String> accountList = Arrays.asList(rawList.split(","));
        Collections.reverse(accountList);

        return new ArrayList<String>(accountList);
    }

    /**
     * Decrypts under the old name, saves and re-encrypts under the new one, which also becomes
     * recent, then removes the old entry; nothing happens if the old name has no saved password.
     */
    public void renameAccount(final String from, final String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }

        String savedPasswd = getSavedPassword(from);
        if (!TextUtils.isEmpty(savedPasswd)) {
            saveAccount(to, savedPasswd);
            removeAccount(from);
        }
    }

    /**
     * Files-directory twin of getSavedPassword; an empty account returns null.
     */
    public String getSavedPasswordFromInternal(String account) {
        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        if (!TextUtils.isEmpty(account)) {
            String value = prefs.getString(keyPrefix + account, "");
            if (!TextUtils.isEmpty(value)) {
                return AESUtils.decrypt(value, account);
            }
        }

        return null;
    }

    /**
     * Files-directory twin of getAccountList, newest first and null on empty.
     */
    public ArrayList<String> getAccountListFromInternal() {
        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        String rawList = prefs.getString(accountsKey, "");
        if (TextUtils.isEmpty(rawList)) {
            return null;
        }

        List<String> accountList = Arrays.asList(rawList.split(","));
        Collections.reverse(accountList);

        return new ArrayList<String>(accountList);
    }

    public void renameAccountInInternal(final String from, final String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }

        String savedPasswd = getSavedPasswordFromInternal(from);
        if (!TextUtils.isEmpty(savedPasswd)) {
            saveAccountToInternal(to, savedPasswd);
            removeAccountFromInternal(from);
        }
    }

    /**
     * Overwrites any earlier entry but leaves the list and recent account alone; saveAccount
     * updates those itself.
     */
    public void saveEncryptedPassword(String account, String password) {
        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyPrefix + account, AESUtils.encrypt(password, account));
        editor.commit();
    }

    /**
     * Returns {account, password}, or null when no recent account is recorded or its password
     * entry is gone, e.g. after removeAccount.
     */
    public String[] getRecentAccount() {
        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        String recentAccount = prefs.getString(recentAccountKey, "");
        if (!TextUtils.isEmpty(recentAccount)) {
            String passwd = getSavedPassword(recentAccount);
            if (!TextUtils.isEmpty(passwd)) {
                return new String[]{recentAccount, passwd};
            }
        }

        return null;
    }

    public void saveEncryptedPasswordToInternal(String account, String password) {
        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyPrefix + account, AESUtils.encrypt(password, account));
        editor.commit();
    }

    public String[] getRecentAccountFromInternal() {
        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        String recentAccount = prefs.getString(recentAccountKey, "");
        if (!TextUtils.isEmpty(recentAccount)) {
            String passwd = getSavedPasswordFromInternal(recentAccount);
            if (!TextUtils.isEmpty(passwd)) {
                return new String[]{recentAccount, passwd};
            }
        }

        return null;
    }

    /**
     * Moves an account kept under the unprefixed keys "recent_account" and "recent_password", the
     * password read as plain text, into the list and encrypted format. It runs only when the list
     * is empty and "*save_previous" is already true; the flag is then set true in every case.
     */
    public void migrateLegacyAccounts() {
        String channel = SdkManager.getInstance().getChannel();
        SharedPreferences prefs = ExtSPFactory.getInstance().getExtSharedPreferences(channel + "Game", channel + "_sdk");
        if (getAccountList() == null && prefs.getBoolean(keyPrefix + "save_previous", false)) {
            String account = prefs.getString("recent_account", "");
            String password = prefs.getString("recent_password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                saveAccount(account, password);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keyPrefix + "save_previous", true);
        editor.commit();
    }

    /**
     * Same migration on the files-directory store, through the Internal methods.
     */
    public void migrateLegacyAccountsInternal() {
        String channel = SdkManager.getInstance().getChannel();
        StringBuilder sb = new StringBuilder();
        sb.append(ZGSDK.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append(File.separatorChar)
                .append(channel)
                .append("_")
                .append("sdk")
                .append(".xml");
        File file = new File(sb.toString());

        SharedPreferences prefs = new SharedPreferencesImpl(file);
        if (getAccountListFromInternal() == null && prefs.getBoolean(keyPrefix + "save_previous", false)) {
            String account = prefs.getString("recent_account", "");
            String password = prefs.getString("recent_password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                saveAccountToInternal(account, password);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keyPrefix + "save_previous", true);
        editor.commit();
    }
}
