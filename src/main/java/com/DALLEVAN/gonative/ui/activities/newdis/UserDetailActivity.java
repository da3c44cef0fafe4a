/*
 * Shows another user's profile (photo, background, name, rating, location, hourly rate, language,
 * about, interests, experience and a list of reviews) and offers video, chat, scheduling, call and
 * favorite actions. The profile model either arrives whole in the launch intent or is fetched by
 * id, and initActivityView fills every view from it once it is available. Chat goes through
 * checkMessaging, which reads the stored profile's blocked and allowed lists or asks the server,
 * and validateState then maps the state number to an action. Calling checks the stored balance,
 * refreshes the profile and opens the topics screen, or falls back to a dialog offering scheduling
 * or messaging. Scheduling runs from the date picker to onDateSet and then the time dialog.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.MessagingStateModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.ui.activities.ChatActivity;
import com.DALLEVAN.gonative.ui.adapters.UserCommentsAdapter;
import com.DALLEVAN.gonative.ui.fragments.dialogs.StudentScheduleTimeDialog;
import com.DALLEVAN.gonative.utils.newdis.MessagingRequestDialog;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is itself the click listener for the four header buttons and the listener for the
 * date picker created in onCreate.
 */
public class UserDetailActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    /**
     * Intent extra key holding a parcelable PersoneModel for getLaunchIntent, or a String id for
     * getLaunchIntentWithLoading; onCreate picks the matching getter from the flag below.
     */
    private static final String PERSONE_MODEL_FLAG = "PERSONE_MODEL_FLAG";
    /**
     * Absent from intents built by getLaunchIntent, so getBooleanExtra falls back to false and the
     * parcel path is used.
     */
    private static final String SHOULD_LOAD_PERSON_DATA_FLAG = "SHOULD_LOAD_PERSON_DATA_FLAG";
    private static final String DIALOG_DATEPICKER_TAG = "UserDetailActivity.DIALOG_DATEPICKER_TAG";
    private static final String DIALOG_SCHEDULE_TIME = "UserDetailActivity.DIALOG_SCHEDULE_TIME";

    /**
     * All these views are looked up in the header view inflated in attachActivityViews, not in the
     * activity's own layout.
     */
    private ImageView photo, btnVideo, chatButton, scheduleButton, callButton;
    private TextView name, location, language, titleAbout, userAbout, titleInterests, userInterests, titleReviews, profileTax,
            userExperience, userExperienceTitle;
    private RatingBar ratingBar;
    /**
     * Replaced wholesale by the loaded model in onCreate and by the refreshed model in userCall;
     * every action reads its id from here.
     */
    private PersoneModel personeModel;
    private ListView commentList;
    private LinearLayout background;
    /**
     * Created before initActivityView runs, because that method hands it to the comment list.
     */
    private UserCommentsAdapter userCommentsAdapter;
    /**
     * Created once in onCreate with today's date as the initial selection and reused by both the
     * schedule dialog and the chooser dialog.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * True only in the loading path; initActivityViews reads it to hold off filling views until
     * the server responds.
     */
    private boolean shouldLoadPersonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_user_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_bar));
            getSupportActionBar().show();
        }
        Calendar c = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                false);

        shouldLoadPersonData = getIntent().getBooleanExtra(SHOULD_LOAD_PERSON_DATA_FLAG, false);
        if (shouldLoadPersonData) {
            // A placeholder model that holds only the id, so getId works for the request below
            // before the real data arrives.
            personeModel = new PersoneModel();
            personeModel.setId(getIntent().getStringExtra(PERSONE_MODEL_FLAG));
            showWaitingDialog();
            // In the loading path the views are filled only from onSuccess, because
            // initActivityViews skips that path. If the request fails, its error is shown and the
            // screen closes.
            NativeApi.getSharedInstance().getUser(personeModel.getId(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                @Override
                public void onSuccess(PersoneModel responseObject) {
                    dismissWaitingDialog();
                    personeModel = responseObject;
                    // The adapter is built from the loaded model's comments before
                    // initActivityView, which attaches it to the list.
                    userCommentsAdapter = new UserCommentsAdapter(UserDetailActivity.this, personeModel.getComments());
                    initActivityView();
                }

                @Override
                public void onFailure(String errorMessage) {
                    dismissWaitingDialog();
                    Toast.makeText(UserDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
        else {
            // Precondition: the intent came from getLaunchIntent, so this extra is a PersoneModel
            // and the next line can read its comments.
            personeModel = getIntent().getParcelableExtra(PERSONE_MODEL_FLAG);
            userCommentsAdapter = new UserCommentsAdapter(UserDetailActivity.this, personeModel.getComments());
        }
    }

    /**
     * Builds an intent that carries the full model, so the screen can show it without a network
     * request.
     */
    public static Intent getLaunchIntent(Context context, PersoneModel personeModel) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(PERSONE_MODEL_FLAG, personeModel);
        return intent;
    }

    /**
     * Stores the bare id under the same key as the model and sets the loading flag, so onCreate
     * fetches the profile by this id.
     */
    public static Intent getLaunchIntentWithLoading(Context context, String personeId) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(PERSONE_MODEL_FLAG, personeId);
        intent.putExtra(SHOULD_LOAD_PERSON_DATA_FLAG, true);
        return intent;
    }

    @Override
    protected String getActionBarTitleString() {
        return "";
    }

    @Override
    protected void attachActivityViews() {
        // The header and footer are inflated without a parent and attached to the list, so the
        // profile scrolls together with the reviews. They are added here, before initActivityView
        // calls setAdapter, because older ListView versions require headers to be added before the
        // adapter is set.
        commentList = (ListView) findViewById(R.id.commentList_UserDetailActivity);
        View headerView = getLayoutInflater().inflate(R.layout.activity_favorite_user_info_header, null, false);
        View footerView = getLayoutInflater().inflate(R.layout.activity_favorite_user_info_footer, null, false);
        photo = (ImageView) headerView.findViewById(R.id.profilePhoto_FavoriteUserInfoActivity);
        name = (TextView) headerView.findViewById(R.id.profileName_FavoriteUserInfoActivity);
        ratingBar = (RatingBar) headerView.findViewById(R.id.profileRatingBar_FavoriteUserInfoActivity);
        location = (TextView) headerView.findViewById(R.id.profileLocation_FavoriteUserInfoActivity);
        profileTax = (TextView) headerView.findViewById(R.id.profileTax_FavoriteUserInfoActivity);
        language = (TextView) headerView.findViewById(R.id.profileLanguage_FavoriteUserInfoActivity);
        titleAbout = (TextView) headerView.findViewById(R.id.textTitleAbout_UserDetailActivity);
        userAbout = (TextView) headerView.findViewById(R.id.editUserAbout_FavoriteUserInfoActivity);
        titleInterests = (TextView) headerView.findViewById(R.id.textTitleInterests_UserDetailActivity);
        userInterests = (TextView) headerView.findViewById(R.id.interests_UserDetailActivity);
        titleReviews = (TextView) headerView.findViewById(R.id.textTitleReviews_UserDetailActivity);
        btnVideo = (ImageView) headerView.findViewById(R.id.btnVideo_FavoriteUserInfoActivity);
        chatButton = (ImageView) headerView.findViewById(R.id.userChat_FavoriteUserInfoActivity);
        scheduleButton = (ImageView) headerView.findViewById(R.id.userCalendar_FavoriteUserInfoActivity);
        callButton = (ImageView) headerView.findViewById(R.id.userCall_FavoriteUserInfoActivity);
        background = (LinearLayout) headerView.findViewById(R.id.profileBg_FavoriteUserInfoActivity);
        userExperience = (TextView) headerView.findViewById(R.id.expirienceEdit_UserDetailActivity);
        userExperienceTitle = (TextView) headerView.findViewById(R.id.textExpirience_UserDetailActivity);

        commentList.addHeaderView(headerView);
        commentList.addFooterView(footerView);

    }

    @Override
    protected void initActivityViews() {
        // In the loading path personeModel holds only an id at this point, so filling the views is
        // left to the request's onSuccess.
        if (!shouldLoadPersonData) {
            initActivityView();
        }
    }

    /**
     * Fills the header from personeModel and attaches the click listeners and the comment adapter;
     * callers must have set both personeModel and userCommentsAdapter first.
     */
    protected void initActivityView() {

        // Image URIs in the model are relative and are appended to the API base URL.
        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + personeModel.getImageUri(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first calls onResponse immediately with a null
                        // bitmap when the image is not cached, then calls it again once the image
                        // loads, so only a non-null bitmap is applied.
                        if (response.getBitmap() != null) {
                            photo.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        photo.setImageResource(R.drawable.image_temp_photo);
                    }
                });

        // Background load errors are ignored, so the layout's own background stays in place.
        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + personeModel.getBackgroundUri(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            background.setBackgroundDrawable(bitmapDrawable);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        name.setText(personeModel.getFullName());

        ratingBar.setRating(personeModel.getRating());

        location.setText(personeModel.getLocation());

        name.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        location.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        language.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        userAbout.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        userInterests.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        userExperience.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        titleReviews.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        titleAbout.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        titleInterests.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        userExperienceTitle.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());

        // The model stores a per-minute cost and the label shows an hourly one: 0.5 per minute is
        // formatted as 30.0. A zero or negative cost leaves the label as the layout defines it.
        double cost = personeModel.getCostPerMinute();
        if (cost > 0) {
            profileTax.setText(String.format(getString(R.string.profile_fragment_hr), 60 * cost));
            profileTax.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        }

        // getDisplayLanguage returns the code itself when the platform has no name for it, so a
        // "cmn" result is replaced with a string resource and any other result is shown as
        // returned.
        if (parseLanguageCode().equals("cmn")){
            language.setText(R.string.favorite_user_info_mandarin_chinese);
        } else {
            language.setText(parseLanguageCode());
        }
        userAbout.setText(personeModel.getAbout());
        userInterests.setText(personeModel.getInterest());
        userExperience.setText(personeModel.getNativeExperience());

        btnVideo.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // The selected state marks the call button as usable: the person must be online and have
        // status 1, the same test that onClick applies before calling.
        if (personeModel.isOnline() && personeModel.getStatus() == 1) {
            callButton.setSelected(true);
        }
        else {
            callButton.setSelected(false);
        }

        commentList.setAdapter(userCommentsAdapter);
    }

    /**
     * Builds a locale from the model's language code with an empty country and returns its name in
     * the device's default locale; for example "en" becomes "English" on an English device.
     */
    private String parseLanguageCode() {
        Locale locale = new Locale(personeModel.getLanguage(), "");
        return locale.getDisplayLanguage();
    }


    @Override
    public void onClick(View v) {
        // All four buttons share this listener, so the view id picks the action.
        switch (v.getId()) {
            case R.id.btnVideo_FavoriteUserInfoActivity:
                // A null video path shows a toast instead of starting a viewer.
                if (personeModel.getIntroductionVideo() != null) {
                    playVideo(NativeApi.getBaseUrl() + personeModel.getIntroductionVideo());
                } else {
                    Toast.makeText(UserDetailActivity.this, getString(R.string.favorite_user_toast_video), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.userChat_FavoriteUserInfoActivity:
                checkMessaging();
                break;
            case R.id.userCalendar_FavoriteUserInfoActivity:
                showScheduleDialog();
                break;
            case R.id.userCall_FavoriteUserInfoActivity:
                // Tested against the model as it was last loaded; userCall asks the server again
                // before actually starting a call.
                if (personeModel.getStatus() == 1 && personeModel.isOnline()) {
                    userCall();
                } else {
                    showChooserDialog();
                }
                break;
        }
    }

    /**
     * Shows the reservation cost from the stored settings before the date picker opens. The dialog
     * cannot be dismissed without choosing: OK opens the date picker and the negative button just
     * cancels.
     */
    private void showScheduleDialog() {
        float reservationCost = Storage.getInstance().getSettings().getReservationCost();
        String message = String.format(getString(R.string.profile_fragment_schedule_alert), reservationCost);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showDatePicker();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The caller must have more than the minimal balance from the settings, or more than 0.33 free
     * minutes: a balance equal to the minimum with 0 free minutes goes to the pay dialog. Because
     * the cached model may be stale, the profile is fetched again. On success it replaces
     * personeModel without redrawing the other views, and the topics screen opens only if the
     * person is still online with status 1. Any other result, including a failed request, shows
     * the chooser dialog.
     */
    private void userCall() {
        PersoneModel userProfile = Storage.getInstance().getUserProfile();
        if ((userProfile.getBalance() > Storage.getInstance().getSettings().getMinimalBalance()) ||
                (userProfile.getFreeMinutes() > 0.33)) {
            MixPanelUtils.sendTrack("Call");
            NativeApi.getSharedInstance().getUser(personeModel.getId(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                @Override
                public void onSuccess(PersoneModel responseObject) {
                    personeModel = responseObject;
                    if (personeModel.getStatus() == 1 && personeModel.isOnline()) {
                        startActivity(TopicsActivity.getLaunchIntent(UserDetailActivity.this, personeModel));
                        callButton.setSelected(true);
                    } else {
                        callButton.setSelected(false);
                        showChooserDialog();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    showChooserDialog();
                }
            });
        } else {
            showPayDialog();
        }
    }

    /**
     * Informational only: the single button just dismisses the dialog.
     */
    private void showPayDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserDetailActivity.this);
        alertDialog.setTitle(getString(R.string.text_zero_amount));
        alertDialog.setMessage(getString(R.string.student_account_activity_help_payment_student));
        alertDialog.setPositiveButton(getString(R.string.choose_rule_activity_alert_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Hands the URL to whatever app handles the mp4 MIME type through an ACTION_VIEW intent.
     */
    private void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        startActivity(intent);
    }

    /**
     * Reuses the locally stored chat with this receiver if one exists. Otherwise it saves a new
     * chat with the person's id, name and photo and reads it back, so ChatActivity gets the object
     * as loaded from the database.
     */
    private void startMessageChat() {
        IIPChat iipChat = DbManager.getInstance().getChatWithReceiver(personeModel.getId());
        if (iipChat == null) {
            iipChat = new IIPChat();
            iipChat.setReceiverId(personeModel.getId());
            iipChat.setReceiverName(personeModel.getFullName());
            iipChat.setReceiverPhoto(personeModel.getImageUri());
            DbManager.getInstance().createOrUpdateChat(iipChat);
            iipChat = DbManager.getInstance().getChatWithReceiver(personeModel.getId());
        }
        startActivity(ChatActivity.getLaunchIntent(this, iipChat));
    }

    /**
     * The blocked list is checked before the allowed list, so an id present in both is treated as
     * blocked. Only when the id is in neither list is the server asked. A null response or a
     * failure just dismisses the waiting dialog and nothing else happens.
     */
    private void checkMessaging() {
        PersoneModel curPersoneModel = Storage.getInstance().getUserProfile();
        if (curPersoneModel.getMessagingBlocked().contains(personeModel.getId())) {
            validateState(3, null);
        } else if (curPersoneModel.getMessagingAllowed().contains(personeModel.getId())) {
            validateState(2, null);
        } else {
            showWaitingDialog();
            NativeApi.getSharedInstance().getMessagingState(personeModel.getId(),
                    new NetworkListener<MessagingStateModel>(this, MessagingStateModel.class) {
                        @Override
                        public void onSuccess(MessagingStateModel responseObject) {
                            dismissWaitingDialog();
                            if (responseObject != null) {
                                validateState(responseObject.getState(), responseObject.getTime());
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            dismissWaitingDialog();
                        }
                    });
        }
    }

    /**
     * Any state outside 0 to 3 is ignored without feedback.
     */
    private void validateState(int state, Long time) {
        switch (state) {
            // no request yet
            case 0:
                sendTeacherMessagingRequest();
                break;
            // request declined
            case 1:
                showDeclinedMessage(time);
                break;
            // messaging allowed
            case 2:
                startMessageChat();
                break;
            // messaging blocked
            case 3:
                Toast.makeText(this, getString(R.string.error_chat_ban), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only reached for state 1, and checkMessaging passes a null time only with states 2 and 3, so
     * the time here comes from the server. It is treated as epoch milliseconds for the Date, and
     * no toast appears unless it is positive.
     */
    private void showDeclinedMessage(Long time) {
        if (time > 0) {
            String message = String.format(getString(R.string.error_chat_declined), new Date(time));
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a message in a dialog titled with the person's name and sends it on OK. Success and
     * failure both only dismiss the waiting dialog. The stored allowed and blocked lists are not
     * changed here, so the next chat tap asks the server again.
     */
    private void sendTeacherMessagingRequest() {
        MessagingRequestDialog.newDialog(personeModel.getFullName(), new MessagingRequestDialog.OnPositiveListener() {
            @Override
            public void onOkClick(String message) {
                showWaitingDialog();
                NativeApi.getSharedInstance().sendTeacherMessagingRequest(personeModel.getId(), message,
                        new NetworkListener<SuccessModel>(UserDetailActivity.this, SuccessModel.class) {
                            @Override
                            public void onSuccess(SuccessModel responseObject) {
                                dismissWaitingDialog();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                dismissWaitingDialog();
                            }
                        });
            }
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * Shown when a call is not possible. The negative button opens the date picker directly,
     * without the reservation-cost alert that showScheduleDialog shows first. The positive button
     * starts the messaging check. The dialog can be cancelled.
     */
    private void showChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailActivity.this);
        String title = String.format(getString(R.string.favorite_user_info_activity_disables_call),
                personeModel.getFullName());
        builder.setCancelable(true)
                .setMessage(title)
                .setNegativeButton(R.string.favorite_user_info_activity_schedule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDatePicker();
                    }
                })
                .setPositiveButton(R.string.favorite_user_info_activity_messaging, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkMessaging();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the single picker instance created in onCreate under a fixed tag; its result comes
     * back through onDateSet.
     */
    private void showDatePicker() {
        datePickerDialog.show(getSupportFragmentManager(), DIALOG_DATEPICKER_TAG);
    }

    /**
     * Scans the stored profile's favorite ids for this person's id; a missing profile or a missing
     * favorites list counts as not a favorite.
     */
    private boolean isFavorite() {
        PersoneModel mProfile = Storage.getInstance().getUserProfile();
        if (mProfile != null && mProfile.getFavorites() != null) {
            for (String id : mProfile.getFavorites()) {
                if (id.equals(personeModel.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource, and so the toggle item, depends on the current favorite state;
        // invalidateOptionsMenu after a change makes this run again so the item matches the new
        // state.
        if (isFavorite()) {
            getMenuInflater().inflate(R.menu.menu_delete_favorite, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_add_favorite, menu);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menuFavoriteFlag:
                showWaitingDialog();
                // The direction of the toggle is decided from the stored profile. The server
                // replies with the updated profile, which is saved to Storage so that isFavorite
                // sees the change before the menu is rebuilt.
                if (isFavorite()) {
                    NativeApi.getSharedInstance().deleteFavorite(personeModel.getId(),
                            new NetworkListener<PersoneModel>(UserDetailActivity.this, PersoneModel.class) {
                                @Override
                                public void onSuccess(PersoneModel responseObject) {
                                    super.onSuccess(responseObject);
                                    dismissWaitingDialog();
                                    Storage.getInstance().saveUserProfile(responseObject);
                                    invalidateOptionsMenu();
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    dismissWaitingDialog();
                                    super.onFailure(errorMessage);
                                }
                            });
                } else {
                    NativeApi.getSharedInstance().addFavorite(personeModel.getId(),
                            new NetworkListener<PersoneModel>(UserDetailActivity.this, PersoneModel.class) {
                                @Override
                                public void onSuccess(PersoneModel responseObject) {
                                    super.onSuccess(responseObject);
                                    // Only adding a favorite is tracked; the delete branch sends
                                    // no event.
                                    MixPanelUtils.sendTrack("Student add to favorites");
                                    dismissWaitingDialog();
                                    Storage.getInstance().saveUserProfile(responseObject);
                                    invalidateOptionsMenu();
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    dismissWaitingDialog();
                                    super.onFailure(errorMessage);
                                }
                            });
                }
                break;
            default:
                // Items other than the favorite toggle, such as the home button, are left to the
                // base activity.
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        StudentScheduleTimeDialog scheduleTimeDialog = StudentScheduleTimeDialog.newInstance(calendar.getTime(), personeModel);
        scheduleTimeDialog.show(getSupportFragmentManager(), DIALOG_SCHEDULE_TIME);
    }
}
