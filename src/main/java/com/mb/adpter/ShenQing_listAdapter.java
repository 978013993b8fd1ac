/*
 * Binds a list of ShenQing entries to shenqing_item rows, showing the name, an image loaded
 * through xUtils BitmapUtils, a state label and a button. The button's text, visibility and click
 * action follow the entry's state code. Codes 1 and 2 open ShenQing_BaoGaoActivity for result, and
 * code 2 also passes the existing message and pictures. The context must be an Activity for that
 * cast.
 */
package com.mb.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.activity.ShenQing_BaoGaoActivity;
import com.mb.bean.ShenQing;

import java.util.List;

public class ShenQing_listAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ShenQing> list;
	BitmapUtils bitmapUtils;
	private  Context context;

	public ShenQing_listAdapter(Context context,
			List<ShenQing> list) {
		this.context = context;
		this.layoutInflater =  LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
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
		// No view holder is used: the child views are looked up again on every bind.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shenqing_item, null);
		}
		TextView sqId = (TextView) convertView.findViewById(R.id.sqId);
		TextView sqState = (TextView) convertView.findViewById(R.id.sqState);
		Button baogao = (Button) convertView.findViewById(R.id.baogao);
		ImageView imPhoto = (ImageView) convertView.findViewById(R.id.im_cover);
		final ShenQing b = list.get(position);
		// A new BitmapUtils is created on every bind.
		bitmapUtils = new BitmapUtils(context);
		sqId.setText(b.getShiName());
		bitmapUtils.display(imPhoto, b.getImage());
		// The label, button text and listener are reset first because rows are recycled. Codes 0
		// and 3 leave no click action, and codes outside 0–3 keep these defaults.
		String state="未通过";
		baogao.setText("等待审核");
		baogao.setOnClickListener(null);
		switch (b.getState()) {
		case 0:
			state="申请中";
			baogao.setVisibility(View.VISIBLE);
			break;
		case 1:
			state="申请成功";
			baogao.setVisibility(View.VISIBLE);
			baogao.setText("去写试用报告＞");
			baogao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ShenQing_BaoGaoActivity.class);
					i.putExtra("sqId", b.getId());
					((Activity)context).startActivityForResult(i, 0);
				}
			});
			break;
		case 2:
			state="已试用";
			baogao.setVisibility(View.VISIBLE);
			baogao.setText("修改试用报告＞");
			baogao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ShenQing_BaoGaoActivity.class);
					i.putExtra("sqId", b.getId());
					i.putExtra("msg", b.getShiYongMessage());
					i.putExtra("pics", b.getPic());
					((Activity)context).startActivityForResult(i, 0);
				}
			});;
			break;
		case 3:
			state="未通过";
			baogao.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		sqState.setText(state);
		return convertView;
	}
}
