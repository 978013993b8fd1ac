package com.mb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView for list rows and headers: a ListView measures it with no height limit, so it measures all its rows instead of one. */
public class AllRowsGridView extends GridView {

	public AllRowsGridView(Context context) {
		super(context);
	}

	public AllRowsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
