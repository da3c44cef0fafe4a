/*
 * Each test starts from AuthActivity as the tutorial opens it and fills the forms through the
 * SignInScreens helpers. When a test needs an existing account, it creates one directly through
 * NativeApi. Expected toasts come from string resources for checks made in the app, and are
 * literal text for refusals the server sends back.
 */
package com.DALLEVAN.gonative.auth;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.ui.activities.ForgotActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.WebAcitivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ChooseRuleFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.FindNativesFirstFragment;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J03 register, J04 sign in, J05 forgot password, J06 choose role, J10 terms. */
public class SignInTest extends SignInScreens {

    @Test
    public void registerChecksEachFieldInOrderAndShowsTheServersRefusal() {
        AuthActivity auth = auth().get();
        click(auth, R.id.joinNow_PreAuthFragment);
        // Fields are checked one at a time, and each call fills only what is needed to pass the
        // earlier checks. E.g. "ann@example" passes the empty check but fails the e-mail format
        // check.
        register(auth, "", "", "", "");
        toastShows(R.string.register_fragment_toast_no_name);
        register(auth, "Ann", "", "", "");
        toastShows(R.string.register_fragment_toast_no_email);
        register(auth, "Ann", "ann@example", "", "");
        toastShows(R.string.register_fragment_toast_valid_email);
        register(auth, "Ann", "ann@example.com", "", "");
        toastShows(R.string.register_fragment_toast_no_password);
        register(auth, "Ann", "ann@example.com", "secret1", "secret2");
        toastShows(R.string.register_fragment_toast_different_password);
        // The account is made through the API, so the next registration with its address passes
        // the app's checks and is refused by the server.
        String taken = newUser("Bob", true).getEmail();
        register(auth, "Ann", taken, "secret1", "secret1");
        toastShows("This e-mail is already registered");
        // None of the failed attempts started a screen.
        assertNull(nextStarted(auth));
    }

    @Test
    public void signInWithRoleOpensMain() {
        PersoneModel user = newUser("Cat", true);
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        // With both fields empty, the e-mail check fires first; the password check shows only once
        // an e-mail has been typed.
        click(auth, R.id.btnLogin_LoginFragment);
        toastShows(R.string.login_fragment_toast_no_email);
        type(auth, R.id.email_LoginFragment, user.getEmail());
        click(auth, R.id.btnLogin_LoginFragment);
        toastShows(R.string.login_fragment_toast_no_password);
        type(auth, R.id.password_LoginFragment, "wrong");
        click(auth, R.id.btnLogin_LoginFragment);
        // A wrong password passes the app's checks, and the server's refusal is shown as the
        // toast.
        toastShows("Wrong e-mail or password");
        type(auth, R.id.password_LoginFragment, "secret1");
        click(auth, R.id.btnLogin_LoginFragment);
        started(auth, MainActivity.class);
        // The sign-in screen finishes, so it does not stay behind MainActivity.
        assertTrue(auth.isFinishing());
        assertTrue(Storage.getInstance().isUserLoggedIn());
        assertEquals(user.getId(), Storage.getInstance().getUserProfile().getId());
    }

    @Test
    public void signInWithoutRoleAsksForIt() {
        String email = freshEmail("dan");
        // Registered through the API only, with no profile saved afterwards, so this user has no
        // role yet.
        call(PersoneModel.class, l -> api.registerUser("Dan", email, "secret1", "", l));
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        type(auth, R.id.email_LoginFragment, email);
        type(auth, R.id.password_LoginFragment, "secret1");
        click(auth, R.id.btnLogin_LoginFragment);
        shows(auth, ChooseRuleFragment.class);
        // The login is not stored until a role has been chosen.
        assertFalse(Storage.getInstance().isUserLoggedIn());
    }

    @Test
    public void forgotPasswordSendsForKnownEmailOnly() {
        String known = newUser("Eve", true).getEmail();
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        click(auth, R.id.textLoginForgot_LoginFragment);
        // Launched from the intent the login screen started, so ForgotActivity gets the same
        // extras.
        ForgotActivity forgot = launch(ForgotActivity.class, started(auth, ForgotActivity.class));
        // An address that was never registered is refused, and the screen stays open for another
        // try.
        type(forgot, R.id.forgotEmail_ForgotActivity, freshEmail("nobody"));
        click(forgot, R.id.btnSend_ForgotActivity);
        toastShows(R.string.forgot_activity_message_error);
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.forgotEmail_ForgotActivity, known);
        click(forgot, R.id.btnSend_ForgotActivity);
        toastShows(R.string.forgot_activity_message_success);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void studentRoleIsSavedAndOpensStudentHome() {
        AuthActivity auth = auth().get();
        click(auth, R.id.joinNow_PreAuthFragment);
        // After a successful registration the screen moves to ChooseRuleFragment; click waits for
        // its student button to appear.
        register(auth, "Fay", freshEmail("fay"), "secret1", "secret1");
        click(auth, R.id.btnStudent_ChooseRuleFragment);
        Intent main = started(auth, MainActivity.class);
        // Read back from the server rather than from local storage, to show the role was saved
        // there.
        PersoneModel saved = call(PersoneModel.class, api::getMyProfile);
        assertTrue(saved.isStudent());
        assertEquals(saved.getId(), saved.getRebtelId());
        // Robolectric does not start the next activity on its own, so the started intent is
        // launched here.
        MainActivity home = launch(MainActivity.class, main);
        waitFor("the student home", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.content_MainActivity) instanceof FindNativesFirstFragment);
        home.findViewById(R.id.myProfile_MainActivity).performClick();
        // The profile fragment is added after the click, so the view can be null until the looper
        // has run.
        waitFor("the name typed at sign-up on the profile tab", () -> home.findViewById(R.id.studentProfileName_ProfileFragment) != null
                && text(home, R.id.studentProfileName_ProfileFragment).equals("Fay"));
    }

    @Test
    public void termsOpenTheTermsPage() {
        AuthActivity auth = auth().get();
        click(auth, R.id.joinNow_PreAuthFragment);
        click(auth, R.id.textSignAgree_RegisterFragment);
        WebAcitivity web = launch(WebAcitivity.class, started(auth, WebAcitivity.class));
        // WebAcitivity makes the WebView its whole content, so it is the first child of the
        // content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the URL passed to loadUrl, so no page has to load for this check.
        assertEquals(auth.getString(R.string.register_fragment_terms_link), shadowOf(page).getLastLoadedUrl());
    }
}
