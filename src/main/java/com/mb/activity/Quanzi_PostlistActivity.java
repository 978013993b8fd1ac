/*
 * Shows one circle's posts in a pull-to-refresh list, under a header with the circle's photo,
 * faded background, name, member and post counts, and a join/leave button. onCreate reads the
 * circle id, picture and name from the intent, then init builds the list and header and requests
 * page 1. getPosts sends a GET request, and its callback passes the JSON to setData, which fills
 * the shared mListItems that the adapter displays. The refresh listeners and the HTTP callbacks
 * coordinate through mIsStart and page. Publishing requires the joined state and a stored user id,
 * and results from other screens trigger a refresh.
 */
package com.mb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.QuanPost_listAdapter;
import com.mb.bean.QuanziPost;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.ui.CircleImageView;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_PostlistActivity extends Activity {
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ImageView  imBackground,imIsAdd,imPublish;
	private CircleImageView imPhoto;
	private List<QuanziPost> mListItems;
	private QuanPost_listAdapter mAdapter;
	private LinearLayout ll_title;
	private BitmapUtils bitmapUtils;
	/**
	 * Formats only the last-updated label; a time of 14:07 on March 5 becomes "03-05 14:07".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());

	/**
	 * True when the pending response should replace the list (initial load or pull down), false
	 * when it appends the next page; both HTTP callbacks read it.
	 */
	private boolean mIsStart = true;
	private TextView tvMemcount, tvPostcount, tvQuanName, tvTitle;
	private String qid, pic, quanName, ip, uid;
	/**
	 * One-based page number sent to the server; it is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page;
	/**
	 * Set from the server's isfollow field and by the join button; publish checks it.
	 */
	private boolean isAdd; //是否已加入此圈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_posts);
		page = 1;
		// 接收消息
		Intent it = getIntent();
		// qid goes into every request URL and is passed on to the detail and publish screens.
		qid = it.getStringExtra("qid");
		pic = it.getStringExtra("pic");
		quanName = it.getStringExtra("quanName");
		uid = Utils.SharedGet(this, "userId");
		// Binds the @OnClick methods back and publish, so it must run after setContentView.
		ViewUtils.inject(this);
		init();
	}
	@Override
    protected void onResume() {
        setcolor();
        // The shared flag is cleared after the refresh starts, so each time it is set to 1 it
        // causes one refresh.
        if(Utils.is_reply==1){
        	mPullListView.doPullRefreshing(true, 0);
        	Utils.is_reply=0;
        }
		super.onResume();
	}
	public void setcolor(){
		// Runs on every resume, so a colour stored while another screen was open is applied on
		// return; parseColor throws if the stored string is not a colour.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}
	@SuppressLint("NewApi")
	private void init() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		bitmapUtils = new BitmapUtils(this);
		LayoutInflater mInflater = LayoutInflater.from(this);
		tvTitle=(TextView) findViewById(R.id.comm_title);
		tvTitle.setText("圈子详情");
		imPublish = (ImageView) findViewById(R.id.comm_publish);
		imPublish.setImageResource(R.drawable.p_icon);
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// More posts are loaded through scroll-loading rather than a pull-up gesture.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListItems = new ArrayList<QuanziPost>();
		// The adapter holds this same list instance; setData changes it in place, so it must not
		// be reassigned.
		mAdapter = new QuanPost_listAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(1);
		mListView.setAdapter(mAdapter);
		// 引入头部
		View headerView = mInflater.inflate(R.layout.quan_heaherview,
				mListView, false);
		imPhoto = (CircleImageView) headerView.findViewById(R.id.im_photo);
		imBackground = (ImageView) headerView.findViewById(R.id.ll_background);
		imIsAdd = (ImageView) headerView.findViewById(R.id.isadd);
		imIsAdd.setOnClickListener(new MyOnClickListener());
		tvMemcount = (TextView) headerView.findViewById(R.id.tv_mem);
		tvPostcount = (TextView) headerView.findViewById(R.id.tv_post);
		tvQuanName = (TextView) headerView.findViewById(R.id.tv_quanname);
		// 设置头像，背景、名称
		bitmapUtils.display(imPhoto, pic);
		// The background is drawn at alpha 160 out of 255, about 63% opaque; if loading fails, it
		// stays empty.
		bitmapUtils.display(imBackground, pic, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				((ImageView) container).setImageBitmap(bitmap);
				// 背景透明显示
				((ImageView) container).setImageAlpha(160);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
			}
		});

		tvQuanName.setText(quanName);

		// The header takes position 0, so parent.getAdapter() below is the header-aware adapter;
		// getItem returns null for the header, and the null check ignores header clicks.
		mListView.addHeaderView(headerView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				QuanziPost post = (QuanziPost) parent.getAdapter().getItem(position);

				if (post != null) {
					toDetail(post);
				}
			}

			private void toDetail(QuanziPost net) {
				// Concatenating with "" turns the id into a string, because the detail screen
				// receives all three values as string extras.
				String pid = net.getId() + "";
				String title = net.getTitle() + "";
				Intent it = new Intent();
				it.setClass(Quanzi_PostlistActivity.this,
						Quanzi_PostDetailActivity.class);
				it.putExtra("pid", pid);
				it.putExtra("qid", qid);
				it.putExtra("title", title);
				startActivity(it);
			}
		});
		// 下拉刷新和上拉加载事件
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts at page 1 and marks the response to replace the
						// list.
						mIsStart = true;
						page = 1;
						getPosts(qid, page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number is raised before the request; onFailure lowers it again.
						mIsStart = false;
						page = page + 1;
						getPosts(qid, page);
					}
				});

		// mIsStart starts as true, so this first response replaces the empty list.
		getPosts(qid, page);
		setLastUpdateTime();

	}

	/*
	 * 获取帖子
	 */
	private void getPosts(String qid, int page) {
		String tempid;
		// A missing login sends uid -1.
		if ("".equals(uid)) {
			tempid = "-1";
		} else {
			tempid = uid;
		}
		Date date = new Date();
		// The timestamp in temp makes each request URL distinct, even for the same page.
		String path = "http://" + ip + "/MaBao/quanzipost/getposts.shtml?qid="
				+ qid + "&uid=" + tempid + "&page=" + page + "&temp="
				+ date.getTime();
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, path,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both indicators are ended because the response does not record whether a
						// pull down or a load-more started the request.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						if (mIsStart) {
							// removeAll on itself empties the list in place, which keeps the
							// adapter's reference valid.
							mListItems.removeAll(mListItems);
						}
						setData(responseInfo.result);
						mAdapter.notifyDataSetChanged();
						setLastUpdateTime();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// Only a failed load-more rolls back: if a request for page 3 fails, page
						// returns to 2, so the next scroll asks for 3 again.
						if (!mIsStart) {
							Quanzi_PostlistActivity.this.page--;
						}
						Toast.makeText(Quanzi_PostlistActivity.this, "网络不给力",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void setData(String result) {
		try {
			JSONObject jsonobj = new JSONObject(result);

			// A missing key throws JSONException, which the catch below handles; the header counts
			// and follow state are refreshed from every page's response.
			JSONArray ary = jsonobj.getJSONArray("posts");
			String isfollow = jsonobj.getString("isfollow");
			String memCount = jsonobj.getString("quanMemCount");
			String postCount = jsonobj.getString("quanPostCount");
			tvMemcount.setText(memCount);
			tvPostcount.setText(postCount);
			// Any value other than "no" counts as joined.
			if ("no".equals(isfollow)) {
				imIsAdd.setImageResource(R.drawable.quan_add);
				isAdd = false;
			} else {
				imIsAdd.setImageResource(R.drawable.quan_sub);
				isAdd = true;
			}

			// A page with fewer than 15 posts is treated as the last one; for example, 9 posts
			// turns further loading off.
			if (15 > ary.length()) {
				mPullListView.setHasMoreData(false);
			}

			JSONObject bean = null;
			// If a field is missing partway through, the posts already added stay in the list, and
			// the adapter is still notified.
			for (int i = 0; i < ary.length(); i++) {

				bean = ary.getJSONObject(i);
				QuanziPost entity = new QuanziPost();
				entity.setUid(bean.getLong("uid"));
				entity.setId(bean.getInt("id"));
				entity.setrPid(bean.getInt("rPid"));
				entity.setUserName(bean.getString("username"));
				entity.setrUsername(bean.getString("rUsername"));
				entity.setTitle(bean.getString("title"));
				entity.setContent(bean.getString("content"));
				entity.setReplyCount(bean.getString("replyCount"));
				// The server sends times in seconds, and appending "000" as text multiplies by
				// 1000, so "1700000000" becomes 1700000000000 milliseconds.
				entity.setCreateTime(Long.parseLong(bean
						.getString("createTime") + "000"));
				entity.setUpdateTime(Long.parseLong(bean
						.getString("updateTime")+ "000"));
				entity.setAvatar(bean.getString("avatar"));
				entity.setIf_jiajing(bean.getString("if_jiajing"));
				entity.setIf_zhiding(bean.getString("if_zhiding"));
				entity.setPic(bean.getString("pic"));
				entity.setQid(qid);
				mListItems.add(entity);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.comm_back)
	private void back(View view) {
		this.finish();
	}

	/**
	 * 发表帖子
	 * 
	 * @param view
	 */
	@OnClick(R.id.comm_publish)
	private void publish(View view) {
		// The joined state is checked first; uid is then read again from preferences, because a
		// login may have happened since the screen opened.
		if(!isAdd){
			Toast.makeText(this, "请先加入圈子", Toast.LENGTH_SHORT).show();
		}else{
			uid = Utils.SharedGet(this, "userId");
			if(TextUtils.isEmpty(uid)){
				isLogin();
			}else{
				Intent it = new Intent(this,Quanzi_PublishActivity.class);
				it.putExtra("qid", qid);
				it.putExtra("uid", uid);
				// The result is handled in onActivityResult, which looks only at resultCode, not
				// requestCode.
				startActivityForResult(it, 0);
			}
		}
		
	}
	
	//刷新当前页码
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        // RESULT_OK refreshes the list; result code 1 also reloads the stored user id before
	        // refreshing, so later requests carry it.
	        switch (resultCode) { // resultCode为回传的标记  
	            case RESULT_OK:
	            	mPullListView.doPullRefreshing(true, 0);
	            	break;  
	            case 1: 
	            	uid = Utils.SharedGet(this, "userId");
	            	mPullListView.doPullRefreshing(true, 0);
	            	break;  
	            default:  
	                break;  
	        }  
	    }  
	 
	 
	 public void isLogin(){
			//执行登录操作，检验用户信息
			new AlertDialog.Builder(this).setTitle("登陆后才能使用这个功能哦~").setPositiveButton("登录", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it=new Intent(Quanzi_PostlistActivity.this, Main_LoginActivity.class);
					startActivityForResult(it, 0);
				}}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}}).show();
		}
	 
	//顶头按钮的监听事件
		class MyOnClickListener implements View.OnClickListener {   
		
			@Override
		    public void onClick(View arg0) {   
		    	// The user id is read again on each tap, so a login finished on another screen is
		    	// used without recreating this one.
		    	uid = Utils.SharedGet(Quanzi_PostlistActivity.this, "userId");
				if(TextUtils.isEmpty(uid)){
					isLogin();
				}else{
					Date date = new Date();
					String path = "http://" + ip + "/MaBao/quanzi/followquan.shtml?qid="
							+ qid + "&uid=" + uid + "&temp=" + date.getTime();
					HttpUtils http = new HttpUtils();

					// The same request is sent whether the user is joining or leaving; the
					// response text decides which state is shown.
					http.send(HttpRequest.HttpMethod.GET, path,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Any response containing "followed" is treated as joined;
									// every other successful response is treated as left.
									if(responseInfo.result.contains("followed")){ //加入成功
										imIsAdd.setImageResource(R.drawable.quan_sub);
										isAdd = true;
										Toast.makeText(Quanzi_PostlistActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
									}else{
										imIsAdd.setImageResource(R.drawable.quan_add);  //退出成功
										isAdd = false;
										Toast.makeText(Quanzi_PostlistActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// On failure, the icon and isAdd stay as they were.
									Toast.makeText(Quanzi_PostlistActivity.this, "网络不给力",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
		        
		    }   
		 
		}  
	 
}
