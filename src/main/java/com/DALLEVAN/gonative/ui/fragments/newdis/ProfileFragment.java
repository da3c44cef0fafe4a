/*
 * Shows the signed-in user's profile screen, with a header built from the stored profile and a
 * list of rows that open app screens, web pages, the store listing, social connect and share
 * dialogs, the schedule picker and logout. initFragmentViews runs from onResume on every resume:
 * it reloads the profile from the server, sets up the Facebook login callback, fills the header
 * from storage and wires each row to onClick. The Twitter client, request token and access token
 * are fields shared by twitterConnect, twitterVerify and twitterShare, so the browser sign-in must
 * be started by twitterConnect before twitterVerify can finish it. Network work for Twitter runs
 * on plain threads, and any dialog or toast is posted back to the UI thread only while the
 * fragment is still added. Choosing a date in the schedule picker opens a time dialog whose
 * selection comes back through processSelection, which sends add and delete requests and hides the
 * waiting dialog once both are done.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ormlite.DbManager;
import com.DALLEVAN.gonative.service.WebSocketService;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.StudentAccountActivity;
import com.DALLEVAN.gonative.ui.activities.TeacherAccountActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ProfileEditActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.SplashActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.WebAcitivity;
import com.DALLEVAN.gonative.ui.fragments.dialogs.SocialDialog;
import com.DALLEVAN.gonative.ui.fragments.dialogs.TeacherScheduleTimeDialog;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Account profile fragment for students and natives
 */
public class ProfileFragment extends BaseFragment implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TeacherScheduleTimeDialog.OnDatesSelectedListener {

    /**
     * Request code that onOptionsItemSelected passes to startActivityForResult when opening the
     * profile editor.
     */
    public final static int MENU_EDIT_PROFILE = 100;

    /**
     * Fragment manager tags for the date picker and the time dialog that follows it.
     */
    private final static String DIALOG_DATEPICKER_TAG = "DIALOG_DATEPICKER_TAG";
    private final static String DIALOG_SCHEDULE_TIME = "DIALOG_SCHEDULE_TIME";

    /**
     * The profile last read from Storage by updateUserData; it is null until that first runs, and
     * onClick reads it to choose between the student and teacher account screens.
     */
    protected PersoneModel mProfile;

    /**
     * Each title label is paired with the row below it; initFragmentViews gives every title the
     * semibold typeface and registers every row with onClick.
     */
    private TextView titlePracticeNow;
    private LinearLayout practiceNow;
    private TextView titleFavorite;
    private LinearLayout favorite;
    private TextView titleNotifications;
    private LinearLayout notifications;
    private TextView titleSchedule;
    private LinearLayout schedule;
    private TextView titleAccount;
    private LinearLayout account;
    private TextView titleSupport;
    private LinearLayout support;
    private TextView titleAbout;
    private LinearLayout about;
    private TextView titleConnect;
    private LinearLayout connect;
    private TextView titleShare;
    private LinearLayout share;
    private TextView titleFacebook;
    private LinearLayout facebook;
    private TextView titleTwitter;
    private LinearLayout twitterLayout;
    private TextView titleRate;
    private LinearLayout rate;
    private TextView titleTerms;
    private LinearLayout terms;
    private TextView titleLogout;
    private LinearLayout logout;

    /**
     * Header views that updateUserData fills from the stored profile; profileTax shows the hourly
     * rate and is shown only for non-students.
     */
    private ImageView profilePhoto;
    private LinearLayout profileBackgroundImg;
    private TextView profileName;
    private TextView profileLocation;
    private TextView profileTax;

    /**
     * Containers for the student-only and native-only rows; updateUserData makes exactly one of
     * them visible.
     */
    private LinearLayout student;
    private LinearLayout natives;

    /**
     * Twitter client shared by the connect, verify and share paths; twitterConnect and
     * twitterShare each replace it, and twitterVerify uses whatever instance is here when it runs.
     */
    private Twitter twitter;
    /**
     * Set on a worker thread by twitterConnect and read by twitterVerify, which swaps it together
     * with the verifier for an access token.
     */
    private RequestToken requestToken;
    /**
     * Filled by twitterVerify after a successful exchange and also saved to Storage, which is
     * where twitterShare and twitterConnect look for it.
     */
    private AccessToken accessToken;
    /**
     * Routes Facebook login and share results; onActivityResult forwards every result to it, and
     * it is recreated each time initFragmentViews runs.
     */
    private CallbackManager callbackManager;

    /**
     * Created in initFragmentViews starting at today's date; shown from the schedule row and
     * reports back through onDateSet.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Completion flags for the two requests sent by processSelection; tryFinishLoading hides the
     * waiting dialog only once both are true.
     */
    private boolean isNewLoaded;
    private boolean isDeletedLoaded;

    @Override
    protected int getContentView() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        // Without this the host never calls onCreateOptionsMenu, and the edit profile menu item
        // would not appear.
        setHasOptionsMenu(true);

        profileBackgroundImg = (LinearLayout) rootView.findViewById(R.id.studentProfileBg_ProfileFragment);
        profilePhoto = (ImageView) rootView.findViewById(R.id.studentProfilePhoto_ProfileFragment);
        profileName = (TextView) rootView.findViewById(R.id.studentProfileName_ProfileFragment);
        profileLocation = (TextView) rootView.findViewById(R.id.studentProfileLocation_ProfileFragment);
        profileTax = (TextView) rootView.findViewById(R.id.studentProfileTax_ProfileFragment);

        titlePracticeNow = (TextView) rootView.findViewById(R.id.textPracticeNow_ProfileFragment);
        practiceNow = (LinearLayout) rootView.findViewById(R.id.practiceNow_ProfileFragment);

        titleFavorite = (TextView) rootView.findViewById(R.id.textFavorite_ProfileFragment);
        favorite = (LinearLayout) rootView.findViewById(R.id.favorite_ProfileFragment);

        titleNotifications = (TextView) rootView.findViewById(R.id.textNotifications_ProfileFragment);
        notifications = (LinearLayout) rootView.findViewById(R.id.notifications_ProfileFragment);

        titleSchedule = (TextView) rootView.findViewById(R.id.textSchedule_ProfileFragment);
        schedule = (LinearLayout) rootView.findViewById(R.id.schedule_ProfileFragment);

        titleAccount = (TextView) rootView.findViewById(R.id.textAccount_ProfileFragment);
        account = (LinearLayout) rootView.findViewById(R.id.account_ProfileFragment);

        titleSupport = (TextView) rootView.findViewById(R.id.textSupport_ProfileFragment);
        support = (LinearLayout) rootView.findViewById(R.id.support_ProfileFragment);

        titleAbout = (TextView) rootView.findViewById(R.id.textAbout_ProfileFragment);
        about = (LinearLayout) rootView.findViewById(R.id.about_ProfileFragment);

        titleConnect = (TextView) rootView.findViewById(R.id.textConnect_ProfileFragment);
        connect = (LinearLayout) rootView.findViewById(R.id.connect_ProfileFragment);

        titleShare = (TextView) rootView.findViewById(R.id.textShare_ProfileFragment);
        share = (LinearLayout) rootView.findViewById(R.id.share_ProfileFragment);

        titleFacebook = (TextView) rootView.findViewById(R.id.textFacebook_ProfileFragment);
        facebook = (LinearLayout) rootView.findViewById(R.id.likeUsOnFacebook_ProfileFragment);

        titleTwitter = (TextView) rootView.findViewById(R.id.textTwitter_ProfileFragment);
        twitterLayout = (LinearLayout) rootView.findViewById(R.id.followUsOnTwitter_ProfileFragment);

        titleRate = (TextView) rootView.findViewById(R.id.textRate_ProfileFragment);
        rate = (LinearLayout) rootView.findViewById(R.id.rate_ProfileFragment);

        titleTerms = (TextView) rootView.findViewById(R.id.textTerms_ProfileFragment);
        terms = (LinearLayout) rootView.findViewById(R.id.terms_ProfileFragment);

        titleLogout = (TextView) rootView.findViewById(R.id.textLogout_ProfileFragment);
        logout = (LinearLayout) rootView.findViewById(R.id.logout_ProfileFragment);

        student = (LinearLayout) rootView.findViewById(R.id.studentLayout_ProfileFragment);
        natives = (LinearLayout) rootView.findViewById(R.id.nativeLayout_ProfileFragment);

        // Only debug builds show the version label, formatted as "build: " plus the app version
        // and the build number in parentheses.
        if (GoNativeApp.isDebugBuild()) {
            TextView tv = (TextView) rootView.findViewById(R.id.appVersionTextView_ProfileFragment);
            tv.setVisibility(View.VISIBLE);
            String build = "build: " + GoNativeApp.getAppVersion();
            build += " (" + GoNativeApp.getBuildNumber() + ")";
            tv.setText(build);
        }
    }

    @Override
    protected void initFragmentViews() {

        titlePracticeNow.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleFavorite.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleNotifications.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleSchedule.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleAccount.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleSupport.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleAbout.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleConnect.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleShare.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleFacebook.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleTwitter.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleRate.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleTerms.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        titleLogout.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());

        // The Facebook SDK is initialised here, before the CallbackManager and LoginManager calls
        // below use it.
        FacebookSdk.sdkInitialize(GoNativeApp.getAppContext());

        // Reloads the profile from the server on each call; the header is first drawn from the
        // cached copy further down and redrawn when this succeeds.
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(this, PersoneModel.class) {
            @Override
            public void onSuccess(PersoneModel responseObject) {
                super.onSuccess(responseObject);
                // Saving before updateUserData matters, since updateUserData reads the profile
                // from Storage rather than taking this response.
                Storage.getInstance().saveUserProfile(responseObject);
                updateUserData();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
            }
        });

        // A login that succeeds shows the connected toast and makes the new token current, so
        // facebookConnect and facebookShare find it later.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Toast.makeText(getActivity(),
                                getString(R.string.profile_fragment_toast_facebook_connect),
                                Toast.LENGTH_SHORT).show();
                        // facebookConnect and facebookShare both read the current access token, so
                        // this is what lets a share go through after logging in.
                        com.facebook.AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }
                });

        // Draws the header from the stored profile right away, before the network reload returns;
        // Storage must already hold a profile, since updateUserData reads it without a null check.
        updateUserData();

        practiceNow.setOnClickListener(this);
        notifications.setOnClickListener(this);
        favorite.setOnClickListener(this);
        schedule.setOnClickListener(this);
        account.setOnClickListener(this);
        support.setOnClickListener(this);
        about.setOnClickListener(this);
        facebook.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        rate.setOnClickListener(this);
        terms.setOnClickListener(this);
        logout.setOnClickListener(this);
        connect.setOnClickListener(this);
        share.setOnClickListener(this);

        // The picker starts at today's date; the Calendar month is zero-based, and onDateSet
        // passes it straight back into a Calendar, so no conversion is needed.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
    }

    /**
     * Reads the stored profile into mProfile and redraws the header from it: rows and rate shown
     * by role, photo and background loaded by URL, name, location and hourly rate.
     */
    private void updateUserData() {
        mProfile = Storage.getInstance().getUserProfile();

        // Students see the student rows and no rate; everyone else sees the native rows and the
        // rate line.
        if (mProfile.isStudent()) {
            profileTax.setVisibility(View.GONE);

            student.setVisibility(View.VISIBLE);
            natives.setVisibility(View.GONE);
        } else {
            profileTax.setVisibility(View.VISIBLE);

            student.setVisibility(View.GONE);
            natives.setVisibility(View.VISIBLE);
        }

        // The image URL is the API base URL with the profile's relative image path appended;
        // errors are ignored, so the previous photo stays in place.
        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + mProfile.getImageUri(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader can call onResponse at once with no bitmap while
                        // the image is still loading, so only a real bitmap replaces the photo.
                        if (response.getBitmap() != null) {
                            profilePhoto.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + mProfile.getBackgroundUri(),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            // getResources needs an attached fragment, so a background that
                            // arrives after the fragment is detached is dropped.
                            if (getActivity() != null) {
                                profileBackgroundImg.setBackgroundDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        profileName.setText(mProfile.getFullName());
        profileName.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());

        profileLocation.setText(mProfile.getLocation());
        profileLocation.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());


        // The profile stores a per-minute cost and the label shows an hourly figure: 0.5 per
        // minute becomes 30.0 in the profile_fragment_hr format. A cost of zero or less leaves the
        // label text as it was.
        double costPerMinute = mProfile.getCostPerMinute();
        if (costPerMinute > 0) {
            profileTax.setText(String.format(getString(R.string.profile_fragment_hr), costPerMinute * 60));
        }
    }

    @Override
    public void onClick(View v) {
        // getActivity can be null if a click arrives while the fragment is detached; the
        // navigation rows check for that and for MainActivity before casting.
        Activity activity = getActivity();

        switch (v.getId()) {
            case R.id.practiceNow_ProfileFragment:
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showFindNativesFragment();
                }
                break;
            case R.id.favorite_ProfileFragment:
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showFavoritesFragment();
                }
                break;
            case R.id.notifications_ProfileFragment:
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showNotificationsFragment();
                }
                break;
            case R.id.schedule_ProfileFragment:
                if (activity != null && activity instanceof MainActivity) {
                    // The picker is shown only when hosted in MainActivity, the same check the
                    // other navigation rows use.
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_DATEPICKER_TAG);
                }
                break;
            case R.id.account_ProfileFragment:
                // Relies on mProfile, which updateUserData has set by the time the rows are
                // clickable.
                if (mProfile.isStudent()) {
                    startActivity(StudentAccountActivity.getLaunchIntent(getActivity()));
                } else {
                    startActivity(TeacherAccountActivity.getLaunchIntent(getActivity()));
                }
                break;
            case R.id.support_ProfileFragment:
                showSupport();
                break;
            case R.id.about_ProfileFragment:
                showAbout();
                break;
            case R.id.connect_ProfileFragment:
                showConnectSocialDialog();
                break;
            case R.id.share_ProfileFragment:
                showShareSocialDialog();
                break;
            case R.id.likeUsOnFacebook_ProfileFragment:
                showFacebook();
                break;
            case R.id.followUsOnTwitter_ProfileFragment:
                showTwitter();
                break;
            case R.id.rate_ProfileFragment:
                rateApp();
                break;
            case R.id.terms_ProfileFragment:
                showTerms();
                break;
            case R.id.logout_ProfileFragment:
                logout();
                break;
        }
    }

    private void showSupport() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/"));
        startActivity(intent);
    }

    private void showAbout() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtube.com/watch?v=RWJMpOyWvSI"));
        startActivity(intent);
    }

    private void showConnectSocialDialog(){
        SocialDialog socialDialog = new SocialDialog();
        socialDialog.setSocialListener(new SocialDialog.SocialSelecteListner() {
            @Override
            public void getFacebook() {
                MixPanelUtils.sendTrack("Connect facebook");
                facebookConnect();
            }

            @Override
            public void getTwitter() {
                MixPanelUtils.sendTrack("Connect twitter");
                twitterConnect();
            }
        });
        socialDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void showShareSocialDialog(){
        SocialDialog socialDialog = new SocialDialog();
        socialDialog.setSocialListener(new SocialDialog.SocialSelecteListner() {
            @Override
            public void getFacebook() {
                MixPanelUtils.sendTrack("Shared on facebook");
                facebookShare();
            }

            @Override
            public void getTwitter() {
                MixPanelUtils.sendTrack("Shared on twitter");
                twitterShare();
            }
        });
        socialDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void showFacebook() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
        startActivity(intent);
    }

    private void showTwitter() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplehq"));
        startActivity(intent);
    }

    /**
     * Tries the store app's market link first; on a device with no app for that scheme,
     * startActivity throws ActivityNotFoundException and the store's web page opens instead.
     */
    private void rateApp() {
        String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Starts a Facebook login only when there is no current token or it has expired; otherwise it
     * just shows the already connected toast.
     */
    public void facebookConnect() {
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            // Passing the fragment makes the login result come back through onActivityResult,
            // which hands it to callbackManager and the callback registered in initFragmentViews.
            LoginManager.getInstance().logInWithPublishPermissions(this,
                    AuthActivity.FB_PERMISSIONS);
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.profile_fragment_toast_facebook_connect),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the stored request token and the verifier for an access token. twitterConnect must
     * have run first in this fragment, since it sets both twitter and requestToken. The exchange
     * is a blocking network call, so it runs off the main thread and posts dialog and toast
     * updates back to it while the fragment is still added. A denied sign-in has no verifier and
     * shows no dialog.
     */
    public void twitterVerify(final String verifier) {
        // A null verifier means no sign-in to finish, so nothing is started and no dialog appears.
        if (verifier != null) {
            showWaitingDialog();
            Thread tThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the twitter and requestToken fields that twitterConnect set; this
                        // is a blocking network call, which is why it runs on this thread.
                        accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        // The key is saved before the isAdded check, so the connection is kept
                        // even if the fragment was detached while the exchange ran.
                        Storage.getInstance().saveTwitterKey(accessToken);
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();
                                Toast.makeText(getActivity(),
                                        getString(R.string.profile_fragment_toast_twitter_connect),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();
                            }
                        });
                    }
                }
            });
            tThread.start();
        }
    }

    /**
     * Needs a current, unexpired Facebook token; without one it only shows an error toast and asks
     * nothing of the user.
     */
    public void facebookShare() {
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            Toast.makeText(getActivity(),
                    getString(R.string.profile_fragment_toast_facebook_connect_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            ShareDialog shareDialog = new ShareDialog(this);
            // The share result is delivered through onActivityResult to callbackManager, which
            // calls this callback with success, cancel or error.
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.profile_fragment_toast_facebook_posted),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.profile_fragment_toast_facebook_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

            PersoneModel profile = Storage.getInstance().getUserProfile();
            // Students share the student text; teachers share the teacher text followed by a space
            // and the full name from mProfile.
            String tweet = profile.isStudent() ? getResources().getString(R.string.text_tweet_student) : getResources().getString(R.string.text_facebook_teacher) + " " + mProfile.getFullName();
            String link = getResources().getString(R.string.text_playmarket_link);

            // When the share dialog cannot show link content nothing is displayed and no message
            // is given.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentDescription(tweet)
                        .setContentTitle(getString(R.string.profile_fragment_dialog_title))
                        .setContentUrl(Uri.parse(link))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    /**
     * Builds a Twitter client from the consumer key and secret plus the access token saved by
     * twitterVerify, then posts the share text on a worker thread.
     */
    public void twitterShare() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(getString(R.string.app_twitter_consumer_key));
        builder.setOAuthConsumerSecret(getString(R.string.app_twitter_consumer_secret));

        Configuration configuration = builder.build();
        AccessToken accessToken = Storage.getInstance().getTwitterKey();
        if (accessToken != null) {
            // This replaces the shared twitter field that twitterVerify reads, and sets it to null
            // when no key is stored.
            twitter = new TwitterFactory(configuration).getInstance(accessToken);
        } else {
            twitter = null;
        }
        if (twitter != null) {

            PersoneModel profile = Storage.getInstance().getUserProfile();
            // The posted status is the role-specific text, a space, then the store link.
            final String tweet = profile.isStudent() ? getResources().getString(R.string.text_tweet_student) : getResources().getString(R.string.text_tweet_teacher);
            final String link = getResources().getString(R.string.text_playmarket_link);

            // updateStatus is a blocking network call, so it runs on its own thread; the toasts
            // are posted back as the existing comment below explains.
            Thread tThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        twitter.updateStatus(tweet + " " + link);
                        // toasts must be shown from the main thread, while the fragment is added
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),
                                        getString(R.string.profile_fragment_toast_twitt_posted),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure of the post is reported with the error toast, again only
                        // while the fragment is added.
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),
                                        getString(R.string.profile_fragment_toast_twitt_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            tThread.start();
        } else {
            // With no stored key the user is told to connect first and no thread is started.
            Toast.makeText(getActivity(),
                    getString(R.string.profile_fragment_toast_twitter_connect_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Begins the Twitter sign-in when no key is stored: it gets a request token with the connect
     * callback URL on a worker thread and opens the sign-in page in the browser; twitterVerify
     * later finishes the exchange.
     */
    public void twitterConnect() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(getString(R.string.app_twitter_consumer_key));
        builder.setOAuthConsumerSecret(getString(R.string.app_twitter_consumer_secret));

        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        // A client without a user token; twitterVerify later uses this same instance to swap the
        // request token for one.
        twitter = factory.getInstance();
        AccessToken accessToken = Storage.getInstance().getTwitterKey();
        // If a key is already stored the user is only told they are connected, and the new client
        // is left in the field.
        if (accessToken == null) {
            // Read here, since the worker may finish after the fragment is detached.
            final String callbackUrl = getString(R.string.app_twitter_callback_url_connect);
            Thread twitterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fetching the request token is a blocking network call; requestToken is
                        // kept in the field for twitterVerify.
                        requestToken = twitter.getOAuthRequestToken(callbackUrl);
                        // Opens the browser at the authentication page, while the fragment is
                        // still added. The callback URL passed above is where the provider sends
                        // the user back.
                        if (!isAdded()) {
                            return;
                        }
                        // startActivity is called from the worker thread here, while only the
                        // dialog dismissal is posted to the UI thread.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();
                            }
                        });
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();
                            }
                        });
                    }
                }
            });
            twitterThread.start();
            // Showing the dialog after start is still safe: the worker's dismiss is posted to the
            // UI thread, so it runs after this method returns and the dialog is already up.
            showWaitingDialog();
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.profile_fragment_toast_twitter_connect),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showTerms() {
        Intent intent = WebAcitivity.getLaunchIntent(getActivity(), getString(R.string.register_fragment_terms_link));
        startActivity(intent);
    }

    private void startEmailClient(){
        try{
            String uriText = "mailto:support@app.example";

            String subject = "";
            if (mProfile != null) {
                subject = mProfile.getEmail();
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the waiting dialog, asks the server to end the session, and only on success clears
     * local state; on failure the user stays signed in and sees the server's message.
     */
    private void logout(){
        showWaitingDialog();
        NativeApi.getSharedInstance().logout(new NetworkListener<SuccessModel>(this, SuccessModel.class) {
            @Override
            public void onSuccess(SuccessModel responseObject) {
                dismissWaitingDialog();

                // Local sign-out happens in this order: stored user data, cached chats, then the
                // call client if it was started.
                Storage.getInstance().logout();
                DbManager.getInstance().clearChats();
                if (SinchWrapper.getInstance().isStarted()) {
                    SinchWrapper.getInstance().stop();
                }
                // These flags start the splash screen as a new task and clear the current task, so
                // back does not return to signed-in screens.
                Intent intent = SplashActivity.getLaunchIntent(getActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // The socket service is stopped after the splash launch, while getActivity still
                // returns this fragment's activity.
                Intent stopService = new Intent(getActivity(), WebSocketService.class);
                getActivity().stopService(stopService);
            }

            @Override
            public void onFailure(String errorMessage) {
                // The dialog is dismissed before the toast so a failed logout leaves the screen
                // usable.
                dismissWaitingDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the edit item, which onOptionsItemSelected handles by opening ProfileEditActivity.
        inflater.inflate(R.menu.menu_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Opens the profile editor for a result; returning from it resumes this fragment, and
            // onResume reloads the profile.
            case R.id.menuEditFlag:
                Intent intent = ProfileEditActivity.getLaunchIntent(getActivity());
                startActivityForResult(intent, MENU_EDIT_PROFILE);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restyles the host's action bar for this screen on each resume: profile background, empty
        // title, no up arrow, and visible.
        ActionBar topBar = getBaseActivity().getSupportActionBar();
        if (topBar != null) {
            Drawable backgroundDrawable = getResources().getDrawable(R.drawable.profile_action_bar);
            topBar.setBackgroundDrawable(backgroundDrawable);
            getBaseActivity().setActionBarTitle("");
            topBar.setDisplayHomeAsUpEnabled(false);
            topBar.show();
        }

        // Runs the whole view setup again on each resume, so the profile is fetched again and the
        // header refreshed after returning from any other screen.
        initFragmentViews();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Only the date fields are replaced, so the Calendar keeps the current time of day; the
        // time dialog receives this date and this fragment as its listener.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // The time dialog is hosted by the child fragment manager and reports the chosen times
        // back through processSelection.
        TeacherScheduleTimeDialog timeDialog = TeacherScheduleTimeDialog.newInstance(calendar.getTime(), this);
        timeDialog.show(getChildFragmentManager(), DIALOG_SCHEDULE_TIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to callbackManager, which is how Facebook login and share results
        // reach their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processSelection(String[] added, final String[] removed) {
        // Sends the added and removed times as two separate requests and keeps the waiting dialog
        // up until both have answered, whether they succeed or fail.
        showWaitingDialog();
        isNewLoaded = false;
        isDeletedLoaded = false;
        // An empty or null list sends no request and marks that side done at once. With times only
        // added, the delete side is done immediately and the dialog closes when the add request
        // returns; with both empty it closes right away.
        if (added != null && added.length > 0) {
            NativeApi.getSharedInstance().addMyTimeAvailableForReservation(added,new NetworkListener<SuccessModel>(this, SuccessModel.class) {
                @Override
                public void onSuccess(SuccessModel responseObject) {
                    super.onSuccess(responseObject);
                    isNewLoaded = true;
                    tryFinishLoading();
                }

                @Override
                public void onFailure(String errorMessage) {
                    super.onFailure(errorMessage);
                    isNewLoaded = true;
                    tryFinishLoading();
                }
            });
        } else {
            // Marked done here, before the delete side is checked, so tryFinishLoading cannot
            // close the dialog while a delete request is still pending.
            isNewLoaded = true;
            tryFinishLoading();
        }

        if (removed != null && removed.length > 0) {
            NativeApi.getSharedInstance().deleteMyTimeAvailableForReservation(removed,new NetworkListener<SuccessModel>(this, SuccessModel.class) {
                @Override
                public void onSuccess(SuccessModel responseObject) {
                    super.onSuccess(responseObject);
                    isDeletedLoaded = true;
                    tryFinishLoading();
                }

                @Override
                public void onFailure(String errorMessage) {
                    super.onFailure(errorMessage);
                    isDeletedLoaded = true;
                    tryFinishLoading();
                }
            });
        } else {
            isDeletedLoaded = true;
            tryFinishLoading();
        }
    }

    /**
     * Called after each side finishes; the dialog is dismissed only when both the add and delete
     * sides are done.
     */
    private void tryFinishLoading() {
        if (isNewLoaded && isDeletedLoaded) {
            dismissWaitingDialog();
        }
    }
}
