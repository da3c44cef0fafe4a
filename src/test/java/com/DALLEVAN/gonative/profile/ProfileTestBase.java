/*
 * Shared setup for the profile tests, done through the app's own NativeApi calls and
 * MainActivity's real views. filledTeacher builds a teacher with a saved profile, two uploaded
 * images and a video, then stores the server's copy for the app to show. profileTab and
 * tapInDialog start the activity, tap the profile tab or a dialog button, and poll with waitFor
 * until the screen has changed.
 */
package com.DALLEVAN.gonative.profile;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileFragment;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Helpers for the profile jobs: users made and switched through the app's own calls. */
abstract class ProfileTestBase extends AppTest {

    static final NativeApi API = NativeApi.getSharedInstance();

    /** A signed-in teacher whose profile is filled: texts, photo, background and intro video. */
    static PersoneModel filledTeacher(String name) throws Exception {
        PersoneModel user = signedIn(name, false);
        user.setAbout("About " + name);
        user.setInterest("Films");
        // The profile texts are saved before the uploads, and the profile is read back with
        // getMyProfile at the end, so the stored copy is the server's view after every upload.
        call(PersoneModel.class, l -> API.saveMyProfile(user, l));
        // These widths, 7 and 16, are the ones ProfileTabTest checks to tell the photo from the
        // background.
        String photo = png(7, 5).getPath(), background = png(16, 10).getPath();
        call(PersoneModel.class, l -> API.profilePhoto(photo, l));
        call(PersoneModel.class, l -> API.bgPhoto(background, l));
        File video = File.createTempFile("intro", ".mp4");
        // The temporary video file is removed when the JVM exits.
        video.deleteOnExit();
        call(SuccessModel.class, l -> API.uploadVideoToServer(video.getPath(), l, null));
        PersoneModel me = call(PersoneModel.class, l -> API.getMyProfile(l));
        // Storing the fetched profile makes it the one MainActivity shows when it starts.
        Storage.getInstance().saveUserProfile(me);
        return me;
    }

    /** MainActivity started, then its profile tab tapped. */
    static ActivityController<MainActivity> profileTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.myProfile_MainActivity)).performClick();
        waitFor("the profile tab", () -> main.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_MainActivity) instanceof ProfileFragment);
        return main;
    }

    /** Taps a view, then a button of the dialog it opens. */
    static void tapInDialog(View opener, int button) {
        opener.performClick();
        // A one-element array lets the polling lambda keep the dialog it found for the taps that
        // follow.
        Dialog[] dialog = new Dialog[1];
        // The dialog must be showing and must hold the wanted button, so a closed or different
        // earlier dialog cannot satisfy the wait.
        waitFor("the dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && dialog[0].isShowing() && dialog[0].findViewById(button) != null);
        dialog[0].findViewById(button).performClick();
        // Waiting for the dialog to close stops the next tapInDialog from finding this same dialog
        // still on screen.
        waitFor("the dialog closed", () -> !dialog[0].isShowing());
    }
}
