package com.beldedor.playablead.scene.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldedor.playablead.app.PlayableAdActivity;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player of a playable ad: it holds the model and starts PlayableAdActivity, which plays its
 * scenes. A scene given a model bound to an ad object is that ad object's current scene, which is
 * how the ad object reaches it to show it.
 */
public class PlayableSceneImpl implements PlayableScene {
    private static final Map<String, PlayableSceneImpl> CURRENT = new ConcurrentHashMap<>();
    private static final Map<String, PlayableSceneImpl> SHOWING = new ConcurrentHashMap<>();

    private PlayableAdModel model;
    private volatile boolean shown;
    private volatile boolean destroyed;
    private SceneListener listener;

    @Override
    public void setModel(PlayableAdModel model) {
        this.model = model;
        shown = false;
        destroyed = false;
        if (model != null && model.userId != null) {
            CURRENT.put(model.userId, this);
        }
    }

    public PlayableAdModel getModel() {
        return model;
    }

    @Override
    public boolean isReady() {
        if (model == null || shown || destroyed || TextUtils.isEmpty(model.resourcePath)) {
            return false;
        }
        String[] files = new File(model.resourcePath).list();
        return files != null && files.length > 0;
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (model != null && model.userId != null) {
            CURRENT.remove(model.userId, this);
        }
    }

    @Override
    public void markShown() {
        shown = true;
    }

    /** The current scene of the ad object with this id, or null. */
    public static PlayableSceneImpl current(String userId) {
        return userId == null ? null : CURRENT.get(userId);
    }

    /** Forgets the current scene of an ad object that goes away. */
    public static void remove(String userId) {
        if (userId != null) {
            CURRENT.remove(userId);
        }
    }

    /** Plays the ad in PlayableAdActivity; false when it is not ready. */
    public boolean show(Context context, SceneListener listener) {
        if (context == null || !isReady()) {
            return false;
        }
        this.listener = listener;
        String token = UUID.randomUUID().toString();
        SHOWING.put(token, this);
        Intent intent = new Intent(context, PlayableAdActivity.class);
        intent.putExtra(PlayableAdActivity.EXTRA_TOKEN, token);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public SceneListener getListener() {
        return listener;
    }

    /** The scene a PlayableAdActivity was started for; it is handed out once. */
    public static PlayableSceneImpl takeShowing(String token) {
        return token == null ? null : SHOWING.remove(token);
    }
}
