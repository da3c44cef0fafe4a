/*
 * Turns a language-list reply into a successful Response that holds a parcelable ArrayList under
 * KEY_LANGUAGE. When the body is a bare JSON array, ResponseHandler first wraps it as {"data":
 * [...]}, and that wrapped text is what Gson parses here as a LanguageResponse.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.LanguageModel;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class LanguageResponseHandler extends ResponseHandler {

    public static final String KEY_LANGUAGE = "com.tubik.spative.io.response.LanguageResponseHandler.KEY_LANGUAGE";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        final LanguageResponse languageResponse = new Gson().fromJson(response, LanguageResponse.class);
        // The copy gives putParcelableArrayList the ArrayList it requires. Passing
        // LanguageResponse to this constructor means it is a Collection of LanguageModel.
        final ArrayList<LanguageModel> languagesList =  new ArrayList<>(languageResponse);

        result.addParceableArrayList(KEY_LANGUAGE, languagesList);

        return result;
    }



}
