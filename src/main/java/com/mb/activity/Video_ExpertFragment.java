/*
 * Shows one category of videos in a two-column pull-to-refresh grid and loads pages from the
 * server with HTTP GET. The category id is stored in the fragment arguments and read back in
 * onCreateView, which builds the grid, wires the refresh listeners and asks for an initial
 * refresh. Pull-down clears the list and fetches page 1, and pull-up fetches the next page. Each
 * response is parsed by jieXiJosn and appended to mListItems, the same list the adapter displays.
 * Tapping a cell opens ShiPinBoFangActivity with that video's path and title.
 */
package com.mb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mb.adpter.Video_listAdapter;
import com.mb.bean.Video;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video_ExpertFragment  extends Fragment {
	
	
	/**
	 * Root view. It is inflated only on the first onCreateView call and reused afterwards, so a
	 * recreated view returns the same layout.
	 */
	View v;
	private GridView mListView;

	private PullToRefreshGridView mPullListView;

	private Video_listAdapter mAdapter;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/** 是否初次启动 */
	private boolean mIsStart = true;

	private List<Video> mListItems;

	/** 加载更多起始数量 */
	private int mCurIndex = 0;
	/** 每次加载更多数量 */
	private static final int mLoadDataCount = 100;
	private Context context;
	
	
	/**
	 * Raw body of the latest successful response. onSuccess writes it and jieXiJosn reads it
	 * immediately afterwards.
	 */
	String josn="";
	private String ip;
	Video temp = null;
	/**
	 * Page number of the last request. Pull-down resets it to 1 and pull-up increments it before
	 * requesting.
	 */
	int page = 1;
	int videoTypeId=1;
	
	@ViewInject(R.id.none_data)
	private TextView tvNoText;


	/**
	 * Stores videoTypeId in the field and also in the arguments Bundle, because onCreateView reads
	 * it back from the arguments.
	 */
	public Video_ExpertFragment(Context context,int videoTypeId) {
		this.context = context;
		this.videoTypeId=videoTypeId;
		Bundle args = new Bundle();
		args.putInt("videoTypeId", videoTypeId);
		setArguments(args);
	}

	/**
	 * Instances made this way get no arguments from this constructor, yet onCreateView calls
	 * getArguments().getInt and needs them to be present.
	 */
	public Video_ExpertFragment() {
	}

	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (v == null) {
			v = inflater.inflate(R.layout.yuedu_list, container, false);
		}
		// Binds the @ViewInject fields, such as tvNoText, to views inside v, so it must come after
		// inflation.
		ViewUtils.inject(this, v);
		// Server host that getJosn uses to build every request URL.
		ip = Utils.getNetConfigProperties().getProperty("IP");
		context = getActivity();
		videoTypeId = getArguments().getInt("videoTypeId");
	
		mPullListView = (PullToRefreshGridView) v.findViewById(R.id.booklist);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setGravity(Gravity.CENTER);

		mCurIndex = mLoadDataCount;

		// 设置适配器
		mListItems = new ArrayList<Video>();
		mAdapter = new Video_listAdapter(context, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setNumColumns(2);
		mListView.setVerticalSpacing(15);
		mListView.setHorizontalSpacing(15);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String result = mListItems.get(position) + ", index = "
						+ (position + 1);
				// The position indexes mListItems directly, which works because the adapter shows
				// that same list.
				Video v = mListItems.get(position);
				Intent intent = new Intent(context, ShiPinBoFangActivity.class);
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

				// Empties the shared list in place, so the adapter, which holds the same list,
				// sees it cleared.
				mListItems.removeAll(mListItems);
				page = 1;

				// The request is asynchronous, so the new page is appended later in onSuccess.
				getJosn(videoTypeId, 1);

				// GetDataTask does nothing in the background, so it ends the refresh indicators
				// without waiting for getJosn's response.
				new GetDataTask().execute();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mIsStart = false;
				// Incremented before the request; for example, going from 1 to 2 makes the second
				// page the one fetched.
				page++;

				getJosn(videoTypeId, page);

				new GetDataTask().execute();

			}

		});

		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
		
		return v;
	}
	
	private void getJosn(int videoTypeId ,int page){
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, "http://" + ip + "/MaBao/video/getVideo.shtml?page="+page+"&videoTypeId="+videoTypeId, new RequestCallBack<String>() {

			

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("main", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+current+"/"+total);
			}
			

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("main", "\ufffd\u0279\ufffd"+responseInfo.result);
				josn=responseInfo.result;
				// jieXiJosn appends to mListItems before the adapter is notified. The empty label
				// shows only when the whole list is empty, not when just this page is empty.
				jieXiJosn();
				mAdapter.notifyDataSetChanged();
				if(mListItems.size() ==0){
					tvNoText.setVisibility(View.VISIBLE);
				}else{
					tvNoText.setVisibility(View.GONE);
				}
			}






			@Override
			public void onStart() {
				
			}



			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is only logged, so the list and page stay as they were.
				Log.i("main", "error-" + error);
				
			}
		});
	}
	
	/* Parses a JSON array of objects with "title", "path" and "pic_m" into mListItems. */
	private void jieXiJosn() {
		// Appends one Video per array element. Any parse error, such as invalid JSON or a missing
		// key, is caught and stops the loop, and the items already added are kept.
		try{
			JSONArray ary = new JSONArray(josn);
			

			
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				// temp is a field, but each iteration assigns a new Video, so every added item is
				// a distinct object.
				temp=new Video();
				temp.setTitle(bean.getString("title"));
				temp.setPic_m(bean.getString("pic_m"));
				temp.setPath(bean.getString("path"));
				mListItems.add(temp);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted as month-day hour:minute
		// by mDateFormat.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Has no background work. Its onPostExecute runs on the main thread and notifies the adapter,
	 * ends both refresh indicators, marks more data available and stamps the update time.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			// Always reports that more data exists, whatever the last page held.
			mPullListView.setHasMoreData(true);
			setLastUpdateTime();
			System.out.println(mListItems.size()+"-------");
			super.onPostExecute(result);

		}

	}
}
