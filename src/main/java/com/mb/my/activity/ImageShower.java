/*
 * Full-screen viewer for the image whose address arrives in the url extra. It loads the picture
 * through the universal image loader into an ImageView wrapped by PhotoViewAttacher for zooming,
 * and a tap on the photo closes the screen. A loading dialog covers the first two seconds whatever
 * the load progress, and the mabao/image folder on external storage is created if absent.
 */
package com.mb.my.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welbeno.mom.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mb.activity.Quanzi_AbsActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片显示
 */
public class ImageShower extends Quanzi_AbsActivity {
	
	@ViewInject(R.id.imageview)private ImageView img;
	BitmapUtils bitmapUtils;
	HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ImageShower.this);
		httpUtils = new HttpUtils();
		String filepath = Environment.getExternalStorageDirectory().toString()
				+ "/mabao" + "/image/";
		System.out.println(filepath);
		// mkdir creates only the last folder, so image is made only when mabao already exists, and
		// its result is not checked.
		File file = new File(filepath);
		if (!file.exists()) {// 如果路径不存在,就创建路径
			file.mkdir();
		}
		// 弹出对话框
		final ImageLoadingDialog dialog = new ImageLoadingDialog(
				ImageShower.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 对话框消失
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
		String url = getIntent().getStringExtra("url");
		// Built before loading starts so that the completion callback can refresh the same
		// attacher.
		final PhotoViewAttacher mAttacher=new PhotoViewAttacher(img);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				ImageShower.this.finish();
			}
		});
		loader.displayImage(url, img,options,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Makes the attacher recompute its zoom state for the newly loaded drawable, so
				// scaling and tap bounds match the new image size.
				mAttacher.update();
			}
		});
		
		
		if (url.contains("jpg")) {
			String pahtl = filepath + System.currentTimeMillis() + ".jpg";
		} else if (url.contains("png")) {
			String pahtl = filepath + System.currentTimeMillis() + ".png";
		} else if (url.contains("gif")) {
			String pahtl = filepath + System.currentTimeMillis() + ".gif";
		}

	}

}
