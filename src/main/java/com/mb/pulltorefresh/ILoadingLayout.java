package com.mb.pulltorefresh;

public interface ILoadingLayout {

	/**
	 * LOADING is deprecated but still declared; removing it would change the ordinal of
	 * NO_MORE_DATA.
	 */
	public enum State {
		/**
		 * 初始状态
		 */
		NONE,
		/**
		 * 重置状态
		 */
		RESET,
		/**
		 * 下拉刷新状态
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新状态
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 正在刷新状态
		 */
		REFRESHING,
		/**
		 * 正在加载状态
		 */
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据的状态
		 */
		NO_MORE_DATA;
	}
	
	/**
	 * 获取内容view的大小
	 * @return 内容view的大小
	 */
	public int getContentSize();

	/**
	 * 获取当前状态
	 * @return 当前状态
	 */
	public State getState();
	
	/**
	 * 通用布局转换状态回调
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 拉动时的回调
	 * @param scale
	 */
	public void onPull(float scale);
}
