/*
 * Displays the image named by the "path" extra through the inherited loader. Back returns
 * RESULT_CANCELED; delete returns RESULT_OK carrying the caller's "position" extra (default 0)
 * unchanged, so the caller knows which entry to drop.
 */
package com.mb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welbeno.mom.R;

/** One picked image ("path", local or URL) with a delete action that returns its "position". */
public class ImageDelActivity extends Quanzi_AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_del);
		String path = getIntent().getStringExtra("path");
		loader.displayImage(path.startsWith("http") ? path : "file://" + path,
				(ImageView) findViewById(R.id.iv_image), options);
		findViewById(R.id.comm_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", 0)));
				finish();
			}
		});
	}
}
