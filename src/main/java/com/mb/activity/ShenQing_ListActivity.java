/*
 * Paged list of the current user's applications, loaded from the server with pull-to-refresh. A
 * pull down resets page to 1 and sets mIsStart, so the next successful response replaces the list.
 * A pull up increments page and appends, and the increment is undone if that request fails.
 * jieXiJosn turns each JSON array element into a ShenQing, and a short page turns further loading
 * off. A child activity that returns result code 1 triggers a refresh.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.ShenQing_listAdapter;
import com.mb.bean.ShenQing;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请列表
 * 
 * @ClassName: ShenQing_ListActivity
 * 
 */

public class ShenQing_ListActivity extends Activity {

	private PullToRefreshListView mPullListView;
	private ShenQing_listAdapter mAdapter;
	private List<ShenQing> mListItems;
	private ListView mListView;
	private static final int mLoadDataCount = 100;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	/**
	 * True while the latest request is a first-page load, whose response replaces mListItems;
	 * false when the response is appended as the next page.
	 */
	private boolean mIsStart = true;

	String josn = "";
	ShenQing temp = null;
	int page = 1;
	private int uId;
	private String ip;
	private LinearLayout shenqing_top_title;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenqing_listactivity);
		ViewUtils.inject(this);

		// parseInt throws NumberFormatException if the stored "userId" is not numeric, so a
		// logged-in id is required before this screen opens.
		uId = Integer.parseInt(Utils.SharedGet(this, "userId"));
		ip = Utils.getNetConfigProperties().getProperty("IP");

		mPullListView = (PullToRefreshListView) findViewById(R.id.sqlist);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		mListItems = new ArrayList<ShenQing>();
		mAdapter = new ShenQing_listAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		shenqing_top_title=(LinearLayout) findViewById(R.id.shenqing_top_title);
		shenqing_top_title.setBackgroundColor(getColor());
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						page = 1;
						getJosn(uId, 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						page++;
						getJosn(uId, page);
					}
				});
		setLastUpdateTime();
		getJosn(uId, 1);

	}
	public int getColor(){
		
		// parseColor throws if the stored "color" preference is not a valid color string.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		return color;
	}

	@OnClick(2131296660)
	public void shiyonghoutui(View v) {
		finish();
	}

	/**
	 * 获取UID下的申请记录
	 * 
	 * @param uId
	 *            userId
	 * @param page
	 *            当前页码
	 */
	private void getJosn(int uId, int page) {
		final Date d=new Date();
		// 发送请求去网络获取数据
		HttpUtils http = new HttpUtils();

		// The "i" parameter carries the current time in milliseconds, making each request URL
		// different even for the same user and page.
		http.send(HttpRequest.HttpMethod.GET,
				("http://" + ip + "/MaBao/shiyong/getShenQingByUid.shtml?uId="
						+ uId + "&page=" + page+"&i="+d.getTime()),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
							}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both completion calls are made because the response may belong to either
						// a pull-down or a pull-up.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						setLastUpdateTime();

						if (mIsStart) {
							// removeAll with the list itself empties it, so a refresh shows only
							// the new first page.
							mListItems.removeAll(mListItems);
						}
						jieXiJosn(responseInfo.result);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						if (!mIsStart) {
							// Undoes the increment from onPullUpToRefresh so the next pull-up asks
							// for the same page again.
							ShenQing_ListActivity.this.page--;
						}
						Log.i("main", "error-" + error);
					}
				});

	}

	/**
	 * 解析JOSN
	 * 
	 * @param res
	 */
	private void jieXiJosn(String res) {
		try {
			JSONArray ary = new JSONArray(res);

			// A page of fewer than 15 entries is taken as the last one: 15 entries still allow
			// another pull-up, 14 disable loading more.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);

				temp = new ShenQing();
				temp.setId(bean.getInt("id"));
				temp.setShiName(bean.getString("shiName"));
				temp.setState(bean.getInt("state"));
				temp.setImage(bean.getString("image"));
				temp.setShiYongMessage(bean.getString("shiYongMessage"));
				temp.setPic(bean.getString("pic"));
				mListItems.add(temp);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child activity returning 1 (as
		// ShenQing_BaoGaoActivity does after a submission) makes the list view run a refresh.
		if (resultCode == 1) {
			mPullListView.doPullRefreshing(true, 500);
		}
	}

}
