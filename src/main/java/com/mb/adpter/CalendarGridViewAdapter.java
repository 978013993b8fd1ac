package com.mb.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mb.util.Utils;
import com.welbeno.mom.R;

import java.util.Calendar;

/**
 * The days of one month for CalendarFragment's 7-column grid, Sunday in column 0, in whole weeks
 * (days of the months around are greyed). Each cell keeps its date as yyyy-M-d, the pref key of
 * the day, in a hidden TextView of id 1; a day whose pref is "1" (it has a reminder) is marked.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
	private Activity activity;
	private int month;
	private Calendar start;
	private int count;

	public CalendarGridViewAdapter(Activity activity, Calendar month) {
		this.activity = activity;
		this.month = month.get(Calendar.MONTH);
		start = (Calendar) month.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		int lead = start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		start.add(Calendar.DAY_OF_MONTH, -lead);
		count = (lead + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		Calendar c = (Calendar) start.clone();
		c.add(Calendar.DAY_OF_MONTH, position);
		return c;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Calendar c = (Calendar) getItem(position);
		String key = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		LinearLayout cell = new LinearLayout(activity);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (32 * activity.getResources().getDisplayMetrics().density)));
		if (position % 7 == 6) {
			cell.setBackgroundColor(activity.getResources().getColor(R.color.text_6));
		} else if (position % 7 == 0) {
			cell.setBackgroundColor(activity.getResources().getColor(R.color.text_7));
		} else {
			cell.setBackgroundColor(Color.WHITE);
		}
		TextView day = new TextView(activity);
		day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		day.setTextColor(c.get(Calendar.MONTH) == month ? Color.BLACK : Color.LTGRAY);
		cell.addView(day);
		TextView mark = new TextView(activity);
		mark.setText("1".equals(Utils.SharedGet(activity, key)) ? "●" : "");
		mark.setTextColor(Color.parseColor("#FF6684"));
		mark.setTextSize(8);
		cell.addView(mark);
		TextView keyView = new TextView(activity);
		keyView.setId(1);
		keyView.setText(key);
		keyView.setVisibility(View.GONE);
		cell.addView(keyView);
		return cell;
	}
}
