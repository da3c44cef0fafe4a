/*
 * Lazily creates and returns one shared instance, which holds no state; the private constructor
 * makes getInstance the only way to get it.
 */
package com.DALLEVAN.gonative.io.request;

public class ServerErrorsHelper {

    private static ServerErrorsHelper instance;

    public static ServerErrorsHelper getInstance() {
        if (instance == null) {
            instance = new ServerErrorsHelper();
        }
        return instance;
    }

    private ServerErrorsHelper() {
    }
}
