/*
 * Binds QuanziPost entries to rows of the quan_postslistview_titles layout and lets the logged-in
 * author edit or delete their own posts. getView fills the texts, shows the three badges from the
 * post's flags and picture string, and formats the post age with the same minute, hour and day
 * thresholds as the other post adapter. The edit link starts Quanzi_PublishActivity for a result
 * with the post's fields as extras, so the hosting context must be an Activity. The delete button
 * asks for confirmation and then POSTs to the delete endpoint on the configured host. On a 200
 * status code it removes the row from the shared list and refreshes the view.
 */
package com.mb.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.mb.activity.Quanzi_PublishActivity;
import com.mb.bean.QuanziPost;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanPost_listAdapter extends BaseAdapter {
	private List<QuanziPost> list;
	private LayoutInflater layoutInflater;
	private Context context;
	BitmapUtils bitmapUtils;

	public QuanPost_listAdapter(Context context, List<QuanziPost> list) {
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		QuanziPost entity = list.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		final ViewHolder holder;

		// Row recycling works as in the other adapters: inflate and tag a holder when convertView
		// is null, otherwise reuse the tagged holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.quan_postslistview_titles, null);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_tv);
			holder.imPhoto = (ImageView) convertView.findViewById(R.id.id_im);
			holder.username_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_username);
			holder.date_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_date);
			holder.tvReplyCount = (TextView) convertView
					.findViewById(R.id.reply_count);
			holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
			holder.jing_img = (ImageView) convertView
					.findViewById(R.id.jing_img);
			holder.tvUpdate = (TextView) convertView
					.findViewById(R.id.tv_update);
			holder.img_img = (ImageView) convertView.findViewById(R.id.img_img);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title_tv.setText(entity.getTitle());
		holder.tvReplyCount.setText(entity.getReplyCount());
		holder.username_tv.setText(entity.getUserName());
		// Values are copied into final locals so the click listener below captures this row's
		// data; each bind sets a new listener, which replaces the one a recycled row carried for
		// its previous post.
		final String pid = entity.getId() + "";
		final String title = entity.getTitle();
		final String content = entity.getContent();
		final String pics = entity.getPic();
		final String qid = entity.getQid();
		holder.tvUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						Quanzi_PublishActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("pics", pics);
				intent.putExtra("qid", qid);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});

		// Flags arrive as strings. After trimming, exactly "1" shows the badge and anything else
		// hides it, so a recycled row never keeps a badge from its previous post.
		if (entity.getIf_jiajing().trim().equals("1")) {
			holder.jing_img.setVisibility(ImageView.VISIBLE);
		} else {
			holder.jing_img.setVisibility(ImageView.GONE);
		}

		if (entity.getIf_zhiding().trim().equals("1")) {
			holder.top_img.setVisibility(ImageView.VISIBLE);
		} else {
			holder.top_img.setVisibility(ImageView.GONE);
		}

		// The picture badge appears when the pic string is longer than ten characters; a shorter
		// or empty value hides it.
		if (entity.getPic().length() > 10) {
			holder.img_img.setVisibility(ImageView.VISIBLE);
		} else {
			holder.img_img.setVisibility(ImageView.GONE);
		}

		bitmapUtils.display(holder.imPhoto,
				entity.getAvatar());
		Date date = new Date();
		Date newDate = new Date();
		date.setTime(entity.getCreateTime());
		String strDate = sdf.format(date);
		// Age in milliseconds; a future creation time gives a negative value and is shown with the
		// just-now text.
		long betweenTime = newDate.getTime() - date.getTime();

		// 1000*60*60*24*3 is 259,200,000, which still fits in an int. Posts older than this show
		// their date, and younger ones show a truncated count; for example, 7,500,000 ms gives 2
		// hours.
		if (betweenTime > 1000 * 60 * 60 * 24 * 3) {
			holder.date_tv.setText(strDate);
		} else if (betweenTime < 1000 * 60) {
			holder.date_tv.setText("刚刚");
		} else if (betweenTime < 1000 * 60 * 60) {
			holder.date_tv.setText(betweenTime / 1000 / 60 + "分钟前");
		} else if (betweenTime < 1000 * 60 * 60 * 24) {
			holder.date_tv.setText(betweenTime / 1000 / 60 / 60 + "小时前");
		} else {
			holder.date_tv.setText(betweenTime / 1000 / 60 / 60 / 24 + "天前");
		}
		final String id = entity.getId() + "";
		// The position is captured at bind time, and the delete callback removes this index from
		// the list once the server confirms.
		final int delPostion = position;
		String userId = Utils.SharedGet(context, "userId");
		// Only the author sees the delete button. The uid is turned into text for comparison with
		// the stored userId string, and TextUtils.equals returns false rather than throwing when
		// the stored value is null.
		if (TextUtils.equals(userId, entity.getUid() + "")) {
			holder.btnDel.setVisibility(ImageView.VISIBLE);
		} else {
			holder.btnDel.setVisibility(ImageView.GONE);
		}
		// The edit link copies the delete button's visibility, so both appear or hide together.
		holder.tvUpdate.setVisibility(holder.btnDel.getVisibility());

		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("确认删除吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The request is built only after the user confirms, and
										// the host is read from the IP property of the network
										// config.
										HttpUtils http = new HttpUtils();
										String ip = Utils
												.getNetConfigProperties()
												.getProperty("IP");
										String url = "http://" + ip
												+ "/MaBao/quanzipost/delete.shtml?id=" + id;
										http.send(
												HttpRequest.HttpMethod.POST,
												url, new RequestCallBack<String>() {
													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														parseJson(responseInfo.result);
													}

													private void parseJson(
															String result) {
														try {
															JSONObject jsonObj = new JSONObject(
																	result);
															// getString throws JSONException when statusCode is
															// missing or the body is not JSON. That case goes to
															// the catch, which shows the network toast.
															String code = jsonObj.getString("statusCode");
															// Any status other than "200" leaves the list
															// untouched and shows no message.
															if (TextUtils
																	.equals(
																			"200",
																			code)) {
																// Removing from the shared list and then calling
																// notifyDataSetChanged makes the ListView re-read
																// getCount and rebind the visible rows.
																list.remove(delPostion);
																notifyDataSetChanged();
															}
														} catch (JSONException e) {
															e.printStackTrace();
															Toast.makeText(
																	context,
																	"网络不给力",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}

													// A transport failure leaves the row in place and
													// shows nothing.
													@Override
													public void onFailure(
															HttpException error,
															String msg) {
													}
												});
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row subviews found once per inflation; tvContent from the other post adapter is
	 * absent because this layout is not asked for it.
	 */
	class ViewHolder {
		TextView title_tv;
		TextView username_tv;
		TextView date_tv;
		ImageView imPhoto;
		Button btnDel;
		TextView tvUpdate;
		TextView tvReplyCount;
		ImageView top_img;
		ImageView jing_img;
		ImageView img_img;
	}
}
