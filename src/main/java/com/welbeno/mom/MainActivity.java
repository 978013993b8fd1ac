/*
 * Main tab screen. On create it sends a user with no stored stage, unless the isChoose extra is
 * present, to ChooseStateActivity and finishes; otherwise it builds four text tabs in a
 * FragmentTabHost. The selected tab's text takes the stored theme colour and the others grey,
 * reapplied on every tab change and on resume when theme_flag is set. Crop results go on to the
 * fragment tagged "4", and back needs two presses within two seconds.
 */
package com.welbeno.mom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mb.activity.ToolsFragment2;
import com.mb.my.activity.ChooseStateActivity;
import com.mb.util.Utils;

/**
 * Launcher and tab host: 首页 (IndexFragment, tag "1"), 圈子, 工具 and 我的 (tags "2" to "4").
 */
public class MainActivity extends FragmentActivity {
	/** Set by ThemeActivity: 2 = built-in colour, 1 = downloaded theme; the tabs are recoloured on resume. */
	public static int theme_flag = 0;
	private FragmentTabHost tabHost;
	private TextView[] tabViews = new TextView[4];
	private long lastBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(Utils.SharedGet(this, "zhuangTai")) && getIntent().getStringExtra("isChoose") == null) {
			startActivity(new Intent(this, ChooseStateActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.main_tab_host);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		String[] names = { "首页", "圈子", "工具", "我的" };
		Class<?>[] tabs = { IndexFragment.class, QuanFragment.class, ToolsFragment2.class, MyFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			TextView t = tabViews[i] = new TextView(this);
			t.setText(names[i]);
			t.setGravity(Gravity.CENTER);
			t.setPadding(0, 24, 0, 24);
			// Tags are 1-based positions, which is why results are forwarded to tag "4", the 我的
			// tab.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i + 1)).setIndicator(t), tabs[i], null);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setcolor();
			}
		});
		setcolor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tabHost is null when onCreate redirected early, so the guard keeps setcolor from running
		// then; the flag is cleared once applied.
		if (theme_flag != 0 && tabHost != null) {
			setcolor();
			theme_flag = 0;
		}
	}

	private void setcolor() {
		for (int i = 0; i < tabViews.length; i++) {
			// SharedGet falls back to the default colour when none is stored, so parseColor never
			// gets the empty value.
			tabViews[i].setTextColor(i == tabHost.getCurrentTab()
					? Color.parseColor(Utils.SharedGet(this, "color")) : Color.parseColor("#5D5D5D"));
		}
	}

	/** The avatar crop is started from this activity (PictureUtils): its result goes on to MyFragment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1 and 3 are forwarded; 3 is the request code PictureUtils uses for the crop
		// screen.
		if ((requestCode == 3 || requestCode == 1) && getSupportFragmentManager().findFragmentByTag("4") != null) {
			getSupportFragmentManager().findFragmentByTag("4").onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or one more than 2000 ms after the last, only records the time and
		// hints; a second within 2000 ms opens the home screen instead of finishing this activity.
		if (System.currentTimeMillis() - lastBack > 2000) {
			lastBack = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}
}
