/*
 * Fills a grid of knowledge categories from a list the caller owns, reusing each item view and
 * showing the category name. A tap starts Knowledge_ListActivity for that category.
 */
package com.mb.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.mb.activity.Knowledge_ListActivity;
import com.mb.bean.Category;

import java.util.ArrayList;

/** 知识分类格子：点一个分类打开它的文章列表 */
public class KnowLedge_CategroyAdapter extends AbsListAdapter<Category> {

	public KnowLedge_CategroyAdapter(Context context, ArrayList<Category> cats) {
		super(context, cats);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The item layout's root must be a TextView, because the whole view is cast to one
			// below.
			view = LayoutInflater.from(context).inflate(R.layout.knowledge_category_item, null);
		}
		final Category c = list.get(position);
		((TextView) view).setText(c.getCatname());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Knowledge_ListActivity.class);
				// The long id is sent as a String, so the receiving screen must read it with
				// getStringExtra.
				i.putExtra("catid", String.valueOf(c.getCatid()));
				context.startActivity(i);
			}
		});
		return view;
	}
}
