/*
 * Runs the app's main tabbed screen. A radio group switches among conversations, reservations and
 * profile fragments, and a tab-bar checkbox either opens the native-finding screen for students or
 * toggles online status for everyone else. initActivityViews reads the stored profile and then
 * branches: students go straight to initStudent, while others first refresh their profile and then
 * get either an activation dialog or initTeacher. Launch extras written by the static getLaunch*
 * factories are acted on both in initActivityViews and in onNewIntent, where they pick a tab, open
 * a chat or offer to add a reservation to the calendar. Badges are refreshed on resume and
 * whenever the local broadcast receiver, registered from onStart to onStop, reports an updated
 * chat.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.SinchClientService;
import com.DALLEVAN.gonative.service.WebSocketService;
import com.DALLEVAN.gonative.ui.activities.ChatActivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ConversationsFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.FavoritesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.FindNativesFirstFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.LanguagesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.NativesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.NotificationsFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.ReservationsFragment;
import com.DALLEVAN.gonative.utils.newdis.AppRater;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends BaseActivity
        {

    /**
     * Keys of the extras written by the static getLaunch* factories and read back by the
     * checkShow* helpers, onNewIntent and initActivityViews; USER_PROFILE plays the same flag role
     * as the SHOW_ keys.
     */
    private static final String SHOW_NOTIFICATION_TAG = "SHOW_NOTIFICATION";
    private static final String SHOW_RESERVATION_TAG = "SHOW_RESERVATION";
    private static final String SHOW_RESERVATION_FULLNAME_TAG = "SHOW_RESERVATION_FULLNAME";
    private static final String SHOW_RESERVATION_TIME_TAG = "SHOW_RESERVATION_TIME";
    private static final String SHOW_STUDENT_FIND_NATIVE_TAG = "SHOW_STUDENT_FIND_NATIVE";
    private static final String USER_PROFILE_TAG = "USER_PROFILE";
    private static final String SHOW_CHAT_TAG = "SHOW_CHAT";
    private static final String SENDER_ID_TAG = "SENDER_ID";
    /**
     * Free-minute threshold compared with getFreeMinutes(). initStudent picks the free-minutes
     * message only when the balance is strictly greater, for example 0.5 > 0.3.
     * showFirstStartDialog adds a title only when it is strictly smaller. So exactly 0.3 gets the
     * no-free-minutes message without a title.
     */
    private static final double MINIMAL_TIME_FOR_FREE_CALL = 0.3;


    /**
     * Its role is set by initStudent, where a click opens the find-natives screen, or by
     * initTeacher, where it is an online/offline toggle whose checked state follows the status the
     * server returns.
     */
    private CheckBox tabBarCheckBox;
    private RadioGroup tabBarRadioGroup;
    private BroadcastReceiver sinchBroadcaster;
    /**
     * Read from Storage in initActivityViews and later replaced by server responses; it stays null
     * until then, which is why onResume tests it before asking for the role.
     */
    private PersoneModel profile;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


        // Handles the local broadcast registered in onStart. The work runs on a new thread so the
        // database scan in updateBadges stays off the main thread; updateBadges posts its view
        // changes back through runOnUiThread.
        sinchBroadcaster = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                new Thread() {
                    @Override
                    public void run() {
                         // Only a true boolean extra triggers a refresh; an intent without the
                         // extra counts as false and is ignored.
                         Boolean isChatUpdated = intent.getBooleanExtra("com.controlj.copame.backend.COPAService.COPA_MSG", false);
                        if(isChatUpdated){

                            updateBadges();

                            // The conversation list is rebuilt only when ConversationsFragment is
                            // the fragment currently in the content container; other fragments are
                            // left untouched.
                            Fragment fragment = getCurrentFragment();

                            if(fragment instanceof ConversationsFragment){

                                ConversationsFragment conversationsFragment = (ConversationsFragment)fragment;
                                conversationsFragment.initViews();

                            }

                        }
                    }
                }.start();
            }
        };

        AppRater.app_launched(this);
    }

    /**
     * Identifies the analytics people profile by a role string, not by user, so all students share
     * one identity and all natives share another. Push handling is registered with the app's
     * sender id, and a pending survey, if any, is shown over this activity.
     */
    private void setMixPanelType(PersoneModel perfil){

        MixpanelAPI mixpanel = GoNativeApp.getMixpanel();
        MixpanelAPI.People people = mixpanel.getPeople();

        String type = perfil.isStudent()?getString(R.string.student_name):getString(R.string.native_name);

        people.identify(type);
        people.initPushHandling(getString(R.string.app_google_sender_id)
        );
        people.showSurveyIfAvailable(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-students get their online status re-read from the server on each resume. Students
        // skip this because their checkbox is only a navigation button.
        if(profile!=null&&!profile.isStudent())
            updateTeacherState();

        // Badges and server settings are refreshed on every resume, whatever the role.
        updateBadges();

        updateSettings();
    }

    /**
     * Uses the background callbacks, so checkbox changes are posted with runOnUiThread while
     * Storage is written from the callback thread. A returned status of 1 checks the box and any
     * other value unchecks it. A failed request forces offline both on screen and in Storage.
     */
    private void updateTeacherState(){
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {


            @Override
            public void onSuccessBackground(PersoneModel responseObject) {

                if (responseObject != null){
                    final boolean checked = responseObject.getStatus() == 1;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabBarCheckBox.setChecked(checked);
                        }
                    });


                    Storage.getInstance().setUserOnline(checked);
                }
            }

            @Override
            public void onFailureBackground(String errorMessage) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tabBarCheckBox.setChecked(false);
                    }
                });

                Storage.getInstance().setUserOnline(false);

            }

        });

    }

            /**
             * Set in attachActivityViews; updateBadges dereferences both without a null check, so
             * it relies on that lookup having happened.
             */
            private TextView badgeMessage;
            private TextView badgeProfile;

    /**
     * The message badge counts chats with unread messages, not messages: three chats with 5, 0 and
     * 2 new messages give a badge of 2. It can be called from any thread because views change only
     * inside runOnUiThread.
     */
    private void updateBadges(){

        ArrayList<IIPChat> chats = DbManager.getInstance().getAllChats();
        int count = 0;

        for(IIPChat chat : chats){
            if(chat.getNewMessagesCount()>0){
                count++;
            }
        }

        final int value = count;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Re-read from Storage here rather than taken from the field, so the most recently
                // saved copy decides which badge rule applies.
                final PersoneModel profile = Storage.getInstance().getUserProfile();

                if(value > 0){
                    badgeMessage.setVisibility(View.VISIBLE);
                    badgeMessage.setText( Integer.toString(value));
                }
                else{
                    badgeMessage.setVisibility(View.INVISIBLE);
                }

                // Students: the profile badge just flags an unfilled profile. Everyone else,
                // including the case of no stored profile, asks the server for notifications
                // before deciding.
                if(profile != null && profile.isStudent()){
                    if(profile.isProfileFilled()){
                        badgeProfile.setVisibility(View.INVISIBLE);
                    }
                    else{
                        badgeProfile.setVisibility(View.VISIBLE);
                    }
                }else{

                    NativeApi.getSharedInstance().getNotifications(new NetworkListener<NotificationResponse>(
                            NotificationResponse.class)
                    {

                                @Override
                                public void onSuccessBackground(final NotificationResponse responseObject) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hidden only when the profile is filled and the
                                            // notification list is empty; a filled profile with
                                            // one notification still shows the badge, as does a
                                            // null response.
                                            if(profile!=null&&profile.isProfileFilled()&&responseObject!=null && responseObject.size() == 0){
                                                badgeProfile.setVisibility(View.INVISIBLE);
                                            }
                                            else{
                                                badgeProfile.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }


                                @Override
                                public void onFailureBackground(String errorMessage) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Without a notification count, only the
                                            // filled-profile test decides the badge.
                                            if(profile!=null&&profile.isProfileFilled()){
                                                badgeProfile.setVisibility(View.INVISIBLE);
                                            }
                                            else{
                                                badgeProfile.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }

                            });


                }
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so chat updates reach the badges only while the
        // activity is started; onResume covers anything missed in between.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(sinchBroadcaster, new
                        IntentFilter("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED"));

    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sinchBroadcaster);
        super.onStop();
    }

    @Override
    protected String getActionBarTitleString() {
        // Empty default title; each show*Fragment method sets its own title on the action bar.
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles intents delivered to an existing instance, such as the notifications intent with
     * CLEAR_TOP and SINGLE_TOP. A return from the Twitter OAuth flow is recognised by the callback
     * URL prefix. Otherwise the same extras as at start-up are checked, but the find-native flag
     * is tested first, and only here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(getString(R.string.app_twitter_callback_url))) {
            String verifier = uri.getQueryParameter(getString(R.string.app_twitter_oauth_verifier));
            // The verifier is handed over only if ProfileFragment is on screen; with any other
            // fragment it is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_MainActivity);
            if (fragment instanceof ProfileFragment) {
                ProfileFragment profileFragment = ((ProfileFragment) fragment);
                profileFragment.twitterVerify(verifier);

            }
        } else if (intent.getExtras() != null) {

            boolean showFragment = intent.getExtras().getBoolean(SHOW_STUDENT_FIND_NATIVE_TAG, false);
            if (showFragment && tabBarCheckBox!=null){
                // Clicking runs whichever listener the role installed: the find-natives screen for
                // students, the online toggle for teachers.
                tabBarCheckBox.performClick();
            }else if(checkShowProfile(intent))
            {
                if (tabBarRadioGroup!=null){
                    tabBarRadioGroup.check(R.id.myProfile_MainActivity);
                }
            }else if(checkShowNotifications(intent))
            {
                if (tabBarRadioGroup!=null){
                    // Checking the profile tab first shows the profile fragment through the radio
                    // listener. The notifications fragment then replaces it, leaving the profile
                    // tab selected, and back returns to the profile.
                    tabBarRadioGroup.check(R.id.myProfile_MainActivity);
                    showNotificationsFragment();
                }
            }else if(checkShowChat(intent) && intent.getExtras()!=null)
            {
                startChat(intent);
            }
            else if (checkShowReservation(intent))
            {
                // A time of 0 or less, which is also the default when the extra is missing, skips
                // the calendar offer but still switches to the reservations tab.
                Long timeInMillis = intent.getExtras().getLong(SHOW_RESERVATION_TIME_TAG, 0);
                String fullname = "";
                if (timeInMillis > 0) {
                    fullname = intent.getExtras().getString(SHOW_RESERVATION_FULLNAME_TAG);
                    showCalendarDialog(fullname, timeInMillis);
                }


                if (tabBarRadioGroup!=null){
                    tabBarRadioGroup.check(R.id.reservations_MainActivity);
                }


            }

        }
    }

    /**
     * Plain launch with no extras, so neither onNewIntent nor initActivityViews takes any
     * extra-driven action.
     */
    public static Intent getLaunchIntent(Context context)
    {
        return new Intent(context, MainActivity.class);
    }


    /**
     * Only onNewIntent reads this flag; on a fresh start initActivityViews ignores it, and
     * students land on the find-natives screen anyway.
     */
    public static Intent getLaunchIntentStudentFindNative(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(SHOW_STUDENT_FIND_NATIVE_TAG, true);
        return intent;
    }

    /**
     * The only factory that sets CLEAR_TOP | SINGLE_TOP, so an existing instance at the top of the
     * task receives it through onNewIntent instead of being recreated.
     */
    public static Intent getLaunchIntentNotifications(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SHOW_NOTIFICATION_TAG,true);
        return intent;
    }
    public static Intent getLaunchIntentUserProfile(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(USER_PROFILE_TAG,true);
        return intent;
    }

    /**
     * senderId is the user id looked up by startChat; an empty id makes startChat do nothing.
     */
    public static Intent getLaunchChat(Context context, String senderId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(SHOW_CHAT_TAG,true);
        intent.putExtra(SENDER_ID_TAG, senderId);
        return intent;
    }

    /**
     * timeInMillis must be positive for the calendar dialog to appear; fullname becomes the name
     * inside the calendar event text.
     */
    public static Intent getLaunchReservation(Context context, String fullname, long timeInMillis){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(SHOW_RESERVATION_TAG,true);
        intent.putExtra(SHOW_RESERVATION_FULLNAME_TAG,fullname);
        intent.putExtra(SHOW_RESERVATION_TIME_TAG,timeInMillis);
        return intent;

    }



    /**
     * Only looks up views; listeners and role-specific behaviour are wired in initActivityViews.
     */
    @Override
    protected void attachActivityViews() {
        tabBarRadioGroup = (RadioGroup)findViewById(R.id.tabBarRadioGroup_MainActivity);
        tabBarCheckBox = (CheckBox)findViewById(R.id.tabBarCheckBox_MainActivity);

        badgeMessage = (TextView)findViewById(R.id.textViewMsgCountBadge_TabItem);
        badgeProfile = (TextView)findViewById(R.id.textViewProfileBadge_TabItem);
    }


    @Override
    protected void initActivityViews() {
        // Only a button that is actually checked swaps the fragment. The null test covers
        // check(-1) from showFindNativesFragment, where no button matches the id.
        tabBarRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
                if(radioButton!=null&&radioButton.isChecked()){
                    if(checkedId==R.id.conversations_MainActivity)
                    {
                        showConversationsFragment();

                    }
                    else if( checkedId == R.id.reservations_MainActivity){
                        showReservationsFragment();
                    }
                    else if(checkedId==R.id.myProfile_MainActivity)
                    {
                        showMyProfileFragment();
                    }

                }
            }
        });

        // A profile is expected to be in Storage already; isStudent() is called on it without a
        // null check.
        profile = Storage.getInstance().getUserProfile();

        // Non-students wait behind a progress dialog while their profile is refreshed, and the
        // role-specific setup starts only from the callback.
        if(!profile.isStudent()){

            showWaitingDialog();

            NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(this, PersoneModel.class) {

                @Override
                public void onSuccess(PersoneModel responseObject) {
                    dismissWaitingDialog();
                    if(responseObject!=null){
                        profile = responseObject;
                        Storage.getInstance().saveUserProfile(profile);
                    }
                    // Whichever tab a launch intent chose, the activation check and the teacher
                    // set-up run; initTeacher keeps that tab.
                    if (!profile.isActivated()) {
                        showNativeReviewDialog();
                    } else {
                        initTeacher();
                    }
                }
                @Override
                public void onFailure(String errorMessage) {
                    // A failed refresh falls back to the profile already read from Storage for the
                    // activation check.
                    dismissWaitingDialog();
                    if (!profile.isActivated()) {
                        showNativeReviewDialog();
                    } else {
                        initTeacher();
                    }

                }
            });

        }else {

            initStudent();
        }

        // Launch extras are checked in a fixed order: profile, notifications, chat, reservation.
        // Only the first match is acted on. A tab chosen here stays when the teacher profile
        // callback runs initTeacher.
        if(checkShowProfile(getIntent())) {
            if (tabBarRadioGroup!=null){
                tabBarRadioGroup.check(R.id.myProfile_MainActivity);
            }
        }else if(checkShowNotifications(getIntent())) {
            if (tabBarRadioGroup!=null){
                tabBarRadioGroup.check(R.id.myProfile_MainActivity);
                showNotificationsFragment();
            }
        }
        else if(checkShowChat(getIntent()) && getIntent().getExtras()!=null)
        {
            startChat(getIntent());
        }
        else if (checkShowReservation(getIntent()))
        {
            Long timeInMillis = getIntent().getExtras().getLong(SHOW_RESERVATION_TIME_TAG, 0);
            String fullname = "";
            if (timeInMillis > 0) {
                fullname = getIntent().getExtras().getString(SHOW_RESERVATION_FULLNAME_TAG);
                showCalendarDialog(fullname, timeInMillis);
            }

            if (tabBarRadioGroup!=null){
                tabBarRadioGroup.check(R.id.reservations_MainActivity);
            }
        }
    }

    /**
     * Each successful response overwrites the stored settings; this method adds no failure
     * handling of its own.
     */
    private void updateSettings(){
        NativeApi.getSharedInstance().getSettings(new NetworkListener<SettingsResponse>(this,SettingsResponse.class) {

            @Override
            public void onSuccess(SettingsResponse responseObject) {
                Storage.getInstance().saveSettings(responseObject);
            }
        });
    }

    /**
     * Opens the chat with the sender from the local database. When no chat exists yet, the
     * sender's user record is fetched and a chat row is created. The row is then read back by
     * receiver id, so ChatActivity gets the stored row rather than the unsaved object.
     */
    private void startChat(Intent intent){
        String senderId =  intent.getExtras().getString(SENDER_ID_TAG);
        // An empty or missing sender id leaves the screen unchanged.
        if(!TextUtils.isEmpty(senderId)) {
            IIPChat chat = DbManager.getInstance().getChatWithReceiver(senderId);
            if(chat==null){

                NativeApi.getSharedInstance().getUser(senderId, new NetworkListener<PersoneModel>(PersoneModel.class) {


                    @Override
                    public void onSuccessBackground(PersoneModel personeModel) {

                        // A null user from the server means no chat is created and nothing opens.
                        if(personeModel!=null){
                            IIPChat chat = new IIPChat();
                            chat.setReceiverId(personeModel.getId());
                            chat.setReceiverName(personeModel.getFullName());
                            chat.setReceiverPhoto(personeModel.getImageUri());
                            DbManager.getInstance().createOrUpdateChat(chat);
                            chat = DbManager.getInstance().getChatWithReceiver(personeModel.getId());
                            startActivity(ChatActivity.getLaunchIntent(
                                    MainActivity.this, chat));
                        }

                    }
                });
            }else{
                startActivity(ChatActivity.getLaunchIntent(MainActivity.this, chat));
            }
        }
    }

    /**
     * Each checkShow* helper returns false for a null intent or one with no extras, so callers can
     * pass getIntent() without checking it.
     */
    private boolean checkShowReservation(Intent intent) {
        boolean showReservation = false;
        if(intent!=null&&intent.getExtras()!=null) {
            showReservation = intent.getBooleanExtra(SHOW_RESERVATION_TAG, false);
        }
        return showReservation;
    }

            /**
             * Same rule for the chat flag; the sender id itself is read later in startChat.
             */
            private boolean checkShowChat(Intent intent) {
                boolean showChat = false;
                if(intent!=null&&intent.getExtras()!=null) {
                    showChat = intent.getBooleanExtra(SHOW_CHAT_TAG, false);
                }
                return showChat;
    }
    /**
     * True only when the notifications factory set its flag; callers then check the profile tab
     * before showing notifications.
     */
    private boolean checkShowNotifications(Intent intent) {
        boolean showNotification = false;
        if(intent!=null&&intent.getExtras()!=null) {
            showNotification = intent.getBooleanExtra(SHOW_NOTIFICATION_TAG, false);
        }
        return showNotification;
    }

    /**
     * Reads the USER_PROFILE flag; callers test it before the other flags, so it wins when several
     * are set.
     */
    private boolean checkShowProfile(Intent intent) {
        boolean showProfile = false;
        if(intent!=null&&intent.getExtras()!=null) {
            showProfile = intent.getBooleanExtra(USER_PROFILE_TAG, false);
        }
        return showProfile;
    }

    /**
     * Starts both background services and tags analytics, then refreshes the profile. The
     * first-start dialog is considered only once email is confirmed. An unconfirmed student sees
     * the verify dialog on every start, and the first-start flag stays set until then.
     */
    private void initStudent() {

        startService(new Intent(this, WebSocketService.class));
        startService(new Intent(this, SinchClientService.class));
        setMixPanelType(profile);
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(this, PersoneModel.class) {
            @Override
            public void onSuccess(PersoneModel responseObject) {

                if(responseObject!=null){
                    profile = responseObject;
                    Storage.getInstance().saveUserProfile(profile);

                    if(!profile.isEmailConfirmed()){
                        showEmailVerifyDialog();
                    }else if(Storage.getInstance().isFirstStart()) {
                        String message;
                        if (profile.getFreeMinutes() > MINIMAL_TIME_FOR_FREE_CALL) {
                            message = getString(R.string.first_start_dialog_free_minutes_message);
                        } else {
                            message = getString(R.string.first_start_dialog_no_free_minutes_message);
                        }

                        showFirstStartDialog(message);

                    }
                }
            }
        });


        // Here the checkbox acts as a plain button: each click reloads the find-natives screen,
        // which is also shown straight away below.
        tabBarCheckBox.setBackgroundResource(R.drawable.natives_icon_student_orage);
        tabBarCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindNativesFragment();
            }
        });

        showFindNativesFragment();
    }

    /**
     * The first-start flag is cleared only by pressing OK. Because the dialog cannot be cancelled,
     * the message keeps returning on later starts until it is acknowledged.
     */
    private void showFirstStartDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_TRADITIONAL);
        if(profile.getFreeMinutes() < MINIMAL_TIME_FOR_FREE_CALL) {
            builder.setTitle(getString(R.string.first_start_dialog_title));
        }
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Storage.getInstance().setIsFirstStart(false);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * OK only dismisses the dialog. The other button asks the server to resend the confirmation
     * and reports the outcome in a toast, hiding the waiting dialog in both cases.
     */
    private void showEmailVerifyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(getString(R.string.email_not_verified_dialog)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.resend_confirmation,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWaitingDialog();
                NativeApi.getSharedInstance().resendEmailConfirmationRequest(new NetworkListener<SuccessModel>(MainActivity.this,SuccessModel.class) {
                    @Override
                    public void onSuccess(SuccessModel responseObject) {
                        dismissWaitingDialog();
                        Toast.makeText(MainActivity.this,R.string.message_succes_resend_dialog, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        dismissWaitingDialog();
                        Toast.makeText(MainActivity.this,R.string.message_error_resend_dialog,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs only after the activation check passes. Unlike initStudent, it shows the checkbox and
     * at once sends the locally stored online flag to the server, then lets the returned status
     * set the box.
     */
    private void initTeacher(){

        startService(new Intent(this, WebSocketService.class));
        startService(new Intent(this, SinchClientService.class));

        setMixPanelType(profile);

        tabBarCheckBox.setVisibility(View.VISIBLE);
        if(!profile.isEmailConfirmed()){
            showEmailVerifyDialog();
        }
        //state
        boolean checked = Storage.getInstance().isUserOnline();
        setTeacherOnline(checked);

        tabBarCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tabBarCheckBox.isChecked();
                setTeacherOnline(checked);
            }
        });

        // getCheckedRadioButtonId() returns -1 when nothing is checked; only then does
        // reservations become the default tab.
        if(tabBarRadioGroup.getCheckedRadioButtonId() < 0)
        {
            tabBarRadioGroup.check(R.id.reservations_MainActivity);
        }
    }

    //change teacher state
    private void setTeacherOnline(final boolean checked){

        showWaitingDialog(null, true);

        NativeApi.getSharedInstance().putUserOnline(profile.getId(), (checked)?"1":"0", new NetworkListener<PersoneModel>(this, PersoneModel.class) {
            @Override
            public void onSuccess(PersoneModel responseObject) {

                if(responseObject!=null){
                    final boolean checked = responseObject.getStatus() == 1;
                    tabBarCheckBox.setChecked(checked);
                    Storage.getInstance().setUserOnline(checked);
                }

                dismissWaitingDialog();
                super.onSuccess(responseObject);
            }

            @Override
            public void onFailure(String errorMessage) {

                dismissWaitingDialog();
                tabBarCheckBox.setChecked(false);
                Storage.getInstance().setUserOnline(false);
                super.onFailure(errorMessage);
            }
        });

    }

    /**
     * Each show*Fragment method creates a new fragment instance and swaps it in without a back
     * stack, so back navigation comes from the explicit mapping in onBackPressed.
     */
    private void showConversationsFragment() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.chat_activity_actionbar_color)));
            setActionBarTitleId(R.string.chat_activity_action_bar_title);
            actionBar.show();
        }
        Fragment fragment = new ConversationsFragment();
        replaceFragmentWithoutBackStack(fragment);
    }

    private void showReservationsFragment(){
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.chat_activity_actionbar_color)));
                setActionBarTitleId(R.string.reservation_fragment_action_bar_title);
                actionBar.show();
            }
            Fragment fragment = new ReservationsFragment();
            replaceFragmentWithoutBackStack(fragment);

    }


    /////////////////////////////////////////////////////////////////////////STUDENT FRAGMENTS

    public void showFindNativesFragment() {
        // Clears the tab selection so no tab is highlighted; checking any tab afterwards, even the
        // previous one, fires the radio listener again.
        tabBarRadioGroup.check(-1);
        if (getSupportActionBar() != null) {
            // This is the only screen that hides the action bar; every other show* method shows it
            // again.
            getSupportActionBar().hide();
        }
        Fragment fragment = new FindNativesFirstFragment();
        replaceFragmentWithoutBackStack(fragment);
    }

    public void showNotificationsFragment() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.notifications_fragment_actionbar_color)));

            setActionBarTitleId(R.string.notifications_fragment_action_bar_title);
            actionBar.show();
        }
        Fragment fragment = new NotificationsFragment();
        replaceFragmentWithoutBackStack(fragment);
    }

    public void showFavoritesFragment() {
        Fragment fragment = new FavoritesFragment();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.chat_activity_actionbar_color)));
            setActionBarTitleId(R.string.favorites_fragment_action_bar_title);
            actionBar.show();
        }
        replaceFragmentWithoutBackStack(fragment);
    }

    public void showLanguagesFragment() {
        Fragment fragment = new LanguagesFragment();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.language_fragment_actionbar_color)));
            setActionBarTitleId(R.string.language_fragment_action_bar_title);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.show();
        }
        replaceFragmentWithoutBackStack(fragment);
    }

    /**
     * language must not be null: its name prefixes the title, so a language named X gives "X "
     * followed by the natives title string. The up arrow enabled here goes through
     * onOptionsItemSelected to onBackPressed, which returns to the languages list.
     */
    public void showNativesFragment(LanguageModel language) {
        Fragment fragment = new NativesFragment();
        ((NativesFragment)fragment).setLanguage(language);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.natives_fragment_actionbar_color)));
            setActionBarTitle(  language.getName() + " " + getString(R.string.natives_fragment_action_bar_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
        replaceFragmentWithoutBackStack(fragment);
    }

    public void showMyProfileFragment() {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_bar));
            setActionBarTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.show();
        }
        Fragment fragment = new ProfileFragment();
        replaceFragmentWithoutBackStack(fragment);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state has been saved, for
     * example from network callbacks or onNewIntent; such a change may be lost if the activity is
     * recreated.
     */
    private void replaceFragmentWithoutBackStack(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_MainActivity, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns whatever occupies the content container; the broadcast receiver thread uses it to
     * decide whether to refresh the conversations.
     */
    private Fragment getCurrentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.content_MainActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home arrow uses the same mapping as the back key, so sub-screens return to their
            // parent rather than leaving the activity.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sub-screens return to their parent: favorites and notifications go to the profile, languages
     * to find-natives, and natives to languages. Any other fragment, including the tab roots,
     * falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_MainActivity);
        if (fragment instanceof FavoritesFragment) {
            showMyProfileFragment();
        } else if (fragment instanceof LanguagesFragment) {
            showFindNativesFragment();
        } else if (fragment instanceof NativesFragment) {
            showLanguagesFragment();
        } else if (fragment instanceof NotificationsFragment) {
            showMyProfileFragment();
        }else{
            super.onBackPressed();
        }

    }




    /**
     * Shown to a non-student whose account is not activated. OK finishes the activity, and the
     * other button opens profile editing with the current profile. initTeacher does not run on
     * this path, so the services and online toggle are not set up.
     */
    private void showNativeReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(getString(R.string.main_activity_alert_dialog_account_is_not_activated)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.modify_profile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(ProfileEditActivity.getLaunchIntent(MainActivity.this, profile));
            }
        });
        AlertDialog alert =builder.create();
        alert.show();
    }

    /**
     * Builds an insert-event intent for the system calendar. The event begins at timeInMillis and
     * ends 30 minutes later (30 * 60 * 1000 = 1,800,000 ms), is marked busy, and uses the same
     * text for title and description.
     */
    private void onScheduleToCalendarClick(String nativeName, long timeInMillis){

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);

        String calendarText = getResources().getString(R.string.text_call_with)
                + " "
                + nativeName
                + " "
                + getResources().getString(R.string.text_on_native);

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        cal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                        cal.getTimeInMillis() + 30 * 60 * 1000)
                .putExtra(CalendarContract.Events.TITLE,
                        calendarText)
                .putExtra(CalendarContract.Events.DESCRIPTION, calendarText)
                .putExtra(CalendarContract.Events.AVAILABILITY,
                        CalendarContract.Events.AVAILABILITY_BUSY);
        startActivityForResult(intent, 42);
    }

    /**
     * Builds a custom two-button view. OK hands off to the calendar insert. Cancel restarts
     * MainActivity with a plain intent and finishes this instance, so the new one sees no
     * reservation extras and does not show this dialog again.
     */
    private void showCalendarDialog(final String nativeName, final long time){
        View dialogView = View.inflate(this, R.layout.dialog_buttons,null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.text_add_call_time_to));

        Button buttonOk = (Button)dialogView.findViewById(R.id.button_dialog_button_ok);
        buttonOk.setText(R.string.text_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleToCalendarClick(nativeName,time);
                alertDialog.dismiss();
            }
        });

        Button buttonCancel = (Button)dialogView.findViewById(R.id.button_dialog_button_cancel);
        buttonCancel.setText(R.string.text_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(MainActivity.getLaunchIntent(MainActivity.this));
                MainActivity.this.finish();

            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
        // The dialog's message view exists only after show(), so centring and colouring happen
        // afterwards.
        TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(getResources().getColor(R.color.color_text_grey));
    }
}
