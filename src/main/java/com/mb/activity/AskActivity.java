/*
 * Shows a paged list of posts fetched as JSON over HTTP. Pulling down reloads from page 1, and
 * scrolling to the end loads the next page. onCreate sets page to 1 and injects views, then init
 * wires the adapter, header, row clicks and refresh listener and starts a refresh that calls
 * getPosts. The shared flag mIsStart tells the HTTP callback whether to clear the list before
 * appending, and page is rolled back when a next-page request fails. Returning from a started
 * screen with result -1 triggers another reload.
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

public class AskActivity extends Activity {

	private PullToRefreshListView mPullListView;
	private QuanPost_ProlistAdapter mAdapter;
	private List<QuanziPost> mListItems;
	private ListView mListView;
	private TextView tvTitle;
	/**
	 * Month-day hour:minute, so 14:05 on the third day of the third month shows as 03-03 14:05.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	/**
	 * True while the pending request is a reload from page 1 and false for a next-page append; the
	 * HTTP callbacks read it.
	 */
	private boolean mIsStart = true;
	/**
	 * Last page requested; it is incremented before a load-more request and decremented if that
	 * request fails.
	 */
	private int page;
	private String ip;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.comm_publish)
	ImageView imPublish;
	private LinearLayout ll_title;
	private ImageView imBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_proposts);
		page = 1;
		// Must run before init, which touches the injected imPublish; this also binds the @OnClick
		// handlers.
		ViewUtils.inject(this);
		init();
		setLastUpdateTime();
	}

	@Override
	protected void onResume() {
		// Reapplies the stored color on every resume, so a color changed on another screen shows
		// on return.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color
				.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	private void init() {
		bitmapUtils = new BitmapUtils(this);
		LayoutInflater inflater=LayoutInflater.from(this);
		imPublish.setImageResource(R.drawable.p_icon);
		imPublish.setVisibility(View.VISIBLE);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int color = Color
				.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		// Server host used to build each request URL in getPosts.
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// Drag-up loading is off; reaching the end of the list triggers onPullUpToRefresh instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<QuanziPost>();
		tvTitle = (TextView) this.findViewById(R.id.comm_title);
		
		getIntent().getStringExtra("id");
		tvTitle.setText("问到底");
		mAdapter = new QuanPost_ProlistAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		// Inflated against the list for layout params but not attached (false); addHeaderView
		// attaches it before setAdapter.
		View view=inflater.inflate(R.layout.quan_proheadview, mListView,false);
		imBackground=(ImageView) view.findViewById(R.id.iv_background);
		mListView.addHeaderView(view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header takes position 0, and the header-wrapping adapter returns null for
				// it, so the null check keeps header taps from opening a detail screen.
				QuanziPost ent = (QuanziPost) parent.getAdapter().getItem(
						position);
				if (ent != null) {
					toDetail(ent);
				}
			}

			private void toDetail(QuanziPost ent) {
				// Concatenating with "" turns the id into text; a null title becomes "null".
				String pid = ent.getId() + "";
				String title = ent.getTitle() + "";
				Intent i = new Intent();
				i.setClass(AskActivity.this,
						Quanzi_ProDetailActivity.class);
				i.putExtra("pid", pid);
				i.putExtra("title", title);
				startActivity(i);
			}

		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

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
						// The page is advanced before the request so getPosts asks for it;
						// onFailure undoes this.
						page = page + 1;
						getPosts(page);
					}

				});
		
		// Starts a pull-down refresh after 200 ms, which calls onPullDownToRefresh and so loads
		// page 1.
		mPullListView.doPullRefreshing(true, 200);
	}

	private void getPosts(int page) {

		String PostUrl = "http://" + ip + "/MaBao/quanzipost/proposts.shtml?page="
				+ page;
		HttpUtils http = new HttpUtils();
		// Responses are cached for 1000 ms, so a repeat of the same URL within a second can be
		// served from the cache.
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, PostUrl, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both completions are called because either gesture may have started this
				// request.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (mIsStart) {
					// Removing the list from itself empties it, so a reload replaces the old rows
					// instead of appending to them.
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
				// Only a failed load-more rolls the page back; a failed reload stays on page 1.
				if (!mIsStart) {
					AskActivity.this.page--;
				}
				Toast.makeText(AskActivity.this, "网络不给力", Toast.LENGTH_SHORT)
						.show();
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
		JSONArray ary;
		try {
			ary = new JSONArray(result);
			// Fewer than 15 items marks the last page; for example, 9 items turns load-more off.
			// Exactly 15 leaves it on, so the next request may return an empty array.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				QuanziPost e = new QuanziPost();

				e.setUid(bean.getLong("uid"));
				e.setId(bean.getInt("id"));
				e.setrPid(bean.getInt("rPid"));
				e.setUserName(bean.getString("username"));
				e.setrUsername(bean.getString("rUsername"));
				e.setTitle(bean.getString("title"));
				e.setContent(bean.getString("content"));
				e.setReplyCount(bean.getString("replyCount"));
				// The server sends seconds, and appending "000" as text gives milliseconds:
				// "1400000000" becomes 1400000000000.
				e.setCreateTime(Long.parseLong(bean.getString("createTime")
						+ "000"));
				e.setUpdateTime(Long.parseLong(bean.getString("updateTime")
						+ "000"));
				e.setAvatar(bean.getString("avatar"));
				e.setIf_jiajing(bean.getString("if_jiajing"));
				e.setIf_zhiding(bean.getString("if_zhiding"));
				e.setPic(bean.getString("pic"));
				mListItems.add(e);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	@OnClick(R.id.comm_back)
	private void back(View v){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// -1 is Activity.RESULT_OK; the list reloads at once with no delay.
		case -1:
			mPullListView.doPullRefreshing(true, 0);
			break;

		default:
			break;
		}
	}
	
    @OnClick(R.id.comm_publish)
    public void toPublish(View v){
  	 // 未登录时先登录（提问页读取积分与用户id）
  	 if (TextUtils.isEmpty(Utils.SharedGet(this, "userId"))) { startActivityForResult(new Intent(this, Main_LoginActivity.class), 0); return; }
  	 // Request code 0; the result comes back through onActivityResult.
  	 startActivityForResult(new Intent(this,Quanzi_ProPublishActivity.class), 0);
    }
}
