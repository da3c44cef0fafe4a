/*
 * Shows the signed-in user's reservations in a list and lets a reservation start a call. The list
 * is fetched from NativeApi on every onResume, behind a waiting dialog, and a new
 * ReservationsAdapter is built each time with this fragment as both its row-click and call-button
 * listener. A call first needs enough balance or free minutes, and then a fresh fetch of the other
 * person to confirm they can take it. Only then is a call placed through the Sinch CallClient and
 * the call screen opened. The placed call is kept in the static CurrentCall.currentCall.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.interfaces.OnCallButtonClick;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModelSerializer;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.CallScreenActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.ui.adapters.ReservationsAdapter;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sinch.android.rtc.calling.CallClient;

import java.util.HashMap;

public class ReservationsFragment extends BaseFragment implements ReservationsAdapter.OnUserClickListner, OnCallButtonClick {

    private ListView listReservations;
    private ReservationsAdapter reservationsAdapter;


    @Override
    protected int getContentView() {
        return R.layout.fragment_reservations;
    }

    @Override
    protected void attachFragmentViews(View v) {
        listReservations = (ListView) v.findViewById(R.id.listViewReservationsFragment);
    }

    @Override
    protected void initFragmentViews() {
        // Also called from onResume, so the title is set again each time the fragment returns to
        // the foreground.
        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null)
            getBaseActivity().getSupportActionBar().setTitle(R.string.reservation_fragment_action_bar_title);
    }

    /**
     * The waiting dialog is dismissed in both callbacks, so neither path leaves it on screen. Each
     * success replaces the adapter instead of updating the old one.
     */
    private void loadData() {
        showWaitingDialog();
        NativeApi.getSharedInstance().getMyReservations(new NetworkListener<ReservationResponse>(this, ReservationResponse.class) {
            @Override
            public void onSuccess(ReservationResponse responseObject) {
                dismissWaitingDialog();
                reservationsAdapter = new ReservationsAdapter(getActivity(), responseObject.getReservations(), ReservationsFragment.this, ReservationsFragment.this);
                listReservations.setAdapter(reservationsAdapter);
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissWaitingDialog();
                // The error is passed to the base listener only after the dialog is closed.
                super.onFailure(errorMessage);
            }
        });
    }

    @Override
    public void onUserClick(AdapterView<?> parent, View view, int position, long id) {
        if (Storage.getInstance().getUserProfile().isStudent()) {
            ReservationModel model = ((ReservationsAdapter) parent.getAdapter()).getItem(position);
            startActivity(UserDetailActivity.getLaunchIntentWithLoading(getActivity(), model.getPerson().getId()));
        }
    }

    public void onResume() {
        super.onResume();
        // Called again on each resume so the title is restored, for example after returning from
        // another screen that changed it. The up arrow is then switched off.
        initFragmentViews();
        if (getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        loadData();
    }

    public void onCallClick(final String topic, final PersoneModel personeModel) {
        PersoneModel userProfile = Storage.getInstance().getUserProfile();
        // Both comparisons are strict. A balance exactly equal to the minimal balance, together
        // with 0.33 free minutes, therefore shows the pay dialog. A balance one unit above the
        // minimum passes whatever the free minutes are.
        if ((userProfile.getBalance() > Storage.getInstance().getSettings().getMinimalBalance()) || (userProfile.getFreeMinutes() > 0.33)) {
            MixPanelUtils.sendTrack("Schedule call");
            NativeApi.getSharedInstance().getUser(personeModel.getId(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                @Override
                public void onSuccess(PersoneModel responseObject) {
                    // The person is fetched again rather than trusted from the list row, because
                    // their state may have changed since the list loaded. Anything other than
                    // status 1 and online shows the offline toast and reloads the list.
                    if (responseObject.getStatus() == 1 && responseObject.isOnline()) {
                        createCall(topic, responseObject);
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.error_teacher_is_offline), Toast.LENGTH_SHORT).show();
                        loadData();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failed lookup shows the same offline message but does not reload the list.
                    Toast.makeText(getActivity(), getString(R.string.error_teacher_is_offline), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            showPayDialog();
        }
    }

    private void showPayDialog() {
        // The isAdded guard keeps getActivity and getString from being used after the fragment has
        // detached, because this runs after a network callback.
        if (isAdded()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.text_zero_amount));
            alertDialog.setMessage(getString(R.string.student_account_activity_help_payment_student));
            alertDialog.setPositiveButton(getString(R.string.choose_rule_activity_alert_btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * The callee receives two headers: the topic, and the caller's stored profile serialised to
     * JSON through PersoneModelSerializer. The call object is saved in CurrentCall before the call
     * screen is launched.
     */
    private void createCall(String topic, PersoneModel personeModel) {
        CallClient callClient = SinchWrapper.getInstance().getCallClient();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("call_topic", topic);
        Gson gson = new GsonBuilder().registerTypeAdapter(PersoneModel.class, new PersoneModelSerializer()).create();
        String profileJson = gson.toJson(Storage.getInstance().getUserProfile());
        headers.put("call_profile", profileJson);
        CurrentCall.currentCall = callClient.callUser(personeModel.getId(), headers);

        Intent callScreen = CallScreenActivity.getIntent(getActivity(), personeModel);
        startActivity(callScreen);
    }
}
