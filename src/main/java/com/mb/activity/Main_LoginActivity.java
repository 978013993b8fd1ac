/*
 * Login screen. It takes credentials from the form, or from preferences after a successful
 * registration, and POSTs them to member/login.shtml. On a "success" reply it copies the returned
 * user fields into shared preferences and finishes with result code 1. Every failure shows a toast
 * and leaves the screen open. When this screen is the task root, it first starts
 * ChooseStateActivity if no "zhuangTai" is stored, otherwise MainActivity.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.MainActivity;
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
import com.mb.my.activity.ChooseStateActivity;
import com.mb.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：成功后返回结果码 1（调用者据此重新读取 userId）
 */
public class Main_LoginActivity extends Activity {
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	@ViewInject(R.id.username_edit)
	private EditText etUser;
	@ViewInject(R.id.password_edit)
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		ViewUtils.inject(this);
		tvTitle.setText("登录");
		// The value stored under "color" must be a string Color.parseColor accepts, otherwise this
		// throws.
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
	}

	@OnClick({ R.id.back, R.id.login_button, R.id.tv_register, R.id.tv_findpwd })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), 0);
			break;
		case R.id.tv_findpwd:
			startActivity(new Intent(this, Main_FindPwdActivity.class));
			break;
		default:
			// Only login_button reaches the default branch, because the annotation binds just
			// these four ids. The username is trimmed, but the password is sent exactly as typed.
			login(etUser.getText().toString().trim(), etPwd.getText().toString());
		}
	}

	/** 注册成功后（已存 username/pwd/userId）直接登录 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, including backing out of registration, does nothing.
		if (resultCode == RESULT_OK) {
			login(Utils.SharedGet(this, "username"), Utils.SharedGet(this, "pwd"));
		}
	}

	private void login(String username, String pwd) {
		// Empty input stops here with a toast and sends no request.
		if (username.equals("") || pwd.equals("")) {
			toast("请输入用户名和密码");
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("username", username);
		rp.addBodyParameter("pwd", pwd);
		String url = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/MaBao/member/login.shtml";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A reply whose msg is not exactly "success" counts as wrong credentials. A
					// missing msg or missing user field throws into the generic failure toast. Any
					// fields already written before the missing one stay stored.
					if (!"success".equals(json.getString("msg"))) {
						toast("用户名或密码错误");
						return;
					}
					Utils.SharedPut(Main_LoginActivity.this, "userId", json.getString("uid"));
					Utils.SharedPut(Main_LoginActivity.this, "username", json.getString("username"));
					Utils.SharedPut(Main_LoginActivity.this, "nickname", json.getString("nickname"));
					Utils.SharedPut(Main_LoginActivity.this, "head_url", json.getString("avatar"));
					Utils.SharedPut(Main_LoginActivity.this, "bonus", json.getString("bonus"));
					toast("登录成功");
					loggedIn();
				} catch (JSONException e) {
					toast("登录失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				toast("网络不给力");
			}
		});
	}

	/** 作为任务根界面（退出登录后）时自己打开下一个界面 */
	private void loggedIn() {
		if (isTaskRoot()) {
			startActivity(new Intent(this, Utils.SharedGet(this, "zhuangTai").equals("") ? ChooseStateActivity.class
					: MainActivity.class));
		}
		// Callers test for 1, not RESULT_OK (-1). It is set even after this screen has started the
		// next one as task root.
		setResult(1);
		finish();
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
