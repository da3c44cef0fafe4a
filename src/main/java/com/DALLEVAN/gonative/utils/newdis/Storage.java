/*
 * Persists app state in one private SharedPreferences file through the app-wide context: session
 * cookie, login flags, profile, settings, push token, Twitter credentials and chat flag. Each
 * getInstance call builds a new wrapper, but every instance reads and writes the same file, so a
 * value set through one is seen by all. Objects are stored as Gson JSON strings and rebuilt on
 * read, while flags and strings go in directly. Every write uses apply, and logout wipes every key
 * at once.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.content.Context;
import android.content.SharedPreferences;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.google.gson.Gson;

import java.util.Map;

import twitter4j.auth.AccessToken;

/*
    This class is a helper for Shared Preferences operations like values saving and getting.
*/

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class Storage {

    private static final String STORAGE_NAME = "com.DALLEVAN.gonative.STORAGE";

    private static final String LOGGED_IN_KEY = "com.DALLEVAN.gonative.storage.LOGGED_IN_KEY";
    private static final String ONLINE_KEY = "com.DALLEVAN.gonative.storage.ONLINE_IN_KEY";
    // Used both as the preference key for the saved Set-Cookie value and as the substring that
    // marks a response as carrying the session cookie.
    private static final String SESSION_COOKIE = "sess";
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String USER_PROFILE_KEY = "com.DALLEVAN.gonative.storage.USER_PROFILE_KEY";
    private static final String SETTINGS_KEY = "com.DALLEVAN.gonative.storage.SETTINGS_KEY";
    private static final String PUSH_TOKEN_KEY = "com.DALLEVAN.gonative.storage.PUSH_TOKEN_KEY";
    private static final String TWITTER_KEY_TOKEN = "com.DALLEVAN.gonative.TWITTER_KEY_TOKEN";
    private static final String TWITTER_KEY_TOKEN_SECRET = "com.DALLEVAN.gonative.TWITTER_KEY_TOKEN_SECRET";
    private static final String IS_FIRST_START_KEY = "com.DALLEVAN.gonative.IS_FIRST_START_KEY";
    private static final String CHAT_OPEN_KEY = "com.DALLEVAN.gonative.CHAT_OPEN_KEY";
    private static final String LOGIN_TYPE_KEY = "login_type";

    private SharedPreferences sharedPreferences;

    private Storage() {
        sharedPreferences = GoNativeApp.getAppContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    // Returns a fresh object on each call rather than a cached one; the platform returns the same
    // SharedPreferences object for a given file name within a process.
    public static Storage getInstance() {
        return new Storage();
    }

    public void setUserLoggedIn(boolean isLogin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOGGED_IN_KEY, isLogin);
        editor.apply();
    }

    // isOnline is unboxed by putBoolean, so passing null throws a NullPointerException.
    public void setUserOnline(Boolean isOnline) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ONLINE_KEY, isOnline);
        editor.apply();
    }

    public boolean isUserOnline() {
        return sharedPreferences.getBoolean(ONLINE_KEY, false);
    }

    public boolean isFirstStart() {
        // Defaults to true, so a fresh install, or any state after logout, reports a first start
        // until setIsFirstStart(false) is called.
        return sharedPreferences.getBoolean(IS_FIRST_START_KEY, true);
    }

    public void setIsFirstStart(boolean firstStart) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_START_KEY, firstStart);
        editor.apply();
    }

    // Stores the whole Set-Cookie value, not just the session pair, whenever it contains the text
    // "sess". Responses without such a header leave the stored value unchanged. The map must be
    // non-null.
    public final void checkSessionCookie(Map<String, String> responseHeaders) {
        if (responseHeaders.containsKey(SET_COOKIE_KEY) &&
                responseHeaders.get(SET_COOKIE_KEY).contains(SESSION_COOKIE)) {

            String cookies = responseHeaders.get(SET_COOKIE_KEY);
            if (cookies.length() > 0) {
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putString(SESSION_COOKIE, cookies);
                prefEditor.apply();
            }
        }
    }

    // Puts the stored session cookie in front of any Cookie value already present. For example,
    // stored "sess=abc" plus an existing Cookie "lang=en" gives "sess=abc; lang=en". When nothing
    // is stored, the map is left untouched.
    public final void addSessionCookie(Map<String, String> headers) {
        String sessionId = sharedPreferences.getString(SESSION_COOKIE, "");
        assert sessionId != null;
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(sessionId);
            if (headers.containsKey(COOKIE_KEY)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_KEY));
            }

            headers.put(COOKIE_KEY, builder.toString());
        }
    }

    public boolean isUserLoggedIn() {
        return sharedPreferences.getBoolean(LOGGED_IN_KEY, false);
    }

    public void saveUserProfile(PersoneModel personeModel) {
        Gson gson = new Gson();
        String s = gson.toJson(personeModel);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PROFILE_KEY, s);
        editor.apply();
    }

    // Returns null when no profile has been saved, including after logout.
    public PersoneModel getUserProfile() {
        Gson gson = new Gson();
        String s = sharedPreferences.getString(USER_PROFILE_KEY, null);
        PersoneModel personeModel = null;
        if (s != null) {
            personeModel = gson.fromJson(s, PersoneModel.class);
        }
        return personeModel;
    }

    public void saveSettings(SettingsResponse settings) {
        Gson gson = new Gson();
        String s = gson.toJson(settings);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SETTINGS_KEY, s);
        editor.apply();
    }

    // key must be non-null; token and secret go under separate keys, and getTwitterKey needs both
    // of them.
    public void saveTwitterKey(AccessToken key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TWITTER_KEY_TOKEN, key.getToken());
        editor.putString(TWITTER_KEY_TOKEN_SECRET, key.getTokenSecret());
        editor.apply();
    }

    // Rebuilds the token only when both halves are present, and returns null if either is missing.
    public AccessToken getTwitterKey() {
        String token = sharedPreferences.getString(TWITTER_KEY_TOKEN, null);
        String tokenSecret = sharedPreferences.getString(TWITTER_KEY_TOKEN_SECRET, null);
        if(token != null && tokenSecret != null){
            return new AccessToken(token, tokenSecret);
        }else {
            return null;
        }
    }

    // Mirrors saveSettings: returns null until settings are saved, otherwise a new object parsed
    // from the stored JSON.
    public SettingsResponse getSettings() {
        Gson gson = new Gson();
        String s = sharedPreferences.getString(SETTINGS_KEY, null);
        SettingsResponse settings = null;
        if (s != null) {
            settings = gson.fromJson(s, SettingsResponse.class);
        }
        return settings;
    }

    public String getPushTokenId() {
        return sharedPreferences.getString(PUSH_TOKEN_KEY, "");
    }

    public void setPushTokenId(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PUSH_TOKEN_KEY, token);
        editor.apply();
    }

    // clear removes every key in this file, not only login data, so the cookie, profile, settings,
    // push token, Twitter credentials and all flags fall back to their defaults.
    public void logout() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public boolean isChatStarted() {
        return sharedPreferences.getBoolean(CHAT_OPEN_KEY, false);
    }

    public void setChatStarted(boolean isStarted) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CHAT_OPEN_KEY, isStarted);
        editor.apply();
    }

    // A null login type is ignored and keeps the previous value; otherwise its name is what
    // getLoginType later passes to LoginTypes.fromString.
    public void setLoginType(LoginTypes loginType){
        if (loginType != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LOGIN_TYPE_KEY, loginType.getName());
            editor.apply();
        }
    }

    public String getLoginType(){
       return LoginTypes.fromString(sharedPreferences.getString(LOGIN_TYPE_KEY, ""));
    }
}
