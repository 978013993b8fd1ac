/*
 * Voice post detail screen that borrows the title bar, reply launcher and loader from the post
 * detail screen but draws rows with its own inline ArrayAdapter. Row 0 shows the post's title and
 * bare author name; later rows show floor number and author. Only one clip plays at a time:
 * playing tracks the animation view of the current clip, and play stops it before starting
 * anything else.
 */
package com.mb.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.mb.adpter.mRecordGridAdapter;
import com.mb.bean.QuanziPost;
import com.mb.ui.MediaManager;
import com.mb.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** A voice post ("pid", "title") and its replies, each clip played on tap; the title bar button replies by voice. */
public class Quanzi_VoiceDetailActivity extends Quanzi_AbsActivity {
	private String pid;
	private List<QuanziPost> list = new ArrayList<QuanziPost>();
	/**
	 * Animation view of the clip now playing, or null; cleared on completion or when stopped.
	 */
	private View playing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView reply = Quanzi_PostDetailActivity.titleBar(this, getIntent().getStringExtra("title"));
		pid = getIntent().getStringExtra("pid");
		reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uid = Utils.SharedGet(mActThis, "userId");
				if (TextUtils.isEmpty(uid)) {
					// A logged-out tap opens login directly. Its result returns through
					// onActivityResult, which reloads the thread.
					startActivityForResult(new Intent(mActThis, Main_LoginActivity.class), 0);
				} else if (!list.isEmpty()) {
					Quanzi_PostDetailActivity.reply(mActThis, Quanzi_VoiceReplyActivity.class, pid, uid, list.get(0));
				}
			}
		});
		((ListView) findViewById(R.id.lv_detail)).setAdapter(new ArrayAdapter<QuanziPost>(this, 0, list) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.quan_voicedetail_item, parent, false);
				}
				final QuanziPost p = getItem(position);
				TextView title = (TextView) v.findViewById(R.id.id_ll_title);
				title.setText(p.getTitle());
				title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				((TextView) v.findViewById(R.id.id_ll_title_username))
						.setText(position == 0 ? p.getUserName() : p.getPosition() + "楼 " + p.getUserName());
				((TextView) v.findViewById(R.id.id_ll_title_tv)).setText(p.getContent());
				((GridView) v.findViewById(R.id.gridview)).setAdapter(new mRecordGridAdapter(p.getPics(), mActThis, options));
				View voice = v.findViewById(R.id.rl_voice);
				// Recycled rows can keep an old click listener, but the clip area is hidden
				// whenever the row has no recorder, so that listener cannot be reached.
				voice.setVisibility(p.getRecorder() == null ? View.GONE : View.VISIBLE);
				if (p.getRecorder() != null) {
					((TextView) v.findViewById(R.id.recorder_time)).setText(Math.round(p.getRecorder().getTime()) + "\"");
					voice.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							play(p.getRecorder().getFilePathString(), view.findViewById(R.id.id_recorder_anim));
						}
					});
				}
				return v;
			}
		});
		load();
	}

	private void load() {
		// The adapter is read back from the list view because load must notify it after refilling
		// list.
		Quanzi_PostDetailActivity.load(this, pid, list,
				(ArrayAdapter<?>) ((ListView) findViewById(R.id.lv_detail)).getAdapter());
	}

	/** Plays a clip with the voice animation; a second tap on the playing clip stops it. */
	private void play(String url, final View anim) {
		// Any current clip is stopped and reset first, so two animations never run together.
		View last = playing;
		if (last != null) {
			MediaManager.pause();
			last.setBackgroundResource(R.drawable.v_anim3);
			playing = null;
			if (last == anim) {
				return;
			}
		}
		playing = anim;
		anim.setBackgroundResource(R.drawable.play);
		((AnimationDrawable) anim.getBackground()).start();
		MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				anim.setBackgroundResource(R.drawable.v_anim3);
				playing = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		load();
	}
}
