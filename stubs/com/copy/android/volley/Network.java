/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

/** Performs a request over the wire (on a worker thread). */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
