// Stand-in for the unserved Volley fork: runs requests on worker threads and delivers on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each added request runs on one of four daemon worker threads, retrying only after a socket
 * timeout, and its result or error is posted to the main thread. Unlike Volley, no start() call is
 * needed, nothing is cached, and any non-2xx status gives a plain VolleyError, not a typed one.
 */
public class RequestQueue {
    private final ExecutorService mWorkers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "volley-worker");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final Request<T> request) {
        mWorkers.execute(() -> {
            Response<T> response = perform(request);
            mMainHandler.post(() -> {
                if (response.isSuccess()) request.deliverResponse(response.result);
                else request.deliverError(response.error);
            });
        });
    }

    private <T> Response<T> perform(Request<T> request) {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        while (true) {
            try {
                NetworkResponse response = fetch(request, policy.getCurrentTimeout());
                if (response.statusCode / 100 == 2) return request.parseNetworkResponse(response);
                return Response.error(request.parseNetworkError(new VolleyError(null, response)));
            } catch (SocketTimeoutException e) {
                if (!policy.retry()) return Response.error(new TimeoutError());
            } catch (IOException e) {
                return Response.error(request.parseNetworkError(new VolleyError(e)));
            }
        }
    }

    private static NetworkResponse fetch(Request<?> request, int timeoutMs) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setUseCaches(false);
            c.setRequestMethod(Request.METHOD_NAMES[request.getMethod()]);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            int method = request.getMethod();
            if (method == Request.Method.POST || method == Request.Method.PUT) request.writeBody(c);
            int status = c.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                }
            }
            return new NetworkResponse(status, body.toByteArray(), headers);
        } finally {
            c.disconnect();
        }
    }
}
