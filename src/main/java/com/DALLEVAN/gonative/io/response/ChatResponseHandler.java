/*
 * Handles a reply that passed ResponseHandler's error check by parsing the JSON body as a
 * ChatModel with Gson. It returns a successful Response that holds the model under KEY_CHAT.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class ChatResponseHandler extends ResponseHandler {

    /**
     * Callers look up the ChatModel in the Response Bundle with this key.
     */
    public static final String KEY_CHAT = "com.tubik.spative.io.response.ChatResponseHandler.KEY_CHAT";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        Gson gson = new Gson();
        ChatModel chat = gson.fromJson(response, ChatModel.class);

        result.addParceableObject(KEY_CHAT, chat);

        return result;
    }


}
