/*
 * Base for dialogs that show one day as a grid of half-hour slots and mark the slots a teacher has
 * made available for reservation. Subclasses supply the teacher id and extra view setup, and they
 * handle slot taps. setDate must be called first. onCreateView inflates the layout, runs the
 * subclass's initViews, and binds the header, grid and progress bar. onActivityCreated then builds
 * the slot times and requests the available times, and on success initGrid swaps the progress bar
 * for the grid. The slot lists are shared with subclasses and with the adapter.
 */
package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationTimeResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.adapters.ScheduleTimeAdapter;
import com.DALLEVAN.gonative.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class ScheduleTimeDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * All half-hour slots of the day, filled by buildTimes and given to the adapter as the grid's
     * items.
     */
    protected List<Date> timesList;
    /**
     * The teacher's available slots, parsed from the server response; this stays null until a
     * request succeeds.
     */
    protected List<Date> selectedTimesList;

    protected ScheduleTimeAdapter adapter;
    /**
     * Must be set before onCreateView, which formats it into the header, and before
     * onActivityCreated, which derives the slots from it.
     */
    protected Date date;
    protected GridView gridTimes;
    protected View progressBar;
    protected TextView txtHeader;

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        Activity activity = getActivity();
        // Keeps the soft keyboard hidden on the host activity's window while this dialog exists.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Called from the network callback once selectedTimesList is filled. It builds a new adapter
     * on every call and only then shows the grid in place of the progress bar.
     */
    public void initGrid(){
        adapter = new ScheduleTimeAdapter(getActivity(),timesList,selectedTimesList);
        gridTimes.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        gridTimes.setVisibility(View.VISIBLE);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_schedule_time, container);
        attachDialogViews(view);
        return view;
    }

    private void initDialogViews() {
        // Slots are built before the request starts, so timesList is ready when the callback
        // reaches initGrid.
        buildTimes();
        loadData();
    }


    private void attachDialogViews(View v) {
        // initViews runs before the base views are looked up, so gridTimes, progressBar and
        // txtHeader are still unset inside it.
        initViews(v);
        progressBar = v.findViewById(R.id.progressBarTimesScheduleDialog);
        txtHeader = (TextView) v.findViewById(R.id.txtHeaderTimesScheduleDialog);
        gridTimes = (GridView) v.findViewById(R.id.gridViewTimesScheduleDialog);
        txtHeader.setText(DateTimeFormatter.getConversationDate(date));
        gridTimes.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the grid and progress bar exist before any data arrives.
        initDialogViews();
    }

    // Half-hour slots of the selected day, from 00:00 to 23:30
    private void buildTimes() {
        timesList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Resets the time to midnight of the date's day in the default time zone.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        // Adds each slot, then steps 30 minutes, and stops on reaching 23:30. The loop adds 00:00,
        // 00:30, … 23:00, and the line after it adds 23:30, giving 48 entries on an ordinary day.
        while ((calendar.get(Calendar.HOUR_OF_DAY) != 23 || calendar.get(Calendar.MINUTE) != 30)) {
            timesList.add(calendar.getTime());
            calendar.add(Calendar.MINUTE, 30);
        }
        timesList.add(calendar.getTime());
    }

    /**
     * Turns each date into its epoch milliseconds as a decimal string, in list order; an empty
     * list gives an empty array.
     */
    protected String[] getTimes(List<Date> dates) {
        String times[] = new String[dates.size()];
        for (int i = 0; i < dates.size(); i++) {
            times[i] = String.valueOf(dates.get(i).getTime());
        }
        return times;
    }

    protected void loadData() {
        NativeApi.getSharedInstance().getTeacherTimeAvailableForReservation(getTeacherId(),
                new NetworkListener<ReservationTimeResponse>(this,ReservationTimeResponse.class) {
                    @Override
                    public void onSuccess(ReservationTimeResponse responseObject) {

                        // Sorts the raw strings, not numbers, and the parsed dates keep that
                        // order.
                        Arrays.sort(responseObject.getReservationTimes());
                        selectedTimesList = new ArrayList<Date>();
                        for (String millis : responseObject.getReservationTimes()) {
                            // Each entry is parsed as epoch milliseconds, so a non-numeric string
                            // throws NumberFormatException inside the callback.
                            Date date = new Date(Long.valueOf(millis));
                            selectedTimesList.add(date);
                        }
                        initGrid();
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the error text is shown and the dialog closes instead of
                        // showing an empty grid.
                        super.onFailure(message);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
    }

    /**
     * The teacher whose available times are requested.
     */
    protected abstract String getTeacherId();

    /**
     * Called from onCreateView with the inflated root, before the base views are bound.
     */
    protected abstract void initViews(View v);

}
