/*
 * Binds a list of QuanziPost entries to rows of the quan_postslistview_pro layout, showing each
 * post's title, content, author name, avatar and a relative creation time. The caller owns the
 * list. getCount treats a null list as empty, but getItem and getView index into it directly. Each
 * inflated row keeps a ViewHolder in its tag, so a recycled row skips the findViewById lookups.
 * Avatars are loaded through one BitmapUtils instance created per adapter.
 */
package com.mb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.QuanziPost;
import com.mb.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QuanPost_ProlistAdapter extends BaseAdapter {
	private List<QuanziPost> list;
	private LayoutInflater layoutInflater;
	private Context context;
	BitmapUtils bitmapUtils;

	public QuanPost_ProlistAdapter(Context context, List<QuanziPost> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		QuanziPost entity = list.get(position);
		// A new formatter is made for each row; it only supplies the full-date text shown once a
		// post is older than three days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		final ViewHolder holder;

		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder is stored as the view's tag; otherwise the holder saved at the earlier inflation
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.quan_postslistview_pro, null);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_tv);
			holder.imPhoto = (ImageView) convertView.findViewById(R.id.id_im);
			holder.username_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_username);
			holder.date_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_date);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvContent.setText(entity.getContent());
		holder.title_tv.setText(entity.getTitle());
		holder.username_tv.setText(entity.getUserName());
		bitmapUtils.display(holder.imPhoto,
				entity.getAvatar());
		
		Date date = new Date();
		Date newDate = new Date();
		date.setTime(entity.getCreateTime());
		String strDate = sdf.format(date);
		// Age in milliseconds; a creation time later than the device clock gives a negative value,
		// which falls into the just-now branch.
		long betweenTime = newDate.getTime() - date.getTime();

		// Thresholds are tested from oldest to newest. Over 259,200,000 ms (three days) shows
		// yyyy-MM-dd. Under one minute shows the just-now text. Otherwise it shows whole minutes,
		// hours or days, truncated by integer division; for example, 150,000 ms gives 2 minutes.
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
		String id = entity.getId() + "";
		String userId = Utils.SharedGet(context, "userId");

		return convertView;
	}

	/**
	 * Caches row subviews; this adapter fills only title_tv, username_tv, date_tv, imPhoto and
	 * tvContent.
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
		TextView tvContent;
	}
}
