/*
 * Client for the app's HTTP API, kept as one shared instance that owns one Volley request queue
 * and image loader. Each public call wraps its arguments in a runnable subclass and passes it to
 * addRequest. addRequest hands the runnable to the inherited execute when a network is up, and
 * otherwise reports the failure at once. When run, the runnable builds its URL from the static
 * BASE_URL, builds either a form request or a multipart request, and adds it to the queue. Results
 * come back through shared listeners: success is delivered only when the parsed object's class
 * equals the listener's declared type, and errors are turned into a single message string by
 * handleVolleyError.
 */
package com.DALLEVAN.gonative.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.DALLEVAN.gonative.io.gsonmodel.CountriesResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ErrorModel;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageResponse;
import com.DALLEVAN.gonative.io.gsonmodel.MessagingStateModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PaymentShortModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationTimeResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ServerErrorModel;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.io.gsonmodel.TopicResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ValidationEmail;
import com.DALLEVAN.gonative.model.Consts;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Only getSharedInstance can construct this class, because the constructor is private. Every
 * request it sends goes through the requestQueue field, so all callers share one queue and one set
 * of Volley worker threads.
 */
public class NativeApi extends NetworkThread {

    /**
     * Handed to the NetworkThread constructor; nothing else in this class reads it.
     */
    private static final String API_THREAD_NAME = "api_thread";
    /**
     * LIVE_URL is the starting value of BASE_URL. DEV_URL and LOCAL_URL take effect only when
     * passed to setBaseUrl.
     */
    public static final String LIVE_URL = "https://service.example";
    public static final String DEV_URL = "http://dev.service.example";
    public static final String LOCAL_URL = "http://192.168.0.200";
    private static NativeApi instance;
    /**
     * Every URL getter below reads this field when it is called, not when the runnable is created.
     * getUrl runs inside run(), so a setBaseUrl call made after a request is queued but before it
     * runs still changes where that request goes.
     */
    private static String BASE_URL = LIVE_URL;

    /**
     * Used only by handleVolleyError, to parse server error bodies into ServerErrorModel or
     * ErrorModel.
     */
    protected Gson gson = new Gson();
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Runs once, on the first getSharedInstance call. The application context from GoNativeApp
     * must already be available at that point, because the queue is created from it.
     */
    private NativeApi() {
        super(API_THREAD_NAME);
        requestQueue = Volley.newRequestQueue(GoNativeApp.getAppContext());
        // The image loader is built on the same queue, so image fetches and API calls compete for
        // the same network threads.
        imageLoader = new ImageLoader(requestQueue);
    }

    /**
     * Prefix for every endpoint except password recovery. With base B, this returns B + "/api",
     * and for example getLoginUrl gives B + "/api/auth/signin".
     */
    private static String getApiUrl() {
        return BASE_URL + "/api";
    }

    private static String getLoginUrl() {
        return getApiUrl() + "/auth/signin";
    }

    private static String getFBUrl() {
        return getApiUrl() + "/auth/fb";
    }

    private static String getTwitterLoginUrl() {
        return getApiUrl() + "/auth/twitter";
    }

    private static String getGoogleLoginUrl() {
        return getApiUrl() + "/auth/google";
    }

    private static String getRegisterUrl() {
        return getApiUrl() + "/auth/signup";
    }

    private static String getSettingsUrl() {
        return getApiUrl() + "/settings";
    }

    private static String getFavoritesUrl() {
        return getApiUrl() + "/favorite";
    }

    private static String getCountriesUrl() {
        return getApiUrl() + "/countries";
    }

    private static String getLanguagesUrl() {
        return getApiUrl() + "/languages";
    }

    private static String getMyReservationsUrl() {
        return getApiUrl() + "/me/reservations";
    }

    private static String getReservationsUrl() {
        return getApiUrl() + "/%s/reservations";
    }

    private static String getProfileUrl() {
        return getApiUrl() + "/me";
    }

    private static String getProfileImageUrl() {
        return getApiUrl() + "/me/image";
    }

    private static String getBackgroundImageUrl() {
        return getApiUrl() + "/me/background";
    }

    public static String getUserUrl() {
        return getApiUrl() + "/user";
    }

    private static String getNotificationsUrl() {
        return getApiUrl() + "/notification";
    }

    private static String getNativesUrl() {
        return getApiUrl() + "/teachers";
    }

    private static String getTopicsUrl() {
        return getApiUrl() + "/topic";
    }

    private static String getCreateReservationUrl() {
        return getApiUrl() + "/reservation";
    }

    /**
     * Unlike the other endpoints, this is built directly on BASE_URL, outside the /api prefix, and
     * keeps a trailing slash.
     */
    private static String getRecoveryUrl() {
        return BASE_URL + "/recovery/";
    }

    private static String getPingServerUrl() {
        return getApiUrl() + "/ping";
    }

    private static String getLogOutUrl() {
        return getApiUrl() + "/logout";
    }

    private static String getCallUrl() {
        return getApiUrl() + "/call/ping";
    }

    private static String getCreateCallRecordUrl() {
        // The %s is filled with a user id by String.format in CreateCallRecordRunnable, and
        // GetChatDetails inherits that behaviour, giving "/api/chat/<userId>".
        return getApiUrl() + "/chat/%s";
    }

    private static String getDeleteCallRecordUrl() {
        return getApiUrl() + "/chat";
    }

    /**
     * Updates three pieces of state together: this class's base, Consts.DOMAIN_BASE_URL, and
     * Consts.DOMAIN_URL. With base B, DOMAIN_URL becomes B + "/api/", with a trailing slash that
     * getApiUrl itself does not add. Requests built afterwards use B, including ones already
     * queued but not yet run.
     */
    public static void setBaseUrl(String baseUrl) {
        NativeApi.BASE_URL = baseUrl;
        Consts.DOMAIN_BASE_URL = baseUrl;
        Consts.DOMAIN_URL = getApiUrl() + "/";
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    private static String getNativeRateUrl() {
        return getApiUrl() + "/native";
    }

    private static String getPaypalPaymentUrl() {
        return getApiUrl() + "/payment/charged/paypal";
    }

    /**
     * The payment id is appended as a raw path segment without URL encoding, so a caller must pass
     * an id that is already safe in a path.
     */
    private static String getpaymentStatusUrl(String paymentId) {
        return getApiUrl() + "/payment/" + paymentId;
    }

    private static String getValidationEmailUrl() {
        return getApiUrl() + "/auth/is-email-exist";
    }

    private static String getWithDrawUrl() {
        return getApiUrl() + "/withdraw/paypal";
    }

    public static String getUploadVideoToServerUrl() {
        return getApiUrl() + "/me/introduction-video";
    }

    private static String getNotificationAsReadUrl() {
        return getApiUrl() + "/notification/read";
    }

    /**
     * The teacher id becomes the last path segment, giving "/api/chat/missed-call/<teacherId>".
     */
    private static String getMissedCallUrl(@NonNull String teacherId) {
        return getApiUrl() + "/chat/missed-call/" + teacherId;
    }

    private static String getSendMessageChatUrl() {
        return getApiUrl() + "/messaging/message-sent";
    }

    private static String getStartChatUrl() {
        return getApiUrl() + "/messaging/start-chat";
    }

    /**
     * Despite the get/set naming, this only returns the URL. SetMessagingState posts to it, while
     * getChatStateUrl appends a user id for the read.
     */
    private static String setChatStateUrl() {
        return getApiUrl() + "/messaging/state";
    }

    /**
     * Gives "/api/messaging/state/<userId>". GetMessagingState uses this URL for a GET.
     */
    private static String getChatStateUrl(@NonNull String userId) {
        return getApiUrl() + "/messaging/state/" + userId;
    }

    private static String getResendConfirmationEmailUrl() {
        return getApiUrl() + "/me/resend-confirmation-letter";
    }

    /**
     * The instance is created on the first call, and every later call returns that same object, so
     * its queue, image loader and Gson are shared by all callers.
     */
    public static NativeApi getSharedInstance() {
        if (instance == null)
            instance = new NativeApi();

        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Checks Wi-Fi first, then mobile, then whatever network the system reports as active, and
     * returns true on the first one that is connected. A null NetworkInfo at any step just moves
     * on to the next check. The result is false only when none of the three is connected.
     */
    public boolean hasConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) GoNativeApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Throws IllegalStateException when the loader is null. The constructor always assigns it, so
     * callers reaching this through getSharedInstance get the loader built on the shared queue.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null)
            throw new IllegalStateException("ImageLoader not initialized");

        return imageLoader;
    }

    /**
     * The connectivity check is made on the caller's thread at call time. When offline, the task
     * is never executed and the listener gets "No internet connection" straight away on that same
     * thread. With a null listener, as in pingServer, an offline call is silently dropped.
     */
    private void addRequest(final Runnable task, final NetworkListener pNetworkListener) {
        if (hasConnection()) {
            execute(task);
            return;
        }
        if (pNetworkListener != null) {
            pNetworkListener.deliverError("No internet connection");
        }
    }

    /**
     * Every public request method below follows this pattern. The listener is passed twice: into
     * the runnable, for the server's reply, and into addRequest, for the offline case. The
     * listener's type must match the class the response is parsed into, or DefaultResponseListener
     * reports "Error".
     */
    public void loginUser(final String email, final String password, final String deviceToken, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new LoginRunnable(email, password, deviceToken, pNetworkListener), pNetworkListener);
    }

    public void getFavorites(final NetworkListener<PersoneResponse> pNetworkListener) {
        addRequest(new FavoritesRunnable(pNetworkListener), pNetworkListener);
    }

    public void addFavorite(final String teacherId, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new AddFavoriteRunnable(teacherId, pNetworkListener), pNetworkListener);
    }

    public void recoveryPassword(final String email, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new RecoveryPasswordRunnable(email, pNetworkListener), pNetworkListener);
    }

    /**
     * The string is a file path, not file contents. It is sent as the multipart part named "file"
     * to the profile image endpoint.
     */
    public void profilePhoto(final String file, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new ProfilePhotoUploadRunnable(file, pNetworkListener), pNetworkListener);
    }

    /**
     * Sends the same single "file" part as profilePhoto, but to the background image endpoint.
     */
    public void bgPhoto(final String file, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new BgPhotoUploadRunnable(file, pNetworkListener), pNetworkListener);
    }

    public void deleteFavorite(final String teacherId, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new DeleteFavoriteRunnable(teacherId, pNetworkListener), pNetworkListener);
    }

    public void getCountries(final NetworkListener<CountriesResponse> pNetworkListener) {
        addRequest(new CountriesRunnable(pNetworkListener), pNetworkListener);
    }

    public void getLanguages(final NetworkListener<LanguageResponse> pNetworkListener) {
        addRequest(new LanguagesRunnable(pNetworkListener), pNetworkListener);
    }

    public void getMyReservations(final NetworkListener<ReservationResponse> pNetworkListener) {
        addRequest(new MyReservationsRunnable(pNetworkListener), pNetworkListener);
    }

    public void getNotifications(final NetworkListener<NotificationResponse> pNetworkListener) {
        addRequest(new NotificationsRunnable(pNetworkListener), pNetworkListener);
    }

    /**
     * The rating is sent as its decimal string, for example 4 becomes "4". The comment text is
     * sent as given.
     */
    public void rateTeacher(final String teacherId, final int rate, final String comment, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new TeacherRateRunnable(teacherId, rate, comment, pNetworkListener), pNetworkListener);
    }

    public void getTeacherReservations(final String teacherId, final NetworkListener<ReservationResponse> pNetworkListener) {
        addRequest(new TeacherReservationsRunnable(teacherId, pNetworkListener), pNetworkListener);
    }

    public void getTeacherTimeAvailableForReservation(final String teacherId, final NetworkListener<ReservationTimeResponse> networkListener) {
        addRequest(new TeacherTimeAvailableForReservation(teacherId, networkListener), networkListener);
    }

    public void getMyTimeAvailableForReservation(final NetworkListener<ReservationTimeResponse> networkListener) {
        addRequest(new MyTimeAvailableForReservation(networkListener), networkListener);
    }

    /**
     * The whole array is flattened into one form value by Arrays.toString; see
     * SetMyTimeAvailableForReservation.
     */
    public void setMyTimeAvailableForReservation(final String[] times, final NetworkListener<ReservationTimeResponse> networkListener) {
        addRequest(new SetMyTimeAvailableForReservation(times, networkListener), networkListener);
    }

    public void addMyTimeAvailableForReservation(final String[] newTime, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new AddMyTimeAvailableForReservation(newTime, networkListener), networkListener);
    }

    public void deleteMyTimeAvailableForReservation(final String[] timeToDelete, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new DeleteMyTimeAvailableForReservation(timeToDelete, networkListener), networkListener);
    }

    /**
     * Sent as form fields teacherId, topic and time in a POST to "/api/reservation".
     */
    public void createReservation(String teacherId, String topic, String time, NetworkListener<ReservationModel> pNetworkListener) {
        addRequest(new CreateReservationRunnable(teacherId, topic, time, pNetworkListener), pNetworkListener);
    }

    public void getMyProfile(final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new GetMyProfileRunnable(pNetworkListener), pNetworkListener);
    }

    public void updateReservationStatus(String reservationId, String status, NetworkListener<SuccessModel> pNetworkListener) {
        addRequest(new UpdateReservationRunnable(reservationId, status, pNetworkListener), pNetworkListener);
    }

    /**
     * Sends only _id and status to the same "/api/me" PUT endpoint that putUser and saveMyProfile
     * use.
     */
    public void putUserOnline(String userId, String status, NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new PutUserOnlineRunnable(userId, status, pNetworkListener), pNetworkListener);
    }

    public void putUser(final PersoneModel user, NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new PutUserRunnable(user, pNetworkListener), pNetworkListener);
    }

    public void getUser(final String userId, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new GetUserProfileRunnable(userId, pNetworkListener), pNetworkListener);
    }

    public void getNatives(final String language, final NetworkListener<PersoneResponse> pNetworkListener) {
        addRequest(new GetNativesRunnable(language, pNetworkListener), pNetworkListener);
    }

    public void getTopics(final String language, final NetworkListener<TopicResponse> pNetworkListener) {
        addRequest(new GetTopicsRunnable(language, pNetworkListener), pNetworkListener);
    }

    public void saveMyProfile(final PersoneModel model, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new SaveMyProfileRunnable(model, pNetworkListener), pNetworkListener);
    }

    /**
     * Sends a PUT to "/api/me" whose only field is introduction_video, so the other profile fields
     * are not included.
     */
    public void saveVideo(final String url, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new SaveMyVideoRunnable(url, pNetworkListener), pNetworkListener);
    }

    public void loginWithFacebook(final String token, final String deviceToken, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new FacebookRunnable(token, deviceToken, pNetworkListener), pNetworkListener);
    }

    public void getSettings(final NetworkListener<SettingsResponse> pNetworkListener) {
        addRequest(new SettingsRunnable(pNetworkListener), pNetworkListener);
    }

    public void loginWithGoogle(final String token, final String deviceToken, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new GoogleRunnable(token, deviceToken, pNetworkListener), pNetworkListener);
    }

    public void loginWithTwitter(final String token, final String tokenSecret, final long userId, String deviceToken, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new TwitterRunnable(token, tokenSecret, userId, deviceToken, pNetworkListener), pNetworkListener);
    }

    public void registerUser(final String nick, final String email, final String password, final String deviceToken, final NetworkListener<PersoneModel> pNetworkListener) {
        addRequest(new RegisterRunnable(nick, email, password, deviceToken, pNetworkListener), pNetworkListener);
    }

    /**
     * The listener is null, so an offline attempt is dropped, and the reply or error is received
     * but passed to no one.
     */
    public void pingServer() {
        addRequest(new PingServerRunnable(null), null);
    }

    public void pingCall(final NetworkListener<ChatModel> pNetworkListener) {
        addRequest(new PingCallRunnable(pNetworkListener), pNetworkListener);
    }

    public void createCallRecord(@NonNull String userId, NetworkListener<ChatModel> networkListener) {
        addRequest(new CreateCallRecordRunnable(userId, networkListener), networkListener);
    }

    public void deleteCallRecord(NetworkListener<ChatModel> networkListener) {
        addRequest(new DeleteCallRecordRunnable(networkListener), networkListener);
    }

    public void logout(NetworkListener<SuccessModel> networkListener) {
        addRequest(new LogoutRunnable(networkListener), networkListener);
    }

    public void getChatDetails(final String userId, final NetworkListener<ChatModel> networkListener) {
        addRequest(new GetChatDetails(userId, networkListener), networkListener);
    }

    public void paypalPayment(final String paypalId, final NetworkListener<PaymentShortModel> networkListener) {
        addRequest(new PayPalPayment(paypalId, networkListener), networkListener);
    }

    public void paypalPaymentInfo(final String paypalId, final NetworkListener<PaymentShortModel> networkListener) {
        addRequest(new PayPalPaymentInfo(paypalId, networkListener), networkListener);
    }

    public void withDraw(final String email, final String amount, final NetworkListener<PaymentShortModel> networkListener) {
        addRequest(new WithDraw(email, amount, networkListener), networkListener);
    }

    public void validateEmailExists(final String email, final NetworkListener<ValidationEmail> networkListener) {
        addRequest(new ValidateEmail(email, networkListener), networkListener);
    }

    /**
     * The progress listener is handed to the multipart request. Its calls depend on
     * NativeMultipartRequest and Volley, not on this class.
     */
    public void uploadVideoToServer(final String videoFilePath, final NetworkListener<SuccessModel> networkListener, final Response.ProgressListener progressListener) {
        addRequest(new UploadVideoToServer(videoFilePath, networkListener, progressListener), networkListener);
    }

    /**
     * The ids are serialised as a JSON array string under the single form key "notifications".
     */
    public void markNotificationAsRead(final List<String> notificationsIds, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new MarkNotificationAsread(notificationsIds, networkListener), networkListener);
    }

    public void sendMissedCallNotification(@NonNull String teacherId, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new SendMissedCallNotification(teacherId, networkListener), networkListener);
    }

    public void sendMessageChatNotification(@NonNull String teacherId, @NonNull String messageText, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new SendMessageChatNotification(teacherId, messageText, networkListener), networkListener);
    }

    public void sendTeacherMessagingRequest(@NonNull String teacherId, @NonNull String messageText, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new SendTeacherMessagingRequest(teacherId, messageText, networkListener), networkListener);
    }

    /**
     * The integer state is sent as its decimal string under "state", along with the user id under
     * "id".
     */
    public void setMessagingState(@NonNull String userId, int state, final NetworkListener<SuccessModel> networkListener) {
        addRequest(new SetMessagingState(userId, state, networkListener), networkListener);
    }

    public void getMessagingState(@NonNull String userId, NetworkListener<MessagingStateModel> networkListener) {
        addRequest(new GetMessagingState(userId, networkListener), networkListener);
    }

    public void resendEmailConfirmationRequest(final NetworkListener<SuccessModel> networkListener) {
        addRequest(new ResendEmailConfirmation(networkListener), networkListener);
    }

    /**
     * Returns "" when the error carries no message, unless it is a TimeoutError. Otherwise it
     * tries to read the message as JSON in two shapes and picks the most specific text found. Any
     * Throwable from parsing is printed and swallowed, so this method does not throw because of a
     * malformed body.
     */
    private String handleVolleyError(VolleyError error) {
        String strError = "";
        String message = error.getMessage();
        if (message != null && !message.isEmpty()) {
            ServerErrorModel serverErrorModel = new ServerErrorModel();
            try {
                // Both parses are attempted on the same message. A failure leaves the freshly
                // constructed default model in place, whose getError is then checked below.
                serverErrorModel = gson.fromJson(message, ServerErrorModel.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            ErrorModel errorModel = new ErrorModel();
            try {
                errorModel = gson.fromJson(message, ErrorModel.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Order of preference: a nested error message from ServerErrorModel, then the error
            // field of ErrorModel, then the raw message text. A plain non-JSON message usually
            // fails both parses and falls through to the last branch.
            if (serverErrorModel.getError() != null && serverErrorModel.getError().getMessage() != null) {
                strError = serverErrorModel.getError().getMessage();
            } else if (errorModel.getError() != null) {
                strError = errorModel.getError();
            } else {
                strError = error.getMessage();
            }
        }
        // A timeout always reports "No internet connection", replacing anything derived above.
        // This is the same text addRequest uses when offline.
        if (error instanceof TimeoutError)
            strError = "No internet connection";
        return strError;
    }

    /////////////////////////////////////////////////
    ////////////// Basic Runnables //////////////////
    /////////////////////////////////////////////////

    protected abstract class BaseApiRunnable implements Runnable {
        /**
         * Base of every request runnable. Subclasses pick the HTTP method in sendRequest, the
         * endpoint in getUrl, and the body through getParams or the file and multipart hooks. The
         * listener stored here may be null; only the form-based ApiRunnable path copes with that.
         */
        protected NetworkListener networkListener;

        protected BaseApiRunnable(NetworkListener networkListener) {
            this.networkListener = networkListener;
        }

        @Override
        public void run() {
            // getUrl, getParams and the file hooks are called here, on whatever thread executes
            // the runnable, so they see BASE_URL and field values as they are at that moment.
            Request request = sendRequest();
            // Applied after sendRequest returns, so it replaces any retry policy the subclass set.
            // With an initial timeout of 240000 ms, one retry and multiplier 1.0, Volley's
            // DefaultRetryPolicy waits 240000 ms on the first attempt and 480000 ms on the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    4 * 60 * 1000,
                    1,
                    1.0F));
            requestQueue.add(request);
        }

        /**
         * Each implementation calls one of the createRequest variants with the HTTP method it
         * needs and returns the result, sometimes after adjusting it.
         */
        abstract protected Request<?> sendRequest();

        abstract protected String getUrl();

        /**
         * null means no form body. Subclasses that send fields override this to return their own
         * map.
         */
        protected Map<String, String> getParams() {
            return null;
        }

        /**
         * Read only by FileApiRunnable. Each pair is a part name and a file path.
         */
        protected List<Pair<String, String>> getFilesToUpload() {
            return new ArrayList<>();
        }

        /**
         * Read only by FileApiRunnable. No subclass shown here overrides this, so it adds no extra
         * parts.
         */
        protected List<Pair<String, MultiPartRequest.MultiPartParam>> getMultipartParams() {
            return new ArrayList<>();
        }

        /**
         * ApiRunnable narrows the return type to NativeGsonRequest and FileApiRunnable to
         * NativeMultipartRequest, which fixes the request family for each subclass.
         */
        abstract protected Request<?> createRequest(int method);
    }

    /**
     * Shared error path: converts any Volley error to a string through handleVolleyError and
     * delivers it. A null listener makes the error disappear.
     */
    private class DefaultErrorListener implements Response.ErrorListener {
        protected NetworkListener networkListener;

        private DefaultErrorListener(NetworkListener networkListener) {
            this.networkListener = networkListener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (networkListener != null) {
                networkListener.deliverError(handleVolleyError(error));
            }
        }
    }

    /**
     * Shared success path for both request families. It is a raw Response.Listener, so it receives
     * the parsed object as Object and checks its type itself.
     */
    private class DefaultResponseListener implements Response.Listener {

        protected NetworkListener networkListener;

        private DefaultResponseListener(NetworkListener networkListener) {
            this.networkListener = networkListener;
        }

        @Override
        public void onResponse(Object response) {
            if (networkListener != null) {
                // The check needs an exact class match, not instanceof. If the listener's type is
                // PersoneModel and the request produced a subclass of it, or produced null, the
                // listener receives "Error" rather than the object.
                if (response != null && response.getClass() == networkListener.getType()) {
                    networkListener.deliverSuccess(response);
                } else {
                    networkListener.deliverError("Error");
                }
            }
        }
    }

    /**
     * Builds form or query requests as NativeGsonRequest, which parses the reply into the
     * listener's type. This is the only family that tolerates a null listener.
     */
    private abstract class ApiRunnable extends BaseApiRunnable {

        protected ApiRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        /**
         * Passes getParams() as the body map, so subclasses that do not override it send a null
         * map. Caching is turned off so every call reaches the server.
         */
        protected NativeGsonRequest createRequest(int method) {
            String url = getUrl();
            // Without a listener there is no type to parse into, so String.class is used. The
            // response then goes to DefaultResponseListener, which does nothing because the
            // listener is null.
            NativeGsonRequest request = new NativeGsonRequest(method,
                    url,
                    (networkListener == null) ? String.class : networkListener.getType(),
                    getParams(),
                    new DefaultResponseListener(networkListener),
                    new DefaultErrorListener(networkListener));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return request;
        }

        /**
         * Uses the NativeGsonRequest constructor that takes no method and no params, so getParams
         * is not consulted. Subclasses call this for plain reads such as countries, languages and
         * favorites.
         */
        protected NativeGsonRequest createRequest() {
            String url = getUrl();

            NativeGsonRequest request = new NativeGsonRequest(url,
                    (networkListener == null) ? String.class : networkListener.getType(),
                    new DefaultResponseListener(networkListener),
                    new DefaultErrorListener(networkListener));
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            return request;
        }

    }

    /**
     * Builds multipart uploads. Unlike ApiRunnable, it calls getType on the listener directly, so
     * every file runnable must be given a non-null listener.
     */
    private abstract class FileApiRunnable extends BaseApiRunnable {

        protected FileApiRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        protected NativeMultipartRequest createRequest(int method) {
            // The base URL lands in the result only where getUrl() contains %s. The profile image,
            // background and video URLs have no specifier, so they pass through unchanged. A
            // literal % in a URL would be read as a format specifier.
            String url = String.format(getUrl(), getBaseUrl());

            NativeMultipartRequest request = new NativeMultipartRequest(method,
                    url,
                    networkListener.getType(),
                    new DefaultResponseListener(networkListener),
                    new DefaultErrorListener(networkListener)
            );

            // Adds each part name and file path as given. For ProfilePhotoUploadRunnable and its
            // subclasses this is one part named "file".
            for (Pair<String, String> file : getFilesToUpload()) {
                request.addFile(file.first, file.second);
            }

            for (Pair<String, MultiPartRequest.MultiPartParam> param : getMultipartParams()) {
                request.addMultipartParam(param.first, param.second.contentType, param.second.value);
            }
            return request;
        }

        /**
         * Same construction as the variant above, plus the progress listener passed to the request
         * constructor. Only UploadVideoToServer calls it.
         */
        protected NativeMultipartRequest createRequest(int method, Response.ProgressListener progressListener) {
            String url = String.format(getUrl(), getBaseUrl());

            NativeMultipartRequest request = new NativeMultipartRequest(method,
                    url,
                    networkListener.getType(),
                    new DefaultResponseListener(networkListener),
                    new DefaultErrorListener(networkListener),
                    progressListener);
            for (Pair<String, String> file : getFilesToUpload()) {
                request.addFile(file.first, file.second);
            }

            for (Pair<String, MultiPartRequest.MultiPartParam> param : getMultipartParams()) {
                request.addMultipartParam(param.first, param.second.contentType, param.second.value);
            }
            return request;

        }
    }


    /////////////////////////////////////////////////
    //////////////// API Runnables //////////////////
    /////////////////////////////////////////////////


    private class TwitterRunnable extends ApiRunnable {
        /**
         * Filled once in the constructor and returned by getParams, so one runnable always sends
         * the same four fields.
         */
        private HashMap<String, String> params = new HashMap<>();

        protected TwitterRunnable(final String token, final String tokenSecret, final long userId, final String deviceToken, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("token", token);
            this.params.put("token_secret", tokenSecret);
            // The numeric user id is sent as its decimal string, for example 123 becomes "123".
            this.params.put("user_id", String.valueOf(userId));
            this.params.put("device_token", deviceToken);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getTwitterLoginUrl();
        }
    }

    /**
     * Posts the sign-in token and device token as form fields to "/api/auth/google".
     */
    private class GoogleRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected GoogleRunnable(final String token, final String deviceToken, NetworkListener networkListener) {
            super(networkListener);
            // Only spaces are rewritten, each to %20, so "a b" becomes "a%20b". Other characters
            // pass unchanged, and a null token throws here, in the constructor, before any request
            // is made.
            this.params.put("token", token.replaceAll(" ", "%20"));
            this.params.put("device_token", deviceToken);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getGoogleLoginUrl();
        }
    }

    /**
     * Posts the token and device token as given to "/api/auth/fb".
     */
    private class FacebookRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected FacebookRunnable(final String token, final String deviceToken, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("token", token);
            this.params.put("device_token", deviceToken);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getFBUrl();
        }
    }

    /**
     * Inherits the teacher id and URL from AddFavoriteRunnable, so it hits the same
     * "/api/favorite/<teacherId>" path but with DELETE instead of POST.
     */
    private class DeleteFavoriteRunnable extends AddFavoriteRunnable {

        protected DeleteFavoriteRunnable(final String teacherId, NetworkListener networkListener) {
            super(teacherId, networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.DELETE);
        }
    }

    /**
     * Sends no body. The teacher id travels only in the URL path.
     */
    private class AddFavoriteRunnable extends ApiRunnable {
        private String teacherId;

        protected AddFavoriteRunnable(final String teacherId, NetworkListener networkListener) {
            super(networkListener);
            this.teacherId = teacherId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getFavoritesUrl() + "/" + teacherId;
        }
    }

    /**
     * Posts the email to the recovery endpoint, which sits outside the /api prefix.
     */
    private class RecoveryPasswordRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected RecoveryPasswordRunnable(final String email, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("email", email);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getRecoveryUrl();
        }
    }

    /**
     * Reuses the PUT to "/api/me" from SaveMyProfileRunnable, but through the listener-only
     * constructor. That constructor leaves params unset, so this one must create the map itself.
     */
    private class SaveMyVideoRunnable extends SaveMyProfileRunnable {

        protected SaveMyVideoRunnable(String introduction_video, NetworkListener networkListener) {
            super(networkListener);
            // A fresh map is assigned here, so the request carries only introduction_video and
            // none of the other profile fields.
            this.params = new HashMap<>();
            this.params.put("introduction_video", introduction_video);
        }
    }

    /**
     * Sends the profile as form fields in a PUT to "/api/me". The params field is protected so
     * that SaveMyVideoRunnable can supply its own map.
     */
    private class SaveMyProfileRunnable extends ApiRunnable {
        protected HashMap<String, String> params;

        protected SaveMyProfileRunnable(PersoneModel model, NetworkListener networkListener) {
            super(networkListener);
            this.params = new HashMap<>();
            this.params.put("_id", model.getId());
            this.params.put("fullname", model.getFullName());
            this.params.put("language", model.getLanguage());
            this.params.put("nickname", model.getNickName());
            // is_student is sent from the string getter, while the cost check below uses the
            // boolean isStudent(). Both come from the model as given.
            this.params.put("is_student", model.getIsStudent());
            this.params.put("rebtel_login", model.getRebtelId());
            this.params.put("about", model.getAbout());
            this.params.put("interest", model.getInterest());
            this.params.put("location", model.getLocation());
            this.params.put("email", model.getEmail());
            // cost_per_minute is sent only for non-students with a cost of at least 0.1. Below
            // 0.1, or for students, the key is left out of the request entirely.
            if (!model.isStudent() && model.getCostPerMinute() >= 0.100) {
                // String.valueOf on a double gives Java's default form, for example 1.5 becomes
                // "1.5" and 2 becomes "2.0".
                this.params.put("cost_per_minute", String.valueOf(model.getCostPerMinute()));
            }

            this.params.put("native_experience", model.getNativeExperience());
        }

        /**
         * Leaves params null, and getParams would then return null. Any subclass using this
         * constructor has to assign params before the request is built, as SaveMyVideoRunnable
         * does.
         */
        protected SaveMyProfileRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getProfileUrl();
        }
    }

    /**
     * Sends the new status as a form field in a PUT to "/api/reservation/<reservationId>".
     */
    private class UpdateReservationRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();
        private String reservationId;

        protected UpdateReservationRunnable(String reservationId, String status, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("status", status);
            this.reservationId = reservationId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getCreateReservationUrl() + "/" + reservationId;
        }
    }

    /**
     * A PUT to "/api/me" carrying just _id and status, so only those two fields go in the body.
     */
    private class PutUserOnlineRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected PutUserOnlineRunnable(String userId, String onlineStatus, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("_id", userId);
            this.params.put("status", onlineStatus);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getProfileUrl();
        }
    }

    /**
     * Sends the same fields as SaveMyProfileRunnable except email, cost_per_minute and
     * native_experience, also as a PUT to "/api/me".
     */
    private class PutUserRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected PutUserRunnable(PersoneModel model, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("_id", model.getId());
            this.params.put("fullname", model.getFullName());
            this.params.put("language", model.getLanguage());
            this.params.put("nickname", model.getNickName());
            this.params.put("is_student", model.getIsStudent());
            this.params.put("rebtel_login", model.getRebtelId());
            this.params.put("about", model.getAbout());
            this.params.put("interest", model.getInterest());
            this.params.put("location", model.getLocation());
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getProfileUrl();
        }
    }

    /**
     * Plain read through the no-argument createRequest, with no parameters.
     */
    private class CountriesRunnable extends ApiRunnable {

        protected CountriesRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getCountriesUrl();
        }
    }

    /**
     * Reads another user's profile at "/api/user/<userId>". Caching is already off from
     * createRequest, and sendRequest sets it off again.
     */
    private class GetUserProfileRunnable extends ApiRunnable {

        private String userId;

        protected GetUserProfileRunnable(String userId, NetworkListener networkListener) {
            super(networkListener);
            this.userId = userId;
        }

        @Override
        protected Request<?> sendRequest() {
            Request request = createRequest();
            request.setShouldCache(false);
            return request;
        }

        @Override
        protected String getUrl() {
            return getUserUrl() + "/" + userId;
        }
    }

    /**
     * The language becomes a path segment under "/api/topic", for example "/api/topic/<language>".
     */
    private class GetTopicsRunnable extends ApiRunnable {
        private String language;

        protected GetTopicsRunnable(final String language, NetworkListener networkListener) {
            super(networkListener);
            // Only spaces are escaped: "New Language" becomes "New%20Language". A null language
            // throws here, when the runnable is built on the caller's thread.
            this.language = language.replaceAll(" ", "%20");
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getTopicsUrl() + "/" + language;
        }
    }

    /**
     * Same language handling as GetTopicsRunnable, but under "/api/teachers", for example
     * "/api/teachers/<language>".
     */
    private class GetNativesRunnable extends ApiRunnable {
        private String language;

        protected GetNativesRunnable(final String language, NetworkListener networkListener) {
            super(networkListener);
            this.language = language.replaceAll(" ", "%20");
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getNativesUrl() + "/" + language;
        }
    }

    /**
     * Reads the current user's profile from "/api/me" through the no-argument createRequest.
     */
    private class GetMyProfileRunnable extends ApiRunnable {
        protected GetMyProfileRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            Request request = createRequest();
            request.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return request;
        }

        @Override
        protected String getUrl() {
            return getProfileUrl();
        }
    }


    /**
     * Plain read of "/api/languages" with no parameters.
     */
    private class LanguagesRunnable extends ApiRunnable {
        protected LanguagesRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getLanguagesUrl();
        }
    }

    /**
     * Posts the rating and comment to "/api/native/<teacherId>/rate", with the teacher id in the
     * path rather than the body.
     */
    private class TeacherRateRunnable extends ApiRunnable {
        private String teacherId;
        private HashMap<String, String> params;

        protected TeacherRateRunnable(String teacherId, int rate, String comment, NetworkListener networkListener) {
            super(networkListener);
            this.teacherId = teacherId;
            this.params = new HashMap<>();
            this.params.put("rate", String.valueOf(rate));
            this.params.put("comment", comment);
        }

        @Override
        protected Request<?> sendRequest() {
            Request request = createRequest(Request.Method.POST);
            request.setShouldCache(false);
            return request;
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getNativeRateUrl() + "/" + teacherId + "/rate";
        }
    }

    /**
     * Uses the method-taking createRequest with GET, so getParams is passed, and it returns null
     * because this class does not override it.
     */
    private class TeacherReservationsRunnable extends ApiRunnable {
        private String teacherId;

        protected TeacherReservationsRunnable(String teacherId, NetworkListener networkListener) {
            super(networkListener);
            this.teacherId = teacherId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return getUserUrl() + "/" + teacherId + "/reservations";
        }
    }

    /**
     * Reads another user's accepted reservation times from
     * "/api/user/<teacherId>/accept-reservations-time".
     */
    private class TeacherTimeAvailableForReservation extends ApiRunnable {

        private String teacherId;

        protected TeacherTimeAvailableForReservation(String teacherId, NetworkListener networkListener) {
            super(networkListener);
            this.teacherId = teacherId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getUserUrl() + "/" + teacherId + "/accept-reservations-time";
        }
    }

    /**
     * Keeps the parent's URL, "/api/me/accept-reservations-time", and params, but sends them with
     * POST instead of PUT.
     */
    private class AddMyTimeAvailableForReservation extends SetMyTimeAvailableForReservation {

        protected AddMyTimeAvailableForReservation(String[] timeToAccept, NetworkListener networkListener) {
            super(timeToAccept, networkListener);
        }


        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }
    }


    /**
     * Same flattened params as its parent, posted to the "/delete" child of the
     * accept-reservations-time path.
     */
    private class DeleteMyTimeAvailableForReservation extends SetMyTimeAvailableForReservation {

        protected DeleteMyTimeAvailableForReservation(String[] timeToAccept, NetworkListener networkListener) {
            super(timeToAccept, networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getProfileUrl() + "/accept-reservations-time/delete";
        }
    }


    /**
     * Base of the three writers for the current user's accepted times. The subclasses change only
     * the HTTP method or the URL, and keep this single form field.
     */
    private class SetMyTimeAvailableForReservation extends ApiRunnable {

        private HashMap<String, String> params = new HashMap<>();

        protected SetMyTimeAvailableForReservation(String[] timeToAccept, NetworkListener networkListener) {
            super(networkListener);
            // Arrays.toString joins the elements with ", " inside square brackets and no quotes:
            // {"10:00", "11:00"} becomes "[10:00, 11:00]", an empty array becomes "[]", and a null
            // array becomes "null".
            this.params.put("accept_reservations_time", Arrays.toString(timeToAccept));
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        /**
         * Widened to public with a HashMap return type. Java allows both in an override, and
         * callers through the base type still see a Map.
         */
        @Override
        public HashMap<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getProfileUrl() + "/accept-reservations-time";
        }
    }

    /**
     * Reads the current user's accepted times from the same path the PUT writes to.
     */
    private class MyTimeAvailableForReservation extends ApiRunnable {

        protected MyTimeAvailableForReservation(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected String getUrl() {
            return getProfileUrl() + "/accept-reservations-time";
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }
    }

    /**
     * Plain read of "/api/me/reservations".
     */
    private class MyReservationsRunnable extends ApiRunnable {
        protected MyReservationsRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getMyReservationsUrl();
        }
    }

    /**
     * Reads "/api/notification" with an explicit GET, passing a null params map.
     */
    private class NotificationsRunnable extends ApiRunnable {
        protected NotificationsRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return getNotificationsUrl();
        }
    }

    /**
     * Reads "/api/favorite". Adding or deleting one favorite uses the same path with
     * "/<teacherId>" appended.
     */
    private class FavoritesRunnable extends ApiRunnable {
        protected FavoritesRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getFavoritesUrl();
        }
    }

    /**
     * Plain read of "/api/settings".
     */
    private class SettingsRunnable extends ApiRunnable {

        protected SettingsRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest();
        }

        @Override
        protected String getUrl() {
            return getSettingsUrl();
        }
    }

    /**
     * Posts email, password and device token as form fields to "/api/auth/signin".
     */
    private class LoginRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected LoginRunnable(final String email, final String password, final String deviceToken, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("email", email);
            this.params.put("device_token", deviceToken);
            this.params.put("password", password);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getLoginUrl();
        }
    }

    /**
     * Posts teacherId, topic and time to "/api/reservation". UpdateReservationRunnable later PUTs
     * to that path with the reservation id appended.
     */
    private class CreateReservationRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected CreateReservationRunnable(final String id, final String topic, final String time, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("teacherId", id);
            this.params.put("topic", topic);
            this.params.put("time", time);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getCreateReservationUrl();
        }
    }

    /**
     * Posts email, password, nickname and device token to "/api/auth/signup".
     */
    private class RegisterRunnable extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected RegisterRunnable(final String nick, final String email, final String password, final String deviceToken, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("email", email);
            this.params.put("device_token", deviceToken);
            this.params.put("password", password);
            this.params.put("nickname", nick);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected String getUrl() {
            return getRegisterUrl();
        }
    }

    /**
     * Inherits the single "file" part from ProfilePhotoUploadRunnable and changes only the
     * endpoint, to "/api/me/background".
     */
    private class BgPhotoUploadRunnable extends ProfilePhotoUploadRunnable {
        protected BgPhotoUploadRunnable(final String file, NetworkListener networkListener) {
            super(file, networkListener);
        }


        @Override
        protected String getUrl() {
            return getBackgroundImageUrl();
        }
    }

    /**
     * Uploads one file by path as the part named "file". It serves as the base for the background
     * and video uploads, which reuse the part name and change the URL.
     */
    private class ProfilePhotoUploadRunnable extends FileApiRunnable {
        ArrayList<Pair<String, String>> files;

        protected ProfilePhotoUploadRunnable(final String file, NetworkListener networkListener) {
            super(networkListener);
            this.files = new ArrayList<>();
            this.files.add(new Pair<>("file", file));
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected List<Pair<String, String>> getFilesToUpload() {
            return files;
        }

        @Override
        protected String getUrl() {
            return getProfileImageUrl();
        }
    }

    /**
     * Reuses the "file" part from its parent. It sends through the progress-listener variant of
     * createRequest, to "/api/me/introduction-video".
     */
    private class UploadVideoToServer extends ProfilePhotoUploadRunnable {
        private Response.ProgressListener progressListener;

        protected UploadVideoToServer(final String file, NetworkListener networkListener, Response.ProgressListener progressListener) {
            super(file, networkListener);
            this.progressListener = progressListener;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST, progressListener);
        }

        @Override
        protected String getUrl() {
            return getUploadVideoToServerUrl();
        }
    }

    /**
     * Always created with a null listener by pingServer, so the response type is String and the
     * outcome is delivered to no one.
     */
    private class PingServerRunnable extends ApiRunnable {

        protected PingServerRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            Request request = createRequest(Request.Method.GET);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return request;
        }

        @Override
        protected String getUrl() {
            return getPingServerUrl();
        }
    }

    /**
     * GET to "/api/call/ping", with the reply parsed into the listener's type.
     */
    private class PingCallRunnable extends ApiRunnable {
        protected PingCallRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return getCallUrl();
        }
    }


    /**
     * Posts with no body. The user id exists only in the URL, through the %s placeholder.
     */
    private class CreateCallRecordRunnable extends ApiRunnable {
        private String userId;

        public CreateCallRecordRunnable(String userId, NetworkListener networkListener) {
            super(networkListener);
            this.userId = userId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            // Produces "/api/chat/<userId>". A null userId would be formatted as the text "null".
            return String.format(getCreateCallRecordUrl(), this.userId);
        }
    }

    /**
     * DELETE to "/api/chat" with no id in the path.
     */
    private class DeleteCallRecordRunnable extends ApiRunnable {

        protected DeleteCallRecordRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.DELETE);
        }

        @Override
        protected String getUrl() {
            return getDeleteCallRecordUrl();
        }
    }

    /**
     * POST with no body to "/api/logout".
     */
    private class LogoutRunnable extends ApiRunnable {

        protected LogoutRunnable(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getLogOutUrl();
        }
    }


    /**
     * Inherits the user-id URL "/api/chat/<userId>" from CreateCallRecordRunnable, but reads it
     * with GET instead of creating a record.
     */
    private class GetChatDetails extends CreateCallRecordRunnable {
        public GetChatDetails(String userId, NetworkListener networkListener) {
            super(userId, networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }
    }


    /**
     * Posts the payment id under "payment_id" to the charged-payment endpoint.
     */
    private class PayPalPayment extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected PayPalPayment(String paypalId, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("payment_id", paypalId);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getPaypalPaymentUrl();
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }
    }


    /**
     * Reads the status of one payment from "/api/payment/<paypalId>". The id is placed in the path
     * unencoded.
     */
    private class PayPalPaymentInfo extends ApiRunnable {

        private String paypalId;

        protected PayPalPaymentInfo(String paypalId, NetworkListener networkListener) {

            super(networkListener);
            this.paypalId = paypalId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return getpaymentStatusUrl(paypalId);
        }
    }


    /**
     * Posts email and amount. The amount is sent as exactly the string the caller passed, with no
     * numeric formatting here.
     */
    private class WithDraw extends ApiRunnable {

        private Map<String, String> params = new HashMap<>();

        protected WithDraw(String email, String amount, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("email", email);
            this.params.put("amount", amount);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getWithDrawUrl();
        }
    }


    /**
     * Posts the email to "/api/auth/is-email-exist". The reply is parsed into ValidationEmail
     * through the listener's type.
     */
    private class ValidateEmail extends ApiRunnable {

        private Map<String, String> params = new HashMap<>();

        protected ValidateEmail(String email, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("email", email);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return getValidationEmailUrl();
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }
    }


    /**
     * PUT to "/api/notification/read" with all ids in one form field.
     */
    private class MarkNotificationAsread extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected MarkNotificationAsread(List<String> ids, NetworkListener networkListener) {
            super(networkListener);
            // The list becomes a JSON array of strings, so ids "n1" and "n2" give ["n1","n2"], and
            // an empty list gives [].
            this.params.put("notifications", new JSONArray(ids).toString());
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.PUT);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getNotificationAsReadUrl();
        }
    }

    /**
     * POST with no body. The teacher id is only in the path "/api/chat/missed-call/<teacherId>".
     */
    private class SendMissedCallNotification extends ApiRunnable {
        private String teacherId;

        public SendMissedCallNotification(@NonNull String teacherId, NetworkListener networkListener) {
            super(networkListener);
            this.teacherId = teacherId;

        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getMissedCallUrl(this.teacherId);
        }
    }


    /**
     * Posts the recipient id under "id" and the text under "message" to
     * "/api/messaging/message-sent".
     */
    private class SendMessageChatNotification extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        public SendMessageChatNotification(String teacherId, String text, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("id", teacherId);
            this.params.put("message", text);
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getSendMessageChatUrl();
        }
    }


    /**
     * Sends the same id and message fields as its parent, posted instead to
     * "/api/messaging/start-chat".
     */
    private class SendTeacherMessagingRequest extends SendMessageChatNotification {
        public SendTeacherMessagingRequest(String teacherId, String text, NetworkListener networkListener) {
            super(teacherId, text, networkListener);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getStartChatUrl();
        }
    }

    /**
     * Posts id and state to "/api/messaging/state". GetMessagingState reads back from that path
     * with the user id appended.
     */
    private class SetMessagingState extends ApiRunnable {
        private HashMap<String, String> params = new HashMap<>();

        protected SetMessagingState(String userId, int state, NetworkListener networkListener) {
            super(networkListener);
            this.params.put("id", userId);
            this.params.put("state", String.valueOf(state));
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.POST);
        }

        @Override
        protected String getUrl() {
            return NativeApi.setChatStateUrl();
        }
    }

    /**
     * GET to "/api/messaging/state/<userId>" with no body. The reply is parsed into the listener's
     * type.
     */
    private class GetMessagingState extends ApiRunnable {
        private String userId;

        protected GetMessagingState(String userId, NetworkListener networkListener) {
            super(networkListener);
            this.userId = userId;
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getChatStateUrl(this.userId);
        }
    }


    /**
     * Uses GET with no parameters on "/api/me/resend-confirmation-letter".
     */
    private class ResendEmailConfirmation extends ApiRunnable {

        protected ResendEmailConfirmation(NetworkListener networkListener) {
            super(networkListener);
        }

        @Override
        protected Request<?> sendRequest() {
            return createRequest(Request.Method.GET);
        }

        @Override
        protected String getUrl() {
            return NativeApi.getResendConfirmationEmailUrl();
        }
    }
}
