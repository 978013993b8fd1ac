/*
 * Shows the ShiYong items in a two-column pull-to-refresh grid, loading them page by page from the
 * server. A pull-down clears the shared list and requests page 1, while a load-more increments
 * page and requests the next page. Each GET reply is parsed as a JSON array and appended to
 * mListItems, which the adapter also displays; when the list ends up empty, the no-data text
 * replaces the grid. GetDataTask does no background work and only resets the refresh indicators
 * and the time label. Tapping an item opens the web view screen, and the "my applications" button
 * needs a cached userId, otherwise it offers a login whose result comes back through
 * onActivityResult.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.ShiYong_listAdapter;
import com.mb.bean.ShiYong;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiYong_listActivity extends Activity {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final int mLoadDataCount = 100;
	// 是否为下拉刷新
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	private List<ShiYong> mListItems;
	private PullToRefreshGridView mPullListView;
	private GridView mListView;
	private ShiYong_listAdapter mAdapter;
	private String ip;
	/**
	 * Holds the latest raw reply body; jieXiJosn reads it from this field instead of taking a
	 * parameter.
	 */
	String josn = "";
	private String url;
	ShiYong temp = null;
	/**
	 * Current page number: a pull-down resets it to 1, and each load-more increments it before the
	 * request is made.
	 */
	int page = 1;
	private String userId;
	@ViewInject(R.id.none_data)
	private TextView tvNoText;
		
	@ViewInject(R.id.shiyong_title)
	private LinearLayout shiyong_title;
	int videoTypeId = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiyong_listactivity);
		ViewUtils.inject(this);
		// The title bar colour is a cached colour string run through Color.parseColor; onResume
		// applies it again, so a colour changed on another screen shows up on return.
		int color = android.graphics.Color.parseColor(Utils.SharedGet(this,
				"color"));
		shiyong_title.setBackgroundColor(color);
		userId = Utils.SharedGet(this, "userId");
		mPullListView = (PullToRefreshGridView) findViewById(R.id.shiyonggridview);
		ip = Utils.getNetConfigProperties().getProperty("IP");

		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mCurIndex = mLoadDataCount;

		mListItems = new ArrayList<ShiYong>();
		mAdapter = new ShiYong_listAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setNumColumns(2);
		mListView.setVerticalSpacing(15);
		mListView.setHorizontalSpacing(15);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mListItems directly because the adapter was built on this same
				// list; the numeric id is passed on as a string.
				ShiYong item = mListItems.get(position);
				Intent intent = new Intent(ShiYong_listActivity.this,
						ShiYong_webviewActivity.class);
				intent.putExtra("shiyongId", String.valueOf(item.getId()));
				intent.putExtra("shiName", item.getTitle());
				intent.putExtra("imgUrl", item.getNews_image());
				startActivity(intent);
			}

		});
		// 刷新监听事件
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mIsStart = true;
						page = 1;
						// The list is emptied before page 1 is requested, so the refreshed reply
						// replaces the old items instead of being appended to them.
						mListItems.removeAll(mListItems);
						getJosn(videoTypeId, 1);
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mIsStart = false;
						// For example, after a pull-down sets page to 1, the first load-more
						// requests page 2 and the next one page 3, each appended after the earlier
						// items.
						page++;
						getJosn(videoTypeId, page);
						new GetDataTask().execute();

					}

				});

		setLastUpdateTime();
		// Starts a refresh as soon as the screen opens, so the first data arrives without any user
		// gesture.
		mPullListView.doPullRefreshing(true, 500);

	}

	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = android.graphics.Color.parseColor(Utils.SharedGet(this,
				"color"));
		shiyong_title.setBackgroundColor(color);
	}

	/**
	 * doInBackground returns null at once. onPostExecute then runs on the UI thread, redraws the
	 * grid, ends both pull indicators, marks more data as available and updates the label,
	 * independently of the HTTP request started alongside it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(true);
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	@OnClick(R.id.shiyong_exp)
	public void shiyonghoutui(View v) {
		this.finish();
	}
	
	
	@OnClick(R.id.myshenqing)
	public void myshenqing(View v){
		// An empty cached userId means nobody is logged in, so the login prompt is shown instead
		// of the application list.
		if ("".equals(userId)) {
			this.isLogin();
		}else{
		Intent i=new Intent(this,ShenQing_ListActivity.class);
		startActivity(i);
		}
	}

	// 联网获得json数据
	private void getJosn(int videoTypeId, int page) {
		HttpUtils http = new HttpUtils();
		// The a parameter carries the current time, so no two request URLs repeat and no URL-keyed
		// cache can return an earlier page.
		String url = "http://" + ip + "/MaBao/shiyong/getshiyong.shtml"
				+ "?page=" + page + "&a=" + System.currentTimeMillis();

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("main", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + current + "/" + total);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply is parsed and appended first; only afterwards is the list size
				// checked, so the no-data text appears only when nothing was added at all.
				josn = responseInfo.result;
				jieXiJosn();
				mAdapter.notifyDataSetChanged();
				if (mListItems.size() == 0) {
					mListView.setVisibility(View.GONE);
					tvNoText.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					tvNoText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("main", "error-" + error);
			}

		});

	}

	// 解析json
	private void jieXiJosn() {
		try {
			// A top-level JSON array is expected, and each object must have id, title, news_image,
			// hosts and number. getInt and getString throw on a missing or mistyped key, which
			// ends the loop in the catch: items parsed before that one stay in the list and a
			// toast is shown.
			JSONArray ary = new JSONArray(josn);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				temp = new ShiYong();
				int id = bean.getInt("id");
				temp.setId(id);
				String title = bean.getString("title");
				temp.setTitle(title);
				String news_image = bean.getString("news_image");
				temp.setNews_image(news_image);
				int hosts = bean.getInt("hosts");
				temp.setHosts(hosts);
				int number = bean.getInt("number");
				temp.setNumber(number);
				
				mListItems.add(temp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label; any other time is formatted as "MM-dd HH:mm", e.g.
		// month 7, day 3 at 14:05 gives "07-03 14:05".
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}
	
	/**
	 * "登录" opens Main_LoginActivity with request code 0 so its result reaches onActivityResult;
	 * "取消" only dismisses the dialog.
	 */
	public void isLogin() {
		new AlertDialog.Builder(this).setTitle("登陆后才能使用这个功能哦~")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ShiYong_listActivity.this,
								Main_LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	// 重写onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Only resultCode is checked. RESULT_OK (-1) reruns the refresh with no delay, and result
		// code 1 rereads the cached userId so that myshenqing stops prompting for a login.
		switch (resultCode) {
		case RESULT_OK:
			mPullListView.doPullRefreshing(true, 0);
			break;
		case 1:
			// 登陆成功后更新userId
			userId = Utils.SharedGet(ShiYong_listActivity.this, "userId");
			break;

		default:
			break;
		}
	}
}
