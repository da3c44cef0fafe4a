/*
 * BaseActivity calls attachActivityViews and then initActivityViews from onPostCreate, so the
 * layout set in onCreate is already inflated when the call is read. initActivityViews takes the
 * call from the shared CurrentCall field and registers a listener that closes the screen when the
 * call ends. It then fills in the caller from the call headers and loads the photo through
 * NativeApi's image loader. The answer and decline buttons both act on that same call object and
 * both finish the screen.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import java.util.List;

/**
 * Ringing screen for the incoming call that SinchClientService put in CurrentCall.currentCall. It
 * shows the caller and the topic from the call headers. Answering opens CallScreenActivity;
 * declining hangs up. The screen closes when the call ends.
 */
public class IncomingCallScreenActivity extends BaseActivity {

	private ImageView imageCaller;
	private TextView callerName;
	private TextView callTopic;

	/**
	 * The call is read once from CurrentCall.currentCall; the listener and both buttons act on
	 * this reference.
	 */
	private Call call;
	private PersoneModel mProfileCaller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming_call);
	}

	@Override
	protected void attachActivityViews() {
		imageCaller = (ImageView) findViewById(R.id.imageCaller_IncomingCallScreenActivity);
		callerName = (TextView) findViewById(R.id.callerName_IncomingCallScreenActivity);
		callTopic = (TextView) findViewById(R.id.callTopic_IncomingCallScreenActivity);
	}

	@Override
	protected void initActivityViews() {
		call = CurrentCall.currentCall;
		// A call that ended before the screen came up has nothing left to answer.
		if (call == null || call.getState() == CallState.ENDED) {
			finish();
			return;
		}
		// Registered before the views are filled, so if the caller hangs up while the screen is
		// still ringing, it closes itself.
		call.addCallListener(new CallListener() {
			@Override
			public void onCallProgressing(Call call) {
			}

			@Override
			public void onCallEstablished(Call call) {
			}

			@Override
			public void onCallEnded(Call call) {
				finish();
			}

			@Override
			public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
			}
		});

		// The caller sends its own profile as PersoneModel JSON in the call_profile header.
		mProfileCaller = new Gson().fromJson(call.getHeaders().get(CurrentCall.CALL_PROFILE_KEY),
				PersoneModel.class);
		callerName.setText(mProfileCaller.getFullName());
		// The topic header's text is placed into the incoming_call_topic string resource.
		callTopic.setText(getString(R.string.incoming_call_topic,
				call.getHeaders().get(CurrentCall.CALL_TOPIC_KEY)));

		// The profile's image URI is a server path, so it is joined to the base URL. Volley's
		// image loader may answer at once with a null bitmap while the download is still pending,
		// which is why the bitmap is checked below.
		NativeApi.getSharedInstance().getImageLoader().get(
				NativeApi.getBaseUrl() + mProfileCaller.getImageUri(),
				new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {
						if (response.getBitmap() != null) {
							imageCaller.setImageBitmap(response.getBitmap());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed download shows the placeholder photo rather than leaving the
						// image empty.
						imageCaller.setImageResource(R.drawable.image_temp_photo);
					}
				});

		findViewById(R.id.buttonAnswer_IncomingCallScreenActivity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The call is answered before CallScreenActivity opens, and that screen
						// receives the caller profile. Finishing here takes the ringing screen off
						// the back stack.
						call.answer();
						startActivity(CallScreenActivity.getIntent(IncomingCallScreenActivity.this,
								mProfileCaller));
						finish();
					}
				});
		findViewById(R.id.buttonDecline_IncomingCallScreenActivity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call.hangup();
						finish();
					}
				});
	}
}
