/*
 * Shows one book's detail page in a WebView, built from a server URL with the "bookId" intent
 * extra. The title bar is tinted with the stored color in onCreate and again in onResume. A
 * progress dialog is shown while a page loads, and tapped links are sent to an external browser.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

public class YueDu_BookDetail extends Activity {
	
	private ProgressDialog dialog;
	@ViewInject(R.id.tushuwebView)
	private WebView webView;

	@ViewInject(R.id.yuedu_detail_title)
	private LinearLayout yuedu_detail_title;

	private int bookId;

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuedu_bookdetail);
		ViewUtils.inject(this);
		int[] color={Color.parseColor(Utils.SharedGet(this, "color"))};
		yuedu_detail_title.setBackgroundColor(color[0]);
		// Falls back to 0 when the extra is missing, and that 0 is still sent to the server.
		bookId=getIntent().getIntExtra("bookId", 0);
		dialog=new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载中，请稍后");
		String url = "http://"
				+ Utils.getNetConfigProperties().getProperty("IP")+ "/MaBao/bookdetail/showBookDetail.shtml?bookId="+bookId;
		show(url);
	}
	
	@Override  
    protected void onResume() {  
        setcolor();  
        super.onResume();  
    }   
	
	 public void setcolor(){
		 int[] color={Color.parseColor(Utils.SharedGet(this, "color"))};
		 yuedu_detail_title.setBackgroundColor(color[0]);
	 }
		
	@OnClick(R.id.yuedu_detail_back)
	public void shiyonghoutui(View view) {
		finish();
	}
	
	private void show(String httpurl) {
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用内置缩放装置
		webView.getSettings().setBuiltInZoomControls(true);
		// 使用javaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true); 
		// 加载需要显示的webView加载的URL;
		webView.loadUrl(httpurl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The dialog is shown at each page start and dismissed in onPageFinished.
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			// 点击的链接交给系统浏览器打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// Throws if no activity can handle a browsable VIEW intent for this URL.
				startActivity(intent);
				// Returning true stops the WebView from loading the link itself.
				return true;
			}
		});
	}
}
