/*
 * Keeps three values in the "apprater" preferences file: the launch count, the time of the first
 * launch and an opt-out flag. app_launched must be called once per launch. Each call adds one to
 * the count, stores the first launch time only once, and shows the dialog when both thresholds are
 * met. The dialog's buttons write back to the same preferences.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.DALLEVAN.gonative.R;

/**
 * Counts launches and, from the third launch that is at least two days after the first, asks the
 * user to rate the app on the store. "Later" starts the count again; "Rate it" and "No, thanks"
 * end the prompts.
 */
public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String FIRST_LAUNCH_KEY = "first_launch";
    private static final String DONT_SHOW_KEY = "dont_show_again";
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000.
     */
    private static final long TIME_UNTIL_PROMPT = 2L * 24 * 60 * 60 * 1000;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // After Rate it or No, thanks, launches are no longer counted at all.
        if (prefs.getBoolean(DONT_SHOW_KEY, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = prefs.getLong(LAUNCH_COUNT_KEY, 0) + 1;
        // Defaulting to now makes the first call store its own time; later calls read that stored
        // time back unchanged.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, now);
        // Saved before the check, so every launch is counted even when no dialog is shown.
        prefs.edit().putLong(LAUNCH_COUNT_KEY, launches).putLong(FIRST_LAUNCH_KEY, firstLaunch).apply();
        // Both thresholds must be met. E.g. a third launch one day after the first returns here. A
        // fourth launch three days after the first then shows the dialog.
        if (launches < LAUNCHES_UNTIL_PROMPT || now < firstLaunch + TIME_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_message)
                .setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_KEY, true).apply();
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.apprater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the count resets and first_launch stays, so the prompt comes back
                        // on the third launch after this.
                        prefs.edit().putLong(LAUNCH_COUNT_KEY, 0).apply();
                    }
                })
                .setNegativeButton(R.string.apprater_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_KEY, true).apply();
                    }
                })
                .show();
    }

    /**
     * The store app's market link, or the web store page when no app handles it.
     */
    private static void rateApp(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
