/*
 * Shows the chat thread between the signed-in user and one other member, and sends new messages
 * into it. init takes the partner's id from the launching intent and the user's own id, nickname
 * and avatar from shared settings, hooks the pull-to-refresh list to getMsgDetail and starts a
 * first refresh. Each response is parsed by setData into the list the adapter shares, with fetched
 * entries going to the top. send posts one message and, once the server answers, appends a local
 * copy at the bottom.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.mb.adpter.Main_MessageDetailListAdapter;
import com.mb.bean.PersonalMsg;
import com.mb.pulltorefresh.PullToRefreshBase;
import com.mb.pulltorefresh.PullToRefreshListView;
import com.mb.util.Utils;
import com.umeng.socialize.utils.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_MessageDetailActivity extends Activity {

	@ViewInject(R.id.ll_title)
	private LinearLayout title;

	private String ip;
	/**
	 * True until the first successful load, so only that load jumps the list to its newest row.
	 */
	private boolean mIsStart = true;

	private PullToRefreshListView mPullListView;

	private ListView mListView;

	/**
	 * Backing list owned by this activity and handed to the adapter by reference, so every add
	 * must be followed by notifyDataSetChanged.
	 */
	private List<PersonalMsg> mListItems;

	private Main_MessageDetailListAdapter mAdapter;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;

	private String fromid;

	private String uid;
	/**
	 * Page of history last asked for; it starts at 0, so the first pull-down asks for page 1 and
	 * each later pull-down asks for the next page.
	 */
	private int page = 0;

	@ViewInject(R.id.write_message)
	private EditText write_message;
	@ViewInject(R.id.send)
	private TextView send;
	/**
	 * fromname and fromavatar are the signed-in user's own nickname and avatar, toid is the
	 * partner's id, and message keeps the last text sent so the success callback can show it.
	 */
	String fromname, fromavatar, toid, message;

	/**
	 * 刷新时间格式化显示
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);

		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setcolor();
	}

	public void setcolor() {
		// The stored value must be a colour string that Color.parseColor accepts, such as
		// "#RRGGBB"; any other value makes it throw.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		title.setBackgroundColor(color);
		send.setBackgroundColor(color);

	}

	private void init() {
		Intent intent = getIntent();
		ip = Utils.getNetConfigProperties().getProperty("IP");

		uid = Utils.SharedGet(this, "userId");

		fromid = intent.getStringExtra("fromid");
		tvTitle.setText(intent.getStringExtra("fromname"));
		fromname = Utils.SharedGet(this, "nickname");
		fromavatar = Utils.SharedGet(this, "head_url");
		// The partner is the sender when reading history and the receiver when sending, so the
		// same id is posted under both names.
		toid = fromid;
		// 实例化数据
		mListItems = new ArrayList<PersonalMsg>();

		mPullListView = (PullToRefreshListView) findViewById(R.id.postslist);
		mPullListView.setScrollLoadEnabled(false);

		// 获取ListView对象
		mListView = mPullListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		mListView.setDivider(null);
		mListView.setFooterDividersEnabled(false);

		// 实例化适配器
		mAdapter = new Main_MessageDetailListAdapter(this, mListItems);
		mListView.setAdapter(mAdapter);

		// 设置监听事件
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉加载更早的消息
						page++;
						getMsgDetail(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉从第一页重新加载
						page = 1;
						getMsgDetail(page);
					}
				});

		// 首次启动下拉刷新
		mPullListView.doPullRefreshing(true, 200);

	}

	/**
	 * Reads one page of messages from the partner (fromid) to this user (toid) and feeds the
	 * result to setData; both refresh indicators are closed in either outcome because the same
	 * call serves pull-down and pull-up.
	 */
	private void getMsgDetail(int page) {
		String url = "http://" + ip + "/MaBao/chat/read_message.shtml";

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("fromid", fromid);
		rp.addBodyParameter("toid", uid);
		rp.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 下拉刷新完成
						mPullListView.onPullDownRefreshComplete();
						// 上拉加载更多完成
						mPullListView.onPullUpRefreshComplete();
						setData(responseInfo.result);
						mAdapter.notifyDataSetChanged();
						// 首次显示底部
						if (mIsStart) {
							// The newest message is the last row, so the first load scrolls to it.
							mListView.setSelection(mListItems.size() - 1);
							mIsStart = false;
						}
						setLastUpdateTime();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// the older page that failed is asked for again on the next pull
						Main_MessageDetailActivity.this.page--;
						Toast.makeText(Main_MessageDetailActivity.this,
								"网络不给力", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	/**
	 * Parses the response as a JSON array of message objects; any missing field or non-array body
	 * throws JSONException, which is only printed, leaving any items already added from that array
	 * in place.
	 */
	private void setData(String result) {
		Log.e(result);
		try {
			JSONArray ary = new JSONArray(result);
			// A page with fewer than 10 entries is treated as the oldest one, so pull-down is
			// switched off and no further pages are asked for.
			if (ary.length() < 10) {
				mPullListView.setPullRefreshEnabled(false);
			}
			for (int i = 0; i < ary.length(); i++) {

				JSONObject bean = ary.getJSONObject(i);
				PersonalMsg entity = new PersonalMsg();
				entity.setId(bean.getInt("id"));
				entity.setCreate_time(bean.getString("create_time"));
				entity.setFrom_avatar(bean.getString("from_avatar"));
				entity.setFrom_name(bean.getString("from_name"));
				entity.setFromid(bean.getString("fromid"));
				entity.setMessage(bean.getString("message"));
				entity.setState(bean.getInt("state"));
				entity.setToid(bean.getString("toid"));
				entity.setPid(bean.getString("pid"));
				// Inserting each item at index 0 reverses the array and puts it above what is
				// already shown: an array A,B,C in front of existing X,Y gives C,B,A,X,Y.
				mListItems.add(0, entity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * 格式化时间成字符串
	 */
	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.send)
	public void send(View v) {
		message = write_message.getText().toString();
		// Blank or whitespace-only input sends nothing.
		if (message.trim().length() == 0) return;
		String url = "http://" + ip + "/MaBao/chat/send_message.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("fromid", uid);
		rp.addBodyParameter("toid", fromid);
		rp.addBodyParameter("from_avatar", fromavatar);
		// URLEncoder.encode without a charset uses the platform default, and only message and
		// from_name are encoded; the avatar and ids go as they are.
		rp.addBodyParameter("message", URLEncoder.encode(message));
		rp.addBodyParameter("from_name", URLEncoder.encode(fromname));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						close();
						Toast.makeText(Main_MessageDetailActivity.this,
								"发送成功", Toast.LENGTH_SHORT).show();
						// The local copy has no id, create time or state, since none come back
						// from the send call; it only has to render in the adapter.
						PersonalMsg entity = new PersonalMsg();
						entity.setFrom_avatar(fromavatar);
						entity.setFrom_name(fromname);
						entity.setFromid(uid);
						entity.setMessage(message);
						entity.setToid(fromid);
						mListItems.add(entity);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						close();
						Toast.makeText(Main_MessageDetailActivity.this, "网络不给力",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Clears the input and, if the input method is active, toggles the soft keyboard, which hides
	 * it when it is showing.
	 */
	public void close() {

		write_message.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
