/*
 * Collects an applicant's real name, phone, address, baby birthday and a sex or birth-type choice,
 * then POSTs them to the server with the shiyongId, shiName and username taken from the starting
 * intent. onCreate injects the views, stores the intent extras and prefills phone and address from
 * the local cache. The two picker dialogs write straight into the birthday and sex TextViews that
 * the submit handler later reads. Submission checks that all five fields are filled, sends the
 * request, and uses the JSON reply's msg to choose which toast to show before the screen closes.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiYong_inputInfo extends Activity {
	private String zhenShiName;
	private String phone;
	private String address;
	private String bbday;
	private String bbsex;
	private String userId;
	private String url;
	private String shiyongId;
	@ViewInject(R.id.address)
	private EditText eaddress;
	@ViewInject(R.id.phone)
	private EditText ephone;
	@ViewInject(R.id.baoBaoShengRi)
	TextView baoBaoShengRi;
	@ViewInject(R.id.xingBie)
	TextView xingBie;
	@ViewInject(R.id.zhenShiName)
	private EditText ezhenShiName;
	/**
	 * Set to the current time in onCreate; it only supplies the date picker's starting year, month
	 * and day.
	 */
	private Calendar calendar;// 获取日历
	private String message;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	private String shiName;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiyong_inputinfo);
		ViewUtils.inject(this);
		calendar = Calendar.getInstance();
		tvTitle.setText("申请试用");
		shiyongId = getIntent().getStringExtra("shiyongId");
		shiName = getIntent().getStringExtra("shiName");
		username = getIntent().getStringExtra("username");
		// 得到本地缓存数据
		String mobile = Utils.SharedGet(this, "mobile");
		String regiondetail = Utils.SharedGet(this, "regionDetail");
		userId = Utils.SharedGet(this, "userId");
		if (!TextUtils.isEmpty(mobile)) {
			this.ephone.setText(mobile);
		}
		if (!TextUtils.isEmpty(regiondetail)) {
			this.eaddress.setText(regiondetail);
		}
	}

	@OnClick(R.id.tijiaoshenqing)
	public void tijiaoshenqing(View v) throws UnsupportedEncodingException {
		HttpUtils http = new HttpUtils();
		bbday = baoBaoShengRi.getText().toString();
		bbsex = xingBie.getText().toString();
		zhenShiName = ezhenShiName.getText().toString();
		phone = ephone.getText().toString();
		address = eaddress.getText().toString();
		// Values are trimmed only for this check, so the untrimmed text is what gets sent; a field
		// holding only spaces counts as empty.
		if (TextUtils.isEmpty(bbday.trim())
				|| TextUtils.isEmpty(zhenShiName.trim())
				|| TextUtils.isEmpty(phone.trim())
				|| TextUtils.isEmpty(bbsex.trim())
				|| TextUtils.isEmpty(address.trim())) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// The host is reread from the IP property on every submit, and the URL is kept in a field
		// so onFailure can log it.
		url = "http://"
				+ Utils.getNetConfigProperties().getProperty("IP")
				+ "/MaBao/shiyong/shenqingshiyong.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("shiyongId", shiyongId);
		rp.addBodyParameter("userId", userId);
		// The single-argument URLEncoder.encode uses the platform default charset, so these text
		// fields arrive percent-encoded, while shiyongId, userId and phone are sent raw.
		rp.addBodyParameter("bbday", URLEncoder.encode(bbday));
		rp.addBodyParameter("bbsex", URLEncoder.encode(bbsex));
		rp.addBodyParameter("username", URLEncoder.encode(username));
		rp.addBodyParameter("shiName", URLEncoder.encode(shiName));
		rp.addBodyParameter("zhenShiName", URLEncoder.encode(zhenShiName));
		rp.addBodyParameter("phone", phone);
		rp.addBodyParameter("address", URLEncoder.encode(address));
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The reply must be a JSON object with a string msg. "ok" means accepted and
					// "error" is shown as a duplicate application; any other value is treated as a
					// failure, and all three cases close the screen. A JSON parse error only
					// prints the stack trace and leaves the screen open.
					JSONObject object = new JSONObject(responseInfo.result);
					String msg = object.getString("msg");
					System.out.println("=" + msg.toString());
					if ("ok".equals(msg.toString())) {
						Toast.makeText(ShiYong_inputInfo.this, "提交成功请等待审核",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if ("error".equals(msg.toString())) {
						Toast.makeText(ShiYong_inputInfo.this, "不要重复申请",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ShiYong_inputInfo.this, "提交失败请重试",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure keeps the screen open, so the entered data stays for another
				// attempt.
				Toast.makeText(ShiYong_inputInfo.this, "网络不给力",
						Toast.LENGTH_SHORT).show();
				Log.i("main", "---" + error + "\n" + url);
			}

		});
	}

	@OnClick(R.id.back)
	public void back(View v) {
		this.finish();
	}

	@OnClick({ R.id.baoBaoShengRi, R.id.xingBie })
	public void xuanZe(View v) {
		switch (v.getId()) {
		case R.id.baoBaoShengRi:
			createDataDialog();
			break;
		case R.id.xingBie:
			createSingleDialog();
			break;
		}
	}

	/**
	 * 创建日期dialog
	 */
	private void createDataDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					// A fresh listener, and so a fresh flag, is created for each dialog; only the
					// first onDateSet call on that listener writes the date.
					boolean b = true;

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (b) {
							// monthOfYear is zero-based, hence the +1, and no zero padding is
							// added: year Y, monthOfYear 2, dayOfMonth 5 gives "Y-3-5".
							String text = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							baoBaoShengRi.setText(text);
							b = false;
						}
					}
				}, calendar.get(calendar.YEAR), calendar.get(calendar.MONTH),
				calendar.get(calendar.DATE));
		dialog.show();
	}

	private void createSingleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		final String[] items = { "男", "女", "双胞胎", "龙凤胎", "三胞胎", "四胞胎" };
		// With -1 no item starts selected; tapping an item writes its label into xingBie at once,
		// so the positive button only dismisses the dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = items[which];
				xingBie.setText(text);
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
