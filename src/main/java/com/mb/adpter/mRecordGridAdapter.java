package com.mb.adpter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbeno.mom.R;

/** Thumbnails of the picture URLs of a record or post, for the GridView of a list row. */
public class mRecordGridAdapter extends BaseAdapter {
	private ArrayList<String> pics;
	private Context context;
	private DisplayImageOptions options;

	public mRecordGridAdapter(ArrayList<String> pics, Context context, DisplayImageOptions options) {
		this.pics = pics;
		this.context = context;
		this.options = options;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record_grid, parent, false);
		}
		ImageLoader.getInstance().displayImage(pics.get(position), (ImageView) convertView, options);
		return convertView;
	}
}
