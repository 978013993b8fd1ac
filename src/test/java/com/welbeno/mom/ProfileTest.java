/*
 * Tests the fourth tab against the server replacement: login and logout, avatar upload, stage
 * switch and theme changes. Each test opens the home screen with HomeTest.home, switches to tab
 * "4" with me(), and reads the text inside that fragment's view. It then checks the resulting
 * settings, the server rows and the started activities. The theme test also uses answerNext to
 * give a bad download body for one zip path.
 */
package com.welbeno.mom;

import static com.welbeno.mom.HomeTest.BASE;
import static com.welbeno.mom.HomeTest.clickPositive;
import static com.welbeno.mom.HomeTest.ctx;
import static com.welbeno.mom.HomeTest.home;
import static com.welbeno.mom.HomeTest.login;
import static com.welbeno.mom.HomeTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mb.activity.Main_FeedBackActivity;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.My_MyInfo;
import com.mb.activity.Quanzi_UserListActivity;
import com.mb.activity.Quanzi_UserPostActivity;
import com.mb.activity.ThemeActivity;
import com.mb.bean.MyTheme;
import com.mb.my.activity.AboutActivity;
import com.mb.my.activity.BeiYunInActivity;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The 我的 tab: login result, header, logout, avatar upload, stage switch and themes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {

	/**
	 * Looks the id up inside the tab-4 fragment's view rather than the whole activity, and returns
	 * its text.
	 */
	private static String text(MainActivity m, int id) {
		return ((TextView) m.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(id)).getText().toString();
	}

	/**
	 * Switches to tab "4" and idles the looper so that its fragment view exists before any lookup.
	 */
	private static MainActivity me(MainActivity m) {
		((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTabByTag("4");
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	@Test
	public void loginFillsTheHeaderAndLogoutClearsIt() throws Exception {
		final MainActivity m = me(home("怀孕中"));
		assertEquals("登录", text(m, R.id.signin_button));
		m.findViewById(R.id.signin_button).performClick();
		// The login screen is started for a result. The test logs in through the store, sets the
		// nickname and hands back result code 1 so the header refreshes.
		Intent login = shadowOf(m).getNextStartedActivityForResult().intent;
		login();
		Utils.SharedPut(ctx(), "nickname", "小妈");
		shadowOf(m).receiveResult(login, 1, null);
		assertEquals("退出登录", text(m, R.id.signin_button));
		// The points line is awaited, since it shows the 120 bonus set by login().
		await(() -> "积分：120".equals(text(m, R.id.tv_point)));
		assertEquals("小妈", text(m, R.id.comm_title));
		int[] ids = { R.id.followcount, R.id.fanscount, R.id.ll_mypost, R.id.ll_me, R.id.rl_suggestion, R.id.rl_about };
		Class<?>[] to = { Quanzi_UserListActivity.class, Quanzi_UserListActivity.class, Quanzi_UserPostActivity.class,
				My_MyInfo.class, Main_FeedBackActivity.class, AboutActivity.class };
		for (int k = 0; k < ids.length; k++) {
			m.findViewById(ids[k]).performClick();
			started(m, to[k]);
		}
		// Pressing the button again logs out: userId is cleared, MainActivity finishes and the
		// login screen opens.
		m.findViewById(R.id.signin_button).performClick();
		assertEquals("", Utils.SharedGet(ctx(), "userId"));
		assertTrue(m.isFinishing());
		started(m, Main_LoginActivity.class);
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		JSONObject u = login();
		MainActivity m = me(home("怀孕中"));
		m.findViewById(R.id.user_photo).performClick();
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(ctx().getCacheDir(), "p.png");
		byte[] img = "picture bytes".getBytes("UTF-8");
		Files.write(photo.toPath(), img);
		// The selector returns the chosen path under "select_result". The activity then starts a
		// crop for result, which is the next intent taken below.
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		// The bytes are written to PictureUtils.img_local_path before the crop result is
		// delivered, so the upload has a file to send.
		Files.write(new File(PictureUtils.img_local_path).toPath(), img);
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, null);
		await(() -> Utils.SharedGet(ctx(), "head_url").startsWith(BASE + "/MaBao/upload/"));
		assertEquals(Utils.SharedGet(ctx(), "head_url"), u.getString("avatar"));
		// The avatar fetched back for this uid must hold exactly the bytes that were uploaded.
		InputStream in = new URL(BASE + "/uc_server/avatar.php?uid=" + u.getInt("id") + "&size=middle").openStream();
		byte[] back = new byte[img.length];
		in.read(back);
		in.close();
		assertArrayEquals(img, back);
	}

	@Test
	public void switchStageAndApplyThemes() throws Exception {
		// The controller is built before home() runs, but it is only set up after home() has
		// stored the stage.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		home("怀孕中");
		final MainActivity m = me(c.setup().get());
		m.findViewById(R.id.ll_hy).performClick();
		// The current stage is 怀孕中, so tapping the same stage opens no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		m.findViewById(R.id.ll_by).performClick();
		clickPositive();
		started(m, BeiYunInActivity.class);
		m.findViewById(R.id.ll_theme).performClick();
		ThemeActivity t = Robolectric.buildActivity(ThemeActivity.class, started(m, ThemeActivity.class)).setup().get();
		final GridView grid = ((PullToRefreshGridView) t.findViewById(R.id.theme_grid)).getRefreshableView();
		await(() -> grid.getAdapter().getCount() == 6);
		// Grid item 1 is applied at once with theme_flag 2. Item 4 has to be downloaded first, so
		// its success toast is awaited.
		grid.performItemClick(null, 1, 1);
		assertEquals("#FF597A", Utils.SharedGet(ctx(), "color"));
		assertEquals(2, MainActivity.theme_flag);
		grid.performItemClick(null, 4, 4);
		await(() -> "更换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("#8E6FD8", Utils.SharedGet(ctx(), "color"));
		// A downloaded theme is unpacked under themepath, so one of its images must exist there.
		assertTrue(new File(Utils.SharedGet(ctx(), "themepath") + "arc.png").exists());
		// a download that can't be unpacked is fetched again on the next tap
		String zip = "/MaBao/theme/theme" + ((MyTheme) grid.getAdapter().getItem(5)).getId() + ".zip";
		// The zip for item 5 is answered with a body that is not a zip. Both taps fail with the
		// same toast, which shows the bad file was not kept as usable. The color stays at the last
		// good theme.
		answerNext(zip, "not a zip", () -> grid.performItemClick(null, 5, 5));
		assertEquals("更换主题失败，请检查您空间是否已满", ShadowToast.getTextOfLatestToast());
		answerNext(zip, "not a zip", () -> grid.performItemClick(null, 5, 5));
		assertEquals("更换主题失败，请检查您空间是否已满", ShadowToast.getTextOfLatestToast());
		assertEquals("#8E6FD8", Utils.SharedGet(ctx(), "color"));
		// Pausing and resuming MainActivity resets theme_flag to 0 and recolors the tab-4 label
		// with the stored theme color.
		c.pause().resume();
		assertEquals(0, MainActivity.theme_flag);
		TabHost.TabSpec tab = shadowOf((FragmentTabHost) m.findViewById(android.R.id.tabhost)).getSpecByTag("4");
		TextView label = (TextView) ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getIndicatorAsView();
		assertEquals(Color.parseColor("#8E6FD8"), label.getCurrentTextColor());
	}
}
