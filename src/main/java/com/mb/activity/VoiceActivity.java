/*
 * Shows a paged list of posts fetched as JSON from the configured server, with a pull-down refresh
 * that reloads page 1 and a load-more action that appends the next page. onCreate injects views
 * and calls init, which wires the list, header, adapter and refresh listener, then starts the
 * first load as a pull-down refresh. The listener sets page and mIsStart before calling getPosts,
 * and the HTTP callbacks read those same fields to decide whether to clear or append and whether
 * to roll the page back. Tapping a row opens a detail screen. The publish button opens the login
 * or publish screen, and a RESULT_OK return triggers a fresh reload.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.QuanPost_ProlistAdapter;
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

public class VoiceActivity extends Activity {
	/**
	 * Page last requested: reset to 1 on pull-down, incremented on load-more, and decremented
	 * again if that load fails.
	 */
	private int page;
	@ViewInject(R.id.comm_publish)
	ImageView imPublish;
	private LinearLayout ll_title;
	private TextView tvTitle;
	private List<QuanziPost> mListItems;
	private PullToRefreshListView mPullListView;
	private QuanPost_ProlistAdapter mAdapter;
	private ListView mListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	/**
	 * True when the pending request is a pull-down (results replace the list), false for load-more
	 * (results are appended); the HTTP callback reads whatever the most recent listener call set.
	 */
	private boolean mIsStart = true;
	private BitmapUtils bitmapUtils;
	private String ip;
	private ImageView imBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_proposts);
		page = 1;
		// Must run before init, because init uses imPublish, which is filled in from its
		// @ViewInject annotation.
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
		// parseColor needs a form such as "#RRGGBB"; a stored value it cannot parse throws.
		int[] color = { Color.parseColor(Utils.SharedGet(this, "color")) };
		ll_title.setBackgroundColor(color[0]);
	}

	private void init() {
		bitmapUtils = new BitmapUtils(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		imPublish.setImageResource(R.drawable.p_icon);
		imPublish.setVisibility(View.VISIBLE);
		// ll_title is looked up here rather than injected, so setcolor in onResume relies on
		// onCreate having already run init.
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int[] color = { Color.parseColor(Utils.SharedGet(this, "color")) };
		ll_title.setBackgroundColor(color[0]);
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<QuanziPost>();
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvTitle.setText("磨耳朵");
		mAdapter = new QuanPost_ProlistAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		View view = inflater.inflate(R.layout.quan_voiceheadview, mListView,
				false);
		imBackground = (ImageView) view.findViewById(R.id.iv_background);
		// The header is added before setAdapter, so row positions count the header; the item is
		// therefore read through parent.getAdapter(), which yields null for the header row.
		mListView.addHeaderView(view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QuanziPost item = (QuanziPost) parent.getAdapter().getItem(
						position);
				if (item != null) {
					toDetail(item);
				}
			}

			private void toDetail(QuanziPost item) {
				// Appending "" turns the id into a string; a null title becomes "null".
				String pid = item.getId() + "";
				String title = item.getTitle() + "";
				Intent intent = new Intent();
				intent.setClass(VoiceActivity.this,
						Quanzi_VoiceDetailActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				page = 1;
				getPosts(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				page = page + 1;
				getPosts(page);
			}
		});
		// Starts the initial page-1 load as a pull-down refresh after a 200 ms delay.
		mPullListView.doPullRefreshing(true, 200);
	}

	// 获取数据
	private void getPosts(int page) {
		// For example, page 2 gives ".../voiceposts.shtml?page=2".
		String url = "http://" + ip + "/MaBao/quanzipost/voiceposts.shtml?page="
				+ page;
		HttpUtils http = new HttpUtils();
		// GET responses for the same URL may be reused from the xUtils cache for up to 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// The list is cleared only once new data arrives, so a failed refresh
						// leaves the old rows visible.
						if (mIsStart) {
							mListItems.removeAll(mListItems);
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
						// Undoes the increment from onPullUpToRefresh so the next load-more
						// retries the same page: if page 3 fails, page returns to 2 and the next
						// attempt asks for 3 again.
						if (!mIsStart) {
							VoiceActivity.this.page--;
						}
						Toast.makeText(VoiceActivity.this, "网络不给力",
								Toast.LENGTH_SHORT).show();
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
			// A reply with fewer than 15 rows is treated as the last page, and further loading is
			// switched off.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				QuanziPost entity = new QuanziPost();
				entity.setUid(bean.getLong("uid"));
				entity.setId(bean.getInt("id"));
				entity.setrPid(bean.getInt("rPid"));
				entity.setUserName(bean.getString("username"));
				entity.setrUsername(bean.getString("rUsername"));
				entity.setTitle(bean.getString("title"));
				entity.setContent(bean.getString("content"));
				entity.setReplyCount(bean.getString("replyCount"));
				// Appending "000" to the digit string multiplies the value by 1000, so "1500"
				// becomes 1500000. A non-numeric string throws NumberFormatException, which is not
				// a JSONException.
				entity.setCreateTime(Long.parseLong(bean
						.getString("createTime") +new StringBuilder("000"))); // 注意这里为long型
				entity.setUpdateTime(Long.parseLong(bean
						.getString("updateTime") +new StringBuilder("000"))); // 注意这里为long型
				entity.setAvatar(bean.getString("avatar"));
				entity.setIf_jiajing(bean.getString("if_jiajing"));
				entity.setIf_zhiding(bean.getString("if_zhiding"));
				entity.setPic(bean.getString("pic"));
				mListItems.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}

	/**
	 * Only resultCode is checked, so returns from both the login and publish screens (both request
	 * code 0) are handled alike: RESULT_OK reloads from page 1.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		switch (resultCode) {
		case RESULT_OK: // 刷新
			mPullListView.doPullRefreshing(true, 0);
			break;

		case RESULT_CANCELED:

			break;

		default:
			break;
		}

	}

	@OnClick(R.id.comm_publish)
	public void toPublish(View v) {
		// With no stored userId, the login screen opens instead of the publish screen.
		if (TextUtils.isEmpty(Utils.SharedGet(this, "userId"))) { startActivityForResult(new Intent(this, Main_LoginActivity.class), 0); return; }
		startActivityForResult(new Intent(this, Quanzi_VoicePublishActivity.class), 0);
	}
}
