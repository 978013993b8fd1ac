/*
 * Lets the user write a text reply to a circle post, attach up to six images, and send it. The
 * text is POSTed first with the pid, toPid, uid and qid extras from the launching intent. The id
 * the server returns then drives a chain of image uploads, one UpLoadImgThreadMore at a time, each
 * started from upLoadImageListen when the previous one reports back. dataList is the shared image
 * path list behind both the grid adapter and that chain. replyHandler turns the chain's outcome
 * into a toast and finishes the screen with RESULT_OK.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mActThis, loader and options inherited from Quanzi_AbsActivity; upLoadImageListen is the
 * callback each upload thread reports its result to.
 */
public class Quanzi_ReplyActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {
	private LinearLayout ll_title;
	private EditText mETGroupPhotoContent;
	    @ViewInject(R.id.bt_img)
	    private Button btn_img;
	String objectKey = null;

	/**
	 * Maximum number of attached images; toAddImage asks the selector for size minus the current
	 * count, and the add button hides once dataList reaches it.
	 */
	private int size = 6;
	private GridView gridView;
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private GridImageAdapter gridImageAdapter;
	/**
	 * Image paths shown in the grid and uploaded in list order after the reply is accepted;
	 * entries containing "default" are treated as placeholders by the grid click handler and
	 * getIntentArrayList.
	 */
	private ArrayList<String> dataList;
	/**
	 * Filled from the "lastReply" preference in toPost; the success callback writes a fresh
	 * millisecond timestamp under the same key.
	 */
	private long lastReply;
	private ProgressDialog dialog;
	ImageView mTVOk;
	private String pid;
	private String toPid;
	private String uid;
	private String qid;
	private String ip;
	private TextView tvTitle;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_edit);
		ViewUtils.inject(this);
		dataList = new ArrayList<String>();
		
		// The user cannot dismiss this dialog; it covers only the text POST and is dismissed as
		// soon as the server answers or the request fails.
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// The send icon sits inside the title bar layout; toPost makes it unclickable while a send
		// is in flight, and the failure paths re-enable it.
		mTVOk = (ImageView) ((LinearLayout) findViewById(R.id.top_title))
				.findViewById(R.id.comm_publish);
		mTVOk.setImageResource(R.drawable.send);
		mTVOk.setClickable(true);
		dataList = new ArrayList<String>();
		init();
		initListener();

	}

	@Override
	protected void onResume() {
		// Re-applies the title colour on every resume, so a colour changed on another screen shows
		// on return.
		setcolor();
		super.onResume();
	}

	public void setcolor() {

		// Color.parseColor throws IllegalArgumentException if the stored "color" string is not a
		// parsable colour.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	private void init() {
		ll_title = (LinearLayout) findViewById(R.id.top_title);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		tvTitle = (TextView) findViewById(R.id.comm_title);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// The id extras are sent unchanged to the server; uid is also parsed with Integer.parseInt
		// for uploads, so it must be a numeric string.
		Intent intent = this.getIntent();
		username = intent.getStringExtra("username");
		tvTitle.setText("回复 " + username);
		pid = intent.getStringExtra("pid");
		toPid = intent.getStringExtra("toPid");
		uid = intent.getStringExtra("uid");
		qid = intent.getStringExtra("qid");
		mETGroupPhotoContent = (EditText) findViewById(R.id.reply);
		gridView = (GridView) findViewById(R.id.gridview_image);
		// The adapter is given dataList itself, so notifyDataSetChanged after adding or removing
		// paths is enough to refresh the grid.
		gridImageAdapter = new GridImageAdapter(Quanzi_ReplyActivity.this,
				dataList, loader, options);
		gridView.setAdapter(gridImageAdapter);
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A placeholder in the last slot opens the source picker while fewer than size
				// images exist. For example, 3 images plus a placeholder give size 4, so position
				// 3 equals 3 and 3 != 6. Any other tap opens the delete screen for that item.
				if (dataList.get(position).contains("default")) {
					if (position == dataList.size() - 1
							&& dataList.size() - 1 != size) {
						showSelectImageDialog();
					} else {
						Intent intent = new Intent(mActThis,
								ImageDelActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("path", dataList.get(position));
						startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
					}
				} else {
					Intent intent = new Intent(mActThis, ImageDelActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("path", dataList.get(position));
					startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {

		// Request 1 is the multi-image selector result. Request DELETE_IMAGE is the delete screen result.
		if (resultCode == RESULT_OK) {
			// Selected paths are appended after the existing ones, so earlier choices are kept.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					selectedPicture = data
							.getStringArrayListExtra("select_result");
					for (int i = 0; i < selectedPicture.size(); i++) {
						dataList.add(selectedPicture.get(i));

					}
					// For example, 4 existing plus 2 selected gives 6 >= 6, so the add button
					// hides.
					if (dataList.size() >= size) {
						
						btn_img.setVisibility(View.GONE);
					} else {
						btn_img.setVisibility(View.VISIBLE);
					}
					gridImageAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == CommonDefine.DELETE_IMAGE) {
				if (resultCode != RESULT_CANCELED) {
					// Defaults to index 0 if the extra is missing; removing shifts later paths
					// down one slot.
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
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private Uri uri;

	/**
	 * Builds a three-choice dialog: camera capture to CommonDefine.FILE_PATH, the in-app album
	 * seeded with the current real paths, or cancel.
	 */
	private void showSelectImageDialog() {
		final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
		View picAddInflate = View.inflate(mActThis,
				R.layout.item_dialog_camera, null);
		TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				Intent cameraIntent = new Intent();
				cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Removing the old file first makes the camera write a fresh capture to the same
				// path.
				File file = new File(CommonDefine.FILE_PATH);
				if (file.exists()) {
					file.delete();
				}
				uri = Uri.fromFile(file);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(cameraIntent, CommonDefine.TAKE_PICTURE_FROM_CAMERA);
				picAddDialog.dismiss();
			}
		});

		TextView mapStroge = (TextView) picAddInflate
				.findViewById(R.id.mapstorage);
		mapStroge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActThis, Quanzi_AlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
				intent.putExtras(bundle);
				startActivityForResult(intent, CommonDefine.TAKE_PICTURE_FROM_GALLERY);
				picAddDialog.dismiss();
			}
		
		});

		TextView cancel = (TextView) picAddInflate.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picAddDialog.dismiss();
			}
		});

		picAddDialog.setContentView(picAddInflate);
		picAddDialog.show();
	}

	/**
	 * Copies the list without placeholders, e.g. ["a.jpg", "default"] becomes ["a.jpg"]; the
	 * argument is not modified.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String string : dataList) {
			if (!string.contains("default")) {
				tDataList.add(string);
			}
		}
		return tDataList;
	}
	/**
	 * Runs only when the text box is non-empty; whitespace-only text passes because
	 * TextUtils.isEmpty checks length alone. Showing the dialog and disabling send before the
	 * request keeps a second tap from posting twice.
	 */
	@OnClick(R.id.comm_publish)
	private void toPost(View v){
		StringBuilder stringBuilder = new StringBuilder();
		//判断输入框内容
		if (!TextUtils.isEmpty(mETGroupPhotoContent.getText().toString())) {
			dialog.show();
			mTVOk.setClickable(false);

			for (int i = 0; i < dataList.size(); i++) {
				String imgPath = dataList.get(i);
				if (!TextUtils.isEmpty(imgPath)) {
					stringBuilder.append(imgPath);
				}
			}
			String content = mETGroupPhotoContent.getText()
					.toString();
			String strLastReply = Utils
					.SharedGet(this, "lastReply");
			// An empty preference leaves lastReply unchanged, which is 0 on first use, instead of
			// reaching Long.parseLong.
			if (!strLastReply.equals("")) {
				lastReply = Long
						.parseLong(strLastReply);
			}
			toReply(pid, toPid, uid, qid, content);
		} else {
			Toast.makeText(mActThis, "一无所有，不能发表",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns RESULT_CANCELED so the caller can tell no reply was sent.
	 */
	@OnClick(R.id.back)
	private void back(View v){
		setResult(RESULT_CANCELED);
		this.finish();
	}
	
	@OnClick(R.id.bt_img)
	private void addImg(View v){
		toAddImage();
	}
	
	/**
	 * For example, with 2 images the selector allows 6 - 2 = 4 more; its own camera entry is
	 * hidden, and request code 1 is what onActivityResult matches.
	 */
	public void toAddImage()
	{
		final int count = size - dataList.size();
		Intent intent = new Intent(this,
				MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
		// 最大图片选择数量
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		// 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
		intent.putExtra(
				MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				MultiImageSelectorActivity.MODE_MULTI);
		startActivityForResult(intent, 1);
	}

	/**
	 * Sends the reply as a form POST to the configured host; content goes through the one-argument
	 * URLEncoder.encode, which uses the platform default charset.
	 */
	private void toReply(String pid, String toPid, String uid, String qid,
			String content) {

		String url = "http://" + ip + "/MaBao/quanzipost/toreply.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("pid", pid);
		rp.addBodyParameter("toPid", toPid);
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("qid", qid);
		rp.addBodyParameter("content", URLEncoder.encode(content));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// RESULT_OK is set as soon as the server answers, before the body is checked.
				dialog.dismiss();
				setResult(RESULT_OK);
				try {
					// The response must carry "msg". The value "error" means the reply was
					// rejected. Otherwise "id" is the new reply id, which the image uploads use. A
					// missing key throws JSONException, which is caught below after the dialog has
					// already been dismissed; the send button is then enabled again.
					JSONObject json = new JSONObject(responseInfo.result);
					String msg = json.getString("msg");
					if ("error".equals(msg)) {
						Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT)
								.show();
						mTVOk.setClickable(true);
					} else {
						// Kept in a field because upLoadImageListen needs the reply id for every
						// later upload.
						posts_id = json.getString("id");
						Date date = new Date();
						long lastReply = date.getTime();
						Utils.is_reply = 1;
						Utils.SharedPut(Quanzi_ReplyActivity.this, "lastReply",
								lastReply + "");
						
						// Integer.parseInt(uid) throws NumberFormatException for a null or
						// non-numeric uid, which this catch block does not handle.
						if (dataList.size() > 0) {
							// 先上传第一张图片，其余的在 upLoadImageListen 中依次上传
							new UpLoadImgThreadMore(
									Quanzi_ReplyActivity.this,
									dataList.get(0),
									1,
									Integer.parseInt(uid),
									posts_id, "2").start();
						} else {
							Toast.makeText(mActThis, "回复成功",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT).show();
					mTVOk.setClickable(true);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Re-enabling send lets the user retry after the network error toast.
				dialog.dismiss();
				mTVOk.setClickable(true);
				Toast.makeText(mActThis, "网络不给力" + msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public String posts_id;
	/**
	 * Index of the next image to upload; it starts at 1 because index 0 is sent from the reply's
	 * success callback.
	 */
	int upload_size = 1;
	@Override
	public void upLoadImageListen(int threadID, String result) {
		if (result.equals("上传失败")) {
			replyHandler.sendEmptyMessage(0);
		} else if (result.equals("else")) {
			replyHandler.sendEmptyMessage(0);
		} else {

			if (upload_size < dataList.size()) {
				new UpLoadImgThreadMore(this, dataList.get(upload_size), 1,
						Integer.parseInt(uid), posts_id, "2").start();
				upload_size++;
			} else {
				dialog.dismiss();
				replyHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to that
	 * thread's looper. Both outcomes set RESULT_OK and finish; case 0 follows a failed upload,
	 * case 1 the last successful one.
	 */
	Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mActThis, "网络错误，发送失败",
						Toast.LENGTH_SHORT).show();
				Quanzi_ReplyActivity.this.setResult(Activity.RESULT_OK);
				finish();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "回复成功", Toast.LENGTH_SHORT)
						.show();
				Quanzi_ReplyActivity.this.setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
