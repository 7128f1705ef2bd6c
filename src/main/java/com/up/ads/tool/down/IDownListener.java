package com.up.ads.tool.down;

/**
 * What a DownThread reports to its task.
 */
public interface IDownListener {
    /** len more bytes of piece pieceIndex were written. */
    void onThreadDownByte(long len, int pieceIndex);

    void onThreadDownFinish(boolean success, Exception e, int responseCode, DownPiece piece, long contentLength);

    boolean isNetConnected();
}
