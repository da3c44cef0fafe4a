/*
 * Parses a reply that passed the error check as a PersoneModel with Gson, and returns it in a
 * successful Response under KEY_LOGIN.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class LoginResponseHandler extends ResponseHandler {

    /**
     * This is a different key from AuthResponseHandler.KEY_AUTH, so callers must read with the key
     * of the handler they used.
     */
    public static final String KEY_LOGIN = "com.tubik.spative.io.response.LoginResponseHandler.KEY_LOGIN";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        PersoneModel auth = gson.fromJson(response, PersoneModel.class);

        result.addParceableObject(KEY_LOGIN, auth);

        return result;
    }


}
