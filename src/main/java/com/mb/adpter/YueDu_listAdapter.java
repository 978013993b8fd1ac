/*
 * Maps each BookDetail to the shared grid cell, using bookImg as the cover URL and title as the
 * caption.
 */
package com.mb.adpter;

import android.content.Context;

import com.mb.bean.BookDetail;

import java.util.List;

/** 图书格子：封面和书名 */
public class YueDu_listAdapter extends ReadingGridAdapter<BookDetail> {

	public YueDu_listAdapter(Context context, List<BookDetail> list) {
		super(context, list);
	}

	@Override
	protected String picture(BookDetail b) {
		return b.getBookImg();
	}

	@Override
	protected String title(BookDetail b) {
		return b.getTitle();
	}
}
