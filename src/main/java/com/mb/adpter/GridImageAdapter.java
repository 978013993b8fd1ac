package com.mb.adpter;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mb.activity.ImageDelActivity;
import com.mb.addImg.util.CommonDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbeno.mom.R;

/**
 * Tiles of the images chosen for a post (local paths or http URLs). The list is the caller's:
 * it adds and removes entries and calls notifyDataSetChanged. A tap opens ImageDelActivity
 * (request CommonDefine.DELETE_IMAGE, extras position and path), whose result the screen handles.
 */
public class GridImageAdapter extends AbsListAdapter<String> {
	private ImageLoader loader;
	private DisplayImageOptions options;

	public GridImageAdapter(Context context, ArrayList<String> dataList, ImageLoader loader,
			DisplayImageOptions options) {
		super(context, dataList);
		this.loader = loader;
		this.options = options;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false);
		}
		final String path = list.get(position);
		loader.displayImage(path.startsWith("http") ? path : "file://" + path, (ImageView) convertView, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageDelActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("path", path);
				((Activity) context).startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
			}
		});
		return convertView;
	}
}
