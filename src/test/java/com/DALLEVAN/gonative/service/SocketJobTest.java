/*
 * Checks the app's socket service against the test backend's socket.io server from end to end. A
 * signed-in user's main screen starts the service. The test then builds and starts it by hand and
 * waits until the server records the pong that follows authentication. Requests sent with another
 * user's session cookie raise server events, and the test checks their effect on the call screen,
 * the stored profile and an open chat. The service controller in socketService is shared between a
 * test and the @After method, which destroys it so no socket outlives its test.
 */
package com.DALLEVAN.gonative.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.ui.activities.CallDetailsActivity;
import com.DALLEVAN.gonative.ui.activities.CallScreenActivity;
import com.DALLEVAN.gonative.ui.activities.ChatActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: WebSocketService against the backend stand-in's socket.io. */
public class SocketJobTest extends AppTest {

    /**
     * Set by connect; it stays null when a test fails before connecting, which is why closeSocket
     * checks it.
     */
    private ServiceController<WebSocketService> socketService;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void closeSocket() {
        if (socketService != null) socketService.destroy();
    }

    @Test
    public void callEventsReachTheCallScreenAndLogoutStopsTheSocket() throws Exception {
        PersoneModel student = newUser("Stu", true);
        // Must be read before signedIn signs up the teacher, since session() returns the cookie of
        // whichever user the app signed up last.
        String studentSession = session();
        PersoneModel teacher = signedIn("Tea", false);
        MainActivity main = launch(MainActivity.class, null);
        Intent[] started = new Intent[1];
        // getNextStartedService removes the intent it returns, so each poll's result is kept in
        // the array rather than asked for again after the wait.
        waitFor("the socket service", () -> (started[0] = shadowOf(main).getNextStartedService()) != null);
        connect(started[0], teacher);

        // The student's call rings the teacher, whose call screen shows it answered.
        SinchClient studentClient = sinch(student), teacherClient = sinch(teacher);
        Call[] incoming = new Call[1];
        // The one-element array lets the listener lambda hand the incoming call back to the test.
        teacherClient.getCallClient().addCallClientListener((client, call) -> incoming[0] = call);
        studentClient.getCallClient().callUser(teacher.getId(), new HashMap<String, String>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the stand-in's signalling time
        assertNotNull("the ringing call", incoming[0]);
        // The call is stored in the static CurrentCall before the call screen is launched for the
        // student caller.
        CurrentCall.currentCall = incoming[0];
        CallScreenActivity screen = launch(CallScreenActivity.class, CallScreenActivity.getIntent(main, student));
        incoming[0].answer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CallState.ESTABLISHED, incoming[0].getState());

        // The student's app opens the call record (chat-created) and closes it (chat-ended).
        String chatId = otherDevice(studentSession, "POST", "/api/chat/" + teacher.getId(), "").getString("_id");
        otherDevice(studentSession, "DELETE", "/api/chat", null);
        assertEquals(chatId, started(screen, CallDetailsActivity.class).getStringExtra("call_id"));
        assertTrue(screen.isFinishing());
        assertEquals(CallState.ENDED, incoming[0].getState());
        studentClient.terminate();
        teacherClient.terminate();

        // Logout sits on the profile tab, so the tab is opened and the test waits until its button
        // exists before clicking it.
        main.findViewById(R.id.myProfile_MainActivity).performClick();
        waitFor("the profile tab", () -> main.findViewById(R.id.logout_ProfileFragment) != null);
        main.findViewById(R.id.logout_ProfileFragment).performClick();
        Intent[] stopped = new Intent[1];
        waitFor("the socket stopped", () -> (stopped[0] = shadowOf(main).getNextStoppedService()) != null);
        assertEquals(WebSocketService.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void chatBanClosesTheOpenChatAndRefreshesTheProfile() throws Exception {
        PersoneModel teacher = newUser("Tea", false);
        String teacherSession = session();
        PersoneModel student = signedIn("Stu", true);
        // No main screen is launched here, so the service intent is built directly instead of
        // taken from a started activity.
        connect(new Intent(app, WebSocketService.class), student);
        String ban = "id=" + student.getId() + "&state=3";
        otherDevice(teacherSession, "POST", "/api/messaging/state", ban);
        waitFor("the refreshed profile",
                () -> Storage.getInstance().getUserProfile().getMessagingBlocked().contains(teacher.getId()));

        IIPChat chat = new IIPChat();
        chat.setReceiverId(teacher.getId());
        chat.setReceiverName("Tea");
        chat.setReceiverPhoto("");
        // The chat is saved and then read back from the database, so the launch intent carries the
        // stored row rather than the unsaved object.
        DbManager.getInstance().createOrUpdateChat(chat);
        chat = DbManager.getInstance().getChatWithReceiver(teacher.getId());
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, ChatActivity.getLaunchIntent(app, chat)).setup();
        open.pause().stop().restart().start().resume(); // the user leaves the chat and comes back
        // The same request is sent again now that the chat screen is open and resumed.
        otherDevice(teacherSession, "POST", "/api/messaging/state", ban);
        waitFor("the chat closed", () -> open.get().isFinishing());
    }

    /** Creates the started service as the host does; the server pings right after a valid auth and records the pong. */
    private void connect(Intent started, PersoneModel user) {
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 are what the system passes on a first start.
        socketService = Robolectric.buildService(WebSocketService.class, started).create().startCommand(0, 1);
        waitFor("auth and pong", () -> server.lastPong(user.getId()) > 0);
    }

    /** The session of the user the app signed up last. */
    private String session() {
        // Mode 0 is private; an empty string comes back when no session has been stored.
        return app.getSharedPreferences("com.DALLEVAN.gonative.STORAGE", 0).getString("sess", "");
    }

    /** A request from the other user's device, with that user's session. */
    private static JSONObject otherDevice(String session, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The stored session value is sent unchanged as the Cookie header.
        c.setRequestProperty("Cookie", session);
        // A null form sends no body. Any non-null form, even the empty one of the POST above,
        // enables output and is sent form-encoded.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter makes Scanner return the whole body as one token, so every reply, the
        // DELETE's too, must be a single JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private SinchClient sinch(PersoneModel user) {
        // Registers the client under the user's id with calling enabled and starts it; the caller
        // is responsible for terminating it.
        SinchClient client = Sinch.getSinchClientBuilder().context(app).userId(user.getId()).build();
        client.setSupportCalling(true);
        client.start();
        return client;
    }
}
