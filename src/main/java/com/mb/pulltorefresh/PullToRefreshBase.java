/*
 * Stacks a header above the view built by createRefreshableView and changes the header's height to
 * show a pull. A downward drag at the top of the content is intercepted and turned into header
 * height; on release the header either starts a refresh or collapses. Loading more starts from an
 * upward drag at the bottom when pull load is on, or from a list coming to rest at its end when
 * scroll load is on. Both report through OnRefreshListener, and the caller ends them with
 * onPullDownRefreshComplete or onPullUpRefreshComplete. The header and footer states keep a
 * refresh and a load from running together.
 */
package com.mb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mb.pulltorefresh.ILoadingLayout.State;

/**
 * 下拉刷新、上拉（滚动到底）加载更多的容器：头部在可刷新的View上方，尾部由子类放置。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;
	protected final T mRefreshableView;
	/**
	 * Null until set; every start path checks it, so a gesture without a listener only changes the
	 * header or footer state.
	 */
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private float mLastY;
	/**
	 * Pixels a finger must move before a move counts as a drag, taken from the platform's
	 * ViewConfiguration.
	 */
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// createRefreshableView runs inside this constructor, before any subclass field
		// initialisers, so it must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context);
		// The header starts at height 0 and stays hidden until a pull or refresh grows it; the
		// refreshable view has weight 1 and fills the rest.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Only an AbsListView reports scroll state, so scroll load works only when the refreshable
		// view is a list or grid.
		if (mRefreshableView instanceof AbsListView) {
			((AbsListView) mRefreshableView).setOnScrollListener(this);
		}
	}

	protected abstract T createRefreshableView(Context context);

	/** 显示或去掉加载更多的尾部，默认放在可刷新View的下方 */
	protected void showFooter(boolean show) {
		// The parent check keeps repeated calls from adding the footer twice; it is added last, so
		// it sits below the refreshable view.
		if (show && mFooterLayout.getParent() == null) {
			addView(mFooterLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (!show) {
			removeView(mFooterLayout);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// Turning scroll load on also shows the footer, and turning it off removes it.
		showFooter(scrollLoadEnabled);
	}

	public void setHasMoreData(boolean hasMoreData) {
		// false pins the footer at NO_MORE_DATA, which startLoading refuses; true only clears that
		// state and leaves a loading footer as it is.
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == State.NO_MORE_DATA) {
			mFooterLayout.setState(State.RESET);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.mLabel = label;
		// Re-applying the current state rebuilds the header text so the new label shows at once;
		// an empty label drops the extra line.
		mHeaderLayout.setState(mHeaderLayout.getState());
	}

	/** 像手动下拉一样开始刷新 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// The refresh is posted to run on the UI thread after delayMillis; if one is already
		// running when it fires, nothing happens.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Only a running refresh is ended; without one the header is left as it is.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			setHeaderHeight(0);
		}
	}

	/** 结束加载更多；尾部回到初始状态，之后调用者再用setHasMoreData说明是否还有数据 */
	public void onPullUpRefreshComplete() {
		mFooterLayout.setState(State.RESET);
	}

	private void startRefreshing() {
		// Guards against a second refresh, for example one posted by doPullRefreshing while a pull
		// refresh runs.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		// Keeps the header open at its full content size, 60dp, while the refresh runs.
		setHeaderHeight(mHeaderLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		State s = mFooterLayout.getState();
		// A load starts only when the footer is idle and the header is not refreshing, so one
		// request runs at a time and NO_MORE_DATA blocks further loads.
		if (s == State.REFRESHING || s == State.NO_MORE_DATA || mHeaderLayout.getState() == State.REFRESHING) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderLayout.getLayoutParams().height = height;
		mHeaderLayout.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is the baseline for the slop test and for the pull height.
			mLastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
			// Intercepts a downward drag past the slop when refresh is enabled, not running, and
			// the content cannot scroll further up; with a slop of 8px, a move from 100 to 120 is
			// taken. mLastY is reset so the header height counts from here.
			if (ev.getY() > mLastY && mPullRefreshEnabled && mHeaderLayout.getState() != State.REFRESHING
					&& !mRefreshableView.canScrollVertically(-1)) {
				mLastY = ev.getY();
				return true;
			}
			// An upward drag at the bottom starts a load directly without intercepting, so the
			// child keeps getting the gesture.
			if (ev.getY() < mLastY && mPullLoadEnabled && !mRefreshableView.canScrollVertically(1)) {
				startLoading();
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullRefreshEnabled && mHeaderLayout.getState() != State.REFRESHING) {
				// The header grows by half the finger distance, never below zero; at density 2 the
				// content size is 120px, so a 150px drag gives 75px and a ratio 0.625 (pull
				// state), and a 240px drag gives 120px and ratio 1 (release state).
				int height = (int) Math.max(0, (ev.getY() - mLastY) / 2);
				setHeaderHeight(height);
				mHeaderLayout.onPull((float) height / mHeaderLayout.getContentSize());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release or cancel a refresh starts only when pulled past full size; otherwise the
			// header resets and collapses, unless a refresh is already running.
			if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (mHeaderLayout.getState() != State.REFRESHING) {
				mHeaderLayout.setState(State.RESET);
				setHeaderHeight(0);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When a list comes to rest and cannot scroll further down while scroll load is on, the
		// next page is requested.
		if (scrollState == SCROLL_STATE_IDLE && mScrollLoadEnabled && !view.canScrollVertically(1)) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 头部（下拉刷新）和尾部（加载更多）共用的文字布局 */
	protected static class LoadingLayout extends TextView implements ILoadingLayout {
		/**
		 * true makes this the header text set, false the footer's.
		 */
		private final boolean mHeader;
		/**
		 * NONE only until the constructor sets RESET.
		 */
		private State mState = State.NONE;
		/**
		 * Set by setLastUpdatedLabel and shown only in the header.
		 */
		CharSequence mLabel;

		LoadingLayout(Context context, boolean header) {
			super(context);
			mHeader = header;
			setGravity(Gravity.CENTER);
			setMinHeight(getContentSize());
			setState(State.RESET);
		}

		@Override
		public int getContentSize() {
			// 60dp in pixels, 120 at density 2; it is also the pull size at which release starts a
			// refresh.
			return (int) (60 * getResources().getDisplayMetrics().density);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void setState(State state) {
			mState = state;
			String text;
			if (state == State.REFRESHING) {
				text = mHeader ? "正在刷新..." : "正在加载...";
			} else if (state == State.NO_MORE_DATA) {
				text = "没有更多数据了";
			} else if (state == State.RELEASE_TO_REFRESH) {
				text = "松开可以刷新";
			} else {
				text = mHeader ? "下拉可以刷新" : "上拉加载更多";
			}
			// For the header in RESET with label "x" the text becomes "下拉可以刷新\n最后更新：x"; the footer
			// never shows the label.
			setText(mHeader && mLabel != null && mLabel.length() > 0 ? text + "\n最后更新：" + mLabel : text);
		}

		@Override
		public void onPull(float scale) {
			// scale is header height over content size, so any pull at or past full size switches
			// to the release state.
			setState(scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}
}
