/*
 * Lets the user reply to a post with text, one recorded voice clip and up to six images, then
 * sends the reply to a server. The post ids and user id come from the launching intent, and the
 * server address comes from the network config; both are read in init. The send button posts text
 * and voice in one multipart request. When the server answers with a new id, the images are
 * uploaded one at a time, each finished upload starting the next through upLoadImageListen. A
 * handler then shows the final toast and closes the activity.
 */
package com.mb.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_VoiceReplyActivity extends Quanzi_AbsActivity implements
		UpLoadImgListen {

	/**
	 * View whose play animation is running; null when no clip is playing, so a second tap can stop
	 * the first playback before starting again.
	 */
	private View viewanim;

	/**
	 * Holds the last finished recording; it stays null until a clip is recorded, and toPost sends
	 * a voice file only when it is set.
	 */
	Recorder recorder;

	@ViewInject(R.id.rl_voice)
	RelativeLayout rlVoice;

	@ViewInject(R.id.recorder_time)
	TextView tvSeconds;

	@ViewInject(R.id.recorder_length)
	View vLength;

	@ViewInject(R.id.bt_img)
	private Button btn_img;
	/**
	 * 声音操作
	 */
	@ViewInject(R.id.recordButton)
	private AudioRecordButton arButton;

	/**
	 * Read from the launching intent in init. pid, toPid and uid go into the reply request, and
	 * uid is also parsed as an int for each image upload, so it must hold digits when images are
	 * attached.
	 */
	private String toPid, qid, uid, pid;

	private TextView tvTitle;

	private String username;

	private GridView gridView;

	/**
	 * Image paths in upload order; the grid adapter shows this same list and the upload chain
	 * walks it from index 0.
	 */
	private ArrayList<String> dataList;

	private EditText mETGroupPhotoContent;

	private long lastReply;

	private GridImageAdapter gridImageAdapter;

	ImageView mTVOk;



	private LinearLayout ll_title;
	private String ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_voicereply_edit);
		// Binds the annotated fields and click methods, so it must follow setContentView; those
		// fields are null until this runs.
		ViewUtils.inject(this);
		this.dataList = new ArrayList<String>();
		// Modal progress dialog kept up for the whole send, from the request until the last image
		// finishes or a failure is reported.
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// The send icon in the top bar; its clicks reach toPost through the comm_publish click
		// binding.
		mTVOk = (ImageView) ((LinearLayout) this.findViewById(R.id.top_title))
				.findViewById(R.id.comm_publish);

		mTVOk.setImageResource(R.drawable.send);
		mTVOk.setClickable(true);
		dataList = new ArrayList<String>();
		init();
		initListener();
	}

	@Override
	protected void onResume() {

		// Re-applying the color on each resume lets a color changed on another screen show when
		// the user comes back.
		setcolor();
		super.onResume();
	}

	public void setcolor() {
		// Color.parseColor throws IllegalArgumentException unless the stored value is a color
		// string such as "#RRGGBB".
		int color = Color.parseColor(Utils.SharedGet(this, "color"));

		ll_title.setBackgroundColor(color);
	};

	private void init() {
		ll_title = (LinearLayout) findViewById(R.id.top_title);
		int color=Color.parseColor(Utils.SharedGet(this, "color"));
		ll_title.setBackgroundColor(color);
		tvTitle = ((TextView) findViewById(R.id.comm_title));

		// Host used to build the reply URL in toReply.
		ip = Utils.getNetConfigProperties().getProperty("IP");
		Intent intent = this.getIntent();
		username = intent.getStringExtra("username");
		tvTitle.setText("回复 ");
		pid = intent.getStringExtra("pid");
		toPid = intent.getStringExtra("toPid");
		uid = intent.getStringExtra("uid");
		qid = intent.getStringExtra("qid");
		mETGroupPhotoContent = (EditText) this.findViewById(R.id.reply);
		gridView = (GridView) this.findViewById(R.id.gridview_image);

		// The adapter shares dataList, so calling notifyDataSetChanged after editing the list is
		// enough to refresh the grid.
		this.gridImageAdapter = new GridImageAdapter(this, dataList, loader,
				options);
		this.gridView.setAdapter(gridImageAdapter);

		

	}

	private int mMaxItemWith;
	private int mMinItemWith;

	private void initListener() {

		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);

		// Bounds for the voice bar width: 70% and 15% of the screen width, in pixels.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);

		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picker opens only for the last item when its path contains "default" and the
				// list size minus one differs from the limit. For example, three images plus a
				// placeholder give a size of 4, and 3 != 6, so a tap opens the dialog.
				if (dataList.get(position).contains("default")
						&& (position == (dataList.size() - 1))
						&& (dataList.size() - 1 != size)) {
					showSelectImageDialog();
				} else {

					// Any other item opens the delete screen; its result carries the position back
					// to the DELETE_IMAGE branch of onActivityResult.
					Intent intent = new Intent(mActThis,
							ImageDelActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("path", dataList.get(position));
					startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
				}
			}

		});

		arButton
				.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
					@Override
					public void onFinished(float seconds, String filePath) {
						rlVoice.setVisibility(View.VISIBLE);
						// Each finished recording replaces the previous one, so only the newest
						// clip is played or sent.
						recorder = new Recorder(seconds, filePath);
						tvSeconds.setText(Math.round(recorder.getTime()) + "");
						ViewGroup.LayoutParams lParams = vLength
								.getLayoutParams();
						// The width grows linearly with clip length. On a 1080 px screen, min =
						// 162 and max = 756, so a 30 s clip gives 162 + 756/60*30 = 540 px. The
						// width stops at max.
						lParams.width = (int) Math.min(mMaxItemWith, mMinItemWith + mMaxItemWith
								/ 60f * recorder.getTime());
						vLength.setLayoutParams(lParams);
						// Kept separately so toPost can check the length before sending.
						record_time = recorder.getTime();

					}
				});

		rlVoice.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Stops a clip that is still playing and resets its icon, so two playbacks never
				// overlap.
				if (viewanim != null) {
					MediaManager.pause();
					viewanim.setBackgroundResource(R.drawable.v_anim3);
					viewanim = null;
				}

				// 播放动画
				viewanim = findViewById(R.id.id_recorder_anim);
				viewanim.setBackgroundResource(R.drawable.play);
				AnimationDrawable anim = (AnimationDrawable) viewanim
						.getBackground();
				anim.start();

				// 播放音频
				MediaManager.playSound(recorder.getFilePathString(),
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// When playback ends, the icon goes back to its idle frame and
								// viewanim is cleared, so the next tap starts fresh.
								viewanim.setBackgroundResource(R.drawable.v_anim3);
								viewanim = null;
							}
						});

			}
		});

	}

	/**
	 * Maximum number of images; it drives the add button's visibility and the selector's limit.
	 */
	private int size = 6;

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 1 comes from toAddImage; the selected paths are appended after the ones
			// already in the list.
			if (requestCode == 1) {
				if (resultCode == Activity.RESULT_OK) {
					selectedPicture = data
							.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
					for (int i = 0; i < selectedPicture.size(); i++) {
						dataList.add(selectedPicture.get(i));
					}

					// Hides the add button once the limit is reached, so no more images can be
					// picked.
					if (dataList.size() >= size) {
						btn_img.setVisibility(View.GONE);
					} else {
						btn_img.setVisibility(View.VISIBLE);
					}
					gridImageAdapter.notifyDataSetChanged();
				}

			} else if (requestCode == CommonDefine.DELETE_IMAGE && resultCode != Activity.RESULT_CANCELED) {
				// Removes the image at the returned position; a missing extra defaults to 0, the
				// first image.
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
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			}

		}

	}

	private ArrayList<String> selectedPicture = new ArrayList<String>();

	/**
	 * 选取相片对话框
	 */
	private void showSelectImageDialog() {

		final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
		View picAddInflate = View.inflate(mActThis,
				R.layout.item_dialog_camera, null);
		TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent();
				cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);

				// An old file at the capture path is deleted first, so the camera writes into a
				// new file at that path.
				File file = new File(CommonDefine.FILE_PATH);
				if (file.exists()) {
					file.delete();
				}
				uri = Uri.fromFile(file);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				Quanzi_VoiceReplyActivity.this.startActivityForResult(
						cameraIntent, CommonDefine.TAKE_PICTURE_FROM_CAMERA);
				picAddDialog.dismiss();
			}
		});
		TextView mapStroge = (TextView) picAddInflate
				.findViewById(R.id.mapstorage);
		mapStroge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActThis,
						Quanzi_AlbumActivity.class);
				Bundle bundle = new Bundle();
				// The gallery receives only real paths; placeholder entries are filtered out by
				// getIntentArrayList.
				bundle.putStringArrayList("dataList",
						getIntentArrayList(dataList));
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
	 * Copies the list without entries whose path contains "default", keeping their order.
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

	/**
	 * Length in seconds of the last recording, set when recording finishes.
	 */
	private float record_time = 0.0f;

	@OnClick(R.id.comm_publish)
	private void toPost(View v) {
		// Clips longer than 600 seconds are rejected before anything is sent.
		if (record_time > 600.0f) {
			Toast.makeText(this, "您的录音时间过长，无法发布", Toast.LENGTH_LONG).show();
			return;
		}
		File file = null;
		float voiceTime = 0.0f;
		if (recorder != null) {
			String filePath = recorder.getFilePathString();
			voiceTime = recorder.getTime();
			file = new File(filePath);
		}

	
		StringBuilder stringBuilder = new StringBuilder();

		// A reply needs text or a voice clip. Images alone are not enough, because they are
		// uploaded only after the reply request succeeds.
		if (!TextUtils.isEmpty(mETGroupPhotoContent.getText().toString())
				|| file!=null) {
			dialog.show();
			for (int i = 0; i < dataList.size(); i++) {
				String imgPath = dataList.get(i);
				if(!TextUtils.isEmpty(imgPath)){
					stringBuilder.append(imgPath);
				}
			}
			String content = mETGroupPhotoContent.getText().toString();
			String strLastReply = Utils.SharedGet(this, "lastReply");
			if (!strLastReply.equals("")) {
				// A stored reply time is parsed here; an empty value leaves lastReply unchanged.
				lastReply = Long.parseLong(strLastReply);
			}

			try {
				// The length is sent as a float string, so 12.5f becomes "12.5".
				toReply(pid, toPid, uid, file, content, voiceTime+"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(mActThis, "一无所有，不能发表", Toast.LENGTH_SHORT).show();
		}

	}

	@OnClick(R.id.comm_back)
	private void back(View v) {
		// Returning RESULT_CANCELED tells the caller nothing was posted.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.bt_img)
	private void addImg(View v) {
		toAddImage();
	}

	/**
	 * 摄像头
	 */
	private Uri uri;

	private ProgressDialog dialog;

	public void toAddImage() {
		// The selector may pick only the remaining slots; with two images already chosen, count is
		// 6 - 2 = 4.
		int count = size - dataList.size();
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
		// 最大图片选择数量
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		// 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或 多选/MultiImageSelectorActivity.MODE_MULTI)
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				MultiImageSelectorActivity.MODE_MULTI);
		// Request code 1 is matched by the first branch in onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void toReply(String pid, String toPid, String uid, File file,
			String content, String voiceTime) throws UnsupportedEncodingException {
		String url = "http://" + ip + "/MaBao/quanzipost/voicereply.shtml";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("pid", pid);
		rp.addBodyParameter("toPid", toPid);
		rp.addBodyParameter("uid", uid);
		// The text is URL-encoded as UTF-8 before it goes into the body, so "a b" is sent as
		// "a+b".
		rp.addBodyParameter("content", URLEncoder.encode(content,"UTF-8"));
		// The voice file and its length are sent only together; a text-only reply omits both.
		if(file!=null){
			rp.addBodyParameter("voice", file);
			rp.addBodyParameter("voiceTime", voiceTime);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// The result is set to RESULT_OK before the response is parsed, so the caller sees
				// it even if the reply is then reported as an error.
				setResult(Activity.RESULT_OK);

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String msg = json.getString("msg");

					if ("error".equals(msg)) {
						Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The server's new reply id links each uploaded image to this reply.
						posts_id = json.getString("id");

						Date date = new Date();
						long lastReply = date.getTime();
						// Stores the send time in milliseconds as a string, the form toPost parses
						// back with Long.parseLong.
						Utils.is_reply = 1;
						Utils.SharedPut(Quanzi_VoiceReplyActivity.this,
								"lastReply", lastReply + "");
						// Only the first image is started here; upLoadImageListen starts the rest
						// one after another.
						if (dataList.size() > 0) {
							new UpLoadImgThreadMore(
									Quanzi_VoiceReplyActivity.this, dataList
											.get(0), 1, Integer.parseInt(uid),
									posts_id, "2").start();
						} else {
							Toast.makeText(mActThis, "回复成功", Toast.LENGTH_SHORT)
									.show();
							dialog.dismiss();
							setResult(Activity.RESULT_OK);
							finish();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mActThis, "网络不给力", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(mActThis, "网络不给力" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	String objectKey = null;

	/**
	 * Index of the next image to upload; it starts at 1 because onSuccess uploads index 0.
	 */
	int upload_size = 1;

	public String posts_id;

	@Override
	public void upLoadImageListen(int threadID, String result) {
		// Either of these two result strings counts as a failed upload and stops the chain.
		if (result.equals("上传失败") || result.equals("else")) {
			h.sendEmptyMessage(0);
		} else {
			// With three images, the first callback uploads index 1 (upload_size becomes 2), the
			// second uploads index 2 (it becomes 3), and the third finds 3 < 3 false and reports
			// success.
			if (upload_size < dataList.size()) {
				new UpLoadImgThreadMore(Quanzi_VoiceReplyActivity.this,
						dataList.get(upload_size), 1, Integer.parseInt(uid), posts_id, "2").start();
				upload_size++;
			} else {
				dialog.dismiss();
				h.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so toasts and finish run on that looper even
	 * when an upload callback arrives from another thread.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mActThis, "网络错误，发送失败", Toast.LENGTH_SHORT)
						.show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(mActThis, "回复成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();

				break;

			default:
				break;
			}
		}
	};

}
