/*
 * Keeps a resumable download's progress in a JSON file named savepath plus ".cfg". The constructor
 * loads any matching saved record. The downloader then adds pieces or reads the saved ones,
 * reports written bytes through addDownloaded, and saves or deletes the record. Each piece holds
 * its next byte to write (start) and its last byte (end), so a piece is done once start passes
 * end. Every public method after loading is synchronized on the record, so piece threads can
 * report while another thread saves.
 */
package com.up.ads.tool.down;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress of one download (url to savepath), kept in "savepath.cfg" beside the file so that a
 * later start goes on where it stopped: the file length and each piece's next byte and last byte.
 */
public class PieceRecord {
    /** A saved record for this url and savepath was found. */
    public boolean exists;

    private final String url;
    private final String savepath;
    private final File recordFile;
    private long fileLength;
    private final List<DownPiece> pieces = new ArrayList<>();

    public PieceRecord(String url, String savepath) {
        this.url = url;
        this.savepath = savepath;
        this.recordFile = new File(savepath + ".cfg");
        load();
    }

    private void load() {
        // A record is used only when both the record and the partial file exist, since saved
        // offsets mean nothing without the bytes they point into.
        if (!recordFile.isFile() || !new File(savepath).isFile()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(recordFile.toPath()), StandardCharsets.UTF_8));
            // A record left by another url for the same path is ignored, and exists stays false.
            if (!url.equals(json.optString("url"))) {
                return;
            }
            fileLength = json.getLong("length");
            JSONArray array = json.getJSONArray("pieces");
            for (int i = 0; i < array.length(); i++) {
                JSONObject piece = array.getJSONObject(i);
                pieces.add(new DownPiece(piece.getLong("start"), piece.getLong("end"), piece.getInt("index")));
            }
            exists = true;
        } catch (Throwable t) {
            pieces.clear();
            fileLength = 0;
        }
    }

    public synchronized void setFileLength(long length) {
        this.fileLength = length;
    }

    public synchronized long getFileLength() {
        return fileLength;
    }

    public synchronized void addPiece(long start, long end, int index) {
        pieces.add(new DownPiece(start, end, index));
    }

    public synchronized int getPieceCount() {
        return pieces.size();
    }

    public synchronized DownPiece getPiece(int i) {
        return pieces.get(i);
    }

    /** len more bytes of piece index were written: its next byte moves on. */
    public synchronized void addDownloaded(long len, int index) {
        // Pieces are matched by their index field, not by list position; an unknown index changes
        // nothing.
        for (DownPiece piece : pieces) {
            if (piece.index == index) {
                piece.start += len;
                return;
            }
        }
    }

    /** Bytes written so far: the length less what the pieces still lack. */
    public synchronized long getDownloadedLength() {
        long left = 0;
        for (DownPiece piece : pieces) {
            // A finished piece has start equal to end plus one, which gives zero, and max keeps an
            // overshoot from counting as negative. Example: length 100 with piece 0..49 at start
            // 20 and piece 50..99 at start 100 leaves 30 + 0, so 70 bytes are downloaded.
            left += Math.max(0, piece.end - piece.start + 1);
        }
        return fileLength - left;
    }

    public synchronized boolean isFinished() {
        // With no pieces the loop finds nothing open, so the result is true.
        for (DownPiece piece : pieces) {
            if (piece.start <= piece.end) {
                return false;
            }
        }
        return true;
    }

    public synchronized void saveRecord() {
        try {
            JSONArray array = new JSONArray();
            for (DownPiece piece : pieces) {
                array.put(new JSONObject().put("start", piece.start).put("end", piece.end).put("index", piece.index));
            }
            JSONObject json = new JSONObject().put("url", url).put("length", fileLength).put("pieces", array);
            File parent = recordFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(recordFile)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            // A failed save is only printed; the progress in memory is kept and a later call
            // writes the whole record again.
            t.printStackTrace();
        }
    }

    public synchronized void deleteRecord() {
        recordFile.delete();
    }
}
