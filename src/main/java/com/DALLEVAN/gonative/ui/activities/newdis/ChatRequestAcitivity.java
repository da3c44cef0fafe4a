/*
 * Shows a chat request from another user, with the sender's name and quoted message taken from the
 * launch intent, and sends the answer to the server with setMessagingState. Accepting sends state
 * 2 and declining sends state 1. Each reply ends in MainActivity: a chat with the sender only when
 * the request was accepted, the server reports success and the own profile loads, otherwise the
 * main screen; the activity then finishes.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;

public class ChatRequestAcitivity extends BaseActivity implements View.OnClickListener {
    private TextView userNameTextView, textOfMessageTextView;
    private Button acceptButton, declineButton;
    private String userId, userName, messageText;
    private static final String USER_ID_TAG = "USER_ID";
    private static final String USER_NAME_TAG = "USER_NAME";
    private static final String MESSAGE_TEXT_TAG = "MESSAGE_TEXT";

    public static Intent getLaunchIntent(final Context context, final String id,
                                         final String name, final String messageText) {
        Intent intent = new Intent(context, ChatRequestAcitivity.class);
        intent.putExtra(USER_ID_TAG, id);
        intent.putExtra(USER_NAME_TAG, name);
        intent.putExtra(MESSAGE_TEXT_TAG, messageText);
        // With CLEAR_TOP and SINGLE_TOP, an open instance on top is reused and receives the new
        // request in onNewIntent instead of a new activity being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_request);
        // Without extras the three fields stay null; a missing key within the extras gives "".
        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getString(USER_ID_TAG, "");
            userName = getIntent().getExtras().getString(USER_NAME_TAG, "");
            messageText = getIntent().getExtras().getString(MESSAGE_TEXT_TAG, "");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later request's intent reaches the open screen here (CLEAR_TOP|SINGLE_TOP): show its sender.
        userId = intent.getStringExtra(USER_ID_TAG);
        userName = intent.getStringExtra(USER_NAME_TAG);
        messageText = intent.getStringExtra(MESSAGE_TEXT_TAG);
        initActivityViews();
    }

    @Override
    protected void attachActivityViews() {
        userNameTextView = (TextView) findViewById(R.id.userName_ChatRequestAcitivity);
        textOfMessageTextView = (TextView) findViewById(R.id.text_ChatRequestAcitivity);
        acceptButton = (Button) findViewById(R.id.buttonConfirme_ChatRequestAcitivity);
        declineButton = (Button) findViewById(R.id.buttonDeclaine_ScheduleActivity);
    }

    @Override
    protected void initActivityViews() {
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        userNameTextView.setText(userName);
        // The message is shown inside single quotes.
        textOfMessageTextView.setText("'" + messageText + "'");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonConfirme_ChatRequestAcitivity:
                changeMessagingState(2, userId, true);
                MixPanelUtils.sendTrack("Chat confirmed");
                break;
            case R.id.buttonDeclaine_ScheduleActivity:
                changeMessagingState(1, userId, false);
                break;
        }
    }

    public void changeMessagingState(int state, final String userId, final boolean startChat) {
        NativeApi.getSharedInstance().setMessagingState(userId, state,
                new NetworkListener<SuccessModel>(this, SuccessModel.class) {
                    @Override
                    public void onSuccess(SuccessModel responseObject) {
                        // The chat opens only when the server reports success and the request was
                        // accepted; a decline, a null reply or a false flag goes to the main
                        // screen.
                        if (responseObject != null && responseObject.getSuccess() && startChat) {
                            // The own profile is loaded before the chat opens; its content is not
                            // used, and a failed load still leaves for the main screen.
                            NativeApi.getSharedInstance().getMyProfile(
                                    new NetworkListener<PersoneModel>(ChatRequestAcitivity.this, PersoneModel.class) {
                                        @Override
                                        public void onSuccess(PersoneModel responseObject) {
                                            startActivity(MainActivity.getLaunchChat(ChatRequestAcitivity.this, userId));
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            startActivity(MainActivity.getLaunchIntent(ChatRequestAcitivity.this));
                                            finish();
                                        }
                                    });
                        } else {
                            startActivity(MainActivity.getLaunchIntent(ChatRequestAcitivity.this));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A failed state change also leaves this screen, so the request is not
                        // shown again here.
                        startActivity(MainActivity.getLaunchIntent(ChatRequestAcitivity.this));
                        finish();
                    }
                });
    }
}
