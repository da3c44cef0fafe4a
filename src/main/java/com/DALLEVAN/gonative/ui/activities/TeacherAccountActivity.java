/*
 * Shows a teacher's balance and lets them request a PayPal withdrawal. View setup loads the stored
 * profile, shows a help dialog with a link, and styles the balance. The PayPal click checks the
 * balance against the minimum in settings, then opens a dialog that asks for an email twice and a
 * sum. A valid entry is sent through withDraw, and parseServerResponse acts on the returned
 * status. The profile and the parsed sum are fields shared by the click handlers, the dialog and
 * the analytics call.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PaymentShortModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.utils.newdis.CustomTypefaceSpan;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class TeacherAccountActivity extends BaseActivity {
	/**
	 * Set in initActivityViews and read by the click handlers, so those handlers depend on view
	 * setup having run.
	 */
	private PersoneModel mProfile;
	/**
	 * Sum parsed in the dialog, reported to analytics when the withdrawal succeeds.
	 */
	private float sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_account);
	}

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, TeacherAccountActivity.class);
	}

	@Override
	protected String getActionBarTitleString() {
		return getString(R.string.teacher_account_activity_action_bar_title);
	}

	/**
	 * Empty because every view here is looked up where it is used.
	 */
	@Override
	protected void attachActivityViews() {
	}


	@Override
	protected void initActivityViews() {
		mProfile = Storage.getInstance().getUserProfile();
		helpPaymentDialogShow();
		initViewTitleFont();

		float balance = mProfile.getBalance();
		TextView tv = (TextView) findViewById(R.id.textTeacherAmmount_TeacherAccountActivity);
		tv.setText(String.format(getString(R.string.amount_dollar), balance));
		Typeface mFont = TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface();
		String text = tv.getText().toString();
		Spannable textLabelGet = new SpannableString(text);
		textLabelGet.setSpan(new CustomTypefaceSpan("", mFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textLabelGet.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(textLabelGet);

	}

	private void helpPaymentDialogShow() {
		AlertDialog.Builder ad = new AlertDialog.Builder(TeacherAccountActivity.this);
		// Joining the Html.fromHtml result into a String keeps only its text and drops the markup
		// spans, so the link survives only as plain text.
		String mess = getResources().getString(R.string.teacher_account_activity_help_payment_teacher) + " " + Html.fromHtml(getResources().getString(R.string.teacher_account_activity_help_payment_teacher_link));
		ad.setMessage(mess);
		ad.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.setCancelable(true);
		AlertDialog dialog = ad.create();

		dialog.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		messageText.setLinksClickable(true);
		messageText.setAutoLinkMask(Linkify.ALL);
		// LinkMovementMethod makes link spans in the message respond to taps.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());

		// Styled only when the positive button exists; getButton can return null.
		Button buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (buttonOk != null) {
			buttonOk.setBackgroundResource(R.drawable.selector_button_grey);
			buttonOk.setTextColor(getResources().getColor(android.R.color.white));
			buttonOk.setTextSize(20.0F);
		}

	}

	private void initViewTitleFont() {
		TextView tv = (TextView) findViewById(R.id.textTeacherAccount_TeacherAccountActivity);
		Typeface mFont = TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface();
		String text = tv.getText().toString();
		Spannable textLabelGet = new SpannableString(text);
		textLabelGet.setSpan(new CustomTypefaceSpan("", mFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textLabelGet.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(textLabelGet);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GoNativeApp.getMixpanel().flush();
	}

	/**
	 * Only shows the low-balance warning; with enough balance the click does nothing.
	 */
	public void onCardClick(View v) {
		if (mProfile.getBalance() < Storage.getInstance().getSettings().getMinimalAmount()) {
			String textError = getResources().getString(R.string.text_small_balance) + String.valueOf(Storage.getInstance().getSettings().getMinimalAmount());
			Toast.makeText(TeacherAccountActivity.this, textError, Toast.LENGTH_SHORT).show();
		}
	}

	public void onPayPalClick(View v) {
		showEmailDialog();
	}

	private void showEmailDialog() {
		// For example, a balance of 15 with a minimum of 20 shows the small-balance text followed
		// by "20.0", and no dialog opens.
		if (mProfile.getBalance() < Storage.getInstance().getSettings().getMinimalAmount()) {
			String textError = getResources().getString(R.string.text_small_balance) + String.valueOf(Storage.getInstance().getSettings().getMinimalAmount());
			Toast.makeText(TeacherAccountActivity.this, textError, Toast.LENGTH_SHORT).show();
		} else {
			String title = getResources().getString(R.string.text_enter_email);
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_paypal_emails, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAccountActivity.this);
			builder.setMessage(title)
					.setCancelable(true);
			builder.setView(view);
			final EditText emailFirst = (EditText) view.findViewById(R.id.edit_dialog_paypal_email);
			final EditText emailSecond = (EditText) view.findViewById(R.id.edit_dialog_paypal_email_confirm);
			final EditText withDrawSum = (EditText) view.findViewById(R.id.edit_dialog_paypal_withdraw_sum);
			if (mProfile != null) {
				// Pre-fills the first email field with the profile email so the user only has to
				// confirm it.
				emailFirst.setText(mProfile.getEmail());
			} else {
				emailFirst.setHint(R.string.text_enter_email);

			}
			emailSecond.setHint(R.string.text_confirm_email);
			float minimalSum = Storage.getInstance().getSettings().getMinimalAmount();
			// The sum field starts at the minimum, for example "20.0".
			withDrawSum.setText(String.valueOf(minimalSum));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String email = emailFirst.getText().toString();
							String confirme = emailSecond.getText().toString();
							float minimalSum = Storage.getInstance().getSettings().getMinimalAmount();
							// Unreadable text leaves -1, which fails the range check for any
							// minimum that is not negative.
							sum = -1;
							try {
								sum = Float.parseFloat(withDrawSum.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Checks run in order: email format, then a case-insensitive match
							// with the confirmation, then the sum between the minimum and the
							// balance inclusive. With a minimum of 20 and a balance of 50, sums of
							// 20 and 30 pass, while 60 or 19 shows the sum error.
							if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
								if (email.equalsIgnoreCase(confirme)) {
									if (sum >= minimalSum && sum <= mProfile.getBalance()) {
										// The float goes out as String.valueOf, so 30 is sent as
										// "30.0".
										sendPaypalRequest(email, String.valueOf(sum));
									} else {
										String responseError = getResources().getString(R.string.teacher_account_activity_withdraw_sum_error_text);
										Toast.makeText(TeacherAccountActivity.this, responseError, Toast.LENGTH_SHORT).show();
									}
								} else {
									String responseError = getResources().getString(R.string.text_check_email);
									Toast.makeText(TeacherAccountActivity.this, responseError, Toast.LENGTH_SHORT).show();
								}
							} else {
								String valideError = getResources().getString(R.string.text_valide_email);
								Toast.makeText(TeacherAccountActivity.this, valideError, Toast.LENGTH_SHORT).show();
							}
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The button state is not touched here; the response alone decides what the screen does next.
	 */
	private void sendPaypalRequest(String email, String sum) {
		NativeApi.getSharedInstance().withDraw(email, sum,
				new NetworkListener<PaymentShortModel>(TeacherAccountActivity.this, PaymentShortModel.class) {
					@Override
					public void onSuccess(PaymentShortModel responseObject) {
						if (responseObject != null) {
							parseServerResponse(responseObject);
						} else {
							Toast.makeText(TeacherAccountActivity.this, "Error", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(String errorMessage) {
						// An empty message or "Withdraw not found" is not shown, matching the
						// student flow.
						if (!TextUtils.isEmpty(errorMessage)
								&& !errorMessage.equalsIgnoreCase("Withdraw not found")) {
							Toast.makeText(TeacherAccountActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


	/**
	 * Status 1 shows success, records the withdrawal with the parsed sum and closes. Status 0
	 * reports it as in progress and closes without polling. Status -1 shows the server error and
	 * leaves the screen open for another try. Other values do nothing.
	 */
	private void parseServerResponse(PaymentShortModel payment) {
		switch (payment.getStatus()) {
			case 1:
				String success = getResources().getString(R.string.text_payment_success);
				Toast.makeText(TeacherAccountActivity.this, success, Toast.LENGTH_SHORT).show();
				MixPanelUtils.sendTrackMoney("Payment withdraw", sum, mProfile);
				finish();
				break;
			case 0:
				String proces = getResources().getString(R.string.text_in_process);
				Toast.makeText(TeacherAccountActivity.this, proces, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -1:
				String error = payment.getError();
				Toast.makeText(TeacherAccountActivity.this, error, Toast.LENGTH_SHORT).show();

				break;
		}
	}
}
