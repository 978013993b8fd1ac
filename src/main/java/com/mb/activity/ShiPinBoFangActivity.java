/*
 * Plays the video at the "url" extra in a VideoView with standard media controls, starting as soon
 * as the screen is created. The title bar shows the "title" extra in the stored theme colour, and
 * back just finishes.
 */
package com.mb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

/** 视频播放：播放 "url"，标题 "title" */
public class ShiPinBoFangActivity extends Activity {
	@ViewInject(R.id.video)
	private VideoView video;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin_bofang);
		ViewUtils.inject(this);
		tvTitle.setText(getIntent().getStringExtra("title"));
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
		// The controller supplies the pause, seek and play buttons over the video.
		video.setMediaController(new MediaController(this));
		// Uri.parse needs a non-null "url" extra.
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
}
