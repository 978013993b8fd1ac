/*
 * Shows a static about screen whose title bar is recolored on every resume. Views are injected by
 * xUtils after the layout is set. The background comes from the color string stored under "color",
 * parsed by Color.parseColor.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

public class AboutActivity extends Activity {

	@ViewInject(R.id.top_title)
	LinearLayout title;
	
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_aboutus);
		ViewUtils.inject(this);
		tvTitle.setText("关于妈宝");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recoloring here, not in onCreate, lets a color saved while this screen was hidden take
		// effect when it returns.
		setcolor();
	}
	
	public void setcolor(){
		// Color.parseColor throws IllegalArgumentException if the stored string is not a valid
		// color such as "#RRGGBB".
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		title.setBackgroundColor(color);
	}
	
	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
}
