/*
 * Report form for one application, identified by the "sqId" int extra, combining a text body with
 * up to six images held in dataList. Images come from a comma-separated "pics" extra, from
 * MultiImageSelectorActivity (request code 1), and can be removed through ImageDelActivity. The
 * add button is hidden whenever six are present. Submitting sends the text and the already-remote
 * image URLs, stores the id the server returns in baogao_id, and then uploads the local images one
 * at a time. Each upload completion arrives in upLoadImageListen, which starts the next upload or,
 * through resultHandler, closes the screen with result code 1.
 */
package com.mb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.addImg.util.CommonDefine;
import com.mb.adpter.GridImageAdapter;
import com.mb.upload.UpLoadImgListen;
import com.mb.upload.UpLoadImgThreadMore;
import com.mb.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请报告页面
 * 
 * @ClassName: ShenQing_BaoGaoActivity
 * 
 */
public class ShenQing_BaoGaoActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {
	@ViewInject(R.id.baogaoinfo)
	private EditText baogaoInfo;
	@ViewInject(R.id.bt_shiyong_img)
	private Button btn_img;
	@ViewInject(R.id.gridview_shiyong_image)
	private GridView gridView;

	@ViewInject(R.id.baogaotijiao)
	private Button baogaotijiao;
	@ViewInject(R.id.comm_title)
	private TextView tvTitle;
	private String message;

	private ProgressDialog dialog;

	private ArrayList<String> dataList;

	private String ip;

	private String sqId;

	private GridImageAdapter gridImageAdapter;

	List<String> uploadList;

	String uid;
	/**
	 * Index of the next local image to upload; it starts at 1 because onSuccess already starts the
	 * upload of index 0.
	 */
	int upload_size = 1;

	/**
	 * Maximum number of images; it controls both the add button's visibility and how many more the
	 * selector may return.
	 */
	int size = 6;

	private ArrayList<String> selectedPicture = new ArrayList<String>();

	public String baogao_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenqing_baogao);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {

		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		uid = Utils.SharedGet(this, "userId");

		dataList = new ArrayList<String>();
		uploadList = new ArrayList<String>();
		String pics = this.getIntent().getStringExtra("pics");
		if (!TextUtils.isEmpty(pics)) {
			String[] mPics = pics.split(",");
			for (int i = 0; i < mPics.length; i++) {
				dataList.add(mPics[i]);
			}
		}

		if (dataList.size() >= size) {
			btn_img.setVisibility(View.GONE);
		} else {
			btn_img.setVisibility(View.VISIBLE);
		}

		tvTitle.setText("填写报告");
		// A missing "sqId" extra becomes the string "0".
		sqId = String.valueOf(this.getIntent().getIntExtra("sqId", 0));
		ip = Utils.getNetConfigProperties().getProperty("IP");

		gridImageAdapter = new GridImageAdapter(this, dataList, loader, options);
		gridView.setAdapter(gridImageAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = dataList.get(position);
				Intent intent = new Intent(mActThis, ImageDelActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("path", dataList.get(position));
				startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
			}

		});
		String msg = getIntent().getStringExtra("msg");
		baogaoInfo.setText(msg);
		if (msg != null && !msg.equals("")) {
			// Places the cursor after the prefilled text.
			baogaoInfo.setSelection(getIntent().getStringExtra("msg").length());
		}
	}

	@OnClick(R.id.bt_shiyong_img)
	private void addImg(View v) {
		toAddImage();
	}

	// 添加一个图片
	public void toAddImage() {
		// Asks the selector for only the remaining slots, e.g. with 2 images already listed the
		// limit is 6 - 2 = 4.
		int count = size - dataList.size();
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", count);
		intent.putExtra("select_count_mode", 1);
		this.startActivityForResult(intent, 1);

	}

	@OnClick(R.id.baogaotijiao)
	public void tijiao(View v) throws UnsupportedEncodingException {

		dialog.show();

		List<String> mList = new ArrayList<String>();
		String pics = "";
		uploadList.clear();
		for (String s : dataList) {
			if (s.contains("http://")) {
				if (mList.size() > 0) {
					mList.add("," + s);
				} else {
					mList.add(s);
				}

			} else {
				uploadList.add(s);

			}

		}
		for (String s : mList) {
			pics += s;
		}

		message = baogaoInfo.getText().toString();
		// The text is URL-encoded as UTF-8 before it is sent as a body parameter.
		String encoderMsg = URLEncoder.encode(message, "UTF-8");

		HttpUtils http = new HttpUtils();
		String url = "http://" + ip + "/MaBao/shiyong/setShiYongBaoGao.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sqId", sqId);
		rp.addBodyParameter("message", encoderMsg);
		rp.addBodyParameter("pics", pics);
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.i("main", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Result code 1 is the value ShenQing_ListActivity.onActivityResult waits for
				// before reloading its list.
				setResult(1);
				setData(responseInfo.result);
				// If setData stored no id (the server answered "error" or the JSON could not be
				// parsed), no image can be attached, so only the dialog closes and the form stays
				// open.
				if (baogao_id == null) {
					dialog.dismiss();
					return;
				}

				// Only the first upload starts here; each later one is chained from
				// upLoadImageListen, so the uploads run one after another rather than in parallel.
				if (uploadList.size() > 0) {
					new UpLoadImgThreadMore(ShenQing_BaoGaoActivity.this,
							uploadList.get(0), 1, Integer.parseInt(uid),
							baogao_id, "3").start();
				} else {
					Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					finish();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("main", "error-" + error);
				dialog.dismiss();
			}
		});

	}

	private void setData(String result) {
		try {
			JSONObject bean = new JSONObject(result);
			// getString throws JSONException when "msg" or "id" is missing; that is caught below,
			// and baogao_id then keeps its earlier value.
			if (bean.getString("msg").equals("error")) {
				Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT).show();
			} else {
				baogao_id = bean.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upload callbacks post here, so the dialog, toast and finish run on the thread that created
	 * this Handler (the main thread). What 0 means is failure and 1 means every upload finished;
	 * both close the screen with result code 1.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				dialog.dismiss();
				Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
				break;

			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
				break;

			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// 返回的是路径
				selectedPicture = data.getStringArrayListExtra("select_result");

				// New selections are appended after the images already listed, so earlier grid
				// positions stay the same.
				for (int i = 0; i < selectedPicture.size(); i++) {
					dataList.add(selectedPicture.get(i));
				}

				if (dataList.size() >= size) {
					btn_img.setVisibility(View.GONE);
				} else {
					btn_img.setVisibility(View.VISIBLE);
				}

				// 刷新gridView
				gridImageAdapter.notifyDataSetChanged();
				return;
			}
		} else if (requestCode == CommonDefine.DELETE_IMAGE) {
			if (resultCode != RESULT_CANCELED) {
				// The position echoed back by ImageDelActivity is removed by index; a missing
				// extra defaults to 0, the first image.
				int position = data.getIntExtra("position", 0);
				System.out.println("position++" + position);

				dataList.remove(position);
				gridImageAdapter.notifyDataSetChanged();

				if (dataList.size() >= size) {
					btn_img.setVisibility(View.GONE);
				} else {
					btn_img.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	@OnClick(R.id.back)
	public void back(View v) {
		this.finish();
	}

	@Override
	public void upLoadImageListen(int threadID, String result) {

		// Either of these two result strings counts as a failed upload and ends the whole
		// submission, with the remaining images left unsent.
		if (result.equals("上传失败") || result.equals("else")) {

			resultHandler.sendEmptyMessage(0);

		} else {

			// With three local images, the callback after index 0 starts index 1 (upload_size
			// becomes 2), the next starts index 2 (upload_size becomes 3), and the third callback
			// finds 3 is not less than 3 and reports success.
			if (upload_size < uploadList.size()) {
				new UpLoadImgThreadMore(this, uploadList.get(upload_size), 1,
						Integer.parseInt(uid), baogao_id, "3").start();

				upload_size++;
			} else {
				resultHandler.sendEmptyMessage(1);
			}

		}

	}

}
