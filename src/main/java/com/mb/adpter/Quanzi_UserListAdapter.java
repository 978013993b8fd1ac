/*
 * Lists CommonMember users with avatar, name, region and a follow toggle. Each bind reads the
 * logged-in userId from shared preferences into the uid field. A follow click then goes one of
 * three ways: a self-follow shows a toast, an empty uid opens the login prompt from isLogin, and
 * otherwise addFollow sends a GET to the follow endpoint. addFollow shows the shared
 * ProgressDialog, and its callback updates both the entity's isFollow value and the tapped
 * TextView, dismissing the dialog on success or failure. The context must be an Activity for the
 * login prompt to start Main_LoginActivity.
 */
package com.mb.adpter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mb.activity.Main_LoginActivity;
import com.mb.bean.CommonMember;
import com.mb.util.Utils;

import java.util.Date;
import java.util.List;

public class Quanzi_UserListAdapter extends BaseAdapter {
	private List<CommonMember> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private String ip;
	BitmapUtils bitmapUtils;
	private String uid;
	/**
	 * drawable2 is drawn above the follow text when the member is followed, and drawable1
	 * otherwise.
	 */
	Drawable drawable1;
	Drawable drawable2;
	/**
	 * One progress dialog is shared by every row and shown for each follow request.
	 */
	private ProgressDialog dialog;
	private TextView tvFollow;

	public Quanzi_UserListAdapter(Context context, List<CommonMember> list) {
		this.context = context;
		drawable1 = context.getResources().getDrawable(R.drawable.icon_heart);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		drawable2 = context.getResources().getDrawable(R.drawable.guanzhu);
		dialog = new ProgressDialog(context);
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The relative-drawable setter used below comes from API 17 (JELLY_BEAN_MR1); these
	 * annotations silence the lint check for it.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Re-read on every bind, so a login finished in between reaches the click handlers, which
		// read this field rather than a captured copy.
		uid = Utils.SharedGet(context, "userId");
		final CommonMember entity = list.get(position);
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.quan_userlist_item,
					null);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tvRegion = (TextView) convertView
					.findViewById(R.id.tv_region);
			holder.imPhoto = (ImageView) convertView
					.findViewById(R.id.im_photo);
			holder.tvFollow = (TextView) convertView
					.findViewById(R.id.tv_follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "yes" counts as followed; null or any other value shows the
		// add-follow state.
		if ("yes".equals(entity.getIsFollow())) {
			holder.tvFollow.setText("已关注");
			holder.tvFollow.setTextColor(Color.parseColor("#000000"));
			holder.tvFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable2, null, null);
		} else {
			holder.tvFollow.setText("加关注");
			holder.tvFollow.setTextColor(Color.parseColor("#37DBDA"));
			holder.tvFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable1, null, null);
		}

		// If either the province or the city is empty or "none", a fixed default region text is
		// shown; both must be present for the member's own region to appear.
		if (TextUtils.isEmpty(entity.getResideprovince())
				|| TextUtils.isEmpty(entity.getResidecity())
				|| "none".equals(entity.getResideprovince())
				|| "none".equals(entity.getResidecity())) {
			holder.tvRegion.setText("山东省 济南市");
		} else {
			String province = entity.getResideprovince();
			String city = entity.getResidecity();
			holder.tvRegion.setText(province + " " + city);
		}
		holder.tvUsername.setText(entity.getUsername());
		final int id = entity.getUid();

		holder.tvFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The self check runs first. An empty uid cannot equal the text of an int id, so
				// it falls through to the login prompt.
				if (uid.equals(id + "")) {
					Toast.makeText(context, "不能关注自己", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(uid)) {
					isLogin();
				} else {
					addFollow(id, v, entity);
				}

			}
		});

		bitmapUtils.display(holder.imPhoto, entity.getAvatar());
		return convertView;
	}

	private void addFollow(int id, View v, final CommonMember entity) {
		final TextView tempTv = (TextView) v;
		Date date = new Date();
		dialog.show();
		// The current time in milliseconds is appended as date, which gives each request a
		// distinct URL.
		String url = "http://" + ip + "/MaBao/member/tofollow.shtml?uid=" + uid
				+ "&followuid=" + id + "&date=" + date.getTime();
		System.out.println(url);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The server's reply, not the previous state, sets the new state. If the
						// body contains the marker substring, the member is stored and shown as
						// followed; otherwise as not followed.
						entity.setIsFollow(responseInfo.result.contains("follwed") ? "yes" : "no");
						if (responseInfo.result.contains("follwed")) {
							// Both the entity and the tapped view are updated, so a later rebind
							// of this row shows the same state as the button does now.
							tempTv.setText("已关注");
							tempTv.setTextColor(Color.parseColor("#000000"));
							tempTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
									null, drawable2, null, null);
						} else {
							tempTv.setText("加关注");
							tempTv.setTextColor(Color.parseColor("#37DBDA"));
							tempTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
									null, drawable1, null, null);
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is dismissed and a toast is shown, while the
						// entity and the button keep their previous state.
						dialog.dismiss();
						Toast.makeText(context, "网络错误,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 登录
	public void isLogin() {
		// The positive button starts Main_LoginActivity for a result; the negative button only
		// closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("登陆后才能使用这个功能哦~")
				.setPositiveButton("登录",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent1 = new Intent(context,
										Main_LoginActivity.class);
								((Activity) context).startActivityForResult(
										intent1, 0);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Caches the four row subviews found once per inflation.
	 */
	class ViewHolder {
		TextView tvUsername;
		TextView tvRegion;
		ImageView imPhoto;
		TextView tvFollow;
	}
}
