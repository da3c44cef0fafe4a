/*
 * Shows the splash layout, starts GCM registration when needed, and routes on its result. Success
 * opens the main screen for a logged-in user or the tutorial otherwise, while failure shows a
 * toast and closes the app's entry screen. When a user is already logged in, their data is
 * refreshed as the views are initialised.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.utils.newdis.GCMUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;

public class SplashActivity extends BaseActivity implements GCMUtils.CallbackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        GCMUtils.startGCMRegistrationIfRequired(this);
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void attachActivityViews() {

    }

    @Override
    protected void initActivityViews() {
        if (Storage.getInstance().isUserLoggedIn()) {
        	updateUserData();
        }
    }

    @Override
    public void onRegisterSuccess(String regId) {
        // Posted to the UI thread because starting activities and finishing must run there,
        // whatever thread delivers the registration callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startApp();
            }
        });
    }

    @Override
    public void onRegisterFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the app does not continue: the message names Play Services and the
                // splash finishes without opening any other screen.
                String errText = "No valid Google Play Services APK found.";
                Toast.makeText(SplashActivity.this, errText, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void startApp() {
        // Logged-in users go to the main screen; everyone else sees the tutorial first. The splash
        // closes, so Back does not return to it.
        if (Storage.getInstance().isUserLoggedIn()) {
            startActivity(MainActivity.getLaunchIntent(this));
        } else {
            startActivity(TutorialActivity.getLaunchIntent(this));
        }
        finish();
    }

}
