/*
 * Signs the user in through Facebook, Google Plus, Twitter or an email and password (login or
 * registration). Every route sends its credentials to NativeApi with the stored push token id and
 * hands the reply to the one shared listener, personeModelNetworkListener. That listener needs an
 * email on the profile: it takes the profile's own, or one returned earlier by EnterEmailActivity,
 * or opens that screen with DoLogin. doneLogin then shows the role choice when the profile has an
 * empty rebtel id; otherwise it saves the profile, opens MainActivity and finishes. Flows that
 * leave the app come back through onNewIntent (Twitter) or onActivityResult (Google, Facebook,
 * email entry), and loginType is set by each login call before doneLogin stores it.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.fragments.newdis.ChooseRuleFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.LoginFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.PreAuthFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileEditInfoFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.RegisterFragment;
import com.DALLEVAN.gonative.utils.newdis.LoginTypes;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class AuthActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the Google Play services resolution flow and the Google consent screen.
     * onActivityResult tries the Google sign-in again only when this returns RESULT_OK.
     */
    private final int RESOLVE_CONNECTION_REQUEST_CODE = 1001;
    /**
     * Created anew by each twitterLogin call and used again in onNewIntent when the browser
     * redirects back; requestToken must survive until then to be exchanged for the access token.
     */
    private Twitter twitter;
    private RequestToken requestToken;
    private AccessToken accessToken;
    /**
     * Built in onCreate without connecting; googleLogin connects it and onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned in initActivityViews; every login call passes this same instance, so it is null
     * until that method has run.
     */
    private NetworkListener<PersoneModel> personeModelNetworkListener;
    /**
     * Last profile from the server, kept by the listener and by doneLogin while the role is still
     * unchosen; onActivityResult, onSignTeacherClick and onSignStudentClick read and change it.
     */
    private PersoneModel personeModel;
    /**
     * Email returned by EnterEmailActivity. It starts empty so the first returned email is kept,
     * and the listener clears it once it has been put on a profile.
     */
    private String email = "";
    /**
     * Extra key under which EnterEmailActivity returns the email that onActivityResult reads.
     */
    public static final String EMAIL_TAG = "EMAIL";
    private CallbackManager callbackManager;
    /**
     * Asked for only when no unexpired Facebook token is stored.
     */
    public static final List<String> FB_PERMISSIONS = Collections.singletonList("publish_actions");
    private LoginTypes loginType;
    /**
     * Request codes that onActivityResult switches on, kept apart from
     * RESOLVE_CONNECTION_REQUEST_CODE (1001); any other code is passed to the Facebook
     * callbackManager.
     */
    public static final int GooglePlus = 102;
    public static final int Twitter = 101;
    public static final int FaceBook = 103;
    public static final int DoLogin = 104;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The Twitter browser sign-in redirects to the callback URL from resources, which brings
        // the activity back here; any other intent only closes the waiting dialog opened by
        // twitterLogin.
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(
                getString(R.string.app_twitter_callback_url))) {
            final String verifier = uri
                    .getQueryParameter(getString(R.string.app_twitter_oauth_verifier));
            // Exchanging the verifier for an access token is a network call, so it runs on its own
            // thread and posts each UI change back with runOnUiThread.
            Thread tThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        accessToken = twitter.getOAuthAccessToken(requestToken,
                                verifier);
                        // The key is stored before the server login, so it is kept even if that
                        // login then fails.
                        Storage.getInstance().saveTwitterKey(accessToken);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginWithTwitterToken(accessToken.getToken(), accessToken.getTokenSecret(), accessToken.getUserId());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AuthActivity.this, R.string.profile_fragment_toast_twitter_connect_error, Toast.LENGTH_SHORT).show();
                                dismissWaitingDialog();
                            }
                        });
                    }
                }
            });

            tThread.start();
        }else {
            dismissWaitingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // The SDK is initialised before the CallbackManager is created and the LoginManager
        // callback is registered below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token goes to the server first and is then made current, so a later
                        // facebookLogin reuses it without the login screen.
                        loginWithFacebookToken(loginResult.getAccessToken().getToken());
                        com.facebook.AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled dialog still signs in when an unexpired token from an
                        // earlier login exists.
                        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
                        if (accessToken != null && !accessToken.isExpired()) {
                            loginWithFacebookToken(accessToken.getToken());
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        Toast.makeText(AuthActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        FragmentManager manager = getSupportFragmentManager();
        // The first screen is added without a back stack entry, so pressing back there leaves the
        // activity.
        manager.beginTransaction().add(R.id.content_AuthActivity, new PreAuthFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any waiting dialog left open by a flow that went to another app or screen, such
        // as the Twitter browser.
        dismissWaitingDialog();
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Consumer key and secret come from string resources; each call replaces the Twitter instance
     * and so drops any earlier request token.
     */
    public void twitterLogin() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(getString(R.string.app_twitter_consumer_key));
        builder.setOAuthConsumerSecret(getString(R.string.app_twitter_consumer_secret));
        Configuration configuration = builder.build();

        twitter = new TwitterFactory(configuration).getInstance();
        Thread twitterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request token is fetched off the main thread and the browser opens its
                    // authentication URL; the sign-in continues in onNewIntent.
                    requestToken = twitter.getOAuthRequestToken(getString(R.string.app_twitter_callback_url));

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                } catch (TwitterException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every TwitterException is reported with this same fixed message.
                            Toast.makeText(AuthActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                        }
                    });
                }
            }
        });

        twitterThread.start();
        showWaitingDialog(null, true);
    }

    public void facebookLogin() {
        // An unexpired current token skips the Facebook screen; otherwise the result reaches
        // onActivityResult, goes to callbackManager and then to the callback registered in
        // onCreate.
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            loginWithFacebookToken(accessToken.getToken());
        }else {
            LoginManager.getInstance().logInWithPublishPermissions(this, FB_PERMISSIONS);
        }
    }

    public void googleLogin() {
        // A connection leads to onConnected, which fetches the token; a failure leads to
        // onConnectionFailed. A client that an earlier attempt connected fetches it at once.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Each loginWith method sets loginType before the request, because doneLogin stores it when
     * the shared listener completes.
     */
    private void loginWithFacebookToken(String token) {
        showWaitingDialog();
        loginType = LoginTypes.Facebook;
        NativeApi.getSharedInstance().loginWithFacebook(token, Storage.getInstance().getPushTokenId(), personeModelNetworkListener);
    }

    private void loginWithGoogleToken(String token) {
        showWaitingDialog();
        loginType = LoginTypes.Google;
        NativeApi.getSharedInstance().loginWithGoogle(token, Storage.getInstance().getPushTokenId(), personeModelNetworkListener);
    }

    private void loginWithTwitterToken(String token, String tokenSecret, long userId) {
        showWaitingDialog();
        loginType = LoginTypes.Twitter;
        NativeApi.getSharedInstance().loginWithTwitter(token, tokenSecret, userId, Storage.getInstance().getPushTokenId(), personeModelNetworkListener);
    }

    public void registerUser(String firstName, String email, String password) {
        showWaitingDialog();
        loginType = LoginTypes.Native;
        NativeApi.getSharedInstance().registerUser(firstName, email, password, Storage.getInstance().getPushTokenId(), personeModelNetworkListener);
    }

    public void loginUser(String email, String password) {
        // Login uses the two-argument showWaitingDialog, while the other login calls use the
        // no-argument form.
        showWaitingDialog(null, true);
        loginType = LoginTypes.Native;
        NativeApi.getSharedInstance().loginUser(email, password, Storage.getInstance().getPushTokenId(), personeModelNetworkListener);
    }

    public void doneLogin(final PersoneModel personeModel) {
        hideKeyboard();
        // An empty rebtel id marks a profile whose role is not yet chosen: it is kept in the field
        // and ChooseRuleFragment is shown, with a back stack entry.
        if (personeModel.getRebtelId().isEmpty()) {
            this.personeModel = personeModel;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_AuthActivity, ChooseRuleFragment.getInstanceFragment())
                    .addToBackStack(null)
                    .commit();
        } else {
            Storage.getInstance().setUserLoggedIn(true);
            Storage.getInstance().saveUserProfile(personeModel);
            startActivity(MainActivity.getLaunchIntent(AuthActivity.this));
            Storage.getInstance().setLoginType(loginType);
            // Sends the field personeModel, not the argument, to saveMyProfile.
            updateUserProfile(this.personeModel);
            finish();
        }
    }

    private void updateUserProfile(PersoneModel model) {
        // The result is not used: both overrides only call super, so the finishing login does not
        // wait for this save.
        NativeApi.getSharedInstance().saveMyProfile(model, new NetworkListener<PersoneModel>(PersoneModel.class) {
            @Override
            public void onSuccessBackground(final PersoneModel responseObject) {
                super.onSuccessBackground(responseObject);
            }

            @Override
            public void onFailureBackground(final String message) {
                super.onFailureBackground(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The email extra is read only while no email is held, and a missing key leaves null,
        // which TextUtils.isEmpty treats as empty. resultCode is checked only for the Google
        // resolution; the email screen's results are judged by their extras.
        if (data != null && data.getExtras() != null && TextUtils.isEmpty(email)) {
            email = data.getExtras().getString(EMAIL_TAG);
        }
        switch (requestCode) {
            case RESOLVE_CONNECTION_REQUEST_CODE:
                // After a resolution or consent screen returns OK, googleLogin connects again or,
                // when already connected, fetches the token again.
                if (resultCode == RESULT_OK) {
                    googleLogin();
                }
                break;
            case Twitter:
                if ((personeModel != null && !TextUtils.isEmpty(personeModel.getEmail()))
                        || (personeModel == null && !TextUtils.isEmpty(email))) {

                    twitterLogin();
                }
                break;
            case GooglePlus:
                if ((personeModel != null && !TextUtils.isEmpty(personeModel.getEmail()))
                        || (personeModel == null && !TextUtils.isEmpty(email))) {

                    googleLogin();
                }
                break;
            case FaceBook:
                if ((personeModel != null && !TextUtils.isEmpty(personeModel.getEmail()))
                        || (personeModel == null && !TextUtils.isEmpty(email))) {

                    facebookLogin();
                }
                break;
            case DoLogin:
                // The listener opened the email screen with DoLogin because the profile had no
                // email; a closed screen with no extra leaves email empty, and nothing happens.
                if (!TextUtils.isEmpty(email)) {
                    personeModel.setEmail(email);
                    doneLogin(personeModel);
                    // The provider of this login, as doneLogin stores it when it finishes.
                    Storage.getInstance().setLoginType(loginType);
                }
                break;
            default:
                // Facebook's login screen returns with its own request code, which only
                // callbackManager handles.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void attachActivityViews() {

    }

    @Override
    protected void initActivityViews() {
        personeModelNetworkListener = new NetworkListener<PersoneModel>(this, PersoneModel.class) {

            @Override
            public void onSuccess(PersoneModel responseObject) {
                dismissWaitingDialog();
                // A null reply is ignored; the dialog has already been closed.
                if (responseObject != null) {
                    personeModel = responseObject;
                    // The profile's email wins, then a held email, and only if both are empty is
                    // the email screen opened.
                    if (!TextUtils.isEmpty(personeModel.getEmail())) {
                        doneLogin(personeModel);
                    } else if (!TextUtils.isEmpty(email)) {
                        personeModel.setEmail(email);
                        // Cleared so that a later login does not put this address on another
                        // profile.
                        email = "";
                        doneLogin(personeModel);
                    } else {
                        showEnterEmailFragment(DoLogin);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissWaitingDialog();
                Toast.makeText(AuthActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onConnected(Bundle bundle) {
        // GoogleAuthUtil.getToken blocks, so it runs off the main thread. A first sign-in may need
        // the user's consent, whose screen returns as RESOLVE_CONNECTION_REQUEST_CODE. On another
        // failure the error is only logged and the dialog closed.
        Thread googleThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The account name comes from the connected client, so this runs only after a
                    // connection; the scope string asks for Plus login access.
                    final String token = GoogleAuthUtil.getToken(AuthActivity.this, Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:https://www.googleapis.com/auth/plus.login");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginWithGoogleToken(token);
                        }
                    });
                } catch (UserRecoverableAuthException e) {
                    // The consent screen returns as RESOLVE_CONNECTION_REQUEST_CODE, and a
                    // RESULT_OK there runs googleLogin again.
                    startActivityForResult(e.getIntent(), RESOLVE_CONNECTION_REQUEST_CODE);
                } catch (GoogleAuthException | IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    });
                }
            }
        });
        googleThread.start();
        showWaitingDialog();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure starts its resolution screen, whose OK result makes
        // onActivityResult call googleLogin again. Otherwise Play services shows its own error
        // dialog with request code 0, which is not retried.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
        }
    }

    public void showRegisterFragment() {
        // Each fragment switch replaces the content and adds a back stack entry, so back returns
        // to the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_AuthActivity, new RegisterFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Starts the email entry screen; the request code tells onActivityResult what to do with the returned email
     *
     * @param requestCode request code passed to startActivityForResult
     */
    public void showEnterEmailFragment(int requestCode) {
        // The intent carries no REQUEST_CODE_TAG extra.
        startActivityForResult(EnterEmailActivity.getLaunchIntent(this), requestCode);
    }

    public void showLoginFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_AuthActivity, new LoginFragment())
                .addToBackStack(null)
                .commit();
    }

    public void onSignTeacherClick() {
        // The teacher path edits the current profile in ProfileEditInfoFragment instead of saving
        // it here.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_AuthActivity, ProfileEditInfoFragment.getInstanceFragment(personeModel))
                .addToBackStack(null)
                .commit();
    }

    public void onSignStudentClick() {
        // Copying the id into the rebtel id marks the role as chosen, and isStudent is stored as
        // the string "true"; doneLogin then receives the server's saved copy.
        personeModel.setRebtelId(personeModel.getId());
        personeModel.setIsStudent(String.valueOf(true));
        showWaitingDialog();
        NativeApi.getSharedInstance().saveMyProfile(personeModel, new NetworkListener<PersoneModel>(this, PersoneModel.class) {
            @Override
            public void onSuccess(final PersoneModel responseObject) {
                super.onSuccess(responseObject);
                dismissWaitingDialog();
                doneLogin(responseObject);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                dismissWaitingDialog();
                Toast.makeText(AuthActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
