/*
 * Sends a Request to a background service by Intent, together with an optional result receiver
 * that the service can answer through. Subclasses build Requests and call sendRequest. Replies are
 * posted through a Handler created on the thread that built the helper.
 */
package com.DALLEVAN.gonative.service.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.service.RequestService;
import com.DALLEVAN.gonative.utils.DetachableResultReceiver;

public class ApiHelper {
	protected Context mContext;
	protected DetachableResultReceiver mResultReceiver;

	/**
	 * With a null receiver, mResultReceiver stays null and that null is still put in every intent.
	 * new Handler() binds to the calling thread's Looper, so the constructing thread must have
	 * one.
	 */
	public ApiHelper(Context context,
			DetachableResultReceiver.Receiver receiver) {
		mContext = context;
		if (receiver != null) {
			mResultReceiver = new DetachableResultReceiver(new Handler());
			mResultReceiver.setReceiver(receiver);
		}
	}

	public void sendRequest(Request request) {
		// With a null context nothing is sent and no error is raised.
		if (mContext != null) {
			Intent intent = new Intent(mContext, RequestService.class);
			intent.putExtra("com.tubik.spative.EXTRA_REQUEST", request);
			intent.putExtra("com.tubik.spative.EXTRA_RECEIVER", mResultReceiver);
			mContext.startService(intent);
		}
	}

	/**
	 * Same as sendRequest(Request), except the caller chooses the service class that receives the
	 * intent.
	 */
	public void sendRequest(Request request, Class<?> cl) {
		if (mContext != null) {
			Intent intent = new Intent(mContext, cl);
			intent.putExtra("com.tubik.spative.EXTRA_REQUEST", request);
			intent.putExtra("com.tubik.spative.EXTRA_RECEIVER", mResultReceiver);
			mContext.startService(intent);
		}
	}
}
