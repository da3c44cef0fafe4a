/*
 * Parses a reply that passed the error check as a PersoneResponse. It then stores a newly created,
 * empty ArrayList of PersoneModel under KEY_PERSONES_LIST in a successful Response.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class PersonesResponseHandler extends ResponseHandler {

    /**
     * This string equals LanguageResponseHandler.KEY_LANGUAGE, so both handlers write their list
     * under the same Bundle key.
     */
    public static final String KEY_PERSONES_LIST = "com.tubik.spative.io.response.LanguageResponseHandler.KEY_LANGUAGE";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        // The parse still runs, so a body Gson cannot read throws here and handleResponse turns it
        // into a failed Response.
        final PersoneResponse personeResponse = new Gson().fromJson(response, PersoneResponse.class);
        final ArrayList<PersoneModel> personesList =  new ArrayList<>();

        result.addParceableArrayList(KEY_PERSONES_LIST, personesList);

        return result;
    }



}
