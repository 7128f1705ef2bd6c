/*
 * Looks up a value by integer ID in the ID-value map that ApkTools extracts from an APK's signing
 * block, and returns it as a UTF-8 string. getString calls get, which rebuilds the whole map from
 * the file on every call through getAllIdValue and then copies the matching buffer's bytes out
 * with getBytes. Any read or lookup failure turns into a null result rather than an exception.
 */
package com.melrevo.utils.apkmessage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads the APK Message, which contains 0 or more IDs and
 * their corresponding values
 */
public class PayloadReader {

    private PayloadReader() {
    }

    private static byte[] get(File apk, int id) {
        Map<Integer, ByteBuffer> apkMessage = getAllIdValue(apk);
        if (apkMessage != null) {
            ByteBuffer value = apkMessage.get(id);
            if (value != null) {
                return getBytes(value);
            }
        }
        return null;
    }

    /**
     * Returns null when the file cannot be read or ApkTools reports no signing block. The channel
     * is closed before the file, and errors while closing are swallowed so they cannot replace the
     * result.
     */
    private static Map<Integer, ByteBuffer> getAllIdValue(File apk) {
        Map<Integer, ByteBuffer> apkMessage = null;
        RandomAccessFile apkRaf = null;
        FileChannel apkChannel = null;
        try {
            apkRaf = new RandomAccessFile(apk, "r");
            apkChannel = apkRaf.getChannel();
            Pair<ByteBuffer, Long> pair = ApkTools.findApkSigningBlock(apkChannel);
            ByteBuffer content = pair.getFirst();
            apkMessage = ApkTools.findIdValues(content);
        } catch (IOException e) {
            // ignore...
        } catch (SignatureNotFoundException e) {
            // ignore...
        } finally {
            if (apkChannel != null) {
                try {
                    apkChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (apkRaf != null) {
                try {
                    apkRaf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return apkMessage;
    }

    /**
     * Copies only the bytes between position and limit, shifted by the backing array's offset:
     * with arrayOffset 4, position 2 and limit 10 it copies indices 6 to 14, which is eight bytes.
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] data = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        return Arrays.copyOfRange(data, arrayOffset + buffer.position(), arrayOffset + buffer.limit());
    }

    public static String getString(File apk, int id) {
        String result = null;
        byte[] data = get(apk, id);
        if (data != null) {
            try {
                result = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
