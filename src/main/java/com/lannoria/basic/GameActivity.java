/*
 * Hosts the Unity game inside the platform SDK. onCreate reports a start event, lets the parent
 * build the Unity player, inflates the layout, and wraps its content frame in a GameSDKJava that
 * has a Unity3dEngine attached. The other lifecycle, result and focus callbacks call the parent
 * first and then forward to that SDK object. onDestroy reverses that order, and permission results
 * go to PermissionUtils instead.
 */
package com.lannoria.basic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.unity.p365you.R;

public class GameActivity extends ZGUnityPlayerActivity {

    /**
     * Assigned in onCreate; every later callback dereferences it.
     */
    private GameSDKJava mGameSdk;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGameSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sent before super.onCreate, so it goes out before the Unity player exists.
        ReportConstant.reportData(5, 5003, "");

        super.onCreate(savedInstanceState);

        // immersive sticky full screen, hiding status and navigation bars
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        // The layout must contain content_frame, which both the SDK wrapper and
        // Unity3dEngine.onActivityCreate look up.
        setContentView(R.layout.zhijian_activity_main);

        mGameSdk = new GameSDKJava(this, (FrameLayout) findViewById(R.id.content_frame));
        mGameSdk.setGameEngine(new Unity3dEngine(this));

        // The engine is attached before this call, so it is in place while the SDK runs its own
        // onCreate.
        mGameSdk.onCreate(savedInstanceState, getIntent());
    }

    @Override
    protected void onDestroy() {
        // The SDK goes first: the player activity's onDestroy ends the process.
        mGameSdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mGameSdk.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGameSdk.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.dealRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mGameSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameSdk.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGameSdk.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= 11) {
            // Applies the onCreate flags again on every focus change, not just at creation.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        mGameSdk.onWindowFocusChanged(hasFocus);
    }
}
