/*
 * Gives each SDK callback a numeric id and hands the callback back once when asked for that id.
 * The atomic counter and synchronized map let different threads register and take callbacks.
 */
package com.lannoria.sdk.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.lannoria.sdk.SdkCallback;

/**
 * Record the callbacks of sdk.
 *
 */
public class CallbackRegistry {

    private static AtomicLong nextId = new AtomicLong(0L);
    private static Map<Long, SdkCallback> callbacks = Collections.synchronizedMap(new HashMap<Long, SdkCallback>());

    /**
     * Register a sdk callback.
     * @param callback
     * @return id of callback.
     */
    public static long register (SdkCallback callback) {
        // Ids start at 1, so a return of 0 means the null callback was not stored.
        if (callback != null) {
            long id = nextId.incrementAndGet ();
            callbacks.put (id, callback);
            return id;
        }
        return 0;
    }

    public static SdkCallback take (long id) {
        // The entry is removed as it is taken, so a second take with the same id returns null.
        SdkCallback callback = callbacks.remove(id);
        return callback;
    }

    public static boolean hasCallback(long id) {
        return callbacks.containsKey(id);
    }
}
