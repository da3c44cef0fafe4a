/*
 * Helpers shared by the sign-in tests. auth() reaches AuthActivity from the tutorial's skip
 * button, as a user does, and click, type and register drive its fragments while waitFor keeps the
 * main looper running. The toast checks depend on click clearing ShadowToast first, so a toast
 * from an earlier step cannot satisfy a later check.
 */
package com.DALLEVAN.gonative.auth;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;

/** The sign-in screens as the app opens them, and the clicks and reads the jobs' tests share. */
abstract class SignInScreens extends AppTest {

    /**
     * Tests use this instance to set up users directly, without screens; AppTest sets its base URL
     * before each test.
     */
    protected static final NativeApi api = NativeApi.getSharedInstance();

    /** AuthActivity as the tutorial's skip button opens it; the controller delivers onNewIntent. */
    protected static ActivityController<AuthActivity> auth() {
        TutorialActivity tutorial = launch(TutorialActivity.class, null);
        tutorial.findViewById(R.id.button_view_info_skip).performClick();
        // The controller is given the intent the skip button started, so AuthActivity receives
        // exactly what the tutorial sent.
        return Robolectric.buildActivity(AuthActivity.class, nextStarted(tutorial)).setup();
    }

    /** Clicks the view once it is on screen (fragments commit when the looper runs); earlier toasts are forgotten. */
    protected static void click(Activity activity, int id) {
        ShadowToast.reset();
        // The resource entry name makes a timeout message readable, e.g. "view
        // btnLogin_LoginFragment".
        waitFor("view " + activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        // An always-true condition runs the looper once, so the click's posted work, such as a
        // fragment swap, is done on return; server answers need their own wait.
        waitFor("the click's work", () -> true);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * All four fields are filled before the one click, so each call can trigger one validation
     * failure; an empty string leaves that field blank.
     */
    protected static void register(AuthActivity auth, String name, String email, String password, String confirm) {
        type(auth, R.id.userName_RegisterFragment, name);
        type(auth, R.id.email_RegisterFragment, email);
        type(auth, R.id.password_RegisterFragment, password);
        type(auth, R.id.confirmPassword_RegisterFragment, confirm);
        click(auth, R.id.btnRegister_RegisterFragment);
    }

    protected static void toastShows(String text) {
        // A toast that never matches makes waitFor fail. Catching that failure and asserting again
        // gives a message with both the expected toast and the latest one.
        try {
            waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals("the latest toast", text, ShadowToast.getTextOfLatestToast());
        }
    }

    protected static void toastShows(int text) {
        toastShows(RuntimeEnvironment.getApplication().getString(text));
    }

    /** Waits until the screen's fragment is of the given type. */
    protected static void shows(AuthActivity auth, Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = auth.getSupportFragmentManager().findFragmentById(R.id.content_AuthActivity);
            // Requiring a view as well as the type means the fragment's onCreateView has run, not
            // just its commit.
            return type.isInstance(f) && f.getView() != null;
        });
    }

    protected static String freshEmail(String name) {
        // A random UUID makes each address new, so repeat runs against the same server never hit
        // an existing account.
        return name + "-" + UUID.randomUUID() + "@example.com";
    }
}
