/*
 * Searches circle posts by keyword and lists the matches with paging. toSearch resets to page 1
 * and calls getSearchRes, which POSTs the trimmed, URL-encoded keyword and the page number.
 * Scrolling to the bottom loads the next page through the same call. mIsStart tells the response
 * handler whether to replace or append rows, and setData parses the JSON array into QuanziPost
 * rows. Tapping a row opens Quanzi_PostDetailActivity with that post's pid and qid.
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
import com.mb.adpter.QuanPost_listAdapter;
import com.mb.bean.QuanziPost;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_SearchActivity extends Activity{
    @ViewInject(R.id.im_search)
    private ImageView imSearch;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.lv_reslist)
    private PullToRefreshListView mPullListView;
    @ViewInject(R.id.search_title)
    private LinearLayout title;
    private QuanPost_listAdapter mAdapter;
    private String ip;
    private ArrayList<QuanziPost> mListItems;
    private ListView mListView;
    /**
     * Current page number; a pull-up increments it before the request and onFailure rolls it back.
     */
    private int page;
    /**
     * The last submitted keyword, reused for every page so paging continues the same search even
     * if the box text is edited.
     */
    private String str;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
            Locale.getDefault());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.quan_search);
	init();
    }

    private void init() {
	ip = Utils.getNetConfigProperties().getProperty("IP");
	// Must run before any injected view field below is used.
	ViewUtils.inject(this);
	mListItems = new ArrayList<QuanziPost>();
	mAdapter = new QuanPost_listAdapter(this, mListItems);
	// Stays hidden until a search returns at least one row.
	mPullListView.setVisibility(View.GONE);
	mListView = mPullListView.getRefreshableView();
	mListView.setAdapter(mAdapter);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		String pid = mListItems.get(position).getId() + "";
		String qid = mListItems.get(position).getQid();
		Intent intent = new Intent();
		intent.setClass(Quanzi_SearchActivity.this,
			Quanzi_PostDetailActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("qid", qid);
		startActivity(intent);
	    }
	});
	
	// Pull-down restarts at page 1 and replaces rows; pull-up appends the next page. Only the
	// second is reachable, because pull-down is disabled below.
	mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                page = 1;

                getSearchRes(page);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
        	mIsStart = false;
                page++;
               
                getSearchRes(page);
            }
        });
        
        // Loading is triggered by scrolling to the end of the list rather than by a pull gesture.
        mPullListView.setPullRefreshEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
    }

    @OnClick(R.id.im_search)
    private void toSearch(View v) {
	str = etSearch.getText().toString();
	if (!str.trim().equals("")) {
	    // 新的搜索从第一页开始，并替换旧结果
	    mIsStart = true;
	    page = 1;
	    getSearchRes(1);
	} else {
	    Toast.makeText(this, "请输入查询内容！", Toast.LENGTH_SHORT).show();
	}
    }

    private void getSearchRes(int page) {
	String url = "http://" + ip + "/MaBao/quanzipost/searchPost.shtml";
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
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		// An exact "[]" body means no rows: a later page only ends paging, a first page hides the list.
		if (!mIsStart && responseInfo.result.equals("[]")) {
		    mPullListView.setHasMoreData(false);
		} else if (responseInfo.result.equals("[]")) {
		    Toast.makeText(Quanzi_SearchActivity.this, "无结果！",
			    Toast.LENGTH_SHORT).show();
		    mPullListView.setVisibility(View.GONE);
		    
		} else {
		    if (mPullListView.getVisibility() == View.GONE) {
			mPullListView.setVisibility(View.VISIBLE);
		    }
		    // A first-page response replaces the old rows; removeAll on the list itself empties it
		    // before the new rows are parsed.
		    if (mIsStart) {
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
		// For example, a failed request for page 2 sets page back to 1, so the next scroll load
		// asks for page 2 again.
		if (!mIsStart) {
			Quanzi_SearchActivity.this.page--;
		}
		Toast.makeText(Quanzi_SearchActivity.this, "网络不给力",
			Toast.LENGTH_SHORT).show();
	    }
	});
    }
 // title
    public void setcolor() {
	int color = Color.parseColor(Utils.SharedGet(this, "color")); 
	title.setBackgroundColor(color);
    }
    @Override
    protected void onResume() {
	super.onResume();
	setcolor();
    }
    /**
     * True for first-page requests and false for appended pages; read by the response handlers.
     */
    private boolean mIsStart = true;
    private void setData(String result) {
	try {
	    JSONArray ary = new JSONArray(result);
	    // A page of fewer than 15 rows is taken as the last one. A full page of 15 leaves paging
	    // on, and a following "[]" ends it.
	    if (ary.length() < 15) {
		mPullListView.setHasMoreData(false);
	    }
	    for (int i = 0; i < ary.length(); i++) {
		// Search rows carry no image list; each entry gets its own empty list.
		ArrayList<String> pics = new ArrayList<String>();
		JSONObject bean = ary.getJSONObject(i);
		QuanziPost entity = new QuanziPost();
		entity.setId(bean.getInt("id"));
		entity.setrPid(bean.getInt("rPid"));
		entity.setUserName(bean.getString("username"));
		entity.setrUsername(bean.getString("rUsername"));
		entity.setTitle(bean.getString("title"));
		entity.setContent(bean.getString("content"));
		// The server sends seconds; appending "000" turns them into milliseconds as text, e.g.
		// "123" becomes 123000.
		entity.setCreateTime(Long.parseLong(bean.getString("createTime")
			+ "000"));
		entity.setReplyCount(bean.getString("replyCount"));
		entity.setAvatar(bean.getString("avatar"));
		entity.setIf_jiajing(bean.getString("if_jiajing"));
		entity.setIf_zhiding(bean.getString("if_zhiding"));
		entity.setPic(bean.getString("pic"));
		entity.setPics(pics);
		entity.setQid(bean.getString("qid"));
		entity.setUid(bean.getLong("uid"));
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
	// A time of 0 yields an empty label instead of a formatted date.
	return (0 == time) ? "" : mDateFormat.format(new Date(time));
    }
    
    @OnClick(R.id.back)
    private void back(View v){
	finish();
    }
}
