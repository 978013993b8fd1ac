// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/** Loads an http URL or a local file path off the main thread and shows it on the main thread. No cache. */
public class BitmapUtils {
	/** The last uri asked for each view, so a recycled list view shows only its latest image. */
	private static final Map<View, String> LAST = new WeakHashMap<View, String>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	public BitmapUtils(Context context, String diskCacheDir) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		LAST.put(container, uri);
		if (uri == null || uri.length() == 0)
			return;
		new Thread() {
			public void run() {
				final Bitmap bm = load(uri);
				main.post(new Runnable() {
					public void run() {
						if (!uri.equals(LAST.get(container)))
							return;
						if (bm == null) {
							if (callBack != null)
								callBack.onLoadFailed(container, uri, null);
						} else if (callBack != null)
							callBack.onLoadCompleted(container, uri, bm, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
						else
							((ImageView) container).setImageBitmap(bm);
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String uri) {
		try {
			InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			o.inJustDecodeBounds = false;
			while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize + 1) > 1024)
				o.inSampleSize++;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			return null;
		}
	}
}
