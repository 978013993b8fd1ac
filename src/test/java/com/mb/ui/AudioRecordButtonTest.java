/*
 * Presses an AudioRecordButton, lets 2.5 seconds of main-looper time pass and releases it. The
 * test then checks that the finish listener gets the elapsed seconds and a path ending in .amr.
 */
package com.mb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordButtonTest {

	@Test
	public void releaseHandsOverClipFileAndSeconds() {
		AudioRecordButton button = new AudioRecordButton(RuntimeEnvironment.getApplication());
		// A one-slot-per-value array lets the anonymous listener hand both values back out of the
		// callback.
		final Object[] got = new Object[2];
		button.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			public void onFinished(float seconds, String filePath) {
				got[0] = seconds;
				got[1] = filePath;
			}
		});
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The elapsed time comes from the looper clock advanced by idleFor, so 2500 ms should come
		// back as about 2.5 seconds.
		assertEquals(2.5f, (Float) got[0], 0.01f);
		assertTrue((String) got[1], ((String) got[1]).endsWith(".amr"));
	}
}
