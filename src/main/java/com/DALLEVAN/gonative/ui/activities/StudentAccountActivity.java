/*
 * Lets a student add funds through PayPal. On view setup it shows a help dialog, the minimum
 * top-up and the current balance. The Done handler checks the typed amount and starts the PayPal
 * payment screen. onActivityResult passes the payment id to the backend, and the shared
 * networkListener sends each reply to parseStatus. Status 1 closes the screen, status 0 polls
 * again after ten seconds through the same listener, and -1 shows the error. The Done button is
 * made unclickable while a payment is in flight and becomes clickable again on a reply, a failure
 * or a cancel.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

public class StudentAccountActivity extends BaseActivity {
	/**
	 * Shared configuration handed to PayPalService before every payment, set to the live
	 * environment.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_LIVE)
			.clientId("YOUR_PAYPAL_CLIENT_ID")
			.merchantName("GoNative")
			.merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
			.merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));

	private TextView mMinAmountView;
	private EditText mEditAmount;
	private Button mDoneButton;
	/**
	 * Default minimum top-up, replaced only by a positive value from settings; a setting of 0
	 * keeps 10.
	 */
	private float mMinAmount = 10;
	private String mAmount;
	/**
	 * Amount from the last Done click, kept so that a -1 status can report it to analytics.
	 */
	private float paypalValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_account);
	}

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, StudentAccountActivity.class);
	}

	@Override
	protected String getActionBarTitleString() {
		return getString(R.string.teacher_account_activity_action_bar_title);
	}

	@Override
	protected void attachActivityViews() {
		mMinAmountView = (TextView) findViewById(R.id.textStudentMinimalAmount_StudentAccountActivity);
		mEditAmount = (EditText) findViewById(R.id.editStudentAmount_StudentAccountActivity);
		mDoneButton = (Button) findViewById(R.id.buttonStudentDone_StudentAccountActivity);
	}


	@Override
	protected void initActivityViews() {
		// The balance below is read from this stored profile, so a profile must already be stored
		// when views are set up.
		PersoneModel mProfile = Storage.getInstance().getUserProfile();
		helpPaymentDialogShow();
		initViewTitleFont();
		float minimalPayPalAmount = Storage.getInstance().getSettings().getMinimalPayPalAmount();
		if (minimalPayPalAmount > 0) {
			mMinAmount = minimalPayPalAmount;
		}
		// The minimum is formatted as a float, for example 10 for the default.
		mMinAmountView.setText(String.format(getString(R.string.student_account_activity_paypal_amount), mMinAmount));
		float balance = mProfile.getBalance();

		TextView tv = (TextView) findViewById(R.id.textStudentAmmount_StudentAccountActivity);
		tv.setText(String.format(getString(R.string.amount_dollar), balance));
		Typeface mFont = TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface();
		// The already formatted text is read back so the spans below cover the whole string.
		String text = tv.getText().toString();
		Spannable textLabelGet = new SpannableString(text);
		// The custom typeface and bold style both span from 0 to the full length;
		// EXCLUSIVE_INCLUSIVE makes text appended at the end take them too.
		textLabelGet.setSpan(new CustomTypefaceSpan("", mFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textLabelGet.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(textLabelGet);

	}

	/**
	 * The help dialog appears every time the views are set up; its OK button does nothing beyond
	 * the default dismiss.
	 */
	private void helpPaymentDialogShow() {
		AlertDialog.Builder ad = new AlertDialog.Builder(StudentAccountActivity.this);

		ad.setMessage(getResources().getString(R.string.student_account_activity_help_payment_student));
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.setCancelable(true);
		AlertDialog dialog = ad.create();

		// The message view and buttons can only be looked up after show() has built the dialog, so
		// the styling comes after it.
		dialog.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		Button buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// getButton can return null, so the styling is guarded.
		if (buttonOk != null) {
			buttonOk.setBackgroundResource(R.drawable.selector_button_grey);
			buttonOk.setTextColor(getResources().getColor(android.R.color.white));
			buttonOk.setTextSize(20.0F);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flushes queued analytics events before the activity goes away.
		GoNativeApp.getMixpanel().flush();
	}

	private void initViewTitleFont() {
		TextView tv = (TextView) findViewById(R.id.textStudentAccount_StudentAccountActivity);
		Typeface mFont = TypefaceFactory.getInstanceFactory().getCaviarDreamsBoldTypeface();
		String text = tv.getText().toString();
		Spannable textLabelGet = new SpannableString(text);
		textLabelGet.setSpan(new CustomTypefaceSpan("", mFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textLabelGet.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(textLabelGet);
	}

	/**
	 * If parsing fails, paypalValue stays 0, which is below any minimum here (10 or a positive
	 * setting). With a minimum of 10, "5" or "abc" shows the error toast, and "12.5" starts PayPal
	 * with 12.5.
	 */
	public void onButtonDonePaymentClick(View v) {
		mAmount = mEditAmount.getText().toString();
		paypalValue = 0;
		try {
			paypalValue = Float.valueOf(mAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mAmount) || paypalValue < mMinAmount) {
			String errorText = getResources().getString(R.string.text_error_amount);
			Toast.makeText(StudentAccountActivity.this, errorText, Toast.LENGTH_SHORT).show();

		} else {
			// Blocks a second submission until PayPal or the backend answers.
			mDoneButton.setClickable(false);
			startPaypal(paypalValue);
		}
	}

	/**
	 * The service is started with the configuration before the payment screen opens. Request code
	 * 0 routes the result to the default branch of onActivityResult.
	 */
	private void startPaypal(float amount) {
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		startService(intent);
		PayPalPayment payment = new PayPalPayment(new BigDecimal(amount), "USD", "Native app minutes",
				"sale");
		Intent intentPay = new Intent(StudentAccountActivity.this, PaymentActivity.class);

		intentPay.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intentPay, 0);
	}

	/**
	 * One listener serves both the first paypalPayment call and each paypalPaymentInfo poll, so
	 * every backend answer goes through parseStatus.
	 */
	private NetworkListener<PaymentShortModel> networkListener = new NetworkListener<PaymentShortModel>(
			StudentAccountActivity.this, PaymentShortModel.class) {
		@Override
		public void onSuccess(PaymentShortModel responseObject) {
			mDoneButton.setClickable(true);
			if (responseObject != null) {
				parseStatus(responseObject);
			} else {
				Toast.makeText(StudentAccountActivity.this, "Error", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String errorMessage) {
			// An empty message or "Withdraw not found" is not shown; the button is made clickable
			// again either way.
			if (!TextUtils.isEmpty(errorMessage)
					&& !errorMessage.equalsIgnoreCase("Withdraw not found")) {
				Toast.makeText(StudentAccountActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
			mDoneButton.setClickable(true);
		}
	};


	/**
	 * Only this code skips handling; payments are launched with 0, so they fall into the default
	 * branch.
	 */
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_FUTURE_PAYMENT:
					break;

				default:
					// Reads the confirmation that PayPal returned for a completed payment.
					PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

					if (confirm != null) {
						String paymentId = confirm.getProofOfPayment().getPaymentId();
						// Sends the proof-of-payment id to the backend for checking.
						paypalPayment(paymentId);
					}
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel makes the button clickable again so the user can retry.
			Toast.makeText(StudentAccountActivity.this, "The user canceled.", Toast.LENGTH_SHORT).show();
			mDoneButton.setClickable(true);
		}

	}

	private void paypalPayment(String paymentId) {
		NativeApi.getSharedInstance().paypalPayment(paymentId, networkListener);
	}

	/**
	 * Schedules a status poll 10000 ms later on the calling thread's looper. Its answer goes back
	 * through parseStatus, so a status of 0 keeps polling every 10 s until it becomes 1 or -1.
	 */
	private void repeatPayment(final String id) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NativeApi.getSharedInstance().paypalPaymentInfo(id, networkListener);
			}
		}, 10000);
	}

	private void parseStatus(PaymentShortModel paymentShortModel) {
		// The button is made clickable for every status, including values other than 1, 0 and -1,
		// which are otherwise ignored.
		mDoneButton.setClickable(true);
		switch (paymentShortModel.getStatus()) {
			case 1:
				MixPanelUtils.sendTrack("Payment add funds");
				finish();
				break;
			// The payment is still pending, so the check is repeated with the id the server
			// returned.
			case 0:
				String proces = getResources().getString(R.string.text_in_process);
				Toast.makeText(StudentAccountActivity.this, proces, Toast.LENGTH_SHORT).show();
				repeatPayment(paymentShortModel.getId());
				break;
			case -1:
				String error = paymentShortModel.getError();
				Toast.makeText(StudentAccountActivity.this, error, Toast.LENGTH_SHORT).show();
				MixPanelUtils.sendTrackMoney("Payment canceled", paypalValue, Storage.getInstance().getUserProfile());
		}
	}

}
