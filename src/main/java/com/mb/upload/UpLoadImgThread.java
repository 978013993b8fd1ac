/*
 * Uploads one image file as a user's head picture by POSTing its raw bytes to the configured
 * server, then passes the reply to a listener. run streams the file in 1024-byte chunks, reads the
 * whole response, and calls back with the caller's threadID so replies can be matched to requests.
 * Any exception reports a fixed failure string instead.
 */
package com.mb.upload;

import com.mb.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpLoadImgThread extends Thread {

	UpLoadImgListen listen;
	String imageFilePath;
	int img_w;
	int img_h;
	String userName;
	String productName;

	int productSrc;

	/**
	 * Static, so every instance shares it and each run overwrites it with its own path.
	 */
	static String imgUrl = "";

	int threadID;
	int uid;

	String shareValue;

	double score;

	public UpLoadImgThread(UpLoadImgListen listen, String imagePath,
			int threadID, int uid) {
		this.imageFilePath = imagePath;
		this.listen = listen;
		this.threadID = threadID;
		this.uid = uid;
	}

	public void run() {

		imgUrl = imageFilePath;
		// The host is read at run time from the config's IP property, and uid goes in the query
		// string.
		String actionUrl = "http://" + Utils.getNetConfigProperties().getProperty("IP") + "/MaBao/member/save_head.shtml?uid="
				+ uid;

		StringBuffer buff = new StringBuffer(actionUrl);

		String result = buff.toString();

		HttpURLConnection con = null;
		try {

			URL url = new URL(result);
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");

			// The request body is only the file bytes, with no multipart framing.
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			File file = new File(imageFilePath);

			FileInputStream fStream = new FileInputStream(file);

			int bufferSize = 1024;

			byte[] buffer = new byte[bufferSize];
			int length = -1;

			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}

			fStream.close();

			ds.flush();

			InputStream is = con.getInputStream();

			int ch;

			StringBuffer b = new StringBuffer();

			// Each response byte becomes one char, with no charset decoding.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			ds.close();
			is.close();

			// This runs on the upload thread, not the UI thread, so a listener that changes views
			// must post back to the UI thread itself.
			listen.upLoadImageListen(threadID, b.toString());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			listen.upLoadImageListen(threadID, "上传失败");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

	}

}
