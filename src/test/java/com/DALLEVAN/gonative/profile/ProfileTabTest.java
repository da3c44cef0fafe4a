package com.DALLEVAN.gonative.profile;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.WebSocketService;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTabTest extends ProfileTestBase {

    @Test
    public void profileShowsTheUserAndLinksOpenTheirPages() throws Exception {
        filledTeacher("Tess");
        MainActivity activity = profileTab().get();
        ImageView photo = activity.findViewById(R.id.studentProfilePhoto_ProfileFragment);
        waitFor("the photo and background", () -> photo.getDrawable() instanceof BitmapDrawable
                && activity.findViewById(R.id.studentProfileBg_ProfileFragment).getBackground() instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(16, ((BitmapDrawable) activity.findViewById(R.id.studentProfileBg_ProfileFragment).getBackground()).getBitmap().getWidth());
        assertEquals("Tess", text(activity, R.id.studentProfileName_ProfileFragment));
        assertEquals("Ireland", text(activity, R.id.studentProfileLocation_ProfileFragment));
        assertEquals("$30.00/hr", text(activity, R.id.studentProfileTax_ProfileFragment));

        int[] rows = {R.id.support_ProfileFragment, R.id.about_ProfileFragment, R.id.likeUsOnFacebook_ProfileFragment,
                R.id.followUsOnTwitter_ProfileFragment, R.id.rate_ProfileFragment};
        String[] pages = {"http://app.example/", "http://youtube.com/watch?v=RWJMpOyWvSI", "https://www.facebook.com/exampleapp",
                "https://twitter.com/examplehq", "market://details?id=com.DALLEVAN.gonative"};
        while (nextStarted(activity) != null) ;
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent page = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void connectAndShareOnFacebookAndTwitter() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        signedIn("Sam", true);
        ActivityController<MainActivity> main = profileTab();
        MainActivity activity = main.get();
        View share = activity.findViewById(R.id.share_ProfileFragment), connect = activity.findViewById(R.id.connect_ProfileFragment);
        // Sharing before connecting only tells the user to connect.
        tapInDialog(share, R.id.btnFacebook_ProfileFragmentDialog);
        assertEquals("Could not connect to Facebook", ShadowToast.getTextOfLatestToast());
        tapInDialog(share, R.id.btnTwitter_ProfileFragmentDialog);
        assertEquals("Could not connect to Twitter", ShadowToast.getTextOfLatestToast());

        tapInDialog(connect, R.id.btnFacebook_ProfileFragmentDialog);
        waitFor("the Facebook login", () -> "Connected to Facebook".equals(ShadowToast.getTextOfLatestToast()));
        tapInDialog(share, R.id.btnFacebook_ProfileFragmentDialog);
        waitFor("the Facebook post", () -> "Posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));

        while (nextStarted(activity) != null) ;
        tapInDialog(connect, R.id.btnTwitter_ProfileFragmentDialog);
        Intent[] browser = new Intent[1];
        waitFor("the browser", () -> (browser[0] = nextStarted(activity)) != null);
        // The browser step: the person approves and Twitter redirects to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("gonative://twitter-connect?"));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        waitFor("the Twitter connection", () -> "Connected to Twitter".equals(ShadowToast.getTextOfLatestToast()));

        int tweets = server.twitterStatusCount();
        tapInDialog(share, R.id.btnTwitter_ProfileFragmentDialog);
        waitFor("the tweet", () -> "Posted on Twitter".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tweets + 1, server.twitterStatusCount());
    }

    @Test
    public void logoutClearsStorageAndChatsAndRestarts() {
        signedIn("Sam", true);
        IIPChat chat = new IIPChat();
        chat.setReciverId("someone");
        DbManager.getInstance().createOrUpdateChat(chat);
        MainActivity activity = profileTab().get();
        while (nextStarted(activity) != null) ;
        activity.findViewById(R.id.logout_ProfileFragment).performClick();
        Intent[] splash = new Intent[1];
        waitFor("the splash screen", () -> (splash[0] = nextStarted(activity)) != null);
        assertEquals(SplashActivity.class.getName(), splash[0].getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(WebSocketService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertNull(Storage.getInstance().getUserProfile());
        assertTrue(DbManager.getInstance().getAllChats().isEmpty());

        SplashActivity next = launch(SplashActivity.class, splash[0]);
        Intent[] tutorial = new Intent[1];
        waitFor("the tutorial", () -> (tutorial[0] = nextStarted(next)) != null);
        assertEquals(TutorialActivity.class.getName(), tutorial[0].getComponent().getClassName());
    }

    @Test
    public void failedLogoutKeepsTheUserSignedIn() {
        signedIn("Sam", true);
        MainActivity activity = profileTab().get();
        // The session ends on the server first, so the app's logout is refused.
        call(SuccessModel.class, l -> API.logout(l));
        activity.findViewById(R.id.logout_ProfileFragment).performClick();
        waitFor("the server's message", () -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Storage.getInstance().isUserLoggedIn());
        assertEquals("Sam", Storage.getInstance().getUserProfile().getFullName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
