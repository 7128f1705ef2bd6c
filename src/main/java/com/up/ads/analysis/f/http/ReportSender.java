/*
 * Sends one JSON string to the endpoint from EndpointConfig.getUrl() as a gzip-compressed HTTP
 * POST, with common query parameters taken from the AnalysisManager config and the network type.
 * send returns true only when the server answers 200 and the JSON body's "content" field equals
 * "ok". Otherwise it returns false, including when the config has no userId, the URL is malformed,
 * or any step throws.
 */
package com.up.ads.analysis.f.http;

import android.text.TextUtils;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.device.DeviceInfo;
import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class ReportSender {

  /**
   * Dereferences getConfig() for each field, so it needs a non-null config; the version is the
   * fixed 3201 and "type" is always "1".
   */
  private static Map buildCommonParams() {
    Map<String, String> params = new ConcurrentHashMap<>();

    final int sdkVersion = 3201;

    String userId = AnalysisManager.getInstance().getConfig().userId;
    putIfPresent(params, "userId", userId);
    String pidValue = AnalysisManager.getInstance().getConfig().pid;
    int appVer = AnalysisManager.getInstance().getConfig().versionCode;
    String cidValue = AnalysisManager.getInstance().getConfig().cid;

    putIfPresent(params, "pid", pidValue);
    putIfPresent(params, "vc", String.valueOf(appVer));
    putIfPresent(params, "cid", cidValue);
    putIfPresent(params, "ver", String.valueOf(sdkVersion));
    putIfPresent(params, "net", String.valueOf(DeviceInfo.getNetworkType(AnalysisManager.getInstance().getContext())));

    putIfPresent(params, "type", String.valueOf(1));

    return params;
  }

  /**
   * ConcurrentHashMap.put throws NullPointerException on a null value, so null values are skipped
   * rather than stored; a null pid or cid simply leaves that key out of the query.
   */
  private static void putIfPresent(Map<String, String> params, String key, String value) {
    if (params != null) {
      if (!TextUtils.isEmpty(key) && value != null) {
        params.put(key, value);
      }
    }
  }

  public static boolean send(String json) {

    // userId not exist
    if (TextUtils.isEmpty(AnalysisManager.getInstance().getConfig().userId)) {
      return false;
    }

    HttpURLConnection urlConnection = null;
    URL urlTemp = null;

    String sendUrl = EndpointConfig.getUrl();

    // query params
    Map<String, String> paramsMap = buildCommonParams();
    if (paramsMap != null) {
      StringBuilder query = new StringBuilder();

      String key, value;
      for (String s : paramsMap.keySet()) {
        key = s;
        value = paramsMap.get(key);

        if (query.length() > 0)
          query.append('&');

        if (value == null)
          value = "";

        try {
          query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
      }
      // append the url
      if (!sendUrl.contains("?")) {
        sendUrl += "?" + query.toString();
      } else {
        sendUrl += "&" + query.toString();
      }
    }


    try {
      // On a malformed URL urlTemp stays null, no request is made and the method falls through to
      // return false.
      urlTemp = new URL(sendUrl);
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
    }

    if (urlTemp != null) {
      try {
        urlConnection = (HttpURLConnection) urlTemp.openConnection();
        // 设置连接超时为25秒
        urlConnection.setConnectTimeout(25000);
        // 设置从主机读取数据超时
        urlConnection.setReadTimeout(12000);
        // Post请求不能使用缓存
        urlConnection.setUseCaches(false);
        // 设置请求方式
        urlConnection.setRequestMethod("POST");
        // Redirects are not followed, so a 3xx answer is not 200 and ends as false.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setDoOutput(true);
        // 设置请求属性类型和格式
        urlConnection.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
        urlConnection.setRequestProperty("Accept", "*/*");
        // 设置 Content-Encoding 请求头
        urlConnection.setRequestProperty("Content-Encoding", "gzip");
        // 设置请求内容
        OutputStream out = new GZIPOutputStream(urlConnection.getOutputStream());
        // Closing the gzip stream writes the gzip trailer; it must finish before getResponseCode
        // sends the request.
        try {
          out.write(json.getBytes("UTF-8"));
        } finally {
          out.close();
        }
        // 开始连接
        int responseCode = urlConnection.getResponseCode();
        // 如果返回码为200，会去获取返回内容

        if (responseCode == 200) {
          // The body is read in 1024-byte chunks; bout.toString() decodes with the platform
          // default charset.
          String body = null;
          InputStream in = null;
          ByteArrayOutputStream bout = null;
          try {
            in = urlConnection.getInputStream();
            bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count = 0;
            while ((count = in.read(buf)) != -1) {
              bout.write(buf, 0, count);
            }
            body = bout.toString();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (in != null) {
              in.close();
            }
            if (bout != null) {
              bout.close();
            }
          }
          if (SdkConfig.debug)
            Logger.debug("===> sendData body: " + body);

          // 解析 json 串
          if (TextUtils.isEmpty(body))
            return false;

          // getString throws when "content" is missing; the outer catch turns that into false.
          JSONObject jsobj = new JSONObject(body);
          String result = jsobj.getString("content");
          if (SdkConfig.debug)
            Logger.debug("===> sendData result: " + result);

          return "ok".equals(result);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      } finally {
        try {
          // Runs after every outcome, including the return inside the 200 branch; errors here are
          // only printed.
          urlConnection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Reached for any response code other than 200, or when the URL could not be built.
    return false;
  }
}
