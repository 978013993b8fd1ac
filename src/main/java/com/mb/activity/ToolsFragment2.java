/*
 * Hosts a WebView showing the server's tools index page and routes link taps from it to native
 * screens. onCreateView injects views, sets the title and loads the page built from the configured
 * IP. onResume repaints the title bar from the stored theme color each time the fragment returns.
 * Links are matched by substring in shouldOverrideUrlLoading. One kind of link first needs a
 * stored mobile number and asks for it in a dialog when none is saved.
 */
package com.mb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mb.util.Utils;

/*
 * 小工具列表页面
 */
public class ToolsFragment2 extends Fragment {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.tool_web)
	WebView webView;
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	private String ip;
	ProgressDialog dialog;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	Activity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=this.getActivity();
		View rootView = inflater.inflate(R.layout.tool_activity, container,
				false);
		ViewUtils.inject(this,rootView);
		tvTitle.setText("小工具");
		// INVISIBLE hides the icon but keeps its space in the title layout.
		back.setVisibility(View.INVISIBLE);
		dialog=new ProgressDialog(activity);
		dialog.setMessage("努力加载中...请稍后");
		ip = Utils.getNetConfigProperties().getProperty("IP");
		String url="http://"+ip+"/MaBao/tools/index.html?1=1";
		
		show(url);
		return rootView;
	}
	
	/**
	 * Color.parseColor throws if the stored "color" string is not a format it recognizes, so a
	 * color must have been saved earlier.
	 */
	public int getColor(){
		int color=Color.parseColor(Utils.SharedGet(getActivity(),"color"));
		return color;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Done here rather than in onCreateView, so a color changed on the theme screen shows when
		// the user comes back.
		ll_title.setBackgroundColor(getColor());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void show(final String httpurl) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);  
		webView.loadUrl(httpurl);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println(url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// These are separate ifs, so a URL containing several keywords starts every
				// matching screen. A URL matching none starts nothing.
				if (url.contains("qinzi")) {
					Intent i = new Intent(activity, ToolsActivity.class);
					i.putExtra("url", url);
					
					activity.startActivity(i);
				}
				if (url.contains("zhishi")) {
					activity.startActivity(new Intent(activity, Knowledge_MainActivity.class));
				}
				System.out.println(url);
				if(url.contains("www.quyi.com")){
					// Uses the saved number when present. A null or empty value leads to the input
					// dialog instead.
					String mobile=Utils.SharedGet(activity, "mobile");
					if(mobile==null || "".equals(mobile)){
						System.out.println("1");
						 final EditText etInput = new EditText(activity);
						new AlertDialog.Builder(activity)  
			                .setTitle("请输入您的手机号码")  
			                .setIcon(android.R.drawable.ic_dialog_info)  
			                .setView(etInput)  
			                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			                    @Override  
			                    public void onClick(DialogInterface dialog, int which) {  
			                    	System.out.println(etInput.getText().toString().length());
			                    	// Only the length is checked. Exactly 11 characters continues;
			                    	// anything else shows a toast, and the dialog closes without
			                    	// saving.
			                    	if(etInput.getText().toString().length()!=11){
			                    		Toast.makeText(activity, "请输入正确的手机号码格式", Toast.LENGTH_SHORT).show();
			                    	}else{
			                    		// The typed number goes into the query before the
			                    		// #/tab/home fragment. It is saved after the activity
			                    		// starts, so later taps skip the prompt.
			                    		String new_url="http://wwwtest.quyiyuan.com/third/?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&phoneNumber="+etInput.getText()+"#/tab/home";
			                    		Intent i = new Intent(activity, ToolsActivity.class);
			        					i.putExtra("url", new_url);
			        					activity.startActivity(i);
			        					Utils.SharedPut(activity, "mobile", etInput.getText().toString());
			                    	}
			                    	
			                    }  
			                })  
			                .setNegativeButton("取消", null)  
			                .show();
						
					}else{
						// Builds the same URL as the prompt path, using the saved number.
						String new_url="http://wwwtest.quyiyuan.com/third/?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&phoneNumber="+mobile+"#/tab/home";
						Intent i = new Intent(activity, ToolsActivity.class);
						i.putExtra("url", new_url);
						activity.startActivity(i);
						}
				}
				
				// Returning true for every URL means the WebView never follows a tapped link
				// itself; only the branches above act on it.
				return true;
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	
}
