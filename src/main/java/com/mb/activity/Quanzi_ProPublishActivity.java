/*
 * Lets the user compose a question post with a title, body, up to six pictures and an invite
 * toggle, then publishes it. goPost checks that title and content are filled and calls toPost.
 * toPost keeps pictures that are already remote URLs as a comma-joined list, queues local paths in
 * uploadList, and POSTs the post. On success it reads the new post id and uploads the local images
 * one after another through UpLoadImgThreadMore; each upload reports back to upLoadImageListen,
 * which starts the next one or signals handler h to close the screen. onActivityResult keeps
 * dataList in step with the picker and delete screens.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class Quanzi_ProPublishActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {

	private EditText edTitle, edContent;
	/**
	 * Read from shared preferences "userId" in initView; sent as the post owner and parsed to an
	 * int for each upload thread.
	 */
	String uid;
	private String qid;
	private String pid;
	/**
	 * Injected by ViewUtils.inject; hidden once dataList reaches size pictures.
	 */
	@ViewInject(R.id.bt_img)
	private Button btn_img;
	private GridImageAdapter gridImageAdapter;
	private GridView gridView;
	private TextView title;
	private String ip;
	private ImageView publish;
	private List<String> uploadList;
	private ArrayList<String> tDataList;

	private Uri uri;
	private ProgressDialog dialog;
	/**
	 * Server id of the new post, set only after the POST succeeds; every upload thread gets it so
	 * the images attach to this post.
	 */
	public String posts_id;
	/**
	 * Index of the next uploadList entry; starts at 1 because toPost uploads entry 0 itself. With
	 * 3 local images: entry 0 is started, callback (1<3) starts 1 and sets 2, callback (2<3)
	 * starts 2 and sets 3, callback (3<3 fails) sends message 1.
	 */
	int upload_size = 1;
	@ViewInject(R.id.btn_invit)
	private ToggleButton btnInvit;
	/**
	 * Flipped on every focus change, so the level hint is checked on the first change, skipped on
	 * the second, and so on alternately.
	 */
	private boolean isFirst = false;

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; message 0
	 * means an upload failed, 1 means all uploads finished, and both set RESULT_OK and close the
	 * screen.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mActThis,
						"网络错误，发送失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				Quanzi_ProPublishActivity.this.finish();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT)
						.show();
				setResult(RESULT_OK);
				Quanzi_ProPublishActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_pro_publish);
		// Server host used to build the publish URL in toPost.
		ip = Utils.getNetConfigProperties().getProperty("IP");
		// Must exist before initView, which hands this same list to the grid adapter; later adds
		// and removes need notifyDataSetChanged.
		dataList = new ArrayList<String>();
		uploadList = new ArrayList<String>();

		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// Injection has to run before initView, which sets a listener on the injected btnInvit.
		ViewUtils.inject(this);
		findViewByid();

		initView();

	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!isFirst){
			// parseInt throws NumberFormatException if the stored "bonus" value is not numeric.
			int level=Integer
					.parseInt(Utils.SharedGet(Quanzi_ProPublishActivity.this, "bonus"));
			if(Utils.getLV(level)<5){
				Toast toast = Toast
						.makeText(
								Quanzi_ProPublishActivity.this,
								"亲，快来签到，发帖赚够积分吧，5级以上才可以邀请考拉君。您可以先和圈子里的辣妈奶爸交流哦！",
								Toast.LENGTH_SHORT);
				int[] location = new int[2];
				btnInvit.getLocationOnScreen(location);
				// Places the toast just under the toggle: y equals the button's top on screen plus
				// its height.
				toast.setGravity(Gravity.TOP, 0, location[1]
						+ btnInvit.getHeight());
				toast.show();
			}
		}
		isFirst=!isFirst;
	}

	@Override
	protected void onResume() {
		// Reapplies the stored title colour on each resume so that a colour changed elsewhere
		// shows on return.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	// 初始化view
	private void initView() {

		btnInvit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Below level 5 the toggle is switched back off, so "ispro" is sent as false;
				// setChecked(false) calls this listener again with isChecked false, which does
				// nothing.
				if (isChecked) {
					int level=Integer
							.parseInt(Utils.SharedGet(Quanzi_ProPublishActivity.this, "bonus"));
					if(Utils.getLV(level)<5){
						Toast toast = Toast
								.makeText(
										Quanzi_ProPublishActivity.this,
										"亲，快来签到，发帖赚够积分吧，5级以上才可以邀请考拉君。您可以先和圈子里的辣妈奶爸交流哦！",
										Toast.LENGTH_SHORT);
						int[] location = new int[2];
						buttonView.getLocationOnScreen(location);
						toast.setGravity(Gravity.TOP, 0, location[1]
								+ buttonView.getHeight());
						toast.show();
						buttonView.setChecked(false);
					}
				}
			}
		});
		// ll_title is found here, and initView runs before onResume, so setcolor can already use
		// it.
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);

		gridView = (GridView) findViewById(R.id.gridview_image);
		gridImageAdapter = new GridImageAdapter(this, dataList, loader, options);
		gridView.setAdapter(gridImageAdapter);

		Intent intent = getIntent();
		uid = Utils.SharedGet(this, "userId");
		qid = intent.getStringExtra("qid");
		pid = intent.getStringExtra("pid");
		String temptitle = intent.getStringExtra("title");
		edTitle.setText(temptitle);
		String tempcontent = intent.getStringExtra("content");

		if (!TextUtils.isEmpty(tempcontent)) {
			// Incoming content is HTML and is turned into styled text for editing.
			edContent.setText(Html.fromHtml(tempcontent));
		}
		// A comma-separated list; its remote URLs go into dataList and toPost later keeps them
		// instead of uploading them again.
		String opics = getIntent().getStringExtra("pics");
		if (!TextUtils.isEmpty(opics)) {

			String[] mPics = opics.split(",");

			for (int i = 0; i < mPics.length; i++) {
				dataList.add(mPics[i]);
			}
		}
		title.setText("发布问题");
		publish.setImageResource(R.drawable.send);


	}

	private void toPost(String uid, String title, String content) {

		dialog.show();
		List<String> mList = new ArrayList<String>();
		// Cleared so that a repeated publish does not queue the same images twice.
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

		String url = "http://" + ip + "/MaBao/quanzipost/addpropost.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", uid);
		// Title and content are URL-encoded before being added as body parameters; pics is sent as
		// it is.
		rp.addBodyParameter("title", URLEncoder.encode(title));
		rp.addBodyParameter("content", URLEncoder.encode(content));
		rp.addBodyParameter("pics", pics);
		// Sends "true" or "false" from the toggle state.
		rp.addBodyParameter("ispro", btnInvit.isChecked()+"");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Utils.isChange=true;
						dialog.dismiss();
						setResult(RESULT_OK);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// If the response has no "id", a JSONException ends this path after a
							// toast, and no images are uploaded.
							posts_id = json.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mActThis, "网络异常,请检查后重试", Toast.LENGTH_SHORT).show();
							return;
						}

						Date date = new Date();
						long lastPublish = date.getTime();
						Utils.SharedPut(Quanzi_ProPublishActivity.this,
								"lastPublish", lastPublish + "");

						// When there are local images, closing the screen is left to
						// upLoadImageListen once the last upload reports.
						if (uploadList.size() > 0) {
							new UpLoadImgThreadMore(
									Quanzi_ProPublishActivity.this,
									uploadList.get(0), 1, Integer.parseInt(uid),
									posts_id, "2").start();
						} else {
							Toast.makeText(mActThis,
									"发布成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							setResult(RESULT_OK);
							Quanzi_ProPublishActivity.this.finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(Quanzi_ProPublishActivity.this,
								"网络异常,请检查后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void findViewByid() {
		title = (TextView) findViewById(R.id.comm_title);
		publish = (ImageView) findViewById(R.id.comm_publish);
		edTitle = (EditText) findViewById(R.id.title);
		edContent = (EditText) findViewById(R.id.content);
	}

	@OnClick(R.id.title_back)
	private void back(View v) {
		finish();
	}

	/**
	 * Returns a new list with every entry containing "default" left out; the argument is not
	 * changed.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {

		ArrayList<String> tDataList = new ArrayList<String>();

		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}

		return tDataList;

	}

	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * Maximum number of pictures per post; it bounds the picker count and decides when btn_img is
	 * shown.
	 */
	private int size = 6;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// 选择
			if (resultCode == RESULT_OK) {
				// The picker returns at most the count given in toAddImage, so the appended paths
				// stay within size.
				selectedPicture = data
						.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				for (int i = 0; i < selectedPicture.size(); i++) {
					// 相册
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
			// 图片展示
			if (resultCode != RESULT_CANCELED) {
				// The delete screen returns the grid position to remove; if the extra is missing
				// it falls back to 0.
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

	private long lastPublish;

	@OnClick(R.id.comm_publish)
	private void goPost(View v) {
		String title = edTitle.getText().toString();
		String content = edContent.getText().toString();

		StringBuilder stringBuilder = new StringBuilder();

		if (!TextUtils.isEmpty(edTitle.getText().toString())
				&& !TextUtils.isEmpty(edContent.getText().toString())) {
			for (int i = 0; i < dataList.size(); i++) {
				String imgPath = dataList.get(i);
				if (!TextUtils.isEmpty(imgPath)) {
					stringBuilder.append(imgPath);
				}
			}

			// Holds the time stored by a successful toPost; an empty string means nothing has been
			// published yet.
			String strLastReply = Utils.SharedGet(this, "lastPublish");

			if (!strLastReply.equals("")) {
				lastPublish = Long.parseLong(strLastReply);
			}
			toPost(uid, title, content);

		} else {
			Toast.makeText(mActThis, "一无所有，不能发表", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@OnClick(R.id.bt_img)
	private void addImg(View v) {
		toAddImage();
	}

	public void toAddImage() {
		// Remaining free slots, e.g. 2 pictures already chosen lets the picker allow 4.
		int count = size - dataList.size();
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				MultiImageSelectorActivity.MODE_MULTI);
		startActivityForResult(intent, 1);
	}
	
	private ArrayList<String> dataList;
	private LinearLayout ll_title;

	@Override
	public void upLoadImageListen(int threadID, String result) {
		// Only these two result strings count as failure; any other result is treated as a
		// finished upload.
		if (result.equals("上传失败")||result.equals("else")) {
			h.sendEmptyMessage(0);
		} else {
			if (upload_size < uploadList.size()) {
				new UpLoadImgThreadMore(
						Quanzi_ProPublishActivity.this, uploadList.get(upload_size), 1,
						Integer.parseInt(uid), posts_id, "2").start();

				upload_size++;
			} else {
				// 图片全部上传完毕
				h.sendEmptyMessage(1);
			}
		}
	}
}
