/*
 * Turns incoming GCM push intents into system notifications, each opening a screen chosen by the
 * push's event type. onHandleIntent reads the message type and the eventType extra, then
 * dispatches to a helper. The helper builds the text, picks a target Intent (most fall back to
 * SplashActivity when the user is not logged in), wraps it in a PendingIntent and posts it with
 * the shared look from createNotificationBuilder. Per-push state lives in instance fields set at
 * the start of onHandleIntent: the notification id, the notification manager and the started
 * intent. Some events first fetch the user profile over the network and post from the callback.
 */
package com.DALLEVAN.gonative.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.ScheduleActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ChatRequestAcitivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ProfileEditActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GCMIntentService extends IntentService {

    /**
     * Extra holding the event type that selects the switch branch in onHandleIntent; the constants
     * ending in TAG are the values it is matched against.
     */
    private static final String KEY_ALERT_MESSAGE = "eventType";
    private static final String KEY_TOPIC = "topic";

    // Payment transactions tag
    public static final String PAYMENT_TRANSACTION_TAG = "payment-transaction";


    /**
     * Status codes carried in the "status" extra of payment and withdraw pushes;
     * parsePaymentTransactionstatus maps any other value to the unknown-status text.
     */
    public static final int KEY_OK = 1;
    public static final int KEY_FAIL = -1;
    private static final String KEY_TEXT = "text";
    private static final String KEY_FULL_NAME_TEXT = "callerFullName";

    private static final String KEY_STATE = "state";
    private static final String KEY_ALERT_STATUS = "status";
    private static final String KEY_ALERT_SENDER = "senderId";

    private static final String KEY_TIME = "time";
    private static final String KEY_RESERVATION_ID = "reservationId";
    private static final String KEY_FULL_NAME = "fullName"; // Full user name
    private static final String KEY_USER_ID = "userId";

    // Reservations tags
    public static final String RESERVATION_ACCEPTED_TAG = "reservation-accepted";
    public static final String RESERVATION_COMING_TAG = "reservation-coming";
    public static final String RESERVATION_CREATED_TAG = "reservation-created";
    public static final String RESERVATION_DECLINED_TAG = "reservation-declined";
    public static final String RESERVATION_DEPOSIT_REFUNDED_TAG = "reservation-deposit-refunded";

    // Withdraw transactions tag
    public static final String WITHDRAW_TRANSACTION_TAG = "withdraw-transaction";

    // Missed calls tag
    public static final String MISSED_CALL_TAG = "missed-call";

    // Messages tag
    public static final String MESSAGING_TAG = "messaging";
    public static final String MESSAGING_STATE_TAG = "messaging-state";
    public static final String CHAT_TAG = "chat";
    /**
     * Extra with ready-made display text, read by the refund, favorite, rating, unread,
     * intro-video, chat and default branches.
     */
    private static final String KEY_ALERT_MESSAGE_TEXT = "message";
    public static final String UNREAD_NOTIFICATIONS_TAG = "unread-notifications";
    public static final String FAVORITE_TAG = "favorite";
    public static final String RATING_TAG = "rating";

    public static final String INTRO_VIDEO_PROCESSED_TAG = "intro-video-processed";

    /**
     * Fixed id for chat notifications, so a new chat notice replaces the previous one instead of
     * stacking beside it.
     */
    public static final int NOTIFICATION_CHAT_ID = 1;
    /**
     * Reset from the clock on each push and used both as notification id and as PendingIntent
     * request code; the int cast keeps only the low 32 bits of the millisecond time, so the value
     * can be negative.
     */
    public int NOTIFICATION_ID;
    /**
     * Set in onHandleIntent; helpers that post through this field depend on that having run first.
     */
    private NotificationManager mNotificationManager;
    private Intent mStartedIntent;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    /**
     * Only real messages with a non-empty "eventType" produce a notification. Whatever the push,
     * the wakeful intent is released at the end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        NOTIFICATION_ID = (int) System.currentTimeMillis();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept so that sendNotificationConfirmation can release the wakeful intent later.
        mStartedIntent = intent;
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // A push with no extras skips all handling and goes straight to the release at the end.
        if (!extras.isEmpty()) {
            // Send-error and deleted-messages notices carry no event to show, so they are only
            // released.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                GCMBroadcastReceiver.completeWakefulIntent(intent);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                GCMBroadcastReceiver.completeWakefulIntent(intent);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String alertMsg = extras.getString(KEY_ALERT_MESSAGE);
                if (!TextUtils.isEmpty(alertMsg)) {
                    switch (alertMsg) { // these are the types of pushes that we can get from API
                        case RESERVATION_CREATED_TAG: {
                            // Topic and reservation id default to empty strings so the schedule
                            // screen gets non-null extras; a missing or non-numeric time leaves
                            // time at 0.
                            String topic = extras.getString(KEY_TOPIC, "");
                            String reservationId = extras.getString(KEY_RESERVATION_ID, "");
                            String from = extras.getString(KEY_FULL_NAME);
                            long time = 0;
                            try {
                                String temp = extras.getString(KEY_TIME);
                                if (!TextUtils.isEmpty(temp)) {
                                    time = Long.parseLong(temp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The display text re-reads name and time from the extras itself; this
                            // branch's own parsed time only goes into the launch intent.
                            String messageText = createMessageForReservation(extras, getString(R.string.reservation_created));
                            sendNotificationConfirmation(reservationId, from, messageText, time, topic);
                            break;
                        }

                        case RESERVATION_ACCEPTED_TAG: {
                            String messageText = createMessageForReservation(extras, getString(R.string.reservation_accepted));
                            String callerFullName = extras.getString(KEY_FULL_NAME);
                            long time = 0;
                            try {
                                // The empty default makes Long.parseLong throw when "time" is
                                // absent; the catch keeps time at 0, so such a push opens the
                                // reservation screen with time 0.
                                String temp = extras.getString(KEY_TIME, "");
                                time = Long.parseLong(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MixPanelUtils.sendTrack("Reservation make");
                            showReservationScreen(messageText, time, callerFullName);
                            break;
                        }

                        case RESERVATION_DECLINED_TAG: {
                            String messageText = createMessageForReservation(extras, getString(R.string.reservation_declined));
                            showNotificationWithText(messageText);
                            break;
                        }

                        case RESERVATION_COMING_TAG: {
                            String messageText = createMessageForComingReservation(extras, getString(R.string.reservation_call_future));
                            PersoneModel personeModel = Storage.getInstance().getUserProfile();
                            // A missing stored profile counts as not a teacher, so such users get
                            // a plain text notification instead of the reservation screen.
                            boolean isTeacher = personeModel != null && !personeModel.isStudent();
                            if (isTeacher) {
                                // Teachers get no time or name from this push; the screen is
                                // opened with 0 and an empty string.
                                showReservationScreen(messageText, 0, "");
                            } else {
                                showNotificationWithText(messageText);
                            }
                            break;
                        }

                        case PAYMENT_TRANSACTION_TAG: {
                            // A missing status defaults to "-1", which equals KEY_FAIL and yields
                            // the decline text; "1" yields the accepted text and, for example, "5"
                            // the unknown-status text.
                            int status = Integer.parseInt(extras.getString(KEY_ALERT_STATUS, "-1"));
                            String messageText = parsePaymentTransactionstatus(status);
                            showNotificationsScreen(messageText);
                            break;
                        }

                        case WITHDRAW_TRANSACTION_TAG: {
                            int status = Integer.parseInt(extras.getString(KEY_ALERT_STATUS, "-1"));
                            String messageText = parsePaymentTransactionstatus(status);
                            showNotificationsScreen(messageText);
                            break;
                        }

                        case MISSED_CALL_TAG: {
                            String callerFullName = extras.getString(KEY_FULL_NAME_TEXT, "");
                            // With no caller name the default is empty, leaving the text ending in
                            // a single space.
                            String messageText = getResources().getString(R.string.text_user_call) + " " + callerFullName;
                            showNotificationsScreen(messageText);
                            break;
                        }

                        case RESERVATION_DEPOSIT_REFUNDED_TAG: {
                            String messageText = extras.getString(KEY_ALERT_MESSAGE_TEXT);
                            showNotificationWithText(messageText);
                            break;
                        }

                        case FAVORITE_TAG: {
                            // No break: after tracking, control falls through to the rating and
                            // unread branch, which posts the message text leading to the
                            // notifications screen.
                            MixPanelUtils.sendTrack("Native added to favorite");
                        }
                        case RATING_TAG:
                        case UNREAD_NOTIFICATIONS_TAG: {
                            String messageText = extras.getString(KEY_ALERT_MESSAGE_TEXT);
                            showNotificationsScreen(messageText);
                            break;
                        }

                        case INTRO_VIDEO_PROCESSED_TAG: {
                            String messageText = extras.getString(KEY_ALERT_MESSAGE_TEXT);
                            showUserDetailsScreen(messageText);
                            break;
                        }

                        case CHAT_TAG: {
                            // While a chat is already started the push is dropped and nothing is
                            // posted.
                            if (!Storage.getInstance().isChatStarted()) {
                                String messageText = extras.getString(KEY_ALERT_MESSAGE_TEXT);
                                String senderId = extras.getString(KEY_ALERT_SENDER);
                                startMessageChat(senderId, messageText);
                            }
                            break;
                        }

                        case MESSAGING_TAG: {
                            String messageText = getString(R.string.reservation_start_chat);
                            // The request screen receives the sender's id, name and own text,
                            // while the notification itself shows the fixed start-chat string.
                            showChatRequestScreen(extras.getString(KEY_USER_ID), extras.getString(KEY_FULL_NAME), extras.getString(KEY_TEXT), messageText);
                            break;
                        }

                        case MESSAGING_STATE_TAG: {
                            checkChatState(extras);
                            break;
                        }

                        default: {
                            // Unknown event types still post their message text, but only when it
                            // is non-empty.
                            String messageText = extras.getString(KEY_ALERT_MESSAGE_TEXT);
                            if (!TextUtils.isEmpty(messageText)) {
                                showNotificationWithText(messageText);
                            }
                            break;
                        }
                    }
                }
            }
        }
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Reads the numeric "state" extra: 0 and 1 post a decline text naming the other user, 2
     * refreshes the profile and then posts an accept text, and any other value posts nothing. A
     * missing or non-numeric state stays 0 and is treated as a decline.
     */
    private void checkChatState(final Bundle extras) {
        int state = 0;
        try {
            String extrasString = extras.getString(KEY_STATE);
            if (!TextUtils.isEmpty(extrasString)) {
                state = Integer.parseInt(extrasString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String fullName = extras.getString(KEY_FULL_NAME);
        switch (state) {
            case 0:
            case 1: {
                String messageText = String.format(getString(R.string.reservation_decline_chat), fullName);
                showNotificationWithText(messageText);
                break;
            }

            case 2: {
                // The profile is fetched and saved first; the accept notice is built only in the
                // success callback, and a null response posts nothing.
                NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {
                    @Override
                    public void onSuccessBackground(PersoneModel responseObject) {
                        if (responseObject != null) {
                            Storage.getInstance().saveUserProfile(responseObject);
                            String messageText = String.format(getString(R.string.reservation_accept_chat), fullName);
                            // With no chat open the notice opens the chat with that user's id;
                            // otherwise it is a plain text notification.
                            if (!Storage.getInstance().isChatStarted()) {
                                startMessageChat(extras.getString(KEY_USER_ID), messageText);
                            }else {
                                showNotificationWithText(messageText);
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    private void showChatRequestScreen(String userId, String userName, String userMessageText, String message) {
        Intent notificationIntent;
        if (Storage.getInstance().isUserLoggedIn()) {
            notificationIntent = ChatRequestAcitivity.getLaunchIntent(this, userId, userName, userMessageText);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        // The per-push request code keeps each notification's PendingIntent apart: extras do not
        // count toward Intent equality, so a shared code would give older notifications the newest
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        // Posting uses the incremented value, so the notification id is one above the request code
        // and NOTIFICATION_ID stays one higher for the rest of this push.
        mNotificationManager.notify(++ NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Builds the common notification: before KitKat the plain icon with no accent color, from
     * KitKat on the reversed icon tinted orange; each gets the app name as title, the bundled
     * sound, vibration, auto-cancel and a single alert per update.
     */
    private NotificationCompat.Builder createNotificationBuilder(String message, PendingIntent contentIntent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        int iconRes = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? R.drawable.push_notification_icon : R.drawable.push_notification_icon_reverse;
        int color = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : getResources().getColor(R.color.orange);
        mBuilder.setSmallIcon(iconRes)
                .setColor(color)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        // Text longer than 42 characters gets BigTextStyle on Jelly Bean and later so it can
        // expand; a 50-character message expands, a 42-character one stays a collapsed single
        // line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(message) && message.length() > 42) {
            mBuilder.setContentText(message);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        } else {
            mBuilder.setContentText(message);
        }
        return mBuilder;
    }

    /**
     * Targets the intent MainActivity.getLaunchReservation builds from the name and time when
     * logged in, otherwise the splash screen.
     */
    private void showReservationScreen(String message, long time, String fullName) {
        Intent notificationIntent;
        if (Storage.getInstance().isUserLoggedIn()) {
            notificationIntent = MainActivity.getLaunchReservation(this, fullName, time);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void showNotificationsScreen(String message) {
        Intent notificationIntent;
        if (Storage.getInstance().isUserLoggedIn()) {
            notificationIntent = MainActivity.getLaunchIntentNotifications(this);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts a text-only notice with the same look as createNotificationBuilder but set up here on
     * its own; its content intent wraps an empty Intent with no target under request code 0.
     */
    private void showNotificationWithText(String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        int iconRes = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? R.drawable.push_notification_icon : R.drawable.push_notification_icon_reverse;
        int color = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : getResources().getColor(R.color.orange);
        mBuilder.setSmallIcon(iconRes)
                .setColor(color)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(message) && message.length() > 42) {
            mBuilder.setContentText(message);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        } else {
            mBuilder.setContentText(message);
        }

        // Fetches its own manager, so this method does not depend on mNotificationManager being
        // set.
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Builds the reservation-created notice that opens ScheduleActivity when logged in, or the
     * splash screen otherwise, carrying sender, topic, time and reservation id as extras.
     */
    private void sendNotificationConfirmation(String reservationId, String from, String message, long time, String topic) {
        Intent notificationIntent;
        if (Storage.getInstance().isUserLoggedIn()) {
            notificationIntent = new Intent(this, ScheduleActivity.class);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        notificationIntent.putExtra("com.tubik.spative.utils.EXTRA_NEED_PROFILE", true);
        notificationIntent.putExtra("com.tubik.spative.utils.EXTRA_MESSAGE_SENDER", from);
        notificationIntent.putExtra("com.tubik.spative.utils.EXTRA_TOPIC", topic);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ScheduleActivity, clearing activities above
        // it and delivering these extras to its onNewIntent instead of creating a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("com.tubik.spative.utils.EXTRA_MESSAGE_TIME", time);
        notificationIntent.putExtra("com.tubik.spative.utils.EXTRA_RESEVRATION_ID", reservationId);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        // Releases the wakeful intent saved by onHandleIntent before the notice is posted.
        GCMBroadcastReceiver.completeWakefulIntent(mStartedIntent);
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Parse transaction status id.
     *
     * @param notificationKey transaction status id
     * @return String Notification content.
     */
    private String parsePaymentTransactionstatus(int notificationKey) {
        String notifiContent = null;
        switch (notificationKey) {
            case KEY_FAIL:
                notifiContent = getResources().getString(R.string.text_payment_decline);
                break;

            case KEY_OK:
                notifiContent = getResources().getString(R.string.text_payment_accepted);
                break;

            default:
                notifiContent = getResources().getString(R.string.text_unknown_status);
                break;
        }

        return notifiContent;
    }

    /**
     * Formats the template with the sender's full name and the time as Date.toString in the
     * device's zone; a missing or bad time becomes 0, the epoch start, and a missing name formats
     * as "null".
     */
    private String createMessageForReservation(Bundle extras, String message) {
        String from = extras.getString(KEY_FULL_NAME);
        long time = 0;
        try {
            String temp = extras.getString(KEY_TIME);
            if (!TextUtils.isEmpty(temp)) {
                time = Long.parseLong(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = new Date(time).toString();
        return String.format(message, from, date);
    }

    /**
     * Fills the template with sender name and topic; a missing extra formats as "null".
     */
    private String createMessageForComingReservation(Bundle extras, String message) {
        String from = extras.getString(KEY_FULL_NAME);
        String topic = extras.getString(KEY_TOPIC);
        return String.format(message, from, topic);
    }

    /**
     * Opens the chat with the given sender through MainActivity without a logged-in check. It
     * posts under NOTIFICATION_CHAT_ID, so each chat notice replaces the last, while the request
     * code still varies per push.
     */
    private void startMessageChat(String senderId, String message) {
        Intent notificationIntent = MainActivity.getLaunchChat(this, senderId);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        mNotificationManager.notify(NOTIFICATION_CHAT_ID, mBuilder.build());
    }

    /**
     * Fetches the profile first, saves it, and only then posts a notice that opens profile editing
     * with that fetched model; a null response posts nothing.
     */
    private void showUserDetailsScreen(final String message) {
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {
            @Override
            public void onSuccessBackground(PersoneModel responseObject) {
                if (responseObject != null) {
                    Storage.getInstance().saveUserProfile(responseObject);
                    startUserDetailsActivity(message, responseObject);
                }
            }
        });
    }

    /**
     * Posts through mNotificationManager, so it relies on onHandleIntent having set the field
     * before the profile callback runs.
     */
    private void startUserDetailsActivity(String message, PersoneModel personeModel) {
        Intent notificationIntent;
        if (Storage.getInstance().isUserLoggedIn()) {
            notificationIntent = ProfileEditActivity.getLaunchIntent(this, personeModel);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(message, contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
