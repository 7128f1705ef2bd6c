/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

/** The server refused the authentication (401/403). */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
