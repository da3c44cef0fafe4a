/*
 * Returns a successful Response with no parameters for any reply that passes the error check, and
 * ignores the body.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

public class EmptyResponseHandler extends AuthResponseHandler {

    @Override
    protected Response handleSuccess(Context context, String resp) {
        return new Response(true);
    }

}
