/*
 * Builds payment requests under the "payment/" path of Consts.DOMAIN_URL. Each method makes a
 * Request whose reply is parsed by PaymentShortResponseHandler, adds at most one parameter and
 * passes it to the inherited sendRequest. sendRequest starts RequestService, and results go to the
 * receiver given to the constructor.
 */
package com.DALLEVAN.gonative.service.api;

import android.content.Context;

import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.io.response.PaymentShortResponseHandler;
import com.DALLEVAN.gonative.model.Consts;
import com.DALLEVAN.gonative.utils.DetachableResultReceiver;

public class PaymentApiHelper extends ApiHelper {
	/**
	 * Each endpoint URL is this base plus a suffix, e.g. "charge/stripe" gives DOMAIN_URL +
	 * "payment/charge/stripe".
	 */
	private final String mUrlBase = Consts.DOMAIN_URL + "payment/";

	public PaymentApiHelper(Context context,
			DetachableResultReceiver.Receiver receiver) {
		super(context, receiver);
	}

	/**
	 * The amount is sent as the caller's string unchanged; no parsing or checks happen here.
	 */
	public void stripePayment(String amount) {
		String getUrl = mUrlBase + "charge/stripe";
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		request.addParam("amount", amount);
		sendRequest(request);
	}

	public void stripeSendToken(String token) {
		String getUrl = mUrlBase + "stripe/token";
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		request.addParam("token", token);
		sendRequest(request);
	}

	public void paypalPayment(String ppId) {
		String getUrl = mUrlBase + "charged/paypal";
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		request.addParam("payment_id", ppId);
		sendRequest(request);
	}

	public void paymentStatus(String paymentId) {
		// The id is appended to the base path as is, e.g. "42" gives DOMAIN_URL + "payment/42",
		// and no parameters are added.
		String getUrl = mUrlBase + paymentId;
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		sendRequest(request);
	}
}
