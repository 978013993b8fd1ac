/*
 * Lazily created singleton that opens the system crop action on an image URI, asking for a 1:1,
 * 400×400 JPEG written to img_local_path rather than returned in the intent; the calling activity
 * receives the result with request code 3.
 */
package com.welbeno.mom;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/** Crops a picked photo to a square avatar with the system crop screen (result request code 3). */
public class PictureUtils {
	/** Where the cropped image is written. */
	public static String img_local_path = Environment.getExternalStorageDirectory() + "/mabao/head.jpg";
	private static PictureUtils instance;

	public static PictureUtils getInstance() {
		if (instance == null) {
			instance = new PictureUtils();
		}
		return instance;
	}

	public void cropPicture(Activity activity, Uri uri) {
		File out = new File(img_local_path);
		// The folder is made first so the crop screen has somewhere to write the output file.
		out.getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		// With return-data false and EXTRA_OUTPUT set, the result intent carries no bitmap; the
		// image is in the file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, 3);
	}
}
