/*
 * Registration screen: onCreate injects the title views, then initView reads the server IP, sets
 * up the three validation patterns and wires the sign-in button. The click handler checks its
 * rules in a fixed order (passwords match, then username, password and email patterns) and shows a
 * toast for the first rule that fails. Only when every check passes does checkReg POST the form.
 * getRegResult then reads the reply's "msg" field: it either reports an error or stores the
 * credentials in shared preferences and finishes with RESULT_OK.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.mb.my.activity.ChooseStateActivity;
import com.mb.util.Utils;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 * 
 */
public class RegisterActivity extends Activity {

	private EditText etUser, etPwd, etPwdAg, etEmail;

	private Pattern pattern;
	
	private String regexUser,regexPwd,regexEmail;
	
	private String ip;
	
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	
	@ViewInject(R.id.comm_title)
	TextView tvTitle;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_register);
		System.out.println("zhuce==");
		ViewUtils.inject(this);
		tvTitle.setText("注册");
		initView();
		setcolor();
		

	}
	public void setcolor(){
		
		// Color.parseColor throws IllegalArgumentException when the stored "color" value is not a
		// color string such as "#RRGGBB", so the preference must hold one before this screen
		// opens.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}
	
	private void initView() {
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// Two to fifteen characters, each a Latin letter, a digit or a CJK ideograph in the range
		// 4e00–9fa5: "ab" fits, while "a" (too short) and "ab_c" (underscore) do not.
		regexUser = "^[A-Za-z0-9\u4e00-\u9fa5]{2,15}$";
		// One letter or digit followed by 5 to 17 word characters, so a matching password is 6 to
		// 18 characters long; "a12345" fits, "_12345" does not.
		regexPwd = "[a-zA-Z0-9]\\w{5,17}";
		regexEmail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

		etUser = (EditText) findViewById(R.id.username_edit);
		etPwd = (EditText) findViewById(R.id.password_edit);
		etPwdAg = (EditText) findViewById(R.id.password_edit_ag);
		etEmail = (EditText) findViewById(R.id.email_edit);
		Button btn = (Button) findViewById(R.id.signin_button);
		btn.setOnClickListener(new MyOnClickListener());
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String username = etUser.getText().toString();
			String pwd = etPwd.getText().toString();
			String pwdAg = etPwdAg.getText().toString();
			String email = etEmail.getText().toString();
			// The password match is checked first, so a mismatch is reported even when the other
			// fields are also invalid.
			if (pwd.equals(pwdAg)) {

				boolean isUser = Utils.match(regexUser, username);

				boolean isPwd = Utils.match(regexPwd, pwd);
				boolean isEmail = Utils.match(regexEmail, email);
				if (isUser) {
					if (isPwd) {
						if (isEmail) {
							checkReg(username, pwd, email);
						} else {
							Toast.makeText(RegisterActivity.this, "无效的邮箱地址",
									100).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "密码格式错误", 100)
								.show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "用户名格式错误", 100)
							.show();
				}

			} else {
				Toast.makeText(RegisterActivity.this, "两次输入密码不一致", 100)
						.show();
			}
		}
	}

	/**
	 * 向服务器请求服务
	 * 
	 * @param username
	 * @param pwd
	 * @param email
	 */
	private void checkReg(final String username, final String pwd,
			final String email) {
		// The status string from Utils.parseStatus is appended unchanged as the URL's query
		// string.
		String cause=Utils.parseStatus(this);
		RequestParams rp = new RequestParams();
		// Only the username is URL-encoded before it is added as a body parameter; the password
		// and email are sent as typed.
		rp.addBodyParameter("username",URLEncoder.encode(username));
		rp.addBodyParameter("pwd", pwd);
		rp.addBodyParameter("email", email);
		String url = "http://"+ip+"/MaBao/member/reguser.shtml?"+cause;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The raw response body goes to getRegResult, together with the submitted
						// username and password so they can be saved on success.
						getRegResult(result, username, pwd);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure gets this one generic toast; the server's reply is
						// not inspected on this path.
						Toast.makeText(RegisterActivity.this, "网络不给力",
								Toast.LENGTH_SHORT).show();
					}
				});

		
	}

	/**
	 * 业务逻辑判断
	 * 
	 * @param res
	 * @param username
	 * @param pwd
	 */
	private void toReg(final int res, final String username, final String pwd) {
		// Maps a numeric result code: 2 saves the credentials and opens ChooseStateActivity, 0
		// means the name is taken, and any other value is treated as a failure.
		switch (res) {
		case 2:// 注册成功
			Toast.makeText(this, "注册成功,可以登录啦", Toast.LENGTH_SHORT).show();
			
			Utils.SharedPut(RegisterActivity.this, "username", username);
			Utils.SharedPut(RegisterActivity.this, "pwd", pwd);
			Utils.SharedPut(RegisterActivity.this, "userId", pwd);
			Utils.SharedPut(RegisterActivity.this, "nickname", username);
			
			toLogin();
			break;
		case 0:// 用户名已存在
			Toast.makeText(this, "用户名已存在!", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "注册失败,请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 返回上一界面
	 * 
	 * @param v
	 */
	@OnClick(R.id.back)
	private void back(View v) {
		this.finish();
	}

	/**
	 * 重去登录界面
	 */
	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseStateActivity.class);
		this.startActivity(intent);
	}

	private void getRegResult(final String msg, final String username, final String pwd) {
		try {
			final JSONObject result = new JSONObject(msg);
			// getString throws JSONException when the reply has no "msg" field, which sends
			// control to the catch block and its failure toast.
			final String res = result.getString("msg");
			
			// 如果返回值为erroruser，那么就是错误的用户
			if ("erroruser".equals(res)) {
				toast("用户名或者邮箱已存在");
			} else if ("errormsg".equals(res)) {
				toast("未知错误");
			} else {
				Utils.SharedPut(RegisterActivity.this, "username", username);
				Utils.SharedPut(RegisterActivity.this, "pwd", pwd);
				Utils.SharedPut(RegisterActivity.this, "userId", res);
				// RESULT_OK tells the calling activity that registration succeeded before this
				// screen closes.
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("注册失败,请稍后重试");
		}

	}

	/**
	 * 自己写的一个toast，方便代码思路清晰
	 * 
	 * @param text
	 */
	private void toast(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
