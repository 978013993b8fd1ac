/*
 * Shows each picture URL of the list in a reused item_record_grid cell, loaded through the
 * ImageLoader singleton with the given options. ImageLoader must be initialised before the first
 * getView, and the item layout's root must be an ImageView because the view is cast to one.
 */
package com.mb.adpter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbeno.mom.R;

/** Thumbnails of the picture URLs of a record or post, for the GridView of a list row. */
public class mRecordGridAdapter extends AbsListAdapter<String> {
	private DisplayImageOptions options;

	public mRecordGridAdapter(ArrayList<String> pics, Context context, DisplayImageOptions options) {
		super(context, pics);
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record_grid, parent, false);
		}
		ImageLoader.getInstance().displayImage(list.get(position), (ImageView) convertView, options);
		return convertView;
	}
}
