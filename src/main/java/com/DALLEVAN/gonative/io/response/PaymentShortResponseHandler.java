/*
 * Parses a reply that passed ResponseHandler's error check as a PaymentShortModel with Gson. It
 * returns a successful Response carrying that model under KEY_PAYMENT.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.PaymentShortModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class PaymentShortResponseHandler extends ResponseHandler {

    /**
     * Callers fetch the PaymentShortModel from the Response Bundle with this key.
     */
    public static final String KEY_PAYMENT = "com.tubik.spative.io.response.PaymentShortResponseHandler.KEY_PAYMENT";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        PaymentShortModel auth = gson.fromJson(response, PaymentShortModel.class);

        result.addParceableObject(KEY_PAYMENT, auth);

        return result;
    }


}
