/*
 * Builds withdrawal requests under the "withdraw/" path of Consts.DOMAIN_URL, mirroring the
 * payment helper. Each method makes a Request parsed by PaymentShortResponseHandler, adds its
 * parameters and passes it to the inherited sendRequest, which starts RequestService. Results
 * reach the receiver supplied at construction.
 */
package com.DALLEVAN.gonative.service.api;

import android.content.Context;

import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.io.response.PaymentShortResponseHandler;
import com.DALLEVAN.gonative.model.Consts;
import com.DALLEVAN.gonative.utils.DetachableResultReceiver;

public class WithdrawApiHelper extends ApiHelper {
	private final String mUrlBase = Consts.DOMAIN_URL + "withdraw/";

	public WithdrawApiHelper(Context context,
			DetachableResultReceiver.Receiver receiver) {
		super(context, receiver);
	}

	public void stripeWithdraw(String amount) {
		String getUrl = mUrlBase + "stripe";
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

	/**
	 * Unlike the other methods this one sends two parameters, amount and email, both as given
	 * strings.
	 */
	public void paypalWithdraw(String email, String amount) {
		String getUrl = mUrlBase + "paypal";
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		request.addParam("amount", amount);
		request.addParam("email", email);
		sendRequest(request);
	}

	public void getPaymentStatus(String id) {
		// The id is appended straight onto the base path, e.g. "7" gives DOMAIN_URL +
		// "withdraw/7", and no parameters are sent.
		String getUrl = mUrlBase + id;
		Request request = new Request(getUrl, PaymentShortResponseHandler.class);
		sendRequest(request);
	}
}
