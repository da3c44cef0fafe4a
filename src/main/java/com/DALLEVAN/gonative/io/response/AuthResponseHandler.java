/*
 * Parses the JSON body of a reply that passed ResponseHandler's error check as a PersoneModel with
 * Gson, and returns a successful Response that carries it under KEY_AUTH.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class AuthResponseHandler extends ResponseHandler {

    /**
     * Callers read the parsed PersoneModel from Response.getAllBundleParams() with this key.
     */
    public static final String KEY_AUTH = "com.tubik.spative.io.response.AuthResponseHandler.KEY_AUTH";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        PersoneModel auth = gson.fromJson(response, PersoneModel.class);

        result.addParceableObject(KEY_AUTH, auth);

        return result;
    }


}
