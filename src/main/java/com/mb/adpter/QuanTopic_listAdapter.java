/*
 * Renders each post of a topic as a title, a content line, an info line and an optional cover
 * image, reusing row views.
 */
package com.mb.adpter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.mb.bean.QuanziPost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** 话题下的帖子列表 */
public class QuanTopic_listAdapter extends AbsListAdapter<QuanziPost> {
	private BitmapUtils bitmapUtils;
	/**
	 * new Date takes milliseconds, so getCreateTime must already be in milliseconds for the
	 * formatted time to be right.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public QuanTopic_listAdapter(Activity context, ArrayList<QuanziPost> list) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.quantopic_item, null);
		}
		QuanziPost p = list.get(position);
		((TextView) view.findViewById(R.id.topic_title)).setText(p.getTitle());
		((TextView) view.findViewById(R.id.topic_content)).setText(p.getContent());
		// The line holds name, time and reply count separated by two spaces; a reply count of 5
		// ends it with "回复5".
		String info = p.getUserName() + "  " + sdf.format(new Date(p.getCreateTime())) + "  回复" + p.getReplyCount();
		// The last replier is appended only when one is present, so a post without replies stops
		// after the count.
		if (!TextUtils.isEmpty(p.getrUsername())) {
			info += "  最后回复：" + p.getrUsername();
		}
		((TextView) view.findViewById(R.id.topic_info)).setText(info);
		ImageView cover = (ImageView) view.findViewById(R.id.topic_cover);
		// Visibility is reset on every bind so a recycled row never keeps the previous post's
		// cover state.
		cover.setVisibility(TextUtils.isEmpty(p.getCover()) ? View.GONE : View.VISIBLE);
		bitmapUtils.display(cover, p.getCover());
		return view;
	}
}
