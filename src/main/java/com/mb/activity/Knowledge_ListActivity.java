/*
 * Shows a paged list of article titles for the category in the "catid" intent extra. The list is
 * fetched as JSON from the host in the "IP" network property. init wires the pull-to-refresh list
 * and sends the first request. A pull-down sets page to 1 and mIsStart so the next success
 * replaces the list, while scrolling to the end advances page and appends to it. setData parses
 * each response into mListItems, the same list the adapter and the item-click handler read. The
 * title bar color is re-read from shared settings on every resume.
 */
package com.mb.activity;

import android.annotation.SuppressLint;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.KnowLedge_ListAdapter;
import com.mb.bean.ArticleTitle;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge_ListActivity extends Activity {

	

	
	ArrayList<ArticleTitle> apk_list = new ArrayList<ArticleTitle>();

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private PullToRefreshListView mPullListView;
	private KnowLedge_ListAdapter mAdapter;
	/**
	 * The adapter holds this exact list instance, so it is only cleared and appended to, never
	 * reassigned.
	 */
	private ArrayList<ArticleTitle> mListItems;
	private ListView listview;

	@ViewInject(R.id.comm_publish)
	private ImageView imSearch;
	private LinearLayout ll_title;
	private TextView tvTitle;

	private String cause;
	private String ip;
	/**
	 * 1-based page number sent to the server: reset to 1 on pull-down, incremented before a
	 * next-page request, decremented again if that request fails.
	 */
	private int page;

	/**
	 * Chooses replace (true) or append (false) for the next successful response; it starts true so
	 * the first load fills an empty list.
	 */
	private boolean mIsStart = true;

	protected void onCreate(Bundle savedInstanceState) {
      
		setContentView(R.layout.quan_posts);
		
		// Fills the @ViewInject fields and binds the @OnClick handler, so it must run after
		// setContentView and before init uses imSearch.
		ViewUtils.inject(this);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		
        imSearch.setImageResource(R.drawable.search);
        
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvTitle.setText("知识库");
		
		mListItems = new ArrayList<ArticleTitle>();

		// Next pages load when the list is scrolled to its end rather than through a pull-up
		// gesture.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		String catid = getIntent().getStringExtra("catid");
	
		page = 1;
		ip = Utils.getNetConfigProperties().getProperty("IP");

		// Query fragment reused by every request; if the extra is absent, Java string
		// concatenation yields "catid=null".
		cause = "catid=" + catid;

		mAdapter = new KnowLedge_ListAdapter(this, mListItems);
		listview = mPullListView.getRefreshableView();
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(Knowledge_ListActivity.this, Knowledge_ArticleActivity.class);
				Bundle bundle = new Bundle();
				// The row position indexes mListItems directly, so the list and the adapter must
				// stay in step; ArticleTitle must implement Serializable for this cast.
				bundle.putSerializable("article", (Serializable) mListItems.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				mIsStart = true;

				page = 1;
				getTitles(cause, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				mIsStart = false;
				// The page number is advanced before the request; onFailure rolls it back so the
				// next scroll retries the same page.
				page++;
				getTitles(cause, page);

			}
		});


		// Update the LastUpdatedLabel
		setLastUpdateTime();
		
		// The first load uses page 1 with mIsStart still true, matching a pull-down refresh.
		getTitles(cause, 1);
		// 颜色跟着变
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Color.parseColor throws IllegalArgumentException if the stored "color" value is not a
		// color string it accepts.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);

	}

	 @Override
		public void onResume() {
			 // ll_title is assigned in init during onCreate, which runs before the first onResume.
			 setcolor();
			super.onResume();
		}
	 
	 public void setcolor(){
		 
		   int color =Color.parseColor(Utils.SharedGet(this, "color")) ;
		   ll_title.setBackgroundColor(color);
	 }
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void setData(String titleJson) {

		try {
			JSONArray ary = new JSONArray(titleJson);
			
			// A page shorter than 15 entries is treated as the last one. For example, 7 items stop
			// further scroll loading, while exactly 15 still allow the next page to be requested.
			if(ary.length()<15){
				
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
			
				ArticleTitle entity = new ArticleTitle();
				// Each getLong or getString throws JSONException on a missing key; the catch then
				// ends the loop, keeping entries already added.
				entity.setCatid(bean.getLong("catid"));
				entity.setAid(bean.getLong("id"));
				entity.setTitle(bean.getString("title"));
				entity.setUserName(bean.getString("userName"));
				entity.setDateline(bean.getLong("dateline"));
				entity.setPic(bean.getString("pic"));

				mListItems.add(entity);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void getTitles(String cause, int page) {

		// The request targets articles.shtml on the configured host, with the category query
		// followed by the page number.
		String url = "http://" + ip + "/MaBao/article/articles.shtml?" + cause + "&page=" + page;

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, url,

		new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mIsStart) {
					// In replace mode the old rows are dropped before the new page is parsed.
					mListItems.removeAll(mListItems);
				}
				// Both indicators are stopped because the response does not record which gesture
				// started the request; before setData, which may say there is no more data.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setData(responseInfo.result);

				// Called after setData so the list view redraws with the appended or replaced
				// rows.
				mAdapter.notifyDataSetChanged();

				setLastUpdateTime();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(Knowledge_ListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Only a failed next-page request undoes its increment; after a pull-down, page
				// stays at 1.
				if (!mIsStart) {
					Knowledge_ListActivity.this.page--;
				}
			}

		});

	}

	/**
	 * Bound to both buttons by ViewUtils.inject in onCreate.
	 */
	@OnClick({ R.id.back, R.id.comm_publish })
	private void mOnClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		case R.id.comm_publish:
			
			Intent intent = new Intent(this, Knowledge_SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

}
