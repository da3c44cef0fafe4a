/*
 * Shows a list of times as formatted text, drawing those in its own selection list in bold black
 * and the rest in normal dark gray. The selection starts as a copy of the list passed in and
 * changes only through select and unSelect. Each of those redraws the list only when it actually
 * changes the selection.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleTimeAdapter extends BaseAdapter {
	
	private Context context;
    private List<Date> times;
    private ArrayList<Date> selectedTimes;
	
	public ScheduleTimeAdapter(Context context, List<Date> times, List<Date> selectedTimes) {
		this.context = context;
		this.times = times;
		// Copied so later select and unSelect calls do not alter the caller's list; a null
		// argument starts an empty selection.
		if(selectedTimes != null) {
			this.selectedTimes = new ArrayList<Date>(selectedTimes);
		}else {
			this.selectedTimes = new ArrayList<Date>();
		}
	}
	
	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Date getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, final ViewGroup parent) {
		
		ViewHolder holder;
		if(row == null) {
			holder = new ViewHolder();
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity.
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_time, parent, false);
			
			holder.txtTime = (TextView) row.findViewById(R.id.time);
			
			row.setTag(holder);
		}else {
			holder = (ViewHolder) row.getTag();
		}

		holder.txtTime.setText(DateTimeFormatter.getScheduleTime(times.get(position)));
		// contains uses Date.equals, so a time counts as selected only when its millisecond value
		// matches exactly.
		if(selectedTimes.contains(times.get(position))) {
			holder.txtTime.setTypeface(null, Typeface.BOLD);
			holder.txtTime.setTextColor(context.getResources().getColor(android.R.color.black));
		}else {
			holder.txtTime.setTypeface(null, Typeface.NORMAL);
			holder.txtTime.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
		}
		
		return row;
	}

	
	public void select(int position) {
		// The check keeps duplicates out of the selection and skips the redraw when the time is
		// already selected.
		if(!selectedTimes.contains(times.get(position))) {
			selectedTimes.add(times.get(position));
			notifyDataSetChanged();
		}
	}
	
	public void unSelect(int position) {
		// Removing a time that is not selected does nothing and triggers no redraw.
		if(selectedTimes.contains(times.get(position))) {
			selectedTimes.remove(times.get(position));
			notifyDataSetChanged();
		}
	}
	
	
	private class ViewHolder {
		public TextView txtTime;
	}
}
