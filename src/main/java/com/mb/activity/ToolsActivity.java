/*
 * Shows a web page inside the app: the page named by the intent's "url" extra is loaded into a
 * WebView with JavaScript and DOM storage turned on. The title bar takes the colour string stored
 * under the "color" preference. A plain WebViewClient is set so that links open inside this
 * WebView rather than in an external browser.
 */
package com.mb.activity;

import android.annotation.SuppressLint;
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

/** 小工具页：在 WebView 里打开给定的 "url" */
public class ToolsActivity extends Activity {
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_web);
		// Injection must follow setContentView because it looks up the annotated ids in the
		// inflated layout; before this call every @ViewInject field is still null.
		ViewUtils.inject(this);
		tvTitle.setText("小工具");
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
}
