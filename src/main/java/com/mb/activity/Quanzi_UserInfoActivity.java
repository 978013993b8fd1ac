/*
 * Shows another member's profile: the viewed member's id and name come from the launching intent,
 * the signed-in user's id comes from shared preferences, and one GET request fills the avatar,
 * counts, location and follow label. Buttons on the page open the follow and fans lists,
 * messaging, and that member's posts and circles, or toggle following. Actions that need an
 * account open a login prompt when no user id is stored. onResume reloads the user id, so a login
 * started from that prompt takes effect once this screen is back in front, and it recolors the
 * title bar from the stored color.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_UserInfoActivity extends Activity {
	
	/**
	 * username and id describe the viewed member; uid is the viewer's stored id and is empty when
	 * not logged in; ip is the server host that begins every request URL.
	 */
	private String username, id, uid, ip;
	/**
	 * Only this field is bound by annotation; initView looks up the other views by id.
	 */
	@ViewInject(R.id.tv_position_detail)
	private TextView tvPosition;//地址
	private TextView tvFollowcount;//关注数
	private TextView tvFanscount;//粉丝数
	private TextView tvFollow;//关注
	private TextView title;
	private ImageView toPost;
	private TextView tvPostCount;//帖子数量
	private TextView tvReplyCount;//评论数量
	private ImageView imPhoto;//头像
	private RelativeLayout llPost;//发表帖子
	private RelativeLayout llQuan;//回复帖子
	private BitmapUtils bitmapUtils;
	private ProgressDialog dialog;
	private LinearLayout ll_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_userinfo);
		// Injection must follow setContentView so the @ViewInject field and the @OnClick methods
		// can find their views.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		ip=Utils.getNetConfigProperties().getProperty(
				"IP");
		username = intent.getStringExtra("username");
		id = intent.getStringExtra("id");
		uid=Utils.SharedGet(this, "userId");
		// initView must run before getUserInfo, because the response handler writes into the views
		// and uses the bitmapUtils that initView creates.
		initView();
		getUserInfo();
	}
	@Override
	protected void onResume() {
		uid=Utils.SharedGet(this, "userId");
		setcolor();
		super.onResume();
	}
	public void setcolor() {
		// The stored string must be in a form Color.parseColor accepts, such as #RRGGBB, or the
		// call throws.
		int color= Color.parseColor(Utils.SharedGet(this,
				"color"));
		ll_title.setBackgroundColor(color);
	}
	private void initView() {
		
		ll_title=(LinearLayout)findViewById(R.id.ll_title);
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中。。。");
		bitmapUtils=new BitmapUtils(this);
		tvFollowcount=(TextView) findViewById(R.id.followcount);
		tvFanscount=(TextView) findViewById(R.id.fanscount);
		tvFollow=(TextView) findViewById(R.id.tv_follow);
		title=(TextView) findViewById(R.id.comm_title);
		toPost=(ImageView) findViewById(R.id.comm_publish);
		tvPostCount=(TextView) findViewById(R.id.posted_count);
		tvReplyCount=(TextView) findViewById(R.id.reply_count);
		imPhoto=(ImageView)findViewById(R.id.user_photo);
		llPost=(RelativeLayout) findViewById(R.id.user_posted);
		llQuan=(RelativeLayout) findViewById(R.id.hisquan);
		title.setText(username);
	}
	private void getUserInfo() {
		String tempId = null;
		// An anonymous viewer is sent as uid -1, so the query always carries a uid parameter.
		if (TextUtils.isEmpty(uid)) {
			tempId="-1";
		}else {
			tempId = uid;
		}
		Date date=new Date();
		// The current time in milliseconds is appended so that repeated requests never produce the
		// same URL.
		String url="http://"+ip+"/MaBao/member/userinfo.shtml?hisUid="+id+"&uid="+tempId+"&date="+date.getTime();
		System.out.println(url);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				setData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Quanzi_UserInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void setData(String result) {
		try {
			// getString throws on any missing key, which stops the fill there: fields set before
			// that key keep their new values, and the click listeners below are never attached.
			JSONObject bean=new JSONObject(result);
			bitmapUtils.display(imPhoto, bean.getString("avatar"));
			String postCount=bean.getString("postCount");
			String replyCount=bean.getString("replyCount");
			// Only the exact value "yes" changes the label; any other value leaves the layout's
			// default text.
			if ("yes".equals(bean.getString("isFollow"))) {
				tvFollow.setText("取消关注");
			}
			tvFollowcount.setText(bean.getString("followcount"));
			tvFanscount.setText(bean.getString("fanscount"));
			String province = bean.getString("province");
			String city = bean.getString("city");
			// Worked cases: province "none" shows the fixed default; both empty shows the default;
			// an empty province with city "X" fails every test and shows " X".
			if ((TextUtils.isEmpty(province)&&TextUtils.isEmpty(city))||"none".equals(province)||"none".equals(city)) {
				tvPosition.setText("山东省 济南市");
			} else {
				tvPosition.setText(province + " " + city);
			}
			tvPostCount.setText(postCount);
			tvReplyCount.setText(replyCount);
			// The tags tell MyOnClickListener which screen to open.
			llPost.setTag("1");
			llQuan.setTag("2");
			llPost.setOnClickListener(new MyOnClickListener());
			llQuan.setOnClickListener(new MyOnClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}
	@OnClick(R.id.tv_follow)
	private void follow(View v) {
		// The self-follow check comes first and the login check second; only a signed-in user
		// viewing someone else reaches the request.
		if (uid.equals(id)) {
			Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			Date date=new Date();
			dialog.show();
			// The same URL is sent whatever the current label says; the new label is decided only
			// by the response text.
			String url="http://"+ip+"/MaBao/member/tofollow.shtml?uid="+uid+"&followuid="+id+"&date="+date.getTime();
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Any body containing the substring "follwed" shows the unfollow label, and
					// any other body shows the follow label.
					if (responseInfo.result.contains("follwed")) {
						tvFollow.setText("取消关注");
					} else {
						tvFollow.setText("关注此人");
					}
					// The dialog is dismissed on both success and failure, so it never stays on
					// screen after a reply.
					dialog.dismiss();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					Toast.makeText(Quanzi_UserInfoActivity.this, "网络错误,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	@OnClick(R.id.tv_msg)
	private void msg(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		}else {
			Intent intent=new Intent(Quanzi_UserInfoActivity.this,Main_MessageDetailActivity.class);
			intent.putExtra("fromid", id);
			intent.putExtra("fromname", username);
			startActivity(intent);
		}
	}
	@OnClick(R.id.tv_followcount)
	private void tvFollow(View v) {
		// The type extra is both the title of the list screen and the value it compares to choose
		// the follow list over the fans list.
		Intent intent=new Intent(this,Quanzi_UserListActivity.class);
		intent.putExtra("type", "关注");
		intent.putExtra("id", id);
		startActivity(intent);
	}
	@OnClick(R.id.tv_fanscount)
	private void tvFans(View v) {
		Intent intent=new Intent(this,Quanzi_UserListActivity.class);
		intent.putExtra("type", "粉丝");
		intent.putExtra("id", id);
		startActivity(intent);
	}
	/**
	 * The positive button starts the login screen with request code 0, and the cancel button only
	 * closes the dialog.
	 */
	public void isLogin() {
		//弹出确认登录对话框
		new AlertDialog.Builder(this)
		.setTitle("登陆后才能使用这个功能哦~")
		.setPositiveButton("登录",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(Quanzi_UserInfoActivity.this,Main_LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	} 
	/**
	 * Tag "1" opens the member's posts; any other tag opens the member's circles.
	 */
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if ("1".equals(tag)) {
				Intent intent=new Intent(Quanzi_UserInfoActivity.this,Quanzi_UserPostActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}else {
				Intent intent=new Intent(Quanzi_UserInfoActivity.this,Quanzi_UserQuanActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	}
}
