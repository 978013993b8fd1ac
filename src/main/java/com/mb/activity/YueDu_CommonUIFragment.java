/*
 * Shows a three-column grid of books for one type id, fetched page by page as JSON from the
 * configured server. The constructor stores the type id in the arguments bundle, and onCreateView
 * reads it back from there. onCreateView builds the grid and listeners and then requests page 1.
 * getJosn's callback stores the body in josn, jieXiJosn parses it and appends to mListItems, and
 * the adapter and empty label are then updated. Each refresh gesture also starts a GetDataTask,
 * whose onPostExecute ends the refresh indicators on the UI thread independently of when the HTTP
 * reply arrives.
 */
package com.mb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.mb.adpter.YueDu_listAdapter;
import com.mb.bean.BookDetail;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class YueDu_CommonUIFragment extends Fragment{
	private static final int mLoadDataCount = 100;
	private GridView mListView;
	private YueDu_listAdapter mAdapter;
	View v;
	@ViewInject(R.id.none_data)
	private TextView tvNoText;
	private PullToRefreshGridView mPullListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	private List<BookDetail> mListItems;
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	private String ip;
	/**
	 * Raw body of the latest reply; onSuccess must assign it before jieXiJosn reads it.
	 */
	String josn="";
	BookDetail temp = null;
	int page;
	private ProgressDialog dialog;
	private int typeid;
	private Context context;
	/**
	 * typeid goes into the arguments because onCreateView reads it from getArguments rather than
	 * from the field.
	 */
	public YueDu_CommonUIFragment(int id,Context context) {
		page = 1;
		dialog=new ProgressDialog(context);
		typeid=id;
		this.context=context;
		Bundle args = new Bundle();
		args.putInt("typeid", id);
		setArguments(args);
	}

	public YueDu_CommonUIFragment() {
		page = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// v is kept across calls, so the layout is inflated once, while injection, listeners and a
		// new mListItems are set up on every call.
		if (v == null) {
			v = inflater.inflate(R.layout.yuedu_list, container, false);
		}
		ViewUtils.inject(YueDu_CommonUIFragment.this, v);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		context = getActivity();
		// Needs the arguments set by the two-argument constructor, or restored by the system.
		typeid = getArguments().getInt("typeid");
		mPullListView = (PullToRefreshGridView) v.findViewById(R.id.booklist);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mCurIndex = mLoadDataCount;
		mListItems = new ArrayList<BookDetail>();
		// The callback runs later on the UI thread, after mAdapter below has been assigned.
		getJosn(typeid, 1);
		mAdapter = new YueDu_listAdapter(context, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setNumColumns(3);
		mListView.setVerticalSpacing(35);
		mListView.setHorizontalSpacing(35);
		mListView.setPadding(20, 40, 20, 40);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Types 7 and 9 open an image web page keyed by title; the others open
				// YueDu_BookDetail by id. Position maps straight to mListItems because the grid
				// has no header.
				if(typeid==7||typeid==9){
					Intent i=new Intent(context,YueDu_TuPianWebviewActivity.class);
					i.putExtra("bn", mListItems.get(position).getTitle());
					startActivity(i);
				}else{
					BookDetail b=mListItems.get(position);
					Intent i=new Intent(context,YueDu_BookDetail.class);
					i.putExtra("bookId", b.getId());
					startActivity(i);	
				}
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mIsStart = true;
				page = 1;
				// The grid is emptied before the request, so it stays blank until the reply
				// arrives.
				mListItems.removeAll(mListItems);
				getJosn(typeid,1);
				// Ends the refresh state right away rather than when getJosn's reply arrives.
				new GetDataTask().execute();	
			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mIsStart = false;
				page++;
				getJosn(typeid,page);
				new GetDataTask().execute();
			}
		});
		setLastUpdateTime();
		return v;
	}
	private void getJosn(int videoTypeId,int page) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://"+ip+"/MaBao/bookdetail/fingByType.shtml?page="+page+"&typeId="+typeid,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						josn=responseInfo.result;
						jieXiJosn();
						mAdapter.notifyDataSetChanged();
						// The empty label follows the total item count after parsing, not the size
						// of this reply.
						if (mListItems.size() == 0) {
							tvNoText.setVisibility(View.VISIBLE);
						} else {
							tvNoText.setVisibility(View.GONE);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
			
						Log.i("main","error-"+error);

					}
				});
	}
private void jieXiJosn() {
		
		try {
			JSONArray ary=new JSONArray(josn);
			// Fewer than 15 rows marks the end, but GetDataTask's onPostExecute sets it back to
			// true, so the final state depends on which runs last.
			if(ary.length()<15){
				mPullListView.setHasMoreData(false);
			} 
			for(int i = 0; i <ary.length(); i++) {
				JSONObject bean=ary.getJSONObject(i);
				temp=new BookDetail();
				temp.setId(bean.getInt("id"));
				temp.setTitle(bean.getString("title"));
				temp.setBookImg(bean.getString("bookImg"));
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
	if (0 == time) {
		return "";
	}

	return mDateFormat.format(new Date(time));
}

/**
 * doInBackground does nothing, so the task only serves to run onPostExecute on the UI thread
 * shortly after a gesture.
 */
private class GetDataTask extends AsyncTask<Void, Void, String[]> {

	@Override
	protected String[] doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {

		mAdapter.notifyDataSetChanged();

		// Call onRefreshComplete when the list has been refreshed.
		mPullListView.onPullDownRefreshComplete();

		mPullListView.onPullUpRefreshComplete();
		// Re-enables loading more after each gesture, whatever the last reply's size was.
		mPullListView.setHasMoreData(true);
		setLastUpdateTime();
		
		super.onPostExecute(result);
	}
}


}
