/*
 * addCookie writes each cookie's fields as a JSON string under its own preferences key, and
 * getCookies parses every stored string back into a BasicClientCookie. getCookies returns each
 * stored entry whether it has expired or not, with its expiry date restored for the caller to
 * check.
 */
package com.DALLEVAN.gonative.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps HttpManager's cookies in SharedPreferences, one entry per name, domain and path, so they
 * survive a restart.
 */
public class PersistentCookieStore {
    private static final String PREFS_NAME = "com.DALLEVAN.gonative.COOKIES";

    private SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addCookie(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.isSecure());
            json.put("version", cookie.getVersion());
            // A session cookie has no expiry date, so the key is left out and the restored cookie
            // has none either.
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
        } catch (JSONException e) {
            // If any field fails to serialize, nothing is written, so the store never holds a
            // partly filled cookie.
            return;
        }
        // Name, domain and path together form the key, e.g. "sid|example.com|/". A later cookie
        // with the same three values replaces the stored one, while the same name on another path
        // gets its own entry.
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        prefs.edit().putString(key, json.toString()).apply();
    }

    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        // Every entry in this preferences file is read as a cookie string.
        for (Object value : prefs.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                // Only name is required; a missing value, domain or path becomes null, a missing
                // secure becomes false and a missing version becomes 0.
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setVersion(json.optInt("version"));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                cookies.add(cookie);
            } catch (JSONException e) {
                // An unreadable entry is skipped, and the other entries still load.
                e.printStackTrace();
            }
        }
        return cookies;
    }
}
