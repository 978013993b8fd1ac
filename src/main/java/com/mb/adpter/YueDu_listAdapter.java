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
import com.mb.bean.BookDetail;

import java.util.List;

/** 图书格子：封面和书名 */
public class YueDu_listAdapter extends BaseAdapter {
	private Context context;
	private List<BookDetail> list;
	private BitmapUtils bitmapUtils;

	public YueDu_listAdapter(Context context, List<BookDetail> list) {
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
		BookDetail b = list.get(position);
		bitmapUtils.display((ImageView) view.findViewById(R.id.grid_img), b.getBookImg());
		((TextView) view.findViewById(R.id.grid_title)).setText(b.getTitle());
		return view;
	}
}
