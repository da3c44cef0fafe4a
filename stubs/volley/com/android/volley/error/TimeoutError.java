// Stand-in for the unserved Volley fork: the connect or read timed out on every attempt.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
        super(null, null);
    }
}
