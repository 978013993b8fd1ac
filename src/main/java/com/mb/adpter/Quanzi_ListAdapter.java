/*
 * Shows a list of Quanzi circles as rows of the quan_listview layout, each with a title, a member
 * count, today's count and a picture loaded through BitmapUtils. The adapter keeps the list
 * reference it is given. onDateChange swaps in a new list and notifies the view, which then
 * re-reads getCount and rebinds the visible rows. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.mb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.Quanzi;

import java.util.ArrayList;

public class Quanzi_ListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Quanzi> title_list;
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	public Quanzi_ListAdapter(Context context, ArrayList<Quanzi> title_list) {
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		this.title_list = title_list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference without copying, so later changes the caller makes to newList appear
	 * after the next notify.
	 */
	public void onDateChange(ArrayList<Quanzi> newList) {
		this.title_list = newList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires a non-null title_list, as set by the constructor or by onDateChange.
		return title_list.size();
	}

	@Override
	public Object getItem(int position) {
		return title_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Quanzi entity = title_list.get(position);

		final ViewHolder holder;

		// A new row is inflated and its holder tagged only when there is nothing to recycle;
		// otherwise the stored holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.quan_listview, null);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.id_ll_title_tv);
			holder.tvMemCount = (TextView) convertView
					.findViewById(R.id.mem_count);
			holder.tvTodayCount = (TextView) convertView
					.findViewById(R.id.today_count);
			holder.img_tupian = (ImageView) convertView
					.findViewById(R.id.im_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title_tv.setText(entity.getTitle());
		holder.tvMemCount.setText(entity.getMemCount());
		holder.tvTodayCount.setText(entity.getTodayCount());

		bitmapUtils.display(holder.img_tupian,
				entity.getPicture());
		return convertView;
	}

	class ViewHolder {
		TextView title_tv;
		ImageView img_tupian;
		TextView tvMemCount;
		TextView tvTodayCount;
	}

}
