/*
 * Pull-to-refresh wrapper around a plain GridView: both constructors defer to PullToRefreshBase,
 * and createRefreshableView supplies the new GridView that the base wraps.
 */
package com.mb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 下拉刷新的GridView；加载更多的尾部在表格下方。 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}
}
