/*
 * Lets a user ask the server to recover their password by email. attachActivityViews looks up the
 * email field and send button, and initActivityViews styles and wires the button, so the button
 * must be found before it is wired. A click reads the typed address, shows a waiting dialog and
 * calls NativeApi.recoveryPassword. On success a toast is shown and the screen closes. On failure
 * an error toast is shown and the screen stays open.
 */
package com.DALLEVAN.gonative.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.BaseActivity;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class ForgotActivity extends BaseActivity implements View.OnClickListener {

   private EditText forgotEmail;
   private Button btnSend;

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_forgot);

   }

   /**
    * The activity reads no extras, so this bare intent is all a caller needs to open the screen.
    */
   public static Intent getLaunchIntent(Context context) {
      return new Intent(context, ForgotActivity.class);
   }

   @Override
   protected void attachActivityViews() {
      forgotEmail = (EditText) findViewById(R.id.forgotEmail_ForgotActivity);
      btnSend = (Button) findViewById(R.id.btnSend_ForgotActivity);
   }

   @Override
   protected void initActivityViews() {
      // Uses btnSend as set by attachActivityViews; if that has not run first, btnSend is null and
      // this throws.
      btnSend.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
      btnSend.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      // The activity is the click listener for every view it registers, so clicks are routed by
      // view id; only the send button is registered here.
      switch (v.getId()) {
         case R.id.btnSend_ForgotActivity:
            onSendButtonClick();
            break;

         default:
            break;
      }
   }

   public void onSendButtonClick() {
      // The address is sent exactly as typed, with no trimming or format check, so an empty field
      // still makes a request.
      String email = forgotEmail.getText().toString();
      // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
      showWaitingDialog();
      NativeApi.getSharedInstance().recoveryPassword(email, new NetworkListener<PersoneModel>(this,
         PersoneModel.class) {
         @Override
         public void onSuccess(PersoneModel responseObject) {
            super.onSuccess(responseObject);
            dismissWaitingDialog();
            Toast.makeText(ForgotActivity.this,
               ForgotActivity.this.getResources().getString(R.string.forgot_activity_message_success),
               Toast.LENGTH_SHORT).show();
            // Only success closes the screen; after a failure the user can edit the address and
            // send again.
            finish();
         }

         @Override
         public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            dismissWaitingDialog();
            Toast.makeText(ForgotActivity.this,
               ForgotActivity.this.getResources().getString(R.string.forgot_activity_message_error),
               Toast.LENGTH_SHORT).show();
         }
      });
   }


}
