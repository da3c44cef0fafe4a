/*
 * Sends analytics events to Mixpanel with a shared set of user properties. Each track call builds
 * a JSONObject of location, language, login method and full name from the given profile or the
 * stored one. It then passes that object with the event name to the app's Mixpanel instance.
 * sendTrackMoney also adds a formatted amount under a key chosen by the user's role.
 */
package com.DALLEVAN.gonative.utils.newdis;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtils {
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Event names passed to the track methods. The kMixData constants are property keys or values.
     */
    public static final String kMixLanguageSelect = "Language selected";
    public static final String kMixSharedOnFacebook = "Shared on facebook";
    public static final String kMixSharedOnTwitter = "Shared on twitter";
    public static final String kMixConnectFacebook = "Connect facebook";
    public static final String kMixConnectTwitter = "Connect twitter";
    public static final String kMixProfileUpdate = "Profile update";
    public static final String kMixDataFullName = "fullname";
    public static final String kMixDataLocation = "location";
    public static final String kMixDataLanguage = "language";
    public static final String kMixDataLoginGoogle = "google";
    public static final String kMixDataLoginFacebook = "facebook";
    public static final String kMixDataLoginTwitter = "twitter";
    public static final String kMixDataLoginNative = "native";
    public static final String kMixDataRegistrationMethod = "Login";
    public static final String kMixNativeAddedToFavorite = "Native added to favorite";
    public static final String kMixChatConfirmed = "Chat confirmed";
    public static final String kMixReservationMake = "Reservation make";
    public static final String kMixReservationConfirmed = "Reservation confirmed";
    public static final String kMixReservationCanceled = "Reservation canceled";
    public static final String kMixStudentAddToFavorites = "Student add to favorites";
    public static final String kMixScheduleCall = "Schedule call";
    public static final String kMixDataWithdraw = "Withdraw";
    public static final String kMixPaymentWithdraw = "Payment withdraw";
    public static final String kMixPaymentAddFunds = "Payment add funds";
    public static final String kMixDataFunds = "Funds";
    public static final String kMixPaymentCanceled = "Payment canceled";
    public static final String kMixMessageSent = "Message sent";
    public static final String kMixCallHad = "Call had";
    public static final String kMixCall = "Call";

    /**
     * A null personeModel falls back to the stored user profile. If put() throws, or no profile
     * is stored (logged out), the error is printed and the partly filled object is still returned.
     */
    private static JSONObject getJSONObject(PersoneModel personeModel) {
        JSONObject jsonObject = null;
        PersoneModel tempPersoneModel = personeModel;
        if (tempPersoneModel == null) {
            tempPersoneModel = Storage.getInstance().getUserProfile();
        }
        try {
            jsonObject = new JSONObject();
            // Order matters: with no profile available, this first put throws, so the object sent
            // is empty, {}.
            jsonObject.put(kMixDataLocation, tempPersoneModel.getLocation());
            jsonObject.put(kMixDataLanguage, tempPersoneModel.getLanguage());
            // The login method is read from Storage, not from the profile passed in, so it
            // reflects the stored login even when someone else's profile is given.
            jsonObject.put(kMixDataRegistrationMethod, Storage.getInstance().getLoginType());
            jsonObject.put(kMixDataFullName, tempPersoneModel.getFullName());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void sendTrack(String nameOfEvent) {
        GoNativeApp.getMixpanel().track(nameOfEvent, getJSONObject(null));
    }

    public static void sendTrack(String nameOfEvent, PersoneModel personeModel) {
        GoNativeApp.getMixpanel().track(nameOfEvent, getJSONObject(personeModel));
    }

    /**
     * personeModel must not be null here, because its isStudent() picks the key and there is no
     * fallback to the stored profile.
     */
    public static void sendTrackMoney(String nameOfEvent, float money, PersoneModel personeModel) {
        JSONObject jsonObject = getJSONObject(personeModel);
        try {
            // For example, money 12.5 gives "USD 12.50". String.format uses the default locale, so
            // some locales write "USD 12,50".
            String value = "USD %.2f";
            // A student's amount goes under the Funds key, and anyone else's under Withdraw.
            if (personeModel.isStudent()) {
                jsonObject.put(kMixDataFunds, String.format(value, money));
            } else {
                jsonObject.put(kMixDataWithdraw, String.format(value, money));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoNativeApp.getMixpanel().track(nameOfEvent, jsonObject);
    }
}
