/*
 * Edits the signed-in user's profile: nickname, mobile, province and city, and a free-text
 * address. init asks the server for the current profile, and the response prefills the fields and
 * stores province and city in shared settings under "sheng" and "city". A two-step dialog of
 * provinces then cities from Utils.getSs() rewrites those two keys, and the publish button sends
 * them with the edited fields once the nickname passes the length check. A successful save copies
 * the values into shared settings and closes the screen.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class My_MyInfo extends Activity {
	private String uid;

	@ViewInject(R.id.et_mobile)
	private EditText etMobile;
	@ViewInject(R.id.et_regiondetail)
	private EditText etRegionDetail;
	@ViewInject(R.id.tv_region)
	private TextView tvRegion;
	@ViewInject(R.id.et_nickname)
	private EditText etNickname;

	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	@ViewInject(R.id.comm_publish)
	private ImageView imConfirm;
	@ViewInject(R.id.ll_title)
	private LinearLayout title;
	private ProgressDialog dialog;

	private String ip;
	/**
	 * Single toast reused for both nickname errors so repeated taps update one message instead of
	 * stacking new ones.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_myinfo);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		tvTitle.setText("我的资料");
		imConfirm.setImageResource(R.drawable.confirm);

		uid = Utils.SharedGet(this, "userId");
		ip = Utils.getNetConfigProperties().getProperty("IP");
		getUserInfo();
	}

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
	 * Posts the uid together with the current time in milliseconds as "a", so no two request
	 * bodies are alike, and parses the JSON reply in pathRes.
	 */
	private void getUserInfo() {
		Date date = new Date();

		String url = "http://" + ip + "/MaBao/member/myinfo.shtml";

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("a", date.getTime() + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pathRes(responseInfo.result);
					}

					private void pathRes(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							String mobile = json.getString("mobile").trim();
							String province = json.getString("resideprovince")
									.trim();
							String city = json.getString("residecity").trim();
							String regionDetail = json
									.getString("residecommunity");
							String nickname = json.getString("nickname");
							// The region line is shown and saved only when both province and city
							// are non-empty; otherwise the text view and the stored "sheng"/"city"
							// keep their earlier values.
							String region = null;
							if (!province.equals("") && !city.equals("")) {
								region = province + "," + city;
							}
							if (!mobile.equals("")) {
								etMobile.setText(mobile);
							}
							if (region != null) {
								tvRegion.setText(region);
								Utils.SharedPut(My_MyInfo.this, "sheng", province);
								Utils.SharedPut(My_MyInfo.this, "city", city);
							}
							if (!regionDetail.equals("")) {
								etRegionDetail.setText(regionDetail);
							}
							if (!TextUtils.isEmpty(nickname)) {
								etNickname.setText(nickname);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(My_MyInfo.this, error.toString(), Toast.LENGTH_SHORT)
								.show();

					}
				});

	}

	/**
	 * Lists the first entry of each of the first 33 rows of Utils.getSs(), which are taken as
	 * province names; picking one passes its row index and name to createListDialogShi.
	 */
	private void createListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final String[][] ss = Utils.getSs();
		builder.setTitle("请选择省/直辖市");
		final String[] shengitems = new String[33];
		for (int i = 0; i < shengitems.length; i++) {
			shengitems[i] = ss[i][0];
		}
		builder.setItems(shengitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = shengitems[which];
				createListDialogShi(which, s);
				return;
			}
		});

		builder.show();

	}

	/**
	 * Row n of Utils.getSs() holds the province name at index 0 and its cities after it, and the
	 * counting loop below needs a null after the last city to stop.
	 */
	protected void createListDialogShi(final int n, final String s) {
		final int temp = n;
		final String[][] ss = Utils.getSs();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择城市");

		// 统计该省份下的城市数量，每行第一个元素是省份名
		int len = 1;
		// len starts at 1 and gains one per city, so a row {"P","A","B",null} ends with len 3 and
		// an array of 2 cities.
		for (int i = 0; ss[temp][i + 1] != null; i++) {
			len = len + 1;

		}
		final String[] shiitems = new String[len - 1];
		for (int i = 0; i < shiitems.length; i++) {
			if (ss[temp][i + 1] == null)
				break;
			else
				shiitems[i] = ss[temp][i + 1];
		}
		builder.setItems(shiitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog index is shifted by one to skip the province name held at index 0.
				String city = ss[temp][which + 1];
				Utils.SharedPut(My_MyInfo.this, "sheng", s);
				Utils.SharedPut(My_MyInfo.this, "city", city);
				tvRegion.setText(s + "," + city);
				return;
			}
		});
		builder.show();
	}

	@OnClick({ R.id.tv_region, R.id.comm_publish, R.id.back })
	private void getRegion(View v) {
		switch (v.getId()) {
		case R.id.tv_region:
			createListDialog();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.comm_publish:
			String mobile = etMobile.getText().toString();
			String regionDetail = etRegionDetail.getText().toString();

			// Province and city come from shared settings, not from tvRegion, so what is sent is
			// whatever pathRes or the city dialog stored last.
			String province = Utils.SharedGet(this, "sheng");
			String city = Utils.SharedGet(this, "city");

			String nickname = etNickname.getText().toString();

			modifyInfo(nickname, mobile, regionDetail, province, city);
			break;

		default:
			break;
		}

	}

	/**
	 * Validates the nickname, then posts all fields; nickname, address, province and city are
	 * URL-encoded with the platform default charset, while the mobile number is sent as typed.
	 */
	private void modifyInfo(final String nickname, final String mobile,
			final String regionDetail, final String province, final String city) {
		if (TextUtils.isEmpty(nickname)) {

			if (toast == null) {
				toast = Toast.makeText(this, "昵称不能为空哦~",
						Toast.LENGTH_SHORT);
			} else {
				toast.setText("昵称不能为空哦~");
				toast.setDuration(Toast.LENGTH_SHORT);
			}

			toast.setGravity(Gravity.TOP, 0, 50);

			toast.show();
		} else {
			// 100 is only a fallback used if the GBK charset is missing, and it fails the 24-byte
			// limit below.
			int nameLength = 100;
			try {
				// GBK uses two bytes per Chinese character and one per ASCII character, so the
				// limit of 24 bytes allows 12 Chinese characters or 24 Latin ones.
				nameLength = nickname.getBytes("gbk").length;
			} catch (UnsupportedEncodingException e1) {
			}
			if (nameLength > 24) {

				if (toast == null) {
					toast = Toast.makeText(this, "昵称太长~", Toast.LENGTH_SHORT);
				} else {
					toast.setText("无效的昵称~");
					toast.setDuration(Toast.LENGTH_SHORT);
				}

				toast.setGravity(Gravity.TOP, 0, 50);

				toast.show();
			} else {

				String url = "http://" + ip + "/MaBao/member/updateinfo.shtml";

				RequestParams rp = new RequestParams();
				rp.addBodyParameter("uid", uid);
				rp.addBodyParameter("nickname", URLEncoder.encode(nickname));
				rp.addBodyParameter("regiondetail",
						URLEncoder.encode(regionDetail));
				rp.addBodyParameter("mobile", mobile);

				rp.addBodyParameter("province", URLEncoder.encode(province));
				rp.addBodyParameter("city", URLEncoder.encode(city));

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, url, rp,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// The progress dialog cannot be cancelled, so it stays until
								// onSuccess or onFailure dismisses it.
								dialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								partRes(responseInfo.result);
								dialog.dismiss();
							}

							private void partRes(String res) {
								JSONObject json;
								try {
									json = new JSONObject(res);
									String msg = json.getString("msg");
									// Only a "msg" of "success" saves the values locally and
									// closes the screen; any other reply just dismisses the dialog
									// and leaves the form open.
									if ("success".equals(msg)) {
										Utils.SharedPut(My_MyInfo.this, "mobile",
												mobile);
										Utils.SharedPut(My_MyInfo.this, "regionDetail",
												regionDetail);
										Utils.SharedPut(My_MyInfo.this, "nickname",
												nickname);
										Toast.makeText(My_MyInfo.this, "修改成功",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog.dismiss();
								Toast.makeText(My_MyInfo.this, "网络不给力", Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		}

	}
}
