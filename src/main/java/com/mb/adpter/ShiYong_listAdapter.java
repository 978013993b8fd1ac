/*
 * Fills the shared picture-and-title cell for a trial offer and then adds its quantity line.
 */
package com.mb.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.mb.bean.ShiYong;

import java.util.List;

/** 试用品格子：图片、名称、份数和申请人数 */
public class ShiYong_listAdapter extends ReadingGridAdapter<ShiYong> {

	public ShiYong_listAdapter(Context context, List<ShiYong> list) {
		super(context, list);
	}

	@Override
	protected String picture(ShiYong b) {
		return b.getNews_image();
	}

	@Override
	protected String title(ShiYong b) {
		return b.getTitle();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = super.getView(position, view, parent);
		ShiYong b = list.get(position);
		TextView info = (TextView) view.findViewById(R.id.grid_info);
		// The base cell leaves grid_info as the layout has it, so it is shown here; number 10 and
		// hosts 3 give "限量10份  3人申请".
		info.setVisibility(View.VISIBLE);
		info.setText("限量" + b.getNumber() + "份  " + b.getHosts() + "人申请");
		return view;
	}
}
