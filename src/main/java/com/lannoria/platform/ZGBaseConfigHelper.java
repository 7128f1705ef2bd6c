/*
 * Holds the platform SDK's process-wide configuration as a lazily created singleton. It stores the
 * app id and key, the base info as both a parsed object and raw JSON, and the SDK name and
 * pay-type maps. It also holds the SDK config and switch info. onApplicationCreate sets the
 * context and fills whatever is still unset from ZGInit, so it must run before setSDKSwitch, which
 * reads preferences through mContext. Getters for base info, JSON base info and switch info create
 * empty defaults on first access instead of returning null.
 */
package com.lannoria.platform;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.init.ZGSDKSwitchInfo;
import com.lannoria.service.RequestApi;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.BaseUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZGBaseConfigHelper {
    private String mAppId;
    private String mAppKey;
    private ZGSDKBaseInfo mBaseInfo;
    private Context mContext;
    /**
     * Raw JSON form of the base info; replaced wholesale by initBaseInfo, otherwise built on
     * demand.
     */
    private JSONObject mJSONBaseInfo;

    /**
     * Both maps are filled in place by ZGInit.buildSDKNameAdapter, keyed by SDK name and by
     * "logic_sdkName".
     */
    private HashMap<String, String> mSDKNameAdapter = new HashMap<String, String>();
    private HashMap<String, Integer> mPayTypes = new HashMap<String, Integer>(); // 不同付费配置
    private ZGSDKConfig mConfig;
    private ZGSDKSwitchInfo mSwitch;

    private static ZGBaseConfigHelper sInstance;

    private ZGBaseConfigHelper() {

    }

    public static ZGBaseConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ZGBaseConfigHelper();
        }
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public ZGSDKBaseInfo getBaseInfo() {
        if (mBaseInfo == null) {
            mBaseInfo = new ZGSDKBaseInfo();
        }
        return mBaseInfo;
    }

    public Context getContext() {
        return mContext;
    }

    public JSONObject getJSONBaseInfo() {
        // The default holds only app_id as it was when first requested; a later setAppId does not
        // update this cached object.
        if (mJSONBaseInfo == null) {
            mJSONBaseInfo = new JSONObject();
            try {
                mJSONBaseInfo.putOpt("app_id", mAppId);
            } catch (JSONException e) {
                // ignore
            }
        }
        return mJSONBaseInfo;
    }

    public HashMap<String, Integer> getPayTypes() {
        return mPayTypes;
    }

    public ZGSDKConfig getSDKConfig() {
        return mConfig;
    }

    public HashMap<String, String> getSDKNameAdapter() {
        return mSDKNameAdapter;
    }

    public ZGSDKSwitchInfo getSDKSwitch() {
        if (mSwitch != null) {
            return mSwitch;
        } else {
            mSwitch = new ZGSDKSwitchInfo();
        }
        return mSwitch;
    }

    public void initBaseInfo(JSONObject baseinfo) {
        if (baseinfo != null) {
            // 10.2 -> 102
            try {
                // getString throws when sdk_version is absent, which skips the conversion and
                // keeps the JSON otherwise unchanged.
                String version = baseinfo.getString("sdk_version");
                if (!TextUtils.isEmpty(version)) {
                    baseinfo.put("sdk_version", BaseUtils.parseInt(version.trim().replace(".", "")));
                }
            } catch (JSONException e) {
                // ignore
            }
            // The JSON is kept even if Gson parsing fails, in which case mBaseInfo keeps its
            // previous value and the two views can differ.
            mJSONBaseInfo = baseinfo;
            try {
                mBaseInfo = new Gson().fromJson(baseinfo.toString(), ZGSDKBaseInfo.class);
            } catch (JsonSyntaxException e) {
                // ignore
            }
        }
    }

    /**
     * Each piece is built only while still unset, so base info supplied earlier through
     * initBaseInfo wins over the assets file, and repeated calls reload nothing.
     */
    public void onApplicationCreate(Application context) {
        mContext = context;

        if (mBaseInfo == null) {
            mBaseInfo = ZGInit.buildBaseInfo(mContext);
        }
        // If the assets read failed and left either map empty, the next call retries the read.
        if (mSDKNameAdapter.isEmpty() || mPayTypes.isEmpty()) {
            ZGInit.buildSDKNameAdapter(mContext, mSDKNameAdapter, mPayTypes);
        }
        if (mConfig == null) {
            mConfig = new ZGSDKConfig(mContext, mBaseInfo);
        }
    }

    public void refreshCacheDomain() {
        new RequestApi().getDomainUpdateList();
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setSDKSwitch(ZGSDKSwitchInfo switchInfo) {
        int numberShowPermissionDialog = switchInfo.getNumberShowPermissionDialog();
        // The dialog count is persisted only on the very first call ever on this install; later
        // calls replace mSwitch but leave the stored count untouched.
        SharedPreferences permissionCacheTime = mContext.getSharedPreferences("ZGGotoPermissionView", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = permissionCacheTime.edit();
        boolean isFirst = permissionCacheTime.getBoolean("isFirst", true);
        if (isFirst) {
            edit.putInt("numberShowPermissionDialog", numberShowPermissionDialog);
            edit.putBoolean("isFirst", false);
            edit.commit();
        }

        mSwitch = switchInfo;
    }

    public void updateHost(String host) {
        ZGLog.e("zgdebug", "updateHost host:" + host);
        if (!TextUtils.isEmpty(host)) {
            // Drops everything up to the first dot: "a.b.c" gives "b.c", producing "i.b.c",
            // "report.b.c" and "upload.b.c"; with no dot, indexOf is -1 and the whole host is
            // kept.
            int removeIndex = host.indexOf(".");
            String host2 = host.substring(removeIndex + 1, host.length());
            mBaseInfo.setHost("i." + host2);
            mBaseInfo.setReportHost("report." + host2);
            mBaseInfo.setUploadHost("upload." + host2);
            // The domain list is refreshed right after the hosts change, just as in
            // refreshCacheDomain.
            new RequestApi().getDomainUpdateList();
        }
    }

}
