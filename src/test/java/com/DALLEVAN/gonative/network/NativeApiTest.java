/*
 * Exercises NativeApi the way the app calls it, through callbacks on a NetworkListener: sign-in
 * and the session later calls reuse, the two JSON error shapes the server sends, a list response
 * type, the offline failure and a multipart upload with progress. The failure helper blocks until
 * a callback arrives and returns the text the call reported. offline clears Robolectric's network
 * state before a request.
 */
package com.DALLEVAN.gonative.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network layer's rules, through NativeApi as the app calls it, against the backend stand-in. */
public class NativeApiTest extends AppTest {
    private final NativeApi api = NativeApi.getSharedInstance();

    /** The text a call's onFailure gets. */
    static <T> String failure(Class<T> type, Consumer<NetworkListener<T>> request) {
        AtomicReference<String> text = new AtomicReference<>();
        request.accept(new NetworkListener<T>(type) {
            @Override
            public void onSuccessBackground(T responseObject) {
                // A call that succeeds against expectations is recorded as text, so the test's
                // assertEquals shows the object instead of waiting forever.
                text.set("success: " + responseObject);
            }

            @Override
            public void onFailureBackground(String errorMessage) {
                text.set(errorMessage);
            }
        });
        waitFor("the failure", () -> text.get() != null);
        return text.get();
    }

    /** Every network Robolectric reports, the active one included, disconnected. */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // A null active network is also set, so the connectivity check sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void signInGivesThePersonAndLaterCallsCarryItsSession() {
        PersoneModel user = newUser("Ann", true);
        // Signing out first makes the next profile call fail, so the later success can only come
        // from the new sign-in's session.
        call(SuccessModel.class, api::logout);
        assertEquals("Not signed in", failure(PersoneModel.class, api::getMyProfile));

        PersoneModel signedIn = call(PersoneModel.class, l -> api.loginUser(user.getEmail(), "secret1", "", l));
        assertEquals(user.getId(), signedIn.getId());
        // The profile call passes no user, so getting the same id shows the session from the
        // sign-in is carried along.
        assertEquals(user.getId(), call(PersoneModel.class, api::getMyProfile).getId());
    }

    @Test
    public void serverErrorsReachOnFailureWithTheServersMessage() {
        PersoneModel user = newUser("Bo", true);
        // {"error":{"message":...}} and {"error":"..."}
        assertEquals("Wrong e-mail or password",
                failure(PersoneModel.class, l -> api.loginUser(user.getEmail(), "wrong", "", l)));
        assertEquals("This e-mail is already registered",
                failure(PersoneModel.class, l -> api.registerUser("Bo", user.getEmail(), "secret1", "", l)));
    }

    @Test
    public void listCallGivesItsListClass() {
        // LanguageResponse is itself a list, so the response is checked with isEmpty and get.
        LanguageResponse languages = call(LanguageResponse.class, api::getLanguages);
        assertFalse(languages.isEmpty());
        assertFalse(languages.get(0).getName().isEmpty());
    }

    @Test
    public void offlineGivesNoInternetConnection() {
        offline();
        assertEquals("No internet connection", failure(LanguageResponse.class, api::getLanguages));
    }

    @Test
    public void multipartUploadReportsProgressAndItsResult() throws Exception {
        newUser("Vi", false);
        File video = File.createTempFile("intro", ".mp4");
        // 100000 zero bytes make the upload big enough to send in parts and report progress.
        Files.write(video.toPath(), new byte[100000]);
        List<long[]> progress = new CopyOnWriteArrayList<>();
        SuccessModel done = call(SuccessModel.class, l -> api.uploadVideoToServer(video.getPath(), l,
                (sent, total) -> progress.add(new long[]{sent, total})));

        assertTrue(done.getSuccess());
        assertFalse(progress.isEmpty());
        // The server stores the upload and keeps a path starting with "/uploads/" on the profile.
        assertTrue(call(PersoneModel.class, api::getMyProfile).getIntroductionVideo().startsWith("/uploads/"));
    }
}
