/*
 * Runs only for replies that passed ResponseHandler's error check, and returns a Response marked
 * successful.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

/**
 * Parses the body as a ReservationModel and stores it under KEY_RESERVATION.
 */
public class ReservationResponseHandler extends ResponseHandler {

    /**
     * Callers read the ReservationModel from Response.getAllBundleParams() with this key.
     */
    public static final String KEY_RESERVATION = "com.tubik.spative.io.response.ChatResponseHandler.KEY_RESERVATION";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        ReservationModel res = gson.fromJson(response, ReservationModel.class);

        result.addParceableObject(KEY_RESERVATION, res);

        return result;
    }


}
