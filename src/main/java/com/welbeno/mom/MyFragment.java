/*
 * Shows the signed-in user's profile page: avatar, follow and fan counts, level and points, and a
 * highlighted panel for the user's current stage, all read from shared preferences. onCreateView
 * binds the views and reads the server IP, then init() fills the page from stored values and, when
 * a user id is stored, fetches counts over HTTP. Taps either ask for a login through isLogin() or
 * open other activities. A new avatar goes from the image picker (request 10) to cropping and
 * then, on request 3, to UpLoadImgThread, whose callback upLoadImageListen posts to handler h. A
 * login that answers resultCode 1, and a logout, both rerun init() and refresh the avatar in the
 * IndexFragment tagged "1".
 */
package com.welbeno.mom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_FeedBackActivity;
import com.mb.activity.Main_LoginActivity;
import com.mb.activity.My_MyInfo;
import com.mb.activity.Quanzi_UserListActivity;
import com.mb.activity.Quanzi_UserPostActivity;
import com.mb.activity.ThemeActivity;
import com.mb.my.activity.AboutActivity;
import com.mb.my.activity.BaoBaoActivity;
import com.mb.my.activity.BeiYunInActivity;
import com.mb.my.activity.HuaiYunInActivity;
import com.mb.upload.UpLoadImgListen;
import com.mb.upload.UpLoadImgThread;
import com.mb.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements UpLoadImgListen{
	View v;
	Activity activity;
	String uid;
	BitmapUtils bitmapUtils;
	public static int photowidth = 400;
	String imgurl_result;//上传头像到服务器返回的地址
	/**
	 * Created in init(), shown just before an upload starts, and dismissed by h whether the upload
	 * succeeds or fails.
	 */
	private ProgressDialog dialog;

	@ViewInject(R.id.ll_by)
	LinearLayout llBy;
	@ViewInject(R.id.ll_lm)
	LinearLayout llLm;
	@ViewInject(R.id.ll_hy)
	LinearLayout llHy;
	@ViewInject(R.id.ll_theme)
	LinearLayout ll_theme;

	public static int photoheight = 400;
	@ViewInject(R.id.fanscount)
	TextView tvFansCount;
	@ViewInject(R.id.followcount)
	TextView tvFollowCount;
	@ViewInject(R.id.tv_imby)
	TextView tvImBy;
	@ViewInject(R.id.tv_imhy)
	TextView tvImHy;
	@ViewInject(R.id.tv_imlm)
	TextView tvImLm;
	@ViewInject(R.id.tv_lv)
	TextView tvLV;
	@ViewInject(R.id.tv_point)
	TextView tvPoint;

	@ViewInject(R.id.signin_button)
	Button btnSign;
	@ViewInject(R.id.comm_title)
	TextView tvTitle;

	@ViewInject(R.id.user_photo)
	ImageView imUserPhoto;

	@ViewInject(R.id.title)
	LinearLayout title;

	String sdCardRoot;
	private ImageView back;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * view updates requested from the upload callback run there. A what value of 0 means the
	 * upload failed and 1 means it succeeded; any other value is ignored.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				Toast.makeText(activity, "头像上传失败，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// Shows the locally cropped file rather than the returned URL, then refreshes the
				// avatar on the index page.
				bitmapUtils.display(imUserPhoto,
						PictureUtils.img_local_path);
				IndexFragment index_fragment = (IndexFragment) getActivity()
						.getSupportFragmentManager()
						.findFragmentByTag("1");
				index_fragment.set_head();
				dialog.dismiss();
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because dialogs, toasts, preferences and the HTTP callback all use it
		// later.
		activity = getActivity();
		sdCardRoot = Environment.getExternalStorageDirectory().toString();
		v = inflater.inflate(R.layout.activity_main_userinfo, null);
		// Binds every @ViewInject field and @OnClick method to views inside v; this must run
		// before init() touches any of those fields.
		ViewUtils.inject(this, v);
		// Must be set before init(), which builds both the fallback avatar URL and the user-info
		// URL from it.
		ip = Utils.getNetConfigProperties().getProperty("IP");
		init();
		return v;
	}

	@Override
	public void onResume() {
		// Reapplies the title color and nickname, so values stored while another screen was open
		// appear on return.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		// Color.parseColor throws IllegalArgumentException if the stored "color" value is not a
		// valid color string.
		int colorPrimary = Color.parseColor(Utils.SharedGet(activity, "color"));
		title.setBackgroundColor(colorPrimary);

		tvTitle.setText(TextUtils.isEmpty(Utils.SharedGet(activity, "nickname")) ? "我的" : Utils.SharedGet(activity, "nickname"));

	}

	@SuppressLint("NewApi")
	private void init() {
		System.out.println("init");
		// An empty user id means no one is signed in; the click handlers and signOrExit test for
		// this.
		uid = Utils.SharedGet(activity, "userId");
		dialog = new ProgressDialog(activity);
		dialog.setMessage("头像上传中，请稍后...");
		dialog.setCancelable(false);// 设置按返回键对话框不消失
		dialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		String username = Utils.SharedGet(activity, "nickname");
		if (TextUtils.isEmpty(username)) {
			tvTitle.setText("我的");
		} else
			tvTitle.setText(Utils.SharedGet(activity, "nickname"));
		if (uid.equals("")) {
			btnSign.setText("登录");
		} else
			btnSign.setText("退出登录");

		back = (ImageView) v.findViewById(R.id.back);
		back.setVisibility(View.INVISIBLE);
		int colorPrimary = Color.parseColor(Utils.SharedGet(activity, "color"));
		title.setBackgroundColor(colorPrimary);
		// 设置头像
		bitmapUtils = new BitmapUtils(activity);
		String head_url = Utils.SharedGet(activity, "head_url");
		// With no stored avatar, the server's default avatar for uid -1 is used.
		if (head_url.equals("") || head_url == null)
			head_url = "http://" + ip + "/uc_server/avatar.php?uid=-1&size=middle";
		// This instance caches downloaded avatars under /mabao/head/ on external storage.
		bitmapUtils = new BitmapUtils(activity, sdCardRoot
				+ "/mabao/head/");
		bitmapUtils.display(imUserPhoto, head_url);

		// 设置状态
		zhuangtai = Utils.SharedGet(activity, "zhuangTai");
		System.out.println(zhuangtai + "==");
		if ("怀孕中".equals(zhuangtai)) {
			llHy.setBackground(getResources().getDrawable(
					R.drawable.main_userinfo_div));
			String yuChanQi = Utils.SharedGet(activity, "yuChanQi");
			int shengyutianshu = Utils.getShiJianCha(yuChanQi);
			// Treats the value from getShiJianCha as the days left until yuChanQi, against a
			// 280-day term. Example: 70 days left gives 210 days elapsed, and 210 / 7 + 1 = week
			// 31.
			int yijingtianshu = 280 - shengyutianshu;
			int zhouShu = yijingtianshu / 7 + 1;
			getMess("好孕" + zhouShu + "周");
			String info = "好孕" + zhouShu + "周";
			tvImHy.setText(info);
		} else if ("备孕中".equals(zhuangtai)) {
			llBy.setBackground(getResources().getDrawable(
					R.drawable.main_userinfo_div));
			String zhouqi = Utils.SharedGet(activity, "yueJingZhouQi");
			tvImBy.setText("周期" + zhouqi);

		} else if ("已有宝宝".equals(zhuangtai)) {
			llLm.setBackground(getResources().getDrawable(
					R.drawable.main_userinfo_div));
			String baoBaoShengRi = Utils.SharedGet(activity, "baoBaoShengRi");
			String strYears;
			String strMonth;
			String strDays;
			String baoBaoNiCheng = Utils.SharedGet(activity, "baoBaoNiCheng");
			try {
				// getDays splits the baby's age into year, month and day; a birthday that cannot
				// be parsed lands in the catch, which shows the not-yet-born text.
				Map<String, Integer> map = Utils.getDays(baoBaoShengRi);
				// 周岁
				int year = map.get("year");
				// 月份
				int month = map.get("month");
				// 天
				int day = map.get("day");
				// Zero parts are dropped. For example, 1 year, 0 months and 5 days shows "1岁5天".
				// If all three are zero, the birthday label is shown instead.
				if (year == 0) {
					strYears = "";
				} else
					strYears = year + "岁";
				if (month == 0) {
					strMonth = "";
				} else
					strMonth = month + "个月";
				if (day == 0) {
					strDays = "";
				} else
					strDays = day + "天";
				if (month == 0 && day == 0 && year == 0) {
					tvImLm.setText(baoBaoNiCheng + "\n" + "宝宝生日");
				} else
					tvImLm.setText(baoBaoNiCheng + "\n" + strYears + strMonth
							+ strDays);
			} catch (ParseException e) {
				tvImLm.setText("宝宝未出生");

				e.printStackTrace();
			}

		}
		// Counts and points are fetched only for a signed-in user.
		if (!uid.equals("")) {
			getUserInfo(uid);
		}
	}

	private void getUserInfo(String uid) {
		Date date = new Date();
		// The current time in milliseconds is appended so that each request URL differs.
		String url = "http://" + ip
				+ "/MaBao/member/userinfo.shtml?hisUid=" + uid + "&uid=" + uid
				+ "&date=" + date.getTime();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast appears; the counters keep whatever they showed
						// before.
						Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Keys are read in order followcount, fanscount, bonus. A missing key throws JSONException,
	 * which is only logged, so the fields after it stay unchanged.
	 */
	private void setData(String result) {
		JSONObject bean;
		try {
			bean = new JSONObject(result);
			tvFollowCount.setText(bean.getString("followcount"));
			tvFansCount.setText(bean.getString("fanscount"));
			int bonus = bean.getInt("bonus");
			// Stores the points as a string so that other screens can read them from preferences.
			Utils.SharedPut(activity, "bonus", bonus + "");
			tvLV.setText("LV." + Utils.getLV(bonus));
			tvPoint.setText("积分：" + bonus);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@OnClick(R.id.followcount)
	private void tvFollow(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			Intent intent = new Intent(activity, Quanzi_UserListActivity.class);
			// The "type" extra selects which list Quanzi_UserListActivity shows; tvFans opens the
			// same activity with "粉丝".
			intent.putExtra("type", "关注");
			intent.putExtra("id", uid);
			startActivity(intent);
		}
	}

	@OnClick(R.id.fanscount)
	private void tvFans(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			Intent intent = new Intent(activity, Quanzi_UserListActivity.class);
			intent.putExtra("type", "粉丝");
			intent.putExtra("id", uid);
			startActivity(intent);
		}
	}

	@OnClick(R.id.ll_empty)
	public void myshenqing(View v) {
		Toast.makeText(getActivity(), "暂无最新活动", Toast.LENGTH_SHORT).show();
	}

	@OnClick(R.id.ll_mypost)
	private void myPost(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			Intent intent = new Intent(activity, Quanzi_UserPostActivity.class);
			intent.putExtra("id", uid);
			startActivity(intent);
		}

	}

	@OnClick(R.id.ll_theme)
	public void to_my_theme(View v) {
		Intent i = new Intent(activity, ThemeActivity.class);
		startActivity(i);
	}

	@OnClick({ R.id.rl_suggestion, R.id.rl_about })
	private void toSug(View v) {
		// One handler serves both rows, branching on the tapped view's id.
		switch (v.getId()) {
		case R.id.rl_suggestion:
			startActivity(new Intent(activity, Main_FeedBackActivity.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(activity, AboutActivity.class));
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.user_photo)
	private void toUserInfo(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			// Limits the picker to one photo with no camera option; onActivityResult reads the
			// chosen path from "select_result" under request code 10.
			int count = 1;
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
			// 是否显示拍摄图片
			intent.putExtra("show_camera", false);
			// 最大可选择图片数量
			intent.putExtra("max_select_count", count);
			// 选择模式
			intent.putExtra("select_count_mode", 0);
			startActivityForResult(intent, 10);
		}
	}

	@OnClick(R.id.ll_me)
	private void mInfo(View v) {
		if (TextUtils.isEmpty(uid)) {
			isLogin();
		} else {
			activity.startActivity(new Intent(activity, My_MyInfo.class));
		}
	}

	private com.mb.bean.Message getMess(String string) {
		// 创建DbUtils对象
		String sdCardRoot = Environment.getExternalStorageDirectory()
				.toString();

		// Opens mabao2.db at the root of external storage and returns the first Message whose
		// title equals the argument; it returns null when no row matches or when any exception is
		// caught.
		DbUtils db = DbUtils.create(activity, sdCardRoot + "/", "mabao2.db");
		com.mb.bean.Message mes = null;
		try {
			mes = db.findFirst(Selector.from(com.mb.bean.Message.class).where("title", "=",
					string));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mes;
	}

	public void isLogin() {
		// The login screen is started with request code 0, and onActivityResult treats resultCode
		// 1 from it as a completed login.
		new AlertDialog.Builder(activity).setTitle("登陆后才能使用这个功能哦~")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity,
								Main_LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	String ip;
	@OnClick({ R.id.ll_hy, R.id.ll_by, R.id.ll_lm })
	private void changeStatus(View v) {
		// Tapping the panel for the stage already stored does nothing; the other panels ask for
		// confirmation. Each panel passes a short label that differs from the stored stage text.
		switch (v.getId()) {
		case R.id.ll_hy:
			if (!"怀孕中".equals(zhuangtai)) {
				changeStatus("怀孕");
			}
			break;

		case R.id.ll_by:
			if (!"备孕中".equals(zhuangtai)) {
				changeStatus("备孕");

			}
			break;
		case R.id.ll_lm:
			if (!"已有宝宝".equals(zhuangtai)) {
				changeStatus("辣妈");

			}
			break;
		}
	}

	String zhuangtai;

	public void changeStatus(final String str) {
		// Confirming starts the setup activity that matches str; a label other than the three
		// handled here makes confirmation do nothing.
		new AlertDialog.Builder(activity).setTitle("切换到" + str + "版本")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ("备孕".equals(str)) {

							Intent intent = new Intent(activity,
									BeiYunInActivity.class);
							startActivity(intent);
						} else if ("怀孕".equals(str)) {

							Intent intent = new Intent(activity,
									HuaiYunInActivity.class);
							startActivity(intent);
						} else if ("辣妈".equals(str)) {

							Intent intent = new Intent(activity,
									BaoBaoActivity.class);
							startActivity(intent);
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			System.out.println("cancelde");
		}
		// Request 10 is the image picker started by toUserInfo.
		if (requestCode == 10) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				ArrayList<String> selectedPicture = data
						.getStringArrayListExtra("select_result");
				// Only the first path is used, since the picker was limited to one image.
				String photo = selectedPicture.get(0);
				System.out.println("photo" + photo);
				System.out.println(Environment.getExternalStorageDirectory());
				File f = new File(photo);
				// If the chosen file no longer exists, no crop is started.
				if (f.exists()) {
					Uri photo_uri = Uri.fromFile(f);
					PictureUtils.getInstance().cropPicture(activity, photo_uri);
				}
				int userid = Integer.parseInt(Utils.SharedGet(activity,
						"userId"));
				break;
			case Activity.RESULT_CANCELED:
				Toast.makeText(activity, "取消更改", Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			// Main_LoginActivity answers 1 after a login: re-run init() and refresh the index avatar.
			if (resultCode == 1) {
				init();
				IndexFragment index_fragment = (IndexFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag("1");
				index_fragment.set_head();
			}
			if (resultCode == Activity.RESULT_OK) {
				// Request codes 0 and 2 do nothing here. Code 1 crops the camera output saved as
				// temp.jpg, and code 3 uploads the cropped image.
				if ((requestCode != 0) && (requestCode != 2)) {
					if (requestCode == 1) {
						// 裁剪临时图片
						PictureUtils.getInstance().cropPicture(
								activity,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory()
										+ "/temp.jpg")));
					} else if (requestCode == 3) {
						// 显示上传头像对话框
						dialog.show();
						// The stored user id must be numeric at this point; Integer.parseInt
						// throws NumberFormatException on an empty or non-numeric value.
						int userid = Integer.parseInt(Utils.SharedGet(activity,
								"userId"));
						// Passes this fragment as the listener, with thread id 1, so the result
						// arrives in upLoadImageListen.
						new UpLoadImgThread(this, PictureUtils.img_local_path,
								1, userid).start();
					}
				}
			}
		}
	}

	// 上传头像的返回值 成功是url 失败是else
	@Override
	public void upLoadImageListen(int threadID, String result) {
		// Views are not touched here; h receives the outcome and does the view work on its own
		// thread. On success the new URL is saved, so later calls to init() and set_head() load
		// it.
		if (result.equals("上传失败") || result.equals("else")) {
			System.out.println("shangchuanshibai");
			h.sendEmptyMessage(0);
		} else {
			imgurl_result = result;
			Utils.SharedPut(activity, "head_url", imgurl_result);
			h.sendEmptyMessage(1);

		}

	}

	public void set_head() {
		// Uses the same fallback as init(). bitmapUtils is only set by init(), so this must not be
		// called before onCreateView.
		String Head_url = Utils.SharedGet(activity, "head_url");
		if (Head_url.equals("") || Head_url == null)
			Head_url = "http://" + ip + "/uc_server/avatar.php?uid=-1&size=middle";
		bitmapUtils.display(imUserPhoto, Head_url);
	}

	/**
	 * 退出或者登陆
	 * 
	 * @param v
	 */
	@OnClick(R.id.signin_button)
	public void signOrExit(View v) {
		// Signing in uses request code 0, the same as isLogin(). Signing out clears four stored
		// keys and then reruns init(), which now sees an empty uid: it shows the sign-in label and
		// skips the fetch. The counters are then reset by hand because init() does not clear them.
		if (uid.equals("")) {
			Intent intent = new Intent(activity, Main_LoginActivity.class);
			startActivityForResult(intent, 0);
		} else {
			Utils.SharedPut(activity, "userId", "");
			Utils.SharedPut(activity, "username", "");
			Utils.SharedPut(activity, "nickname", "");
			Utils.SharedPut(activity, "head_url", "");
			init();
			tvFollowCount.setText("0");
			tvFansCount.setText("0");
			tvLV.setText("LV.0");
			IndexFragment index_fragment = (IndexFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag("1");
			index_fragment.set_head();
			// 将状态置空
			Utils.SharedPut(activity, "zhuangTai", "");
			Intent intent = new Intent(activity, Main_LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login screen in the
			// task. The host activity is then finished so the signed-out page is not left behind.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}
}
