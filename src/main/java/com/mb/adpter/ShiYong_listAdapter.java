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
import com.mb.bean.ShiYong;

import java.util.List;

/** 试用品格子：图片、名称、份数和申请人数 */
public class ShiYong_listAdapter extends BaseAdapter {
	private Context context;
	private List<ShiYong> list;
	private BitmapUtils bitmapUtils;

	public ShiYong_listAdapter(Context context, List<ShiYong> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.reading_grid_item, null);
		}
		ShiYong b = list.get(position);
		bitmapUtils.display((ImageView) view.findViewById(R.id.grid_img), b.getNews_image());
		((TextView) view.findViewById(R.id.grid_title)).setText(b.getTitle());
		TextView info = (TextView) view.findViewById(R.id.grid_info);
		info.setVisibility(View.VISIBLE);
		info.setText("限量" + b.getNumber() + "份  " + b.getHosts() + "人申请");
		return view;
	}
}
