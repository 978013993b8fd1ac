/*
 * Shows one trial item's page from shiyong/showShiYong.shtml in a WebView, using the reading_web
 * layout with its apply button made visible. Applying sends a logged-in user to ShiYong_inputInfo
 * with the item's id, name and stored username. Without a stored userId it shows a toast and opens
 * the login screen instead.
 */
package com.mb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

/** 试用品详情，从这里申请试用（先登录） */
public class ShiYong_webviewActivity extends Activity {
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	@ViewInject(R.id.apply)
	private View apply;
	private String shiyongId;
	private String shiName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_web);
		ViewUtils.inject(this);
		shiyongId = getIntent().getStringExtra("shiyongId");
		shiName = getIntent().getStringExtra("shiName");
		tvTitle.setText(shiName);
		apply.setVisibility(View.VISIBLE);
		ll_title.setBackgroundColor(Color.parseColor(Utils.SharedGet(this, "color")));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://" + Utils.getNetConfigProperties().getProperty("IP")
				+ "/MaBao/shiyong/showShiYong.shtml?id=" + shiyongId);
	}

	@OnClick(R.id.apply)
	public void apply(View v) {
		if ("".equals(Utils.SharedGet(this, "userId"))) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			// Login is started without requesting a result, so after logging in the user taps
			// apply again to continue.
			startActivity(new Intent(this, Main_LoginActivity.class));
			return;
		}
		Intent i = new Intent(this, ShiYong_inputInfo.class);
		i.putExtra("shiyongId", shiyongId);
		i.putExtra("shiName", shiName);
		i.putExtra("username", Utils.SharedGet(this, "username"));
		startActivity(i);
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
}
