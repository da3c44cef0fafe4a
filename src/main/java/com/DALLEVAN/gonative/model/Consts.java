package com.DALLEVAN.gonative.model;

import com.DALLEVAN.gonative.network.NativeApi;

/**
 * Server addresses, kept equal to NativeApi's base URL: NativeApi.setBaseUrl updates both.
 */
public class Consts {
    /** The server root; server paths such as language flags follow it. */
    public static String DOMAIN_BASE_URL = NativeApi.getBaseUrl();
    /** The API root, ending with "/". */
    public static String DOMAIN_URL = DOMAIN_BASE_URL + "/api/";
}
