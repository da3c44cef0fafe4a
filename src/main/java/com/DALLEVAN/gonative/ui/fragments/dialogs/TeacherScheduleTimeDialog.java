/*
 * Teacher-side schedule dialog for editing the signed-in teacher's own availability for one day.
 * The grid starts from the times already offered. Taps on future slots toggle them, with additions
 * tracked in newTimes and removals of offered times in delTimes. The accept button closes the
 * dialog and hands both lists, as epoch-millisecond strings, to the OnDatesSelectedListener.
 */
package com.DALLEVAN.gonative.ui.fragments.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.utils.newdis.Storage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeacherScheduleTimeDialog extends ScheduleTimeDialog implements View.OnClickListener {

    private OnDatesSelectedListener listener;

    public void setListener(OnDatesSelectedListener listener) {
        this.listener = listener;
    }

    public static TeacherScheduleTimeDialog newInstance(Date date, OnDatesSelectedListener listener) {
        TeacherScheduleTimeDialog f = new TeacherScheduleTimeDialog();
        f.setDate(date);
        f.setListener(listener);
        return f;
    }

    public interface OnDatesSelectedListener {
        void processSelection(String newTimes[], String delTimes[]);
    }

    /**
     * Pending edits, created in initViews. newTimes holds slots the teacher added that were not
     * yet offered, and delTimes holds offered slots marked for removal.
     */
    protected List<Date> newTimes, delTimes;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Date selectedDate = getSelectedDate(position);
        Date currentDate = new Date();
        // Only slots strictly later than now can change, so taps on past slots do nothing.
        if(currentDate.getTime() < selectedDate.getTime()) {
            // There are three cases. A pending addition is undone, an offered slot toggles in and
            // out of delTimes, and any other slot becomes an addition. For example, tapping an
            // offered 09:00 once marks it for deletion, and a second tap restores it.
            if (newTimes.contains(selectedDate)) {
                newTimes.remove(selectedDate);
                adapter.unSelect(position);
            } else if (selectedTimesList.contains(selectedDate)) {
                if (delTimes.contains(selectedDate)) {
                    delTimes.remove(selectedDate);
                    adapter.select(position);
                } else {
                    delTimes.add(selectedDate);
                    adapter.unSelect(position);
                }
            } else {
                newTimes.add(selectedDate);
                adapter.select(position);
            }
        }
    }

    /**
     * Rebuilds the slot on the dialog's day with seconds and milliseconds zeroed, so it compares
     * equal by value with the entries in the lists.
     */
    private Date getSelectedDate(int position) {
        Date scheduledTime = (Date) gridTimes.getItemAtPosition(position);
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTime(scheduledTime);

        Calendar scheduleDate = Calendar.getInstance();
        scheduleDate.setTime(date);

        scheduleTime.set(Calendar.YEAR, scheduleDate.get(Calendar.YEAR));
        scheduleTime.set(Calendar.MONTH, scheduleDate.get(Calendar.MONTH));
        scheduleTime.set(Calendar.DAY_OF_MONTH, scheduleDate.get(Calendar.DAY_OF_MONTH));
        scheduleTime.set(Calendar.SECOND, 0);
        scheduleTime.set(Calendar.MILLISECOND,0);  //Remove seconds and millis
        return scheduleTime.getTime();
    }


    @Override
    protected String getTeacherId() {
        // Availability is loaded for the user profile held in Storage.
        return Storage.getInstance().getUserProfile().getId();
    }

    @Override
    protected void initViews(View v) {
        // Shows the accept button and creates the edit lists. This runs from onCreateView, so the
        // lists exist before any tap.
        Button button = (Button) v.findViewById(R.id.btnTimesScheduleDialogAccept);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        newTimes = new ArrayList<>();
        delTimes = new ArrayList<>();
    }


    @Override
    public void onClick(View v) {
        // Dismisses first; with no listener set, the edits are dropped.
        dismiss();
        if (listener != null) {


            // Converted in list order, which is the order of the taps, not time order.
            String newMillis[] = getTimes(newTimes);
            String delMillis[] = getTimes(delTimes);

            listener.processSelection(newMillis,delMillis);
        }
    }


}
