/*
 * Sends user feedback to the server configured under "IP". Tapping the publish icon checks the
 * text, shows a non-cancelable progress dialog, reads the user id and name from preferences and
 * POSTs them with the URL-encoded content. Success shows a thank-you toast and closes the screen,
 * while failure only dismisses the dialog, so the text stays for another try.
 */
package com.mb.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mb.util.Utils;

import java.net.URLEncoder;

/**
 * 意见反馈 
 */
public class Main_FeedBackActivity extends Quanzi_AbsActivity{
	@ViewInject(R.id.et_content)
	private EditText etContent;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	@ViewInject(R.id.comm_publish)
	private	ImageView imSend;
	private ProgressDialog dialog;
	private String ip;
	private String uid;
	private String username;
	@ViewInject(R.id.top_title)
	private LinearLayout ll_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_feedback);
		// Views must be injected before init, which reads ll_title, tvTitle and imSend.
		ViewUtils.inject(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		// The user cannot dismiss the dialog, so only the request callbacks close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		init();
	}
	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}
	public void setcolor()
	{
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}
	String objectKey=null;
	private void init() {
		ip = Utils.getNetConfigProperties().getProperty("IP");
		int	 color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		tvTitle.setText("意见反馈");
		imSend.setImageResource(R.drawable.send);
	}
	
	@OnClick(R.id.comm_publish)
	private void toPost(View v) {
		String content = etContent.getText().toString();
		// Only empty text is refused; whitespace-only text passes this check.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入您的反馈内容！", Toast.LENGTH_SHORT).show();
		}else {
			dialog.show();
			uid = Utils.SharedGet(this, "userId");
			username = Utils.SharedGet(this, "username");
			// If either value is missing, both are replaced: for example, id "12" with an empty
			// name is sent as "-1" and "none".
			if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(username)) {
				uid = "-1";
				username = "none";
			}
			String url = "http://" + ip
					+ "/MaBao/feedback/addFeedBack.shtml";
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("uid", uid);
			rp.addBodyParameter("content", URLEncoder.encode(content));
			rp.addBodyParameter("username", URLEncoder.encode(username));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Toast.makeText(Main_FeedBackActivity.this,
							"发送成功，感谢您的反馈", Toast.LENGTH_SHORT)
							.show();
					// finish does not destroy the activity at once, so the dialog can still be
					// dismissed on the next line.
					Main_FeedBackActivity.this.finish();
					dialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
				}
			});
		}
	}
	@OnClick(R.id.back)
	private void back(View v) {
		// Reports cancellation to a caller that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
