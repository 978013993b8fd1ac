/*
 * Shows one knowledge-base article in a WebView and lets the user share it to social platforms.
 * onCreate reads the ArticleTitle passed under "article" and builds the article page URL from its
 * id, title, author name and date. It loads that page and gives the same URL, title and image to
 * initshare. initshare creates mController, which the share button and onActivityResult both use,
 * so it has to run first.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.bean.ArticleTitle;
import com.mb.util.Utils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.net.URLEncoder;

public class Knowledge_ArticleActivity extends Activity {
	@ViewInject(R.id.webView)
	WebView webView;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_publish)
	private ImageView share;
	/**
	 * Server host read from the network config, used as the host of the article URL.
	 */
	String ip;
	// 进度提示
	ProgressDialog dialog;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knowledge_article);
		ViewUtils.inject(this);
		share.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		tvTitle = (TextView) findViewById(R.id.comm_title);
		tvTitle.setText("知识库");

		// The starting intent must carry an ArticleTitle under the key "article".
		ArticleTitle article = (ArticleTitle) bundle.get("article");
		String aid = article.getAid() + "";
		String title = article.getTitle();
		String username = article.getUserName();
		String imgUrl = article.getPic();
		long dateline = article.getDateline();

		ip = Utils.getNetConfigProperties().getProperty("IP");
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		ViewUtils.inject(this);
		// Title and user name are URL-encoded so spaces, & or non-ASCII text cannot break the
		// query: "A&B" becomes "A%26B".
		String url = "http://" + ip + "/MaBao/article/show_article.shtml?aid="
				+ aid + "&title=" + URLEncoder.encode(title) + "&username=" + URLEncoder.encode(username)
				+ "&dateline=" + dateline;

		show(url);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		// The article page URL built above is also the link target of shared posts.
		initshare(imgUrl, title, url);
	}

	@Override
	public void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	// 显示网页
	private void show(String httpurl) {
		webView.getSettings().setJavaScriptEnabled(true);// 设置启用或禁用浏览器的 JavaScript
															// 执行。默认是 false。
		// 加载需要显示的网页
		webView.loadUrl(httpurl);

		// 设置开始和结束加载时的回调
		// 根据开始和结束进行进度显示，不能显示百分比
		webView.setWebViewClient(new WebViewClient() {
			// 开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Fires for every page the WebView starts, links followed inside it included, so
				// the dialog reappears on each navigation.
				super.onPageStarted(view, url, favicon);
				// 进度提示框
				dialog.show();
			}

			// 结束加载
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog opened in onPageStarted.
				dialog.dismiss();
			}
		});
	}

	@OnClick({ R.id.comm_back })
	private void back(View v) {
		finish();
	}

	/**
	 * Opens the share panel with the content and platforms set up in initshare.
	 */
	@OnClick({ R.id.comm_publish })
	private void share(View v) {
		// 打开分享
		mController.openShare(this, false);
	}

	// ---------------------分享---------------------------------//
	UMSocialService mController;

	public void initshare(String imgurl, String title, String url) {

		share.setImageResource(R.drawable.share);
		// The share text, image and platform handlers below are all attached to this service.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		mController.setShareContent("妈妈宝宝，最全面的孕育手册");
		mController.setEntityName("entityname");
		mController.setShareImage(new UMImage(this, imgurl));

		/**
		 * 添加微信分享
		 */
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		// The same credentials serve two handlers: this one shares to WeChat chats, and the next,
		// switched to circle mode, shares to WeChat Moments.
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信朋友圈分享内容
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setTitle(title);
		circleShareContent.setTargetUrl(url);
		circleShareContent.setShareImage(new UMImage(this, imgurl));
		circleShareContent.setShareContent(title);
		// Moments posts use this content, with the article title as text and the article page as
		// link.
		mController.setShareMedia(circleShareContent);

		// 添加qq支持
		// 参数1为当前activity， 参数2为开发者在QQ互联申请的APP ID， 参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台 参数1为当前Activity, 参数2为开发者在QQ互联申请的APP ID, 参数3为开发者在QQ互联申请的APP
		// kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 新浪微博、腾讯微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result to the SSO handler registered for this request code so a platform
		// login begun while sharing can complete; codes with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
