/*
 * Follows the launch chain by hand: every intent the current screen starts is built into a new
 * activity. The loop ends only after 3 s pass with no new intent, so starts that come later, after
 * a timer or a network answer, are still caught. The last activity built is the one drawn to the
 * PNG.
 */
package com.DALLEVAN.gonative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.DALLEVAN.gonative.network.NativeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric doing the host's part: the backend stand-in on 127.0.0.1, the
 * manifest's launcher launched, each activity it starts launched in turn until start-up settles;
 * then the activity on screen is printed and saved as target/start.png.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The backend.port system property can fix the port; without it, 0 lets the system choose
        // a free one.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        // Points twitter4j's JVM-wide settings and NativeApi's base URL at this server before any
        // activity sends a request.
        server.pointTwitter4j();
        NativeApi.setBaseUrl(server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the run follows whichever activity is declared as the
        // launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        // Every newly built activity pushes this deadline 3000 ms further out. E.g. a splash that
        // starts the next screen after 2 s is caught before the deadline passes.
        long quiet = System.currentTimeMillis() + 3000;
        while (intent != null || System.currentTimeMillis() < quiet) {
            if (intent != null) {
                // The intent names its component only by class name, so the class is loaded by
                // reflection and checked to be an Activity before Robolectric builds it.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
                quiet = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
            // Sleeping and then idling the main looper lets worker threads post their results and
            // runs what they posted before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the newest screen is asked, so an intent started by an earlier screen after it
            // was replaced is not picked up.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View view = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; NATIVE graphics mode makes draw
        // put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + screen.getClass().getName() + " (screenshot: target/start.png)");
        server.stop();
    }
}
