/*
 * Builds one pager page and one tab label for each entry of TYPES, and keeps the fragment list,
 * the tab children and the arrays aligned by index. Tapping a tab moves the ViewPager to that
 * page, and a page change recolours the tabs through select, so the highlighted tab always matches
 * the shown page. onResume re-reads the title bar colour from the "color" preference, so a colour
 * changed on another screen shows when the user comes back.
 */
package com.mb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** 阅读：每种图书一个标签页（YueDu_CommonUIFragment），7 和 9 是图画书 */
public class YueDu_ListActivity extends FragmentActivity {
	/**
	 * TYPES and NAMES are parallel arrays read with the same index, so they must stay the same
	 * length.
	 */
	private static final int[] TYPES = { 1, 2, 7, 9 };
	private static final String[] NAMES = { "孕期", "育儿", "绘本", "看图" };
	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.yuedu_tabs)
	private LinearLayout tabs;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuedu_listactivity);
		ViewUtils.inject(this);
		tvTitle.setText("阅读");
		for (int i = 0; i < TYPES.length; i++) {
			list.add(new YueDu_CommonUIFragment(TYPES[i], this));
			TextView tab = new TextView(this);
			tab.setText(NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			// The anonymous listener can only capture a final local, so this copy fixes each tab's
			// own page index at creation.
			final int page = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp.setCurrentItem(page);
				}
			});
			// A width of 0 with weight 1 makes every tab an equal share of the row; with four tabs
			// each gets a quarter.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Fragment getItem(int position) {
				return list.get(position);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Colours the first tab at start, because the page listener fires only on a change and not
		// for the initial page.
		select(0);
	}

	/**
	 * Reads the theme colour on each call; the tab at position gets it and all others get grey
	 * #818181. Every child of tabs is assumed to be a TextView in page order.
	 */
	private void select(int position) {
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? color : Color.parseColor("#818181"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
}
