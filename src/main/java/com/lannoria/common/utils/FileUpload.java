/*
 * Sends one multipart/form-data POST: an optional file part, then one text part per params entry,
 * then the closing boundary. It returns the response body as a string. The static boundary, dash
 * and CRLF strings are shared by the writer methods, and the whole body goes through
 * DataOutputStream.writeBytes.
 */
package com.lannoria.common.utils;

import android.text.TextUtils;

import com.melrevo.utils.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FileUpload {

    /**
     * 发起上传请求
     * 
     * @param actionUrl 上传URL地址
     * @param file 文件
     * @param contentType 文件类型
     * @param params 其他Post参数
     * @return 服务端返回
     */
    public static String uploadFile(String actionUrl, File file, String contentType,
            HashMap<String, Object> params) {

        DataOutputStream ds = null;
        HttpURLConnection connection = null;
        try {
            // 建立连接
            URL url = new URL(actionUrl);
            connection = (HttpURLConnection) url.openConnection();
            // 设置传输方式
            connection.setChunkedStreamingMode(128 * 1024);

            // 使用 URL 连接进行输出
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10 * 1000);

            connection.setRequestMethod("POST");
            // 设置编码
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // 设置contentType
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + boundary);

            ds = new DataOutputStream(connection.getOutputStream());

            // The file part is written only when both a file and a content type are given;
            // otherwise only params are sent.
            if (null != file && !TextUtils.isEmpty(contentType))
                writeFileStream(file, contentType, ds);

            // params must not be null: a null map throws here, and the method returns null.
            writeParams(ds, params);

            // The closing delimiter is "--******--" plus CRLF, followed by one more empty line.
            ds.writeBytes(new StringBuilder().append(twoHyphens).append(boundary)
                    .append(twoHyphens).append(end).toString());
            ds.writeBytes(end);

            // 获取服务端返回数据
            String response = BaseUtils.convertStreamToString(connection.getInputStream());

            // Any exception leads to a null return; the finally block closes the stream and
            // disconnects either way.
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null)
                    ds.close();
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * url编码
     * 
     * @param str
     * @return
     * @throws Exception
     */
    private static String encode(String str) throws Exception {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Reads the whole file into memory in 1024-byte steps before it is written out.
     */
    private static byte[] getBytes(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    static String end = "\r\n";
    static String twoHyphens = "--";
    /**
     * The same boundary is used in the Content-Type header and between the parts.
     */
    static String boundary = "******";

    private static void writeFileStream(File file,
            String contentType, DataOutputStream ds) throws IOException, Exception {
        ds.writeBytes(twoHyphens + boundary + end);
        // The file name is URL-encoded, so writeBytes, which keeps only each char's low byte,
        // sends it as plain ASCII.
        ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\""
                + encode(file.getName()) + "\"" + end);
        ds.writeBytes("Content-Type: " + contentType + end);
        ds.writeBytes(end);
        ds.write(getBytes(file));
        ds.writeBytes(end);
    }

    private static void writeParams(DataOutputStream ds,
            HashMap<String, Object> params) throws Exception {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String k = entry.getKey(), v = String.valueOf(entry.getValue());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"%s", k, end));
            ds.writeBytes(end);
            // Each value goes through String.valueOf, so null becomes "null", and is then
            // URL-encoded: "a b" is sent as "a+b".
            ds.writeBytes(encode(v) + end);
        }
    }
}
