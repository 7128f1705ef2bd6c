/*
 * Sends HTTP requests through two Volley queues, a main one and a lesser one, both created in
 * init, so init must run before any add method or the queues are still null. Each add method
 * builds a request and a pair of listeners that hold that request. On success the JSON or string
 * body reaches the caller's INetworkListener. On a connection, server or timeout error for a URL
 * matching VolleyExt.mRetryList, the request is re-sent on the main queue under the next unused
 * domain. A later success from a rewritten URL pushes the new host to a config helper by
 * reflection. Every finished request on either queue passes through httpRetCollect.
 */
package com.melrevo.net;

import android.content.Context;
import android.text.TextUtils;

import com.copy.android.volley.AuthFailureError;
import com.copy.android.volley.DefaultRetryPolicy;
import com.copy.android.volley.NetworkError;
import com.copy.android.volley.NetworkResponse;
import com.copy.android.volley.NoConnectionError;
import com.copy.android.volley.ParseError;
import com.copy.android.volley.Request;
import com.copy.android.volley.RequestQueue;
import com.copy.android.volley.Response;
import com.copy.android.volley.ServerError;
import com.copy.android.volley.TimeoutError;
import com.copy.android.volley.VolleyError;
import com.copy.android.volley.toolbox.Volley;
import com.copy.android.volley.toolbox.VolleyLesser;
import com.melrevo.log.ZGLog;
import com.melrevo.report.NetworkReportContent;
import com.melrevo.report.Reporter;
import com.melrevo.widget.ZGToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP网络请求类
 */
class NetworkHttp {

    public static final String TAG = "NETWORK_HTTP";

    /**
     * Main queue, used when lesser is false and for every domain-switch retry, whichever queue the
     * request first went to.
     */
    private RequestQueue mVolleyQueue;
    /**
     * Queue built by VolleyLesser, chosen when an add method is called with lesser set to true.
     */
    private RequestQueue mVolleyQueueLesser;

    private static NetworkHttp sInstance;
    /**
     * Multipart boundary; the body built in addImagePostRequest and its Content-Type header both
     * use it, so they always agree.
     */
    private static final String BOUNDARY = "******";
    private static final String TWO_HYPHENS = "--";

    /**
     * Multipart lines must end in CRLF, so this is used between every header line and part.
     */
    private static final String END = "\r\n";

    private NetworkHttp() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized NetworkHttp getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkHttp();
        }

        return sInstance;
    }

    /**
     * 构造请求头
     */
    private Map<String, String> buildHeaders(final HttpParam httpParam) {
        // A missing or empty header map is replaced with one holding only Charset. Otherwise
        // Charset is added only when absent, so a value the caller set is kept.
        Map<String, String> headers = httpParam.getHeadersWithStrMap();

        if ((headers == null) || headers.isEmpty()) {
            headers = new HashMap<String, String>();
            headers.put("Charset", "UTF-8");
            return headers;
        }

        if (!headers.containsKey("Charset")) {
            headers.put("Charset", "UTF-8");
        }

        return headers;
    }

    /**
     * Success callback for JSON requests. The caller's onFinished is reached for ret == 1 or when
     * ret or the data checked below cannot be read. Any other ret goes to onError.
     */
    private VolleyListener<JSONObject> buildListener(final HttpParam httpParam) {
        return new VolleyListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The request is compared by URL because the error listener may have rewritten it
                // to another domain and re-queued it before this success arrived.
                final Request request = getRequest();
                if (request != null && request instanceof VolleyJsonObjectRequest) {
                    String nowUrl = httpParam.getFullUrlByUri();
                    String currentUrl = request.getUrl();
                    // Example: built URL on api.a.com, request URL now on api.b.com, so host
                    // api.b.com is passed to updateHost; an unchanged URL skips the update.
                    if (!nowUrl.equals(currentUrl)) {
                        String host = URI.create(currentUrl).getHost();
                        if (!TextUtils.isEmpty(host)) {
                            ZGLog.e("devlog", "准备更新host");
                            updateHost(host);
                        }
                    }
                }

                ZGLog.i(TAG, httpParam.getFullUrlByUri() + " response:-->" + response.toString());

                INetworkListener listener = httpParam.getListener();
                if (listener != null) {
                    // ret and data are read from the result of buildResponse, not from the raw
                    // server JSON.
                    response = NetworkUtils.buildResponse(httpParam, response);
                    int ret = -1;
                    try {
                        ret = response.getInt("ret");
                        int isConcrete = response.optInt("isConcrete");
                        if (ret == 1 && isConcrete == 1) {
                            // 缺少data字段时按解析失败处理
                            response.getString("data");
                        }
                    } catch (JSONException e) {
                        // A missing or non-numeric ret, or the data read above throwing, lands
                        // here. The response then goes to onFinished unchanged rather than to
                        // onError. A missing isConcrete reads as 0.
                        listener.onFinished(response);
                        // Clearing the held request on each exit means a later callback cannot act
                        // on it again.
                        setRequest(null);
                        return;
                    }

                    if (ret == 1) {
                        listener.onFinished(response);
                    } else {
                        listener.onError("web return ret = " + ret);
                    }

                    setRequest(null);
                } else {
                    setRequest(null);
                }
            }
        };
    }

    private VolleyListener<String> buildStringListener(final HttpParam httpParam) {
        return new VolleyListener<String>() {

            @Override
            public void onResponse(String response) {

                // Same host check as the JSON listener, applied to string requests.
                final Request request = getRequest();
                if (request != null && request instanceof VolleyStringRequest) {
                    String nowUrl = httpParam.getFullUrlByUri();
                    String currentUrl = request.getUrl();
                    if (!nowUrl.equals(currentUrl)) {
                        String host = URI.create(currentUrl).getHost();
                        if (!TextUtils.isEmpty(host)) {
                            ZGLog.e("devlog", "准备更新host");
                            updateHost(host);
                        }
                    }
                }

                INetworkListener listener = httpParam.getListener();
                if (listener != null) {
                    // The raw text is wrapped under "data", so a body of ok reaches the caller as
                    // {"data":"ok"} and never goes to onError.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("data", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onFinished(result);
                    setRequest(null);
                } else {
                    setRequest(null);
                }
            }
        };
    }

    /**
     * 异常上报
     *
     * @param context
     * @param request
     */
    private void httpRetCollect(Context context, Request<Object> request) {
        // With collection switched off nothing is reported; only the URL is logged.
        if (!NetworkManager.getInstance().isHttpCollect()) {
            ZGLog.v("exception", "上报出现异常" + request.getUrl() + "");
            return;
        }
        // Only requests that got a network response are examined; requests that failed without one
        // are never recorded here.
        NetworkResponse networkResponse = request.getNetworkResponse();
        Response<?> response = request.getResponse();

        if (networkResponse != null) {
            String url = request.getUrl();
            // The report request itself is skipped when its URL holds both the text of 2001 and
            // the report path, so a failing report does not report itself.
            if (url.contains(String.valueOf(2001)) && url.contains("v3/report/commonReport")) {
                return;
            }
            // Only the first entry of excludeList is compared against the URL.
            if (NetworkReportContent.excludeList.length > 0) {
                String excludeItem = NetworkReportContent.excludeList[0];
                if (url.contains(excludeItem)) {
                    return;
                }
            }
            // Successful responses and failures without an error object record nothing.
            if (response != null && !response.isSuccess()) {
                VolleyError error = response.error;
                if (error != null) {
                    String errorMessage = null;
                    if (error.getMessage() != null) {
                        errorMessage = error.getMessage();
                    } else {
                        errorMessage = error.toString();
                    }
                    // reqInfo combines URL, status code, network time and the message (or toString
                    // when the message is null).
                    String statusCode = String.valueOf(networkResponse.statusCode);
                    // 再拿状态码(错误码)
                    String reqInfo = HttpCollectSP.buildReqInfo(url, statusCode, String.valueOf(networkResponse.networkTimeMs),
                            errorMessage);
                    // Non-parse failures are appended to HttpCollectSP storage. Parse failures are
                    // sent at once through Reporter with the decoded request body attached.
                    if (!(error instanceof ParseError)) {
                        HttpCollectSP.append(reqInfo);
                    } else {
                        try {
                            byte[] body = request.getBody();
                            String bodyString = new String(body, "UTF-8");
                            Map<String, Object> requestBodyMap = HttpParamUtils.getRequestBodyMap(bodyString);
                            if (requestBodyMap != null) {
                                // zgSign is removed from the body map before it is sent with the
                                // report.
                                if (requestBodyMap.containsKey("zgSign")) {
                                    requestBodyMap.remove("zgSign");
                                }
                            }
                            // 如果是解析异常，则进行单独的上报
                            Reporter.getInstance().commonReportEvent(context, 2,
                                    2001, reqInfo,
                                    requestBodyMap);
                        } catch (Exception e) {
                            // Any failure while decoding the body or reporting is printed and
                            // dropped, so collection never throws into the queue callback.
                            e.printStackTrace();
                        }
                    }
                    ZGLog.v("exception", "httpRetCollect VolleyError " + reqInfo + "");
                }
            }
        }
    }

    private VolleyErrorListener buildErrorListener(final HttpParam httpParam) {
        return new VolleyErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                INetworkListener listener = httpParam.getListener();
                if (listener != null) {
                    String errorInfo = "";
                    // Retry by domain switch applies only to JSON and string requests whose URL
                    // contains one of the VolleyExt.mRetryList entries.
                    if (getRequest() != null && getRequest() instanceof VolleyJsonObjectRequest) {
                        VolleyJsonObjectRequest request = (VolleyJsonObjectRequest) getRequest();
                        boolean needRetry = false;
                        for (String domain : VolleyExt.mRetryList) {
                            if (request.getUrl().contains(domain)) {
                                needRetry = true;
                                break;
                            }
                        }

                        // Only connection, server and timeout errors retry; parse and auth errors
                        // go straight to onError.
                        if ((error instanceof NoConnectionError || error instanceof ServerError || error instanceof TimeoutError) && needRetry) {
                            ZGLog.e("devlog", "  异常url:" + request.getUrl());
                            ArrayList<String> tempList = request.getUseDomainList();
                            String nUrl = request.getUrl();
                            String netDomain = URI.create(nUrl).getHost();
                            // The first label is cut from the host: api.a.com gives a.com. A host
                            // with no dot has indexOf of -1, so the whole host is kept.
                            String domain = netDomain.substring(netDomain.indexOf(".") + 1,netDomain.length());
                            // Each tried domain is added to the request's used list, so repeated
                            // failures move through VolleyExt.mDomainList without revisiting one.
                            tempList.add(domain);
                            request.setUseDomainList(tempList);
                            String replaceDomain = null;

                            ZGLog.e("devlog", "  VolleyExt.mDomainList :" + VolleyExt.mDomainList.toString());
                            // The first domain in VolleyExt.mDomainList not yet used becomes the
                            // replacement; when every domain has been used the error falls through
                            // to onError.
                            for (String tempDomain : VolleyExt.mDomainList) {
                                if (!tempList.contains(tempDomain)) {
                                    replaceDomain = tempDomain;
                                    break;
                                }
                            }

                            if (!TextUtils.isEmpty(replaceDomain)) {
                                ZGLog.e("devlog", "  --要替换的域名:" + replaceDomain);
                                ZGLog.e("devlog", "  --替换后url:" + nUrl.replace(domain, replaceDomain));
                                // String.replace swaps every occurrence of the domain in the URL,
                                // the path and query included, not only the host.
                                request.setUrl(nUrl.replace(domain, replaceDomain));
                                // 重新请求
                                mVolleyQueue.add(request);
                                // Returning here keeps onError from firing, so the caller hears
                                // only the outcome of the retried request.
                                return;
                            }
                        }
                    } else if (getRequest() != null && getRequest() instanceof VolleyStringRequest) {
                        // Mirrors the JSON branch for string requests, with the same domain
                        // rotation and re-queue on the main queue.
                        VolleyStringRequest request = (VolleyStringRequest) getRequest();
                        boolean needRetry = false;
                        for (String domain : VolleyExt.mRetryList) {
                            if (request.getUrl().contains(domain)) {
                                needRetry = true;
                                break;
                            }
                        }

                        if ((error instanceof NoConnectionError || error instanceof ServerError || error instanceof TimeoutError) && needRetry) {
                            ZGLog.e("devlog", "  异常url:" + request.getUrl());
                            ArrayList<String> tempList = request.getUseDomainList();
                            String nUrl = request.getUrl();

                            String netDomain = URI.create(nUrl).getHost();
                            String domain = netDomain.substring(netDomain
                                    .indexOf(".") + 1, netDomain.length());
                            tempList.add(domain);
                            request.setUseDomainList(tempList);
                            String replaceDomain = null;
                            for (String tempDomain : VolleyExt.mDomainList) {
                                if (!tempList.contains(tempDomain)) {
                                    replaceDomain = tempDomain;
                                    break;
                                }
                            }

                            if (!TextUtils.isEmpty(replaceDomain)) {
                                ZGLog.e("devlog", "  --要替换的域名:" + replaceDomain);
                                ZGLog.e("devlog", "  --替换后url:" + nUrl.replace(domain, replaceDomain));

                                request.setUrl(nUrl.replace(domain, replaceDomain));
                                // 重新请求
                                mVolleyQueue.add(request);
                                return;
                            }
                        }
                    }

                    // Message first, toString when the message is null.
                    if (error.getMessage() != null) {
                        errorInfo = error.getMessage();
                    } else {
                        errorInfo = error.toString();
                    }

                    // When the server sent a body, the text becomes status|body|time, for example
                    // 500|{"msg":"x"}|320, replacing the message.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        NetworkResponse response = error.networkResponse;
                        errorInfo = response.statusCode + "|" + new String(response.data) + "|" + error.getNetworkTimeMs();
                    }

                    // The caller is told before any toast is shown.
                    listener.onError(errorInfo);

                    // Toasts appear only for requests whose uri contains login in any case; other
                    // failures show nothing.
                    if (error instanceof NetworkError || error instanceof TimeoutError) {

                        if (httpParam != null && !TextUtils.isEmpty(httpParam.uri) && httpParam.uri.toLowerCase().contains("login")) {
                            ZGToast.showToast(NetworkManager.getInstance().getContext(),
                                    "网络不给力啊");
                        }

                    } else if (error instanceof ParseError) {

                        if (httpParam != null && !TextUtils.isEmpty(httpParam.uri) && httpParam.uri.toLowerCase().contains("login")) {
                            ZGToast.showToast(NetworkManager.getInstance().getContext(),
                                    "解析服务器返回错误");
                        }

                    } else if (error instanceof ServerError) {

                    } else if (error instanceof AuthFailureError) {

                    }

                    // The held request is cleared only after onError, on every non-retry path.
                    setRequest(null);
                } else {
                    setRequest(null);
                }
            }

        };
    }

    /**
     * 用于处理上传图片
     *
     * @param httpParam
     * @param filename
     */
    void addImagePostRequest(final HttpParam httpParam,
                             final String filename) {
        // Defaults to the main queue.
        addImagePostRequest(httpParam, filename, false);
    }

    /**
     * 用于处理上传图片(可以指定是否使用次要请求队列)
     *
     * @param httpParam
     * @param filename
     * @param lesser
     */
    void addImagePostRequest(final HttpParam httpParam,
                             final String filename, final boolean lesser) {
        // Uses the same success and error listeners as JSON requests, so a server ret other than 1
        // still reaches onError.
        VolleyListener<JSONObject> listener = buildListener(httpParam);
        VolleyErrorListener errorLintener = buildErrorListener(httpParam);
        // The body passed to the constructor is null because getBody below builds the whole
        // multipart payload.
        VolleyJsonObjectRequest jsonObjectRequest = new VolleyJsonObjectRequest(
                httpParam.getMethodType(), httpParam.getFullUrlByUri(),
                null, listener, errorLintener) {

            @Override
            public byte[] getBody() {
                StringBuilder sb = new StringBuilder();
                // Part header: boundary line, form field named file with the given filename,
                // image/jpg content type, then a blank line before the bytes.
                sb.append(TWO_HYPHENS).append(BOUNDARY).append(END);
                sb.append("Content-Disposition: form-data; ");
                sb.append("name=\"").append("file").append("\"; ");
                sb.append("filename=\"").append(filename).append("\"");
                sb.append(END);
                sb.append("Content-Type: ").append("image/jpg");
                sb.append(END).append(END);
                byte[] body = null;
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bos.write(sb.toString().getBytes("UTF-8"));
                    // The image bytes come from getByteBody, followed by CRLF and the closing
                    // boundary with its trailing two hyphens.
                    bos.write(httpParam.getByteBody());
                    bos.write(END.getBytes("UTF-8"));
                    bos.write((TWO_HYPHENS + BOUNDARY + "--" + END)
                            .getBytes("UTF-8"));
                    body = bos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the superclass body is sent instead of the multipart one.
                    return super.getBody();
                }

                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                // These headers replace buildHeaders, so HttpParam headers are not sent with
                // uploads.
                headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        // Uploads use a fixed 10 second timeout with one retry and no backoff growth, unlike other
        // requests, which never retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));

        // Both listeners get the request so the domain-switch and host-update logic can read and
        // rewrite its URL.
        listener.setRequest(jsonObjectRequest);
        errorLintener.setRequest(jsonObjectRequest);
        // The lesser flag picks the queue; the caller's param itself is not changed.
        if (!lesser) {
            mVolleyQueue.add(jsonObjectRequest);
        } else {
            mVolleyQueueLesser.add(jsonObjectRequest);
        }
    }

    void addJsonReq(final HttpParam httpParam) {
        addJsonReq(httpParam, false);
    }

    void addJsonReq(final HttpParam httpParam, boolean lesser) {
        // Params rejected by checkRequestParam are dropped with no callback to the listener.
        if (!NetworkUtils.checkRequestParam(httpParam)) {
            return;
        }
        VolleyListener<JSONObject> listener = buildListener(httpParam);
        VolleyErrorListener errorLintener = buildErrorListener(httpParam);
        VolleyJsonObjectRequest jsonObjectRequest = new VolleyJsonObjectRequest(
                httpParam.getMethodType(), httpParam.getFullUrlByUri(),
                null, listener, errorLintener) {
            @Override
            public byte[] getBody() {
                // For POST the body from buildBody is used; a null result, or any other method,
                // falls back to the superclass body.
                if (Method.POST == httpParam.getMethodType()) {
                    byte[] body = NetworkUtils.buildBody(httpParam);
                    if (body != null) {
                        return body;
                    }
                }

                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(httpParam);
            }
        };

        jsonObjectRequest.setShouldCache(false);
        // Timeout comes from the param; see setRetryPolicy for the floor and the zero retry count.
        setRetryPolicy(jsonObjectRequest, httpParam.getInitialTimeoutMs());

        // The listeners hold the request before it is queued, so any callback can already read it.
        listener.setRequest(jsonObjectRequest);
        errorLintener.setRequest(jsonObjectRequest);
        if (!lesser) {
            mVolleyQueue.add(jsonObjectRequest);
        } else {
            mVolleyQueueLesser.add(jsonObjectRequest);
        }
    }

    void addStrReq(HttpParam httpParam) {
        addStrReq(httpParam, false);
    }

    /**
     * Same flow as addJsonReq, but with a string request whose success wraps the raw text under
     * data.
     */
    void addStrReq(final HttpParam httpParam, boolean lesser) {
        if (!NetworkUtils.checkRequestParam(httpParam)) {
            return;
        }
        VolleyListener<String> listener = buildStringListener(httpParam);
        VolleyErrorListener errorLintener = buildErrorListener(httpParam);
        VolleyStringRequest jsonObjectRequest = new VolleyStringRequest(
                httpParam.getMethodType(), httpParam.getFullUrlByUri(),
                listener, errorLintener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                if (Method.POST == httpParam.getMethodType()) {
                    byte[] body = NetworkUtils.buildBody(httpParam);
                    if (body != null) {
                        return body;
                    }
                }

                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(httpParam);
            }
        };

        jsonObjectRequest.setShouldCache(false);
        setRetryPolicy(jsonObjectRequest, httpParam.getInitialTimeoutMs());

        listener.setRequest(jsonObjectRequest);
        errorLintener.setRequest(jsonObjectRequest);
        if (!lesser) {
            mVolleyQueue.add(jsonObjectRequest);
        } else {
            mVolleyQueueLesser.add(jsonObjectRequest);
        }
    }

    public void init(final Context context) {
        // 配置HTTP cookie策略
        java.net.CookieManager manager = new java.net.CookieManager();
        // All cookies are accepted and the manager becomes the process-wide default CookieHandler,
        // so URL connections in the process share one store.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        // Both queues attach the same finished listener, so failures on either one are collected.
        mVolleyQueue = Volley.newRequestQueue(context);

        mVolleyQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                httpRetCollect(context, request);
            }
        });

        // Built by VolleyLesser rather than Volley, giving a queue separate from the main one.
        mVolleyQueueLesser = VolleyLesser.newRequestQueue(context);
        mVolleyQueueLesser.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                httpRetCollect(context, request);
            }
        });
    }

    private <T> void setRetryPolicy(Request<T> request, int initialTimeoutMs) {
        // 超时小于1秒时使用默认的10秒
        if (initialTimeoutMs < 1000) {
            // Example: 500 ms or 0 becomes 10000 ms; 3000 ms is kept.
            initialTimeoutMs = 10000;
        }

        // Zero retries with multiplier 1.0, so a timed-out request fails once and then goes to the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                initialTimeoutMs, 0,
                1.0f));
    }

    private void updateHost(String newHost) {
        Class<?>[] params = new Class<?>[]{String.class};
        Object[] values = new Object[]{newHost};
        try {

            // The helper is found by name at run time; if the class or method is absent the
            // exception is printed and the host is not updated.
            Class<?> clazz = Class.forName("com.lannoria.platform.ZGBaseConfigHelper");
            Method method = clazz.getMethod("getInstance");
            Object object = method.invoke(clazz);
            Method newHostMethod = clazz.getMethod("updateHost", params);
            newHostMethod.invoke(object, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
