/*
 * Drives the app's chat flows end to end under Robolectric. One test has a student ask a teacher
 * for a chat through the detail screen's request dialog, then signs in as the teacher, accepts
 * from the messaging push and checks that both sides reach a chat screen. Another has the request
 * declined and later turned into a ban, and checks the toasts the student sees. The third starts
 * the app's Sinch service, plays the teacher with a separate Sinch client, and checks stored
 * messages, counts, sending and the ban menu. Helpers turn a push into the intent its notification
 * opens, find the latest matching dialog, open the conversations tab and find the service's worker
 * looper.
 */
package com.DALLEVAN.gonative.chat;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.MessagingStateModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.GCMIntentService;
import com.DALLEVAN.gonative.service.SinchClientService;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.ChatActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ChatRequestAcitivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.utils.newdis.MessagingRequestDialog;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;
import com.sinch.android.rtc.PushPair;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 message request and J23 chat; the other party's Sinch client is played by the test. */
public class ChatJobsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NativeApi api = NativeApi.getSharedInstance();

    @Before
    public void noChatsYet() {
        // Cleared before each test because the third test expects exactly one stored chat, built
        // only from the messages it sends.
        DbManager.getInstance().clearChats();
        // Stopping the shared wrapper lets the third test's fresh SinchClientService start its own
        // client rather than reuse one left by an earlier test.
        SinchWrapper.getInstance().stop();
    }

    @Test
    public void acceptedRequestOpensTheChatForBoth() {
        PersoneModel teacher = newUser("Tess", false);
        PersoneModel student = signedIn("Stu", true);
        ActivityController<UserDetailActivity> detailScreen = Robolectric.buildActivity(UserDetailActivity.class,
                UserDetailActivity.getLaunchIntent(app, teacher)).setup();
        // The student taps the chat button, which opens the request dialog, and dialogWith waits
        // until the dialog holding the text field is showing.
        detailScreen.get().findViewById(R.id.userChat_FavoriteUserInfoActivity).performClick();
        dialogWith(R.id.messageText);
        // Turned while asking, the rebuilt screen has no request dialog that could not send.
        detailScreen.recreate();
        // Idling the main looper runs the transactions queued by the recreate, so the fragment
        // list checked next is the rebuilt screen's final one.
        shadowOf(Looper.getMainLooper()).idle();
        UserDetailActivity detail = detailScreen.get();
        assertTrue(detail.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MessagingRequestDialog));
        detail.findViewById(R.id.userChat_FavoriteUserInfoActivity).performClick();
        Dialog dialog = dialogWith(R.id.messageText);
        // The prompt is the dialog_message string followed by the teacher's name, a period and a
        // trailing space.
        assertEquals(app.getString(R.string.dialog_message) + " Tess. ", text(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.button_dialog_button_ok).performClick();
        // With nothing typed, OK leaves the dialog showing, and no request goes to the server.
        assertTrue("an empty request is refused", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.messageText)).setText("Can we talk?");
        dialog.findViewById(R.id.button_dialog_button_ok).performClick();
        // The server logs each request as "start-chat", then sender id, receiver id, a colon and
        // the text. waitFor polls because the send completes asynchronously.
        String request = "start-chat " + student.getId() + " " + teacher.getId() + ": Can we talk?";
        waitFor("the request on the server", () -> server.messaging().contains(request));

        // The teacher's messaging push, as the server sends it, opens the request screen.
        signInAs(teacher);
        // The extras are given as key and value pairs, in the shape the server's messaging push
        // carries.
        Intent tap = pushed("eventType", "messaging", "userId", student.getId(), "fullName", "Stu", "text", "Can we talk?");
        ChatRequestAcitivity screen = launch(ChatRequestAcitivity.class, tap);
        assertEquals("Stu", text(screen.findViewById(R.id.userName_ChatRequestAcitivity)));
        // The request screen shows the student's text wrapped in single quotes.
        assertEquals("'Can we talk?'", text(screen.findViewById(R.id.text_ChatRequestAcitivity)));
        screen.findViewById(R.id.buttonConfirme_ChatRequestAcitivity).performClick();
        // Confirming starts MainActivity. Launching it with that intent must in turn start
        // ChatActivity, whose chat extra names the student as the receiver.
        MainActivity teacherMain = launch(MainActivity.class, started(screen, MainActivity.class));
        Intent teacherChat = started(teacherMain, ChatActivity.class);
        assertEquals(student.getId(), ((IIPChat) teacherChat.getParcelableExtra(ChatActivity.CHAT_KEY)).getReceiverId());
        assertEquals("Stu", launch(ChatActivity.class, teacherChat).getSupportActionBar().getTitle().toString());

        signInAs(student);
        // Back on the student's existing detail screen, the same button now starts ChatActivity
        // directly instead of the request dialog, because the request was accepted.
        detail.findViewById(R.id.userChat_FavoriteUserInfoActivity).performClick();
        Intent studentChat = started(detail, ChatActivity.class);
        assertEquals("Tess", ((IIPChat) studentChat.getParcelableExtra(ChatActivity.CHAT_KEY)).getReceiverName());
    }

    @Test
    public void declinedRequestShowsItsDateAndABlockedUserTheBanToast() {
        PersoneModel teacher = newUser("Tom", false);
        PersoneModel student = signedIn("Sue", true);
        // The request goes through the API directly; this test is about the answer, not the
        // dialog.
        call(SuccessModel.class, l -> api.sendTeacherMessagingRequest(teacher.getId(), "Hello?", l));
        signInAs(teacher);
        ChatRequestAcitivity screen = launch(ChatRequestAcitivity.class,
                ChatRequestAcitivity.getLaunchIntent(app, student.getId(), "Sue", "Hello?"));
        screen.findViewById(R.id.buttonDeclaine_ScheduleActivity).performClick();
        // After a decline, MainActivity is still started, but with no extras and so with no chat
        // to open.
        assertNull("no chat opens", started(screen, MainActivity.class).getExtras());

        signInAs(student);
        long time = call(MessagingStateModel.class, l -> api.getMessagingState(teacher.getId(), l)).getTime();
        // The expected toast is error_chat_declined formatted with the decline time the server
        // reports, so the text must match that date exactly.
        String declined = String.format(app.getString(R.string.error_chat_declined), new Date(time));
        UserDetailActivity detail = launch(UserDetailActivity.class, UserDetailActivity.getLaunchIntent(app, teacher));
        detail.findViewById(R.id.userChat_FavoriteUserInfoActivity).performClick();
        waitFor("the declined toast", () -> declined.equals(ShadowToast.getTextOfLatestToast()));

        // A chat kept from before lists, but a tap asks the server and shows the same answer.
        IIPChat kept = new IIPChat();
        kept.setReceiverId(teacher.getId());
        kept.setReceiverName("Tom");
        // Holds one message from the teacher to the student. Its text becomes the row's preview.
        kept.getIIPMessages().add(message(teacher.getId(), student.getId(), "Old news"));
        DbManager.getInstance().createOrUpdateChat(kept);
        // Clears the toast from the detail screen, so the next wait can only succeed on a toast
        // raised by the tap in the list.
        ShadowToast.reset();
        ListView list = conversations(launch(MainActivity.class, MainActivity.getLaunchIntent(app)));
        assertEquals("Old news", text(list.getChildAt(0).findViewById(R.id.TextView_text_conversations)));
        // Taps the first row. The app asks the server again instead of trusting the stored chat,
        // so the same declined toast appears.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the declined toast", () -> declined.equals(ShadowToast.getTextOfLatestToast()));

        signInAs(teacher);
        // State 3 is the same value the ban menu leaves on the server at the end of the third
        // test.
        call(SuccessModel.class, l -> api.setMessagingState(student.getId(), 3, l));
        signInAs(student);
        detail.findViewById(R.id.userChat_FavoriteUserInfoActivity).performClick();
        // Checked without waiting: the ban toast is expected to show synchronously on the tap.
        assertEquals(app.getString(R.string.error_chat_ban), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatSendsReceivesStoresCountsAndBans() {
        PersoneModel teacher = newUser("Tina", false);
        PersoneModel student = signedIn("Sid", true);
        // Sets the teacher's messaging state on the server before the main screen and its service
        // start.
        call(SuccessModel.class, l -> api.setMessagingState(teacher.getId(), 2, l));
        // Refreshes the stored profile from the server so the launched screen reads the current
        // profile.
        Storage.getInstance().saveUserProfile(call(PersoneModel.class, api::getMyProfile));
        MainActivity main = launch(MainActivity.class, MainActivity.getLaunchIntent(app));
        Intent service;
        // Drains every service the main screen started. Only SinchClientService is built and given
        // a start command; the others are skipped.
        while ((service = shadowOf(main).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(SinchClientService.class.getName())) {
                Robolectric.buildService(SinchClientService.class, service).create().startCommand(0, 1);
            }
        }
        Looper worker = worker("SinchClientService");
        // Idling the service's worker looper runs its queued startup, so its client is ready
        // before the teacher sends.
        shadowOf(worker).idle();
        List<String> tinaGot = new ArrayList<>();
        MessageClient tina = otherParty(teacher.getId(), tinaGot);

        tina.send(new WritableMessage(student.getId(), "Hello Sid"));
        tina.send(new WritableMessage(student.getId(), "Are you there?"));
        waitFor("both stored", () -> DbManager.getInstance().getAllChats().size() == 1
                && DbManager.getInstance().getAllChats().get(0).getIIPMessages().size() == 2);
        TextView badge = main.findViewById(R.id.textViewMsgCountBadge_TabItem);
        // The tab badge reads 1 although two messages arrived, while the row below counts 2, the
        // two messages held by the one chat.
        waitFor("the tab badge", () -> "1".equals(text(badge)) && badge.getVisibility() == View.VISIBLE);
        ListView list = conversations(main);
        View row = list.getChildAt(0);
        assertEquals("Tina", text(row.findViewById(R.id.TextView_name_conversations)));
        assertEquals("Are you there?", text(row.findViewById(R.id.TextView_text_conversations)));
        assertEquals("2", text(row.findViewById(R.id.TextView_count_messages_conversation)));
        assertFalse(text(row.findViewById(R.id.TextView_date_conversations)).isEmpty());

        list.performItemClick(row, 0, 0);
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, started(main, ChatActivity.class)).setup();
        ChatActivity chat = chatScreen.get();
        // Pausing, stopping and resuming the chat screen must still leave the unread count at zero
        // afterwards.
        chatScreen.pause().stop().restart().resume(); // to the background and back
        assertEquals(0, DbManager.getInstance().getChatWithReceiver(teacher.getId()).getNewMessagesCount());
        chat.findViewById(R.id.chatSend_ChatActivity).performClick();
        // Tapping send with an empty field only shows a toast.
        assertEquals("No text message", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.chatEditText_ChatActivity)).setText("Hi Tina");
        // The service stores the message after the screen's own callback has run: its signal reloads the list.
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the service's worker until the latch is released, so the screen's callback for
        // the send runs first.
        new Handler(worker).post(() -> await(hold));
        chat.findViewById(R.id.chatSend_ChatActivity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch lets the service store the sent message after the main looper has
        // gone idle.
        hold.countDown();
        ListView messages = chat.findViewById(R.id.listMessage_ChatActivity);
        // Three rows: the two received messages plus the one just sent.
        waitFor("the sent message in the list", () -> messages.getAdapter().getCount() == 3);
        // The teacher's client records only incoming text bodies, so this proves exactly one
        // message reached it.
        assertEquals("[Hi Tina]", tinaGot.toString());
        String sent = "message-sent " + student.getId() + " " + teacher.getId() + ": Hi Tina";
        waitFor("the server told", () -> server.messaging().contains(sent));
        // Lays out the rows so getChildAt returns views for the message positions.
        shadowOf(messages).populateItems();
        assertEquals("Hello Sid", text(messages.getChildAt(0).findViewById(R.id.chatMessageReceived_MessageAdapter)));
        assertEquals("Hi Tina", text(messages.getChildAt(2).findViewById(R.id.chatMessage_MessageAdapter)));
        assertFalse(text(messages.getChildAt(2).findViewById(R.id.date_MessageAdapter)).isEmpty());
        // On a sent row, the received part of the layout is hidden.
        assertEquals(View.GONE, messages.getChildAt(2).findViewById(R.id.messageReceived_MessageAdapter).getVisibility());

        shadowOf(chat).clickMenuItem(R.id.menuBan);
        Dialog ban = dialogWith(R.id.title);
        assertEquals(app.getString(R.string.ban_message), text(ban.findViewById(R.id.message)));
        ban.findViewById(R.id.button_dialog_button_ok).performClick();
        waitFor("the chat to close", chat::isFinishing);
        // Confirming the ban closes the chat and leaves the teacher's state on the server at 3.
        assertEquals(3, call(MessagingStateModel.class, l -> api.getMessagingState(teacher.getId(), l)).getState());
    }

    /** Runs a push through GCMIntentService and gives the intent its notification opens. */
    private Intent pushed(String... extras) {
        // Extras come as key and value pairs, so an odd count would read past the array's end.
        Intent push = new Intent();
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        // Waits for the service's notification. The first notification is taken, so any earlier
        // notification in the run would be read instead.
        waitFor("the notification", () -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent is what the notification's PendingIntent would open when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The showing dialog that holds this view. */
    private static Dialog dialogWith(int viewId) {
        // An earlier dialog can still be the latest one showing, so requiring the view id makes
        // sure it is the dialog the test expects.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static ListView conversations(MainActivity main) {
        main.findViewById(R.id.conversations_MainActivity).performClick();
        // Waits until the conversations fragment has laid out its list with at least one row.
        waitFor("the conversations", () -> {
            ListView list = main.findViewById(R.id.listViewConversationsFragment);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = main.findViewById(R.id.listViewConversationsFragment);
        // Creates the row views so callers can read them with getChildAt.
        shadowOf(list).populateItems();
        return list;
    }

    /** The Looper of the newest live thread of that name (a service's worker). */
    private static Looper worker(String name) {
        Looper newest = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Thread t = looper.getThread();
            // Thread ids grow as threads are created, so the highest live id with this name is the
            // newest worker. Without a match, null is returned.
            if (t.getName().equals(name) && t.isAlive() && (newest == null || t.getId() > newest.getThread().getId())) newest = looper;
        }
        return newest;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Rethrown unchecked because the caller runs this inside a Runnable, which cannot
            // throw InterruptedException.
            throw new RuntimeException(e);
        }
    }

    private static MessageClient otherParty(String userId, List<String> received) {
        // A separate client signed in under the other user's id, so its messages reach the app as
        // they would from another device.
        SinchClient client = Sinch.getSinchClientBuilder().userId(userId).build();
        client.setSupportMessaging(true);
        client.start();
        client.getMessageClient().addMessageClientListener(new MessageClientListener() {
            public void onIncomingMessage(MessageClient c, Message message) {
                // Only incoming text bodies are recorded; every other callback is left empty.
                received.add(message.getTextBody());
            }

            public void onMessageSent(MessageClient c, Message message, String recipientId) {
            }

            public void onMessageFailed(MessageClient c, Message message, MessageFailureInfo info) {
            }

            public void onMessageDelivered(MessageClient c, MessageDeliveryInfo info) {
            }

            public void onShouldSendPushData(MessageClient c, Message message, List<PushPair> pushPairs) {
            }
        });
        return client.getMessageClient();
    }

    private static IIPMessage message(String from, String to, String text) {
        IIPMessage message = new IIPMessage();
        message.setDate(new Date());
        // The text doubles as the message id.
        message.setMessageId(text);
        message.setSenderId(from);
        message.setRecipientId(to);
        message.setTextBody(text);
        return message;
    }

    private static String text(View view) {
        // The cast throws if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
