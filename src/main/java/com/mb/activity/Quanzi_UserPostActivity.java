/*
 * Shows a paged, pull-to-refresh list of posts by the user whose id arrives in the "id" intent
 * extra. init wires up the list and its refresh listener, then starts a pull-down refresh. The
 * listener sets mIsStart and page and calls getPosts. The asynchronous callback of getPosts reads
 * mIsStart to decide whether setData replaces the list or appends the parsed posts to it.
 * Scrolling to the end loads the next page, a failed next-page load rolls page back, and tapping a
 * post opens its detail screen with its pid and qid.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.QuanPost_listAdapter;
import com.mb.bean.QuanziPost;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人发表贴子
 */
public class Quanzi_UserPostActivity extends Activity {

	private ImageView tvPublish;
	private TextView tvTitle;
	private String ip;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private List<QuanziPost> mListItems;
	private QuanPost_listAdapter mAdapter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	/**
	 * True while the current request reloads page 1 and false for next-page loads; the shared
	 * callback reads it to choose between clearing and appending, and to decide whether to undo
	 * the page increment on failure.
	 */
	private boolean mIsStart = true;
	private LinearLayout ll_title;
	/**
	 * Last page requested, counted from 1; a pull-down resets it to 1 and each scroll load adds
	 * one.
	 */
	private int page;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_posts);
		page = 1;
		ViewUtils.inject(this);
		init();
		setLastUpdateTime();
	}

	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		String color_result = Utils.SharedGet(this, "color");
		int color = Color.parseColor(color_result);
		ll_title.setBackgroundColor(color);
	}

	private void init() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		String color_result = Utils.SharedGet(this, "color");
		int color = Color.parseColor(color_result);
		ll_title.setBackgroundColor(color);
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// The pull-up gesture is off, so next pages load only when the list is scrolled to its
		// end, which fires onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<QuanziPost>();
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvPublish = (ImageView) findViewById(R.id.comm_publish);	
		

		// Read once and captured by the refresh listener, so every page request targets the same
		// user.
		final String uid = getIntent().getStringExtra("id");
		tvTitle.setText("发表的帖子");

		mAdapter = new QuanPost_listAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The adapter is backed by mListItems, so the click position indexes it directly;
				// pid is the numeric id turned into a string.
				String pid = mListItems.get(position).getId() + "";
				String qid = mListItems.get(position).getQid();

				Intent intent = new Intent();
				intent.setClass(Quanzi_UserPostActivity.this,
						Quanzi_PostDetailActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("qid", qid);
				startActivity(intent);
			}

		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						page = 1;
						getPosts(uid, page);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						page = page + 1;
						getPosts(uid, page);

					}
				});
		// Starts the first load after a 200 ms delay by driving onPullDownToRefresh, which fetches
		// page 1.
		mPullListView.doPullRefreshing(true, 200);
	}

	private void getPosts(String uid, int page) {
		Date date = new Date();
		// The temp parameter is the current time in milliseconds, so two requests for the same
		// page get different URLs.
		String url = "http://" + ip + "/MaBao/quanzipost/userposted.shtml?uid="
				+ uid + "&page=" + page + "&temp=" + date.getTime();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both indicators are reset because either gesture may have started this request.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (mIsStart) {
					// Removing every element of the list from itself empties it, so a pull-down
					// replaces the posts rather than appending to them.
					mListItems.removeAll(mListItems);
				}
				// A body shorter than five characters, such as an empty array "[]", turns off
				// further page loads.
				if (responseInfo.result.length() < 5) {
					mPullListView.setHasMoreData(false);
				}
				setData(responseInfo.result);
				mAdapter.notifyDataSetChanged();
				setLastUpdateTime();

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (!mIsStart) {
					// A failed next-page load undoes the increment from onPullUpToRefresh, so the
					// next scroll asks for the same page again; page 1 reloads need no rollback.
					Quanzi_UserPostActivity.this.page--;
				}
				Toast.makeText(Quanzi_UserPostActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();

			}
		});

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());

		mPullListView.setLastUpdatedLabel(text);

	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void setData(String result) {

		try {
			JSONArray ary = new JSONArray(result);

			// Fewer than 15 posts marks the last page: 15 items keeps scroll loading on, while 14
			// turns it off.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}

			for (int i = 0; i < ary.length(); i++) {
				// Stays empty; each post here carries only the single pic string set below.
				ArrayList<String> pics = new ArrayList<String>();
				JSONObject bean = ary.getJSONObject(i);
				QuanziPost entity = new QuanziPost();
				entity.setId(bean.getInt("id"));
				entity.setrPid(bean.getInt("rPid"));
				entity.setUserName(bean.getString("username"));
				entity.setrUsername(bean.getString("rUsername"));
				entity.setTitle(bean.getString("title"));
				entity.setContent(bean.getString("content"));

				// createTime is in seconds; append "000" to get milliseconds
				entity.setCreateTime(Long.parseLong(bean
						.getString("createTime") + "000"));
				entity.setReplyCount(bean.getString("replyCount"));
				entity.setAvatar(bean.getString("avatar"));
				entity.setIf_jiajing(bean.getString("if_jiajing"));
				entity.setIf_zhiding(bean.getString("if_zhiding"));
				entity.setPic(bean.getString("pic"));
				entity.setPics(pics);
				entity.setQid(bean.getString("qid"));
				entity.setUid(bean.getLong("uid"));
				System.out.println("uid2:"+entity.getUid());
				mListItems.add(entity);

			}

		} catch (JSONException e) {
			// A missing or mistyped field stops the loop at that item, and posts parsed before it
			// stay in the list.
			e.printStackTrace();
		}

	}

	@OnClick(R.id.backs)
	private void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reacts, reloading page 1 at once with no delay; other result codes are
		// ignored.
		switch (resultCode) {
		case RESULT_OK:
			mPullListView.doPullRefreshing(true, 0);
			break;

		}

	};

}
