/*
 * Composes a post from a title, text, an optional voice recording and a list of images, then sends
 * it to the server. onCreate injects views and fills the form from intent extras, and the
 * recording callback keeps the latest clip in recorder. goPost checks the input and calls toPost,
 * which splits the images into remote URLs, sent as one comma-joined "pics" field, and local paths
 * queued in uploadList. After the server returns the new post id, local images upload one after
 * another through upLoadImageListen, which ends by messaging handler h to close the screen.
 */
package com.mb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.mb.ui.AudioRecordButton;
import com.mb.ui.MediaManager;
import com.mb.ui.Recorder;
import com.mb.upload.UpLoadImgListen;
import com.mb.upload.UpLoadImgThreadMore;
import com.mb.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布帖子
 * 
 */
public class Quanzi_VoicePublishActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {
	private TextView title;
	private ImageView publish;
	/**
	 * Filled from the "id" field of the post response and passed to every image upload thread, so
	 * images attach to the new post.
	 */
	public String posts_id;
	private LinearLayout ll_title;
	
	@ViewInject(R.id.recordButton)
	private AudioRecordButton arButton;
	@ViewInject(R.id.recorder_time)
	TextView tvSeconds;
	@ViewInject(R.id.recorder_length)
	View vLength;
	@ViewInject(R.id.rl_voice)
	RelativeLayout rlVoice;
	private int mMinItemWith;// 设置录音布局的宽度
	private int mMaxItemWith;
	//录音对象
	Recorder recorder;

	private EditText edContent; // 帖子内容
	private EditText edTitle; // 帖子标题

	@ViewInject(R.id.bt_img)
	private Button btn_img;

	/**
	 * Replaced with the picker's result each time; its entries are then appended to dataList.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * Cap on images: toAddImage asks the picker only for the slots left, and the add button hides
	 * once dataList reaches this count.
	 */
	private int size = 6;

	private ArrayList<String> tDataList;// 自适应的List
	/**
	 * Holds both remote URLs from the "pics" extra and local paths from the picker; the grid
	 * adapter is built on it, so each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<String> dataList;// 固定的List；
	private List<String> uploadList;// 上传的照片；
	private GridView gridView; // 显示图片
	String uid;
	private GridImageAdapter gridImageAdapter;

	private String qid;
	private String pid;
	private Uri uri; // 拍照后的
	private long lastPublish;
	private ProgressDialog dialog;
	private String ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_voice_publish);
		ip = Utils.getNetConfigProperties().getProperty("IP");
		dataList = new ArrayList<String>();
		uploadList = new ArrayList<String>();
		// Not cancelable, so the user cannot dismiss it while the request and uploads run.
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Must run before initView, which uses the injected fields arButton, rlVoice, vLength and
		// tvSeconds.
		ViewUtils.inject(this);

		// Must run before initView, which sets text on title, publish, edTitle and edContent.
		findViewByid();
		initView();

	}
	@Override
	protected void onResume() {
		// Re-reads the stored colour on every resume so a theme change made elsewhere shows here;
		// Color.parseColor throws if the stored text is not a valid colour.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
	}

	private void initView() {
		ll_title=(LinearLayout)findViewById(R.id.ll_title);
		int color = Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		gridView = (GridView) findViewById(R.id.gridview_image);
		gridImageAdapter = new GridImageAdapter(this, dataList, loader, options);
		gridView.setAdapter(gridImageAdapter);

		Intent intent = getIntent();
		uid = Utils.SharedGet(this, "userId");
		qid = intent.getStringExtra("qid");
		pid = intent.getStringExtra("pid");
		String temptitle=intent.getStringExtra("title");
		edTitle.setText(temptitle);
		String tempcontent=intent.getStringExtra("content");
		// The content extra is treated as HTML and rendered as styled text in the editor.
		if(!TextUtils.isEmpty(tempcontent))
			edContent.setText(Html.fromHtml(tempcontent));
		String opics = getIntent().getStringExtra("pics");
		if (!TextUtils.isEmpty(opics)) {
			String[] mPics = opics.split(",");
			for (int i = 0; i < mPics.length; i++) {
				dataList.add(mPics[i]);
			}
		}
		title.setText("发布");
		publish.setImageResource(R.drawable.send);
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// 设置录音布局的宽度
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
		// Each finished recording replaces recorder, so only the most recent clip is posted.
		arButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			
			@Override
			public void onFinished(float seconds, String filePath) {
				//设置录音界面可见
				rlVoice.setVisibility(View.VISIBLE);
				//设置录音信息
				recorder=new Recorder(seconds, filePath);
				// Shows whole seconds, so a 12.6 s clip displays as "13".
				tvSeconds.setText(Math.round(recorder.getTime())+"");
				ViewGroup.LayoutParams lParams=vLength.getLayoutParams();
				// Bar width grows linearly from 15% of the screen width by 70%/60 of the width per
				// second. On a 1080 px screen, 162 + 756/60 × 30 = 540 px for a 30 s clip; it stops at
				// 70% of the width.
				lParams.width=(int)Math.min(mMaxItemWith,mMinItemWith+mMaxItemWith/60f*recorder.getTime());
				vLength.setLayoutParams(lParams);
				// Kept for the length check in toPost.
				record_time=recorder.getTime();
			}
		});
		//动画效果
		rlVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放动画，播放录音
				if(viewanim!=null){
					//暂停
					MediaManager.pause();
					viewanim.setBackgroundResource(R.drawable.v_anim3);
					viewanim=null;
				}else{
					// 播放动画，播放录音
					viewanim=findViewById(R.id.id_recorder_anim);
					viewanim.setBackgroundResource(R.drawable.play);
					AnimationDrawable drawable = (AnimationDrawable) viewanim.getBackground();
					drawable.start();
					//播放录音
					MediaManager.playSound(recorder.getFilePathString(), new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							viewanim.setBackgroundResource(R.drawable.v_anim3);
							viewanim = null;
						}
					});
				}
			}
		});
	}
	//限定录音时间为10分钟
	private float record_time=0;

	/**
	 * 提交帖子
	 * @param uid
	 * @param voice
	 * @param title
	 * @param voiceTime
	 * @param context
	 * @throws UnsupportedEncodingException
	 */
	private void toPost(final String uid,File voice,String title,String voiceTime,String context)
			throws UnsupportedEncodingException {
		//是否超过录音时间限制
		if(record_time>600){
			Toast.makeText(this, "您的录音时间过长，无法发布", Toast.LENGTH_LONG).show();
			return;
		}
		dialog.show();
		List<String> mList = new ArrayList<String>();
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
		String url = "http://" + ip + "/MaBao/quanzipost/addvoicepost.shtml";

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uid", uid);
        // Title and content are URL-encoded as UTF-8 before being placed in the body.
        rp.addBodyParameter("title", URLEncoder.encode(title, "UTF-8"));
        // The voice file and its length are sent only when a recording exists; voiceTime is the
        // float's text, such as "12.5".
        if(voice!=null){
        	rp.addBodyParameter("voice", voice);
        	rp.addBodyParameter("voiceTime", voiceTime);
        }
		rp.addBodyParameter("content", URLEncoder.encode(context, "UTF-8"));
		rp.addBodyParameter("pics", pics);
		// A missing pid is sent as "0", and the field keeps that value for later posts from this
		// screen.
		if(TextUtils.isEmpty(pid)){
			pid="0";
		}
		rp.addBodyParameter("pid", pid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Utils.isChange = true;
						dialog.dismiss();
						// Set before parsing, so the caller receives RESULT_OK even when the
						// response lacks an id.
						setResult(RESULT_OK);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							posts_id = json.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mActThis, "网络异常,请检查后重试", Toast.LENGTH_SHORT).show();
							return;
						}
						Date date = new Date();
						// This local shadows the field; only the stored preference receives the
						// new time.
						long lastPublish = date.getTime();
						Utils.SharedPut(Quanzi_VoicePublishActivity.this,
								"lastPublish", lastPublish + "");
						// Images upload one at a time: the first starts here with posts_id from
						// the response, and upLoadImageListen starts each next one. A response
						// without "id" has already stopped above.
						if (uploadList.size() > 0) {
							// uid must parse as an int here, or Integer.parseInt throws.
							new UpLoadImgThreadMore(
									Quanzi_VoicePublishActivity.this, uploadList
											.get(0), 1, Integer.parseInt(uid),
									posts_id, "2").start();

						} else {

							Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT)
									.show();

							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(Quanzi_VoicePublishActivity.this,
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

	@OnClick(R.id.comm_back)
	private void back(View v) {
		finish();
	}

	/**
	 * Returns a new list without any entry whose text contains "default"; the input list is left
	 * unchanged.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (s.contains("default")) {
			} else {
				tDataList.add(s);
			}
		}
		return tDataList;
	}
	private View viewanim;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the one toAddImage uses for the image picker.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The picker was limited to the free slots, so appending keeps the total within
				// size when the list was under the cap.
				selectedPicture = data.getStringArrayListExtra("select_result");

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
		} else if (requestCode == CommonDefine.DELETE_IMAGE) {
			// 删除当前照片

			if (resultCode == RESULT_CANCELED) {

			} else {
				// Any other result removes the image at the returned position, defaulting to
				// index 0 when the extra is absent.
				int position = data.getIntExtra("position", 0);
				System.out.println("position++" + position);
				// A position outside the list throws IndexOutOfBoundsException.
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
	/**
	 * Created during activity construction on the main thread, so both outcomes run their toasts
	 * and finish() there.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "发布成功", Toast.LENGTH_SHORT)
						.show();

				setResult(RESULT_OK);
				finish();
				break;
			// Even on an upload failure the result is RESULT_OK, since the post itself was already
			// created.
			case 0:
				Toast.makeText(mActThis, "网络错误，发送失败", Toast.LENGTH_SHORT)
						.show();
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@OnClick(R.id.comm_publish)
	private void goPost(View v) throws UnsupportedEncodingException {
		File file=null;
		float time=0f;
		if(recorder!=null){
			String voicePath=recorder.getFilePathString();
			time=recorder.getTime();
			file=new File(voicePath);
		}
		String title = edTitle.getText().toString();
		String content = edContent.getText().toString();
		StringBuilder stringBuilder = new StringBuilder();
		// Posting needs a title plus either text or a recording; a title with only images is
		// rejected.
		if (!TextUtils.isEmpty(edTitle.getText().toString())
				&& (!TextUtils.isEmpty(edContent.getText().toString())||file!=null)) {
			for (int i = 0; i < dataList.size(); i++) {
				String imgPath = dataList.get(i);
				if (!TextUtils.isEmpty(imgPath))
					stringBuilder.append(imgPath);
			}
			String strLastReply = Utils.SharedGet(this, "lastPublish");
			if (!strLastReply.equals("")) {
				lastPublish = Long.parseLong(strLastReply);
			}
			// The recording length goes as text, for example 12.5f becomes "12.5"; with no
			// recording it is "0.0" and the file is null.
			toPost(uid, file, title, time+"", content);

		} else {
			Toast.makeText(mActThis, "一无所有，不能发表", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.bt_img)
	private void addImg(View v) {
		toAddImage();
	}

	public void toAddImage() {
		// With two images already chosen the picker allows four more.
		int count = size - dataList.size();
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", count);
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Index of the next local image to upload; it starts at 1 because onSuccess uploads index 0
	 * itself.
	 */
	int upload_size = 1;

	@Override
	public void upLoadImageListen(int threadID, String result) {
		// Only these exact result strings count as failure; any other result is taken as success.
		if (result.equals("上传失败") || result.equals("else")) {
			h.sendEmptyMessage(0);
		} else {
			// With three local images: onSuccess sends index 0, the first callback sends 1, the
			// second sends 2, and the third sends message 1.
			if (upload_size < uploadList.size()) {
				new UpLoadImgThreadMore(this, uploadList.get(upload_size), 1,
						Integer.parseInt(uid), posts_id, "2").start();
				upload_size++;

			} else {
				h.sendEmptyMessage(1);
			}
		}
	}

}
