/*
 * Asks the server configured under "IP" to send a password-reset link for a username. The back and
 * find buttons share one click handler that dispatches on view id. toFindPwd checks the trimmed
 * name, shows a non-cancelable dialog and POSTs the name. On success the dialog closes and the
 * "msg" value in the JSON reply picks one of three toasts, while a network failure logs the error
 * and shows a connection toast.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 找回密码
 */
public class Main_FindPwdActivity extends Activity {
	@ViewInject(R.id.btn_findpwd)
	private Button btFindPwd;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	@ViewInject(R.id.username_edit)
	private EditText etUsername; //用户名
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_findpwd);
		// Injection has to come before init and setcolor, which use tvTitle and ll_title.
		ViewUtils.inject(this);
		init();
		setcolor();
	}
	
	public void setcolor()
	{
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}
	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		// Neither back nor an outside touch closes the dialog, so only the request callbacks
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		tvTitle.setText("找回密码");
	}
			
	@OnClick({R.id.back, R.id.btn_findpwd})
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_findpwd:
			toFindPwd();
			break;
		}
	}

	private void toFindPwd() {
		String username = etUsername.getText().toString().trim();
		// Leading and trailing spaces were already removed above, so blank input gets the prompt.
		if (TextUtils.isEmpty(username.trim())) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		}else {
			dialog.show();
			String ip = Utils.getNetConfigProperties().getProperty("IP");
			String url = "http://"
					+ ip + "/MaBao/member/findpwd.shtml";
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("username", username);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e(responseInfo.result);
					// The dialog is closed before parsing, so a bad reply cannot leave it showing.
					dialog.dismiss();
					partJson(responseInfo.result);
				}
				
				private void partJson(String result) {
					try {
						JSONObject jObj = new JSONObject(result);
						// getString throws if "msg" is absent; the catch below then only prints
						// the trace, and no toast appears.
						String res = jObj.getString("msg");
						if ("erroruser".equals(res)) {
							Toast.makeText(Main_FindPwdActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
						}else if ("erroremail".equals(res)) {
							Toast.makeText(Main_FindPwdActivity.this, "用户未填写正确的邮箱", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(Main_FindPwdActivity.this, "已发送链接至您注册时邮箱", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("error:", error.toString());
					Toast.makeText(Main_FindPwdActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
		}
	}
}
