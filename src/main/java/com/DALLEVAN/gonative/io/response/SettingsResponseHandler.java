/*
 * Parses a settings reply as a SettingsResponse, then returns a successful Response that carries a
 * newly created, empty ArrayList of SettingsModel under KEY_SETTINGS.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.SettingsModel;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class SettingsResponseHandler extends ResponseHandler {

    public static final String KEY_SETTINGS = "com.tubik.spative.io.response.SettingsResponseHandler.KEY_SETTINGS";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        // The parse still runs, so a body Gson cannot read throws here and
        // ResponseHandler.handleResponse reports it as a failed Response.
        final SettingsResponse settingsResponse = new Gson().fromJson(response, SettingsResponse.class);
        final ArrayList<SettingsModel> settingsList =  new ArrayList<>();

        // Callers read the list from the Response Bundle with KEY_SETTINGS through
        // getParcelableArrayList.
        result.addParceableArrayList(KEY_SETTINGS, settingsList);

        return result;
    }



}
