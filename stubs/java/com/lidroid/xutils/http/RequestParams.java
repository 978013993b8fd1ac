// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Body parameters: sent url-encoded, or as multipart/form-data once a File is added. */
public class RequestParams {
	/**
	 * Only body parameters are kept; the xUtils class also takes query-string parameters and
	 * request headers.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	/** Sets the content type on c and writes the body. */
	public void writeTo(HttpURLConnection c) throws IOException {
		c.setDoOutput(true);
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				Object v = values.get(i);
				sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(v == null ? "" : URLEncoder.encode((String) v, "UTF-8"));
			}
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
			if (v instanceof File) {
				out.write((head + "; filename=\"" + ((File) v).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream((File) v);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
			} else
				out.write((head + "\r\n\r\n" + (v == null ? "" : v)).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
