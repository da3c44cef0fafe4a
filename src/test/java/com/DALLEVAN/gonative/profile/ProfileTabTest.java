/*
 * Robolectric tests that drive MainActivity's profile tab through its views. They cover the
 * profile shown after uploads, its link rows, Facebook and Twitter connect and share, logout and a
 * refused logout, the notifications list with swipe-to-read and its badge, and the rate prompt
 * across several launches. Users and server data are set up through ProfileTestBase and the app's
 * own API calls. Each test then checks views, toasts, started intents or server state. Because
 * much of the work finishes asynchronously, it polls with waitFor rather than asserting at once.
 */
package com.DALLEVAN.gonative.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.WebSocketService;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.facebook.AccessToken;
import com.fortysevendeg.swipelistview.SwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that start on MainActivity's profile tab, and the rate prompt of each MainActivity start. */
public class ProfileTabTest extends ProfileTestBase {

    @Test
    public void profileShowsTheUserAndLinksOpenTheirPages() throws Exception {
        // filledTeacher uploads a photo 7 pixels wide and a background 16 pixels wide, so the
        // bitmap widths checked below show which upload each view received.
        filledTeacher("Tess");
        MainActivity activity = profileTab().get();
        ImageView photo = activity.findViewById(R.id.studentProfilePhoto_ProfileFragment);
        View background = activity.findViewById(R.id.studentProfileBg_ProfileFragment);
        // The uploaded pictures are told apart by their widths.
        waitFor("the photo and background", () -> photo.getDrawable() instanceof BitmapDrawable && background.getBackground() instanceof BitmapDrawable);
        // A swapped photo and background would give 16 and 7 here and fail both checks.
        assertEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(16, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
        assertEquals("Tess", text(activity, R.id.studentProfileName_ProfileFragment));
        assertEquals("Ireland", text(activity, R.id.studentProfileLocation_ProfileFragment));
        assertEquals("$30.00/hr", text(activity, R.id.studentProfileTax_ProfileFragment));

        // rows and pages are parallel arrays: a tap on rows[i] must start a VIEW intent whose data
        // string equals pages[i], so a new link row needs an entry at the same index in both.
        int[] rows = {R.id.support_ProfileFragment, R.id.about_ProfileFragment, R.id.likeUsOnFacebook_ProfileFragment,
                R.id.followUsOnTwitter_ProfileFragment, R.id.rate_ProfileFragment};
        String[] pages = {"http://app.example/", "http://youtube.com/watch?v=RWJMpOyWvSI", "https://www.facebook.com/exampleapp",
                "https://twitter.com/examplehq", "market://details?id=com.DALLEVAN.gonative"};
        while (nextStarted(activity) != null) ;
        // Each tap must start exactly one intent, because nextStarted is read once per row and the
        // started intents were emptied just before the loop.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent page = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void connectAndShareOnFacebookAndTwitter() throws Exception {
        // Clearing the current Facebook token makes the first share attempts run without a
        // connection, whatever an earlier test left behind.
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

        // The login finishes asynchronously, so the test polls for the success toast instead of
        // asserting straight after the tap.
        tapInDialog(connect, R.id.btnFacebook_ProfileFragmentDialog);
        waitFor("the Facebook login", () -> "Connected to Facebook".equals(ShadowToast.getTextOfLatestToast()));
        tapInDialog(share, R.id.btnFacebook_ProfileFragmentDialog);
        waitFor("the Facebook post", () -> "Posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));

        // Refused on Twitter's page, the person comes back with no verifier, and nothing is left waiting.
        tapInDialog(connect, R.id.btnTwitter_ProfileFragmentDialog);
        // Takes the browser intent that connecting starts without opening it; the denied callback
        // below stands in for the person's refusal.
        next(activity);
        // Polls until waiting() is false, so the assertFalse after the callback checks how the
        // callback was handled and not a request still under way.
        waitFor("the request token", () -> !waiting());
        // newIntent hands the callback URI to MainActivity the way the browser's redirect would,
        // here with a denied parameter and no verifier.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gonative://twitter-connect?denied=x")));
        assertFalse(waiting());

        while (nextStarted(activity) != null) ;
        tapInDialog(connect, R.id.btnTwitter_ProfileFragmentDialog);
        // The browser step: the person approves and Twitter redirects to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(next(activity).getDataString()).openConnection();
        // With redirects off, the 302 response is kept and its Location header, the app's callback
        // URI, can be read and passed on by hand.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("gonative://twitter-connect?"));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        waitFor("the Twitter connection", () -> "Connected to Twitter".equals(ShadowToast.getTextOfLatestToast()));

        // Counting the test server's statuses before and after the share shows that exactly one
        // post was made, not only that a toast appeared.
        int tweets = server.twitterStatusCount();
        tapInDialog(share, R.id.btnTwitter_ProfileFragmentDialog);
        waitFor("the tweet", () -> "Posted on Twitter".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tweets + 1, server.twitterStatusCount());
    }

    @Test
    public void logoutClearsStorageAndChatsAndRestarts() {
        signedIn("Sam", true);
        // A stored chat gives the logout something to delete, so the empty chat list checked later
        // shows that logout cleared it.
        IIPChat chat = new IIPChat();
        chat.setReceiverId("someone");
        DbManager.getInstance().createOrUpdateChat(chat);
        MainActivity activity = profileTab().get();
        while (nextStarted(activity) != null) ;
        activity.findViewById(R.id.logout_ProfileFragment).performClick();
        Intent splash = started(activity, SplashActivity.class);
        // Only the two task flags are masked out and compared, so the splash must start a new task
        // and clear the old one; other flags on the intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Logout must also stop the WebSocketService that MainActivity runs.
        assertEquals(WebSocketService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertNull(Storage.getInstance().getUserProfile());
        assertTrue(DbManager.getInstance().getAllChats().isEmpty());

        // The splash is started with the intent logout produced, and with nobody signed in it has
        // to lead on to the tutorial.
        started(launch(SplashActivity.class, splash), TutorialActivity.class);
    }

    @Test
    public void failedLogoutKeepsTheUserSignedIn() {
        signedIn("Sam", true);
        MainActivity activity = profileTab().get();
        // The session ends on the server first, so the app's logout is refused.
        call(SuccessModel.class, l -> API.logout(l));
        activity.findViewById(R.id.logout_ProfileFragment).performClick();
        // The toast shows the server's refusal text. The stored login state and profile name must
        // stay unchanged after it.
        waitFor("the server's message", () -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Storage.getInstance().isUserLoggedIn());
        assertEquals("Sam", Storage.getInstance().getUserProfile().getFullName());
    }

    /**
     * The h1000dp screen height lets the list lay out all four notification rows as children at
     * once, which the child counts below rely on.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void notificationsShowByTypeAndSwipeMarksRead() throws Exception {
        // The student's four calls each leave the teacher one notification of a different kind: a
        // favourite, a rating of 4, a missed call and a messaging request.
        PersoneModel teacher = filledTeacher("Tess");
        newUser("Stu", true);
        call(PersoneModel.class, l -> API.addFavorite(teacher.getId(), l));
        call(PersoneModel.class, l -> API.rateTeacher(teacher.getId(), 4, "Good", l));
        call(SuccessModel.class, l -> API.sendMissedCallNotification(teacher.getId(), l));
        call(SuccessModel.class, l -> API.sendTeacherMessagingRequest(teacher.getId(), "Hi", l));
        signInAs(teacher);
        // Fetched as the teacher, this list gives each notification's created time in the same
        // order as the rows.
        NotificationResponse all = call(NotificationResponse.class, l -> API.getNotifications(l));

        ActivityController<MainActivity> main = profileTab();
        MainActivity activity = main.get();
        View badge = activity.findViewById(R.id.textViewProfileBadge_TabItem);
        activity.findViewById(R.id.notifications_ProfileFragment).performClick();
        // A one-element array lets the polling lambda store the list it finds, because a lambda
        // can only capture effectively final locals.
        SwipeListView[] found = new SwipeListView[1];
        waitFor("four rows", () -> (found[0] = activity.findViewById(R.id.listNotifications_NotificationsFragment)) != null
                && found[0].getChildCount() == 4);
        SwipeListView list = found[0];
        // Newest first: call request, missed call, rating, favourite.
        int[] parts = {R.id.btnCallRequest_NotificationsAdapter, R.id.btnMissedCall_NotificationsAdapter,
                R.id.layoutRatingBar_NotificationsFragment, R.id.favorite_NotificationsFragment};
        for (int row = 0; row < 4; row++) {
            View v = list.getChildAt(row);
            assertEquals("Stu", text(v, R.id.name_NotificationsAdapter));
            // The created field is parsed as epoch milliseconds and formatted with the adapter's
            // pattern in the default locale and time zone, so row i must match all.get(i).
            assertEquals(new SimpleDateFormat("MMM. dd. hh:mmaa").format(new Date(Long.parseLong(all.get(row).getCreated()))),
                    text(v, R.id.time_NotificationsAdapter));
            // In each row exactly one of the four parts is visible: the one at the same index in
            // parts as the row.
            for (int part : parts)
                assertEquals(part == parts[row], v.findViewById(part).getVisibility() == View.VISIBLE);
        }
        // The rating row's bar shows the 4 stars passed to rateTeacher.
        assertEquals(4f, ((RatingBar) list.getChildAt(2).findViewById(R.id.ratingBar_NotificationsFragment)).getRating(), 0);

        swipe(list, 0);
        // The first row's answer is in, and reaches the list only after the second row is swiped too.
        shadowOf(Looper.getMainLooper()).idle();
        awaitPost();
        swipe(list, 1);
        // Two of the four rows are swiped, so two must remain.
        waitFor("both rows gone", () -> list.getChildCount() == 2);
        NotificationResponse left = call(NotificationResponse.class, l -> API.getNotifications(l));
        // On the server only the two rows that were not swiped remain, still newest first.
        assertEquals("[4, 3]", Arrays.toString(left.stream().mapToInt(NotificationModel::getType).toArray()));
        // With the first two rows gone, the rating row has moved to index 0 and the favourite row
        // to index 1.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(parts[2]).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(parts[3]).getVisibility());

        // The badge shows while any is unread: with all read, it goes on the next resume.
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Both remaining ids are marked read through the API, outside the UI, so only a resume can
        // bring the badge up to date.
        call(SuccessModel.class, l -> API.markNotificationAsRead(left.stream().map(NotificationModel::getId).collect(Collectors.toList()), l));
        main.pause().resume();
        waitFor("the badge hidden", () -> badge.getVisibility() == View.INVISIBLE);
    }

    /** A finger drags the row two thirds of the list's width to the right. */
    private static void swipe(SwipeListView list, int row) {
        View v = list.getChildAt(row);
        // The gesture starts 10 pixels in from the list's left edge, at the middle of the row's
        // height. The row's top is measured within the list, so y is in the list's coordinates.
        float y = v.getTop() + v.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short 30 pixel move comes first, so the drag reaches the list in two steps, each 10 ms
        // apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        // For a list 480 pixels wide, the finger ends at x = 10 + 320 = 330.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + list.getWidth() * 2 / 3f, y, 0));
        // Lifting the finger at the point where the last move ended completes the gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + list.getWidth() * 2 / 3f, y, 0));
    }

    @Test
    // Instrumented, AppRater reads the host's clock, which the test moves on.
    @Config(instrumentedPackages = "com.DALLEVAN.gonative.utils.newdis.AppRater")
    public void rateItIsOfferedFromTheThirdLaunchTwoDaysOn() {
        signedIn("Sam", true);
        // Launches come at 0, 20 and 40 hours, and none of them may show a prompt. The fourth
        // launch, at 60 hours, must show one.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            ShadowSystemClock.advanceBy(Duration.ofHours(20));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        while (nextStarted(main) != null) ;
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.DALLEVAN.gonative", next(main).getDataString());

        // reset clears the recorded latest dialog, so a null afterwards really means the next
        // launch showed no prompt.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // After the rating was accepted, a later launch must not offer the prompt again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
