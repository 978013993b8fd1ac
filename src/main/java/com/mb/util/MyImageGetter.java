/*
 * Html.ImageGetter that returns an empty placeholder at once, downloads and decodes the image on a
 * new thread, then on the UI thread fills the placeholder, fits it to the text width and sets the
 * TextView's text again so the span is laid out with the new size.
 */
package com.mb.util;

import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Image getter for Html.fromHtml: returns an empty drawable at once, downloads the image off the
 * UI thread, then sizes the drawable (at most the text width) and lays the TextView out again.
 */
public class MyImageGetter implements Html.ImageGetter {
	private TextView target;

	public MyImageGetter(TextView target) {
		this.target = target;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable drawable = new UrlDrawable();
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(source).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// An undecodable stream leaves the placeholder with nothing to draw.
					if (bitmap == null) {
						return;
					}
					target.post(new Runnable() {
						public void run() {
							int w = bitmap.getWidth(), h = bitmap.getHeight();
							int max = target.getWidth() - target.getPaddingLeft() - target.getPaddingRight();
							// Keeps the aspect ratio: a 1200×800 image in 600 px of text width
							// becomes 600×400; when the view has no width yet (max ≤ 0) the
							// original size is kept.
							if (max > 0 && w > max) {
								h = h * max / w;
								w = max;
							}
							drawable.image = new BitmapDrawable(target.getResources(), bitmap);
							drawable.image.setBounds(0, 0, w, h);
							drawable.setBounds(0, 0, w, h);
							// Setting the same text again makes the TextView measure the image
							// span anew with the updated bounds.
							target.setText(target.getText());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return drawable;
	}

	/**
	 * Placeholder that draws nothing until image is assigned, then delegates drawing to it.
	 */
	private static class UrlDrawable extends BitmapDrawable {
		Drawable image;

		@Override
		public void draw(Canvas canvas) {
			if (image != null) {
				image.draw(canvas);
			}
		}
	}
}
