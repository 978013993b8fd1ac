/*
 * Runs the image viewer and the older home and profile screens straight from Robolectric, using
 * the HomeTest helpers and the server store inherited from ServerTest. One flow sets zhuangTai and
 * yuChanQi, adds a follower row for the logged-in user, then checks the header tip, the wiki link
 * and the profile screen that the old MainActivity opens. It then moves the due date into the past
 * and checks the tip again.
 */
package com.mb.my.activity;

import static com.welbeno.mom.HomeTest.BASE;
import static com.welbeno.mom.HomeTest.ctx;
import static com.welbeno.mom.HomeTest.day;
import static com.welbeno.mom.HomeTest.login;
import static com.welbeno.mom.HomeTest.started;
import static com.welbeno.mom.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ImageView;

import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** ImageShower and the older home and profile screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends ServerTest {

	@Test
	public void imageShowerAndOlderScreens() throws Exception {
		// The avatar URL uses uid -1; the test needs only some drawable to be set, which is why it
		// is awaited rather than asserted at once.
		final ImageView img = (ImageView) Robolectric.buildActivity(ImageShower.class,
				new Intent().putExtra("url", BASE + "/uc_server/avatar.php?uid=-1&size=middle")).setup().get().findViewById(R.id.imageview);
		await(() -> img.getDrawable() != null);
		Robolectric.setupActivity(ChooseStateActivity.class);
		Utils.SharedPut(ctx(), "zhuangTai", "怀孕中");
		Utils.SharedPut(ctx(), "yuChanQi", day(100));
		// User 99 follows the logged-in user, so the profile screen should later show a fans count
		// of exactly 1.
		server.store.insert("follows", new JSONObject().put("uid", 99).put("followUid", login().getInt("id")));
		MainActivity old = Robolectric.setupActivity(MainActivity.class);
		// With 100 days left, 280 - 100 = 180 days pregnant and 180 / 7 + 1 = 26, which gives the
		// week in the tip and day=180 in the link below.
		assertEquals("好孕26周，提醒：好孕26周内容", text(old, R.id.xinXi));
		old.findViewById(R.id.xinXi).performClick();
		assertEquals(BASE + "/wiki_Detail.php?state=yc&day=180", started(old, ShowXiangXiActivity.class).getStringExtra("url"));
		old.findViewById(R.id.toUserInfoBtn).performClick();
		final Main_UserInfoActivity info = Robolectric.buildActivity(Main_UserInfoActivity.class,
				started(old, Main_UserInfoActivity.class)).setup().get();
		assertEquals("好孕26周", text(info, R.id.tv_imhy));
		await(() -> "1".equals(text(info, R.id.fanscount)));
		// past the due date, a week with no tip shows an empty one
		Utils.SharedPut(ctx(), "yuChanQi", day(-100));
		// At day(-100) the same formula gives 380 / 7 + 1 = 55. That week has no tip text, so only
		// the fixed prefix is left.
		String tip = text(Robolectric.setupActivity(MainActivity.class), R.id.xinXi);
		assertTrue(tip, tip.endsWith("周，提醒："));
	}
}
