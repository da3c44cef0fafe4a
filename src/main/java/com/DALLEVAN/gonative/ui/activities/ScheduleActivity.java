/*
 * Shows an incoming call-reservation request, with the sender, topic and proposed time, and lets
 * the user confirm it, decline it or pick another time. The launch intent's extras are read in
 * onCreate, or in onNewIntent for a screen already open, and showRequestLayout renders them.
 * Confirming sends status "1" and, if the server reports success, offers to add the call to the
 * calendar. Both choices in that prompt lead on to MainActivity, through onActivityResult when the
 * calendar is used. Declining sends status "2" and then opens MainActivity. One progress dialog is
 * shared across these paths: it is shown in onCreate, hidden by several handlers and dismissed in
 * onDestroy.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ErrorModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.io.response.Response;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.RequestService;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.utils.DetachableResultReceiver;
import com.DALLEVAN.gonative.utils.DialogManager;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import java.util.Calendar;

public class ScheduleActivity extends BaseActivity {

   /**
    * Status values passed to updateReservationStatus for the reservation in reservationId.
    */
   private static final String CALL_ACCEPTED = "1";
   private static final String CALL_DECLINED = "2";

   /**
    * Message type from the launch extras, defaulting to 0. A value of 0 dismisses the progress
    * dialog in onCreate; 1 and 2 pick the screen shown in mReceiverMe.
    */
   private int mType;
   /**
    * Proposed call time in epoch milliseconds, or 0 when the extra is missing; at 0 the date line
    * is left unset.
    */
   private long mTime;
   private String mSenderName;
   /**
    * Starts true. mReceiverMe sets it from the Sinch client state for a non-student profile, and
    * mReceiverNotification restarts the client only when it is false.
    */
   private boolean mNotOnline = true;
   private Dialog mProgressDialog;
   private String reservationId;
   private String topic;

   /**
    * Loaded from Storage in onCreate and replaced by the profile in mReceiverMe. Its isStudent
    * value is compared with "false", ignoring case.
    */
   private PersoneModel mProfileMe;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_schedule);

      // Made cancellable and shown before the extras are read, so the user sees progress while the
      // screen fills in.
      mProgressDialog = DialogManager.createProgressDialog(this);
      mProgressDialog.setCancelable(true);
      mProgressDialog.show();

      Intent intent = getIntent();
      mProfileMe = Storage.getInstance().getUserProfile();
      // The launch intent must carry extras, since getExtras() is dereferenced directly here and
      // below.
      mType = intent.getExtras().getInt("com.tubik.spative.utils.EXTRA_MESSAGE_TYPE", 0);
      mTime = intent.getExtras().getLong("com.tubik.spative.utils.EXTRA_MESSAGE_TIME", 0);
      mSenderName = intent.getStringExtra("com.tubik.spative.utils.EXTRA_MESSAGE_SENDER");
      // May be null. Confirm and decline then do nothing.
      reservationId = intent.getExtras().getString("com.tubik.spative.utils.EXTRA_RESEVRATION_ID");
      topic = intent.getExtras().getString("com.tubik.spative.utils.EXTRA_TOPIC");

      if (mType == 0) {
         mProgressDialog.dismiss();
      }

      showRequestLayout();
   }


   /**
    * mType is not read again here, so it keeps the value from the launch intent.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A later push's intent reaches an open screen here (CLEAR_TOP|SINGLE_TOP): show its reservation.
      mTime = intent.getLongExtra("com.tubik.spative.utils.EXTRA_MESSAGE_TIME", 0);
      mSenderName = intent.getStringExtra("com.tubik.spative.utils.EXTRA_MESSAGE_SENDER");
      reservationId = intent.getStringExtra("com.tubik.spative.utils.EXTRA_RESEVRATION_ID");
      topic = intent.getStringExtra("com.tubik.spative.utils.EXTRA_TOPIC");
      showRequestLayout();
   }

   @Override
   protected void attachActivityViews() {

   }

   @Override
   protected void initActivityViews() {

   }

   @Override
   protected void onDestroy() {
      // showRequestLayout only hides the dialog, so its window is released here.
      mProgressDialog.dismiss();
      super.onDestroy();
      // Sends any analytics events still queued, such as the confirm and decline tracks, before
      // the screen goes away.
      GoNativeApp.getMixpanel().flush();
   }

   /**
    * Used for type 2. It skips the request layout and goes straight to the calendar prompt.
    */
   private void showConfirmDialog() {
      LinearLayout layoutRequest = (LinearLayout) findViewById(R.id.linearLayoutScheduleRequest_ScheduleActivity);
      layoutRequest.setVisibility(View.GONE);
      mProgressDialog.hide();
      addToCalendarDialog();
   }

   private void showRequestLayout() {
      LinearLayout layoutRequest = (LinearLayout) findViewById(R.id.linearLayoutScheduleRequest_ScheduleActivity);
      layoutRequest.setVisibility(View.VISIBLE);

      TextView userName = (TextView) findViewById(R.id.userName_ScheduleActivity);
      userName.setText(mSenderName);

      TextView topicTextView = (TextView) findViewById(R.id.topic_ScheduleActivity);
      topicTextView.setText(topic);

      TextView dateView = (TextView) findViewById(R.id.textDate_ScheduleActivity);
      if (mTime > 0) {
         // Example: "dd/MM/yyyy" gives 10 characters for a four-digit year. If the "at" string
         // were 3 characters long, the time "09:30" would be bolded at 3..8, and the date at
         // temp.length()-10 up to the end.
         String date = DateFormat.format("dd/MM/yyyy", mTime).toString();
         Calendar cal = Calendar.getInstance();
         cal.setTimeInMillis(mTime);
         String time = DateFormat.format("HH:mm", mTime).toString();
         String temp = getString(R.string.schedule_activity_time_at) + time + getString(R.string
            .schedule_activity_time_on) + date;
         SpannableString text = new SpannableString(temp);
         int start = getString(R.string.schedule_activity_time_at).length();
         text.setSpan(new TextAppearanceSpan(this, R.style.BoldText), start, time.length() + start, Spannable
            .SPAN_EXCLUSIVE_EXCLUSIVE);
         text.setSpan(new TextAppearanceSpan(this, R.style.BoldText), temp.length() - date.length(), temp
            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         dateView.setText(text, TextView.BufferType.SPANNABLE);
      }
      // The dialog is hidden rather than dismissed so it can be reused; onDestroy releases it.
      mProgressDialog.hide();

   }

   /**
    * Opens a picker preset to the hour of mTime. OK accepts only a moment later than now and then
    * closes the screen; Cancel just closes the picker.
    */
   public void onOfferScheduleClick(View v) {
      final Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(mTime);
      View dialogView = View.inflate(this, R.layout.dialog_schedule, null);
      final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setMessage(getResources().getString(R.string.text_select_call_time));

      final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
      // Keeps days before today out of the date picker.
      datePicker.setMinDate(System.currentTimeMillis() - 1000);
      final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);
      timePicker.setIs24HourView(true);
      // Only the hour is preset; the minute keeps the picker's own default.
      timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));

      Button buttonOk = (Button) dialogView.findViewById(R.id.button_dialog_schedule_ok);
      buttonOk.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The fields are written into the calendar built from mTime, so its seconds and
            // milliseconds carry over into the compared time.
            cal.set(Calendar.YEAR, datePicker.getYear());
            cal.set(Calendar.MONTH, datePicker.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            // The time must be strictly later than now. Otherwise a toast is shown and the picker
            // stays open.
            if (cal.getTimeInMillis() > System.currentTimeMillis()) {
               // Needs mProfileMe and its isStudent value to be non-null. For a non-student, the
               // Sinch client is stopped before the screen closes.
               if (mProfileMe.getIsStudent().equalsIgnoreCase("false")) {
                  stopRebtel();
               }
               alertDialog.dismiss();

               finish();
            } else {
               Toast.makeText(ScheduleActivity.this, getResources().getString(R.string
                  .text_select_future_time), Toast.LENGTH_SHORT).show();
            }
         }
      });

      Button buttonCancel = (Button) dialogView.findViewById(R.id.button_dialog_schedule_cancel);
      buttonCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            alertDialog.dismiss();
         }
      });

      alertDialog.setView(dialogView);
      alertDialog.show();

      TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
      messageText.setTextColor(getResources().getColor(R.color.color_text_grey));
   }


   private void stopRebtel() {
      // Stops the client only when it reports being started.
      if (SinchWrapper.getInstance().isStarted()) {
         SinchWrapper.getInstance().stop();
      }
   }


   // Result codes: 2 - request failed, 3 - request finished
   private DetachableResultReceiver.Receiver mReceiverMe = new DetachableResultReceiver.Receiver() {
      // On error, shows the message from the result bundle and hides the progress dialog. On an OK
      // response flagged successful, it takes the profile from the login key and, for a
      // non-student, records whether Sinch is offline. It then shows type 1 as the request layout
      // and type 2 as the calendar prompt. Any other type leaves the screen as it is.
      @Override
      public void onReceiveResult(int resultCode, Bundle resultData) {
         switch (resultCode) {
            case RequestService.STATUS_ERROR:
               String responseError = resultData.getString("com.tubik.spative.EXTRA_ERROR");
               Toast.makeText(ScheduleActivity.this, responseError, Toast.LENGTH_SHORT).show();
               mProgressDialog.hide();
               break;
            case RequestService.STATUS_OK:
               Response response = resultData.getParcelable("com.tubik.spative.EXTRA_RESPONSE");
               if (response.isSuccessed()) {
                  Bundle params = response.getAllBundleParams();
                  mProfileMe = params.getParcelable("com.tubik.spative.io.response.LoginResponseHandler.KEY_LOGIN");
                  if (mProfileMe.getIsStudent().equalsIgnoreCase("false")) {
                     mNotOnline = !SinchWrapper.getInstance().isStarted();
                  }
                  switch (mType) {
                     case 1:
                        showRequestLayout();
                        break;
                     case 2:
                        showConfirmDialog();
                        break;
                  }
               }
               break;
         }
      }
   };

   /**
    * On an OK response, an empty error in the error model means success. A loaded non-student
    * profile whose Sinch client was running when mReceiverMe ran gets the client started again. A
    * non-empty error is shown as a toast. Neither branch touches the progress dialog.
    */
   private DetachableResultReceiver.Receiver mReceiverNotification = new DetachableResultReceiver.Receiver() {
      @Override
      public void onReceiveResult(int resultCode, Bundle resultData) {
         switch (resultCode) {
            case RequestService.STATUS_ERROR:
               String responseError = resultData.getString("com.tubik.spative.EXTRA_ERROR");
               Toast.makeText(ScheduleActivity.this, responseError, Toast.LENGTH_SHORT).show();
               break;
            case RequestService.STATUS_OK:
               Response response = resultData.getParcelable("com.tubik.spative.EXTRA_RESPONSE");
               if (response.isSuccessed()) {
                  ErrorModel error = response.getAllBundleParams()
                     .getParcelable("com.tubik.spative.io.response.LoginResponseHandler.KEY_ERROR");
                  // TextUtils.isEmpty treats both null and "" as no error.
                  if (TextUtils.isEmpty(error.getError())) {
                     if (mProfileMe != null && mProfileMe.getIsStudent().equalsIgnoreCase("false")
                        && !mNotOnline) {
                        SinchWrapper.getInstance().startInitedSinchClientInstance();
                     }
                  } else {
                     Toast.makeText(ScheduleActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                  }
               }
               break;
         }
      }
   };

   /**
    * Does nothing without a reservation id. It opens MainActivity and closes only when the server
    * returns success true; on failure the screen stays.
    */
   public void onDeclaineScheduleClick(View v) {
      if (!TextUtils.isEmpty(reservationId)) {
         NativeApi.getSharedInstance().updateReservationStatus(reservationId, CALL_DECLINED, new
            NetworkListener<SuccessModel>(this, SuccessModel.class) {
            @Override
            public void onSuccess(SuccessModel responseObject) {
               // Tracked before the success flag is checked, so a reply with success false is
               // still counted.
               MixPanelUtils.sendTrack("Reservation canceled");
               if (responseObject != null && responseObject.getSuccess()) {
                  startActivity(MainActivity.getLaunchIntent(ScheduleActivity.this));
                  finish();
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
    * Does nothing without a reservation id. When the server reports success, the screen stays open
    * behind the calendar prompt until the user answers it.
    */
   public void onConfirmScheduleClick(View v) {
      if (!TextUtils.isEmpty(reservationId)) {
         NativeApi.getSharedInstance().updateReservationStatus(reservationId, CALL_ACCEPTED, new
            NetworkListener<SuccessModel>(this, SuccessModel.class) {
            @Override
            public void onSuccess(SuccessModel responseObject) {
               MixPanelUtils.sendTrack("Reservation confirmed");
               if (responseObject != null && responseObject.getSuccess()) {
                  addToCalendarDialog();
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
    * OK starts the calendar insert and then dismisses the prompt; the screen closes later in
    * onActivityResult. Cancel goes straight to MainActivity and closes the screen.
    */
   private void addToCalendarDialog() {
      View dialogView = View.inflate(this, R.layout.dialog_buttons, null);
      final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setMessage(getResources().getString(R.string.text_add_call_time_to));

      Button buttonOk = (Button) dialogView.findViewById(R.id.button_dialog_button_ok);
      buttonOk.setText(R.string.text_ok);
      buttonOk.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onScheduleToCalendarClick();
            alertDialog.dismiss();
         }
      });

      Button buttonCancel = (Button) dialogView.findViewById(R.id.button_dialog_button_cancel);
      buttonCancel.setText(R.string.text_cancel);
      buttonCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            alertDialog.dismiss();
            startActivity(MainActivity.getLaunchIntent(ScheduleActivity.this));
            finish();
         }
      });

      alertDialog.setView(dialogView);
      alertDialog.show();

      // The message view exists only after show() has built the dialog, so it is looked up and
      // styled after that call.
      TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
      messageText.setTextColor(getResources().getColor(R.color.color_text_grey));
   }

   /**
    * Prefills a busy event that starts at mTime and lasts 30 × 60 × 1000 = 1,800,000 ms, or 30
    * minutes. The title and description use the same text.
    */
   private void onScheduleToCalendarClick() {
      final Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(mTime);
      String callText = getResources().getString(R.string.text_call_with) + " " + mSenderName + " " +
         getResources().getString(R.string.text_on_native);
      Intent intent = new Intent(Intent.ACTION_INSERT)
         .setData(CalendarContract.Events.CONTENT_URI)
         .putExtra(Events.TITLE, callText)
         .putExtra(Events.DESCRIPTION, callText)
         .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
         .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
         .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + 30 * 60 * 1000);
      // This request code is the one onActivityResult checks to go on to MainActivity.
      startActivityForResult(intent, 42);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Whatever the calendar app returns, saved or cancelled, the code 42 request opens
      // MainActivity.
      if (requestCode == 42) {
         startActivity(MainActivity.getLaunchIntent(this));
      }
      // Runs for every request code, so any returning result closes this screen.
      finish();
   }
}
