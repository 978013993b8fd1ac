/*
 * Creates or edits a record with text and up to six images. addRecord posts the text and any
 * remote image URLs, and after the server returns a record id, local images are uploaded one at a
 * time. initView seeds the image list from the comma-separated "mPics" extra and the record id
 * from "rid", defaulting to -1. Each upLoadImageListen callback starts the next upload until the
 * queue is done, and then Handler h finishes with RESULT_OK. A network error, an error reply or a
 * failed upload finishes with code 999.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Cal_RecordActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {

	@ViewInject(R.id.et_record)
	private EditText etContent;
	@ViewInject(R.id.gridview_image)
	private GridView gridView;
	@ViewInject(R.id.bt_img)
	private Button btn_img;
	@ViewInject(R.id.comm_publish)
	private ImageView publish;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.comm_title)
	private TextView title;
	/**
	 * Local paths that addRecord queues for upload after the record exists; indexed by
	 * upload_size.
	 */
	private ArrayList<String> uploadList;
	private ArrayList<String> tDataList;
	/**
	 * Every image shown in the grid, both remote URLs and local paths; the adapter reads this same
	 * list, so each change needs notifyDataSetChanged.
	 */
	private ArrayList<String> dataList;
	/**
	 * Sent as "rid"; "-1" when the caller passed none.
	 */
	private String rid;
	private String uid;
	private String ip;
	private Uri uri;
	private ProgressDialog dialog;
	/**
	 * Set from the reply's "id" and passed to each upload thread; it stays null if the reply
	 * reports an error.
	 */
	public String record_id;
	private GridImageAdapter gridImageAdapter;
	/**
	 * Maximum number of images; the add button hides once the grid reaches it.
	 */
	int size = 6;

	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * Index of the next upload in uploadList; it starts at 1 because addRecord starts item 0.
	 */
	int upload_size = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_record);

		ip = Utils.getNetConfigProperties().getProperty("IP");
		uid = Utils.SharedGet(this, "userId");
		dataList = new ArrayList<String>();
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		// The dialog cannot be dismissed, so the screen stays blocked until sending ends.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		ViewUtils.inject(this);
		initView();

	}

	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color
				.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	private void initView() {
		int color = Color
				.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		title.setText("添加记录");
		
		String pics = getIntent().getStringExtra("mPics");
		// Only values longer than 10 characters are split on commas, one grid entry per part;
		// shorter values mean no images.
		if (!TextUtils.isEmpty(pics)&&pics.length()>10) {
			String[] mPics = pics.split(",");
			for (int i = 0; i < mPics.length; i++) {
				dataList.add(mPics[i]);
			}
		}
		
		if (TextUtils.equals(getIntent().getStringExtra("ismodi"), "yes")) {
			title.setText("修改记录");
		}
		
		rid = getIntent().getStringExtra("rid");
		// A missing or empty id becomes "-1".
		if (TextUtils.isEmpty(rid)) {
			rid = "-1";
		}
		
		String fContent = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(fContent)) {
			etContent.setText(fContent);
			// Puts the caret after the prefilled text.
			etContent.setSelection(fContent.length());
		}
		
		uploadList = new ArrayList<String>();

		if (dataList.size() >= size) {
			btn_img.setVisibility(View.GONE);
		} else {
			btn_img.setVisibility(View.VISIBLE);
		}
		gridImageAdapter = new GridImageAdapter(this, dataList,loader,options);
		gridView.setAdapter(gridImageAdapter);
		publish.setImageResource(R.drawable.send);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mActThis, ImageDelActivity.class);
				i.putExtra("position", position);
				i.putExtra("path", dataList.get(position));
				// The delete screen gets the tapped position and sends it back, so
				// onActivityResult knows which entry to remove.
				startActivityForResult(i, CommonDefine.DELETE_IMAGE);
			}
		});
	}
	
    private void setData(String result) {
		JSONObject bean;
		try {
			bean = new JSONObject(result);
			// An "error" reply leaves record_id unset, so onSuccess then finishes with 999.
			if(bean.getString("msg").equals("error")){
               Toast.makeText(mActThis, "网络错误，发送失败",Toast.LENGTH_SHORT).show();
			}else{
			       record_id=bean.getString("id");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void addRecord(String content) {
		dialog.show();
		List<String> mList = new ArrayList<String>();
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

		String pics = "";
		for (String s : mList) {
			pics += s;
		}
		
		String url = "http://" + ip + "/MaBao/record/addRecord.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("rid", rid);
		rp.addBodyParameter("pics", pics);
		// The text is URL-encoded before it is sent as a body parameter.
		rp.addBodyParameter("content", URLEncoder.encode(content));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// This may be replaced by 999 below if no record id came back.
				setResult(Activity.RESULT_OK);
        		setData(responseInfo.result);
				if (record_id == null) {
					setResult(999);
					finish();
				} else if (uploadList.size() > 0) {
					// Uploads the first queued path; completion is reported through
					// upLoadImageListen, which chains the rest.
					new UpLoadImgThreadMore(Cal_RecordActivity.this,
							uploadList.get(0), 1, Integer.parseInt(uid),
							record_id, "1").start();
				} else {
					Toast.makeText(mActThis, "发布成功",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(Cal_RecordActivity.this, "网络异常,请检查后重试",
						Toast.LENGTH_SHORT).show();
				setResult(999);
				finish();
			}
		});
	}

	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.bt_img)
	private void addImg(View v) {
		toAddImage();
	}

	public void toAddImage() {
		// The picker's limit is the number of free slots: with 4 images it allows 2 more.
		int count = size - dataList.size();
		Intent wSelectImgIntent = new Intent(this,
				MultiImageSelectorActivity.class);
		wSelectImgIntent.putExtra(
				"show_camera", false); // 是否显示调用相机拍照
		wSelectImgIntent
				.putExtra("max_select_count", count); // 最大可选择图片数量
		wSelectImgIntent.putExtra(
				"select_count_mode",
				1); // 选择模式
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(wSelectImgIntent, 1);
	}

	private ArrayList<String> getIntentArrayList(
			ArrayList<String> dataList) {

		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the image picker and DELETE_IMAGE is the delete screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				// 获取返回的图片列表
				selectedPicture = data
						.getStringArrayListExtra("select_result");

				// 显示选择的图片
				for (int i = 0; i < selectedPicture.size(); i++) {
					// Picked paths are appended after the existing images.
					dataList.add(selectedPicture.get(i));
				}
				if (dataList.size() >= size) {
					btn_img.setVisibility(View.GONE);
				} else {
					btn_img.setVisibility(View.VISIBLE);
				}
				gridImageAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == CommonDefine.DELETE_IMAGE) {
			// Any result but RESULT_CANCELED removes the image at the returned position.
			if (resultCode != RESULT_CANCELED) {
				// Defaults to 0 if the extra is missing.
				int position = data.getIntExtra("position", 0);
				System.out.println("position++" + position);
				// Removes by index, so the position must match the grid order when the delete
				// screen was opened.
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

	@OnClick(R.id.comm_publish)
	private void goAdd(View v) {
		String content = etContent.getText().toString();
		// Empty text blocks publishing even when images are attached.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mActThis, "一无所有，不能发表", Toast.LENGTH_SHORT).show();
		} else {
			addRecord(content);
		}
	}

	@Override
	public void upLoadImageListen(int threadID, String result) {
		// These two result strings count as failure, and any other result counts as success.
		if (result.equals("上传失败") || result.equals("else")) {
			h.sendEmptyMessage(0);
		} else {
			// With 3 local images, addRecord starts index 0. The first callback starts index 1 and
			// sets upload_size to 2, the second starts index 2, and the third sends message 1.
			if (upload_size < uploadList.size()) {
				new UpLoadImgThreadMore(Cal_RecordActivity.this,
						uploadList.get(upload_size), 1, Integer.parseInt(uid),
						record_id, "1").start();
				upload_size++;
			} else {
				h.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Bound to the main thread when the activity is built, so the toasts and finish run there
	 * whichever thread the upload callback uses.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mActThis, "网络错误，发送失败", Toast.LENGTH_SHORT)
						.show();
				setResult(999);
				finish();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};
}
