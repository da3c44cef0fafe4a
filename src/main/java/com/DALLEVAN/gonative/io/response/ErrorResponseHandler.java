/*
 * Parses the JSON body as an ErrorModel and returns it under KEY_ERROR in a Response marked
 * successful. ResponseHandler.handleResponse calls handleSuccess only when the body's error value
 * is empty, so this runs only for bodies without one.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.ErrorModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class ErrorResponseHandler extends ResponseHandler {

    /**
     * Callers read the ErrorModel from the Response Bundle with this key.
     */
    public static final String KEY_ERROR = "com.tubik.spative.io.response.LoginResponseHandler.KEY_ERROR";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        ErrorModel error = gson.fromJson(response, ErrorModel.class);

        result.addParceableObject(KEY_ERROR, error);

        return result;
    }


}
