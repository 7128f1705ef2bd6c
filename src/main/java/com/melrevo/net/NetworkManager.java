/*
 * Public entry point that sends each request either over HTTP through NetworkHttp or over a socket
 * through NetworkSocket. HTTP is chosen unless the socket is marked available, the param does not
 * force HTTP and the socket reports a connection. isSocketAvailable starts false, and in this
 * class only setIsSocketAvailable can set it true. initSocket fetches a proxy address list through
 * the normal request path, keeps that request's body params as public params, and connects the
 * socket to one random valid address. init must run first so the HTTP queues exist.
 */
package com.melrevo.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.net.webproxy.util.WProxyAddress;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求管理类
 */
@Keep
public class NetworkManager {

    public static final String TAG = "SDK_NETWORK";

    private Context mContext;
    private boolean hadInitNetwork = false; // 是否已经初始化过

    private static NetworkManager sInstance;

    private static NetworkSocket mSocket;
    private static NetworkHttp mHttp;
    private Map<String, Object> publicParam = null;
    private ArrayList<WProxyAddress> mWPAddressList;
    private boolean mHttpCollect = true; // 是否进行HTTP异常信息上报

    private boolean isSocketAvailable = false; // socket是否可用，默认为不可用

    /**
     * Both transport singletons are taken at construction and stored in static fields.
     */
    private NetworkManager() {
        mHttp = NetworkHttp.getInstance();
        mSocket = NetworkSocket.getInstance();
    }

    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }

        return sInstance;
    }

    /**
     * 初始化socket连接
     *
     * @param host
     * @param port
     */
    private void initSocketConnection(String host, int port) {
        // An empty host or a port of zero or below leaves the socket untouched.
        if (TextUtils.isEmpty(host) || port <= 0) {
            return;
        }

        mSocket.init(host, port);
    }

    /**
     * 用于处理上传图片
     *
     * @param httpParam
     * @param filename
     */
    public void addImagePostRequest(final HttpParam httpParam, final String filename) {
        addImagePostRequest(httpParam, filename, false);
    }

    /**
     * 用于处理上传图片(可以指定是否使用次要请求队列)
     *
     * @param httpParam
     * @param filename
     * @param lesser
     */
    public void addImagePostRequest(final HttpParam httpParam, final String filename, boolean lesser) {
        // A null param is logged and dropped; image uploads always go over HTTP, never the socket.
        if (httpParam == null) {
            ZGLog.d(TAG, "htppParam is null");
            return;
        }
        mHttp.addImagePostRequest(httpParam, filename, lesser);
    }

    public void addJsonReq(final HttpParam httpParam) {
        addJsonReq(httpParam, false);
    }

    public void addJsonReq(final HttpParam httpParam, boolean lesser) {
        if (httpParam == null) {
            ZGLog.d(TAG, "htppParam is null");
            return;
        }

        ZGLog.d(TAG, "isSocketAvailable:" + isSocketAvailable
                + " httpParam.isHttp():" + httpParam.isHttp() + " mSocket.socketConnect():" + mSocket.socketConnect());

        // Any one of the three conditions sends HTTP: for example available and connected but
        // isHttp true still uses HTTP.
        if (!isSocketAvailable || httpParam.isHttp() || (!mSocket.socketConnect())) {
            mHttp.addJsonReq(httpParam, lesser);
        } else {
            mSocket.addReq(httpParam);
        }
    }

    public void addStrReq(final HttpParam httpParam) {
        addStrReq(httpParam, false);
    }

    public void addStrReq(final HttpParam httpParam, boolean lesser) {
        if (httpParam == null) {
            ZGLog.d(TAG, "htppParam is null");
            return;
        }

        ZGLog.d(TAG, "isSocketAvailable:" + isSocketAvailable
                + " httpParam.isHttp():" + httpParam.isHttp() + " mSocket.socketConnect():" + mSocket.socketConnect());

        // 如果不可用，或者强制用http，或者scoket无法连接成功
        if ((!isSocketAvailable) || httpParam.isHttp() || (!mSocket.socketConnect())) {
            mHttp.addStrReq(httpParam, lesser);
        } else {
            mSocket.addReq(httpParam);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Map<String, Object> getPublicParam() {
        return publicParam;
    }

    public void init(Context context) {
        // The application context is kept rather than the passed one, and getContext hands it to
        // the error toasts.
        this.mContext = context.getApplicationContext();
        mHttp.init(mContext);
        hadInitNetwork = true; // 初始化访问状态
    }

    /**
     * 初始化socket连接
     */
    public void initSocket(final HttpParamBuilder builder) {
        initSocket(builder, false);
    }

    /**
     * 初始化socket连接
     */
    public void initSocket(final HttpParamBuilder builder, boolean lesser) {

        INetworkListener listener = new INetworkListener() {

            // Any failure of the address request marks the socket unusable.
            @Override
            public void onError(String errorInfo) {
                // 请求失败
                ZGLog.d(TAG, errorInfo);
                isSocketAvailable = false;
            }

            @Override
            public void onFinished(JSONObject response) {
                if (response != null) {
                    // A ret other than 1, a null response, or an absent or empty plist each mark
                    // the socket unusable.
                    if (response.optInt("ret") == 1) {
                        JSONArray mWPAddressArray = response.optJSONArray("plist");
                        if (mWPAddressArray == null || mWPAddressArray.length() == 0) {
                            isSocketAvailable = false;
                            return;
                        }

                        ZGLog.d(TAG, "Socket address list:" + response.toString());

                        mWPAddressList = new ArrayList<WProxyAddress>();

                        for (int i = 0; i < mWPAddressArray.length(); i++) {
                            try {

                                WProxyAddress proxyAddress = new WProxyAddress();

                                JSONObject json = (JSONObject) mWPAddressArray.get(i);

                                proxyAddress.setHost(json.optString("host"));
                                proxyAddress.setPort(json.optInt("port"));

                                // optString and optInt give empty and 0 for missing keys, so
                                // entries without a host or a positive port are skipped.
                                if (!TextUtils.isEmpty(proxyAddress.getHost()) && proxyAddress.getPort() > 0) {
                                    mWPAddressList.add(proxyAddress);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // If every entry was skipped, the socket is marked unusable and no
                        // connection is tried.
                        if (mWPAddressList == null || mWPAddressList.size() == 0) {
                            isSocketAvailable = false;
                            return;
                        }

                        // nextInt over the list size, so with three addresses the index is 0, 1 or
                        // 2.
                        int index = (new Random()).nextInt(mWPAddressList.size());
                        // 取得 index 随机值，获取ip(从返回的host/port列表中随机取一个值)
                        initSocketConnection(mWPAddressList.get(index).getHost(), mWPAddressList.get(index).getPort());

                    } else {
                        isSocketAvailable = false;
                    }
                } else {
                    isSocketAvailable = false;
                }
            }
        };

        // Public params are set before the request is queued, so they are in place even if the
        // address request fails.
        publicParam = builder.getHttpParam().getBodyParams();
        builder.setListener(listener);
        // Goes through addJsonReq, so the address request itself follows the same socket or HTTP
        // routing and honours lesser.
        addJsonReq(builder.getHttpParam(), lesser);// JSON
    }

    public boolean isHadInitNetwork() {
        return hadInitNetwork;
    }

    public boolean isHttpCollect() {
        return mHttpCollect;
    }

    public void setHttpCollect(boolean mHttpCollect) {
        this.mHttpCollect = mHttpCollect;
    }

    public void setIsSocketAvailable(boolean isSocketAvailable) {
        this.isSocketAvailable = isSocketAvailable;
    }
}
