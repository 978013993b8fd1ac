/*
 * Checks the private message screens against the server store: the conversation list of the user
 * in the userId preference, and the thread with one other user. Messages are inserted straight
 * into the store. Each activity gets 300 ms of looper time before counting rows. Failed refreshes
 * are set up with answerNext and a pull that repeats them, and the thread is opened from the
 * intent the list started.
 */
package com.mb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mb.bean.PersonalMsg;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

/** Private messages: the conversation list (Main_MessageActivity) and a thread (Main_MessageDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ServerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Every message is unread, dated the same, and named after its sender's id.
	 */
	private static void message(String from, String to, String text, String pid) throws Exception {
		server.store.insert("messages", new JSONObject().put("fromid", from).put("toid", to).put("message", text)
				.put("from_name", "用户" + from).put("from_avatar", "").put("state", 0).put("pid", pid)
				.put("create_time", "2015-03-07 10:00"));
	}

	private static int rows(ListView lv) {
		// Subtracts only the footer; these lists are counted as having no header rows.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void conversationsAreListedDeletedReadInPagesAnsweredAndLinkToTheQuestion() throws Exception {
		Utils.SharedPut(ctx, "userId", "7");
		Utils.SharedPut(ctx, "nickname", "妈妈");
		for (int i = 1; i <= 12; i++) {
			// Odd i go from 7 to 8 and even i from 8 to 7, so six of the twelve are to user 7.
			// Only the twelfth carries pid 5, a question link.
			message(i % 2 == 0 ? "8" : "7", i % 2 == 0 ? "7" : "8", "第" + i + "条", i == 12 ? "5" : "");
		}
		// A message from 9 makes a second conversation, expected at position 0.
		message("9", "7", "广告", "");
		Main_MessageActivity list = Robolectric.setupActivity(Main_MessageActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.postslist)).getRefreshableView();
		await(() -> rows(lv) == 2);
		assertEquals("9", ((PersonalMsg) lv.getItemAtPosition(0)).getFromid());
		// The conversation with 8 counts the six messages it holds for user 7.
		assertEquals(6, ((PersonalMsg) lv.getItemAtPosition(1)).getCount());
		// A long press asks to delete the conversation; the positive button removes user 9's row
		// and its stored message.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(lv) == 1);
		assertNull(server.store.find("messages", "fromid", "9"));
		// a refresh that fails can be pulled again
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.postslist);
		// The first refresh fails, and the pull given with it repeats the refresh. The new message
		// from 9 must appear and is then deleted again.
		answerNext("/MaBao/chat/get_unread_message.shtml", null, () -> pull.doPullRefreshing(true, 0));
		message("9", "7", "又一条", "");
		pull.doPullRefreshing(true, 0);
		await(() -> rows(lv) == 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(lv) == 1);

		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("8", open.getStringExtra("fromid"));
		final Main_MessageDetailActivity thread = Robolectric.buildActivity(Main_MessageDetailActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView tv = ((PullToRefreshListView) thread.findViewById(R.id.postslist)).getRefreshableView();
		// The thread first shows the latest ten of twelve, oldest first, with the twelfth at
		// position 9. The failing, repeated pull then adds the two older ones on top.
		await(() -> rows(tv) == 10);
		assertEquals("第12条", ((PersonalMsg) tv.getItemAtPosition(9)).getMessage());
		final PullToRefreshListView older = (PullToRefreshListView) thread.findViewById(R.id.postslist);
		answerNext("/MaBao/chat/read_message.shtml", null, () -> older.doPullRefreshing(true, 0));
		older.doPullRefreshing(true, 0);
		await(() -> rows(tv) == 12);
		assertEquals("第1条", ((PersonalMsg) tv.getItemAtPosition(0)).getMessage());

		((EditText) thread.findViewById(R.id.write_message)).setText(" ");
		thread.findViewById(R.id.send).performClick();
		((EditText) thread.findViewById(R.id.write_message)).setText("你好 100%");
		thread.findViewById(R.id.send).performClick();
		await(() -> rows(tv) == 13);
		assertEquals(13, server.store.table("messages").size());
		assertEquals("8", server.store.find("messages", "message", "你好 100%").getString("toid"));
		// after my answer the conversation is still named after the other party
		final ListView again = ((PullToRefreshListView) Robolectric.setupActivity(Main_MessageActivity.class).findViewById(R.id.postslist)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await(() -> rows(again) == 1);
		assertEquals("用户8", ((PersonalMsg) again.getItemAtPosition(0)).getFrom_name());

		// The twelfth message, now at position 11, links to question 5 and passes its own text as
		// the title.
		tv.getAdapter().getView(11, null, tv).findViewById(R.id.tv_msg).performClick();
		Intent qa = shadowOf(thread).getNextStartedActivity();
		assertEquals(Quanzi_ProDetailActivity.class.getName(), qa.getComponent().getClassName());
		assertEquals("5", qa.getStringExtra("pid"));
		assertEquals("第12条", qa.getStringExtra("title"));
	}
}
