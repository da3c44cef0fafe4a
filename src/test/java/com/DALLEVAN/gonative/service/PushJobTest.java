/*
 * J30 tests feed the app GCM broadcasts built the way Android delivers them, then read the result
 * back from the notification manager. deliver sends a broadcast and checks that the receiver
 * starts GCMIntentService while holding a wake lock. It then runs the service and checks that the
 * lock is released. push first cancels any earlier notification and its PendingIntent, so each
 * case is read alone, and awaited polls for notifications the service posts only after a profile
 * request. The tests check each notification's text, title, icon and sound. They also compare its
 * tap target with the app's own MainActivity launch intents.
 */
package com.DALLEVAN.gonative.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.ui.activities.ScheduleActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ChatRequestAcitivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ProfileEditActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.utils.Extras;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: pushes delivered as Android delivers them, read back from the notification manager. */
public class PushJobTest extends AppTest {

    /**
     * TIME is sent as the time extra. The expected text formats new Date(TIME).toString(), so it
     * follows the JVM's default time zone.
     */
    private static final long TIME = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reservationPushOpensTheSchedule() {
        signedIn("Tea", false);
        // Of the reservation pushes here, only reservation-created targets ScheduleActivity, with
        // the sender, topic, reservation id and time copied into its extras.
        Notification n = push("eventType", "reservation-created", "fullName", "Sam", "time", "" + TIME,
                "topic", "Travel", "reservationId", "r1");
        assertEquals(String.format(app.getString(R.string.reservation_created), "Sam", new Date(TIME).toString()), text(n));
        assertLook(n);
        Intent target = target(n);
        assertEquals(ScheduleActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Sam", target.getStringExtra(Extras.EXTRA_MESSAGE_SENDER));
        assertEquals("Travel", target.getStringExtra(Extras.EXTRA_TOPIC));
        assertEquals("r1", target.getStringExtra(Extras.EXTRA_RESERVATION_ID));
        assertEquals(TIME, target.getLongExtra(Extras.EXTRA_MESSAGE_TIME, 0));
    }

    @Test
    public void pushesOpenTheirTabsOfTheMainScreen() {
        signedIn("Tea", false);
        Notification n = push("eventType", "reservation-accepted", "fullName", "Sam", "time", "" + TIME);
        assertEquals(String.format(app.getString(R.string.reservation_accepted), "Sam", new Date(TIME).toString()), text(n));
        assertTarget(n, MainActivity.getLaunchReservation(app, "Sam", TIME));
        // This push carries no time, and its target must equal the reservation launch intent built
        // from getLaunchReservation(app, "", 0).
        n = push("eventType", "reservation-coming", "fullName", "Sam", "topic", "Travel");
        assertEquals("Your call with Sam about Travel starts soon", text(n));
        assertTarget(n, MainActivity.getLaunchReservation(app, "", 0));
        n = push("eventType", "missed-call", "callerFullName", "Sam");
        assertEquals("Missed call from Sam", text(n));
        assertTarget(n, MainActivity.getLaunchIntentNotifications(app));
        // Favorite, rating and unread-notifications pushes all show their message and open the
        // notifications tab.
        for (String type : new String[]{"favorite", "rating", "unread-notifications"}) {
            n = push("eventType", type, "message", "News " + type);
            assertEquals("News " + type, text(n));
            assertTarget(n, MainActivity.getLaunchIntentNotifications(app));
        }
        n = push("eventType", "chat", "message", "Hello", "senderId", "u1");
        assertEquals("Hello", text(n));
        assertTarget(n, MainActivity.getLaunchChat(app, "u1"));
    }

    @Test
    public void pushesOpenTheChatRequestAndTheProfileEditor() {
        PersoneModel me = signedIn("Tea", false);
        Notification n = push("eventType", "messaging", "userId", "u1", "fullName", "Sam", "text", "Can we talk?");
        assertEquals(app.getString(R.string.reservation_start_chat), text(n));
        // A second request a second later gets its own notification and leaves the first one's target as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // deliver is used rather than push, so Sam's notification stays, and the count of 2 shows
        // that the second request got a notification of its own.
        deliver("eventType", "messaging", "userId", "u2", "fullName", "Ann", "text", "Hi");
        assertEquals(2, shadowOf(manager()).size());
        ActivityController<ChatRequestAcitivity> request = Robolectric.buildActivity(ChatRequestAcitivity.class, target(n)).setup();
        assertEquals("Sam", ((TextView) request.get().findViewById(R.id.userName_ChatRequestAcitivity)).getText().toString());
        assertEquals("'Can we talk?'", ((TextView) request.get().findViewById(R.id.text_ChatRequestAcitivity)).getText().toString());
        // Ann's notification tapped while Sam's request is on top reaches the same screen.
        List<Notification> both = shadowOf(manager()).getAllNotifications();
        // The manager's order of the two notifications is not relied on, so the one that is not
        // Sam's is picked.
        request.newIntent(target(both.get(0) == n ? both.get(1) : both.get(0)));
        assertEquals("Ann", ((TextView) request.get().findViewById(R.id.userName_ChatRequestAcitivity)).getText().toString());
        assertEquals("'Hi'", ((TextView) request.get().findViewById(R.id.text_ChatRequestAcitivity)).getText().toString());

        // The stored profile is replaced with an empty one. After the intro-video push, the
        // service's profile request must restore the signed-in user's id, as the last check shows.
        Storage.getInstance().saveUserProfile(new PersoneModel());
        // The result of push is ignored because the notification appears only once the profile
        // request answers, and awaited polls for it.
        push("eventType", "intro-video-processed", "message", "Your video is ready");
        n = awaited();
        assertEquals("Your video is ready", text(n));
        Intent target = target(n);
        assertEquals(ProfileEditActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(me.getId(), ((PersoneModel) target.getParcelableExtra("PERSONA_MODEL")).getId());
        assertEquals(me.getId(), Storage.getInstance().getUserProfile().getId());
    }

    @Test
    public void loggedOutPushesOpenTheSplash() {
        // Nobody is signed in during this test, so each push, including ones missing fields the
        // signed-in cases send, must open the splash.
        String[][] pushes = {{"eventType", "reservation-created", "fullName", "Sam"},
                {"eventType", "reservation-accepted", "fullName", "Sam", "time", "" + TIME},
                {"eventType", "payment-transaction", "status", "1"},
                {"eventType", "favorite", "message", "News"},
                {"eventType", "messaging", "userId", "u1", "fullName", "Sam"}};
        for (String[] p : pushes) {
            // The event type serves as the assertion message, so a failure names the push.
            assertEquals(p[1], SplashActivity.class.getName(), target(push(p)).getComponent().getClassName());
        }
    }

    @Test
    public void transactionStatusCodesChooseTheText() {
        signedIn("Stu", true);
        // Each case pairs a status extra with a string resource name, and a null status means the
        // push has no status extra. Statuses -1 and missing both give the decline text, and 2
        // gives the unknown-status text.
        String[][] cases = {{"1", "text_payment_accepted"}, {"-1", "text_payment_decline"}, {null, "text_payment_decline"},
                {"2", "text_unknown_status"}};
        for (String type : new String[]{"payment-transaction", "withdraw-transaction"}) {
            for (String[] c : cases) {
                Notification n = c[0] == null ? push("eventType", type) : push("eventType", type, "status", c[0]);
                // Resources are looked up by name at run time, because the table holds names
                // rather than R ids.
                int text = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
                assertEquals(type + " " + c[0], app.getString(text), text(n));
                assertTarget(n, MainActivity.getLaunchIntentNotifications(app));
            }
        }
    }

    @Test
    public void messagingStateCodesAndAnOpenChat() {
        signedIn("Stu", true);
        // States 0 and 1 and a missing state all give the declined text with a tap target that has
        // no component.
        for (String state : new String[]{"0", "1", null}) {
            Notification n = state == null ? push("eventType", "messaging-state", "fullName", "Sam")
                    : push("eventType", "messaging-state", "state", state, "fullName", "Sam");
            assertEquals("Sam declined your message request", text(n));
            assertNull(target(n).getComponent());
        }
        // A state of 3 posts nothing.
        assertNull(push("eventType", "messaging-state", "state", "3", "fullName", "Sam"));
        push("eventType", "messaging-state", "state", "2", "fullName", "Sam", "userId", "u1");
        // The accepted notification appears only after the service's profile request answers, so
        // it is polled for.
        Notification n = awaited();
        assertEquals("Sam accepted your message request", text(n));
        assertTarget(n, MainActivity.getLaunchChat(app, "u1"));

        // Once a chat is marked as started, a chat push posts nothing, and an accepted request's
        // target has no component.
        Storage.getInstance().setChatStarted(true);
        assertNull(push("eventType", "chat", "message", "Hello", "senderId", "u1"));
        push("eventType", "messaging-state", "state", "2", "fullName", "Sam", "userId", "u1");
        assertNull(target(awaited()).getComponent());
    }

    @Test
    public void otherPushesShowTheirTextOnly() {
        signedIn("Stu", true);
        Notification n = push("eventType", "reservation-declined", "fullName", "Sam", "time", "" + TIME);
        assertEquals(String.format(app.getString(R.string.reservation_declined), "Sam", new Date(TIME).toString()), text(n));
        assertLook(n);
        assertNull(target(n).getComponent());
        for (String type : new String[]{"reservation-deposit-refunded", "something-new"}) {
            n = push("eventType", type, "message", "Text of " + type);
            assertEquals("Text of " + type, text(n));
            assertNull(target(n).getComponent());
        }
        // An unknown type with no message posts nothing.
        assertNull(push("eventType", "something-new"));
        assertNull(push("eventType", "chat", "message", "Hello", "message_type", "deleted_messages"));
        assertNull(push("eventType", "chat", "message", "Hello", "message_type", "send_error"));
    }

    /** Delivers the push alone, with no earlier notification left, and returns what it posted (or null). */
    private Notification push(String... extras) {
        // Each push stands alone: an earlier PendingIntent for the same screen would keep its flags.
        for (Notification old : shadowOf(manager()).getAllNotifications()) {
            old.contentIntent.cancel();
        }
        // Cancelling every notification leaves posted() to see only what this push produces.
        manager().cancelAll();
        deliver(extras);
        return posted();
    }

    /**
     * Sends the GCM broadcast to the app, checks that the receiver started GCMIntentService with it,
     * and runs the service on it as the host would, which releases the receiver's wake lock; earlier
     * notifications stay.
     */
    private void deliver(String... extras) {
        // The action and the app's package as category match a GCM delivery addressed to this app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come as key and value pairs. An odd count would throw
        // ArrayIndexOutOfBoundsException when extras[i + 1] is read.
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        // Running the main looper lets the broadcast reach the app's receiver, which starts the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // extras[1] is the event type's value, because every caller passes eventType as the first
        // key.
        assertEquals(extras[1], started.getStringExtra("eventType"));
        // The receiver must hold a wake lock while the service is pending, and handleIntent must
        // release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The notification posted after the service's profile request answers. */
    private Notification awaited() {
        waitFor("the notification", () -> posted() != null);
        return posted();
    }

    private Notification posted() {
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        // push clears earlier notifications, so at most one can be present. The two-notification
        // case reads the manager directly instead of calling this method.
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Title, small icon and the raw notification sound. */
    private void assertLook(Notification n) {
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.push_notification_icon_reverse, n.getSmallIcon().getResId());
        // The expected sound is the app's raw notification resource, addressed by package name and
        // resource id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification), n.sound);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent target(Notification n) {
        // The shadow returns the Intent wrapped inside the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The tap target is the screen and extras the app's own launch intent gives. */
    private static void assertTarget(Notification n, Intent expected) {
        Intent target = target(n);
        // filterEquals compares action, data, type, component and categories but not extras or
        // flags, which are checked separately below.
        assertTrue(target.toString(), expected.filterEquals(target));
        assertEquals(expected.getFlags(), target.getFlags());
        // The key sets must match first, and then each value is compared under its key.
        assertEquals(expected.getExtras().keySet(), target.getExtras().keySet());
        for (String key : expected.getExtras().keySet()) {
            assertEquals(key, expected.getExtras().get(key), target.getExtras().get(key));
        }
    }
}
