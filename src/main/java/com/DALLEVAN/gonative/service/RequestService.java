/*
 * Runs a parceled Request over HTTP on the IntentService worker thread and reports progress to the
 * caller's ResultReceiver. onHandleIntent checks connectivity, sends STATUS_RUNNING, executes the
 * request through HttpManager, and lets the request's ResponseHandler turn the raw answer into a
 * Response. It then sends STATUS_OK with that Response under EXTRA_RESPONSE, or STATUS_ERROR with
 * a message under EXTRA_RESPONSE_ERROR_MESSAGE. sendResult and sendError are protected so
 * subclasses can report the same way.
 */
package com.DALLEVAN.gonative.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.HttpManager;
import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.io.response.Response;
import com.DALLEVAN.gonative.io.response.ResponseHandler;

public class RequestService extends IntentService {
    public static final String EXTRA_REQUEST = "com.tubik.spative.EXTRA_REQUEST";
    public static final String EXTRA_STATUS_RECEIVER = "com.tubik.spative.EXTRA_RECEIVER";
    public static final String EXTRA_RESPONSE = "com.tubik.spative.EXTRA_RESPONSE";
    public static final String EXTRA_RESPONSE_ERROR_MESSAGE = "com.tubik.spative.EXTRA_ERROR";
    protected static String TAG = "RequestService";
    private static final boolean LOG = true;

    public RequestService() {
        super(TAG);
    }

    /**
     * Lets subclasses give their worker thread their own name.
     */
    public RequestService(String name) {
        super(name);
    }

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_OK = 3;


    /**
     * Replaced by each intent; if a caller passes no receiver, every send for that request is
     * skipped.
     */
    private ResultReceiver mReceiver;

    @Override
    protected void onHandleIntent(Intent intent) {
        mReceiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        if (!internetAvailable()) {
            // Offline requests report only an error and never STATUS_RUNNING.
            sendError(getString(R.string.request_service_error_connection));
        } else {
            sendResult(STATUS_RUNNING, null);
            try {
                final Request request = intent.getParcelableExtra(EXTRA_REQUEST);
                String serverAnswer = HttpManager.getInstance(getApplicationContext()).executeHttp(request);

                ResponseHandler handler = request.getResponseHandler();
                // With no response handler nothing further is sent after STATUS_RUNNING.
                if (handler != null) {
                    Response response = handler.handleResponse(this, serverAnswer);
                    if (response.isSuccessed()) {
                        Bundle bundleResult = new Bundle();
                        bundleResult.putParcelable(EXTRA_RESPONSE, response);
                        sendResult(STATUS_OK, bundleResult);
                    } else {
                        sendError(response.getErrorMessage());
                    }
                }
            } catch (Exception e) {
                // Any failure while executing or handling the request is reported as an error
                // carrying the exception's message, which may be null.
                sendError(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected void sendResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.send(resultCode, resultData);
        }
    }

    protected void sendError(String error) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_RESPONSE_ERROR_MESSAGE, error);
        sendResult(STATUS_ERROR, bundle);
    }

    /**
     * Counts a network only when it is connected and not roaming; a connected roaming mobile link
     * is treated as no internet.
     */
    private boolean internetAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (info != null) {
            if (info.isConnected() && !info.isRoaming()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

}
