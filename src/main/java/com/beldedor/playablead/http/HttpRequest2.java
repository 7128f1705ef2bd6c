/*
 * Runs one HTTP request per startRequest on an AsyncTask worker. Subclasses supply the URL,
 * parameters, body and user agent, and decide the policy for retries, empty params, redirects and
 * empty responses. The worker builds the target (a query string for GET, a form body for POST),
 * sends it and reads the body only on 200. It then restarts itself for a 3xx Location or a retry,
 * or reports once to the RequestListener: onResponse for a non-empty body or an accepted empty
 * 200, and onError when no retry is allowed. The running flag, retry count and redirect state live
 * on the instance and are shared by every restart.
 */
package com.beldedor.playablead.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beldedor.playablead.business.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for one HTTP request run on an AsyncTask. running is set in startRequest and cleared by
 * markIdle before each return, including before a restart for a retry or redirect. Listener
 * callbacks run on the AsyncTask worker thread, not the main thread.
 */
public abstract class HttpRequest2 {
    private volatile boolean running;
    /**
     * Counts retries for the whole life of the object; nothing here resets it, so a later
     * startRequest continues from the last value.
     */
    private int retryCount;
    private RequestListener listener;

    /**
     * Once set by a followed redirect, redirected stays true, so every later attempt, retries
     * included, goes to redirectUrl instead of getUrl().
     */
    private boolean redirected;
    private String redirectUrl;
    /**
     * Raw Location values seen in the current redirect chain; a repeat makes add return false and
     * ends the chain, so responses pointing to B, A, B stop at the second B. It is cleared after
     * each attempt that does not redirect.
     */
    private final Set<String> redirectChain = new HashSet<String>();

    private  String appendParams(Map params, String url) {
        if(params != null) {
            if(params == null) {
                return url;
            } else {
                StringBuilder sb = new StringBuilder();
                Set set = params.keySet();
                Iterator iterator = set.iterator();

                while(iterator.hasNext()) {
                    String k = (String)iterator.next();
                    String v = (String)params.get(k);
                    if(sb.length() > 0) {
                        sb.append('&');
                    }

                    if(v == null) {
                        v = "";
                    }

                    try {
                        sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                String result;
                if(!url.isEmpty()) {
                    if(!url.contains("?")) {
                        result = url + "?" + sb.toString();
                    } else {
                        result = url + "&" + sb.toString();
                    }
                } else {
                    result = sb.toString();
                }

                return result;
            }
        } else {
            return url;
        }
    }

    private void markIdle() {
        running = false;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public abstract boolean shouldRetry();

    public abstract boolean allowEmptyParams();

    public abstract boolean followRedirects();

    public boolean isPost() {
        return false;
    }

    public void incrementRetry() {
        this.retryCount++;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean acceptsEmptyResponse() {
        return false;
    }

    /**
     * Synchronized together with the running check, so concurrent callers start at most one task;
     * a call while a task is running is dropped with no callback. execute() uses AsyncTask's
     * default serial executor, so a restart made inside doInBackground runs after the current task
     * returns.
     */
    public synchronized void startRequest() {
        if(!this.isRunning()) {
            this.running = true;
            (new HttpRequest2.RequestTask()).execute(new String[0]);
            Logger.print("Playable call startRequest()...");
        }

    }

    public abstract Map getParams();
    public abstract String getUserAgent();

    /**
     * Form-encodes getParams() with appendParams; null or empty params give an empty body.
     */
    public String getBody() {
        Map params = this.getParams();
        return params != null && params.size() > 0?this.appendParams(params, ""):"";
    }

    public abstract String getUrl();

    public boolean isRunning() {
        return this.running;
    }

    private class RequestTask extends AsyncTask<String, Void, String> {
        private RequestTask() {
        }

        @Override
        protected String doInBackground(String... args) {
            Exception error = null;
            int responseCode = 0;
            String url = (!HttpRequest2.this.redirected)?HttpRequest2.this.getUrl():HttpRequest2.this.redirectUrl;
            String result = "";
            // An empty URL ends the attempt with no listener callback, as does a null parameter
            // map below when allowEmptyParams() is false.
            if(!TextUtils.isEmpty(url)) {
                Map map = HttpRequest2.this.getParams();
                if(map == null && !HttpRequest2.this.allowEmptyParams()) {
                    HttpRequest2.this.markIdle();
                    Logger.print("Playable RequestTask fail: map is null");
                    return null;
                } else {
                    String requestUrl;
                    // GET carries the parameters in the query; POST leaves the URL as is and sends
                    // getBody() instead. With a null map, appendParams returns the URL unchanged.
                    if(!HttpRequest2.this.isPost()) {
                        requestUrl = HttpRequest2.this.appendParams(map, url);
                    } else {
                        requestUrl = url;
                    }

                    URL target = null;

                    // A malformed URL leaves target null. That leads to the branch below that
                    // reports the error to the listener.
                    try {
                        target = new URL(requestUrl);
                    } catch (MalformedURLException e) {
                        error = e;
                        e.printStackTrace();
                    }

                    if(target != null) {
                        HttpURLConnection connection = null;
                        String body = "";

                        try {
                            connection = (HttpURLConnection)target.openConnection();
                            // Allows 25 s to connect and 15 s per read; a timeout throws into the
                            // catch below and follows the failure path.
                            connection.setConnectTimeout(25000);
                            connection.setReadTimeout(15000);
                            connection.setUseCaches(false);
                            connection.setRequestMethod(HttpRequest2.this.isPost()?"POST":"GET");
                            // The connection does not follow redirects itself, so 3xx responses
                            // reach the code below, where followRedirects() and redirectChain
                            // decide what to do.
                            connection.setInstanceFollowRedirects(false);
                            if(!HttpRequest2.this.isPost()) {
                                connection.setDoOutput(false);
                                connection.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
                            } else {
                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;text/plain;application/json;charset=UTF-8");
                            }

                            connection.setRequestProperty("Accept", "*/*");
                            if(!HttpRequest2.this.isPost()) {
                                connection.setRequestProperty("Content-Encoding", "gzip");
                            }
                            if(!TextUtils.isEmpty(HttpRequest2.this.getUserAgent())) {
                                connection.setRequestProperty("User-Agent", HttpRequest2.this.getUserAgent());
                            }

                            if(HttpRequest2.this.isPost()) {
                                OutputStream outputStream = connection.getOutputStream();
                                outputStream.write(HttpRequest2.this.getBody().getBytes("UTF-8"));
                                outputStream.close();
                            }

                            responseCode = connection.getResponseCode();
                            Logger.print("Playable RequestTask http code: " + responseCode);
                            // Only 200 is read as a body; any other status, 201 or 204 included,
                            // leaves body empty and goes to the failure or retry path.
                            if(responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream is = connection.getInputStream();
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] tmp = new byte[4096];

                                int n;
                                while((n = is.read(tmp)) != -1) {
                                    buffer.write(tmp, 0, n);
                                }

                                // Decodes with the platform default charset.
                                body = buffer.toString();
                                is.close();
                                buffer.close();
                            } else if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode < HttpURLConnection.HTTP_BAD_REQUEST && HttpRequest2.this.followRedirects()) {
                                String location = connection.getHeaderField("Location");
                                if(TextUtils.isEmpty(location)) {
                                    location = connection.getHeaderField("location");
                                }

                                // without a target, or with one already seen in this chain of redirects, the
                                // redirect is handled like any other failed response
                                if(!TextUtils.isEmpty(location) && HttpRequest2.this.redirectChain.add(location)) {
                                    HttpRequest2.this.redirected = true;
                                    // A relative Location is taken against the URL it answers.
                                    HttpRequest2.this.redirectUrl = new URL(target, location).toString();
                                    // running must be cleared first, as startRequest ignores calls
                                    // while it is set. Returning here still runs finally but skips
                                    // the listener code, so the attempt that redirected reports
                                    // nothing.
                                    HttpRequest2.this.markIdle();
                                    HttpRequest2.this.startRequest();
                                    return "";
                                }
                            }
                        } catch (Exception e) {
                            // The exception is kept to hand to onError; body stays empty because
                            // it is set only after the full read.
                            error = e;
                            Logger.log("GetterTask exception: " + e, true);
                            e.printStackTrace();
                        } finally {
                            try {
                                connection.disconnect();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                        }

                        result = body;
                        HttpRequest2.this.redirectChain.clear();
                        // For an empty body, a 200 counts as success only when
                        // acceptsEmptyResponse() is true. Otherwise onError runs when
                        // shouldRetry() is false, or the request is retried. error is null when no
                        // exception occurred, so a 500 that runs out of retries calls
                        // onError(null).
                        if(TextUtils.isEmpty(body)) {
                            if(responseCode == HttpURLConnection.HTTP_OK && HttpRequest2.this.acceptsEmptyResponse()) {
                                if(HttpRequest2.this.listener != null) {
                                    HttpRequest2.this.listener.onResponse(body, responseCode);
                                }

                                HttpRequest2.this.markIdle();
                            } else if(!HttpRequest2.this.shouldRetry()) {
                                if(HttpRequest2.this.listener != null) {
                                    HttpRequest2.this.listener.onError(error);
                                }

                                HttpRequest2.this.markIdle();
                            } else {
                                // The count rises before the restart, so shouldRetry() on the next
                                // failure sees it.
                                HttpRequest2.this.incrementRetry();
                                HttpRequest2.this.markIdle();
                                HttpRequest2.this.startRequest();
                            }
                        } else {
                            if(HttpRequest2.this.listener != null) {
                                HttpRequest2.this.listener.onResponse(body, responseCode);
                            }

                            HttpRequest2.this.markIdle();
                        }

                        return result;
                    } else {
                        // Reached only when new URL failed; onError gets the
                        // MalformedURLException.
                        HttpRequest2.this.markIdle();
                        Logger.print("Playable RequestTask fail: url is null, " + requestUrl);
                        if(HttpRequest2.this.listener != null) {
                            HttpRequest2.this.listener.onError(error);
                        }
                        return null;
                    }
                }
            } else {
                HttpRequest2.this.markIdle();
                return null;
            }
        }
    }
}
