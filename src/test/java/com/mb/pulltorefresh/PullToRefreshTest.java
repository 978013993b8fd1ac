/*
 * Drives a PullToRefreshListView with synthetic touch gestures and counts how often each refresh
 * callback fires. Refreshing from the top and loading more at the bottom are each expected to fire
 * once and then stay blocked until the matching complete call. Loading at the bottom also stops
 * once setHasMoreData(false) is called.
 */
package com.mb.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	private PullToRefreshListView view;
	/**
	 * Call counters for the pull-down and pull-up callbacks, bumped by the listener set in setUp.
	 */
	private int down, up;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		view = new PullToRefreshListView(activity);
		// Pull-up loading is turned off and scroll loading is turned on, so reaching the end of
		// the list is the only thing that can fire onPullUpToRefresh.
		view.setPullLoadEnabled(false);
		view.setScrollLoadEnabled(true);
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				down++;
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				up++;
			}
		});
		activity.setContentView(view);
		// Idling the main looper lets layout and any posted work finish, so the first swipe meets
		// a measured view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down event, four evenly spaced moves 100 ms apart and an up event at 500 ms.
	 * swipe(10, 400) moves through y = 107.5, 205, 302.5 and 400. The looper is idled afterwards
	 * so that posted callbacks run before the counters are checked.
	 */
	private void swipe(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesOnceUntilComplete() {
		view.doPullRefreshing(true, 200);
		// doPullRefreshing is given a 200 ms delay, so the clock must pass 200 ms before the first
		// pull-down callback is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, down);
		swipe(10, 400);
		assertEquals(1, down);
		view.onPullDownRefreshComplete();
		swipe(10, 400);
		assertEquals(2, down);
		// A 20-pixel pull is expected to be too short to start a refresh.
		swipe(10, 30);
		assertEquals(2, down);
	}

	@Test
	public void reachingTheEndLoadsMoreWhileThereIsMore() {
		swipe(120, 20);
		// The second swipe lands while the first load is still running, so the count stays at 1
		// until onPullUpRefreshComplete is called.
		swipe(120, 20);
		assertEquals(1, up);
		view.onPullUpRefreshComplete();
		swipe(120, 20);
		assertEquals(2, up);
		view.onPullUpRefreshComplete();
		view.setHasMoreData(false);
		swipe(120, 20);
		assertEquals(2, up);
		assertEquals(0, down);
	}
}
