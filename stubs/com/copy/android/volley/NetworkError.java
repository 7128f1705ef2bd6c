/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

/** Connection or transport failure. */
public class NetworkError extends VolleyError {

    public NetworkError() {
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
