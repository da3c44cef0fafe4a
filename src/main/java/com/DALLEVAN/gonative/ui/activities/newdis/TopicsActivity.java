/*
 * Lets the user pick one topic from a server-supplied, language-filtered list and then either
 * books a lesson or calls a teacher right away. It is launched in one of two ways: with a teacher
 * model, which leads to a live call, or with a teacher id, time and language, which leads to a
 * reservation. Extras are read in initActivityViews, the topics are fetched and placed in an
 * expandable list, a child tap marks that row checked, and the select button acts on the checked
 * row.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModelSerializer;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.TopicResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.CallScreenActivity;
import com.DALLEVAN.gonative.ui.adapters.TopicsAdapter;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sinch.android.rtc.calling.CallClient;

import java.util.HashMap;

public class TopicsActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {

    /**
     * Extra keys; the two launch intents fill different keys, and initActivityViews reads all of
     * them with empty-string defaults.
     */
    private static final String KEY_TEACHER_ID = "KEY_TEACHER_ID";
	private static final String PERSON_MODEL_FLAG = "PERSON_MODEL_FLAG";
	private static final String LANGUAGE_FLAG = "PERSONE_MODEL_FLAG";
    private static final String KEY_TIME = "TIME";
    /**
     * Set only by the teacher launch intent; null selects the reservation path in onClick.
     */
    private PersoneModel personeModel;
    
    private TopicsAdapter adapter;
    private ExpandableListView topicsList;
    private TextView btnSelect;
    private String teacherId;
	private String language;
	private String time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);
    }

    public static Intent getLaunchIntent(Context context, PersoneModel teacher) {
    	Intent intent = new Intent(context, TopicsActivity.class);
    	
    	intent.putExtra(PERSON_MODEL_FLAG, teacher);
    	return intent;
    }
    
    public static Intent getLaunchIntent(Context context, String teacherId, String time, String language) {
    	Intent intent = new Intent(context, TopicsActivity.class);
    	intent.putExtra(KEY_TEACHER_ID, teacherId);
    	intent.putExtra(KEY_TIME, time);
    	intent.putExtra(LANGUAGE_FLAG, language);
    	
    	return intent;
    }

    @Override
    protected String getActionBarTitleString() {
        return getString(R.string.topics_activity_action_bar_title);
    }

    @Override
    protected void attachActivityViews() {
        topicsList = (ExpandableListView) findViewById(R.id.topicsList_TopicsActivity);
        topicsList.setEmptyView(findViewById(R.id.emptyTopics_TopicsActivity));
        btnSelect = (TextView) findViewById(R.id.topicsBtnSelect_TopicsActivity);
    }

    @Override
    protected void initActivityViews() {
        topicsList.setOnChildClickListener(this);
        btnSelect.setOnClickListener(this);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	personeModel = bundle.getParcelable(PERSON_MODEL_FLAG);
        	time = bundle.getString(KEY_TIME, "");
        	teacherId = bundle.getString(KEY_TEACHER_ID, "");
        	
        	// With the teacher launch no language extra is present, so the teacher's own language
        	// is used for the topic request.
        	language = bundle.getString(LANGUAGE_FLAG, "");
        	if (TextUtils.isEmpty(language) && personeModel != null) language = personeModel.getLanguage();
        }
        
        // The dialog is dismissed in both callbacks; the adapter stays null until success, which
        // the reservation path checks before using it.
        showWaitingDialog();
        NativeApi.getSharedInstance().getTopics(language, new NetworkListener<TopicResponse>(this, TopicResponse.class) {
            @Override
            public void onSuccess(TopicResponse responseObject) {
                super.onSuccess(responseObject);

                dismissWaitingDialog();

                adapter = new TopicsAdapter(TopicsActivity.this, responseObject);
                topicsList.setAdapter(adapter);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                dismissWaitingDialog();
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The checked state is kept by flat list position, which counts group headers and expanded
        // children together; for example, the first child of an expanded group 0 is flat index 1.
        // Returning true marks the click as handled.
        int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        parent.setItemChecked(index, true);
        return true;
    }

    @Override
    public void onClick(View v) {
        int position = topicsList.getCheckedItemPosition();

        // getCheckedItemPosition gives -1 when nothing is checked, and flat index 0 is the first
        // group header, so only a checked child gets past this test.
        if (position <= 0) {
            Toast.makeText(this, getString(R.string.topics_activity_toast_select), Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
	            case R.id.topicsBtnSelect_TopicsActivity:
	                // Converts the flat index back to group and child indices so the adapter can
	                // return the chosen topic string.
	                long packedPosition = topicsList.getExpandableListPosition(position);
	                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
	                int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
	                
	                // Reservation launch: book the slot with the teacher id and time and stop
	                // here; nothing is sent if the topics never loaded.
	                if (personeModel == null) {
	                	if (adapter != null) {
	                		String topic = adapter.getChild(groupPosition, childPosition);
	                		createReservation(topic);
	                	}
	                	
	               		break;
	                }
	                
	                // Teacher launch: place a call whose headers carry the topic and the caller's
	                // profile serialised as JSON with the custom PersoneModel serializer, keeping
	                // the call in the static CurrentCall field.
	                CallClient callClient = SinchWrapper.getInstance().getCallClient();
                	
                	HashMap<String,String> callParams = new HashMap<String, String>();
                	callParams.put("call_topic", adapter.getChild(groupPosition, childPosition));
                	
                	Gson gson = new GsonBuilder()
							.registerTypeAdapter(PersoneModel.class,new PersoneModelSerializer())
							.create();
					callParams.put("call_profile", gson.toJson(Storage.getInstance().getUserProfile()));
                	
                	CurrentCall.currentCall = callClient.callUser(personeModel.getId(), callParams);

	                // The topics screen finishes, so Back from the call screen does not land here.
	                startActivity(CallScreenActivity.getIntent(this, personeModel));
	                finish();
                	
	                break;
	            default:
	                break;
            }
        }
    }
    
    private void createReservation(String topic) {
		showWaitingDialog();
		// On success a confirmation dialog appears; on failure the server's error text is shown as
		// a toast and the screen stays open.
		NativeApi.getSharedInstance().createReservation(teacherId, topic, time, new NetworkListener<ReservationModel>(this, ReservationModel.class) {
			@Override
			public void onSuccess(ReservationModel responseObject) {
				super.onSuccess(responseObject);
				dismissWaitingDialog();
				
				alertDialog();
			}
			
			@Override
			public void onFailure(String errorMessage) {
				super.onFailure(errorMessage);
				dismissWaitingDialog();

				Toast.makeText(TopicsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    private void alertDialog() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	
    	alertDialog.setTitle(R.string.topics_activity_alert_title);
    	alertDialog.setMessage(R.string.topics_activity_alert_message);
    	
    	// Confirming acts like pressing Back, leaving the topics screen after the booking.
    	alertDialog.setPositiveButton(getString(R.string.topics_activity_alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
    	
    	alertDialog.show();
    }

}
