/*
 * Searches videos by typed text and shows the results in a two-column grid that pages through
 * load-more. A search click checks the text, resets paging to page 1 and posts the query, and
 * load-more reuses the last query in toSearch with the next page. Each response is parsed inside
 * the request callback and appended to mListItems, the list the adapter shows. A short page turns
 * off further loading, and a failed load-more restores the previous page number. Tapping a result
 * opens ShiPinBoFangActivity with its path and title.
 */
package com.mb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.Video_listAdapter;
import com.mb.bean.Video;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video_SearchActivity extends FragmentActivity {
	
	@ViewInject(R.id.et_search)
	private EditText etSearch;
	
	/**
	 * Last submitted query. Until a search is made, load-more sends this default text instead.
	 */
	private String toSearch="searchInfo"; //封装好的内容，用来去更多的时候可以直接使用
	
	@ViewInject(R.id.im_search)
	private ImageView imSearch;
	
	private GridView mListView;

	private PullToRefreshGridView mPullListView;

	private Video_listAdapter mAdapter;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/** 是否初次启动 */
	private boolean mIsStart = true;

	private List<Video> mListItems;
	
	private String ip;
	
	/**
	 * A single reused Toast, so a new message replaces the current one instead of queuing behind
	 * it.
	 */
	private Toast toast = null;
	
	/**
	 * Page of the last request. It is 0 before any search, set to 1 by a search and raised by
	 * load-more.
	 */
	private int page = 0;
	
	
	  
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_search);
		ViewUtils.inject(this);
		
		init();
		
	}


	private void init() {
		ip = Utils.getNetConfigProperties().getProperty("IP");
		
		mPullListView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setGravity(Gravity.CENTER);

		// 设置适配器
		mListItems = new ArrayList<Video>();
		mAdapter = new Video_listAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setNumColumns(2);
		mListView.setVerticalSpacing(15);
		mListView.setHorizontalSpacing(15);
		mListView.setAdapter(mAdapter);
		
		mPullListView.setPullLoadEnabled(false);
		// Pull-down refresh is switched off here, so only load-more paging and the search button
		// fetch data.
		mPullListView.setPullRefreshEnabled(false);
    	mPullListView.setScrollLoadEnabled(true);
    	mPullListView.setGravity(Gravity.CENTER);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String result = mListItems.get(position) + ", index = "
						+ (position + 1);
				Video v = mListItems.get(position);
				Intent intent = new Intent(Video_SearchActivity.this, ShiPinBoFangActivity.class);
				intent.putExtra("url", v.getPath());
				intent.putExtra("title", v.getTitle());
				startActivity(intent);

			}

		});
		
		
		
		// 设置下拉刷新和上拉加载更多的监听
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mIsStart = true;

				// Clears the shared list in place, so the adapter sees the same emptied list.
				mListItems.removeAll(mListItems);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mIsStart = false;
				
				// Advances before requesting, for example from 1 to 2. onFailure moves it back if
				// this load fails.
				page++;
				getSearchRes(page, toSearch);
			}
		});
		
		setLastUpdateTime();

	}


	@OnClick(R.id.im_search)
	private void toSearch(View v){
		String str = etSearch.getText().toString();
		// Empty input only shows a hint toast and leaves the current results and page untouched.
		if(TextUtils.isEmpty(str)){
			showToast("\u8bf7\u8f93\u5165\u67e5\u8be2\u5185\u5bb9");
		}else{
			// Setting mIsStart to true marks a fresh search, so onFailure will not decrement page.
			mIsStart = true;
			toSearch = str;
			page = 1;
			// Clears and notifies before the request so old results disappear at once.
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
			getSearchRes(1 ,str);
		}
	}
	
	
	private void getSearchRes(int page,String str) {
		
		HttpUtils http = new HttpUtils();
		
		String url = "http://" + ip + "/MaBao/video/searchVideo.shtml";
		
		RequestParams rp = new RequestParams();
		// The query is URL-encoded with the platform default charset and sent as a form body
		// field, together with the page number.
		rp.addBodyParameter("str", URLEncoder.encode(str));
		rp.addBodyParameter("page",String.valueOf(page));
		
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Ends both indicators, whichever one was running.
				mPullListView.onPullDownRefreshComplete();// 结束刷新
				mPullListView.onPullUpRefreshComplete();
				String result = responseInfo.result;
				parseJson(result);
				mAdapter.notifyDataSetChanged();
			}
			private void parseJson(String josn){
				try {
				JSONArray ary = new JSONArray(josn);
				// Fewer than 10 results counts as the last page. For example, 7 results turn off
				// further loading, while exactly 10 leave it on.
				if(ary.length()<10){
					mPullListView.setHasMoreData(false);
				}
				// A parse error stops the loop, but the items already appended are kept.
				for (int i = 0; i < ary.length(); i++) {
					JSONObject bean = ary.getJSONObject(i);
					Video temp = new Video();
					temp.setTitle(bean.getString("title"));
					temp.setPic_m(bean.getString("pic_m"));
					temp.setPath(bean.getString("path"));
					mListItems.add(temp);
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Only a load-more rolls back. For example, if page 3 fails, page returns to 2 and
				// the next pull-up asks for 3 again, while a failed new search stays at 1.
				if (!mIsStart) {
					Video_SearchActivity.this.page--;
				}
				showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b");
			}
		});
		
		
	}
	
	public void showToast(String str) {
		// Creates the Toast on first use; later calls reuse it and only change its text and
		// duration.
		if (toast == null) {
			toast = Toast.makeText(Video_SearchActivity.this, str,
					Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(str);
		}
		toast.show();
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted as month-day hour:minute.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
