/*
 * Runs one playable ad full screen from the scene handed over by token. onCreate builds a black
 * root with a video view, an overlay layer for each scene's images and touch areas, and a hidden
 * round close button. It then schedules the close-button and reward timers and shows the first
 * scene. showScene, goTo and the touch handlers move through the model's scenes by identity, while
 * clickThrough, reward and close report to the scene listener. The closed and rewarded flags make
 * onClosed and onRewarded fire at most once, and no reward follows a close.
 */
package com.beldedor.playablead.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.scene.core.PlayableSceneImpl;
import com.beldedor.playablead.scene.core.SceneListener;
import com.beldedor.playablead.scene.models.DrawnModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.beldedor.playablead.scene.models.SceneModel;
import com.beldedor.playablead.scene.models.TouchableAreaModel;

import java.io.File;
import java.util.List;

/**
 * Plays a playable ad: each scene's video with its images and touch areas over it. Touching an
 * area goes to its gesture's next scene, a finished video to the scene's next one (or again, when
 * it loops); a next scene the ad does not have ends the ad: a touch then opens the click-through,
 * a video end shows the close button. The banner's areas open the click-through. The close button
 * shows after minTimes seconds and at maxTimes at the latest; the reward is earned at rewardTimes.
 * Rectangles are fractions of the screen (values above 1 are pixels).
 */
public class PlayableAdActivity extends Activity {
    /**
     * Intent extra holding the token under which the scene waits to be taken by this activity.
     */
    public static final String EXTRA_TOKEN = "playable_token";

    /**
     * All timers post here, and onDestroy drops every pending one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayableSceneImpl scene;
    private PlayableAdModel model;
    private SceneListener listener;
    private FrameLayout layer;
    private VideoView videoView;
    private TextView closeButton;
    /**
     * The scene on screen. The completion listener reads it to loop or advance, and onResume
     * restarts the video only once it is set.
     */
    private SceneModel current;
    /**
     * Set when the reward is given, keeping onRewarded to a single call.
     */
    private boolean rewarded;
    /**
     * Set by close. It blocks a reward timer that fires after closing, and a second onClosed from
     * onDestroy.
     */
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing token, scene or model, or a model without scenes, ends the activity before any
        // view is built. This is why later callbacks check for null views.
        scene = PlayableSceneImpl.takeShowing(getIntent().getStringExtra(EXTRA_TOKEN));
        model = scene == null ? null : scene.getModel();
        if (model == null || model.scenes == null || model.scenes.isEmpty()) {
            finish();
            return;
        }
        listener = scene.getListener();
        // The title feature must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation 2 locks to sensor landscape and 1 to sensor portrait; any other value leaves
        // the orientation to the system.
        if (model.orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (model.orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Added first, the video lies under the overlay layer and the close button.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layer = new FrameLayout(this);
        root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new TextView(this);
        closeButton.setText("\u00d7");
        closeButton.setTextSize(22);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0x99000000);
        closeButton.setBackgroundDrawable(round);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A 36 dp square, e.g. 108 px at density 3, in the top end corner with 12 dp margins.
        int size = dp(36);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(dp(12), dp(12), dp(12), dp(12));
        root.addView(closeButton, closeParams);
        setContentView(root);

        // A looping scene restarts its video; otherwise the scene's nextScene is looked up with
        // touched false.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (current != null && current.loop) {
                    videoView.start();
                } else if (current != null) {
                    goTo(current.nextScene, false);
                }
            }
        });
        // A negative minTimes counts as 0, so the button shows at once; a minTimes of 5 gives a
        // delay of 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, Math.max(0, model.minTimes) * 1000L);
        // The reward timer is always posted. A rewardTimes of 0 or less rewards on the next
        // main-loop turn, and reward() ignores the timer after a close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reward();
            }
        }, Math.max(0, model.rewardTimes) * 1000L);
        // Posted only for a positive maxTimes. It pauses the video and shows the button even
        // before minTimes has passed.
        if (model.maxTimes > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.pause();
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, model.maxTimes * 1000L);
        }

        // The first scene's views are in place before the impression is tracked and onShown fires.
        showScene(model.scenes.get(0));
        AdManager.getInstance().track(model.impressionLogUrls);
        if (listener != null) {
            listener.onShown();
        }
    }

    /**
     * Clearing the layer removes the previous scene's images and areas, banner included. The video
     * is replaced only when the new scene names a file that exists; otherwise the video view keeps
     * its previous content.
     */
    private void showScene(SceneModel s) {
        Logger.log("playable scene " + s.identity, true);
        current = s;
        layer.removeAllViews();
        File video = resource(s.video);
        if (video != null) {
            videoView.setVideoPath(video.getAbsolutePath());
            videoView.start();
        }
        addImages(s.images);
        addAreas(s.touchableAreas, false);
        if (s.isBannerShowing && model.banner != null) {
            // Banner images and areas are added after the scene's own, so they lie above them and
            // take touches where they overlap.
            addImages(model.banner.images);
            addAreas(model.banner.touchableAreas, true);
        }
        // Keeps the close button the topmost child of the root.
        closeButton.bringToFront();
    }

    private void addImages(List<DrawnModel> images) {
        if (images == null) {
            return;
        }
        for (DrawnModel d : images) {
            // An image whose file is missing is skipped rather than failing the scene.
            File file = resource(d.name);
            if (file == null) {
                continue;
            }
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            // scaleType 1 crops to fill, 2 fits inside keeping proportions, and any other value
            // stretches to the exact box.
            image.setScaleType(d.scaleType == 1 ? ImageView.ScaleType.CENTER_CROP
                    : d.scaleType == 2 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            layer.addView(image, place(d.x, d.y, d.w, d.h));
        }
    }

    private void addAreas(List<TouchableAreaModel> areas, final boolean banner) {
        if (areas == null) {
            return;
        }
        for (final TouchableAreaModel area : areas) {
            View view = new View(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banner areas and areas without gestures open the click-through; the others
                    // follow only their first gesture's next scene.
                    if (banner || area.gestures == null || area.gestures.isEmpty()) {
                        clickThrough();
                    } else {
                        goTo(area.gestures.get(0).nextScene, true);
                    }
                }
            });
            // An invisible view catches clicks over the rectangle; a later view lies above an
            // earlier one.
            layer.addView(view, place(area.x, area.y, area.w, area.h));
        }
    }

    /**
     * Scenes are matched by identity in list order, so with duplicates the first match wins: with
     * identities 1, 2, 2, goTo(2) shows the first scene 2.
     */
    private void goTo(int identity, boolean touched) {
        for (SceneModel s : model.scenes) {
            if (s.identity == identity) {
                showScene(s);
                return;
            }
        }
        if (touched) {
            clickThrough();
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracking and onClicked run on every click, even when there is no redirect url or no app can
     * open it; a failed open is only logged.
     */
    private void clickThrough() {
        AdManager.getInstance().track(model.clickLogUrls);
        if (listener != null) {
            listener.onClicked();
        }
        if (!TextUtils.isEmpty(model.redirectUrl)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.redirectUrl)));
            } catch (ActivityNotFoundException e) {
                Logger.log("no app opens " + model.redirectUrl, true);
            }
        }
    }

    /**
     * The reward timer is the only caller, and a reward is never given after close.
     */
    private void reward() {
        if (!rewarded && !closed) {
            rewarded = true;
            if (listener != null) {
                listener.onRewarded();
            }
        }
    }

    /**
     * The close button, the back key and onDestroy all come here. onClosed fires once, but finish
     * is called every time.
     */
    private void close() {
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.onClosed();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the close button is hidden, so the back key cannot leave the ad
        // early.
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after a scene has been shown, and only when the video is not already
        // playing.
        if (videoView != null && current != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timers are dropped so that no reward or button change runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // An activity destroyed without close still reports onClosed. When onCreate ended early
        // the listener was never set, so nothing is reported then.
        if (model != null && !closed) {
            close();
        }
        super.onDestroy();
    }

    /** A file of the unpacked package, at its top or in a folder at its top; null when absent. */
    private File resource(String name) {
        // An empty name or an empty resource path yields no file.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(model.resourcePath)) {
            return null;
        }
        File dir = new File(model.resourcePath);
        File file = new File(dir, name);
        if (file.isFile()) {
            return file;
        }
        // Searches only one folder level down. The first child folder holding the name wins, in
        // listFiles order, which is not specified.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                File inner = new File(child, name);
                if (child.isDirectory() && inner.isFile()) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * x and w are sized against the screen width, y and h against its height; e.g. x 0.5 on a 1080
     * px wide screen gives a 540 px left margin.
     */
    private FrameLayout.LayoutParams place(double x, double y, double w, double h) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                size(w, metrics.widthPixels), size(h, metrics.heightPixels));
        params.leftMargin = size(x, metrics.widthPixels);
        params.topMargin = size(y, metrics.heightPixels);
        return params;
    }

    private static int size(double value, int whole) {
        // Values up to 1, including exactly 1 and negatives, scale by the whole, so 1 is the full
        // length and 2 is 2 px; e.g. 0.25 of 1920 gives 480.
        return (int) Math.round(value <= 1 ? value * whole : value);
    }

    private int dp(int value) {
        // Converts dp to rounded px, e.g. 12 dp at density 2.75 gives 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
