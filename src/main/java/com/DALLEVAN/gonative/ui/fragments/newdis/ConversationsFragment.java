/*
 * Lists locally stored chats and opens one only if the current user's profile allows messaging its
 * receiver. Each time initFragmentViews runs, which also happens on every resume, the list adapter
 * is rebuilt from DbManager.getAllChats on the UI thread. When a tapped chat is not allowed, the
 * server is asked for its messaging state while a waiting dialog shows. A declined state shows a
 * toast with the decline time, and an unknown state or a failed call shows a ban error.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.MessagingStateModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.ui.activities.ChatActivity;
import com.DALLEVAN.gonative.ui.adapters.ConversationsAdapter;
import com.DALLEVAN.gonative.utils.newdis.ChatStates;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import java.util.Date;

public class ConversationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listConversations;

    @Override
    protected int getContentView() {
        return R.layout.fragment_conversations;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        listConversations = (ListView) rootView.findViewById(R.id.listViewConversationsFragment);
    }

    @Override
    protected void initFragmentViews() {
        if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle(R.string.chat_activity_action_bar_title);
        }
        listConversations.setOnItemClickListener(this);
        initViews();
    }

    /**
     * Reads the chat from the adapter that initViews last set, not from a field.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConversationsAdapter adapter = (ConversationsAdapter) parent.getAdapter();
        IIPChat chat = adapter.getItem(position);
        if (checkChatState(chat)) {
            startActivity(ChatActivity.getLaunchIntent(getActivity(), chat));
        } else {
            checkServerStatusState(chat.getReceiverId());
        }
    }

    /**
     * True only when a profile is stored and its messaging-allowed collection contains the
     * receiver id. With no stored profile the result is false, and the tap falls through to the
     * server query.
     */
    private boolean checkChatState(IIPChat chat) {
        PersoneModel user = Storage.getInstance().getUserProfile();
        return user != null && user.getMessagingAllowed().contains(chat.getReceiverId());
    }

    /**
     * Calling initFragmentViews again reloads the title, the listener and the list from the
     * database every time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        initFragmentViews();
        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Does nothing when detached or when the activity is finishing. The adapter is posted to the
     * UI thread, so the list may fill after this method returns.
     */
    public void initViews() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listConversations.setAdapter(new ConversationsAdapter(getActivity(), DbManager.getInstance().getAllChats()));
                }
            });

        }
    }
    /**
     * The dialog is dismissed in both callbacks. A null response, or any state other than DECLINED
     * and UNKNOWN, shows nothing.
     */
    private void checkServerStatusState(String userId) {
        showWaitingDialog();
        NativeApi.getSharedInstance()
                .getMessagingState(userId, new NetworkListener<MessagingStateModel>(this, MessagingStateModel.class) {
                    @Override
                    public void onSuccess(MessagingStateModel responseObject) {
                        dismissWaitingDialog();
                        if (responseObject != null) {
                            // DECLINED has no isAdded check here because showDeclinedMessage makes
                            // its own.
                            if(responseObject.getState() == ChatStates.DECLINED) {
                                showDeclinedMessage(responseObject.getTime());
                            } else if (responseObject.getState() == ChatStates.UNKNOWN && isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_chat_ban), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        dismissWaitingDialog();
                        if (isAdded()) Toast.makeText(getActivity(), getString(R.string.error_chat_ban), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * A zero or negative time shows nothing. A positive time is read as epoch milliseconds by Date
     * and formatted into the declined string resource.
     */
    private void showDeclinedMessage(Long time) {
        if (time > 0 && isAdded()) {
            String message = String.format(getString(R.string.error_chat_declined),new Date(time));
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        }
    }
}
