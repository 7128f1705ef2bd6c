package com.up.ads.tool.down;

/**
 * A byte range [start, end] of the file; start moves forward as bytes arrive.
 */
public class DownPiece {
    public long start;
    public long end;
    public int index;

    public DownPiece(long start, long end, int index) {
        this.start = start;
        this.end = end;
        this.index = index;
    }
}
