/*
 * Exercises the community screens under Robolectric against the in-memory server store from
 * ServerTest. Users, posts, follows and circle memberships are inserted as JSON rows, and logging
 * in only means setting the userId preference. Each activity is built from a hand-made intent or
 * from the intent a previous screen started, checked by next(). until() runs the looper clock in
 * 100 ms steps while waiting, so delayed loads can finish. nextPage() checks that a paged list
 * recovers from one failed request for its second page.
 */
package com.mb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.bean.CommonMember;
import com.mb.bean.QuanziPost;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;
import com.welbeno.mom.QuanFragment;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** Community screens against the server replacement: circles, joining, expert Q&A, search, a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ServerTest {

	/**
	 * Application context whose preferences the screens under test read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Every user gets the same province and city and zero bonus; the returned row carries the id
	 * the store assigned, which the other helpers read.
	 */
	private static JSONObject user(String name) throws Exception {
		return server.store.insert("users", new JSONObject().put("username", name).put("avatar", "").put("bonus", 0)
				.put("resideprovince", "山东省").put("residecity", "青岛市"));
	}

	/**
	 * kind picks the list a post belongs to ("post", "pro" and "voice" are used here). createTime
	 * is the current time in seconds, which lets a circle count the post as posted today.
	 */
	private static JSONObject post(String kind, JSONObject u, String title, int qid) throws Exception {
		return server.store.insert("posts", new JSONObject().put("kind", kind).put("uid", u.getInt("id")).put("title", title)
				.put("content", "内容").put("quanziId", qid).put("createTime", System.currentTimeMillis() / 1000));
	}

	/**
	 * Only the userId preference is written; screens that check it then treat this user as signed
	 * in.
	 */
	private void login(JSONObject u) throws Exception {
		Utils.SharedPut(ctx, "userId", u.getString("id"));
	}

	/** Waits with the looper clock moving, so delayed first loads and layout passes run. */
	private static void until(final Callable<Boolean> c) throws Exception {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.call();
		});
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Data rows only, without the pull-to-refresh header and footer views.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The next page fails to load once: asked for again, it shows below the first. */
	private static void nextPage(Activity a, int id, String path, final int size) throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(id);
		final ListView lv = pull.getRefreshableView();
		// size is the expected first page, for example 15 posts, or 5 for a member's circles.
		until(() -> rows(lv) == size);
		// The action given with the failing answer loads more again; the direct call below meets
		// the failure first, and the list must then grow past size.
		answerNext(path, null, () -> loadMore(pull));
		loadMore(pull);
		until(() -> rows(lv) > size);
	}

	/**
	 * Takes the next started intent and fails if it targets another class, for example a login
	 * screen instead of the expected one.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void browseTheCirclesOfATypeAndOpenOne() throws Exception {
		// Circle 1 gets a post created now, so its row must show a today count of 1.
		post("post", user("b1"), "今天的帖子", 1);
		Quanzi_MainActivity a = Robolectric.setupActivity(Quanzi_MainActivity.class);
		final QuanFragment qf = (QuanFragment) a.getSupportFragmentManager().getFragments().get(0);
		// QuanFragment adds its page fragments only after loading, so the wait is on its child
		// fragment manager.
		until(() -> !qf.getChildFragmentManager().getFragments().isEmpty());
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.rg_nav_content)).getChildCount());
		Fragment page = qf.getChildFragmentManager().getFragments().get(0);
		final ListView lv = ((PullToRefreshListView) page.getView()).getRefreshableView();
		until(() -> rows(lv) == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("备孕交流", ((TextView) row.findViewById(R.id.id_ll_title_tv)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.today_count)).getText().toString());
		// The item click passes the circle's id, name and picture to the post list as string
		// extras.
		lv.performItemClick(row, 0, 0);
		Intent i = next(a, Quanzi_PostlistActivity.class);
		assertEquals("1", i.getStringExtra("qid"));
		assertEquals("备孕交流", i.getStringExtra("quanName"));
		assertNotNull(i.getStringExtra("pic"));
	}

	@Test
	public void joinAndLeaveACircleShowsInTheMembersCircles() throws Exception {
		JSONObject u = user("join");
		Intent it = new Intent(ctx, Quanzi_PostlistActivity.class).putExtra("qid", "2").putExtra("pic", "")
				.putExtra("quanName", "孕期日记");
		ListView lv = list(start(Quanzi_PostlistActivity.class, it), R.id.postslist);
		// The join toggle sits in the first adapter view. Without a userId it only shows a dialog;
		// after login the same view joins, and a later click leaves, each judged by its toast.
		View isadd = lv.getAdapter().getView(0, null, lv).findViewById(R.id.isadd);
		isadd.performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		login(u);
		isadd.performClick();
		until(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// The member's circle list reads the join back from the server, and its row opens circle 2
		// by id and name.
		Quanzi_UserQuanActivity q = start(Quanzi_UserQuanActivity.class,
				new Intent(ctx, Quanzi_UserQuanActivity.class).putExtra("id", u.getString("id")));
		final ListView ql = list(q, R.id.postslist);
		until(() -> rows(ql) == 1);
		ql.performItemClick(null, 0, 0);
		Intent i = next(q, Quanzi_PostlistActivity.class);
		assertEquals("2", i.getStringExtra("qid"));
		assertEquals("孕期日记", i.getStringExtra("quanName"));
		isadd.performClick();
		until(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		// After leaving, the store keeps no membership row for this user.
		assertTrue(server.store.where("quanzi_members", "uid", u.getString("id")).isEmpty());
	}

	@Test
	public void expertQuestionsListReadAndAskNeedsLevel5ForTheExpert() throws Exception {
		JSONObject u = user("ask");
		JSONObject q = post("pro", u, "宝宝发烧怎么办", 0);
		AskActivity a = Robolectric.setupActivity(AskActivity.class);
		final ListView lv = list(a, R.id.postslist);
		until(() -> rows(lv) == 1);
		// Position 1 is clicked because a header occupies position 0, and it opens the only "pro"
		// post by its id.
		lv.performItemClick(null, 1, 0);
		Intent i = next(a, Quanzi_ProDetailActivity.class);
		assertEquals(q.getString("id"), i.getStringExtra("pid"));
		final ListView dl = (ListView) start(Quanzi_ProDetailActivity.class, i).findViewById(R.id.lv_detail);
		until(() -> dl.getAdapter().getCount() == 1);

		// Publishing while signed out starts the login screen. The user row gets a password and
		// bonus 499 first, and the wait ends when login has saved that bonus.
		a.findViewById(R.id.comm_publish).performClick();
		Activity l = start(Main_LoginActivity.class, next(a, Main_LoginActivity.class));
		u.put("pwd", "123456").put("nickname", "ask").put("bonus", 499);
		((EditText) l.findViewById(R.id.username_edit)).setText("ask");
		((EditText) l.findViewById(R.id.password_edit)).setText("123456");
		l.findViewById(R.id.login_button).performClick();
		until(() -> "499".equals(Utils.SharedGet(ctx, "bonus")));
		a.findViewById(R.id.comm_publish).performClick();
		Intent pub = next(a, Quanzi_ProPublishActivity.class);
		// At bonus 499 the invite switch refuses to turn on. A screen built again after the bonus
		// is set to 500 allows it, so the limit is read when the screen is built.
		CompoundButton invit = (CompoundButton) start(Quanzi_ProPublishActivity.class, pub).findViewById(R.id.btn_invit);
		invit.setChecked(true);
		assertFalse(invit.isChecked());
		Utils.SharedPut(ctx, "bonus", "500");
		invit = (CompoundButton) start(Quanzi_ProPublishActivity.class, pub).findViewById(R.id.btn_invit);
		invit.setChecked(true);
		assertTrue(invit.isChecked());
	}

	@Test
	public void searchPostsByKeywordPagesAndOpensAPost() throws Exception {
		JSONObject u = user("search");
		// Fifteen matching posts and one other, all in circle 3.
		for (int k = 0; k < 15; k++) {
			post("post", u, "奶粉推荐" + k, 3);
		}
		post("post", u, "别的话题", 3);
		final Quanzi_SearchActivity a = Robolectric.setupActivity(Quanzi_SearchActivity.class);
		a.findViewById(R.id.im_search).performClick();
		// An empty query only shows a toast and loads nothing.
		assertEquals("请输入查询内容！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_search)).setText("奶粉");
		a.findViewById(R.id.im_search).performClick();
		final ListView lv = list(a, R.id.lv_reslist);
		until(() -> rows(lv) == 15);
		// the next page is empty: paging ends and the results stay
		final TextView footer = (TextView) lv.getAdapter().getView(15, null, lv);
		while (lv.canScrollVertically(1)) {
			lv.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		((PullToRefreshListView) a.findViewById(R.id.lv_reslist)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Either the footer's end text or the no-results toast marks the end of paging; the
		// fifteen rows must stay visible either way.
		until(() -> "没有更多数据了".equals(footer.getText().toString()) || "无结果！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lv_reslist).getVisibility());
		assertEquals(15, rows(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("3", next(a, Quanzi_PostDetailActivity.class).getStringExtra("qid"));
		// searched again with one more hit: the next page, failing once, is asked for again
		post("post", u, "奶粉推荐15", 3);
		a.findViewById(R.id.im_search).performClick();
		// The new sixteenth hit is expected first after the new search. nextPage then expects
		// fifteen rows and one more after the retried second page.
		until(() -> "奶粉推荐15".equals(((QuanziPost) lv.getAdapter().getItem(0)).getTitle()));
		nextPage(a, R.id.lv_reslist, "/MaBao/quanzipost/searchPost.shtml", 15);
		assertEquals(16, rows(lv));
	}

	@Test
	public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
		JSONObject u = user("pages");
		List<JSONObject> added = new ArrayList<JSONObject>();
		// Each paged screen gets sixteen rows, one more than the first page of fifteen it waits
		// for: sixteen fans, circle posts, Q&A posts and voice posts.
		for (int k = 0; k < 16; k++) {
			JSONObject fan = user("fan" + k);
			server.store.insert("follows", new JSONObject().put("uid", fan.getString("id")).put("followUid", u.getString("id")));
			post("post", u, "翻页" + k, 77);
			added.add(post("pro", u, "翻页" + k, 0));
			added.add(post("voice", u, "翻页" + k, 0));
		}
		for (int k = 0; k < 6; k++) {
			// Six extra circles copy the first stored circle row with ids 100 to 105 and typeid
			// "-", giving six memberships where the circle page waits for five.
			server.store.insert("quanzi", new JSONObject(server.store.table("quanzi").get(0).toString()).put("id", 100 + k).put("typeid", "-"));
			server.store.insert("quanzi_members", new JSONObject().put("uid", u.getString("id")).put("quanziId", 100 + k));
		}
		// One intent carries the member id, and each screen gets its own copy with extra data.
		// Every screen is built by class through start(), whatever this intent's component is.
		Intent it = new Intent(ctx, Activity.class).putExtra("id", u.getString("id"));
		try {
			nextPage(start(Quanzi_PostlistActivity.class, new Intent(it).putExtra("qid", "77").putExtra("pic", "").putExtra("quanName", "翻页")), R.id.postslist,
					"/MaBao/quanzipost/getposts.shtml", 15);
			nextPage(start(Quanzi_UserListActivity.class, new Intent(it).putExtra("type", "粉丝")), R.id.postslist, "/MaBao/member/getfanslist.shtml", 15);
			nextPage(start(Quanzi_UserPostActivity.class, it), R.id.postslist, "/MaBao/quanzipost/userposted.shtml", 15);
			nextPage(start(Quanzi_UserQuanActivity.class, it), R.id.postslist, "/MaBao/quanzi/userquan.shtml", 5);
			nextPage(Robolectric.setupActivity(AskActivity.class), R.id.postslist, "/MaBao/quanzipost/proposts.shtml", 15);
			nextPage(Robolectric.setupActivity(VoiceActivity.class), R.id.postslist, "/MaBao/quanzipost/voiceposts.shtml", 15);
		} finally {
			// the other tests count the Q&A and voice posts
			server.store.table("posts").removeAll(added);
		}
	}

	@Test
	public void followAMemberAndSendAMessageButNotYourself() throws Exception {
		JSONObject me = user("me"), her = user("her");
		Intent it = new Intent(ctx, Quanzi_UserInfoActivity.class).putExtra("id", her.getString("id")).putExtra("username", "her");
		ActivityController<Quanzi_UserInfoActivity> c = Robolectric.buildActivity(Quanzi_UserInfoActivity.class, it).setup();
		Quanzi_UserInfoActivity a = c.get();
		// While signed out, the message button only shows a dialog.
		a.findViewById(R.id.tv_msg).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		login(me);
		// Pausing and resuming after login makes the profile load again. A fans count of "0" shows
		// that load has finished.
		c.pause().resume();
		final TextView follow = (TextView) a.findViewById(R.id.tv_follow);
		final TextView fans = (TextView) a.findViewById(R.id.fanscount);
		until(() -> "0".equals(fans.getText().toString()));
		// Each click toggles the follow: the label changes and the follows row is added or
		// removed.
		follow.performClick();
		until(() -> "取消关注".equals(follow.getText().toString()));
		assertNotNull(follow(me, her));
		follow.performClick();
		until(() -> "关注此人".equals(follow.getText().toString()));
		assertNull(follow(me, her));
		a.findViewById(R.id.tv_msg).performClick();
		Intent m = next(a, Main_MessageDetailActivity.class);
		assertEquals(her.getString("id"), m.getStringExtra("fromid"));
		assertEquals("her", m.getStringExtra("fromname"));

		// On your own profile, following is refused with a toast.
		Quanzi_UserInfoActivity self = start(Quanzi_UserInfoActivity.class,
				new Intent(ctx, Quanzi_UserInfoActivity.class).putExtra("id", me.getString("id")).putExtra("username", "me"));
		self.findViewById(R.id.tv_follow).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Looks through a's follow rows for one whose followUid is b's id; it returns null when a does
	 * not follow b.
	 */
	private static JSONObject follow(JSONObject a, JSONObject b) throws Exception {
		for (JSONObject f : server.store.where("follows", "uid", a.getString("id"))) {
			if (f.getString("followUid").equals(b.getString("id"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void aMembersFollowsFansPostsAndCircles() throws Exception {
		JSONObject me = user("viewer"), her = user("she"), third = user("third");
		login(me);
		// She follows third and third follows her, so each of her lists has exactly one member,
		// and the viewer follows nobody yet.
		server.store.insert("follows", new JSONObject().put("uid", her.getString("id")).put("followUid", third.getString("id")));
		server.store.insert("follows", new JSONObject().put("uid", third.getString("id")).put("followUid", her.getString("id")));
		server.store.insert("quanzi_members", new JSONObject().put("uid", her.getString("id")).put("quanziId", "3"));
		post("post", her, "她的帖子", 3);
		final Quanzi_UserInfoActivity a = start(Quanzi_UserInfoActivity.class,
				new Intent(ctx, Quanzi_UserInfoActivity.class).putExtra("id", her.getString("id")).putExtra("username", "she"));
		until(() -> "1".equals(((TextView) a.findViewById(R.id.posted_count)).getText().toString()));

		a.findViewById(R.id.tv_followcount).performClick();
		Quanzi_UserListActivity fl = start(Quanzi_UserListActivity.class, next(a, Quanzi_UserListActivity.class));
		final ListView lv = list(fl, R.id.postslist);
		until(() -> rows(lv) == 1);
		// Following from the list row changes its label and sets isFollow on the adapter's own
		// item, besides adding the stored follow.
		CommonMember m = (CommonMember) lv.getAdapter().getItem(0);
		assertEquals("third", m.getUsername());
		final TextView rowFollow = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_follow);
		assertEquals("加关注", rowFollow.getText().toString());
		rowFollow.performClick();
		until(() -> "已关注".equals(rowFollow.getText().toString()));
		assertEquals("yes", m.getIsFollow());
		assertNotNull(follow(me, third));

		a.findViewById(R.id.tv_fanscount).performClick();
		Intent fans = next(a, Quanzi_UserListActivity.class);
		assertEquals("粉丝", fans.getStringExtra("type"));
		final ListView fv = list(start(Quanzi_UserListActivity.class, fans), R.id.postslist);
		until(() -> rows(fv) == 1);
		// Her only fan is third, whom the viewer now follows, so that row reports "yes".
		assertEquals("yes", ((CommonMember) fv.getAdapter().getItem(0)).getIsFollow());

		a.findViewById(R.id.user_posted).performClick();
		final ListView pv = list(start(Quanzi_UserPostActivity.class, next(a, Quanzi_UserPostActivity.class)), R.id.postslist);
		until(() -> rows(pv) == 1);
		// On another member's posts the update control is hidden.
		assertEquals(View.GONE, pv.getAdapter().getView(0, null, pv).findViewById(R.id.tv_update).getVisibility());

		a.findViewById(R.id.hisquan).performClick();
		final ListView cv = list(start(Quanzi_UserQuanActivity.class, next(a, Quanzi_UserQuanActivity.class)), R.id.postslist);
		until(() -> rows(cv) == 1);
	}
}
