/*
 * Shows the calendar of one month as a grid of week titles over a grid of days, each set to seven
 * columns. Tapping a day highlights it, keeps its yyyy-m-d key in days, and switches the icon and
 * button label depending on whether "1" is stored for that key. A long press or either button
 * opens Cal_AddRemindActivity for that day, or for today if none is chosen. onActivityResult then
 * either stores the reminder and schedules a wake-up broadcast to OneShotAlarm, or cancels it and
 * clears the stored values. The days field is the state shared by the listeners and the result
 * handler, and it is cleared after each handled result.
 */
package com.mb.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.mb.activity.Cal_AddRemindActivity;
import com.mb.adpter.CalendarGridViewAdapter;
import com.mb.util.OneShotAlarm;
import com.mb.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A fragment showing the calendar of a single month, with week titles and
 * buttons for adding or modifying a reminder on the selected day.
 */
@SuppressLint("NewApi")
public class CalendarFragment extends Fragment {
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_PAGE}.
	 */
	private int mPageNumber;
	/**
	 * The calendar of the month shown by this page;
	 * {@link Utils#getSelectCalendar(int)}.
	 */
	private Calendar mCalendar;
	/**
	 * A calendar grid view adapter for viewing the days of a month.
	 */
	private CalendarGridViewAdapter calendarGridViewAdapter;
	GridView calendarView;
	/**
	 * Base context of the host activity; it is used for intents, PendingIntents and the
	 * AlarmManager, while activity is used for the shared value reads and writes.
	 */
	private Context context;
	private Button btnAdd;
	private View clickedView;
	private String days;// 点击的哪一天，yyyy-m-d的形式
	private Dialog dialog;
	private TimePickerDialog tpd = null;
	/**
	 * Resource ids for the icon: drawableAdd when no reminder is stored for the day, drawableModi
	 * when one is.
	 */
	private int drawableAdd, drawableModi;
	Activity activity;
	private ImageView imAdd;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public static Fragment create(int pageNumber) {
		// The page number goes into the arguments Bundle rather than a constructor, so onCreate
		// can read it back when the system recreates the fragment.
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = getActivity().getBaseContext();
		// Get the page number for a month
		mPageNumber = getArguments().getInt(ARG_PAGE);
		// Get the calendar for a month via function in Utils
		mCalendar = Utils.getSelectCalendar(mPageNumber);
		// Pass the calendar to the adapter for creating custom view of the
		// month
		calendarGridViewAdapter = new CalendarGridViewAdapter(getActivity(),
				mCalendar);
	}

	private void initTimePicker() {
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				tpd.dismiss();
			}
		};

		// 创建并初始化Calendar对象
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// 创建TimePickerDialog
		tpd = new TimePickerDialog(context, R.style.AppTheme, otsl, hourOfDay,
				minute, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.calendar_view, container, false);
		ViewUtils.inject(this, rootView);
		GridView titleGridView = (GridView) rootView.findViewById(R.id.gridview);
		TitleGridAdapter titleAdapter = new TitleGridAdapter(getActivity());
		// The title grid is set up with zero horizontal spacing, while the day grid below gets 1
		// pixel, through the isTitle flag.
		initGridView(titleGridView, titleAdapter, true);

		drawableAdd = R.drawable.cal_add;
		drawableModi = R.drawable.refresh;
		imAdd = (ImageView) rootView.findViewById(R.id.im_addmodi);
		// gridView of the days of the month
		calendarView = (GridView) rootView.findViewById(R.id.calendarView);
		btnAdd = (Button) rootView.findViewById(R.id.btn_add);
		initGridView(calendarView, calendarGridViewAdapter, false);

		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Resets every cell before highlighting the tapped one: column 6 (Saturday) and
				// column 0 (Sunday) get their own colours, matching the Sun..Sat order of the
				// title grid, and the rest turn white.
				for (int i = 0; i < parent.getCount(); i++) {
					if (i % 7 == 6)
						parent.getChildAt(i)
								.setBackgroundColor(
										getActivity().getResources().getColor(
												R.color.text_6));
					else if (i % 7 == 0)
						parent.getChildAt(i)
								.setBackgroundColor(
										getActivity().getResources().getColor(
												R.color.text_7));
					else
						parent.getChildAt(i).setBackgroundColor(Color.WHITE);
				}

				view.setBackgroundColor(getActivity().getResources().getColor(
						R.color.selection));
				clickedView = view;
				// The cell's view with id 1 holds the day key text, such as "2015-3-7", which is
				// also the key for the stored values.
				TextView completeDay = (TextView) view.findViewById(1);
				days = completeDay.getText().toString();

				// A stored "1" is written by onActivityResult when a reminder is saved, so it
				// selects the modify icon and label; "0" or any other value selects the add ones.
				if (Utils.SharedGet(activity, days).equals("1")) {

					imAdd.setImageResource(drawableModi);
					btnAdd.setText("修改事件");
				}

				else {
					imAdd.setImageResource(drawableAdd);
					btnAdd.setText("添加事件");
				}

			}
		});

		calendarView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// days is set before starting the activity because onActivityResult
						// applies its result to whatever day days holds.
						clickedView = view;
						TextView completeDay = (TextView) view
								.findViewById(1);
						String strDay = completeDay.getText().toString();
						// the result is handled for this day in onActivityResult
						days = strDay;
						Intent intent = new Intent(getActivity(),
								Cal_AddRemindActivity.class);
						intent.putExtra("day", strDay);
						startActivityForResult(intent, 0);
						return false;
					}
				});

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; no zero padding is added, so 7 March 2015
		// gives "2015-3-7", the same form as the cell keys.
		String month = cal.get(Calendar.MONTH) + 1 + "";
		String mDay = cal.get(Calendar.YEAR) + "-" + month + "-"
				+ cal.get(Calendar.DAY_OF_MONTH);

		if (Utils.SharedGet(activity, mDay).equals("1")) {
			imAdd.setImageResource(drawableModi);
			btnAdd.setText("修改事件");
		}

		else {
			imAdd.setImageResource(drawableAdd);
			btnAdd.setText("添加事件");
		}

		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no day tapped since the last result, the reminder targets today's key,
				// built the same way as at creation.
				if (days == null) {
					Calendar cal = Calendar.getInstance();
					String month = cal.get(Calendar.MONTH) + 1 + "";
					days = cal.get(Calendar.YEAR) + "-" + month + "-"
							+ cal.get(Calendar.DAY_OF_MONTH);

				}
				Intent intent = new Intent(context,
						Cal_AddRemindActivity.class);
				intent.putExtra("day", days);
				startActivityForResult(intent, 0);

			}
		});

		imAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (days == null) {
					Calendar cal = Calendar.getInstance();
					String month = cal.get(Calendar.MONTH) + 1 + "";
					days = cal.get(Calendar.YEAR) + "-" + month + "-"
							+ cal.get(Calendar.DAY_OF_MONTH);

				}

				Intent intent = new Intent(context,
						Cal_AddRemindActivity.class);
				intent.putExtra("day", days);
				startActivityForResult(intent, 0);

			}
		});
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Built before the switch so that both cases use an intent for the same component; the
		// PendingIntent for cancelling matches the one set earlier by intent and request code, and
		// extras are not part of that match.
		Intent intent = new Intent(context, OneShotAlarm.class);
		// Only the requestCode-independent result codes 1 (save) and 2 (delete) are handled; any
		// other code, including a cancelled activity, changes nothing.
		switch (resultCode) {
		case 1:
			Utils.SharedPut(activity, days, "1");
			calendarGridViewAdapter.notifyDataSetChanged();
			imAdd.setImageResource(drawableModi);
			btnAdd.setText("修改事件");
			String msg = data.getStringExtra("msg");
			Utils.SharedPut(activity, days + "msg", msg);
			String time = data.getStringExtra("time");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm",
					Locale.getDefault());
			Date date = new Date();
			try {
				// Days "2015-3-7" with time "9:05" parses as "2015-3-7 9:05"; if parsing fails,
				// date keeps the current time, so the alarm is scheduled for now.
				date = sdf.parse(days + " " + time);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			// 闹钟设定部分
			cal.setTimeInMillis(date.getTime());
			intent.putExtra("ticker", "您有一件未处理事件！");
			// The notification title is the reminder time re-formatted with the same pattern, for
			// example "2015-3-7 9:05".
			intent.putExtra("title", sdf.format(cal.getTime()));
			intent.putExtra("text", msg);
			intent.putExtra("msg", msg);
			intent.putExtra("isCal", true);

			// The request code is the date as yyyyMMdd, e.g. "2015-3-7" gives 20150307;
			// case 2 rebuilds the same number to find the alarm again.
			int id = Integer.parseInt(days.replaceAll("-(\\d)\\b", "-0$1").replace("-", ""));

			// FLAG_UPDATE_CURRENT with the per-day request code reuses one PendingIntent per date,
			// so saving again for the same day replaces its extras and, through am.set, its
			// earlier alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device; a time already in the past
			// makes the alarm fire straight away.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			// Clearing days makes the next button press target today unless another day is tapped
			// first.
			days = null;
			break;
		case 2:// cancel alarm
			// Must produce the same yyyyMMdd number as case 1, otherwise the broadcast
			// PendingIntent would not match and the alarm would stay set.
			int cancelId = Integer.parseInt(days.replaceAll("-(\\d)\\b", "-0$1").replace("-", ""));

			PendingIntent cancelSender = PendingIntent.getBroadcast(context,
					cancelId, intent, 0);
			AlarmManager cancelAlarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			cancelAlarm.cancel(cancelSender);
			// Writing "0" and an empty message makes the day read as having no reminder in the tap
			// handler and when the grid redraws.
			Utils.SharedPut(activity, days, "0");
			Utils.SharedPut(activity, days + "msg", "");
			calendarGridViewAdapter.notifyDataSetChanged();
			imAdd.setImageResource(drawableAdd);
			btnAdd.setText("添加事件");
			days = null;
			break;
		}

	}

	/**
	 * GridView adapter for week title view.
	 */
	public class TitleGridAdapter extends BaseAdapter {
		private Activity activity;
		int[] titles = { R.string.Sun, R.string.Mon, R.string.Tue,
				R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat };

		public TitleGridAdapter(Activity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_title_item,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.id_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Items are string resource ids boxed as Integer, so they are unboxed for comparison
			// and for setText.
			int titleRes = (Integer) getItem(position);

			// Gray is set on every call because convertView is recycled; without it a reused cell
			// could keep the weekend colour.
			holder.tv.setTextColor(Color.GRAY);

			// Saturday and Sunday share the same highlight colour, matching the weekend columns in
			// the day grid.
			if (titleRes == R.string.Sat) {
				holder.tv.setTextColor(Color.parseColor("#FF6684"));
			} else if (titleRes == R.string.Sun) {
				holder.tv.setTextColor(Color.parseColor("#FF6684"));
			}

			holder.tv.setText((Integer) getItem(position));

			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	/**
	 * Initialize a given GridView.
	 * 
	 * @param gridView
	 * @param adapter
	 * @param isTitle
	 */
	private void initGridView(GridView gridView, BaseAdapter adapter,
			Boolean isTitle) {
		// setGirdView returns the same grid, so the adapter is attached after the columns, spacing
		// and padding are set.
		setGirdView(gridView, isTitle).setAdapter(adapter);
	}

	/**
	 * Set up parameters of a GridView component like number of columns.
	 * 
	 * @param gridView
	 * @param isTitle
	 * @return the same GridView
	 */
	@SuppressLint("NewApi")
	private GridView setGirdView(GridView gridView, Boolean isTitle) {
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing(1);

		if (isTitle) {
			gridView.setHorizontalSpacing(0);
		} else {
			gridView.setHorizontalSpacing(1);
		}

		gridView.setBackgroundColor(Color.parseColor("#F0F0F0"));

		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Column width is the screen width divided by 7, and the leftover pixels are split to
		// centre the grid; a 1080-pixel width gives i = 154, j = 1080 - 1078 = 2 and a left
		// padding x = 1.
		int i = display.getWidth() / 7;
		int j = display.getWidth() - i * 7;
		int x = j / 2;
		gridView.setPadding(x, 0, 0, 0);

		return gridView;
	}
}
