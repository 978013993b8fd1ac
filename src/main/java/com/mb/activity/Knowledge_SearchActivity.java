/*
 * Runs a keyword search for articles on the server configured under "IP". The results appear a
 * page at a time in a pull-to-refresh list, and each row opens Knowledge_ArticleActivity. A button
 * search stores the query in str, resets page to 1 and calls getSearchRes; pulling up increments
 * page and calls it again. The shared response callback uses mIsStart to decide whether to replace
 * or append, setData parses the JSON array into ArticleTitle items, and the adapter is then
 * notified.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mb.adpter.KnowLedge_ListAdapter;
import com.mb.bean.ArticleTitle;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 知识搜索
 */
public class Knowledge_SearchActivity extends Activity {
	@ViewInject(R.id.search_title)
	private LinearLayout title;
	@ViewInject(R.id.et_search)
	private EditText etSearch;
	@ViewInject(R.id.im_search)
	private ImageView imSearch;
	@ViewInject(R.id.lv_reslist)
	private PullToRefreshListView mPullListView;
	private ArrayList<ArticleTitle> mListItems;
	private KnowLedge_ListAdapter mAdapter; //适配器
	private ListView mListView;
	private String ip;
	/**
	 * Query from the last button search; pull-up pages reuse it, so paging continues that search
	 * even if the edit box has changed since.
	 */
	private String str;
	private int page; //当前页
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	/**
	 * True when the next response should replace the list, false when it should be appended to it.
	 */
	private boolean mIsStart = true; //是否从第一页重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_search);
		init();
	}
	/**
	 * Reapplied on each resume from the saved "color" preference; Color.parseColor throws if that
	 * string is not a color.
	 */
	public void setcolor()
	{
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		title.setBackgroundColor(color);
	}
	private void init() {
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// Injection fills the @ViewInject fields, so it must run before any of them, starting with
		// mPullListView below, are used.
		ViewUtils.inject(this);
		mListItems = new ArrayList<ArticleTitle>();
		mAdapter = new KnowLedge_ListAdapter(this, mListItems);
		// Hidden until a search returns at least one result, which also keeps pull-up paging from
		// running before str has been set.
		mPullListView.setVisibility(View.GONE);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(Knowledge_SearchActivity.this, Knowledge_ArticleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", (Serializable) mListItems.get(position));
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		/**
		 * 下拉刷新和上拉加载更多
		 */
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				page = 1;
				getSearchRes(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request and stepped back by onFailure: with page 3 shown, a
				// pull-up asks for 4, and a failure returns it to 3 so the next pull retries 4.
				mIsStart = false;
				page++;
				getSearchRes(page);
			}
		});
		// 控制是否允许下拉刷新
		mPullListView.setPullRefreshEnabled(false);
		// 控制是否允许滚动加载更多
		mPullListView.setScrollLoadEnabled(true);
	}
	
	@OnClick(R.id.im_search)
	private void toSearch(View v) {
		str = etSearch.getText().toString();
		if (!str.trim().equals("")) {
			mIsStart = true;
			page = 1;
			getSearchRes(page);
		}else {
			Toast.makeText(this, "请输入查询内容！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setcolor();
	}
	
	private void getSearchRes(int page) {
		String url = "http://" + ip
				+ "/MaBao/article/searcharticle.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("str", URLEncoder.encode(str.trim()));
		rp.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both indicators are reset because this one callback serves pull-down, pull-up
				// and button searches.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// An empty first page hides the list; an empty later page instead reaches setData,
				// whose zero-length array turns off further loading.
				if (mIsStart && responseInfo.result.equals("[]")) {
					Toast.makeText(Knowledge_SearchActivity.this, "无结果！", Toast.LENGTH_SHORT).show();
					mPullListView.setVisibility(View.GONE);
				}else {
					if (mPullListView.getVisibility() == View.GONE) {
						mPullListView.setVisibility(View.VISIBLE);
					}
					//从第一页加载时清空列表
					if (mIsStart) {
						// Clears the list so a new search replaces the old results rather than
						// following them.
						mListItems.removeAll(mListItems);
					}
					setData(responseInfo.result);
					mAdapter.notifyDataSetChanged();
					setLastUpdateTime();
				}
			}
			@Override
			public void onStart() {

			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Only a pull-up advanced page, so only that case is rolled back; the qualified
				// name is needed because the parameter page shadows the field.
				if (!mIsStart) {
					Knowledge_SearchActivity.this.page--;
				}
				Toast.makeText(Knowledge_SearchActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void setData(String titleJson) {
		try {
			JSONArray ary = new JSONArray(titleJson);
			// Fewer than 15 entries marks the last page: 9 items turns loading off, while 15 items
			// leaves it as it was.
			if (ary.length() < 15) {
				mPullListView.setHasMoreData(false);
			}
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				ArticleTitle entity = new ArticleTitle();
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
	
	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}
}
