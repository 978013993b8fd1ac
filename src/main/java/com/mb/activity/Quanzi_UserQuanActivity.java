/*
 * Shows a paged, pull-to-refresh list of circles fetched for the user whose id arrives in the "id"
 * extra. init sets up the list and its refresh listener, then starts a pull-down. The listener
 * sets mIsStart and page and calls getUserQuans, whose callback clears the list on a page 1 load
 * and passes the JSON to setData. Scrolling to the end loads the next page, and a failed next-page
 * load rolls page back. Tapping a circle opens its post list with its id, picture and title.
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
import com.mb.adpter.Quanzi_ListAdapter;
import com.mb.bean.Quanzi;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人圈子
 */
public class Quanzi_UserQuanActivity extends Activity {

	private ImageView tvPublish;
	private TextView tvTitle;
	private String ip;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ArrayList<Quanzi> mListItems;
	private Quanzi_ListAdapter mAdapter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	/**
	 * True for page 1 reloads and false for scroll loads; the callback uses it to clear the list
	 * and to decide whether to roll back page on failure.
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
		// Next pages load by scrolling to the end rather than by a pull-up gesture.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<Quanzi>();
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvPublish = (ImageView) findViewById(R.id.comm_publish);		

		// Captured by the refresh listener, so every page request uses this user id.
		final String uid = getIntent().getStringExtra("id");
		tvTitle.setText("他的圈子");

		mAdapter = new Quanzi_ListAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mListItems directly because the adapter shares that list;
				// the id, picture and title travel as extras to the post list screen.
				Quanzi q = mListItems.get(position);
				// 跳到圈子详情页面
				Intent intent = new Intent(Quanzi_UserQuanActivity.this,
						Quanzi_PostlistActivity.class);
				intent.putExtra("qid", q.getId() + "");
				intent.putExtra("pic", q.getPicture());
				intent.putExtra("quanName", q.getTitle());
				System.out.println("qid:" + q.getId());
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
						getUserQuans(uid, page);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						page = page + 1;
						getUserQuans(uid, page);

					}
				});
		// Starts the first load after a 200 ms delay through onPullDownToRefresh, which fetches
		// page 1.
		mPullListView.doPullRefreshing(true, 200);
	}

	private void getUserQuans(String uid, int page) {
		// The URL carries only uid and page, so repeating a request for a page produces the
		// identical URL.
		String url = "http://" + ip + "/MaBao/quanzi/userquan.shtml?uid="
				+ uid + "&page=" + page;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (mIsStart) {
					// Removing every element from itself empties the list, so a pull-down replaces
					// the circles.
					mListItems.removeAll(mListItems);
				}
				// There is no body-length check here; setData alone ends pagination, based on the
				// item count.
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
					// Undoes the increment from onPullUpToRefresh, so the next scroll retries the
					// same page.
					Quanzi_UserQuanActivity.this.page--;
				}
				Toast.makeText(Quanzi_UserQuanActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();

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
		System.out.println("result" + result);
		try {
			JSONArray ary = new JSONArray(result);

			// Fewer than 5 circles marks the last page: 5 items keeps scroll loading on, while 4
			// turns it off. A body that is not a JSON array throws before this check and leaves
			// paging unchanged.
			if (ary.length() < 5) {
				mPullListView.setHasMoreData(false);
			}

			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				Quanzi quan = new Quanzi();
				quan.setTitle(bean.getString("title"));
				quan.setIntro(bean.getString("intro"));
				quan.setId(bean.getInt("id"));
				quan.setPicture(bean.getString("picture"));
				// optString yields an empty string when memCount or todayCount is missing, whereas
				// the getString and getInt calls above throw and end parsing.
				quan.setMemCount(bean.optString("memCount"));
				quan.setTodayCount(bean.optString("todayCount"));
				mListItems.add(quan);

			}

		} catch (JSONException e) {
			// Circles parsed before a bad item stay in the list, and the rest of the array is
			// skipped.
			e.printStackTrace();
		}

	}

	@OnClick(R.id.backs)
	private void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK reloads page 1 at once with no delay; any other result code shows a "send
		// cancelled" toast.
		switch (resultCode) {
		case RESULT_OK:
			mPullListView.doPullRefreshing(true, 0);
			break;
		default:
			Toast.makeText(this, "取消发送", Toast.LENGTH_SHORT).show();
		}

	};

}
