/*
 * Sends multipart uploads through Volley's MultiPartRequest, which provides the parts. It reuses
 * NativeGsonRequest's static helpers for the session cookie header, Gson parsing into clazz and
 * error text, so uploads share one session with the plain requests. The second constructor also
 * registers a listener that reports upload progress.
 */
package com.DALLEVAN.gonative.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;

import java.util.Map;

/**
 * Multipart upload with the same session, parsing and error text as NativeGsonRequest.
 */
public class NativeMultipartRequest<T> extends MultiPartRequest<T> {
    /**
     * A null clazz makes a successful upload deliver null instead of a parsed object.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public NativeMultipartRequest(int method, String url, Class<T> clazz,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    public NativeMultipartRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                                  Response.ErrorListener errorListener, Response.ProgressListener progressListener) {
        this(method, url, clazz, listener, errorListener);
        setOnProgressListener(progressListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return NativeGsonRequest.withSession(super.getHeaders());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Like the plain requests, this also stores any new session cookie from the answer before
        // the body is parsed.
        return NativeGsonRequest.parse(response, clazz);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Replaces the error message with the server's body text when there is an HTTP answer.
        return NativeGsonRequest.withBody(volleyError);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
