package com.up.ads.analysis.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.up.ads.analysis.db.core.DbCallback;
import com.up.ads.analysis.db.core.DbHelper;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.event.Event;
import com.up.ads.analysis.eventdb.EventDbQueue;
import com.up.ads.analysis.prefs.KeyValueStore;
import com.up.ads.analysis.sdk.api.SdkConfig;
import com.up.ads.analysis.storage.SqliteWriter;
import com.up.ads.analysis.userid.UserIdManager;
import com.up.channel.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The analytics core. Events are stored in SQLite (EventTable2) through the SqliteWriter; every
 * committed batch of inserts asks the EventDbQueue to poll, which uploads what is ready once the
 * server has given this device a user id (UserIdManager), deletes it on success and keeps it for a
 * later try on failure.
 */
public class AnalysisManager {
    private static final String DB_NAME = "beldedor_ads_analysis.db";
    private static final int DB_VERSION = 1;
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CONFIG = "analysis_config";
    /** Key of the insert orders; its callback hears of each committed batch. */
    private static final String EVENTS_KEY = DbHelper.TABLE;
    private static final String INSERT_SQL = "INSERT INTO " + DbHelper.TABLE
            + "(key,value,level,date,sendState,failtime,extra_int) VALUES(?,?,?,?,'1',0,0)";

    private static final AnalysisManager sInstance = new AnalysisManager();

    private final AnalysisConfig mConfig = new AnalysisConfig();
    private volatile Context mContext;
    private volatile boolean mInited;
    private volatile boolean mClientInfoSent;
    private volatile Set<String> mDisabledEvents = Collections.emptySet();
    private SqliteWriter mWriter;
    private EventDbQueue mQueue;
    private UserIdManager mUserIdManager;

    private final DbSession mSession = new DbSession() {
        @Override
        public boolean hasUserId() {
            boolean has = !TextUtils.isEmpty(mConfig.userId);
            if (!has && mUserIdManager != null) {
                mUserIdManager.requestUserId();
            }
            return has;
        }

        @Override
        public void execute(final com.up.ads.analysis.db.task.DbCallback callback, Object value) {
            final com.up.ads.analysis.db.task.DbOrder order = new com.up.ads.analysis.db.task.DbOrder(value);
            mWriter.enqueue(new DbOrder(DbOrderType.ALYDBOrderTypeExeVoidCall, null, null, null, new DbCallback() {
                @Override
                public void onVoidResult(DbOrder dbOrder, SQLiteDatabase database) {
                    boolean success = false;
                    try {
                        callback.onDatabaseReady(order, database);
                        success = true;
                    } finally {
                        callback.onFinished(order, success);
                    }
                }
            }));
        }

        @Override
        public boolean isNetworkAvailable() {
            return Util.isNetworkAvailable(mContext);
        }
    };

    public static AnalysisManager getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public AnalysisConfig getConfig() {
        return mConfig;
    }

    /**
     * Starts the core once: opens the event database, starts the upload queue, asks for the user id
     * (when none is stored) and the config, and sends what earlier runs left.
     */
    public synchronized void init(Context context, String appKey, String channelName, boolean isDebug,
                                  Map<String, String> extraParams) {
        if (mInited || context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (isDebug) {
            SdkConfig.debug = true;
            SdkConfig.debugEnabled = true;
        }
        KeyValueStore.init(mContext);
        mConfig.appKey = appKey;
        mConfig.pid = appKey;
        mConfig.channelName = channelName;
        mConfig.cid = channelName;
        mConfig.extraParams = extraParams;
        try {
            mConfig.versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Throwable ignored) {
        }
        mConfig.userId = KeyValueStore.getString(KEY_USER_ID);
        applyConfig(KeyValueStore.getString(KEY_CONFIG));

        mWriter = new SqliteWriter();
        mWriter.open(mContext, DB_NAME, DB_VERSION);
        mWriter.registerCallback(EVENTS_KEY, new DbCallback() {
            @Override
            public void onKeyChanged(String key) {
                flush();
            }
        });
        mInited = true;
        mQueue = new EventDbQueue();
        mQueue.setSession(mSession);
        mUserIdManager = new UserIdManager();
        if (TextUtils.isEmpty(mConfig.userId)) {
            mUserIdManager.requestUserId();
        }
        mUserIdManager.requestConfig();
        mQueue.scheduleQuery();
    }

    /** Polls the stored events now, which uploads what is ready. */
    public void flush() {
        if (mQueue != null) {
            mQueue.scheduleQuery();
        }
    }

    public void sendPending() {
        flush();
    }

    /** The user id the analytics server gave this device; "" until it answered. */
    public String getSdkId() {
        return mConfig.userId == null ? "" : mConfig.userId;
    }

    /** Stores the event; events logged before init are dropped. */
    public void addEvent(Event event) {
        if (event == null) {
            return;
        }
        if (!mInited) {
            Logger.log("event before init dropped: " + event.eventId);
            return;
        }
        if ("_CI".equals(event.eventId)) {
            mClientInfoSent = true;
        }
        mWriter.enqueue(new DbOrder(DbOrderType.ALYDBOrderTypeInsertData, INSERT_SQL,
                new Object[]{event.eventId, event.record, event.priority, event.timestamp}, EVENTS_KEY, null));
    }

    /** Keeps the user id for later runs and lets the queue upload. */
    public void setUserId(String userId) {
        mConfig.userId = userId;
        KeyValueStore.putString(KEY_USER_ID, userId);
        if (mQueue != null) {
            mQueue.resume();
        }
    }

    /** True once per start: the first caller logs the client-info event (_CI). */
    public synchronized boolean needsClientInfo() {
        if (!mInited || mClientInfoSent) {
            return false;
        }
        mClientInfoSent = true;
        return true;
    }

    /** Every key except those the server's config turned off. */
    public boolean isEventAllowed(String key) {
        return !TextUtils.isEmpty(key) && !mDisabledEvents.contains(key);
    }

    /** The server's config: {"disabled_events":["key", ...]}; kept for later runs. */
    public void onConfigResponse(String response) {
        if (applyConfig(response)) {
            KeyValueStore.putString(KEY_CONFIG, response);
        }
    }

    private boolean applyConfig(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            Set<String> disabled = new HashSet<>();
            JSONArray array = json.optJSONArray("disabled_events");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    disabled.add(array.getString(i));
                }
            }
            mDisabledEvents = disabled;
            return true;
        } catch (Throwable t) {
            Logger.log("analysis config not read: " + t);
            return false;
        }
    }
}
