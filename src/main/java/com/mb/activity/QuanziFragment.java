/*
 * Shows the circles of one category, whose typeid lives in the fragment arguments, as a paged
 * pull-to-refresh list built in code. getQuans fetches one page from quanzi/getquanzi.shtml, and
 * setData appends the parsed rows to mListItems, which the adapter shares. A pull-down resets to
 * page 1 and replaces the list; the bottom-edge load asks for the next page and appends it.
 * Tapping a row opens that circle's post list with its id, picture and title.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.adpter.Quanzi_ListAdapter;
import com.mb.bean.QuanType;
import com.mb.bean.Quanzi;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子分类页：一个分类下的圈子列表，点击进入圈子帖子列表
 */
public class QuanziFragment extends Fragment {
	private PullToRefreshListView mPullListView;
	private ArrayList<Quanzi> mListItems = new ArrayList<Quanzi>();
	private Quanzi_ListAdapter mAdapter;
	private boolean mIsStart = true;
	private int page = 1;
	private String ip;

	/**
	 * The framework recreates the fragment through this constructor and restores the arguments
	 * saved by the other one, so typeid survives.
	 */
	public QuanziFragment() {
	}

	/**
	 * Only qt's id is kept, and it is placed in the arguments bundle so it outlives recreation.
	 */
	public QuanziFragment(Activity context, QuanType qt) {
		Bundle b = new Bundle();
		b.putInt("typeid", qt.getId());
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Activity activity = getActivity();
		ip = Utils.getNetConfigProperties().getProperty("IP");
		mPullListView = new PullToRefreshListView(activity);
		mPullListView.setPullLoadEnabled(false);
		// Pull-up gesture loading is off and scroll loading is on, so the bottom edge is reached
		// by scrolling rather than dragging.
		mPullListView.setScrollLoadEnabled(true);
		ListView mListView = mPullListView.getRefreshableView();
		mAdapter = new Quanzi_ListAdapter(activity, mListItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Quanzi q = mListItems.get(position);
				Intent intent = new Intent(activity, Quanzi_PostlistActivity.class);
				intent.putExtra("qid", q.getId() + "");
				intent.putExtra("pic", q.getPicture());
				intent.putExtra("quanName", q.getTitle());
				startActivity(intent);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				page = 1;
				getQuans(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				// page advances before the request is sent, and the failure handler leaves it
				// advanced.
				getQuans(++page);
			}
		});
		// The first page loads as soon as the view is built. Whether it replaces or appends
		// follows mIsStart, which starts true.
		getQuans(1);
		return mPullListView;
	}

	/**
	 * The page parameter shadows the field. The temp timestamp keeps each URL distinct, so the GET
	 * is not answered from a cache.
	 */
	private void getQuans(int page) {
		String url = "http://" + ip + "/MaBao/quanzi/getquanzi.shtml?typeid="
				+ getArguments().getInt("typeid") + "&page=" + page + "&temp=" + new Date().getTime();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				if (mIsStart) {
					mListItems.clear();
				}
				setData(responseInfo.result);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// The fragment may be detached by the time the request fails, so the toast is
				// shown only while an activity is attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setData(String result) {
		try {
			JSONArray ary = new JSONArray(result);
			// A full page is 15 rows, so a reply of 0 to 14 rows tells the list there is nothing
			// more to load.
			mPullListView.setHasMoreData(ary.length() >= 15);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				Quanzi quan = new Quanzi();
				// A row missing any key read here throws and ends the loop, with earlier rows kept
				// and the rest dropped.
				quan.setId(bean.getInt("id"));
				quan.setTitle(bean.getString("title"));
				quan.setIntro(bean.getString("intro"));
				quan.setPicture(bean.getString("picture"));
				quan.setMemCount(bean.getString("memCount"));
				quan.setTodayCount(bean.getString("todayCount"));
				mListItems.add(quan);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
