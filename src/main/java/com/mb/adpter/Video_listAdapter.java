/*
 * Maps each Video to the shared grid cell, with pic_m as the image URL and title as the caption.
 */
package com.mb.adpter;

import android.content.Context;

import com.mb.bean.Video;

import java.util.List;

/** 视频格子：封面和标题 */
public class Video_listAdapter extends ReadingGridAdapter<Video> {

	public Video_listAdapter(Context context, List<Video> list) {
		super(context, list);
	}

	@Override
	protected String picture(Video b) {
		return b.getPic_m();
	}

	@Override
	protected String title(Video b) {
		return b.getTitle();
	}
}
