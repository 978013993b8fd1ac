/*
 * One static MediaPlayer is reused for every clip: the first call creates it, later calls reset it
 * before loading the new path, so starting a clip ends the previous one.
 */
package com.mb.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;

/** Plays one voice clip at a time on a shared MediaPlayer. */
public class MediaManager {
	private static MediaPlayer mediaPlayer;

	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// A bad path or prepare failure is only printed, and nothing is started.
			e.printStackTrace();
		}
	}

	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
}
