// Stand-in for Google Play services' Scope: an OAuth scope asked for by a GoogleApiClient, which the stand-in client ignores.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String uri) {
    }
}
