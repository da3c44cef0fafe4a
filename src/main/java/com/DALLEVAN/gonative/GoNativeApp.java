/*
 * Application subclass that, at process start, stores the app context, the debuggable flag and the
 * package version name and code in static fields, starts ACRA crash reporting and creates a Google
 * Analytics tracker from the global_tracker XML. Its static getters hand these values to the rest
 * of the app, which sees null, "", 0 and false until onCreate has run.
 */
package com.DALLEVAN.gonative;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.acra.ACRA;

public class GoNativeApp extends Application {

    private static Context sContext;
    private static String appVersion = "";
    private static int buildNumber = 0;
    private static boolean isDebuggable;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Non-zero only when the FLAG_DEBUGGABLE bit is set in the installed app's flags.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            buildNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, appVersion and buildNumber keep their defaults of ""
            // and 0.
            e.printStackTrace();
        }

        // The following line triggers the initialization of ACRA
        ACRA.init(this);

        GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static MixpanelAPI getMixpanel() {
        return MixpanelAPI.getInstance(getAppContext(), "YOUR_MIXPANEL_TOKEN");
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static int getBuildNumber() {
        return buildNumber;
    }

    public static boolean isDebugBuild() {
        return isDebuggable;
    }
}
