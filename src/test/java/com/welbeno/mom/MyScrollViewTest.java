/*
 * Lays out a MyScrollView with a 1000-pixel child inside a 100-pixel viewport, scrolls it and
 * checks that the listener receives the new offset.
 */
package com.welbeno.mom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {

	@Test
	public void scrollingReportsNewPosition() {
		MyScrollView sv = new MyScrollView(RuntimeEnvironment.getApplication());
		View child = new View(RuntimeEnvironment.getApplication());
		child.setMinimumHeight(1000);
		sv.addView(child, new LayoutParams(100, 1000));
		// Measuring and laying out first gives the view a real scroll range. ScrollView clamps
		// scrollTo to that range, so without it the offset would stay at 0.
		sv.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		sv.layout(0, 0, 100, 100);
		// Starts at -1 so that a listener that never fires cannot pass the check by accident.
		final int[] got = { -1 };
		sv.setOnScrollListener(new MyScrollView.OnScrollListener() {
			public void onScroll(int scrollY) {
				got[0] = scrollY;
			}
		});
		sv.scrollTo(0, 50);
		assertEquals(50, got[0]);
	}
}
