package com.DALLEVAN.gonative.service;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.HttpManager;
import com.DALLEVAN.gonative.io.gsonmodel.PaymentShortModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.request.Request;
import com.DALLEVAN.gonative.io.response.LoginResponseHandler;
import com.DALLEVAN.gonative.io.response.PaymentShortResponseHandler;
import com.DALLEVAN.gonative.io.response.Response;
import com.DALLEVAN.gonative.model.Consts;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.network.NativeApiTest;
import com.DALLEVAN.gonative.service.api.ApiHelper;
import com.DALLEVAN.gonative.service.api.PaymentApiHelper;
import com.DALLEVAN.gonative.service.api.WithdrawApiHelper;
import com.DALLEVAN.gonative.utils.DetachableResultReceiver;
import com.DALLEVAN.gonative.utils.PersistentCookieStore;
import com.DALLEVAN.gonative.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.DALLEVAN.gonative.service.RequestService.STATUS_ERROR;
import static com.DALLEVAN.gonative.service.RequestService.STATUS_OK;
import static com.DALLEVAN.gonative.service.RequestService.STATUS_RUNNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older request path: a helper's call through RequestService and HttpManager to the caller's receiver. */
public class RequestServiceTest extends AppTest {
    private static final int GET = 1, POST = 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private Bundle last;
    private final DetachableResultReceiver.Receiver receiver = (code, data) -> {
        codes.add(code);
        last = data;
    };

    /** HttpManager keeps its first context for the process's life; each test here is a new application. */
    @Before
    public void newProcess() throws Exception {
        Field instance = HttpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Sets the HTTP method as a caller does, makes the helper's call, and runs RequestService with the
     * intent it started, as the host does; waits for the final status.
     */
    private void serve(int method, Runnable helperCall) {
        Prefs.setIntProperty(app, R.string.pref_http_type, method);
        codes.clear();
        helperCall.run();
        // The host parcels the request on its way (Robolectric can't parcel the receiver's binder).
        Intent intent = shadowOf(app).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        intent.<Request>getParcelableExtra(RequestService.EXTRA_REQUEST).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.putExtra(RequestService.EXTRA_REQUEST, Request.CREATOR.createFromParcel(parcel));
        Robolectric.buildService(RequestService.class, intent).create().startCommand(0, 1);
        waitFor("the final status", () -> codes.contains(STATUS_OK) || codes.contains(STATUS_ERROR));
    }

    /** The old path keeps its own session (HttpManager's cookies): a caller signs in through it first. */
    private void signInOnOldPath(PersoneModel user) {
        Request signIn = new Request(Consts.DOMAIN_URL + "auth/signin", LoginResponseHandler.class);
        signIn.addParam("email", user.getEmail());
        signIn.addParam("password", "secret1");
        serve(POST, () -> new ApiHelper(app, receiver).sendRequest(signIn));
        assertEquals(Arrays.asList(STATUS_RUNNING, STATUS_OK), codes);
    }

    @Test
    public void paypalWithdrawReachesTheCallersReceiver() {
        PersoneModel teacher = withNewUserSettings("5", "30", () -> newUser("Tia", false));
        signInOnOldPath(teacher);
        serve(POST, () -> new WithdrawApiHelper(app, receiver).paypalWithdraw("tia@example.com", "12"));

        assertEquals(Arrays.asList(STATUS_RUNNING, STATUS_OK), codes);
        Response response = last.getParcelable(RequestService.EXTRA_RESPONSE);
        PaymentShortModel withdraw = response.getAllBundleParams().getParcelable(PaymentShortResponseHandler.KEY_PAYMENT);
        assertEquals(12, withdraw.getAmount(), 0);
        assertEquals(0, withdraw.getStatus());
        assertEquals(18, call(PersoneModel.class, NativeApi.getSharedInstance()::getMyProfile).getBalance(), 0);
        assertTrue(new PersistentCookieStore(app).getCookies().stream().anyMatch(c -> c.getName().equals("sess")));
    }

    @Test
    public void errorsReachTheReceiverAsText() {
        signInOnOldPath(newUser("Uma", true));
        serve(GET, () -> new PaymentApiHelper(app, receiver).paymentStatus("no-such-id"));
        assertEquals(Arrays.asList(STATUS_RUNNING, STATUS_ERROR), codes);
        assertEquals("Payment not found", last.getString(RequestService.EXTRA_RESPONSE_ERROR_MESSAGE));

        NativeApiTest.offline();
        serve(GET, () -> new PaymentApiHelper(app, receiver).paymentStatus("no-such-id"));
        assertEquals(Arrays.asList(STATUS_ERROR), codes);
        assertEquals(app.getString(R.string.request_service_error_connection),
                last.getString(RequestService.EXTRA_RESPONSE_ERROR_MESSAGE));
    }
}
