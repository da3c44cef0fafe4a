/*
 * Turns a raw server reply string into a Response. handleResponse wraps any body that does not
 * start with "{", parses it as an ErrorModel to check for an error, and then either calls the
 * subclass's handleSuccess or builds a failed Response. Subclasses only implement handleSuccess
 * and never see error replies. Any exception thrown along the way, including parse failures, is
 * caught and becomes a failed Response whose message is the exception text. The Context passed in
 * is kept for getContext.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.DALLEVAN.gonative.io.gsonmodel.ErrorModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public abstract class ResponseHandler {
    private static final String TAG = ResponseHandler.class.getSimpleName();
    private static final boolean LOG = true;
    private Context mContext;

    public Response handleResponse(final Context context, final String response) {
        Response serverResponse;
        mContext = context;
        String newResponse;
        // wrap non-object payloads (e.g. bare arrays) so they parse as a JSON object
        if (!TextUtils.isEmpty(response) && !response.substring(0, 1).equalsIgnoreCase("{")) {
            newResponse = "{\"data\":" + response + "}";
        } else
            newResponse = response;

        try {
            // A null or empty reply makes Gson return null, so getError throws and the catch below
            // reports a failed Response.
            if (!isErrorOccurred(newResponse)) {
                serverResponse = handleSuccess(context, newResponse);
            } else {
                serverResponse = new Response(false);
                // On the error path the body is parsed a second time to take out the message.
                serverResponse.setErrorMessage(getStatusMessage(newResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches everything, so handleResponse never throws; the caller tells outcomes apart
            // only through isSuccessed.
            serverResponse = new Response(false);
            serverResponse.setErrorMessage(e.toString());
        }

        return serverResponse;
    }

    protected abstract Response handleSuccess(final Context context, final String resp) throws IOException, JSONException;

    /**
     * handleResponse never calls this overload; it returns null unless a subclass overrides it.
     */
    protected Response handleSuccess(final Context context, final String resp, Bundle bundle) throws IOException, JSONException {
        return null;
    }

    private boolean isErrorOccurred(final String response) throws JSONException {
        Gson gson = new Gson();
        ErrorModel error = gson.fromJson(response, ErrorModel.class);
        // Any non-empty error value from ErrorModel marks the reply as failed, whatever the other
        // fields hold.
        return !TextUtils.isEmpty(error.getError());
    }

    private String getStatusMessage(final String response) throws JSONException {
        Gson gson = new Gson();
        ErrorModel error = gson.fromJson(response, ErrorModel.class);
        return error.getError();
    }

    /**
     * Returns the Context from the most recent handleResponse call, or null before the first one.
     */
    public final Context getContext() {
        return mContext;
    }

    private interface JsonTags {
        String STATUS_CODE = "code";
    }

    private interface ErrorCodes {
        int ERROR_USERNAME_OR_PASSWORD_INVALID = 2;
        int ERROR_EMAIL_NOT_CONFIRM = 3;
        int ERROR_PROFILE_NOT_FOUND = 4;
        int ERROR_UNKNOWN_IDENTITY = 100;
    }
}
