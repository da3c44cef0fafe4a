package com.DALLEVAN.gonative;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app against the backend stand-in, one server for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // twitter4j's settings are JVM-wide, while each Robolectric sandbox has its own server.
        server.pointTwitter4j();
        NativeApi.setBaseUrl(server.baseUrl());
    }

    /** The device's media scanner, which the platform asks about a camera's file:// output: the file stays as it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A PNG of the given size in a temp file, as the camera or gallery step would leave it. */
    protected static File png(int width, int height) throws Exception {
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Camera and video capture need the media scanner that a device has. */
    protected static void installMediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** An address on this machine where nothing listens, as when the network is down. */
    protected static String nowhere() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds: answers come from worker threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits, without running the main looper, until a worker thread has posted to it (an answer is in). */
    protected static void awaitPost() {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether a waiting (progress) dialog is up. */
    protected static boolean waiting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** One NativeApi call, waited for; a failure fails the test with the server's message. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Class<T> type, Consumer<NetworkListener<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new NetworkListener<T>(type) {
            @Override
            public void onSuccessBackground(T responseObject) {
                answer.set(responseObject);
            }

            @Override
            public void onFailureBackground(String errorMessage) {
                answer.set(new AssertionError("server: " + errorMessage));
            }
        });
        waitFor("the server's answer", () -> answer.get() != null);
        if (answer.get() instanceof AssertionError) throw (AssertionError) answer.get();
        return (T) answer.get();
    }

    /** A new user signed up through the app's calls, with a role and, for a teacher, a language and price. */
    protected static PersoneModel newUser(String name, boolean student) {
        NativeApi api = NativeApi.getSharedInstance();
        String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
        PersoneModel user = call(PersoneModel.class, l -> api.registerUser(name, email, "secret1", "", l));
        user.setIsStudent(String.valueOf(student));
        user.setRebtelId(user.getId());
        user.setFullName(name);
        if (!student) {
            user.setLanguage("en");
            user.setLocation("Ireland");
            user.setCostPerMinute(0.5);
        }
        return call(PersoneModel.class, l -> api.saveMyProfile(user, l));
    }

    /** Runs the sign-up with the server's new-user settings changed, then puts back its defaults (5 free minutes, balance 0). */
    protected static <T> T withNewUserSettings(String freeMinutes, String balance, Supplier<T> signUp) {
        server.setSetting("free_minutes", freeMinutes);
        server.setSetting("start_balance", balance);
        try {
            return signUp.get();
        } finally {
            server.setSetting("free_minutes", "5");
            server.setSetting("start_balance", "0");
        }
    }

    /** As AuthActivity.doneLogin leaves the storage for a user with a role. */
    protected static PersoneModel signedIn(String name, boolean student) {
        PersoneModel user = newUser(name, student);
        Storage.getInstance().setUserLoggedIn(true);
        Storage.getInstance().saveUserProfile(user);
        return user;
    }

    /** Signs the stored session in as the given user again, as the login screen does, and stores the profile. */
    protected static void signInAs(PersoneModel user) {
        NativeApi api = NativeApi.getSharedInstance();
        Storage.getInstance().saveUserProfile(call(PersoneModel.class, l -> api.loginUser(user.getEmail(), "secret1", "", l)));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity that the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("the next activity", () -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** The next activity the given one starts, of the given type. */
    protected static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent next = next(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
