/*
 * Tests the call screens end to end under Robolectric. The app runs WebSocketService and
 * SinchClientService as a signed-in student or teacher, and a second SinchClient built in the test
 * plays the other party. The server behind api keeps the call records, profiles and notifications.
 * Every test calls users() first, which creates both users, signs the app in, starts the services
 * and starts the peer. Time is driven by idling the main looper for signalling and ring timeouts,
 * and by wall-clock pauses for the app's own threads. The fields collect services, peer calls and
 * media players, and hangUpEverything tears them down after each test.
 */
package com.DALLEVAN.gonative.calls;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationTypes;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModelSerializer;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.service.SinchClientService;
import com.DALLEVAN.gonative.service.WebSocketService;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.CallDetailsActivity;
import com.DALLEVAN.gonative.ui.activities.CallScreenActivity;
import com.DALLEVAN.gonative.ui.activities.IncomingCallScreenActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TopicsActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18–J21: calls between the app and a second stand-in Sinch client that plays the other party. */
public class CallsTest extends AppTest {

    private final NativeApi api = NativeApi.getSharedInstance();
    /**
     * Each service started by users(); every one is destroyed after the test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Calls the peer receives, in order of arrival; index 0 is the app's call.
     */
    private final List<Call> peerCalls = new ArrayList<>();
    /**
     * Shadows of each MediaPlayer the app creates, filled by the create listener set in noCallYet.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by callFromTopics so that a test can pause and resume the call screen.
     */
    private ActivityController<CallScreenActivity> callScreen;
    /**
     * Stays null until users() builds it, hence the null check on teardown.
     */
    private SinchClient peer;
    private PersoneModel teacher, student;

    @Before
    public void noCallYet() {
        // SinchWrapper is a singleton and currentCall is a static field, so both are cleared of
        // whatever an earlier test left.
        SinchWrapper.getInstance().stop();
        CurrentCall.currentCall = null;
        // Every sound the app loads plays for a minute; the players it makes are kept to see the progress tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void hangUpEverything() {
        for (ServiceController<? extends Service> s : services) s.destroy();
        if (peer != null) peer.terminate();
        SinchWrapper.getInstance().stop();
    }

    // ---- J18 outgoing call and the end causes on the caller's side

    @Test
    public void studentCallsTeacherAndHangsUpIntoOneDetailsScreen() {
        // The app is the student, and both users get 5 free minutes.
        users(true, "5");
        // The server's settings are stored before UserDetailActivity opens.
        Storage.getInstance().saveSettings(call(SettingsResponse.class, api::getSettings));
        UserDetailActivity detail = launch(UserDetailActivity.class, UserDetailActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication(), call(PersoneModel.class, l -> api.getUser(teacher.getId(), l))));
        ListView list = detail.findViewById(R.id.commentList_UserDetailActivity);
        // The call button is in the first row, built straight from the adapter with getView and
        // then clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.userCall_FavoriteUserInfoActivity).performClick();
        // The call button leads to TopicsActivity, from which callFromTopics places the call.
        CallScreenActivity screen = callFromTopics(waitForStart(TopicsActivity.class));
        assertEquals("Tess", text(screen, R.id.remoteUser_CallScreenActivity));
        assertEquals(screen.getString(R.string.call_screen_activity_text_calling), text(screen, R.id.callState_CallScreenActivity));
        assertTrue("the progress tone plays while the teacher's phone rings", tonePlays());

        Call incoming = answerOnPeer();
        waitForTimer(screen);
        assertEquals(CallState.ESTABLISHED.toString(), text(screen, R.id.callState_CallScreenActivity));
        assertFalse(tonePlays());
        // The record must exist before hanging up, so the server has an open chat to close.
        waitForCallRecord();

        screen.findViewById(R.id.buttonHangup_CallScreenActivity).performClick();
        Intent details = waitForStart(CallDetailsActivity.class);
        // The peer's call ends as HUNG_UP because the app's side hung up.
        assertEquals(CallEndCause.HUNG_UP, incoming.getDetails().getEndCause());
        assertOpenedOnce(screen);
        // The call_id extra names the server chat, which must now be closed; free minutes fall
        // below the 5 granted.
        ChatModel chat = call(ChatModel.class, l -> api.getChatDetails(details.getStringExtra("call_id"), l));
        assertEquals("closed", chat.getStatus());
        assertTrue(call(PersoneModel.class, api::getMyProfile).getFreeMinutes() < 5);

        CallDetailsActivity summary = launch(CallDetailsActivity.class, details);
        // A call under a minute reads "Duration: 0 min N sec", with a single digit of seconds.
        waitFor("the summary", () -> text(summary, R.id.textCallMin_CallDetailsActivity).matches("Duration: 0 min \\d sec"));
        assertEquals(summary.getString(R.string.free_call_call_details_screen), text(summary, R.id.textCallSpent_CallDetailsActivity));
    }

    @Test
    public void teacherHangingUpClosesTheCallWithOneDetailsScreen() {
        users(true, "5");
        // Starts straight at TopicsActivity with the teacher, skipping the detail screen.
        CallScreenActivity screen = callFromTopics(TopicsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), teacher));
        Call incoming = answerOnPeer();
        waitFor("the established call", () -> text(screen, R.id.callState_CallScreenActivity).equals("ESTABLISHED"));
        waitForCallRecord();
        callScreen.pause().resume(); // a dialog over the call, say
        // This time the peer hangs up.
        incoming.hangup();
        Intent details = waitForStart(CallDetailsActivity.class);
        // The details intent carries the teacher as the "persone_mode" parcelable.
        assertEquals(teacher.getId(), ((PersoneModel) details.getParcelableExtra("persone_mode")).getId());
        assertOpenedOnce(screen);
        // The duration is read, then read again after 1.1 s of real time; a running timer would
        // have changed it.
        String duration = text(screen, R.id.callDuration_CallScreenActivity);
        pause(1100);
        assertEquals("the ticks stop with the call", duration, text(screen, R.id.callDuration_CallScreenActivity));
    }

    // ---- J20 missed call

    @Test
    public void unansweredCallIsReportedAsMissedToTheTeacher() {
        users(true, "5");
        CallScreenActivity screen = callFromTopics(TopicsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), teacher));
        // The stand-in's ring timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("the call screen closes", screen::isFinishing);
        // The peer saw the call end with NO_ANSWER.
        assertEquals(CallEndCause.NO_ANSWER, peerCalls.get(0).getDetails().getEndCause());
        // A second later the call screen still must not have started anything, such as a details
        // screen.
        pause(1000);
        assertNull(nextStarted(screen));

        signInAs(teacher);
        // Signed in as the teacher, the first notification is a missed call sent by the student.
        NotificationResponse notes = call(NotificationResponse.class, api::getNotifications);
        assertEquals(NotificationTypes.missed_call, notes.get(0).getType());
        assertEquals(student.getId(), notes.get(0).getSender().getId());
    }

    // ---- J19 incoming call (issue 7's test as well)

    @Test
    public void teacherAnswersAnIncomingCallAndSeesTheEarnings() {
        // The app is the teacher, and neither user has free minutes.
        users(false, "0");
        Call out = ringTheApp("Travel");
        IncomingCallScreenActivity ring = launch(IncomingCallScreenActivity.class, waitForStart(IncomingCallScreenActivity.class));
        assertEquals("Stan", text(ring, R.id.callerName_IncomingCallScreenActivity));
        assertTrue(text(ring, R.id.callTopic_IncomingCallScreenActivity).contains("Travel"));

        ring.findViewById(R.id.buttonAnswer_IncomingCallScreenActivity).performClick();
        // Answering starts CallScreenActivity, which is launched after one looper turn.
        CallScreenActivity screen = launch(CallScreenActivity.class, afterATurn(started(ring, CallScreenActivity.class)));
        assertEquals("Stan", text(screen, R.id.remoteUser_CallScreenActivity));
        signalled();
        // After one signalling pass, the student's outgoing call is established.
        assertEquals(CallState.ESTABLISHED, out.getState());
        waitForTimer(screen);

        // The student's app opens the call record once established, and closes it when the teacher hangs up.
        signInAs(student);
        // The test creates the student's record through the API and then waits for the app to
        // broadcast CHAT_ID_INTENT.
        call(ChatModel.class, l -> api.createCallRecord(teacher.getId(), l));
        waitFor("chat-created", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CallScreenActivity.CHAT_ID_INTENT.equals(i.getAction())));
        screen.findViewById(R.id.buttonHangup_CallScreenActivity).performClick();
        waitFor("the student's call ends", () -> out.getState() == CallState.ENDED);
        // Closing as the student returns the chat with its speakCost and teacherPercent.
        ChatModel closed = call(ChatModel.class, api::deleteCallRecord);
        signInAs(teacher);

        CallDetailsActivity summary = launch(CallDetailsActivity.class, waitForStart(CallDetailsActivity.class));
        assertOpenedOnce(screen);
        // Earnings are speakCost / 100 × teacherPercent; for example 50 and 20 give 10.0, which
        // money turns into "$10".
        String earned = summary.getString(R.string.call_details_activity_text_earned,
                "$" + money((double) closed.getSpeakCost() / 100 * closed.getTeacherPercent()));
        waitFor("the money", () -> text(summary, R.id.textCallSpent_CallDetailsActivity).equals(earned));
        // The tweet shows the same sum with two decimals ("10.00" in that example) and keeps the
        // doubled spaces around "$".
        assertEquals("I just earned  $ " + String.format("%.2f", (double) closed.getSpeakCost() / 100 * closed.getTeacherPercent())
                + "  teaching my language on GoNative!", tweet(summary));
        // The teacher's rating bar is hidden, and Submit simply finishes the screen.
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.userRatingBar_CallDetailsActivity).getVisibility());
        summary.findViewById(R.id.buttonSubmit_CallDetailsActivity).performClick();
        assertTrue(summary.isFinishing());
    }

    @Test
    public void teacherDeclinesAnIncomingCall() {
        users(false, "5");
        Call out = ringTheApp("Travel");
        IncomingCallScreenActivity ring = launch(IncomingCallScreenActivity.class, waitForStart(IncomingCallScreenActivity.class));
        ring.findViewById(R.id.buttonDecline_IncomingCallScreenActivity).performClick();
        // Declining ends the peer's outgoing call with cause HUNG_UP.
        waitFor("the caller's call ends", () -> out.getState() == CallState.ENDED);
        assertEquals(CallEndCause.HUNG_UP, out.getDetails().getEndCause());
        assertTrue(ring.isFinishing());
    }

    // ---- J21 call details

    @Test
    public void studentRatesTheTeacherAfterAPaidCall() {
        users(true, "0");
        // With no free minutes, paidCall opens and closes a record through the API so that there
        // is a cost to show.
        ChatModel closed = paidCall();
        PersoneModel seen = call(PersoneModel.class, l -> api.getUser(teacher.getId(), l));
        CallDetailsActivity summary = launch(CallDetailsActivity.class,
                CallDetailsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), seen, closed.getId()));
        // The spent line shows speakCost formatted by money, with up to two decimals.
        String spent = summary.getString(R.string.call_details_activity_text_spent, "$" + money(closed.getSpeakCost()));
        waitFor("the money", () -> text(summary, R.id.textCallSpent_CallDetailsActivity).equals(spent));
        assertEquals("English", text(summary, R.id.textLanguage_CallDetailsActivity));

        assertEquals("I just practised en with a native speaker on GoNative!", tweet(summary));

        View submit = summary.findViewById(R.id.buttonSubmit_CallDetailsActivity);
        // Submit checks the rating first and the comment second, with a toast for each one that is
        // missing.
        submit.performClick();
        assertEquals(summary.getString(R.string.call_details_activity_toast_rate), ShadowToast.getTextOfLatestToast());
        ((RatingBar) summary.findViewById(R.id.userRatingBar_CallDetailsActivity)).setRating(4);
        submit.performClick();
        assertEquals(summary.getString(R.string.call_details_activity_toast_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) summary.findViewById(R.id.editTextComment_CallDetailsActivity)).setText("Patient and clear");
        submit.performClick();
        Intent main = waitForStart(MainActivity.class);
        // MainActivity is asked to show the student's find-native view.
        assertTrue(main.getBooleanExtra("SHOW_STUDENT_FIND_NATIVE", false));
        PersoneModel rated = call(PersoneModel.class, l -> api.getUser(teacher.getId(), l));
        // The saved rating reads back as exactly 4, and the first comment is the one typed.
        assertEquals(4f, rated.getRating(), 0);
        assertEquals("Patient and clear", rated.getComments()[0].getComment());
    }

    // ---- helpers

    /**
     * A teacher (online, status 1) and a student with the given free minutes, both signed up through the
     * app's calls; the app is signed in as the student or the teacher and runs the services MainActivity
     * starts; the other party is a stand-in Sinch client.
     */
    private void users(boolean appIsStudent, String freeMinutes) {
        teacher = withNewUserSettings(freeMinutes, "20", () -> newUser("Tess", false));
        // The teacher is put online with status "1" before the student exists.
        call(PersoneModel.class, l -> api.putUserOnline(teacher.getId(), "1", l));
        student = withNewUserSettings(freeMinutes, "20", () -> newUser("Stan", true));
        PersoneModel me = appIsStudent ? student : teacher;
        signInAs(me);
        Storage.getInstance().setUserLoggedIn(true);
        // Each service gets one start command, and its controller is kept for teardown.
        services.add(Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1));
        services.add(Robolectric.buildService(SinchClientService.class).create().startCommand(0, 1));
        // The peer is built only after the app's socket has answered a ping and its Sinch client
        // is registered under its user id.
        waitFor("the socket signed in", () -> server.lastPong(me.getId()) > 0);
        waitFor("the app's Sinch client", () -> SinchClient.callClientOf(me.getId()) != null);
        pause(200); // SinchClientService adds its listener on its own thread right after the client starts
        // The peer takes the other user's id: the teacher's when the app is the student, and the
        // student's otherwise.
        peer = Sinch.getSinchClientBuilder().userId(appIsStudent ? teacher.getId() : student.getId()).build();
        peer.setSupportCalling(true);
        // Every call the peer receives lands in peerCalls.
        peer.getCallClient().addCallClientListener((client, call) -> peerCalls.add(call));
        peer.start();
    }

    /** Picks the first topic in TopicsActivity and follows the call to the call screen. */
    private CallScreenActivity callFromTopics(Intent intent) {
        TopicsActivity topics = launch(TopicsActivity.class, intent);
        ExpandableListView list = topics.findViewById(R.id.topicsList_TopicsActivity);
        // Once the topics adapter exists, group 0 is expanded and flat position 1 is clicked; that
        // is the first child, right below the group header at position 0.
        waitFor("the topics", () -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        topics.findViewById(R.id.topicsBtnSelect_TopicsActivity).performClick();
        // setup() takes the call screen through create, start and resume, and the controller is
        // kept in callScreen.
        callScreen = Robolectric.buildActivity(CallScreenActivity.class, afterATurn(started(topics, CallScreenActivity.class))).setup();
        CallScreenActivity screen = callScreen.get();
        signalled();
        // Exactly one call must reach the peer.
        assertEquals("the teacher's phone rings", 1, peerCalls.size());
        Map<String, String> headers = peerCalls.get(0).getHeaders();
        // The headers carry the chosen topic's text and the student's profile as JSON.
        assertEquals(list.getExpandableListAdapter().getChild(0, 0), headers.get("call_topic"));
        assertEquals(student.getId(), new Gson().fromJson(headers.get("call_profile"), PersoneModel.class).getId());
        return screen;
    }

    /** The call screen's POST /api/chat has opened the record on the server. */
    private void waitForCallRecord() {
        // pingCall is polled; while no record exists the call helper raises AssertionError, which
        // counts as not yet.
        waitFor("the call record", () -> {
            try {
                return call(ChatModel.class, api::pingCall) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    private Call answerOnPeer() {
        Call incoming = peerCalls.get(0);
        // Answering still needs a signalling pass before the app sees it.
        incoming.answer();
        signalled();
        return incoming;
    }

    /** Lets the stand-in's signalling time pass, as a ring or an answer takes to cross the network. */
    private static void signalled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One main-looper turn between a screen and the one it starts, as on a device. */
    private static Intent afterATurn(Intent next) {
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private boolean tonePlays() {
        // Any player in the STARTED state counts as the tone.
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static void waitForTimer(CallScreenActivity screen) {
        // The timer must be visible and read 00:00 to 00:09, so it has to be within the first ten
        // seconds.
        waitFor("the timer", () -> screen.findViewById(R.id.callDuration_CallScreenActivity).getVisibility() == View.VISIBLE
                && text(screen, R.id.callDuration_CallScreenActivity).matches("00:0\\d"));
    }

    /** The student's stand-in calls the app with the headers TopicsActivity sends. */
    private Call ringTheApp(String topic) {
        Map<String, String> headers = new HashMap<>();
        headers.put("call_topic", topic);
        // The profile is written with PersoneModelSerializer and then read back by the app from
        // the call_profile header.
        headers.put("call_profile", new GsonBuilder().registerTypeAdapter(PersoneModel.class, new PersoneModelSerializer())
                .create().toJson(student));
        // The peer calls the teacher's id, which is the app's user whenever this helper runs.
        Call out = peer.getCallClient().callUser(teacher.getId(), headers);
        signalled();
        return out;
    }

    /** A call record opened and closed through the app's calls, as the student's call screen does. */
    private ChatModel paidCall() {
        call(ChatModel.class, l -> api.createCallRecord(teacher.getId(), l));
        // Only 100 ms pass between opening and closing the record, and the cost must still be
        // above zero.
        pause(100);
        ChatModel closed = call(ChatModel.class, api::deleteCallRecord);
        assertTrue(closed.getSpeakCost() > 0);
        return closed;
    }

    /** The text of the tweet page that the Twitter button opens, checked to be a well-formed link to the store. */
    private static String tweet(CallDetailsActivity summary) {
        summary.findViewById(R.id.buttonTeacherTwitter_CallDetailsActivity).performClick();
        Intent tweet = nextStarted(summary);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertFalse("no raw spaces in the link", tweet.getDataString().contains(" "));
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // The url parameter must be the store link, and the text returned is the decoded text
        // parameter.
        assertEquals(summary.getString(R.string.text_playmarket_link), tweet.getData().getQueryParameter("url"));
        return tweet.getData().getQueryParameter("text");
    }

    private static String money(double amount) {
        // The default-locale NumberFormat keeps at most two decimals and drops trailing zeros; for
        // example 10.5 gives "10.5", and 1234.567 gives "1,234.57" in an English locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(amount);
    }

    /** No second details screen follows while the screen's close timer and late events run out. */
    private static void assertOpenedOnce(CallScreenActivity screen) {
        pause(1500);
        // Any details intent still queued here counts as a second one, so the expected intent must
        // already have been taken.
        assertNull(nextStarted(screen));
        assertTrue(screen.isFinishing());
    }

    private static Intent waitForStart(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // Each poll takes an intent off the application's queue; one of another type ends the wait
        // and fails the check below, instead of being skipped.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void pause(long millis) {
        // The wait measures real time, not looper time.
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }
}
