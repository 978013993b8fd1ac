package com.mb.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** BaseAdapter over a list that stays the caller's (it changes it and calls notifyDataSetChanged); subclasses make the views. */
public abstract class AbsListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public AbsListAdapter(Context context, List<T> list) {
		this.context = context;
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
}
