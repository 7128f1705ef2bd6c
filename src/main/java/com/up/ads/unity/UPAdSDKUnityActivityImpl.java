package com.up.ads.unity;

import com.up.ads.UPExitAd;
import com.up.ads.wrapper.exit.UPExitAdListener;

/**
 * The game activity's part of the Unity bridge: the exit ad on back.
 */
public class UPAdSDKUnityActivityImpl extends BaseUnityImpl {
    public static final String FUNCTION_EXIT = "exitad_didexit";
    public static final String FUNCTION_EXIT_CANCEL = "exitad_didcancel";
    public static final String FUNCTION_EXIT_NOT_READY = "exitad_notready";

    private static final UPAdSDKUnityActivityImpl sInstance = new UPAdSDKUnityActivityImpl();

    private UPExitAd exitAd;

    public static UPAdSDKUnityActivityImpl getInstance() {
        return sInstance;
    }

    /** Builds the exit ad, which starts loading once its config is there. */
    public void initialize() {
        if (gameActivity == null || exitAd != null) {
            return;
        }
        exitAd = new UPExitAd(gameActivity);
        exitAd.setUpExitAdListener(new UPExitAdListener() {
            @Override
            public void onExit() {
                send(FUNCTION_EXIT, "exit", "");
            }

            @Override
            public void onCancel() {
                send(FUNCTION_EXIT_CANCEL, "cancel", "");
            }

            @Override
            public void onClickedMore() {
            }

            @Override
            public void onDisplayed() {
            }

            @Override
            public void onClicked() {
            }
        });
        exitAd.isReady();
    }

    /** Back in the game: shows the exit ad when it is ready, else tells the game. */
    public void onBackPressed() {
        initialize();
        if (exitAd != null && exitAd.isReady()) {
            exitAd.show();
        } else {
            send(FUNCTION_EXIT_NOT_READY, "exit ad not ready", "");
        }
    }
}
