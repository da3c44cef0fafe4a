/*
 * Shows a Sinch voice call with the other party's photo and name, a hang-up button and a running
 * mm:ss duration. A listener added to the call held in CurrentCall plays a tone while the call is
 * progressing. When the call is established it starts the duration timer and, for a student user,
 * creates a call record. The hang-up button, the back press, the Sinch end callback and the
 * chat-end broadcast all go through endCall. endCall either finishes at once if the call was never
 * established, or deletes the record for students and then opens call details. mCallStart and
 * mCallClosed decide which of these branches runs.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.utils.AudioPlayer;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallScreenActivity extends BaseActivity {

	private PersoneModel mProfile;
	private PersoneModel mProfileCaller;
	/**
	 * Broadcast action whose extras carry a ChatModel under CHAT_MODEL_TAG; the receiver keeps it
	 * in chatModel, and its id later selects the details screen.
	 */
	public static final String CHAT_ID_INTENT = "com.iip.gonative.chatid";
	public static final String CHAT_MODEL_TAG = "CHAT_MODEL_TAG";
	public static final String CHAT_END_INTENT = "com.iip.gonative.chatend";

	private ChatModel chatModel;
	private BroadcastReceiver mReceiverInActivity;

	private ImageView imageCallScreenCalling;
	private TextView remoteUser;


	/**
	 * Set true in initActivityViews and cleared only by the hang-up button; in onCallEnded it
	 * decides whether an end cause other than no-answer or hung-up still runs endCall.
	 */
	private boolean chatNotEnded;

	/**
	 * The extra key must match the one read in initActivityViews, which dereferences the profile
	 * without a null check.
	 */
	public static Intent getIntent(Activity context, PersoneModel pm) {
		Intent intent = new Intent(context, CallScreenActivity.class);
		intent.putExtra("com.tubik.spative.utils.EXTRA_CALLER_PROFILE", pm);
		return intent;
	}

	private class SinchCallListener implements CallListener {

		@Override
		public void onCallEnded(Call call) {
			CallEndCause cause = call.getDetails().getEndCause();
			SinchError error = call.getDetails().getError();
			if (error != null && error.getMessage().length() > 0) {


				Toast.makeText(CallScreenActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
			}
			// On no answer, the missed-call notice is sent before the screen closes; both listener
			// overrides only delegate to the parent, so the request's outcome does not change what
			// happens here.
			if(cause.ordinal() == CallEndCause.NO_ANSWER.getValue()) {
				// Notify the remote user about the missed call.
				NativeApi.getSharedInstance().sendMissedCallNotification(mProfileCaller.getId(),
						new NetworkListener<SuccessModel>(SuccessModel.class) {
					@Override
					public void onSuccessBackground(SuccessModel responseObject) {
						super.onSuccessBackground(responseObject);
					}

					@Override
					public void onFailureBackground(String errorMessage) {
						super.onFailureBackground(errorMessage);
					}
				});

				endCall();
			} else if (cause.ordinal() == CallEndCause.HUNG_UP.getValue()) {

				endCall();
			} else if (chatNotEnded) {
				endCall();
			}
			// Runs after whichever branch was taken, handing the volume keys back to the default
			// stream.
			audioPlayer.stopProgressTone();
			setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		}

		@Override
		public void onCallEstablished(Call call) {

			audioPlayer.stopProgressTone();
			// While the call is live, the volume keys adjust the voice-call stream.
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			// The view change, the start time and the timer start are posted to the UI thread
			// together, so updateCallDuration never reads a zero start time.
			CallScreenActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callDuration.setVisibility(View.VISIBLE);
					// A non-zero mCallStart marks the call as established; endCall uses it to
					// choose between finishing directly and the record-and-details path.
					mCallStart = System.currentTimeMillis();

					if (mProfile.isStudent()){
         				// student need to create call record
                        NativeApi.getSharedInstance().createCallRecord(mProfileCaller.getId(),
         						new NetworkListener<ChatModel>(CallScreenActivity.this, ChatModel.class) {
         							@Override
         							public void onSuccess(ChatModel responseObject) {
         								super.onSuccess(responseObject);
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                    	// Failing to create the record ends the call; by then
                                    	// mCallStart is set, so endCall takes the established-call
                                    	// path.
                                    	endCall();
                                        super.onFailure(errorMessage);
                                    }
                                });
                    }
					startTime();
				}
			});
		}

		@Override
		public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {

		}


		@Override
		public void onCallProgressing(Call call) {
			audioPlayer.playProgressTone();
		}
	}

	/**
	 * Runs on the Timer's own thread, so it posts the TextView update to the UI thread.
	 */
	private class DurationUpdateTask extends TimerTask {

		@Override
		public void run(){
			CallScreenActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						updateCallDuration();
					}
				});
		}
	}

	private View.OnClickListener endButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			audioPlayer.stopProgressTone();
			// Clearing the flag first keeps the end callback that hangup triggers from running
			// endCall again through the fallback branch.
			chatNotEnded = false;
			endCall();
		}
	};

	private TextView callState;
	private TextView callDuration;
	private AudioPlayer audioPlayer;
	private Timer mTimer;
	private DurationUpdateTask mDurationTask;

	private Call call;

	/**
	 * Milliseconds since the epoch when the call was established; 0 means not established yet.
	 */
	private long mCallStart;
	// Set once an established call has been closed, so later endCall runs (Sinch end, chat-ended)
	// neither delete the call record again nor open the details screen again.
	private boolean mCallClosed;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_call_screen);

		mReceiverInActivity = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {

                    String action = intent.getAction();

                    // Only the two actions in the filter below reach this switch.
                    switch (action) {
                        case CHAT_ID_INTENT:
                        	if (intent.getExtras() != null){
                                chatModel = intent.getExtras().getParcelable(CHAT_MODEL_TAG);
                        	}

                            break;
                        case CHAT_END_INTENT:
                        	endCall();
                            break;
                        default:
                            break;
                    }

                }


            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_ID_INTENT);
		intentFilter.addAction(CHAT_END_INTENT);

        // From API 33, runtime receivers must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED limits this one to broadcasts from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiverInActivity, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiverInActivity, intentFilter);
        }

	}
	@Override
	protected void attachActivityViews() {
		imageCallScreenCalling = (ImageView)findViewById(R.id.imageCallScreenCalling_CallScreenActivity);
		remoteUser = (TextView) findViewById(R.id.remoteUser_CallScreenActivity);

	}
	@Override
	protected void initActivityViews() {
		mProfile = Storage.getInstance().getUserProfile();

		mProfileCaller = getIntent().getParcelableExtra(
				"com.tubik.spative.utils.EXTRA_CALLER_PROFILE");

		NativeApi.getSharedInstance().getImageLoader().get(
				NativeApi.getBaseUrl() + mProfileCaller.getImageUri(),
				new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {

						if (response.getBitmap() != null) {

							imageCallScreenCalling.setImageBitmap(response.getBitmap());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						imageCallScreenCalling.setImageResource(R.drawable.image_temp_photo);
					}
				});
		remoteUser.setText(mProfileCaller.getFullName());

		chatNotEnded = true;

		// The call is handed over through a static field; if it is null, no listener is attached
		// and the screen keeps its "calling" text until the user leaves.
		call = CurrentCall.currentCall;
		if (call != null) {
			call.addCallListener(new SinchCallListener());
		}

		callState = (TextView) findViewById(R.id.callState_CallScreenActivity);
		callState.setText(getResources().getString(R.string.call_screen_activity_text_calling));
		
		Button endCall = (Button) findViewById(R.id.buttonHangup_CallScreenActivity);
		endCall.setOnClickListener(endButtonClickListener);
		
		callDuration = (TextView) findViewById(R.id.callDuration_CallScreenActivity);

		audioPlayer = new AudioPlayer(this);

		mCallStart = 0;
	}
	
	
	@Override
	public void onAttachedToWindow() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mDurationTask != null) {
			mTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(mReceiverInActivity);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The restarted duration is still measured from mCallStart, so time spent stopped is
		// counted.
		if(call!=null) {
			if (call.getState() == CallState.ESTABLISHED) {
				startTime();
			}
		}
	}
	
	@Override
	public void onBackPressed() {

		endCall();
		// endCall may already have called finish or scheduled it; the superclass back handling
		// closes the activity as well.
		super.onBackPressed();
	}

	private void endCall() {

		if (call != null) {
			call.hangup();
		}
		audioPlayer.stopProgressTone();

		if (mDurationTask != null) {
			mTimer.cancel();
		}

		// Example: a call ended while still ringing leaves mCallStart at 0, so the activity just
		// finishes without record or details.
		if (mCallStart != 0) {
			if (mCallClosed) {
				return;
			}
			// Without a connection, mCallClosed stays false and the screen stays open, so a later
			// endCall retries the record deletion and navigation.
			if (NativeApi.getSharedInstance().hasConnection()) {
				mCallClosed = true;
				if (mProfile.isStudent()) {
					// Success and failure both go on to the details screen, so a failed deletion
					// never keeps the user here.
					NativeApi.getSharedInstance().deleteCallRecord(new NetworkListener<ChatModel>(this, ChatModel.class) {
						@Override
						public void onSuccess(ChatModel responseObject) {
							super.onSuccess(responseObject);
							startProfile(mProfileCaller, chatModel);
						}

						@Override
						public void onFailure(String errorMessage) {
							super.onFailure(errorMessage);
							startProfile(mProfileCaller, chatModel);
						}
					});
				} else {

					startProfile(mProfileCaller, chatModel);
				}
			} else {
				Toast.makeText(CallScreenActivity.this, getString(R.string.request_service_error_connection), Toast.LENGTH_SHORT).show();
			}
		} else {
			finish();
		}
	}

	/**
	 * The chatModel parameter hides the field and holds the value at endCall time, so a chat id
	 * broadcast during the delay is not used.
	 */
	private void startProfile(final PersoneModel personeModel, final ChatModel chatModel) {

		Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				finish();

				if (chatModel != null && !TextUtils.isEmpty(chatModel.getId())) {
					startActivity(CallDetailsActivity.getLaunchIntent(CallScreenActivity.this, personeModel, chatModel.getId()));
				}
			}
		};

		// After 1000 ms on the timer's background thread, the task finishes; details open only if
		// a chat id arrived, otherwise the screen simply closes.
		timer.schedule(timerTask, 1000);


	}
	
	private void updateCallDuration() {
		long callDurationMsec = System.currentTimeMillis() - mCallStart;
		callDuration.setText(formatTimespan(callDurationMsec));
		
	}
	
	/**
	 * Example: 125,400 ms gives 125 s, shown as "02:05"; minutes are not capped, so 3,725 s gives
	 * "62:05".
	 */
	private CharSequence formatTimespan(long timespanMs) {
		
		long totalSeconds = timespanMs / 1000;
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;
		
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
		
	}

	/**
	 * Each call cancels the earlier Timer and its task, then creates a new Timer whose first tick
	 * runs at once, then every 1000 ms. This dereferences call, so it must be non-null.
	 */
	private void startTime() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mDurationTask = new DurationUpdateTask();
		mTimer.schedule(mDurationTask, 0, 1000);

		// Shows the Sinch call state's string form in place of the "calling" text.
		callState.setText(call.getState().toString());
	}
}
