/*
 * Shows the posts of one topic in a pull-to-refresh list, loading them page by page from the
 * server, and opens a post's detail screen on tap. The topic travels in the fragment's arguments,
 * which onCreateView reads back, so a fragment rebuilt through the no-argument constructor still
 * gets it. Pull-down reloads page 1 and replaces the list, while scrolling to the end appends the
 * next page. Both go through getTopic, whose callback uses mIsStart to choose between clearing and
 * appending.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welbeno.mom.IndexFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.adpter.QuanTopic_listAdapter;
import com.mb.bean.QuanziPost;
import com.mb.bean.Topic;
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

public class TopicFragment extends Fragment {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	private boolean mIsStart = true;
	private PullToRefreshListView mPullListView;
	private ArrayList<QuanziPost> mListItems;
	private String ip;
	private ListView mListView;
	private QuanTopic_listAdapter mAdapter;
	private int page;
	private Activity context;
	private Topic qt;
	Activity activity;
	
	/**
	 * Lets the system recreate the fragment. State then comes only from the arguments bundle.
	 */
	public TopicFragment(){
		
	}
	/**
	 * Stores the topic in the arguments as well as the field. onCreateView overwrites both fields
	 * from the bundle and the attached activity.
	 */
	public TopicFragment(Activity context,Topic qt){
		this.context=context;
		this.qt=qt;
		Bundle args = new Bundle();
		args.putSerializable("qt", qt);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ip = Utils.getNetConfigProperties().getProperty("IP");
		activity=this.getActivity();
		context = activity;
		qt = (Topic) getArguments().getSerializable("qt");
		page = 1;
		// The list view is built in code and returned as the fragment's root, so no layout is
		// inflated.
		mPullListView=new PullToRefreshListView(context);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<QuanziPost>();
		mListView = mPullListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		mListView.setDivider(null);
		mListView.setFooterDividersEnabled(false);
		mAdapter = new QuanTopic_listAdapter(activity,mListItems);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Assumes the parent fragment is an IndexFragment. Example: with scroll_height
				// 600, a parent scroll of 550 or more passes true to disallow, and less passes
				// false. Returning false leaves the touch to the list's own scrolling and clicks.
				IndexFragment f=(IndexFragment) TopicFragment.this.getParentFragment();
				int scroll_y=f.getScrollY();
				if(scroll_y>=IndexFragment.scroll_height-50){
					f.disallow(true);
				}else{
					f.disallow(false);
				}
				
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ids are sent to the detail screen as strings.
				String pid = mListItems.get(position).getId()+"";
				String qid= mListItems.get(position).getQid() + "";
				String title=mListItems.get(position).getTitle();
				Intent intent=new Intent();
				intent.setClass(activity, Quanzi_PostDetailActivity.class);
				intent.putExtra("pid",pid);
				intent.putExtra("qid",qid);
				intent.putExtra("title",title);
				startActivity(intent);
			}
		});
		
mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// mIsStart tells the shared callback to empty the list before adding page 1.
				mIsStart = true;
				page = 1;
				getTopic(qt.getId(), page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				// The page number advances before the request is sent. mIsStart false makes the
				// callback append rather than replace.
				page += 1;
				getTopic(qt.getId(), page);

			}
		});
		/*
		 * 加载数据到列表中
		 */
		
		getTopic(qt.getId(), 1);
		
		return mPullListView;
	}
	
	private void getTopic(int id,int page){
		String url="http://"+ip+"/MaBao/topic/getposts.shtml?topicId="+id+"&page="+page;
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			
				// Both completion calls run whichever gesture started the request, so any refresh
				// indicator ends.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (mIsStart) {
					// Removing the list from itself empties it. This happens in the callback, so
					// old posts stay visible until the new page arrives.
					mListItems.removeAll(mListItems);
				}
				setData(responseInfo.result);
				mAdapter.notifyDataSetChanged();
				setLastUpdateTime();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void setData(String result) {

		try {

			JSONArray ary = new JSONArray(result);
			// Fewer than 4 posts marks the last page and stops scroll loading.
			if (ary.length() < 4) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				QuanziPost entity = new QuanziPost();

				entity.setId(bean.getInt("id"));
				entity.setrPid(bean.getInt("rPid"));
				entity.setUserName(bean.getString("username"));
				entity.setrUsername(bean.getString("rUsername"));
				entity.setTitle(bean.getString("title"));
				entity.setContent(bean.getString("content"));
				// The server time is in seconds; appending three zeros makes milliseconds, so
				// 1400000000 becomes 1400000000000. Only JSONException is caught, which keeps
				// posts added before a bad element.
				entity.setCreateTime(Long.parseLong(bean.getString("createTime")
						+ "000"));
				entity.setReplyCount(bean.getString("replyCount"));
				entity.setCover(bean.getString("cover"));
				entity.setQid(bean.getString("qid"));
				mListItems.add(entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * Labels the list with the time of this successful load, not with the posts' own times.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero means no time and yields an empty label. Any other value prints as month-day
		// hour:minute in the default locale.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}		
}
