/*
 * Post detail screen whose static helpers are also used by the voice and question detail screens.
 * titleBar installs the layout and themed title bar. load fetches the post and its replies and
 * swaps them into the shared list in one step, and post maps one JSON object to a QuanziPost. Row
 * 0 of the list is the post itself; reply relies on it for the author name and circle id. Any
 * result from a launched screen triggers a fresh load.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.adpter.QuanPost_DetailAdapter;
import com.mb.bean.QuanziPost;
import com.mb.ui.Recorder;
import com.mb.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A circle post ("pid", "qid") and its replies; the title bar button replies to the post itself. */
public class Quanzi_PostDetailActivity extends Quanzi_AbsActivity {
	private String pid;
	private List<QuanziPost> list = new ArrayList<QuanziPost>();
	private QuanPost_DetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView reply = titleBar(this, "帖子详情");
		pid = getIntent().getStringExtra("pid");
		adapter = new QuanPost_DetailAdapter(this, list, options);
		((ListView) findViewById(R.id.lv_detail)).setAdapter(adapter);
		reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uid = Utils.SharedGet(mActThis, "userId");
				// Without a stored userId the adapter's isLogin handles the prompt. With one,
				// replying waits until the post has loaded, since row 0 is needed.
				if (TextUtils.isEmpty(uid)) {
					adapter.isLogin();
				} else if (!list.isEmpty()) {
					reply(mActThis, Quanzi_ReplyActivity.class, pid, uid, list.get(0));
				}
			}
		});
		load(this, pid, list, adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on any result, including a cancelled reply, without checking resultCode.
		super.onActivityResult(requestCode, resultCode, data);
		load(this, pid, list, adapter);
	}

	/** Shows quan_postdetail with the title bar in the theme colour, its back button closing act; returns the reply button. */
	static ImageView titleBar(final Activity act, String title) {
		// This replaces any layout the caller set. Color.parseColor requires the stored "color"
		// value to be a valid colour string.
		act.setContentView(R.layout.quan_postdetail);
		act.findViewById(R.id.ll_title).setBackgroundColor(Color.parseColor(Utils.SharedGet(act, "color")));
		((TextView) act.findViewById(R.id.comm_title)).setText(title);
		ImageView reply = (ImageView) act.findViewById(R.id.comm_publish);
		// The publish button is reused as the reply button by giving it the send icon.
		reply.setImageResource(R.drawable.send);
		act.findViewById(R.id.comm_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.finish();
			}
		});
		return reply;
	}

	/** Opens the reply screen cls (its result reloads the post) to answer the post pid, whose row 0 is first. */
	static void reply(Activity act, Class<?> cls, String pid, String uid, QuanziPost first) {
		// Both "pid" and "toPid" carry the post id, so the reply targets the post itself. Request
		// code 0 routes the result back to the caller's onActivityResult.
		act.startActivityForResult(new Intent(act, cls).putExtra("pid", pid).putExtra("toPid", pid).putExtra("uid", uid)
				.putExtra("username", first.getUserName()).putExtra("qid", first.getQid()), 0);
	}

	/** Fills list with the post (row 0) and its replies from the server. */
	static void load(final Quanzi_AbsActivity act, String pid, final List<QuanziPost> list,
			final android.widget.BaseAdapter adapter) {
		String url = "http://" + Utils.getNetConfigProperties().getProperty("IP")
				+ "/MaBao/quanzipost/postdetail.shtml?pid=" + pid + "&temp=" + System.currentTimeMillis();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Rows are collected first and replace list only after the whole reply parses,
					// so a malformed reply leaves the previous contents on screen.
					List<QuanziPost> rows = new ArrayList<QuanziPost>();
					rows.add(post(json.getJSONObject("post")));
					JSONArray ary = json.getJSONArray("replies");
					for (int i = 0; i < ary.length(); i++) {
						rows.add(post(ary.getJSONObject(i)));
					}
					list.clear();
					list.addAll(rows);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// Any JSON problem, including a missing post or replies key, is reported as
					// the post not existing.
					Toast.makeText(act, "帖子不存在", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(act, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}

	static QuanziPost post(JSONObject o) throws JSONException {
		QuanziPost p = new QuanziPost();
		p.setId(o.getInt("id"));
		// A row without rPid points at its own id.
		p.setrPid(o.optInt("rPid", o.getInt("id")));
		p.setUid(o.optLong("uid"));
		p.setQid(o.optString("qid"));
		p.setTitle(o.optString("title"));
		p.setContent(o.getString("content"));
		p.setUserName(o.optString("username"));
		p.setAvatar(o.optString("avatar"));
		// createTime arrives in seconds and is stored in milliseconds; if absent it becomes 0.
		p.setCreateTime(o.optLong("createTime") * 1000);
		// bonus defaults to "0". Other absent optional strings become empty and numbers become 0,
		// while id and content are required and throw when missing.
		p.setBonus(o.optString("bonus", "0"));
		p.setUserStatus(o.optString("userStatus"));
		p.setUserDays(o.optString("userDays"));
		p.setRegion(o.optString("region"));
		p.setIf_jiajing(o.optString("if_jiajing"));
		p.setIf_zhiding(o.optString("if_zhiding"));
		p.setPic(o.optString("pic"));
		p.setClick_counts(o.optString("click_counts"));
		p.setOtherAttr(o.optString("otherAttr"));
		p.setLikecount(o.optLong("likecount"));
		p.setStartTime(o.optLong("startTime"));
		p.setEndTime(o.optLong("endTime"));
		p.setPosition(o.optInt("position"));
		p.setRpUid(o.optInt("rpUid"));
		p.setRpPosition(o.optInt("rpPosition"));
		p.setRpContent(o.optString("rpContent"));
		p.setrUsername(o.optString("rUsername"));
		ArrayList<String> pics = new ArrayList<String>();
		// pic is comma-separated and empty pieces are dropped, so "a,,b" gives two pictures and an
		// empty pic gives none.
		for (String s : p.getPic().split(",")) {
			if (s.length() > 0) {
				pics.add(s);
			}
		}
		p.setPics(pics);
		// A recorder is attached only when voice is non-empty, with voiceTime defaulting to 0.
		// Rows without voice keep a null recorder, which the voice screen uses to hide its player.
		if (o.optString("voice").length() > 0) {
			p.setRecorder(new Recorder((float) o.optDouble("voiceTime", 0), o.getString("voice")));
		}
		return p;
	}
}
