// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** Runs each request on a background thread and calls back on the main thread. No cache. */
public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * The expiry is ignored because this stub keeps no cache, whereas xUtils caches GET responses
	 * for the configured time.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * Every request gets a new thread of its own, and send returns nothing, whereas xUtils runs
	 * requests on a thread pool and returns a handler for them.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		run(method, url, params, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		run(HttpRequest.HttpMethod.GET, url, null, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void run(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> cb) {
		main.post(new Runnable() {
			public void run() {
				cb.onStart();
			}
		});
		new Thread() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(ascii(url)).openConnection();
					c.setRequestMethod(method.name());
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					if (params != null || method == HttpRequest.HttpMethod.POST)
						(params != null ? params : new RequestParams()).writeTo(c);
					int code = c.getResponseCode();
					if (code >= 300)
						throw new HttpException(code + " " + c.getResponseMessage());
					InputStream in = c.getInputStream();
					OutputStream out;
					if (target != null) {
						if (target.getParentFile() != null)
							target.getParentFile().mkdirs();
						out = new FileOutputStream(target);
					} else
						out = new ByteArrayOutputStream();
					final long total = c.getContentLength();
					long count = 0;
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; count += n)
						out.write(buf, 0, n);
					in.close();
					out.close();
					c.disconnect();
					final long done = count;
					final Object result = target != null ? target
							: ((ByteArrayOutputStream) out).toString("UTF-8");
					main.post(new Runnable() {
						public void run() {
							// onLoading is called only once, after the whole body has been read,
							// whereas xUtils reports progress several times during a transfer.
							cb.onLoading(total < 0 ? done : total, done, false);
							cb.onSuccess(new ResponseInfo<T>((T) result));
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
							cb.onFailure(he, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	/** As xUtils does: characters a URL can't carry (non-ASCII, space) percent-encoded as UTF-8. */
	private static String ascii(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder b = new StringBuilder();
		for (byte x : url.getBytes("UTF-8"))
			b.append(x < 0 || x == ' ' ? String.format("%%%02X", x & 0xff) : String.valueOf((char) x));
		return b.toString();
	}
}
