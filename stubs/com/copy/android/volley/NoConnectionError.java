/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

/** No connection could be made. */
public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
    }

    public NoConnectionError(NetworkResponse response) {
        super(response);
    }

    public NoConnectionError(String message) {
        super(message);
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
