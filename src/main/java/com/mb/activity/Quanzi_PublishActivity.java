/*
 * Lets a user write a post under a post type, with a title, a body and images (the add button
 * hides at six), and submit it either fresh or as an edit of a post passed in through intent
 * extras. Pressing publish checks both text fields, shows a progress dialog that can't be
 * cancelled, and calls toPost. toPost splits the image list into already hosted URLs, sent
 * together in one comma-joined pics field, and local paths queued in uploadList. Once the server
 * answers with a post id, the local images are uploaded one after another: each
 * UpLoadImgThreadMore result reaches upLoadImageListen, which either starts the next upload or
 * tells Handler h to end the activity.
 */
package com.mb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_PublishActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {
	private TextView title;// 标题
	private ImageView publish;
	/**
	 * Local image paths waiting to be uploaded once the post exists. toPost rebuilds it, and the
	 * upload chain reads it by index, so it must not change while uploads run.
	 */
	private List<String> uploadList;

	private LinearLayout ll_title;
	private String qid;// 圈子id
	/**
	 * Id of the post being edited. toPost replaces an empty value with "0" before sending it as
	 * pid.
	 */
	private String pid;// 帖子id

	private String ip;// 保存当前的IP等信息
	private ProgressDialog dialog;// 进度条

	private EditText edTitle;
	private EditText edContent;
	private GridView gridView;
	/**
	 * The same list object is held by gridImageAdapter, so every add or remove here needs a
	 * following notifyDataSetChanged. It mixes hosted URLs with local file paths.
	 */
	private ArrayList<String> dataList;
	private GridImageAdapter gridImageAdapter;
	@ViewInject(R.id.bt_img)
	private Button btn_img;
	private Uri uri;
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private long lastPublish;// 上次发布帖子的时间

	private ArrayList<String> tDataList;// 一个中间变量
	/**
	 * Image cap. onActivityResult hides the add button once dataList reaches it, and toAddImage
	 * limits the picker to the slots that are left.
	 */
	private int size = 6;// 图片最大个数
	String uid;

	/**
	 * Post id taken from the publish response. Every chained image upload is attached to it.
	 */
	public String posts_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_publish);
		// Server host read from the network config properties. toPost builds the request URL from
		// it.
		ip = Utils.getNetConfigProperties().getProperty("IP");

		dataList = new ArrayList<String>();
		uploadList = new ArrayList<String>();
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");

		// Neither back nor an outside touch closes the dialog, so it blocks input until a callback
		// or the handler closes it or the activity finishes.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// Injection binds btn_img and the @OnClick methods. findViewByid must run before initView,
		// which writes into title, publish and both EditTexts.
		ViewUtils.inject(this);
		findViewByid();
		initView();
	}

	@Override
	protected void onResume() {
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		// The stored "color" preference must be a string that Color.parseColor accepts, such as
		// "#FF8800"; otherwise parseColor throws IllegalArgumentException.
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	private void initView() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		gridView = (GridView) findViewById(R.id.gridview_image);
		// loader and options are inherited. The adapter reads dataList directly, so it shows later
		// changes once notified.
		gridImageAdapter = new GridImageAdapter(this, dataList, loader, options);
		gridView.setAdapter(gridImageAdapter);

		Intent intent = getIntent();
		uid = Utils.SharedGet(this, "userId");
		qid = intent.getStringExtra("qid");
		pid = intent.getStringExtra("pid");
		String temptitle = intent.getStringExtra("title");
		edTitle.setText(temptitle);
		String tempcontent = intent.getStringExtra("content");
		// The content extra is HTML and is rendered as styled text. getText().toString() later
		// returns it without the markup.
		if (!TextUtils.isEmpty(tempcontent)) {
			edContent.setText(Html.fromHtml(tempcontent));
		}

		String opics = getIntent().getStringExtra("pics");
		if (!TextUtils.isEmpty(opics)) {
			String[] mPics = opics.split(",");
			for (int i = 0; i < mPics.length; i++) {
				dataList.add(mPics[i]);
			}
		}

		title.setText("发表帖子");
		publish.setImageResource(R.drawable.send);
	}

	/**
	 * 发帖子
	 * 
	 * @param uid 用户id
	 * @param qid 圈子id
	 * @param title 标题
	 * @param content 内容
	 */
	private void toPost(final String uid, String qid, String title,
			String content) {
		List<String> mList = new ArrayList<String>();
		// Cleared first so that pressing publish again after a failure does not queue the same
		// local paths twice.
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
		String pics = "";
		for (String s : mList) {
			pics += s;
		}

		String url = "http://" + ip + "/MaBao/quanzipost/toPost.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("qid", qid);
		// Title and content are URL-encoded with the platform default charset. The ids and pics
		// are sent unencoded.
		rp.addBodyParameter("title", URLEncoder.encode(title));
		rp.addBodyParameter("content", URLEncoder.encode(content));
		rp.addBodyParameter("pics", pics);
		// The field itself becomes "0", so later calls also send "0".
		if (TextUtils.isEmpty(pid)) {
			pid = "0";
		}
		rp.addBodyParameter("pid", pid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Utils.isChange and RESULT_OK are both set before the body is parsed, so they
				// hold even when parsing fails.
				Utils.isChange = true;
				dialog.dismiss();
				setResult(RESULT_OK);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The new post id comes from the "id" field, and image uploads are attached to
					// it. A response without one (the server's error) stops here with a toast.
					posts_id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActThis, "网络异常,请检查后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stores the time in milliseconds as a string under "lastPublish". goPost reads it
				// back with Long.parseLong.
				Date date = new Date();
				long lastPublish = date.getTime();
				Utils.SharedPut(Quanzi_PublishActivity.this, "lastPublish",
						lastPublish + "");
				// Only the first local image starts here; upLoadImageListen chains the rest from
				// index 1. Integer.parseInt throws NumberFormatException if the stored user id is
				// not numeric.
				if (uploadList.size() > 0) {
					//上传图片
					new UpLoadImgThreadMore(Quanzi_PublishActivity.this,uploadList.get(0),1,Integer.parseInt(uid),posts_id,"2").start();
				} else {
					// With no local images the post is already complete, so the activity closes at
					// once.
					Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The activity stays open with its inputs intact, so the user can press publish
				// again.
				dialog.dismiss();
				Toast.makeText(Quanzi_PublishActivity.this, "网络异常,请检查后重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findViewByid() {
		title = (TextView) findViewById(R.id.comm_title);
		publish = (ImageView) findViewById(R.id.comm_publish);
		edTitle = (EditText) findViewById(R.id.title);
		edContent = (EditText) findViewById(R.id.content);
	}

	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}

	/**
	 * 获取更新后的地址集合
	 * 
	 * @param dataList
	 * @return 不含默认图片的地址集合
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		// Filters by substring, so any entry with "default" anywhere in it is dropped. The list
		// passed in is left unchanged.
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String string : dataList) {
			if (!string.contains("default")) {
				tDataList.add(string);
			}
		}
		return tDataList;
	}

	// 修改图片结果返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择图片
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) { // 返回图片集合
				selectedPicture = data
						.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				// New picks go after the existing entries. toAddImage capped the selection at the
				// free slots, so with 2 images already present at most 4 come back.
				for (int i = 0; i < selectedPicture.size(); i++) {
					dataList.add(selectedPicture.get(i));
				}
				if (dataList.size() >= size) {
					btn_img.setVisibility(View.GONE);
				} else {
					btn_img.setVisibility(View.VISIBLE);
				}
				gridImageAdapter.notifyDataSetChanged();
			}
		}
		// 修改图片
		else if (requestCode == CommonDefine.DELETE_IMAGE) {
			if (resultCode != RESULT_CANCELED) {
				// The returned position indexes dataList, the list the grid shows. If the extra is
				// missing, the first image is removed.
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

	@OnClick(R.id.comm_publish)
	private void goPost(View v) {
		String title = edTitle.getText().toString();
		String content = edContent.getText().toString();
		StringBuilder stringBuilder = new StringBuilder();
		// Title and body must both be non-empty; otherwise only a toast is shown and nothing is
		// sent.
		if (TextUtils.isEmpty(edTitle.getText().toString())
				|| TextUtils.isEmpty(edContent.getText().toString())) {
			Toast.makeText(mActThis, "一无所有，不能发表", Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				String imgPath = dataList.get(i);
				if (TextUtils.isEmpty(imgPath)) {
					continue;
				}
				stringBuilder.append(imgPath);
			}
			// An empty stored value leaves the lastPublish field as it was, which is 0 on first
			// use.
			String strLastReply = Utils.SharedGet(this, "lastPublish");
			if (!strLastReply.equals("")) {
				lastPublish = Long.parseLong(strLastReply);
			}

			// 提交
			dialog.show();
			toPost(uid, qid, title, content);

			Log.e("319", "uid:" + uid + ",qid:" + qid + ",title:" + title
					+ ",content:" + content);
		}

	}

	@OnClick(R.id.bt_img)
	private void addImg(View v) {
		toAddImage();
	}

	public void toAddImage() {
		// 剩余的可选图片
		int count = size - dataList.size();
		Intent intent = new Intent(Quanzi_PublishActivity.this,
				MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
		// max select image amount
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		// select mode (MultiImageSelectorActivity.MODE_SINGLE OR
		// MultiImageSelectorActivity.MODE_MULTI)
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				MultiImageSelectorActivity.MODE_MULTI);
		startActivityForResult(intent, 1);
	}
	/**
	 * Index of the next uploadList entry. With three local images, the callbacks at 1 and 2 start
	 * images 1 and 2. The third callback finds 3 equal to the list size and sends message 1.
	 */
	int upload_size = 1;//等于1，表示第一张图片已在发帖成功后开始上传
	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that created
	 * the activity, and the toast and finish run there whichever thread reports upload results.
	 * What 0 means an upload failed; 1 means every queued upload finished.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The post was already created, so RESULT_OK is still returned even though an
				// image failed.
				Toast.makeText(mActThis, "网络错误，发送失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				Quanzi_PublishActivity.this.finish();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				Quanzi_PublishActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void upLoadImageListen(int threadID, String result) {
		// These are exact string matches. Any other result counts as success and moves the chain
		// on.
		if(result.equals("上传失败") || result.equals("else")){
			h.sendEmptyMessage(0);
			return;
		}
		if(upload_size < uploadList.size()){
			//继续上传
			new UpLoadImgThreadMore(Quanzi_PublishActivity.this,uploadList.get(upload_size),1,Integer.parseInt(uid),posts_id,"2").start();
			upload_size++;
		}else{
			h.sendEmptyMessage(1);
		}
	}

}
