/*
 * Pull-to-refresh wrapper around a ListView that supplies the wrapped list and overrides
 * showFooter so the inherited footer layout becomes a footer row of the list itself.
 */
package com.mb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 下拉刷新的ListView；加载更多的尾部作为不可选的footer加在列表末尾（不加header，位置照旧）。 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected void showFooter(boolean show) {
		// Adds only while the list has no footer at all, so repeated show calls don't stack
		// copies; null data and false make the row unselectable.
		if (show && mRefreshableView.getFooterViewsCount() == 0) {
			mRefreshableView.addFooterView(mFooterLayout, null, false);
		} else if (!show) {
			mRefreshableView.removeFooterView(mFooterLayout);
		}
	}
}
