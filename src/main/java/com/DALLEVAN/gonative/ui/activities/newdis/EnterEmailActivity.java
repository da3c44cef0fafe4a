/*
 * Asks for an email address, checks with the server that no account already uses it, and returns
 * it to the caller under AuthActivity.EMAIL_TAG. An empty field or an address already in use shows
 * a toast and keeps the screen open; a network failure shows the server's message. Only an address
 * that the server reports as unused ends the activity, with the address in the result intent.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ValidationEmail;
import com.DALLEVAN.gonative.network.NativeApi;

public class EnterEmailActivity extends BaseActivity {
    private Button finishButton;
    private EditText email;
    /**
     * Read from the launch intent and sent back as the result code; it is 0 when the extra is
     * missing.
     */
    public static final String REQUEST_CODE_TAG = "REQUSET_CODE";
    private int requestCode;

    /**
     * Intent for starting this activity
     *
     * @param context Use for getting, which activity start current activity
     * @return Intent for start new activity
     */
    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, EnterEmailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email);
    }

    @Override
    protected void attachActivityViews() {
        finishButton = (Button) findViewById(R.id.finish_EnterEmailFragment);
        email = (EditText) findViewById(R.id.email_EnterEmailFragment);

        if (getIntent() != null && getIntent().getExtras() != null) {
            requestCode = getIntent().getExtras().getInt(REQUEST_CODE_TAG, 0);
        }
    }

    @Override
    protected void initActivityViews() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server check runs only after isValid, behind a waiting dialog that both
                // callbacks close.
                if (isValid()) {
                    showWaitingDialog();
                    NativeApi.getSharedInstance().validateEmailExists(email.getText().toString(), new NetworkListener<ValidationEmail>(EnterEmailActivity.this, ValidationEmail.class) {
                        @Override
                        public void onSuccess(final ValidationEmail responseObject) {
                            dismissWaitingDialog();
                            if (responseObject != null) {
                                // An address that already has an account is rejected, and the user
                                // can enter another.
                                if (responseObject.getExists()) {
                                    Toast.makeText(EnterEmailActivity.this, getString(R.string.enter_email_fragment_error_message), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra(AuthActivity.EMAIL_TAG, email.getText().toString());
                                    // The result code is requestCode, not RESULT_OK; the caller
                                    // reads the email from the intent's extras.
                                    setResult(requestCode, intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(final String errorMessage) {
                            dismissWaitingDialog();
                            Toast.makeText(EnterEmailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only checks that the field is not empty; the address format is not checked here.
     */
    private boolean isValid() {
        if (!TextUtils.isEmpty(email.getText())) {
            return true;
        } else {
            Toast.makeText(this, getString(R.string.login_fragment_toast_no_email), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
