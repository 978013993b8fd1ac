/*
 * Push-to-talk button: touch down starts a MediaRecorder writing a new AMR file under external
 * storage, lifting the finger stops it and reports the elapsed seconds and path to the listener,
 * and a cancelled gesture stops it and deletes the file. The recorder field doubles as the
 * recording flag: start sets it, stop and any setup failure clear it, so stop with nothing running
 * returns at once.
 */
package com.mb.ui;

import java.io.File;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

/** Hold to record a voice clip, release to hand its length (seconds) and file to the listener. */
public class AudioRecordButton extends Button {

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	private AudioFinishRecorderListener listener;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;

	public AudioRecordButton(Context context) {
		super(context);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_UP:
			stop(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stop(false);
			break;
		}
		// Returning true for every action keeps the gesture with this view, so the UP or CANCEL
		// that ends a recording is delivered here.
		return true;
	}

	private void start() {
		File dir = new File(Environment.getExternalStorageDirectory(), "mabao/voice");
		dir.mkdirs();
		filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.uptimeMillis();
			setText("松开 结束");
		} catch (Exception e) {
			// Releasing and nulling on any setup failure means the following UP finds no recorder
			// and leaves no file reported.
			recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void stop(boolean finish) {
		if (recorder == null) {
			return;
		}
		// Length is taken before stopping, from uptime: 2,500 ms between start and release gives
		// 2.5 seconds.
		float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio was captured (a tap too short to record)
			ok = false;
		}
		recorder.release();
		recorder = null;
		setText("按住 说话");
		// Only a clean stop of a finished gesture with a listener reports the clip; a failed stop,
		// a cancel or no listener deletes the file so unreported clips don't pile up on disk.
		if (ok && finish && listener != null) {
			listener.onFinished(seconds, filePath);
		} else {
			new File(filePath).delete();
		}
	}
}
