/*
 * Tests the first-launch flow, the setup screens and the home tab against the server replacement
 * from ServerTest. The class also provides the static helpers that OldScreensTest and ProfileTest
 * import. Those helpers build date strings, read view text, log a user in through the shared
 * store, and open MainActivity for a chosen zhuangTai. They also click dialogs and pick dates or
 * list items. Each test puts its user, settings and store rows in place before opening the screens
 * it checks.
 */
package com.welbeno.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mb.activity.AskActivity;
import com.mb.activity.CalendarActivity;
import com.mb.activity.ToolsFragment2;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.Main_MessageActivity;
import com.mb.activity.Quanzi_UserListActivity;
import com.mb.activity.ShiYong_listActivity;
import com.mb.activity.VoiceActivity;
import com.mb.activity.Video_ListActivity;
import com.mb.activity.YueDu_ListActivity;
import com.mb.my.activity.BaoBaoActivity;
import com.mb.my.activity.BeiYunInActivity;
import com.mb.my.activity.ChooseStateActivity;
import com.mb.my.activity.HuaiYunInActivity;
import com.mb.my.activity.Main_UserInfoActivity;
import com.mb.my.activity.ShowXiangXiActivity;
import com.mb.util.OneShotAlarm;
import com.mb.util.Utils;

/** Start (choose stage, setup screens, tabs) and the home tab against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {
	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The host comes from the IP property of Utils.getNetConfigProperties(). Every expected URL in
	 * these tests is built from this base.
	 */
	public static final String BASE = "http://" + Utils.getNetConfigProperties().getProperty("IP");

	/** "yyyy-M-d" of today plus some days. */
	public static String day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plus);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started-activity intent off the activity's queue and asserts its target
	 * class. Each call therefore uses up one intent, so calls must follow the order in which the
	 * screens were started. If nothing was started, getComponent is called on null and the test
	 * fails.
	 */
	public static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Inserts a user row with bonus 120 and stores its id under userId, which the screens read as
	 * being logged in. Tests keep the returned row to check later server-side changes such as
	 * bonus or babyName.
	 */
	public static JSONObject login() throws Exception {
		JSONObject u = server.store.insert("users", new JSONObject().put("username", "mama").put("nickname", "小妈").put("bonus", 120));
		Utils.SharedPut(ctx(), "userId", u.getString("id"));
		return u;
	}

	/** The tabs for a stage, with the tips database seeded the way the first launch seeds it. */
	public static MainActivity home(String stage) {
		Robolectric.setupActivity(ChooseStateActivity.class);
		Utils.SharedPut(ctx(), "zhuangTai", stage);
		if (Utils.SharedGet(ctx(), "yuChanQi").isEmpty()) {
			Utils.SharedPut(ctx(), "yuChanQi", day(100));
		}
		return Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Clicks OK on the newest alert dialog and then idles the looper, so the click's follow-up
	 * work has run before the caller asserts.
	 */
	public static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the date dialog by clicking the field, then sets today plus plusDays and confirms.
	 * updateDate takes a 0-based month, so the Calendar value is passed as is.
	 */
	private static void pickDate(Activity a, int id, int plusDays) {
		a.findViewById(id).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each index is clicked on whichever alert dialog is newest at that moment. So in (0, 0) the
	 * second index picks from a dialog opened by the first click.
	 */
	private static void pickItems(Activity a, int id, int... items) {
		a.findViewById(id).performClick();
		for (int item : items) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firstLaunchChoosesStageThenSetupOpensTheTabs() throws Exception {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		// With no zhuangTai stored, MainActivity is expected to finish at once and send the user
		// to ChooseStateActivity.
		assertTrue(first.isFinishing());
		ChooseStateActivity c = Robolectric.buildActivity(ChooseStateActivity.class, started(first, ChooseStateActivity.class)).setup().get();
		c.findViewById(R.id.huaiYun).performClick();
		HuaiYunInActivity h = Robolectric.buildActivity(HuaiYunInActivity.class, started(c, HuaiYunInActivity.class)).setup().get();
		// A due date in the past is rejected: pressing jiaRu starts nothing, which is checked
		// before a valid date 100 days out is picked.
		pickDate(h, R.id.yuChanQi, -1);
		pickItems(h, R.id.suoZaiDi, 0, 0);
		h.findViewById(R.id.jiaRu).performClick();
		assertNull(shadowOf(h).getNextStartedActivity());
		pickDate(h, R.id.yuChanQi, 100);
		h.findViewById(R.id.jiaRu).performClick();
		assertEquals("怀孕中", Utils.SharedGet(ctx(), "zhuangTai"));
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, started(h, MainActivity.class)).setup().get();
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("1") instanceof IndexFragment);
		// 100 days left gives 280 - 100 = 180 days and week 180 / 7 + 1 = 26, matching the tip
		// below.
		assertEquals("好孕\n180天", text(tabs, R.id.state_day));
		assertEquals("好孕26周内容", text(tabs, R.id.xinXi));
		// Now that zhuangTai is set, a fresh MainActivity stays open instead of redirecting.
		assertFalse(Robolectric.setupActivity(MainActivity.class).isFinishing());
	}

	@Test
	public void setupScreensCheckCycleNicknameAndBirthday() throws Exception {
		BeiYunInActivity b = Robolectric.setupActivity(BeiYunInActivity.class);
		pickDate(b, R.id.zuiJinYiCi, -3);
		pickItems(b, R.id.suoZaiDi, 0, 0);
		// The cycle field is still empty here, so the first jiaRu press only shows the
		// required-field toast.
		b.findViewById(R.id.jiaRu).performClick();
		assertEquals("月经周期必填", ShadowToast.getTextOfLatestToast());
		// List item 13 of the cycle dialog is expected to store "28天".
		pickItems(b, R.id.yueJingZhouQi, 13);
		b.findViewById(R.id.jiaRu).performClick();
		assertEquals("yes", started(b, MainActivity.class).getStringExtra("isChoose"));
		assertEquals("28天", Utils.SharedGet(ctx(), "yueJingZhouQi"));
		BaoBaoActivity bb = Robolectric.setupActivity(BaoBaoActivity.class);
		((EditText) bb.findViewById(R.id.baoBaoNiCheng)).setText("d");
		// The birthday starts one day in the future, so after the nickname is fixed the date check
		// is the next one to fail.
		pickDate(bb, R.id.baoBaoShengRi, 1);
		pickItems(bb, R.id.xingBie, 1);
		pickItems(bb, R.id.suoZaiDi, 0, 0);
		bb.findViewById(R.id.jiaRu).performClick();
		assertEquals("昵称太短", ShadowToast.getTextOfLatestToast());
		((EditText) bb.findViewById(R.id.baoBaoNiCheng)).setText("豆豆");
		bb.findViewById(R.id.jiaRu).performClick();
		assertEquals("baby生日必须在今天以前", ShadowToast.getTextOfLatestToast());
		pickDate(bb, R.id.baoBaoShengRi, -100);
		bb.findViewById(R.id.jiaRu).performClick();
		started(bb, MainActivity.class);
		// vaccine reminders are set for the dates still to come only
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) bb.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertFalse(alarms.isEmpty());
		for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
			assertTrue(al.getTriggerAtMs() > System.currentTimeMillis());
		}
		assertEquals("已有宝宝", Utils.SharedGet(ctx(), "zhuangTai"));
	}

	@Test
	public void headerTipAndWikiPageFollowTheStage() throws Exception {
		// byDay is set to now and the cycle to 28 days, so the 备孕中 header shows the cycle length.
		Utils.SharedPut(ctx(), "byDay", "" + System.currentTimeMillis());
		Utils.SharedPut(ctx(), "yueJingZhouQi", "28天");
		MainActivity by = home("备孕中");
		assertEquals("周期\n28天", text(by, R.id.state_day));
		by.findViewById(R.id.myhead).performClick();
		Main_UserInfoActivity info = Robolectric.buildActivity(Main_UserInfoActivity.class, started(by, Main_UserInfoActivity.class)).setup().get();
		assertEquals("周期28天", text(info, R.id.tv_imby));
		// logged in from the screen's prompt, the member's lists open
		info.findViewById(R.id.followcount).performClick();
		clickPositive();
		Intent signIn = shadowOf(info).getNextStartedActivityForResult().intent;
		login();
		shadowOf(info).receiveResult(signIn, 1, null);
		info.findViewById(R.id.followcount).performClick();
		started(info, Quanzi_UserListActivity.class);
		Utils.SharedPut(ctx(), "baoBaoShengRi", day(-100));
		Utils.SharedPut(ctx(), "baoBaoNiCheng", "豆豆");
		MainActivity m = home("已有宝宝");
		assertTrue(text(m, R.id.state_day).startsWith("豆豆\n"));
		// A birthday day(-100) makes the baby 100 days old, which selects both the tip and day=100
		// in the wiki URL.
		assertEquals("100天内容", text(m, R.id.xinXi));
		m.findViewById(R.id.xuanZe).performClick();
		Intent i = started(m, ShowXiangXiActivity.class);
		assertEquals(BASE + "/wiki_Detail.php?state=bb&day=100", i.getStringExtra("url"));
		ShowXiangXiActivity w = Robolectric.buildActivity(ShowXiangXiActivity.class, i).setup().get();
		NumberPicker stage = (NumberPicker) w.findViewById(R.id.hourpicker);
		stage.setValue(1);
		// setValue does not scroll the picker, so the idle scroll callback is invoked by hand to
		// make the second picker follow the new first value.
		w.onScrollStateChange(stage, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
		((NumberPicker) w.findViewById(R.id.minuteicker)).setValue(30);
		w.findViewById(R.id.show_confirm).performClick();
		String url = shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(BASE + "/wiki_Detail.php?state=yc&day=30", url);
		// The loaded URL is also fetched from the server, to check that the page for day 30 is
		// actually served.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("怀孕第30天"));
	}

	@Test
	public void signInNeedsLoginAndCountsOncePerDay() throws Exception {
		MainActivity m = home("怀孕中");
		// Signing in while logged out brings up a prompt whose OK button opens the login screen.
		m.findViewById(R.id.sign).performClick();
		clickPositive();
		started(m, Main_LoginActivity.class);
		JSONObject u = login();
		m = home("怀孕中");
		m.findViewById(R.id.sign).performClick();
		// The first sign-in of the day adds 5 points, so the stored row goes from 120 to 125.
		await(() -> "已连续签到1天，积分+5".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(125, u.getInt("bonus"));
		assertEquals("已签到", text(m, R.id.sign));
		// lastSign is cleared locally, but the server still refuses a second sign-in on the same
		// day.
		Utils.SharedPut(ctx(), "lastSign", "");
		home("怀孕中").findViewById(R.id.sign).performClick();
		await(() -> "您今天已签过到".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reminderBadgeTopicTabsButtonsAndBack() throws Exception {
		login();
		// The receiver is called directly with the extras it reads. The posted notification's
		// title must be the one passed in.
		new OneShotAlarm().onReceive(ctx(), new Intent().putExtra("ticker", "t").putExtra("title", "疫苗")
				.putExtra("text", "点击查看详情").putExtra("msg", "您的宝贝该接种乙肝疫苗了！"));
		NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("疫苗", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		List<JSONObject> topics = server.store.table("topics");
		List<JSONObject> all = new ArrayList<JSONObject>(topics);
		// The topics table is cut to its first two rows so that the home tab builds exactly two
		// topic buttons. The finally block puts every row back, so later tests see the full table.
		topics.subList(2, topics.size()).clear();
		try {
			final MainActivity m = home("怀孕中");
			await(() -> ((RadioGroup) m.findViewById(R.id.rg_nav_content)).getChildCount() == 2);
			await(() -> "1".equals(text(m, R.id.tv_count)));
			// Each button id is paired by index with the activity it must start. started()
			// consumes them in the same order.
			int[] ids = { R.id.message, R.id.to_video, R.id.to_shiyong, R.id.to_yueDu, R.id.to_topic, R.id.bt_calculate, R.id.im_days };
			Class<?>[] to = { Main_MessageActivity.class, Video_ListActivity.class, ShiYong_listActivity.class,
					YueDu_ListActivity.class, VoiceActivity.class, AskActivity.class, CalendarActivity.class };
			for (int k = 0; k < ids.length; k++) {
				m.findViewById(ids[k]).performClick();
				started(m, to[k]);
			}
			FragmentTabHost tabs = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
			for (String tag : new String[] { "2", "3" }) {
				tabs.setCurrentTabByTag(tag);
				shadowOf(Looper.getMainLooper()).idle();
				// Each tab is switched and the looper idled before the check, because the
				// fragment's view is only created once the switch is processed.
				assertNotNull(m.getSupportFragmentManager().findFragmentByTag(tag).getView());
			}
			assertTrue(m.getSupportFragmentManager().findFragmentByTag("2") instanceof QuanFragment);
			assertTrue(m.getSupportFragmentManager().findFragmentByTag("3") instanceof ToolsFragment2);
			// The first back press only warns. The second starts the home-screen intent.
			m.onBackPressed();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			m.onBackPressed();
			assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		} finally {
			topics.clear();
			topics.addAll(all);
		}
	}

	@Test
	public void renameBaby() throws Exception {
		JSONObject u = login();
		Utils.SharedPut(ctx(), "baoBaoShengRi", day(-100));
		Utils.SharedPut(ctx(), "baoBaoNiCheng", "豆豆");
		MainActivity m = home("已有宝宝");
		m.findViewById(R.id.name_age).performClick();
		// The rename dialog's custom view is its EditText, and the new name is typed there before
		// OK is pressed.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("小米粒");
		clickPositive();
		await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success is checked in three places: the server row's babyName, the local baoBaoNiCheng
		// setting, and the header text.
		assertEquals("小米粒", u.getString("babyName"));
		assertEquals("小米粒", Utils.SharedGet(ctx(), "baoBaoNiCheng"));
		assertTrue(text(m, R.id.state_day).startsWith("小米粒\n"));
	}
}
