/*
 * Template for picture-and-title grids. getView reuses or inflates reading_grid_item, asks the
 * subclass for the item's image URL and caption through picture and title, and loads the image
 * with BitmapUtils. A subclass supplies only these two mappings, or extends getView to fill more
 * fields.
 */
package com.mb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** 阅读类格子（reading_grid_item）：每项一张图和一个标题，子类给出它们 */
public abstract class ReadingGridAdapter<T> extends AbsListAdapter<T> {
	private BitmapUtils bitmapUtils;

	public ReadingGridAdapter(Context context, List<T> list) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	protected abstract String picture(T item);

	protected abstract String title(T item);

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.reading_grid_item, null);
		}
		T b = list.get(position);
		bitmapUtils.display((ImageView) view.findViewById(R.id.grid_img), picture(b));
		((TextView) view.findViewById(R.id.grid_title)).setText(title(b));
		return view;
	}
}
