/*
 * Shows the summary of a finished call with another user: photo, name, language, duration and the
 * money earned or spent. The other user arrives as a PersoneModel in the intent, with the call id.
 * initActivityViews fills the static fields and starts an async chat-details fetch, whose reply
 * sets costCall and the duration and cost texts. isStudent() on that user picks the branch. For a
 * student, the rating views are hidden and submit just closes the screen. Otherwise the user must
 * rate and comment before the rating is posted. The share buttons build their text from costCall
 * or the user's language.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.utils.newdis.CustomTypefaceSpan;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.NumberFormat;
import java.util.Locale;

public class CallDetailsActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	/**
	 * Extra keys written by getLaunchIntent and read back in initActivityViews; both sides must
	 * use the same constants.
	 */
	private static final String PERSONE_MODEL_TAG = "persone_mode";

	private static final String CALL_ID_TAG = "call_id";

	private TextView callDetailsTitle;
	private TextView language;
	private ImageButton btnFacebook;
	private ImageButton btnTwitter;
	private ImageView callPhoto;
	private TextView callName;
	private TextView callMin;
	private TextView callSpent;
	private TextView rate;
	private RatingBar userRatingBar;
	private EditText editTextComment;
	private TextView btnSubmit;

	private PersoneModel personeModel;
	private ChatModel chatModel;

	private String chatId;
	/**
	 * Stays 0 until the chat-details reply arrives, so sharing before then reports "0.00".
	 */
	private double costCall;

	private CallbackManager callbackManager;

	public static Intent getLaunchIntent(Context ctx, PersoneModel model,
			String callId) {
		Intent intent = new Intent(ctx, CallDetailsActivity.class);
		intent.putExtra(PERSONE_MODEL_TAG, model);
		intent.putExtra(CALL_ID_TAG, callId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_details);
	}

	@Override
	protected void attachActivityViews() {
		// initActivityViews uses these fields, so they must be bound before it runs.
		callDetailsTitle = (TextView) findViewById(R.id.textCallDetailsTitle_CallDetailsActivity);
		language = (TextView) findViewById(R.id.textLanguage_CallDetailsActivity);
		btnFacebook = (ImageButton) findViewById(R.id.buttonTeacherFacebook_CallDetailsActivity);
		btnTwitter = (ImageButton) findViewById(R.id.buttonTeacherTwitter_CallDetailsActivity);
		callPhoto = (ImageView) findViewById(R.id.ImageViewCallPhoto_CallDetailsActivity);
		callName = (TextView) findViewById(R.id.textCallName_CallDetailsActivity);
		callMin = (TextView) findViewById(R.id.textCallMin_CallDetailsActivity);
		callSpent = (TextView) findViewById(R.id.textCallSpent_CallDetailsActivity);
		rate = (TextView) findViewById(R.id.textRate_CallDetailsActivity);
		userRatingBar = (RatingBar) findViewById(R.id.userRatingBar_CallDetailsActivity);
		editTextComment = (EditText) findViewById(R.id.editTextComment_CallDetailsActivity);
		btnSubmit = (TextView) findViewById(R.id.buttonSubmit_CallDetailsActivity);

		// Refreshes the stored profile in the background. parseLanguageCodeStudent reads that
		// stored copy, possibly before this reply arrives.
		NativeApi.getSharedInstance().getMyProfile(
				new NetworkListener<PersoneModel>(PersoneModel.class) {
					@Override
					public void onSuccessBackground(PersoneModel responseObject) {
						if (responseObject != null) {
							Storage.getInstance().saveUserProfile(
									responseObject);
						}
					}
				});
	}

	@Override
	protected void initActivityViews() {
		// The SDK is initialised before the callback manager and the ShareDialog are created from
		// it.
		FacebookSdk.sdkInitialize(GoNativeApp.getAppContext());
		callbackManager = CallbackManager.Factory.create();

		if (getIntent() != null) {
			personeModel = getIntent().getParcelableExtra(
					PERSONE_MODEL_TAG);
			// A missing call id leaves chatId null, so getChatModel sends no request.
			chatId = getIntent().getExtras().getString(CALL_ID_TAG, null);

			NativeApi
					.getSharedInstance()
					.getImageLoader()
					.get(NativeApi.getBaseUrl() + personeModel.getImageUri(),
							new ImageLoader.ImageListener() {
								@Override
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean isImmediate) {
									// Volley can first answer from memory with a null bitmap; the
									// view is left alone then and set on the later call that
									// carries the image.
									if (response.getBitmap() != null)
										callPhoto.setImageBitmap(response
												.getBitmap());
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									callPhoto
											.setImageResource(R.drawable.image_temp_photo);
								}
							});

			callName.setText(personeModel.getFullName());

		}

		// Asynchronous; the duration and cost fields stay unfilled until updateCallDetails runs.
		getChatModel();
		
		Typeface mFont  =TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface();

		String text =callDetailsTitle.getText().toString();
		Spannable textLabelGet = new SpannableString(text);

		// Both spans cover the whole title, 0 to its length, so the full text gets the bold custom
		// font.
		textLabelGet.setSpan(new CustomTypefaceSpan("",mFont ), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textLabelGet.setSpan (new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		callDetailsTitle.setText(textLabelGet);
		
		
		if (personeModel.isStudent()) {
			// INVISIBLE keeps the hidden views' space in the layout.
			rate.setVisibility(View.INVISIBLE);
			userRatingBar.setVisibility(View.INVISIBLE);
			editTextComment.setVisibility(View.INVISIBLE);

			// When the display name comes back as the raw code "cmn", a string resource is shown
			// instead; any other result is shown as is.
			if (parseLanguageCodeStudent().equals("cmn")) {
				language.setText(R.string.favorite_user_info_mandarin_chinese);
			} else {
				language.setText(parseLanguageCodeStudent());
			}

		} else {
			rate.setVisibility(View.VISIBLE);
			userRatingBar.setVisibility(View.VISIBLE);
			editTextComment.setVisibility(View.VISIBLE);
			// The listener is set only when rating is possible; onRatingChanged does nothing, and
			// onClick reads the rating directly.
			userRatingBar.setOnRatingBarChangeListener(this);
			if (parseLanguageCodeNative().equals("cmn")) {
				language.setText(R.string.favorite_user_info_mandarin_chinese);
			} else {
				language.setText(parseLanguageCodeNative());
			}
		}

		btnSubmit.setOnClickListener(this);
		

		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFacebookClick();
			}
		});

		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTwitterClick();
			}
		});
	}

	/**
	 * time is in minutes: 2.5 becomes 150 seconds, giving " 2 min 30 sec". The casts truncate, so
	 * fractions of a second are dropped.
	 */
	private String convertTimeToString(double time) {
		double timeInSeconds = time * 60;
		String format = " %d min %d sec";
		int minutes = (int) timeInSeconds / 60;
		int seconds = (int) timeInSeconds % 60;
		
		return String.format(format, minutes, seconds);
	}

	private void updateCallDetails(ChatModel chatModel) {
		String callDuration = convertTimeToString(chatModel.getSpeakInterval());
		String callDurationText = String.format(
				getString(R.string.call_details_activity_text_min),
				callDuration);
		callMin.setText(callDurationText);

		// Default-locale format with up to two decimals, e.g. 4.0 shows as "4".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		String costCallText = null;
		if (personeModel.isStudent()) {
			// For a student partner: speakCost / 100 times teacherPercent, e.g. 500 and 0.8 give
			// 5.0 * 0.8 = 4.0.
			costCall = ((double) chatModel.getSpeakCost() / 100)
					* chatModel.getTeacherPercent();
			// Only an exact zero selects the free-call text.
			if (costCall != 0) {
				costCallText = String.format(
						getString(R.string.call_details_activity_text_earned),
						"$" + nf.format(costCall));
			} else {
				costCallText = getString(R.string.free_call_call_details_screen);
			}
		} else {
			// Here speakCost is used directly, without the division by 100.
			costCall = chatModel.getSpeakCost();
			if (costCall != 0) {
				costCallText = String.format(
						getString(R.string.call_details_activity_text_spent),
						"$" + nf.format(costCall));
			} else {
				costCallText = getString(R.string.free_call_call_details_screen);
			}
		}

		callSpent.setText(costCallText);
	}

	private void getChatModel() {
		// Null or empty chatId skips the request, so costCall stays 0.
		if (!TextUtils.isEmpty(chatId)) {
			NativeApi.getSharedInstance().getChatDetails(
					chatId,
					new NetworkListener<ChatModel>(this, ChatModel.class) {

						@Override
						public void onSuccess(ChatModel responseObject) {
							if (responseObject != null) {
								chatModel = responseObject;
								updateCallDetails(chatModel);
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							super.onFailure(errorMessage);
						}
					});
		}
	}

	/**
	 * Turns the partner's language code into a display name in the device locale; a null or empty
	 * code gives "some language".
	 */
	private String parseLanguageCodeNative() {
		String language;
		if (!TextUtils.isEmpty(personeModel.getLanguage())) {
			Locale loc = new Locale(personeModel.getLanguage(), "");
			language = loc.getDisplayLanguage();
		} else {
			language = "some language";
		}
		return language;
	}

	/**
	 * Reads the current user's stored profile, not personeModel.
	 */
	private String parseLanguageCodeStudent() {
		Locale loc = new Locale(Storage.getInstance().getUserProfile()
				.getLanguage(), "");
		return loc.getDisplayLanguage();
	}

	@Override
	public void onBackPressed() {
		// Opens the profile screen first; super then finishes this activity.
		goToProfile();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends any Mixpanel events still queued before the activity goes.
		GoNativeApp.getMixpanel().flush();
	}

	private void goToProfile() {
		startActivity(MainActivity.getLaunchIntentUserProfile(CallDetailsActivity.this));
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}

	/**
	 * Builds the share text and opens the tweet intent URL with ACTION_VIEW. A student partner
	 * gets the cost text; otherwise the text names the partner's language code.
	 */
	public void onTwitterClick() {

		String link = getResources().getString(R.string.text_playmarket_link);
		String textToTweetStart = "";
		String textToTweet = "";
		String textToTweetEnd = "";
		if (personeModel.isStudent()) {
			textToTweetStart = getResources().getString(
					R.string.text_share_teacher_start)
					+ " ";
			textToTweetEnd = " "
					+ getResources()
							.getString(R.string.text_share_teacher_end);
			// costCall is shown with two decimals, e.g. 4.9 gives "4.90".
			textToTweet = textToTweetStart + " $ " + String.format("%.2f", costCall) + textToTweetEnd;
		} else {
			textToTweetStart = getResources().getString(
					R.string.text_share_student_startt)
					+ " ";
			textToTweetEnd = " "
					+ getResources().getString(R.string.text_share_student_end);
			textToTweet = textToTweetStart + personeModel.getLanguage()
					+ textToTweetEnd;
		}

		// Uri.encode percent-encodes the text and the link, so spaces or "&" in them cannot break
		// the query string.
		String tweetUrl = "https://twitter.com/intent/tweet?text="
				+ Uri.encode(textToTweet) + "&url=" + Uri.encode(link);
		Uri uri = Uri.parse(tweetUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		MixPanelUtils.sendTrack("Shared on twitter");
	}

	/**
	 * Builds the same kind of text as onTwitterClick, except the teacher strings get no added
	 * spaces.
	 */
	public void onFacebookClick() {
		String link = getResources().getString(R.string.text_playmarket_link);
		String textToTweetStart = "";
		String textToTweet = "";
		String textToTweetEnd = "";
		if (personeModel.isStudent()) {
			textToTweetStart = getResources().getString(
					R.string.text_share_teacher_start);
			textToTweetEnd = getResources().getString(
					R.string.text_share_teacher_end);
			textToTweet = textToTweetStart + " $ " + String.format("%.2f", costCall) + textToTweetEnd;
		} else {
			textToTweetStart = getResources().getString(
					R.string.text_share_student_startt)
					+ " ";
			textToTweetEnd = " "
					+ getResources().getString(R.string.text_share_student_end);
			textToTweet = textToTweetStart + personeModel.getLanguage()
					+ textToTweetEnd;
		}

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});

		// Without an app or dialog able to show link content, nothing opens, yet the share event
		// below is still tracked.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentDescription(textToTweet).setContentTitle("Native")
					.setContentUrl(Uri.parse(link)).build();
			shareDialog.show(linkContent);
		}
		MixPanelUtils.sendTrack("Shared on facebook");
	}

	@Override
	public void onClick(View v) {
		if (personeModel.isStudent()) {
			finish();
		} else {
			if (userRatingBar.getRating() == 0) {
				Toast.makeText(this,
						getString(R.string.call_details_activity_toast_rate),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(editTextComment.getText())) {
				Toast.makeText(this,
						getString(R.string.call_details_activity_toast_comment),
						Toast.LENGTH_SHORT).show();
			} else {
				NativeApi.getSharedInstance().rateTeacher(personeModel.getId(),
						(int) userRatingBar.getRating(),
						editTextComment.getText().toString(),
						new NetworkListener<PersoneModel>(this,
								PersoneModel.class) {

							@Override
							public void onSuccess(PersoneModel responseObject) {
								super.onSuccess(responseObject);
								// After a successful rating the user goes on to the find-native
								// screen.
								startActivity(MainActivity
										.getLaunchIntentStudentFindNative(CallDetailsActivity.this));
							}
							
							@Override
							public void onFailure(String errorMessage) {
								super.onFailure(errorMessage);
								Toast.makeText(CallDetailsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

}
