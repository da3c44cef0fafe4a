/*
 * Drives AuthActivity's social sign-in buttons under Robolectric against the server that
 * SignInScreens exposes through api and server. It checks the e-mail screen, the role choice, the
 * stored login type and the error toasts. Each test builds its own AuthActivity through auth(),
 * goes down the sign-in or join-now path, and then follows the activities AuthActivity starts. The
 * two helpers are used in order: enterEmail completes EnterEmailActivity and feeds its result
 * back, and studentSavedWith then picks the student role and reads the saved profile back from the
 * server.
 */
package com.DALLEVAN.gonative.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.EnterEmailActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ChooseRuleFragment;
import com.DALLEVAN.gonative.utils.newdis.LoginTypes;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J08 social sign-in through the Facebook, Google and Twitter stand-ins; J09 enter e-mail. */
public class SocialSignInTest extends SignInScreens {

    /** Types a free e-mail on the screen AuthActivity asked for, and hands its result back. */
    private static void enterEmail(AuthActivity auth, Intent ask, EnterEmailActivity enter, String email) {
        type(enter, R.id.email_EnterEmailFragment, email);
        click(enter, R.id.finish_EnterEmailFragment);
        // The result is read only after the screen is finishing, so the code and intent read next
        // are the ones the finish button set.
        waitFor("the e-mail screen to close", enter::isFinishing);
        // Robolectric does not route a child activity's result back on its own. receiveResult
        // hands it to AuthActivity under the request that started EnterEmailActivity.
        shadowOf(auth).receiveResult(ask, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
    }

    /** Picks the student role and checks the server got the e-mail the user entered. */
    private static void studentSavedWith(AuthActivity auth, String email) {
        shows(auth, ChooseRuleFragment.class);
        click(auth, R.id.btnStudent_ChooseRuleFragment);
        started(auth, MainActivity.class);
        // The profile is fetched from the server, so the comparison covers what was stored and not
        // what the screen showed.
        assertEquals(email, call(PersoneModel.class, api::getMyProfile).getEmail());
    }

    @Test
    public void facebookWithoutEmailAsksForAFreeOne() {
        // This address belongs to a registered user, so the screen must reject it as already in
        // use.
        String taken = newUser("Gus", true).getEmail();
        // No current access token is set, unlike the returning-user test, which sets one before
        // tapping.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        click(auth, R.id.facebook_LoginFragment);
        Intent ask = started(auth, EnterEmailActivity.class);
        EnterEmailActivity enter = launch(EnterEmailActivity.class, ask);
        // Submitting with the field still empty must show the no-e-mail toast.
        click(enter, R.id.finish_EnterEmailFragment);
        toastShows(R.string.login_fragment_toast_no_email);
        type(enter, R.id.email_EnterEmailFragment, taken);
        click(enter, R.id.finish_EnterEmailFragment);
        toastShows(R.string.enter_email_fragment_error_message);
        // A taken address keeps the screen open; only the free address below closes it.
        assertFalse(enter.isFinishing());
        String free = freshEmail("gus");
        enterEmail(auth, ask, enter, free);
        studentSavedWith(auth, free);
    }

    @Test
    public void returningFacebookUserWithoutEmailStaysAFacebookUser() {
        // A random token keeps this user apart from any user that an earlier run created.
        String token = "fb-" + UUID.randomUUID();
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken(token, Long.MAX_VALUE));
        // The user is created through the API first, with an empty second argument, and is then
        // saved as a student whose rebtelId is its own id.
        PersoneModel user = call(PersoneModel.class, l -> api.loginWithFacebook(token, "", l));
        user.setRebtelId(user.getId());
        user.setIsStudent("true");
        call(PersoneModel.class, l -> api.saveMyProfile(user, l));
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        click(auth, R.id.facebook_LoginFragment);
        Intent ask = started(auth, EnterEmailActivity.class);
        enterEmail(auth, ask, launch(EnterEmailActivity.class, ask), freshEmail("flo"));
        // Even though the e-mail step runs, the stored login type must remain Facebook.
        started(auth, MainActivity.class);
        assertEquals(LoginTypes.Facebook.getName(), Storage.getInstance().getLoginType());
    }

    @Test
    public void googleReturningUserOpensMain() {
        String account = "hal-" + UUID.randomUUID() + "@gmail.com";
        // Adds an account of type com.google to the shadow AccountManager for the Google sign-in
        // to find.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
        // The server identity is "google-" plus the account name; the profile saved next gives it
        // a fresh e-mail and the student role.
        PersoneModel user = call(PersoneModel.class, l -> api.loginWithGoogle("google-" + account, "", l));
        user.setEmail(freshEmail("hal"));
        user.setRebtelId(user.getId());
        user.setIsStudent("true");
        call(PersoneModel.class, l -> api.saveMyProfile(user, l));
        AuthActivity auth = auth().get();
        click(auth, R.id.signIn_PreAuthFragment);
        // A first try without network fails; the user taps Google again.
        NativeApi.setBaseUrl(nowhere());
        click(auth, R.id.google_LoginFragment);
        // The wait passes on any latest toast, so an earlier toast in this test would let it pass
        // at once.
        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        // The real base URL goes back before the second tap, which is the one expected to reach
        // MainActivity.
        NativeApi.setBaseUrl(server.baseUrl());
        click(auth, R.id.google_LoginFragment);
        started(auth, MainActivity.class);
        assertTrue(Storage.getInstance().isUserLoggedIn());
        // The stored profile must be the user created above, not a new one.
        assertEquals(user.getId(), Storage.getInstance().getUserProfile().getId());
    }

    @Test
    public void twitterFromRegisterScreenAsksEmailFirst() throws Exception {
        ActivityController<AuthActivity> controller = auth();
        AuthActivity auth = controller.get();
        click(auth, R.id.joinNow_PreAuthFragment);
        click(auth, R.id.twitter_RegisterFragment);
        // From the register screen the e-mail is asked for before any browser intent is started.
        Intent ask = started(auth, EnterEmailActivity.class);
        String email = freshEmail("ivy");
        enterEmail(auth, ask, launch(EnterEmailActivity.class, ask), email);
        // The next started intent is the browser page, whose data URL the test opens directly over
        // HTTP.
        Intent browser = next(auth);
        // A screen_name of "ivy" plus the first 8 characters of a UUID gives a new provider user
        // on each run.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()
                + "&screen_name=ivy" + UUID.randomUUID().toString().substring(0, 8)).openConnection();
        // Redirects are not followed, so the Location header of the 302 (the callback URL) can be
        // read and delivered to the activity.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // newIntent delivers the callback as a VIEW intent to the same AuthActivity, the way the
        // browser would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        studentSavedWith(auth, email);
    }

    @Test
    public void twitterSignInTheUserRefusesSaysSo() {
        ActivityController<AuthActivity> controller = auth();
        AuthActivity auth = controller.get();
        click(auth, R.id.signIn_PreAuthFragment);
        click(auth, R.id.twitter_LoginFragment);
        // The browser intent is taken off the queue but never opened.
        next(auth);
        // Refused on the provider's page, the user comes back with no verifier.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(auth.getString(R.string.app_twitter_callback_url) + "?denied=x")));
        toastShows(R.string.profile_fragment_toast_twitter_connect_error);
    }
}
