/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley.toolbox;

import android.content.Context;

import com.copy.android.volley.RequestQueue;

/** The secondary queue for less urgent requests: one low-priority worker. */
public class VolleyLesser {

    private static final int THREAD_POOL_SIZE = 1;

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new BasicNetwork(), THREAD_POOL_SIZE, Thread.MIN_PRIORITY);
    }
}
