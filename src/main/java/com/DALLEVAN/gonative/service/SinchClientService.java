/*
 * Listens to the Sinch message and call clients. Incoming calls open a full-screen activity, and
 * sent and received messages become stored chat entries. onHandleIntent attaches this instance as
 * listener to the clients held by the shared SinchWrapper, and onDestroy detaches it. The
 * sinchWrapper field set there is also read when messages arrive, to tell which side is the local
 * user. Each message callback goes into addMessageToDB, which finds or creates the chat for the
 * other party, appends the message, may play a sound and push a notification, and then broadcasts
 * a chat-updated intent through notifyUI.
 */
package com.DALLEVAN.gonative.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.network.NativeGsonRequest;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.IncomingCallScreenActivity;
import com.DALLEVAN.gonative.utils.AudioPlayer;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.android.volley.toolbox.RequestFuture;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Service that receive messages from sinch
 */
public class SinchClientService extends CustomBackgroundService implements MessageClientListener, CallClientListener {

    private static final String LOG_TAG = SinchClientService.class.getSimpleName();

    /**
     * Set in onHandleIntent and read by onDestroy and addMessageToDB, so message callbacks depend
     * on onHandleIntent having run first.
     */
    private SinchWrapper sinchWrapper;

    public static final String IS_CHAT_UPDATED = "com.controlj.copame.backend.COPAService.COPA_MSG";
    public static final String INTENT_CHAT_UPDATED = "com.controlj.copame.backend.COPAService.REQUEST_PROCESSED";


    private AudioPlayer mAudioPlayer;

    public SinchClientService() {
        super(LOG_TAG);
        // Built with the application context rather than the service, so the player is not tied to
        // this service's context.
        mAudioPlayer = new AudioPlayer(GoNativeApp.getAppContext());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Either client may be null, so each listener is attached only when its client exists; a
        // missing client just means those callbacks never arrive here.
        sinchWrapper = SinchWrapper.getInstance();
        MessageClient messageClient = sinchWrapper.getMessageClient();
        if (messageClient != null) {
            messageClient.addMessageClientListener(this);
        }
        CallClient callClient = sinchWrapper.getCallClient();
        if (callClient != null) {
            callClient.addCallClientListener(this);
        }
    }

    /**
     * A later instance adds itself to the clients again, so this one stops listening to them.
     */
    @Override
    public void onDestroy() {
        if (sinchWrapper != null) {
            MessageClient messageClient = sinchWrapper.getMessageClient();
            if (messageClient != null) {
                messageClient.removeMessageClientListener(this);
            }
            CallClient callClient = sinchWrapper.getCallClient();
            if (callClient != null) {
                callClient.removeCallClientListener(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onIncomingCall(CallClient callClient, Call call) {
        // The call is stored in a static holder before the activity starts, because the Intent
        // carries no call data and the activity has to find it there.
        CurrentCall.currentCall = call;
        Intent intent = new Intent(GoNativeApp.getAppContext(), IncomingCallScreenActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GoNativeApp.getAppContext().startActivity(intent);
    }

    @Override
    public void onMessageDelivered(MessageClient messageClient, MessageDeliveryInfo messageDeliveryInfo) {
    }

    @Override
    public void onShouldSendPushData(MessageClient messageClient, Message message, List<PushPair> list) {

    }

    @Override
    public void onMessageFailed(MessageClient messageClient, Message message,
                                MessageFailureInfo messageFailureInfo) {
    }

    @Override
    public void onIncomingMessage(MessageClient client, final Message message) {
        // The boolean selects how the chat id is chosen in addMessageToDB: true means the other
        // party may be the sender.
        addMessageToDB(message, true);
    }

    @Override
    public void onMessageSent(MessageClient client, final Message message, String recipientId) {
        // Outgoing messages are filed under their first recipient.
        addMessageToDB(message, false);
    }


    /**
     * Sent both as a local broadcast and as an ordinary one limited to this package, which
     * ChatActivity's registered receiver hears. Receivers must register for INTENT_CHAT_UPDATED
     * and read IS_CHAT_UPDATED.
     */
    public void notifyUI() {
        Intent broadcast = new Intent();
        broadcast.setAction(INTENT_CHAT_UPDATED);
        broadcast.putExtra(IS_CHAT_UPDATED, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        sendBroadcast(new Intent(broadcast).setPackage(getPackageName()));
    }


    /**
     * Save message in Db
     *
     * @param incoming true for an incoming message, false for a sent one
     */
    private void addMessageToDB(Message message, boolean incoming) {
        // The outer catch prints and swallows exceptions, such as an empty recipient list making
        // get(0) throw, so a bad message does not propagate back into the Sinch listener callback.
        try {
            IIPMessage iipMessage = new IIPMessage();
            iipMessage.setDate(message.getTimestamp());
            iipMessage.setMessageId(message.getMessageId());
            iipMessage.setRecipientId(message.getRecipientIds().get(0));
            iipMessage.setSenderId(message.getSenderId());
            iipMessage.setTextBody(message.getTextBody());

            String chatId;
            // Chat id is the other party. Example with local user "A": an incoming message from
            // "B" to "A" has recipient "A", so the chat id is "B"; an incoming message whose
            // recipient is not "A" is filed under that recipient.
            if (!incoming) {
                chatId = iipMessage.getRecipientId();
            } else {
                if (iipMessage.getRecipientId().equals(sinchWrapper.getLocalUserId())) {
                    chatId = iipMessage.getSenderId();
                } else {
                    chatId = iipMessage.getRecipientId();
                }
            }

            IIPChat iipChat = DbManager.getInstance().getChatWithReceiver(chatId);
            PersoneModel personeModel = Storage.getInstance().getUserProfile();
            // A missing chat is created only when the chat id is in the profile's
            // messaging-allowed list; otherwise iipChat stays null and the message is not stored.
            if (iipChat == null && personeModel.getMessagingAllowed().contains(chatId)) {
                RequestFuture<PersoneModel> completableFuture = RequestFuture.newFuture();
                // The user URL acts as a format string with the base URL filled in, then "/" and
                // the chat id are appended.
                String mURL = String.format(NativeApi.getUserUrl(), NativeApi.getBaseUrl())
                        + "/" + chatId;

                NativeGsonRequest userRequest = new NativeGsonRequest(mURL, PersoneModel.class, completableFuture, completableFuture);
                userRequest.setShouldCache(false);
                NativeApi.getSharedInstance().getRequestQueue().add(userRequest);
                try {
                    // Blocks the calling thread for up to 30 seconds while Volley fetches the
                    // profile. On a timeout or error the method returns early, so the message is
                    // neither stored nor announced to the UI.
                    PersoneModel model = completableFuture.get(30, TimeUnit.SECONDS);
                    iipChat = new IIPChat();
                    iipChat.setReceiverId(model.getId());
                    iipChat.setReceiverName(model.getFullName());
                    iipChat.setReceiverPhoto(model.getImageUri());
                    DbManager.getInstance().createOrUpdateChat(iipChat);
                    DbManager.getInstance().getChatWithReceiver(model.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (iipChat != null) {
                // The message is added to the chat's list and the whole chat is saved again to
                // persist it.
                List<IIPMessage> mMsgList = iipChat.getIIPMessages();
                mMsgList.add(iipMessage);
                DbManager.getInstance().createOrUpdateChat(iipChat);
            }

            // The sound and push run only when the recipient is not the local user, and only for
            // messages whose timestamp is under 2000 ms old. For example, a message stamped 1500
            // ms ago triggers them, while one from 5000 ms ago does not.
            if (!iipMessage.getRecipientId().equals(sinchWrapper.getLocalUserId())) {
                long newDate = new Date().getTime();
                long messageDate = message.getTimestamp().getTime();
                if (newDate - messageDate < 2000) {
                    mAudioPlayer.playMessage();
                    sendMessageChatNotification(message);
                }
            }
            // Reached even when iipChat stayed null, so receivers are told about an update that
            // was not stored.
            notifyUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The notification goes to the message's first recipient with its text body. Both callbacks
     * only defer to the base listener, so the outcome is not acted on here.
     */
    private void sendMessageChatNotification(Message message) {
        NativeApi.getSharedInstance().sendMessageChatNotification(message.getRecipientIds().get(0), message.getTextBody(), new NetworkListener<SuccessModel>(SuccessModel.class) {
            @Override
            public void onFailureBackground(String message) {
                super.onFailureBackground(message);
            }

            @Override
            public void onSuccessBackground(SuccessModel responseObject) {
                super.onSuccessBackground(responseObject);
            }
        });
    }
}
