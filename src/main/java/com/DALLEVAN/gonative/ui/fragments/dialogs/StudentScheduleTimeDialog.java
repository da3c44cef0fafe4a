/*
 * Student-side schedule dialog for booking a lesson with one teacher. It fetches the teacher's
 * available times, then fetches that teacher's existing reservations and removes their times
 * before showing the grid, so only free slots stay bookable. Tapping a slot still in that set
 * closes the dialog and opens the topics screen with the teacher id, the slot's epoch milliseconds
 * and the teacher's language. Tapping any other slot shows an error toast. newInstance sets the
 * date and teacher, and both are needed before the view is created.
 */
package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationTimeResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.TopicsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class StudentScheduleTimeDialog extends ScheduleTimeDialog {

    /**
     * The teacher being booked, which supplies the id for both requests and the language passed
     * on.
     */
    private PersoneModel personeModel;

    public void setPersoneModel(PersoneModel personeModel) {
        this.personeModel = personeModel;
    }

    public static StudentScheduleTimeDialog newInstance(Date date, PersoneModel personeModel) {
        StudentScheduleTimeDialog f = new StudentScheduleTimeDialog();
        f.setDate(date);
        f.setPersoneModel(personeModel);
        return f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid item is the slot Date, and contains compares it with the parsed times by exact
        // millisecond value.
        Date date = (Date) gridTimes.getItemAtPosition(position);
        // For example, if the teacher offered 10:00 and 10:30 and 10:30 is already reserved, only
        // a tap on 10:00 opens the topics screen.
        if (selectedTimesList.contains(date)) {
            dismiss();
            this.startActivity(TopicsActivity.getLaunchIntent(getActivity(), personeModel.getId(), String.valueOf(date.getTime()),personeModel.getLanguage()));
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_time_is_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request as the base class, but success chains into filterData instead of showing the
     * grid. On failure it still shows the grid rather than dismissing.
     */
    @Override
    protected void loadData() {
        NativeApi.getSharedInstance().getTeacherTimeAvailableForReservation(getTeacherId(),
                new NetworkListener<ReservationTimeResponse>(this,ReservationTimeResponse.class) {
                    @Override
                    public void onSuccess(ReservationTimeResponse responseObject) {
                        Arrays.sort(responseObject.getReservationTimes());
                        selectedTimesList = new ArrayList<>();
                        for (String millis : responseObject.getReservationTimes()) {
                            Date date = new Date(Long.valueOf(millis));
                            selectedTimesList.add(date);
                        }
                        filterData();
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        onDataReceived();
                    }
                });
    }


    // Drops the times the teacher already has reserved
    private void filterData() {
        // Uses the same teacher id as the availability request and parses each reservation's time
        // string as epoch milliseconds.
        NativeApi.getSharedInstance().getTeacherReservations(personeModel.getId(),
                new NetworkListener<ReservationResponse>(getActivity(),ReservationResponse.class) {
                    @Override
                    public void onSuccess(ReservationResponse responseObject) {
                        for (ReservationModel rm : responseObject.getReservations()) {
                            Date date = new Date(Long.valueOf(rm.getTime()));
                            // remove drops one matching Date, and a reserved time not in the list
                            // is ignored.
                            selectedTimesList.remove(date);
                        }

                        onDataReceived();

                    }

                    @Override
                    public void onFailure(String message) {
                        // If reservations cannot be loaded, the grid shows the unfiltered
                        // available times.
                        onDataReceived();
                    }
                });
    }


    /**
     * The shared end point for every path that finishes loading.
     */
    public void onDataReceived() {
        initGrid();
    }

    @Override
    protected String getTeacherId() {
        return personeModel.getId();
    }

    @Override
    protected void initViews(View v) {
        // Starts the availability request as soon as the view is inflated.
        loadData();
    }
}
