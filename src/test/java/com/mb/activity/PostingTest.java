/*
 * Drives the circle-posting screens under Robolectric against the test server that ServerTest
 * provides, and checks both what the screens show and the rows left in the server's store. The
 * helpers seed users and posts into server.store and write picked files to external storage. They
 * also answer the image selector and the delete screen by feeding results back, and hold the
 * record button on the paused main looper. Each test chains screens by taking the next started
 * intent and building that activity, then awaits the asynchronous loads. The "userId" shared
 * preference is what the screens read as the logged-in user, so tests clear or set it to switch
 * between logged out and logged in. answerNext is used to make one send go wrong before a second
 * send of the same screen goes through.
 */
package com.mb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.my.activity.ImageShower;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;
import com.welbeno.mom.R;
import com.welbeno.mom.ServerTest;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Posting in a circle: publish, edit, delete, by type, read and like, reply to a floor, voice posts and replies. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest extends ServerTest {

	/**
	 * Stores the new user's id as "userId" so any screen built afterwards sees that user as logged
	 * in; each call overwrites it, so with two calls the last one is current.
	 */
	private static String login(String name) throws Exception {
		String id = server.store.insert("users", new JSONObject().put("username", name).put("bonus", 0)).getString("id");
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", id);
		return id;
	}

	/**
	 * The id is 500 plus the current size of the posts table, so an empty table gives 500 and the
	 * next post 501. startTime is one minute before now in seconds, and campaignEnd is the end in
	 * the same unit; 0 and 1 both lie in the past.
	 */
	private static JSONObject post(String qid, String uid, String content, long campaignEnd) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		return server.store.insert("posts", new JSONObject().put("id", 500 + server.store.table("posts").size()).put("uid", uid)
				.put("kind", "post").put("quanziId", qid).put("title", "看图").put("content", content)
				.put("otherAttr", "1").put("startTime", now - 60).put("endTime", campaignEnd));
	}

	/**
	 * Writes the bytes to a file of that name directly under the external storage directory and
	 * returns its absolute path, the form the image selector's result carries.
	 */
	private static String file(String name, byte... data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f.getAbsolutePath();
	}

	/** Posts shown in a circle's list, without its header and footer. */
	private static int posts(ListView lv) {
		// The adapter's count includes the header and footer rows, so a count of 4 with one header
		// and one footer leaves 2 posts; that header is also why the tests address the first post
		// at position 1.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the screen's add-image button and hands back the given files as the selector's result. */
	private static void pick(Activity a, String... paths) {
		a.findViewById(R.id.bt_img).performClick();
		// The add-image button must have started an activity for result; the shadow hands back
		// that intent, which is then answered as the selector's result.
		Intent sel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), sel.getComponent().getClassName());
		ArrayList<String> list = new ArrayList<String>();
		for (String p : paths) {
			list.add(p);
		}
		// The paths go back under "select_result" with RESULT_OK, the same key ReadingTest uses
		// for the report screen's picture.
		shadowOf(a).receiveResult(sel, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", list));
	}

	/** Taps a picked tile and deletes it in ImageDelActivity. */
	private static void unpick(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridview_image);
		// The tile is built fresh from the adapter and clicked, and that click must start the
		// delete screen for result.
		grid.getAdapter().getView(position, null, grid).performClick();
		Intent del = shadowOf(a).getNextStartedActivityForResult().intent;
		// The real delete screen runs, and its own result code and intent are passed back
		// unchanged, so the caller sees exactly what a user's delete would return.
		ImageDelActivity d = Robolectric.buildActivity(ImageDelActivity.class, del).setup().get();
		d.findViewById(R.id.tv_del).performClick();
		shadowOf(a).receiveResult(del, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// The class is asserted before building so a wrong screen fails here; setup() takes the
		// activity through create, start and resume.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static View row(ListView lv, int position, int id) {
		// Builds a new row view for the position instead of finding one on screen, so the click
		// reaches the listeners the adapter binds in getView.
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	/** Holds and releases the record button for 3 s. */
	private static void record(Activity a) {
		View b = a.findViewById(R.id.recordButton);
		// The press and release are separated by 3000 ms of main-looper time, so delayed work
		// posted during the press runs; that is why the stored voiceTime later reads 3.0.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The shadow recorder writes nothing: the clip's bytes are put in the file it was given. */
	private static void clip(String path, byte... data) throws Exception {
		// Cuts the storage directory and the separator after it off the front, so file() rebuilds
		// the same path: "/sdcard/rec/a.amr" under "/sdcard" becomes "rec/a.amr". The recorder's
		// path must lie under that directory.
		file(path.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1), data);
	}

	@Test
	public void publishInACircleWithImagesThenEditIt() throws Exception {
		String uid = login("mama");
		server.store.insert("quanzi_members", new JSONObject().put("uid", uid).put("quanziId", "3"));
		// The membership row exists, but the list opens logged out; this is what the later login
		// must reload.
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", "");
		final Quanzi_PostlistActivity list = Robolectric.buildActivity(Quanzi_PostlistActivity.class,
				new Intent().putExtra("qid", "3")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.postslist)).getRefreshableView();
		final TextView members = (TextView) list.findViewById(R.id.tv_mem);
		await(() -> "1".equals(members.getText().toString()));
		// the member logs in from the circle's prompt: the join state is reloaded for them
		final ImageView join = (ImageView) list.findViewById(R.id.isadd);
		// Tapping join while logged out asks to log in; the positive button starts the login
		// screen for result.
		join.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(list).getNextStartedActivityForResult().intent;
		// The id is stored before the result is delivered, so the list reloads the join state for
		// this user; 147 waits for the joined icon.
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", uid);
		shadowOf(list).receiveResult(login, 1, null);
		await(() -> shadowOf(join.getDrawable()).getCreatedFromResId() == R.drawable.quan_sub);
		list.findViewById(R.id.comm_publish).performClick();
		final Quanzi_PublishActivity pub = next(list, Quanzi_PublishActivity.class);
		type(pub, R.id.title, "第一帖 & 100%");
		type(pub, R.id.content, "内容+内容");
		pick(pub, file("a.png", (byte) 1), file("b.png", (byte) 2));
		// the network fails while the sending dialog shows; sent again, each picture goes up once
		answerNext("/MaBao/quanzipost/toPost.shtml", null, () -> {
			pub.findViewById(R.id.comm_publish).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		});
		assertFalse(pub.isFinishing());
		pub.findViewById(R.id.comm_publish).performClick();
		await(() -> pub.isFinishing());
		JSONObject row = server.store.find("posts", "title", "第一帖 & 100%");
		// Three fields are joined into one string so a mismatch shows all of them at once.
		assertEquals("内容+内容 3 " + uid, row.get("content") + " " + row.get("quanziId") + " " + row.get("uid"));
		List<String> urls = server.images("2", row.get("id"));
		// Exactly two pictures, though the first send went wrong, shows that each picture went up
		// once.
		assertEquals(2, urls.size());
		// back in the list the post shows; its owner edits it, dropping one picture
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> posts(lv) == 1);
		row(lv, 1, R.id.tv_update).performClick();
		final Quanzi_PublishActivity edit = next(list, Quanzi_PublishActivity.class);
		assertEquals("第一帖 & 100%", ((TextView) edit.findViewById(R.id.title)).getText().toString());
		// Dropping tile 0 removes the first picture, so after the edit the post's pic field holds
		// the second url and the post's image list is empty.
		unpick(edit, 0);
		type(edit, R.id.title, "改过的");
		edit.findViewById(R.id.comm_publish).performClick();
		await(() -> edit.isFinishing());
		assertEquals("改过的", row.get("title"));
		assertEquals(urls.get(1), row.get("pic"));
		assertEquals(0, server.images("2", row.get("id")).size());
	}

	@Test
	public void publishNeedsTheCircleJoinedAndATitle() throws Exception {
		login("mama");
		// Circle 2 has no membership row for this user, so the member count is 0 and publishing is
		// refused with a toast before any screen starts.
		final Quanzi_PostlistActivity list = Robolectric.buildActivity(Quanzi_PostlistActivity.class,
				new Intent().putExtra("qid", "2")).setup().get();
		final TextView members = (TextView) list.findViewById(R.id.tv_mem);
		await(() -> "0".equals(members.getText().toString()));
		list.findViewById(R.id.comm_publish).performClick();
		assertEquals("请先加入圈子", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		Quanzi_PublishActivity pub = Robolectric.buildActivity(Quanzi_PublishActivity.class,
				new Intent().putExtra("qid", "2")).setup().get();
		// Content without a title is refused with the same toast the other publish screens show
		// for missing input.
		type(pub, R.id.content, "没有标题");
		pub.findViewById(R.id.comm_publish).performClick();
		assertEquals("一无所有，不能发表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOwnPostOnlyOthersCannot() throws Exception {
		String other = login("other");
		// The second login makes "mama" current, so only her post gets a visible delete button.
		String uid = login("mama");
		post("2", other, "别人的", 0);
		JSONObject mine = post("2", uid, "我的", 0);
		Quanzi_PostlistActivity list = Robolectric.buildActivity(Quanzi_PostlistActivity.class,
				new Intent().putExtra("qid", "2")).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.postslist)).getRefreshableView();
		await(() -> posts(lv) == 2);
		// Position 1 holds her post and position 2 the other user's, as the assertions use them;
		// the foreign row hides its delete button.
		assertEquals(View.GONE, row(lv, 2, R.id.btn_del).getVisibility());
		row(lv, 1, R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> posts(lv) == 1);
		assertNull(server.store.find("posts", "id", mine.get("id")));
	}

	@Test
	public void publishUnderATopicType() throws Exception {
		String uid = login("mama");
		final Quanzi_PublishByTypeActivity pub = Robolectric.buildActivity(Quanzi_PublishByTypeActivity.class,
				new Intent().putExtra("typeid", "2").putExtra("uid", uid)).setup().get();
		type(pub, R.id.title, "按类型");
		pub.findViewById(R.id.comm_publish).performClick();
		assertEquals("一无所有，不能发表", ShadowToast.getTextOfLatestToast());
		type(pub, R.id.content, "正文");
		final String to = "/MaBao/quanzipost/toPost2.shtml";
		// A reply carrying msg "error" is refused: the screen stays open.
		answerNext(to, new JSONObject().put("msg", "error"), () -> pub.findViewById(R.id.comm_publish).performClick());
		assertFalse(pub.isFinishing());
		pick(pub, file("c.png", (byte) 3));
		// The first send with a picture goes wrong while the dialog shows; the next press succeeds
		// and sets RESULT_OK.
		answerNext(to, null, () -> {
			pub.findViewById(R.id.comm_publish).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		});
		pub.findViewById(R.id.comm_publish).performClick();
		await(() -> pub.isFinishing());
		JSONObject row = server.store.find("posts", "title", "按类型");
		assertEquals("2 正文", row.get("typeid") + " " + row.get("content"));
		assertEquals(1, server.images("2", row.get("id")).size());
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
	}

	@Test
	public void readAPostLikeItInTheCampaignAndOpenAnImage() throws Exception {
		String uid = login("mama");
		String img = server.base() + "/MaBao/upload/x.png";
		// The campaign ends 600 s from now, so this post takes likes; the second post ended at
		// second 1.
		JSONObject p = post("1", uid, "看这里<img src=\"" + img + "\"/>", System.currentTimeMillis() / 1000 + 600);
		JSONObject ended = post("1", uid, "过期", 1);
		server.store.insert("replies", new JSONObject().put("id", 900).put("postId", p.get("id")).put("uid", uid)
				.put("content", "沙发").put("position", 1));
		// The detail screen opens logged out; the header row is then built once before login.
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", "");
		final Quanzi_PostDetailActivity a = Robolectric.buildActivity(Quanzi_PostDetailActivity.class,
				new Intent().putExtra("pid", p.getString("id")).putExtra("qid", "1")).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_detail);
		await(() -> lv.getAdapter().getCount() == 2);
		assertEquals("沙发", ((TextView) row(lv, 1, R.id.id_ll_title_tv)).getText().toString());
		View head = lv.getAdapter().getView(0, null, lv);
		// the member logs in after the post showed: the like is theirs
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", uid);
		// Rebinding the same convertView after login makes the like button act for the logged-in
		// user.
		head = lv.getAdapter().getView(0, head, lv);
		final TextView count = (TextView) head.findViewById(R.id.tv_likecount);
		head.findViewById(R.id.ib_like).performClick();
		await(() -> "1".equals(count.getText().toString()));
		head.findViewById(R.id.ib_like).performClick();
		// A second like is refused with a toast, and the stored likecount stays at 1.
		await(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, p.getLong("likecount"));
		TextView body = (TextView) head.findViewById(R.id.id_ll_title_tv);
		Spanned text = (Spanned) body.getText();
		// The img tag in the content becomes a clickable span; clicking it opens ImageShower with
		// the image's url.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
		Intent shower = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShower.class.getName() + " " + img, shower.getComponent().getClassName() + " " + shower.getStringExtra("url"));
		// outside its campaign a post takes no like
		final Quanzi_PostDetailActivity b = Robolectric.buildActivity(Quanzi_PostDetailActivity.class,
				new Intent().putExtra("pid", ended.getString("id"))).setup().get();
		final ListView lv2 = (ListView) b.findViewById(R.id.lv_detail);
		await(() -> lv2.getAdapter().getCount() == 1);
		row(lv2, 0, R.id.ib_like).performClick();
		assertEquals("当前活动已结束~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyToAFloorWithImagesRemovingOne() throws Exception {
		String author = login("author");
		JSONObject p = post("1", author, "正文", 0);
		server.store.insert("replies", new JSONObject().put("id", 901).put("postId", p.get("id")).put("uid", author)
				.put("content", "一楼").put("position", 1));
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", "");
		final Quanzi_PostDetailActivity a = Robolectric.buildActivity(Quanzi_PostDetailActivity.class,
				new Intent().putExtra("pid", p.getString("id")).putExtra("qid", "1")).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_detail);
		await(() -> lv.getAdapter().getCount() == 2);
		// Replying to a floor while logged out shows a login prompt and starts nothing.
		row(lv, 1, R.id.id_ll_title_reply).performClick();
		assertEquals("登陆后才能使用这个功能哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
		String uid = login("replier");
		row(lv, 1, R.id.id_ll_title_reply).performClick();
		final Quanzi_ReplyActivity r = next(a, Quanzi_ReplyActivity.class);
		type(r, R.id.reply, "楼上说得对 & 100%");
		String keep = file("e.png", (byte) 5);
		pick(r, file("d.png", (byte) 4), keep);
		// Removing tile 0 drops d.png and keeps e.png, whose single byte 5 is checked on the
		// server at 310.
		unpick(r, 0);
		// a failed or refused send can be sent again
		final View send = r.findViewById(R.id.comm_publish);
		// Both a null answer and a refusal must leave the send button clickable so the reply can
		// be sent again.
		answerNext("/MaBao/quanzipost/toreply.shtml", null, () -> send.performClick());
		assertTrue(send.isClickable());
		answerNext("/MaBao/quanzipost/toreply.shtml", new JSONObject().put("msg", "error"), () -> send.performClick());
		assertTrue(send.isClickable());
		send.performClick();
		await(() -> r.isFinishing());
		JSONObject reply = server.store.find("replies", "content", "楼上说得对 & 100%");
		// The reply records who replied, whose floor it answers (rpUid), that floor's position,
		// and its own position 2 after floor 1.
		assertEquals(uid + " " + author + " 1 2", reply.get("uid") + " " + reply.get("rpUid") + " " + reply.get("rpPosition") + " " + reply.get("position"));
		List<String> pics = server.images("2", reply.get("id"));
		assertEquals(1, pics.size());
		// Uploaded files are keyed by the last path segment of their url.
		assertArrayEquals(new byte[] { 5 }, server.files.get(pics.get(0).substring(pics.get(0).lastIndexOf('/') + 1)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> lv.getAdapter().getCount() == 3);
		// The new reply, at position 2, shows the quoted-floor block.
		assertEquals(View.VISIBLE, row(lv, 2, R.id.rl_toreply).getVisibility());
	}

	@Test
	public void recordAndPublishAVoicePost() throws Exception {
		login("mama");
		// An existing picture url passed as "pics" must survive into the stored post alongside the
		// newly picked one.
		String old = server.base() + "/MaBao/upload/old.png";
		final Quanzi_VoicePublishActivity a = Robolectric.buildActivity(Quanzi_VoicePublishActivity.class,
				new Intent().putExtra("pics", old)).setup().get();
		record(a);
		// The clip's bytes are written only after recording, into the path the recorder was given,
		// before anything is sent.
		clip(a.recorder.getFilePathString(), (byte) 7, (byte) 8);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_voice).getVisibility());
		a.findViewById(R.id.comm_publish).performClick();
		assertEquals("一无所有，不能发表", ShadowToast.getTextOfLatestToast());
		type(a, R.id.title, "听我说");
		pick(a, file("v.png", (byte) 6));
		// The first voice send goes wrong; the second goes through without recording again.
		answerNext("/MaBao/quanzipost/addvoicepost.shtml", null, () -> a.findViewById(R.id.comm_publish).performClick());
		a.findViewById(R.id.comm_publish).performClick();
		await(() -> a.isFinishing());
		JSONObject row = server.store.find("posts", "title", "听我说");
		assertEquals(old + " 1", row.get("pic") + " " + server.images("2", row.get("id")).size());
		String voice = row.getString("voice");
		assertEquals("voice 3.0", row.get("kind") + " " + row.get("voiceTime"));
		// The uploaded voice file must hold exactly the clip's bytes 7 and 8.
		assertArrayEquals(new byte[] { 7, 8 }, server.files.get(voice.substring(voice.lastIndexOf('/') + 1)));
	}

	@Test
	public void listenToAVoicePostAndReplyByVoice() throws Exception {
		String uid = login("mama");
		// The row is changed after insert into a voice post with an empty circle id, a stored
		// one-byte voice file and a length of 4.2 s.
		JSONObject p = post("", uid, "声音", 0).put("kind", "voice").put("voice", server.saveFile(new byte[] { 1 })).put("voiceTime", "4.2");
		Utils.SharedPut(RuntimeEnvironment.getApplication(), "userId", "");
		VoiceActivity list = Robolectric.setupActivity(VoiceActivity.class);
		final ListView voices = ((PullToRefreshListView) list.findViewById(R.id.postslist)).getRefreshableView();
		// Lets delayed work on the main looper run before awaiting the list's load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		await(() -> posts(voices) == 1);
		// Position 1 is the first voice post, after the list's header.
		voices.performItemClick(null, 1, 0);
		final Quanzi_VoiceDetailActivity a = Robolectric.buildActivity(Quanzi_VoiceDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_detail);
		await(() -> lv.getAdapter().getCount() == 1);
		View head = lv.getAdapter().getView(0, null, lv);
		// The length 4.2 is shown as whole seconds, 4".
		assertEquals("4\"", ((TextView) head.findViewById(R.id.recorder_time)).getText().toString());
		head.findViewById(R.id.rl_voice).performClick();
		// Tapping the voice box switches its animation background to the play drawable.
		assertEquals(R.drawable.play, shadowOf(head.findViewById(R.id.id_recorder_anim).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.comm_publish).performClick();
		// Replying while logged out sends the user to the login screen.
		assertEquals(Main_LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("replier");
		a.findViewById(R.id.comm_publish).performClick();
		final Quanzi_VoiceReplyActivity r = next(a, Quanzi_VoiceReplyActivity.class);
		type(r, R.id.reply, "回你一句");
		record(r);
		clip(r.recorder.getFilePathString(), (byte) 9);
		r.findViewById(R.id.comm_publish).performClick();
		await(() -> r.isFinishing());
		JSONObject reply = server.store.find("replies", "content", "回你一句");
		// The voice reply belongs to the post and records the 3 s recording as 3.0.
		assertEquals(p.get("id") + " 3.0", reply.get("postId") + " " + reply.get("voiceTime"));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> lv.getAdapter().getCount() == 2);
		// Back in the detail list, the new reply row at position 1 shows its voice box.
		assertEquals(View.VISIBLE, row(lv, 1, R.id.rl_voice).getVisibility());
	}
}
