/*
 * Shows a one-to-one Sinch text chat with the receiver given in the launch intent's IIPChat. Sent
 * text goes through the shared Sinch MessageClient and is not added to the list here. Instead, the
 * sent and incoming callbacks and an update broadcast all run updateChat, which reloads the chat
 * from the local database, marks it read and hands it to MessageAdapter. The Sinch listener and
 * Storage's chat-started flag are both switched on in onResume and off in onPause; the broadcast
 * receiver lives from onStart to onStop. A menu action bans the receiver and closes the screen,
 * and a ban broadcast refreshes the user's own profile and closes the screen while a chat is
 * started.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.ui.adapters.MessageAdapter;
import com.DALLEVAN.gonative.utils.newdis.MessagingDialog;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.List;

/**
 * Sinch messaging callbacks reach this activity only between onResume and onPause, where the
 * listener is added and removed.
 */
public class ChatActivity extends BaseActivity implements
		MessageClientListener, MessageAdapter.OnNativeClickListner {

	private ListView mMessagesList;
	private MessageClient mMessageClient;
	private MessageAdapter mMessageAdapter;
	private EditText mTxtTextBody;
	private Button mBtnSend;

	private IIPChat iipChat;
    private BroadcastReceiver receiver;

    public static final String CHAT_BAN_INTENT = "com.iip.gonative.chatban";

    public static final String CHAT_KEY = "CHAT_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Access the message client from the SinchWrapper
		mMessageClient = SinchWrapper.getInstance().getMessageClient();

        iipChat = getIntent().getParcelableExtra(CHAT_KEY);

		mMessageAdapter = new MessageAdapter(this, iipChat, this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {

                    // A ban broadcast is handled here; every other action in the filter is treated
                    // as a possible chat update.
                    if (CHAT_BAN_INTENT.equals(intent.getAction())){

                        // when student was banned or unbanned we need to update his profile
                        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>() {
                            @Override
                            public void onSuccessBackground(PersoneModel responseObject) {

                                if (responseObject != null) {
                                    Storage.getInstance().saveUserProfile(responseObject);
                                }
                            }
                        });

                        // The flag is true only between onResume and onPause, so a ban that
                        // arrives while the activity is started but paused does not close it.
                        if (Storage.getInstance().isChatStarted()) {
                            // we need to end current chat because student banned and can't chat with mentors
                            finish();
                        }

                    } else {
                        // The extra defaults to false, so a broadcast without it is ignored.
                        Boolean isChatUpdated = intent.getBooleanExtra(
                                "com.controlj.copame.backend.COPAService.COPA_MSG", false);

                        if (isChatUpdated) {
                            updateChat();
                        }
                    }
                }

            }
        };
	}

	/**
	 * The receiver is registered on every start, since onStop unregisters it.
	 */
	@Override
	protected void onStart() {
		super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED");
        intentFilter.addAction(CHAT_BAN_INTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
	}

    @Override
    protected void onStop() {

        // onDestroy unregisters again; when the receiver is already unregistered,
        // unregisterReceiver throws IllegalArgumentException, which is caught and logged here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e){
            e.printStackTrace();
        }

        super.onStop();
    }

	public static Intent getLaunchIntent(Context context, IIPChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(CHAT_KEY, chat);
		return intent;
	}

	@Override
	protected String getActionBarTitleString() {
		return iipChat.getReceiverName();
	}

	@Override
	protected void attachActivityViews() {

		mMessagesList = (ListView) findViewById(R.id.listMessage_ChatActivity);
		mTxtTextBody = (EditText) findViewById(R.id.chatEditText_ChatActivity);
		mBtnSend = (Button) findViewById(R.id.chatSend_ChatActivity);

	}

	@Override
	protected void initActivityViews() {

		// Refreshes the receiver's name and photo from the server. The chat is updated, shown and
		// saved on the UI thread, where updateChat replaces it with the stored copy.
		if (iipChat != null) {
			// The name and photo update, the adapter refresh and the database save are posted
			// together, so the stored chat matches what is shown.
			NativeApi.getSharedInstance().getUser(iipChat.getReceiverId(),
					new NetworkListener<PersoneModel>(PersoneModel.class) {
						@Override
						public void onSuccessBackground(
								final PersoneModel responseObject) {

							if (responseObject != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										iipChat.setReceiverPhoto(responseObject.getImageUri());
										iipChat.setReceiverName(responseObject.getFullName());
										mMessageAdapter.setAdapter(iipChat);
										DbManager.getInstance().createOrUpdateChat(iipChat);
									}
								});
							}

						}
					});
		}
		mTxtTextBody.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
		mBtnSend.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
		mBtnSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						sendMessage();
					}
				});

		mMessagesList.setAdapter(mMessageAdapter);
	}

	/**
	 * Only an exactly empty field is rejected; whitespace-only text is sent. The field is cleared
	 * right after send, and a delivery failure shows only a toast from onMessageFailed.
	 */
	private void sendMessage() {
		String textBody = mTxtTextBody.getText().toString();
		if (textBody.isEmpty()) {
			Toast.makeText(this, "No text message", Toast.LENGTH_SHORT).show();
			return;
		}

		MixPanelUtils.sendTrack("Message sent");

		WritableMessage message = new WritableMessage(iipChat.getReceiverId(),
				textBody);
		mMessageClient.send(message);
		mTxtTextBody.setText("");
	}

	@Override
	public void onIncomingMessage(MessageClient client,
			final Message message) {

		// Sinch callbacks are posted to the UI thread, so updateChat's database read also runs
		// there.
		runOnUiThread(new Runnable() {
			public void run() {
                updateChat();
			}
		});
	}

	@Override
	public void onMessageSent(MessageClient client, final Message message,
			String recipientId) {
		runOnUiThread(new Runnable() {
			public void run() {
                updateChat();
			}
		});
	}

    /**
     * Reloads the chat by receiver id on the calling thread, then marks it read by setting the
     * last read date to the last message's date and saving it. A chat not stored yet keeps the
     * one the screen holds.
     */
    private void updateChat() {

        IIPChat storedChat = DbManager.getInstance().getChatWithReceiver(iipChat.getReceiverId());
        if (storedChat != null) {
            iipChat = storedChat;
        }

        // When updateChat is already on the UI thread, runOnUiThread runs this block at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            public void run() {
                if (iipChat != null) {
                    IIPMessage iipMessage = iipChat.getLastMessage();
                    if (iipMessage != null) {
                        // Example: if the last message is dated later than the stored last read
                        // date, the chat is saved with that date, so it counts as fully read.
                        iipChat.setLastReadDate(iipMessage.getDate());
                        DbManager.getInstance().createOrUpdateChat(iipChat);
                    }

                    mMessageAdapter.setChat(iipChat);
                }
            }
        });
    }


	@Override
	public void onShouldSendPushData(MessageClient client, Message message,
			List<PushPair> pushPairs) {
	}

	@Override
	public void onMessageFailed(MessageClient client, Message message,
			MessageFailureInfo failureInfo) {
		// The failure toast names the recipient and the Sinch error message; the failed text is
		// not put back into the input field.
		Toast.makeText(
				this,
				"Failed for user: " + failureInfo.getRecipientId()
						+ " with message: "
						+ failureInfo.getSinchError().getMessage(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onMessageDelivered(MessageClient client, MessageDeliveryInfo deliveryInfo) {

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (mMessageClient != null) {
			mMessageClient.addMessageClientListener(this);
		}

        // The reload on every resume shows messages stored while the screen was paused.
        Storage.getInstance().setChatStarted(true);
        updateChat();

    }

	@Override
	protected void onPause() {

		super.onPause();
		if (mMessageClient != null) {
			mMessageClient.removeMessageClientListener(this);
		}
        // Cleared here, so the ban broadcast handler treats a paused chat as not started.
        Storage.getInstance().setChatStarted(false);
    }

	@Override
	public void onUserClick(AdapterView<?> adapterView, View view, int position,
			long l) {

		// The tapped message's sender id selects the profile that is opened.
		IIPMessage iipMessage = ((MessageAdapter) adapterView.getAdapter())
				.getItem(position);

		startActivity(
				UserDetailActivity.getLaunchIntentWithLoading(this,
						iipMessage.getSenderId()));
	}

	@Override
	protected void onDestroy() {

        // The receiver is usually unregistered already by onStop, so the exception is expected and
        // caught.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e){
            e.printStackTrace();
        }

		super.onDestroy();
		Storage.getInstance().setChatStarted(false);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ban, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch (item.getItemId()) {
            case R.id.menuBan:
                showBanDialog();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }


    private void showBanDialog() {

        MessagingDialog messagingDialog = MessagingDialog
                .newDialog(getResources().getString(R.string.ban_message), new MessagingDialog.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        banUser();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        messagingDialog.show(getSupportFragmentManager(), null);
    }

    private void banUser() {

        showWaitingDialog();

        // Sends messaging state 3 for the receiver; the waiting dialog is dismissed on both
        // success and failure.
        NativeApi.getSharedInstance().setMessagingState(iipChat.getReceiverId(), 3, new NetworkListener<SuccessModel>(this, SuccessModel.class) {
            @Override
            public void onSuccess(SuccessModel responseObject) {
                dismissWaitingDialog();

                if (responseObject != null){
                    // The screen closes only on an explicit success; a null or false response
                    // leaves it open and shows nothing.
                    if (responseObject.getSuccess()){
                        finish();

                        // we need to update user profile
                        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {
                            @Override
                            public void onSuccessBackground(PersoneModel responseObject) {
                                if (responseObject != null){
                                    Storage.getInstance().saveUserProfile(responseObject);
                                }
                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(String errorMessage) {
                dismissWaitingDialog();

            }
        });
    }
}
