/*
 * Shows one member's following list or fans list, page by page, chosen by comparing the "type"
 * extra with the following label. A pull-down resets to page 1 and clears the list once the reply
 * arrives. Scrolling to the end advances the page and appends rows. The listener callbacks and the
 * shared response handler pass state to each other through mIsStart and page. Any reply with fewer
 * than 15 rows turns off further loading, and tapping a row opens that member's profile.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mb.adpter.Quanzi_UserListAdapter;
import com.mb.bean.CommonMember;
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

public class Quanzi_UserListActivity extends Activity {
	private TextView tvFollow, tvTitle;
	private ImageView tvPublish;
	private String type;
	private String uid;
	/**
	 * hisUid is the member whose list is shown; uid is the viewer's stored id.
	 */
	private String ip, hisUid;
	// 刷新控件
	private PullToRefreshListView mPullListView;
	// 刷新控件中的ListView
	private ListView mListView;
	// listview适配器
	private Quanzi_UserListAdapter mAdapter;
	private ProgressDialog dialog;
	// 需要显示的数据的集合
	private List<CommonMember> mListItems;
	// 时间格式
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	// 判断是刷新还是加载
	private boolean mIsStart = true;
	// 当前的页面
	private int page;
	private LinearLayout ll_title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_posts);
		dialog = new ProgressDialog(this);
		page = 1;
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		uid = Utils.SharedGet(this, "userId");
		// Binds only the @OnClick back handler; the views are looked up in init.
		ViewUtils.inject(this);
		hisUid = intent.getStringExtra("id");
		init();
	}

	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(this,
				"color"));
		ll_title.setBackgroundColor(color);
	}

	private void init() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(this,
				"color"));
		ll_title.setBackgroundColor(color);
		tvFollow = (TextView) findViewById(R.id.tv_follow);
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvTitle.setText(type);
		tvPublish = (ImageView) findViewById(R.id.comm_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		ip = Utils.getNetConfigProperties().getProperty("IP");

		// Pulling up is disabled, so further pages load when the list is scrolled to its end.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<CommonMember>();
		mAdapter = new Quanzi_UserListAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Quanzi_UserListActivity.this,
						Quanzi_UserInfoActivity.class);
				// The int uid is turned into a String because the profile screen reads the id with
				// getStringExtra.
				intent.putExtra("id", mListItems.get(position).getUid() + "");
				intent.putExtra("username", mListItems.get(position)
						.getUsername());
				startActivity(intent);
			}
		});
		// 设置监听
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 刷新的时候
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断为刷新
						mIsStart = true;
						page = 1;
						// 执行数据的载入
						getUserList(hisUid, page);
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断为加载更多
						mIsStart = false;
						page++;
						// 执行数据的载入
						getUserList(hisUid, page);
					}
				});
		// 主动加载数据
		mPullListView.doPullRefreshing(true, 200);
		setLastUpdateTime();
	}

	private void getUserList(String hisUid, int page) {
		String tempId;
		if (TextUtils.isEmpty(uid)) {
			tempId = "-1";
		} else {
			tempId = uid;
		}
		Date date = new Date();
		String url;
		// Only an exact match with the following label selects the follow list; any other type,
		// including null, requests the fans list.
		if ("关注".equals(type)) {
			url = "http://"
					+ ip
					+ "/MaBao/member/getfollowlist.shtml?hisUid="
					+ hisUid
					+ "&uid="
					+ tempId
					+ "&page="
					+ page + "&temp=" + date.getTime();
		} else {
			url = "http://"
					+ ip
					+ "/MaBao/member/getfanslist.shtml?hisUid="
					+ hisUid
					+ "&uid="
					+ tempId
					+ "&page="
					+ page + "&temp=" + date.getTime();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 结束刷新状态
				mPullListView.onPullDownRefreshComplete();
				// Both indicators are completed, since either a refresh or a load-more may be in
				// progress.
				mPullListView.onPullUpRefreshComplete();
				// 如果是刷新就清空数据数据
				if (mIsStart) {
					// Rows are cleared only after a successful refresh reply, so a failed refresh
					// keeps the old rows on screen.
					mListItems.removeAll(mListItems);
				}
				setData(responseInfo.result);
				mAdapter.notifyDataSetChanged();
				setLastUpdateTime();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// A failed load-more rolls back the page so the next scroll asks for the same page
				// again: page 3 fails, page becomes 2, and the next scroll requests page 3 again.
				if (!mIsStart) {
					Quanzi_UserListActivity.this.page--;
				}
				Toast.makeText(Quanzi_UserListActivity.this, "网络不给力",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 标题栏返回事件
	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; callers here always pass the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void setData(String result) {
		try {
			JSONArray ary = new JSONArray(result);
			// The server page size is taken as 15: a reply of 7 rows ends loading, and a full page
			// of 15 keeps it on until a later, shorter page.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				CommonMember entity = new CommonMember();
				// The uid arrives as a string and is parsed into the entity's int field.
				entity.setUid(Integer.parseInt(bean.getString("uid")));
				entity.setUsername(bean.getString("username"));
				entity.setIsFollow(bean.getString("isFollow"));
				entity.setAvatar(bean.getString("avatar"));
				entity.setResideprovince(bean.getString("province"));
				entity.setResidecity(bean.getString("city"));
				// Rows parsed before a JSONException stay in the list, so a bad element cuts the
				// page short without removing earlier rows.
				mListItems.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
