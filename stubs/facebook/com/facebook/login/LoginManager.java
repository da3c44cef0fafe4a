// Stand-in for the Facebook SDK's LoginManager: a login always succeeds with a token kept per device (one UUID saved in SharedPreferences).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Logs in with no screen: permissions are ignored, and the last registered callback gets success,
 * posted on the main thread, with a 60-day token built from one UUID saved per device, unlike the
 * SDK, which shows a login dialog.
 */
public class LoginManager {
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The last registered callback gets the next login result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.getActivity());
    }

    private void logIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        final LoginResult result = new LoginResult(new AccessToken("fb-" + id,
                System.currentTimeMillis() + TOKEN_LIFETIME));
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }
}
