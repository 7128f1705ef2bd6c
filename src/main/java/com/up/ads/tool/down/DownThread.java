/*
 * Runnable that downloads one piece of a file over HTTP GET and writes it into the target file
 * starting at the piece's offset. It asks for an open-ended byte range from piece.start, streams
 * the body in 4 KB chunks through a RandomAccessFile, and reports every chunk to the listener. The
 * outcome is reported exactly once at the end. A failed attempt is retried after one second, up to
 * three attempts in a row. stop() sets a volatile flag that is checked between chunks and between
 * attempts.
 */
package com.up.ads.tool.down;

import com.up.ads.tool.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A piece download thread
 */
public class DownThread implements Runnable {
    /**
     * Incremented on each construction and used only to label the thread in the stop log.
     */
    private static long threadCounter = 0;
    private String url = null;
    private long threadId = 0;
    private File file = null;
    /**
     * DownTask always passes true, so a Range header is always sent.
     */
    private boolean rangeSupported = true;
    /**
     * volatile because stop() is called from a different thread than the one running download().
     */
    private volatile boolean stopRequested;
    private boolean completed;
    String fileName = null;
    private DownPiece piece;
    private IDownListener listener;

    public DownThread(String url, DownPiece piece, File file, boolean rangeSupported) {
        this.url = url;
        this.file = file;
        this.rangeSupported = rangeSupported;
        this.piece = piece;
        this.threadId = (++threadCounter);

        int index = url.lastIndexOf("/");
        // fileName is the last path segment of the URL; it stays null when the only slash is at
        // index 0 or there is none.
        if (index > 0) {
            this.fileName = url.substring(index + 1);
        }
    }

    private void notifyBytes(int len) {
        if (this.listener != null)
            this.listener.onThreadDownByte(len, this.piece.index);
    }

    private void notifyFinish(Exception e, int responseCode, long contentLength) {
        if (listener != null)
            listener.onThreadDownFinish(this.completed, e, responseCode, this.piece, contentLength);
    }

    // 最多连续重试 3 次，只要读到数据就重置重试次数
    private void download() {
        this.completed = false;

        int state = -1;
        Throwable ex = null;
        long contentLength = 0;

        // The loop ends at notifyFinish once the piece is complete, a stop is requested, or three
        // attempts in a row have failed.
        for (int retry = 0; ; ) {
            if ((this.completed == false) && (this.stopRequested == false) && (retry < 3)) {
                int currentRetry = ++retry;

                long ps = this.piece.start;
                long pe = this.piece.end;
                LogHelper.logInfo("Start:" + ps + "----" + pe + ",retry: "+currentRetry);
                HttpURLConnection conn = null;

                try {
                    // Spaces are percent-encoded, and the encoded url is kept for later attempts.
                    this.url = this.url.replaceAll(" ", "%20");
                    URL myurl = new URL(this.url);
                    HttpURLConnection connection = null;

                    connection = (HttpURLConnection) myurl.openConnection();
                    conn = connection;
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                    connection.setRequestProperty("Accept", "*/*");

                    if (this.rangeSupported) {
                        // Open-ended range: for ps = 0 the header is "bytes=0-". Start is re-read
                        // from the piece on every attempt.
                        connection.setRequestProperty("Range", "bytes=" + ps + "-");
                    }

                    // Asked before getContentLength connects: headers cannot be set after that.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    contentLength = connection.getContentLength();

                    state = connection.getResponseCode();
                    // 206 is always accepted, and 200 only when no range was asked for. With a
                    // range requested, a 200 reply counts as a failed attempt.
                    if ((state == 206) || ((state == 200) && (!this.rangeSupported))) {
                        InputStream is = connection.getInputStream();
                        // Mode "rwd" writes file content synchronously to the device, and seek
                        // places the first byte at the piece start.
                        RandomAccessFile RAFile = new RandomAccessFile(this.file, "rwd");
                        RAFile.seek(ps);

                        byte[] buffer = new byte[4096];
                        int bufferSize = buffer.length;
                        int count;
                        try {
                            while (!(this.stopRequested)) {
                                count = is.read(buffer, 0, bufferSize);
                                if (count <= 0)
                                    break;
                                RAFile.write(buffer, 0, count);
                                notifyBytes(count);

                                // Any chunk that reads successfully resets the counter. Two failed
                                // attempts followed by one that reads data and then breaks
                                // therefore allow three more attempts.
                                if (currentRetry > 0)
                                    retry = 0;
                            }
                            // End of stream without a stop request counts as complete; a stop in
                            // the middle leaves completed false.
                            if (!(this.stopRequested)) {
                                this.completed = true;
                            }
                        } catch (Throwable t) {
                            ex = t;
                            LogHelper.error("downThread 异常:" + ex);
                        } finally {
                            try {
                                is.close();
                            } catch (Throwable localThrowable1) {
                            }
                            try {
                                RAFile.close();
                            } catch (Throwable t) {
                            }
                        }
                    }
                } catch (Throwable t) {
                    ex = t;
                } finally {
                    try {
                        if (conn != null)
                            conn.disconnect();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Also reached when the status was rejected without an exception, so that case
                // waits one second and retries as well.
                if ((!(this.stopRequested)) && (!this.completed)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // swallow
                    }
                    continue;
                }
            }
            // state stays -1 if no response was received, and contentLength is -1 when the server
            // sends no usable length. After a stop, DownTask ignores this report because its
            // stopped flag is set.
            notifyFinish(new Exception(ex), state, contentLength);
            return;
        }
    }

    void stop() {
        LogHelper.logInfo("DownTread stoped at pieceindex:"+this.piece.index+", id "+this.threadId);
        // Only sets the flag: a blocked read can take up to the 10 s read timeout before the loop
        // sees it.
        this.stopRequested = true;
    }

    void setListener(IDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        download();
    }
}
