/*
 * Shows a two-column grid of themes and applies the one tapped by saving its color, theme type and
 * resource folder into shared preferences. onCreate seeds the list with a blank entry and requests
 * page 1 from the server. jieXiJosn parses the response into MyTheme items and adds them to the
 * same list the adapter wraps. Taps on positions 0 to 3 pick a fixed color. Later positions use
 * the server item, downloading and unpacking its zip under the external-storage theme folder when
 * it is not already on disk. After each change setcolor repaints the title bar and raises static
 * flags in two other fragments.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.IndexFragment;
import com.welbeno.mom.MainActivity;
import com.welbeno.mom.QuanFragment;
import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.adpter.ThemeListAdapter;
import com.mb.bean.MyTheme;
import com.mb.pulltorefresh.PullToRefreshGridView;
import com.mb.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeActivity extends Activity {

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.comm_title)
	private TextView comm_title;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	private PullToRefreshGridView mPullListView;
	private List<MyTheme> mListItems;
	private String ip;
	private GridView mListView;
	private ThemeListAdapter mAdapter;
	private ProgressDialog dialog;
	/**
	 * Holds the raw response body. The request callback sets it and jieXiJosn parses it, because
	 * jieXiJosn takes no argument.
	 */
	String josn = "";
	MyTheme temp = null;
	/**
	 * Zip path of the tapped downloadable theme, shared by the click handler and its download
	 * callbacks.
	 */
	String FilePath;
	String sdCardRoot;
	String targetPath;
	String main_color;
	String pink_color;
	String yellow_color;
	String blue_color;
	int page=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built-in colors for grid positions 0 to 3, stored as #RRGGBB strings that setcolor later
		// hands to Color.parseColor.
		main_color="#74D8DA";
		pink_color="#FF597A";
		yellow_color="#fbbb4d";
		blue_color="#129bc8";
		setContentView(R.layout.my_theme);
		// Root for theme zips and their extracted folders. It ends with a slash so file and folder
		// names can be appended directly.
		sdCardRoot = Environment.getExternalStorageDirectory().toString()
				+ "/mabao/theme/";
		ViewUtils.inject(this);
		comm_title.setText("个性主题");
		// Must run after ViewUtils.inject because it writes to the injected ll_title. It also
		// needs a parseable color already stored under "color".
		setcolor();
		ip = Utils.getNetConfigProperties().getProperty("IP");
		mPullListView = (PullToRefreshGridView) findViewById(R.id.theme_grid);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
        mListItems = new ArrayList<MyTheme>();
         // Sent before the adapter exists. The adapter is built on this same mListItems instance,
         // so items the callback adds appear once it calls notifyDataSetChanged.
         getJosn(1);
         /* 初始化主题列表 */
		mAdapter = new ThemeListAdapter(this, mListItems);
		mListView = mPullListView.getRefreshableView();
		
		mListView.setNumColumns(2);
		mListView.setVerticalSpacing(35);
		mListView.setHorizontalSpacing(35);
		mListView.setPadding(10, 10, 10, 10);
		mListView.setAdapter(mAdapter);
		
		/* 设置主题点击切换事件 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
						/* 主题颜色切换 */
					if(position == 0){
						Utils.SharedPut(ThemeActivity.this, "color", main_color);
						Utils.SharedClearFromKey(ThemeActivity.this, "theme_type");
						Utils.SharedClearFromKey(ThemeActivity.this, "themepath");
						setcolor();
						MainActivity.theme_flag=2;
					}else if(position == 1){
						Utils.SharedPut(ThemeActivity.this, "color", pink_color);
						Utils.SharedPut(ThemeActivity.this, "theme_type","theme2");
						Utils.SharedClearFromKey(ThemeActivity.this, "themepath");
						setcolor();
						MainActivity.theme_flag=2;
					}else if(position == 2){
						Utils.SharedPut(ThemeActivity.this, "color", yellow_color);
						Utils.SharedPut(ThemeActivity.this, "theme_type","theme3");
						Utils.SharedClearFromKey(ThemeActivity.this, "themepath");
						setcolor();
						MainActivity.theme_flag=2;
					}else if(position == 3){
						Utils.SharedPut(ThemeActivity.this, "color", blue_color);
						Utils.SharedPut(ThemeActivity.this, "theme_type","theme4");
						Utils.SharedClearFromKey(ThemeActivity.this, "themepath");
						setcolor();
						MainActivity.theme_flag=2;
					}else{
						final MyTheme theme = mListItems.get(position);
						// Example: with id 7 the archive is sdCardRoot plus mabaotheme7.zip, while
						// it unpacks into sdCardRoot plus theme7/.
						FilePath = sdCardRoot+"mabao"+"theme"+theme.getId()+".zip";
				File zipfile = new File(FilePath);
				// An existing zip is taken to mean its folder was already unpacked, so the theme
				// is applied without downloading or extracting again.
				if (zipfile.exists()) {
					MainActivity.theme_flag=1;
					Utils.SharedPut(ThemeActivity.this, "theme_type","theme"+ theme.getId());
					Utils.SharedPut(ThemeActivity.this, "themepath",sdCardRoot+"theme"+theme.getId()+"/");
					Utils.SharedPut(ThemeActivity.this, "color", theme.getColor_size());
					setcolor();
					Toast.makeText(ThemeActivity.this, "更换成功",
							Toast.LENGTH_SHORT).show();
				} else {
					/* 开始下载主题 */
					dialog = new ProgressDialog(ThemeActivity.this);
					dialog.setMessage("努力更换中...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					HttpUtils http = new HttpUtils();
					final String path = mListItems.get(position).getResource();
					// Downloads the item's resource URL straight to FilePath. The progress dialog
					// stays up until one of the two callbacks cancels it.
					http.download(path, FilePath,
							new RequestCallBack<File>() {
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									try {
										
										// Runs before extraction, so an archive with any entry
										// resolving outside the target folder throws and nothing
										// is unpacked. The catch then deletes the zip, so the next
										// tap downloads again instead of taking the exists branch.
										checkZipEntries(FilePath,sdCardRoot+"theme"+theme.getId()+"/");
										Utils.UnZipFolder(FilePath,sdCardRoot+"theme"+theme.getId()+"/");
										Utils.SharedPut(ThemeActivity.this, "theme_type","theme"+ theme.getId());
										Utils.SharedPut(ThemeActivity.this, "themepath",sdCardRoot+"theme"+theme.getId()+"/");
										Utils.SharedPut(ThemeActivity.this, "color", theme.getColor_size());
										MainActivity.theme_flag=1;
										setcolor();
										Toast.makeText(ThemeActivity.this, "更换成功",
												Toast.LENGTH_SHORT).show();
										dialog.cancel();
									} catch (Exception e) {
										new File(FilePath).delete();
										Toast.makeText(ThemeActivity.this,
												"更换主题失败，请检查您空间是否已满",
												Toast.LENGTH_SHORT).show();
										dialog.cancel();
										e.printStackTrace();
									}
									
								}
	
								@Override
								public void onFailure(HttpException error,
										String msg) {
									dialog.cancel();
									Toast.makeText(ThemeActivity.this, "下载主题失败，请检查您的网络",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
					}
					
			}
		});

	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Opens the archive only to read entry names. It throws IOException on the first entry whose
	 * canonical path is neither the target folder itself nor inside it. Example: with target
	 * /x/theme7, entry a/b.png resolves to /x/theme7/a/b.png and passes, while ../other resolves
	 * to /x/other and fails. The separator is appended before startsWith so a sibling such as
	 * /x/theme70 does not match.
	 */
	private static void checkZipEntries(String zipPath, String targetDir) throws IOException {
		File base = new File(targetDir).getCanonicalFile();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				File out = new File(base, name).getCanonicalFile();
				if (!out.equals(base)
						&& !out.getPath().startsWith(base.getPath() + File.separator)) {
					throw new IOException("Invalid zip entry: " + name);
				}
			}
		} finally {
			// Closed in finally, so the archive is released whether the scan passes or throws.
			zip.close();
		}
	}

	/**
	 * Reads the stored color string, so it must be called after that preference is written. It
	 * repaints only this screen's title bar and sets quan_flag and index_flag to 1 for those
	 * fragments to read.
	 */
	public void setcolor(){
		int color = Color.parseColor(Utils.SharedGet(ThemeActivity.this, "color"));
		ll_title.setBackgroundColor(color);
		QuanFragment.quan_flag=1;
		IndexFragment.index_flag=1;
	}
	/**
	 * Adds an empty MyTheme first, so that entry occupies grid position 0. It then sends an
	 * asynchronous GET for the given page; the parameter shadows the page field.
	 */
	private void getJosn(int page) {
		MyTheme qt = new MyTheme();
		mListItems.add(qt);
		HttpUtils http = new HttpUtils();
		String url = "http://" + ip + "/MaBao/theme/getTheme.shtml?page="+page;
		// 请求服务器
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						josn = responseInfo.result;
						
						System.out.println(josn.toString());
						jieXiJosn();
						System.out.println(mListItems.size()+",,,,,");
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.i("main", "error-" + error);
					}
				});
	}

	private void jieXiJosn() {

		try {

			JSONArray ary = new JSONArray(josn);
			// A page of fewer than 15 themes is treated as the last one and turns off further
			// scroll loading.
			if (ary.length() < 15) {
				
				mPullListView.setHasMoreData(false);
			}
			// Each element needs id, picture, path and color keys. A missing key throws, and the
			// catch keeps any items already added from earlier elements.
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				temp = new MyTheme();
				temp.setId(bean.getInt("id"));
				temp.setPicture(bean.getString("picture"));
				temp.setResource(bean.getString("path"));
				temp.setColor_size(bean.getString("color"));

				mListItems.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
