/*
 * Drives CalendarActivity and the screens it opens under Robolectric, against the server
 * replacement inherited from ServerTest. Each test seeds rows in server.store and sets the userId
 * preference before a screen starts. The record test hands the Intent captured from
 * CalendarActivity to a built Cal_RecordActivity and feeds its result code back by hand. The
 * reminder test does the same with Cal_AddRemindActivity, then reads the shadow AlarmManager, the
 * notifications and the preferences. The vaccine test works only through adapter row views and
 * preferences, with no server data.
 */
package com.mb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mb.bean.Record;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.ui.CalendarFragment;
import com.mb.util.OneShotAlarm;
import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** CalendarActivity: records, the month pages with their reminders, and the vaccine list. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends ServerTest {

	/**
	 * Application context shared with the code under test, so preferences written here are the
	 * ones the activities read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Sets the activity up through resume, then moves the looper clock 300 ms forward so posted or
	 * delayed work, such as the first load and layout, runs before the caller looks at views.
	 */
	private static CalendarActivity start() {
		CalendarActivity cal = Robolectric.setupActivity(CalendarActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return cal;
	}

	/**
	 * The id must name a PullToRefreshListView; its inner ListView holds the adapter and the
	 * header and footer views.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Counts data rows only, because getCount includes the views the pull-to-refresh list adds:
	 * ten records plus one header and one footer give 12 - 1 - 1 = 10.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs an add or edit screen from a captured intent: it types the content, presses publish,
	 * waits until the activity finishes itself and requires RESULT_OK. The finished activity is
	 * returned so the caller can still read its views.
	 */
	private Cal_RecordActivity publish(Intent intent, String content) throws Exception {
		final Cal_RecordActivity rec = Robolectric.buildActivity(Cal_RecordActivity.class, intent).setup().get();
		((EditText) rec.findViewById(R.id.et_record)).setText(content);
		rec.findViewById(R.id.comm_publish).performClick();
		await(() -> rec.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		return rec;
	}

	/**
	 * The h5000dp height lets all ten rows lay out as children at once, which the getChildAt and
	 * canScrollVertically checks below depend on.
	 */
	@Test
	@Config(qualifiers = "h5000dp")
	public void recordsArePagedFoldedAddedEditedAndDeletedAfterConfirming() throws Exception {
		Utils.SharedPut(ctx, "userId", "7");
		for (int i = 1; i <= 10; i++) {
			// Ten records for user 7 with createTime 1400000001 to 1400000010. Only the tenth has
			// three content lines and four pictures, and the checks below expect it in row 0.
			server.store.insert("records", new JSONObject().put("uid", 7).put("content", i == 10 ? "一\n二\n三" : "记录" + i)
					.put("createTime", 1400000000 + i).put("pics", i == 10 ? "/1.png,/2.png,/3.png,/4.png" : ""));
		}
		CalendarActivity cal = start();
		final ListView lv = list(cal, R.id.postslist);
		await(() -> rows(lv) == 10);
		// all four pictures of the record show, not only the first row of three
		assertEquals(4, ((GridView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.gridview)).getChildCount());
		// A row view built fresh from the adapter starts folded, and its toggle label flips when
		// clicked.
		View row = lv.getAdapter().getView(0, null, lv);
		TextView fold = (TextView) row.findViewById(R.id.tv_showorhide);
		assertEquals("全文", fold.getText());
		fold.performClick();
		assertEquals("收起", fold.getText());
		// scrolled to the end (all shown on this tall screen), the empty second page leaves the ten records shown
		assertFalse(lv.canScrollVertically(1));
		((PullToRefreshListView) cal.findViewById(R.id.postslist)).onScrollStateChanged(lv, 0);
		// The footer is the last child. An idle scroll state at the end asks for a second page,
		// which is empty here, so only the footer text may change; the ten rows and the list's
		// visibility must stay.
		final TextView footer = (TextView) lv.getChildAt(lv.getChildCount() - 1);
		await(() -> "没有更多数据了".equals(footer.getText().toString()));
		assertEquals(10, rows(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());

		// Publishing starts Cal_RecordActivity for a result. Its intent is replayed into a built
		// instance and later passed to receiveResult, so the calendar sees the answer under the
		// request it made.
		cal.findViewById(R.id.comm_publish).performClick();
		Intent add = shadowOf(cal).getNextStartedActivityForResult().intent;
		// A small temp .png file gives the picker result a real file path to upload.
		File img = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(img);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		final Cal_RecordActivity rec = Robolectric.buildActivity(Cal_RecordActivity.class, add).setup().get();
		// The image button starts a picker for a result; answering with select_result holding the
		// file path adds the picture before publishing.
		rec.findViewById(R.id.bt_img).performClick();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(img.getPath());
		shadowOf(rec).receiveResult(shadowOf(rec).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		((EditText) rec.findViewById(R.id.et_record)).setText("宝宝会翻身了");
		rec.findViewById(R.id.comm_publish).performClick();
		await(() -> rec.isFinishing());
		// The calendar reacts only in its result callback, so the child's result code is delivered
		// by hand; the wait then holds until the new record is row 0.
		shadowOf(cal).receiveResult(add, shadowOf(rec).getResultCode(), null);
		await(() -> "宝宝会翻身了".equals(((Record) lv.getItemAtPosition(0)).getContent()));
		Record first = (Record) lv.getItemAtPosition(0);
		String url = first.getPic().get(0);
		assertTrue(url.startsWith("http://"));

		// Clicking the content opens the same record screen in edit mode. The saved row must keep
		// the uploaded picture address unchanged while its text changes.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_content).performClick();
		Intent edit = shadowOf(cal).getNextStartedActivityForResult().intent;
		assertEquals("修改记录", text(publish(edit, "宝宝会坐了").getWindow().getDecorView(), R.id.comm_title));
		JSONObject stored = server.store.find("records", "id", first.getId());
		assertEquals("宝宝会坐了", stored.getString("content"));
		assertEquals(url, stored.getString("pics"));

		// Delete asks for confirmation first; only the positive button removes the row (10 to 9)
		// and the stored record.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(lv) == 9);
		assertNull(server.store.find("records", "id", first.getId()));
	}

	/** Long-presses the day on its month page and confirms the text and time in Cal_AddRemindActivity. */
	private Cal_AddRemindActivity open(CalendarActivity cal, int year, int month, int day) {
		ViewPager pager = (ViewPager) cal.findViewById(R.id.cal_pager);
		Calendar now = Calendar.getInstance();
		// The page index is the base page plus the distance in months from now. `month` is 1-based
		// and Calendar.MONTH is 0-based, so January of next year seen from March gives 12 + 1 - 1
		// - 2 = 10 pages past CALENDAR_BASE_PAGE.
		int page = Utils.CALENDAR_BASE_PAGE + (year - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
		pager.setCurrentItem(page, false);
		// Idling lets the pager create the fragment for that page before instantiateItem fetches
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		CalendarFragment f = (CalendarFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
		GridView grid = (GridView) f.getView().findViewById(R.id.calendarView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each day cell's view with id 1 holds "year-month-day" text with unpadded month and
			// day, such as y + "-1-17". A long press on the matching cell starts
			// Cal_AddRemindActivity for a result.
			if (text(grid.getChildAt(i), 1).equals(year + "-" + month + "-" + day)) {
				grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
			}
		}
		// peek rather than get leaves the started intent queued, so answer() can take it later and
		// return the result under it.
		return Robolectric.buildActivity(Cal_AddRemindActivity.class, shadowOf(cal).peekNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Sends the reminder screen's result code and data back to the calendar, under the intent the
	 * calendar started.
	 */
	private void answer(CalendarActivity cal, Activity remind) {
		shadowOf(cal).receiveResult(shadowOf(cal).getNextStartedActivityForResult().intent, shadowOf(remind).getResultCode(),
				shadowOf(remind).getResultIntent());
	}

	/**
	 * The minute is always set to 5, which is what alarmAt matches on.
	 */
	private void remind(CalendarActivity cal, Cal_AddRemindActivity a, String text, int hour) {
		((EditText) a.findViewById(R.id.tv_thing)).setText(text);
		((TimePicker) a.findViewById(R.id.cal_timepicker)).setCurrentHour(hour);
		((TimePicker) a.findViewById(R.id.cal_timepicker)).setCurrentMinute(5);
		a.findViewById(R.id.im_confirm).performClick();
		answer(cal, a);
	}

	/**
	 * Matches a scheduled alarm by 1-based month (converted to Calendar's 0-based month), hour and
	 * minute 5. It returns null when none matches, which is how the removal is checked.
	 */
	private ScheduledAlarm alarmAt(int month, int hour) {
		for (ScheduledAlarm s : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(s.triggerAtTime);
			if (c.get(Calendar.MONTH) == month - 1 && c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == 5) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void aDayReminderIsSetAtItsHourChangedRemovedAndItsAlarmPostsToTheInbox() throws Exception {
		Utils.SharedPut(ctx, "userId", "8");
		CalendarActivity cal = start();
		// Next year keeps both chosen days in the future.
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		remind(cal, open(cal, y, 1, 17), "打疫苗", 12);
		remind(cal, open(cal, y, 11, 7), "体检", 9);
		// The preference keyed by the date string flags the day with "1"; the November alarm's
		// intent carries its text as msg.
		assertEquals("1", Utils.SharedGet(ctx, y + "-1-17"));
		assertEquals("体检", shadowOf(alarmAt(11, 9).operation).getSavedIntent().getStringExtra("msg"));

		// Reopening the day shows the saved text. Confirming again reschedules 12:05 with the new
		// text, and the title is built from the date and time.
		Cal_AddRemindActivity change = open(cal, y, 1, 17);
		assertEquals("打疫苗", ((EditText) change.findViewById(R.id.tv_thing)).getText().toString());
		remind(cal, change, "打第二针", 12);
		Intent fired = shadowOf(alarmAt(1, 12).operation).getSavedIntent();
		assertEquals("打第二针", fired.getStringExtra("text"));
		assertEquals(y + "-1-17 12:05", fired.getStringExtra("title"));
		// Delivering the saved intent to the receiver by hand must show a notification and store
		// the text on the server as a message to user 8.
		new OneShotAlarm().onReceive(ctx, fired);
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("打第二针", n.extras.getString(Notification.EXTRA_TEXT));
		await(() -> server.store.find("messages", "message", "打第二针") != null);
		assertEquals("8", server.store.find("messages", "message", "打第二针").getString("toid"));

		// Cancel removes only this day's alarm while the November one stays. The day's flag
		// becomes "0" and its msg preference empty.
		Cal_AddRemindActivity remove = open(cal, y, 1, 17);
		remove.findViewById(R.id.im_cancel).performClick();
		answer(cal, remove);
		assertNull(alarmAt(1, 12));
		assertEquals("体检", shadowOf(alarmAt(11, 9).operation).getSavedIntent().getStringExtra("msg"));
		assertEquals("0", Utils.SharedGet(ctx, y + "-1-17"));
		assertEquals("", Utils.SharedGet(ctx, y + "-1-17msg"));
	}

	@Test
	public void vaccinesShowDueDatesFromTheBirthdayAndAreTickedDoneOrNot() throws Exception {
		// turned, the screen is made again with its vaccine list
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// This list is built from preferences only; no server rows are inserted for it.
		ListView lv = list(cal, R.id.listview);
		assertEquals("宝宝未出生", text(lv.getAdapter().getView(0, null, lv), R.id.tv_status));
		// No refresh is called between these steps: a row view built after the preferences change
		// already shows the new status.
		Utils.SharedPut(ctx, "zhuangTai", "已有宝宝");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.MONTH, -2);
		// With a birthday two months ago, the first vaccine is due on the birthday itself, so its
		// date shows with the overdue suffix. Row 25 is due 72 months after birth, 70 months from
		// now, so it shows no suffix.
		Utils.SharedPut(ctx, "baoBaoShengRi", f.format(birth.getTime()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(f.format(birth.getTime()) + "(已超时)", text(row, R.id.tv_status));
		birth.add(Calendar.MONTH, 72);
		assertEquals(f.format(birth.getTime()), text(lv.getAdapter().getView(25, null, lv), R.id.tv_status));
		// Each click of the tick flips a preference keyed by the vaccine name between "yes" and
		// "no".
		row.findViewById(R.id.im_ischeck).performClick();
		assertEquals("yes", Utils.SharedGet(ctx, "乙肝疫苗第一针"));
		row.findViewById(R.id.im_ischeck).performClick();
		assertEquals("no", Utils.SharedGet(ctx, "乙肝疫苗第一针"));
	}
}
