/*
 * Obtains a Google Cloud Messaging registration token and reports it to a callback. The start
 * method reuses a token already kept in Storage, while the force method always registers again.
 * Registration runs on a new plain thread, so that callback fires on that thread and not on the
 * main one. The listener, the GCM instance and the token are static fields shared by all callers,
 * so a second call replaces the listener that a running thread will report to.
 */
package com.DALLEVAN.gonative.utils.newdis;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMUtils {
	protected static GoogleCloudMessaging gcm;
	protected static String regid;

	public static void startGCMRegistrationIfRequired(CallbackListener listener) {

        mListener = listener;
        if (isRegistered()) {
            // On this path onRegisterSuccess runs synchronously on the caller's thread.
            mListener.onRegisterSuccess(regid);
        } else {

            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(GoNativeApp.getAppContext());
                registerInBackground();
            } else
                mListener.onRegisterFailed();
        }
    }

	public static void forceGCMRegistration(CallbackListener listener) {

        mListener = listener;
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(GoNativeApp.getAppContext());
            registerInBackground();
        } else
            mListener.onRegisterFailed();

	}

    public static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GoNativeApp.getAppContext());
        return resultCode == ConnectionResult.SUCCESS;
    }

	/**
	 * Side effect: loads the stored token into regid, which the start method then passes on.
	 */
	public static boolean isRegistered() {
        regid = Storage.getInstance().getPushTokenId();
		return !regid.isEmpty();
	}

	private static void registerInBackground() {
        new Thread(new GcmRegistrationRunnable()).start();
	}

    private static class GcmRegistrationRunnable implements Runnable {

        @Override
        public void run() {
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(GoNativeApp.getAppContext());
                }
                // The sender id comes from a string resource. register blocks on network I/O, so
                // it must stay off the main thread.
                regid = gcm.register(GoNativeApp.getAppContext().getString(R.string.app_google_sender_id));
                Storage.getInstance().setPushTokenId(regid);
                mListener.onRegisterSuccess(regid);

            } catch (Exception ex) {
                // On any exception the stored token is set to the empty string, and that empty
                // string is reported through onRegisterSuccess, not onRegisterFailed. The next
                // start call therefore finds no token and registers again.
                Storage.getInstance().setPushTokenId(msg);
                mListener.onRegisterSuccess(msg);

                ex.printStackTrace();
            }
        }
    }

    private static CallbackListener mListener;

    public interface CallbackListener{
        void onRegisterSuccess(String token);
        void onRegisterFailed();
    }
}
