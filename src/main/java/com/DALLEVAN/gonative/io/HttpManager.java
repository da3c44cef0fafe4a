/*
 * Process-wide HTTP client on the Apache HttpClient API, whose single instance keeps one cookie
 * store seeded from PersistentCookieStore and shared by every request through localContext.
 * executeHttp builds a GET, POST, PUT or DELETE for a Request's endpoint and reads the body into a
 * String. It chooses the verb from the pref_http_type preference rather than from the Request. It
 * then copies all in-memory cookies back into PersistentCookieStore, so a later process starts
 * with the same session.
 */
package com.DALLEVAN.gonative.io;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.utils.PersistentCookieStore;
import com.DALLEVAN.gonative.utils.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpManager {

    private final AbstractHttpClient mClient;
    private final Context context;
    private static final String TAG = "HttpManager";
    public static final int MAX_COUNT = 5;
    private final CookieStore cookieStore;
    private final HttpContext localContext;
    private int executionCount = 0;

    /**
     * Created lazily by getInstance; the Context passed on the first call is the one kept for
     * preferences, cookies and toasts.
     */
    private static HttpManager instance = null;

    private HttpManager(Context context) {
        this.context = context;

        HttpParams params = new BasicHttpParams();

        // Up to 30 pooled connections in total and 30 to any single host, shared between threads
        // through the ThreadSafeClientConnManager below.
        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
        // With expect-continue on, POST and PUT send Expect: 100-continue and wait for the
        // server's go-ahead before sending the form body.
        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, true);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // UTF-8 is the default charset for request content; the form entities below also pass it
        // explicitly.
        HttpProtocolParams.setContentCharset(params,
                HTTP.UTF_8);
        // Connection and socket timeout of 20 seconds
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);

        // Plain sockets on port 80 serve http URIs and the default SSL socket factory on 443
        // serves https; other schemes cannot be executed.
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        cookieStore = new BasicCookieStore();

        PersistentCookieStore persCookie = new PersistentCookieStore(context);

        List<Cookie> cookies = persCookie.getCookies();


        // Copies every cookie saved by an earlier run into the in-memory store; with none saved,
        // the store starts empty.
        if (cookies.size() != 0) {
            for (Cookie cookie : cookies) {
                cookieStore.addCookie(cookie);
            }
        }

        localContext = new BasicHttpContext();

        // Requests only see this store when executed with localContext, as executeHttp does;
        // executing through getClient() without it uses the client's own cookie store instead.
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        mClient = new DefaultHttpClient(manager, params);

    }

    /**
     * Checks instance again inside the class lock, so two threads racing on the first call do not
     * both construct one.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }

    public AbstractHttpClient getClient() {
        return mClient;
    }

    public String executeHttp(Request request) throws URISyntaxException, IllegalStateException, IOException {
        String result = null;
        // The endpoint must be a valid URI string; an unescaped character such as a space makes
        // new URI throw URISyntaxException before any request is sent.
        final String uriEnc = request.getEndpoint();
        URI uri = new URI(uriEnc);

        // Values other than 1 to 4 match no case, so nothing is sent and null is returned, though
        // cookies are still saved.
        switch (Prefs.getIntProperty(context, R.string.pref_http_type)) {
            case 1: // GET
                HttpGet get = new HttpGet(uri);
                HttpResponse getResponse = mClient.execute(get, localContext);
                result = convertResponse(getResponse);

                break;
            case 2: // POST
                HttpPost post = new HttpPost(uri);
                // The Request's post parameters become a URL-encoded form body; for example, keys
                // a=1 and b="x y" encode as a=1&b=x+y.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(getPostParams(request),
                        HTTP.UTF_8);

                post.setEntity(entity);
                HttpResponse postResponse = mClient.execute(post, localContext);
                result = convertResponse(postResponse);

                break;
            case 3: // PUT
                HttpPut put = new HttpPut(uri);

                UrlEncodedFormEntity putentity = new UrlEncodedFormEntity(getPostParams(request),
                        HTTP.UTF_8);

                put.setEntity(putentity);
                HttpResponse putResponse = mClient.execute(put, localContext);
                result = convertResponse(putResponse);

                break;
            case 4: // DELETE
                HttpDelete DELETE = new HttpDelete(uri);
                HttpResponse DELETEResponse = mClient.execute(DELETE, localContext);
                result = convertResponse(DELETEResponse);
                break;
        }
        // Runs after every execute that returns, so cookies set or updated by this response are
        // persisted; if execute throws, this step is skipped.
        PersistentCookieStore persCookie = new PersistentCookieStore(context);

        // Reads the store back from localContext, which holds the same cookieStore object set up
        // in the constructor.
        java.util.List<Cookie> cookies = ((CookieStore) localContext.getAttribute(ClientContext.COOKIE_STORE))
                .getCookies();

        for (Cookie cookie : cookies) {

            persCookie.addCookie(cookie);
        }
        return result;
    }

    /**
     * Flattens the Bundle into name/value pairs in its keySet order; an empty Bundle yields an
     * empty form body.
     */
    private ArrayList<NameValuePair> getPostParams(Request request) {
        Bundle params = request.getPostParameters();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        Set<String> keys = params.keySet();

        for (String key : keys) {
            // String.valueOf turns each value into text, so an int 5 becomes "5" and a null value
            // becomes the string "null".
            postParameters.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
        }
        return postParameters;
    }

    /**
     * Lines are concatenated without separators, so line breaks in the body are lost. The reader
     * decodes with the platform default charset. A response without a body gives "". On
     * OutOfMemoryError, a toast is shown and the text read so far is returned.
     */
    private String convertResponse(HttpResponse response) throws IllegalStateException, IOException, OutOfMemoryError {
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            if (response.getEntity() == null) {
                return "";
            }
            in = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(in));
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
        } catch (OutOfMemoryError e) {
            // This runs on a worker thread, which has no Looper, so the toast goes to the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "To many picture, please wait 45 minutes", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Either may still be null when the content could not be opened.
            if (in != null) {
                in.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return builder.toString();
    }

}
