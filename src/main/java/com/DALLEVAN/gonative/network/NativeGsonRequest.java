/*
 * The app's JSON requests go through this class. Its three static helpers hold the session,
 * parsing and error steps so NativeMultipartRequest can reuse them. Volley calls getHeaders before
 * sending and parseNetworkResponse on a worker thread once an answer arrives. It then hands the
 * parsed result to deliverResponse, or hands the error that parseNetworkError reshaped to the
 * error listener.
 */
package com.DALLEVAN.gonative.network;

import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Form-encoded request whose JSON answer Gson reads into clazz. It sends the stored session cookie
 * and stores a new one from the answer; an HTTP error carries the server's body as its message.
 */
public class NativeGsonRequest<T> extends Request<T> {
    private static final Gson GSON = new Gson();
    /**
     * Response bodies are always decoded as UTF-8, whatever charset the answer declares.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public NativeGsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
    }

    public NativeGsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return withSession(super.getHeaders());
    }

    @Override
    protected Map<String, String> getParams() {
        // The GET constructor passes null here, so such requests carry no form fields.
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parse(response, clazz);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return withBody(volleyError);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    static Map<String, String> withSession(Map<String, String> headers) {
        Storage.getInstance().addSessionCookie(headers);
        return headers;
    }

    /**
     * A null clazz gives a null result; a body that does not fit clazz gives an error.
     */
    static <T> Response<T> parse(NetworkResponse response, Class<T> clazz) {
        // Runs before parsing, so a session cookie from the answer is kept even when the body then
        // fails to parse.
        Storage.getInstance().checkSessionCookie(response.headers);
        try {
            // Example: with clazz SuccessModel, the body {"success":true} yields a SuccessModel
            // whose getSuccess is true. A body that is not valid JSON makes Gson throw, and the
            // catch below turns that into an error response instead of crashing the worker thread.
            return Response.success(clazz == null ? null : GSON.fromJson(new String(response.data, UTF_8), clazz));
        } catch (RuntimeException e) {
            return Response.error(new VolleyError(e));
        }
    }

    static VolleyError withBody(VolleyError error) {
        // Failures with no server answer, such as a timeout or a lost connection, have no
        // networkResponse and pass through unchanged.
        if (error.networkResponse == null) return error;
        // Example: a 400 answer with body {"error":"x"} becomes a VolleyError whose message is
        // that raw JSON text, while the response and its status code stay attached.
        return new VolleyError(new String(error.networkResponse.data, UTF_8), error.networkResponse);
    }
}
