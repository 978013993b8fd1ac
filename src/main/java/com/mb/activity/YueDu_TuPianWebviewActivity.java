/*
 * Shows the picture pages of one book. The "bn" extra is both the title text and, URL-encoded as
 * UTF-8, the bn query parameter of showTuPian.shtml on the host read from the "IP" network config
 * property. A wide viewport and built-in zoom controls let the images fit the screen and be
 * zoomed.
 */
package com.mb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 图画书（类型 7、9）：按书名 "bn" 显示它的图片页 */
public class YueDu_TuPianWebviewActivity extends Activity {
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_web);
		ViewUtils.inject(this);
		String bn = getIntent().getStringExtra("bn");
		tvTitle.setText(bn);
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		try {
			// Encoding keeps spaces, non-ASCII or reserved characters in the name from breaking
			// the query string; UTF-8 support is required of every Java platform, so the catch is
			// not expected to run.
			webView.loadUrl("http://" + Utils.getNetConfigProperties().getProperty("IP")
					+ "/MaBao/bookdetail/showTuPian.shtml?bn=" + URLEncoder.encode(bn, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
}
