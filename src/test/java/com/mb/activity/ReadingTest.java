/*
 * Walks the knowledge, reading, video, topic, tools and free-trial screens under Robolectric
 * against the ServerTest server, asserting both what the screens show and what the server's store
 * holds. Tests seed rows through row() and build each next screen from the intent the previous one
 * started. Several screens are built with recreate() so they are checked after being made again.
 * Paged lists are driven with loadMore and awaited by row count, and one page request is made to
 * go wrong through answerNext before it is asked for again. Logged-in state goes through the same
 * shared preferences as the screens, read and written with the application context held in ctx.
 */
package com.mb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mb.bean.ShenQing;
import com.mb.bean.Topic;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** Knowledge, reading, videos, topics, tools and free trials through their screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends ServerTest {

	/**
	 * The application context, through which the tests read and write the shared preferences the
	 * screens use for login and the saved phone number.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static int rows(AbsListView v) {
		// Only a ListView has footer views to subtract: a list showing 16 articles plus a
		// load-more footer has a count of 17, giving 16, while a grid's count is used as is.
		return v.getCount() - (v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0);
	}

	private static void later(long ms) {
		// Advances the paused main looper's clock by ms, running every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent next(Activity a) {
		// Returns null when nothing was started, which the tools test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Arguments alternate key and value, so their number must be even and each key a String; the
	 * filled object is inserted and returned.
	 */
	private static JSONObject row(String table, Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return server.store.insert(table, o);
	}

	/**
	 * Searches depth first and returns the first EditText found, or null when the tree holds none;
	 * the dialogs here hold their field somewhere inside the decor view.
	 */
	private static EditText editIn(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editIn(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void categoryOpensPagedArticlesAndAnArticleToShare() throws Exception {
		for (int i = 0; i < 16; i++) {
			// Sixteen articles are one more than the first page of 15, so exactly one row arrives
			// with the next page.
			row("articles", "catid", 102, "title", "B超检查 & 第" + i + "次", "userName", "医生", "dateline", 1420070400, "pic", "");
		}
		// turned, the screen is made again: each tab keeps its own categories
		Knowledge_MainActivity m = Robolectric.buildActivity(Knowledge_MainActivity.class).setup().recreate().get();
		final AbsListView grid = (AbsListView) m.findViewById(R.id.GridView1);
		await(() -> grid.getCount() == 2);
		final List<Fragment> pages = m.getSupportFragmentManager().getFragments();
		await(() -> ((AbsListView) pages.get(1).getView().findViewById(R.id.GridView2)).getCount() == 2);
		// Waits in real time and then drains the looper so late background results arrive; neither
		// tab's unused grid may have filled.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((AbsListView) pages.get(0).getView().findViewById(R.id.GridView2)).getCount());
		assertEquals(0, ((AbsListView) pages.get(1).getView().findViewById(R.id.GridView1)).getCount());
		// Category index 1 must open the list for catid 102.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent i = next(m);
		assertEquals("102", i.getStringExtra("catid"));
		Knowledge_ListActivity l = Robolectric.buildActivity(Knowledge_ListActivity.class, i).setup().get();
		final View pull = l.findViewById(R.id.postslist);
		final ListView lv = (ListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		await(() -> rows(lv) == 15);
		// The next page is made to go wrong once and then asked for again, reaching all 16 rows.
		answerNext("/MaBao/article/articles.shtml", null, () -> loadMore(pull));
		loadMore(pull);
		await(() -> rows(lv) == 16);
		lv.performItemClick(null, 0, 0);
		Knowledge_ArticleActivity a = Robolectric.buildActivity(Knowledge_ArticleActivity.class, next(l)).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// The url carries the first article's title form-encoded, so its space becomes + and its
		// ampersand %26, followed by the username parameter.
		assertTrue(url, url.contains("title=B%E8%B6%85%E6%A3%80%E6%9F%A5+%26+%E7%AC%AC0%E6%AC%A1&username="));
		// The \A delimiter makes the Scanner return the whole page in one token.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("<h3>B超检查 & 第0次</h3>"));
		// Sharing an article opens an alert dialog.
		a.findViewById(R.id.comm_publish).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void searchNeedsAKeywordAndKeepsAFullFirstPage() throws Exception {
		// Fifteen hits fill the first page exactly, so asking for more must find nothing.
		for (int i = 0; i < 15; i++) {
			row("articles", "catid", 101, "title", "顺产 " + i, "userName", "医生", "dateline", 1420070400, "pic", "");
		}
		Knowledge_SearchActivity s = Robolectric.setupActivity(Knowledge_SearchActivity.class);
		s.findViewById(R.id.im_search).performClick();
		assertEquals("请输入查询内容！", ShadowToast.getTextOfLatestToast());
		// A keyword padded with spaces still searches.
		type(s, R.id.et_search, " 顺产 ");
		s.findViewById(R.id.im_search).performClick();
		final View pull = s.findViewById(R.id.lv_reslist);
		final ListView lv = (ListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		await(() -> rows(lv) == 15);
		loadMore(pull);
		// After 15 rows the footer sits at position 15; its text changes once no more data comes.
		final TextView footer = (TextView) lv.getAdapter().getView(15, null, lv);
		await(() -> "没有更多数据了".equals(footer.getText().toString()));
		assertEquals(15, rows(lv));
		assertEquals(View.VISIBLE, pull.getVisibility());
		// searched again with one more hit: the next page, failing once, is asked for again
		row("articles", "catid", 101, "title", "顺产 15", "userName", "医生", "dateline", 1420070400, "pic", "");
		final Object first = lv.getItemAtPosition(0);
		s.findViewById(R.id.im_search).performClick();
		// Searching again replaces the list's items, seen when the object at position 0 changes.
		await(() -> lv.getItemAtPosition(0) != first);
		answerNext("/MaBao/article/searcharticle.shtml", null, () -> loadMore(pull));
		loadMore(pull);
		await(() -> rows(lv) == 16);
	}

	@Test
	public void bookTypesOpenABookOrAPictureBook() throws Exception {
		// turned, the screen is made again: each tab keeps its own book type
		YueDu_ListActivity y = Robolectric.buildActivity(YueDu_ListActivity.class).setup().recreate().get();
		// page 0's book list shows a single book, which opens the book detail with that book's
		// stored id.
		final AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) page(y, 0).findViewById(R.id.booklist)).getRefreshableView();
		await(() -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Intent i = next(y);
		assertEquals(YueDu_BookDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(server.store.find("books", "title", "怀孕百科").getInt("id"), i.getIntExtra("bookId", 0));
		((ViewGroup) y.findViewById(R.id.yuedu_tabs)).getChildAt(3).performClick();
		later(100);
		final View none = page(y, 3).findViewById(R.id.none_data);
		await(() -> none.getVisibility() == View.VISIBLE);
		((ViewGroup) y.findViewById(R.id.yuedu_tabs)).getChildAt(2).performClick();
		later(100);
		final AbsListView pics = (AbsListView) ((PullToRefreshBase<?>) page(y, 2).findViewById(R.id.booklist)).getRefreshableView();
		await(() -> pics.getCount() == 1);
		pics.performItemClick(null, 0, 0);
		YueDu_TuPianWebviewActivity t = Robolectric.buildActivity(YueDu_TuPianWebviewActivity.class, next(y)).setup().get();
		assertEquals("小熊过生日", ((TextView) t.findViewById(R.id.comm_title)).getText().toString());
		// The picture book's name goes to the page URL-encoded as bn.
		assertTrue(shadowOf((WebView) t.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("/MaBao/bookdetail/showTuPian.shtml?bn=%E5%B0%8F%E7%86%8A%E8%BF%87%E7%94%9F%E6%97%A5"));
	}

	private static View page(FragmentActivity a, int position) {
		// The fragment is found by the tag FragmentPagerAdapter gives it, "android:switcher:" plus
		// the pager id and position, so the page must already have been created.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + position);
		return f.getView();
	}

	@Test
	public void videoTabsPageAndPlayAndSearch() throws Exception {
		for (int i = 0; i < 10; i++) {
			row("videos", "videoTypeId", 3, "title", "明星访谈" + i, "pic_m", "", "path", server.base() + "/v" + i + ".mp4");
		}
		// turned, the screen is made again: each tab keeps its own video type
		Video_ListActivity v = Robolectric.buildActivity(Video_ListActivity.class).setup().recreate().get();
		// The star tab's page is created and loaded only after its tab is chosen and the looper
		// runs.
		v.findViewById(R.id.tvStar).performClick();
		later(600);
		final View pull = page(v, 1).findViewById(R.id.booklist);
		final AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		await(() -> grid.getCount() == 10);
		// The first page holds 10 videos; loading more brings the count to 11.
		loadMore(pull);
		await(() -> grid.getCount() == 11);
		grid.performItemClick(null, 0, 0);
		ShiPinBoFangActivity p = Robolectric.buildActivity(ShiPinBoFangActivity.class, next(v)).setup().get();
		assertEquals("明星妈妈分享", ((TextView) p.findViewById(R.id.comm_title)).getText().toString());
		// The player gets the video's upload path on the server.
		assertEquals(server.base() + "/MaBao/upload/v2.mp4", shadowOf((VideoView) p.findViewById(R.id.video)).getVideoURIString());
		v.findViewById(R.id.comm_publish).performClick();
		Video_SearchActivity s = Robolectric.buildActivity(Video_SearchActivity.class, next(v)).setup().get();
		s.findViewById(R.id.im_search).performClick();
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		type(s, R.id.et_search, "明星妈妈");
		s.findViewById(R.id.im_search).performClick();
		final AbsListView res = (AbsListView) ((PullToRefreshBase<?>) s.findViewById(R.id.gridview)).getRefreshableView();
		// The narrow keyword finds one video; the wider one fills a page of 10 and pages on to 11
		// after one request goes wrong.
		await(() -> res.getCount() == 1);
		// a wider search pages on; its next page, failing once, is asked for again
		type(s, R.id.et_search, "明星");
		s.findViewById(R.id.im_search).performClick();
		await(() -> res.getCount() == 10);
		answerNext("/MaBao/video/searchVideo.shtml", null, () -> loadMore(s.findViewById(R.id.gridview)));
		loadMore(s.findViewById(R.id.gridview));
		await(() -> res.getCount() == 11);
	}

	@Test
	public void topicListsItsPostsPagedAndOpensOne() throws Exception {
		for (int i = 0; i < 5; i++) {
			// Five posts under topic 2 with increasing createTime; the first page shows 4 and
			// loading more adds the fifth.
			row("posts", "uid", 0, "username", "小雨", "rUsername", "", "title", "辅食" + i, "content", "米粉", "createTime", 1420070400 + i,
					"cover", "", "qid", "", "quanziId", "", "topicId", 2, "kind", "post", "rPid", 0);
		}
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		Topic t = new Topic();
		t.setId(2);
		// The fragment gets its activity and topic through its constructor; recreate() then has to
		// make the topic page again.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicFragment(c.get(), t)).commitNow();
		// turned, the topic page is made again
		FragmentActivity a = c.recreate().get();
		final View pull = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		final ListView lv = (ListView) ((PullToRefreshBase<?>) pull).getRefreshableView();
		await(() -> rows(lv) == 4);
		loadMore(pull);
		await(() -> rows(lv) == 5);
		// The row at position 4 must open the post detail for the post titled 辅食4.
		lv.performItemClick(null, 4, 0);
		Intent i = next(a);
		assertEquals(Quanzi_PostDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("辅食4", i.getStringExtra("title"));
	}

	@Test
	public void toolsPageLinksOpenToolsAndThePhoneLinkAsksOnceForElevenDigits() throws Exception {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		ToolsFragment2 f = new ToolsFragment2();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		WebView web = (WebView) f.getView().findViewById(R.id.tool_web);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The tools page's first three links are, in order, the qinzi tool, the phone link and a
		// link that opens Knowledge_MainActivity.
		Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		links.find();
		String qinzi = links.group(1);
		links.find();
		String phone = links.group(1);
		links.find();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, links.group(1));
		assertEquals(Knowledge_MainActivity.class.getName(), next(a).getComponent().getClassName());
		// The qinzi link is handled by the client, returning true, and opens ToolsActivity loading
		// that same url.
		assertTrue(client.shouldOverrideUrlLoading(web, qinzi));
		ToolsActivity t = Robolectric.buildActivity(ToolsActivity.class, next(a)).setup().get();
		assertEquals(qinzi, shadowOf((WebView) t.findViewById(R.id.webView)).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, phone);
		android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Ten digits are refused with a toast and start nothing.
		editIn(d.getWindow().getDecorView()).setText("1380000000");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(10);
		assertEquals("请输入正确的手机号码格式", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		client.shouldOverrideUrlLoading(web, phone);
		d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Eleven digits start the tool with the number in its url and save it as "mobile".
		editIn(d.getWindow().getDecorView()).setText("13800000000");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(10);
		assertTrue(next(a).getStringExtra("url").contains("phoneNumber=13800000000#"));
		assertEquals("13800000000", Utils.SharedGet(ctx, "mobile"));
		Dialog shown = ShadowDialog.getLatestDialog();
		// With a number saved, the phone link opens no new dialog and reuses the stored number.
		client.shouldOverrideUrlLoading(web, phone);
		assertEquals(shown, ShadowDialog.getLatestDialog());
		assertTrue(next(a).getStringExtra("url").contains("phoneNumber=13800000000#"));
	}

	private static void fill(Activity in) {
		// Values with spaces and an ampersand must reach the stored application unchanged.
		type(in, R.id.zhenShiName, "王 丽&");
		type(in, R.id.phone, "13800000000");
		type(in, R.id.address, "北京市 朝阳区");
		type(in, R.id.baoBaoShengRi, "2015-3-7");
		type(in, R.id.xingBie, "龙凤胎");
	}

	@Test
	public void trialApplicationAndReportWithPictures() throws Exception {
		ShiYong_listActivity l = Robolectric.setupActivity(ShiYong_listActivity.class);
		// Opening my applications while logged out prompts, then starts the login screen for
		// result.
		l.findViewById(R.id.myshenqing).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(10);
		assertEquals(Main_LoginActivity.class.getName(), shadowOf(l).getNextStartedActivityForResult().intent.getComponent().getClassName());
		JSONObject u = row("users", "username", "mama", "pwd", "x");
		Utils.SharedPut(ctx, "userId", u.getString("id"));
		Utils.SharedPut(ctx, "username", "mama");
		// Login details are stored before result code 1 is delivered, so the list reloads as this
		// user.
		shadowOf(l).receiveResult(new Intent(l, Main_LoginActivity.class), 1, null);
		later(600);
		final AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) l.findViewById(R.id.shiyonggridview)).getRefreshableView();
		await(() -> grid.getCount() == 2);
		grid.performItemClick(null, 0, 0);
		ShiYong_webviewActivity w = Robolectric.buildActivity(ShiYong_webviewActivity.class, next(l)).setup().get();
		w.findViewById(R.id.apply).performClick();
		Intent apply = next(w);
		assertEquals("mama", apply.getStringExtra("username"));
		ShiYong_inputInfo in = Robolectric.buildActivity(ShiYong_inputInfo.class, apply).setup().get();
		// An empty form is refused with a toast.
		in.findViewById(R.id.tijiaoshenqing).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		fill(in);
		in.findViewById(R.id.tijiaoshenqing).performClick();
		await(() -> in.isFinishing());
		assertEquals("提交成功请等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject sq = server.store.find("shenqing", "uid", u.getString("id"));
		assertEquals("王 丽&", sq.getString("zhenShiName"));
		assertEquals("北京市 朝阳区", sq.getString("address"));
		// A second application with the same details is refused with a toast, and the screen still
		// finishes.
		final ShiYong_inputInfo again = Robolectric.buildActivity(ShiYong_inputInfo.class, apply).setup().get();
		fill(again);
		again.findViewById(R.id.tijiaoshenqing).performClick();
		await(() -> again.isFinishing());
		assertEquals("不要重复申请", ShadowToast.getTextOfLatestToast());

		ShenQing_ListActivity mine = Robolectric.setupActivity(ShenQing_ListActivity.class);
		final PullToRefreshBase<?> sqPull = (PullToRefreshBase<?>) mine.findViewById(R.id.sqlist);
		final ListView lv = (ListView) sqPull.getRefreshableView();
		await(() -> rows(lv) == 1);
		// approved by the trial's organiser; a refresh that fails can be pulled again
		answerNext("/MaBao/shiyong/getShenQingByUid.shtml", null, () -> sqPull.doPullRefreshing(true, 0));
		// Approval is made directly in the stored row; the first refresh is made to go wrong, and
		// the next pull shows state 1.
		sq.put("state", 1);
		sqPull.doPullRefreshing(true, 0);
		await(() -> ((ShenQing) lv.getItemAtPosition(0)).getState() == 1);
		View item = lv.getAdapter().getView(0, null, lv);
		// The report button opens the report screen for result on an approved application.
		item.findViewById(R.id.baogao).performClick();
		ShenQing_BaoGaoActivity b = Robolectric.buildActivity(ShenQing_BaoGaoActivity.class,
				shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		type(b, R.id.baogaoinfo, "很好用 100%");
		b.findViewById(R.id.bt_shiyong_img).performClick();
		File pic = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(pic.getPath());
		// The picked picture comes back under "select_result" as if chosen in the selector.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		final ShenQing_BaoGaoActivity report = b;
		// The first report send goes wrong; the second succeeds, returns result code 1 and moves
		// the application to state 2.
		answerNext("/MaBao/shiyong/setShiYongBaoGao.shtml", null, () -> report.findViewById(R.id.baogaotijiao).performClick());
		b.findViewById(R.id.baogaotijiao).performClick();
		await(() -> report.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(b).getResultCode());
		assertEquals(2, sq.getInt("state"));
		assertEquals("很好用 100%", sq.getString("shiYongMessage"));
		// The report's picture is stored under image type "3" keyed by the report's id.
		assertEquals(1, server.images("3", sq.get("reportId")).size());
		String url = server.images("3", sq.get("reportId")).get(0);

		ShenQing_ListActivity mine2 = Robolectric.setupActivity(ShenQing_ListActivity.class);
		final ListView lv2 = (ListView) ((PullToRefreshBase<?>) mine2.findViewById(R.id.sqlist)).getRefreshableView();
		await(() -> rows(lv2) == 1);
		lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.baogao).performClick();
		Intent edit = shadowOf(mine2).getNextStartedActivityForResult().intent;
		// Once a report exists, the report button passes its message and picture url to the edit
		// screen.
		assertEquals("很好用 100%", edit.getStringExtra("msg"));
		assertEquals(url, edit.getStringExtra("pics"));
		// The back button closes my applications.
		mine2.findViewById(R.id.shiyonghoutui).performClick();
		assertTrue(mine2.isFinishing());
	}
}
