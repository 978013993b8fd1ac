/*
 * Lists the user's records in a pull-to-refresh list beneath a swipeable calendar pager and a
 * vaccine fragment, fetching the records from the server one page at a time. Each gesture sets the
 * shared page number and mIsStart, then calls getInfo. Its callback ends the refresh animation,
 * clears mListItems when mIsStart is set, appends the parsed records and notifies the adapter,
 * which displays that same list.
 */
package com.mb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.mb.adpter.RecordAdapter;
import com.mb.bean.Record;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.ui.CalendarFragment;
import com.mb.ui.Vaccine_Fragment;
import com.mb.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends Quanzi_AbsActivity {
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	@ViewInject(R.id.comm_publish)
	ImageView imPublish;
	@ViewInject(R.id.none_text)
	private TextView tvNoText;
	@ViewInject(R.id.ll_title)
	private LinearLayout title;
	private String ip;
	private int page = 1;
	private String uid;
	/**
	 * True for a pull-down refresh, telling onSuccess to clear the list first; false for scroll
	 * loads, which append.
	 */
	private boolean mIsStart = false;
	private ArrayList<Record> mListItems;
	private PullToRefreshListView mPullListView;
	private ListView listview;
	private RecordAdapter mAdapter;
	public static int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		ViewUtils.inject(this);
		init();
		ViewPager pager = (ViewPager) findViewById(R.id.cal_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				return CalendarFragment.create(position);
			}

			// With twice the base page count and the pager started at the base page, equally many
			// pages lie on each side of the starting one.
			public int getCount() {
				return Utils.CALENDAR_BASE_PAGE * 2;
			}
		});
		pager.setCurrentItem(Utils.CALENDAR_BASE_PAGE);
		// After recreation the fragment manager restores the vaccine fragment, so adding it here
		// again would put a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.vaccine, new Vaccine_Fragment(this)).commit();
		}
	}

	public void setcolor() {
		// Parses the color string stored under "color", e.g. "#FF8800"; onResume calls this so a
		// changed color shows on return.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		title.setBackgroundColor(color);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setcolor();
	}

	private void init() {
		tvTitle.setText("记录");
		mListItems = new ArrayList<Record>();
		imPublish.setImageResource(R.drawable.cal_add);
		uid = Utils.SharedGet(this, "userId");
		ip = Utils.getNetConfigProperties().getProperty("IP");
		String head_url = Utils.SharedGet(this, "head_url");
		// Pull-up loading is off and load-on-scroll is on, so later pages load when the list is
		// scrolled to its end.
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		listview = mPullListView.getRefreshableView();
		mAdapter = new RecordAdapter(mListItems, this, head_url, options);
		listview.setAdapter(mAdapter);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page 1 with mIsStart true makes onSuccess replace the list rather than
						// append to it.
						page = 1;
						mIsStart = true;
						getInfo(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						mIsStart = false;
						getInfo(page);
					}
				});
		// Starts the first load through the same refresh path as a manual pull-down.
		mPullListView.doPullRefreshing(true, 200);
	}

	@OnClick({ R.id.comm_publish })
	public void toRecord(View v) {
		
		Intent intent = new Intent(this, Cal_RecordActivity.class);
		startActivityForResult(intent, 0);
	}

	private void getInfo(int page) {
		if (!TextUtils.isEmpty(uid)) {
			// The temp value is the current time, making each URL distinct so no cached response
			// is returned.
			String url = "http://" + ip + "/MaBao/record/getRecord.shtml?uid="
					+ uid + "&page=" + page + "&temp="
					+ System.currentTimeMillis();
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Both indicators are ended because this callback serves pull-down and
							// scroll loads alike.
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							if (mIsStart) {
								mListItems.clear();
							}
							setDate(responseInfo.result);
						}

						private void setDate(String result) {
							try {
								JSONArray json = new JSONArray(result);
								listview.setVisibility(View.VISIBLE);
								tvNoText.setVisibility(View.GONE);
								// The empty message appears only when the server returns no rows
								// and nothing is loaded yet; an empty later page keeps earlier
								// records visible.
								if (json.length() == 0 && mListItems.isEmpty()) {
									listview.setVisibility(View.GONE);
									tvNoText.setVisibility(View.VISIBLE);
									tvNoText.setText("您还没有添加过记录哦~");
								}
								// Fewer than 10 rows marks the last page: 7 rows on page 3, for
								// example, stop further scroll loading.
								if (json.length() < 10) {
									mPullListView.setHasMoreData(false);
								}
								for (int i = 0; i < json.length(); i++) {
									JSONObject bean = json.getJSONObject(i);
									// pic holds comma-separated image paths: "a.jpg,b.jpg" gives
									// two entries, and an empty string gives one empty entry.
									String[] picstr = bean.getString("pic")
											.split(",");
									ArrayList<String> pics = new ArrayList<String>();
									Record record = new Record();
									
									record.setContent(bean.getString("content"));
									record.setCreateTime(bean
											.getInt("createTime"));
									record.setId(bean.getInt("id"));
									record.setStrPics(bean.getString("pic"));
									for (int s = 0; s < picstr.length; s++) {
										pics.add(picstr[s]);
									}
									record.setPic(pics);
									record.setUid(bean.getInt("uid"));
									mListItems.add(record);
								}
							} catch (JSONException e) {
								// A bad row stops parsing there; rows added before it stay, and
								// the adapter is still notified below.
								e.printStackTrace();
							}
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(CalendarActivity.this, "网络不给力",
									Toast.LENGTH_SHORT).show();
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
						}
					});
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code, a cancel included, reloads the list from page 1.
		switch (resultCode) {
			case RESULT_OK:
				mPullListView.doPullRefreshing(true, 0);
				break;
	
			default:
				mPullListView.doPullRefreshing(true, 0);
				break;
		}
	}
	@OnClick(R.id.comm_back)
	public void back(View v) {
		finish();
	}
}
