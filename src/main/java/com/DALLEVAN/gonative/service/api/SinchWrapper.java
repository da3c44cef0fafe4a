package com.DALLEVAN.gonative.service.api;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;

/**
 * Process-wide holder for a single SinchClient, built for the user profile held in Storage.
 */
public class SinchWrapper {

	public static final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
	public static final String APPLICATION_SECRET = "YOUR_SINCH_APPLICATION_SECRET";
	public static final String ENVIRONMENT_HOST = "clientapi.sinch.com";

	private SinchClient sinchClient;

	private static SinchWrapper instance;

	private SinchWrapper() {
		startInitedSinchClientInstance();
	}

	public static synchronized SinchWrapper getInstance() {
		if (instance == null) {
			instance = new SinchWrapper();
		}
		return instance;
	}

	/**
	 * A new client is built and started only when none exists or the current one is not started;
	 * a client that is still starting or failed to start is terminated first. With no stored
	 * profile nothing is built, and the getters below return null.
	 */
	public synchronized void startInitedSinchClientInstance() {
		if (sinchClient == null || !sinchClient.isStarted()) {
			PersoneModel model = Storage.getInstance().getUserProfile();
			if (model != null) {
				if (sinchClient != null) {
					sinchClient.terminate();
				}
				sinchClient = Sinch.getSinchClientBuilder()
						.context(GoNativeApp.getAppContext())
						.userId(model.getId()).applicationKey(APPLICATION_KEY)
						.applicationSecret(APPLICATION_SECRET)
						.environmentHost(ENVIRONMENT_HOST).build();
				// Calling and messaging are enabled before start(), while the client is still
				// being configured.
				sinchClient.setSupportCalling(true);
				sinchClient.setSupportMessaging(true);
				sinchClient.startListeningOnActiveConnection();
				sinchClient.start();
			}
		}
	}

	/**
	 * Clears the singleton as well, so the next getInstance() creates a fresh wrapper and client.
	 */
	public void stop() {
		if (sinchClient != null) {
			sinchClient.terminate();
		}
		sinchClient = null;
		instance = null;
	}

	public boolean isStarted() {
		return sinchClient != null && sinchClient.isStarted();
	}

	public MessageClient getMessageClient() {
		return sinchClient != null ? sinchClient.getMessageClient() : null;
	}

	public CallClient getCallClient() {
		return sinchClient != null ? sinchClient.getCallClient() : null;
	}
	
	public String getLocalUserId() {
		return sinchClient != null ? sinchClient.getLocalUserId() : null;
	}

}
