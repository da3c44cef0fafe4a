// Stand-in for the unserved Volley fork: blocks a caller until the request's answer arrives.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Unlike Volley's RequestFuture, this stub does not implement Future: it has no cancel, no isDone
 * and no untimed get.
 */
public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {
    private boolean mDone;
    private T mResult;
    private VolleyError mError;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!mDone) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new TimeoutException();
            wait(left);
        }
        if (mError != null) throw new ExecutionException(mError);
        return mResult;
    }

    @Override
    public synchronized void onResponse(T response) {
        mResult = response;
        mDone = true;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        mError = error;
        mDone = true;
        notifyAll();
    }
}
