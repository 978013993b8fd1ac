/*
 * Acts as a pass-through with no layout of its own. It launches the selector in multi-select mode
 * without the camera, then finishes on whatever result arrives, forwarding the result code and
 * data unchanged. With four paths in dataList the selector allows two more.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 相册选图：打开图片选择器（可选数量为 6 减去已选 dataList 的数量），把选择结果（select_result）原样返回
 */
public class Quanzi_AlbumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start launches the selector, so a recreated instance does not open a second
		// one.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			ArrayList<String> chosen = b == null ? null : b.getStringArrayList("dataList");
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 6 - (chosen == null ? 0 : chosen.size()));
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
