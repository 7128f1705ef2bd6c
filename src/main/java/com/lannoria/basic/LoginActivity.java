/*
 * Launch step that records whether the game was opened from a partner game center, makes sure
 * storage permission has been asked for, and then hands the launch intent to GameActivity. The
 * game-center result is kept in a static flag, so once it is true later checks are skipped for the
 * rest of the process. Permission outcomes come back through PermissionUtils callbacks; on the
 * first denial a rationale or settings prompt may be shown, tracked by a stored counter. Most
 * paths reach jump2Game, which either starts the game or, if the notice dialog is declined,
 * finishes without starting it.
 */
package com.lannoria.basic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lannoria.common.utils.PermissionAlert;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.sdk.R;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.BasePrefsUtils;

import java.util.Arrays;

public class LoginActivity extends Activity {

    public static final String TAG = "LoginActivity";
    /**
     * Static, so it outlives this activity and is read by later instances; in this class it only
     * ever changes from false to true.
     */
    public static boolean mIsFromThirdSDKGameHall = false;
    /**
     * Stored for the anonymous callbacks, where this refers to the callback object rather than the
     * activity.
     */
    Activity mActivity;

    //是否是从游戏平台登入
    private boolean isFromGNGameHall(Intent intent) {
        // A null intent or a missing from extra gives false; otherwise the extra must match the
        // literal exactly.
        boolean isFromGameCenter=false;
        if(intent!=null && intent.getStringExtra("from")!=null){
            isFromGameCenter = "GNGameHall_Privilege".equals(intent.getStringExtra("from"));
        }
        return isFromGameCenter;
    }

    //是否是第三方游戏平台登入
    private boolean isFromThirdSDKGameHall(Intent intent) {
        // Unlike the other two checks, a null intent is rejected before any extra is read.
        if (intent == null) return false;

        boolean isFromGameCenter=false;
        if(intent.getStringExtra("from_app")!=null){
            isFromGameCenter = "com.meizu.flyme.gamecenter".equals(intent.getStringExtra("from_app"));
        }
        return isFromGameCenter;
    }

    //是否是从VIVO游戏平台登入
    private boolean isFromVivoGameHall(Intent intent){
        boolean isFromVivoGameCenter=false;
        if(intent!=null && intent.getStringExtra("fromPackage")!=null){
            // Reached only when fromPackage is non-null, so equals is never called on null here.
            isFromVivoGameCenter = intent.getStringExtra("fromPackage").equals("com.vivo.game");
        }
        return isFromVivoGameCenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        // immersive sticky full screen, hiding status and navigation bars
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        // Stops at the first check that succeeds, in the order from_app, then from, then
        // fromPackage.
        if (!mIsFromThirdSDKGameHall) {
            mIsFromThirdSDKGameHall = isFromThirdSDKGameHall(getIntent());
            if(!mIsFromThirdSDKGameHall){
                mIsFromThirdSDKGameHall=isFromGNGameHall(getIntent());
                if(!mIsFromThirdSDKGameHall){
                    mIsFromThirdSDKGameHall=isFromVivoGameHall(getIntent());
                }
            }
        }

        // Both storage permissions are requested together, but the denial handler examines only
        // READ_EXTERNAL_STORAGE.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionUtils.hasPermissions(this, perms)) {
            jump2Game();
        } else {
            PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallbacks() {
                @Override
                public void onPermissionsDenied(String[] permissionsNames) {
                    // storagePermExist records whether READ was among the denied names;
                    // storagePerm holds its rationale result.
                    boolean storagePerm = false, storagePermExist = false;
                    for (int i = 0; i < permissionsNames.length; i++) {
                        if (permissionsNames[i].equals("android.permission.READ_EXTERNAL_STORAGE")) {
                            storagePerm = PermissionUtils.shouldShowRequestPermissionRationale(mActivity, permissionsNames[i]);
                            storagePermExist = true;
                        }
                    }
                    ZGLog.e(TAG, Arrays.asList("storagePermExist",storagePermExist, "storagePermState",storagePerm).toString());
                    // zg_first_try allows only one prompt. For example, on the first denial
                    // firstTry is 0, 1 is saved and a prompt is shown; on a later denial firstTry
                    // is 1, so the game starts without asking again.
                    int firstTry = BasePrefsUtils.getInstance().getInt("zg_first_try", 0);
                    if (storagePermExist && firstTry == 0) {
                        BasePrefsUtils.getInstance().saveInt("zg_first_try", 1);
                        // If a rationale can be shown, the tips dialog gets these same callbacks.
                        // Otherwise the user is sent to system settings, and either result from
                        // that screen continues to the game.
                        if (storagePerm) {
                            PermissionAlert.showPermissionDialogTips(mActivity, "Need to access the storage space to use properly, now go to set", this, permissionsNames);
                        } else {
                            PermissionAlert.jumpSettings(mActivity, "Need to access the storage space to use properly, now go to set", new PermissionAlert.Callback() {
                                @Override
                                public void onCancel(String s) {
                                    jump2Game();
                                }

                                @Override
                                public void onFinish() {
                                    jump2Game();
                                }
                            });
                        }
                    } else {
                        jump2Game();
                    }
                }

                @Override
                public void onPermissionsGranted(String[] permissionsNames) {
                    jump2Game();
                }
            }, perms);
        }
    }

    private void jump2Game() {
        // When the notice dialog is enabled, the positive button saves isFirstTips=false, runs
        // plugin initialisation and starts the game, and the negative button only finishes this
        // activity. The branch without the dialog does not call doPlguinInit here.
        if (GameSDKJava.sGameBaseInfo.isOpenPermissionDialog()) {
            AndroidUtils.showAlertDialog(this, R.string.permission_dialog_title, R.string.permission_dialog_message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSharedPreferences("Permission_Tips", MODE_PRIVATE).edit()
                                    .putBoolean("isFirstTips", false).apply();
                            dialog.dismiss();
                            GameSDKJava.sGameApp.doPlguinInit();
                            startGameActivity();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            startGameActivity();
        }
    }

    private void startGameActivity() {
        ReportConstant.reportData(5, 5002, "");
        // Reuses the launch intent, so its action, data and extras reach GameActivity; only the
        // target class changes.
        Intent intent = getIntent();
        if (intent != null) {
            intent.setClass(this, GameActivity.class);
        } else {
            intent = new Intent(this, GameActivity.class);
        }
        intent.putExtra("fromGameCenter", mIsFromThirdSDKGameHall);
        // GameActivity receives the orientation this activity requested, along with the
        // game-center flag.
        intent.putExtra("orientation", getRequestedOrientation());
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from the game does not
        // return here.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent, so onRestart and startGameActivity read the latest launch
        // extras.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.dealRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the onCreate checks again against the current intent, which onNewIntent may have
        // replaced.
        if (!mIsFromThirdSDKGameHall) {
            mIsFromThirdSDKGameHall = isFromThirdSDKGameHall(getIntent());
            if(!mIsFromThirdSDKGameHall){
                mIsFromThirdSDKGameHall=isFromGNGameHall(getIntent());
                if(!mIsFromThirdSDKGameHall){
                    mIsFromThirdSDKGameHall=isFromVivoGameHall(getIntent());
                }
            }
        }
    }
}
