/*
 * Handles an alarm broadcast that carries reminder text and shows it as a notification that opens
 * MainActivity. When a user id is stored, the msg extra is also posted to the server's chat
 * endpoint. The uid, ip and isCal fields are filled at the start of onReceive and read by sendMsg,
 * so sendMsg relies on onReceive having set them first.
 */
package com.mb.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welbeno.mom.MainActivity;
import com.welbeno.mom.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import java.net.URLEncoder;

public class OneShotAlarm extends BroadcastReceiver {

	private final static int NOTIFICATION_FLAG = 1;
	private String uid,ip;
	/**
	 * Set from the isCal extra, which defaults to false when the extra is absent.
	 */
	private boolean isCal;
	@Override
	public void onReceive(final Context context, Intent intent) {

		uid = Utils.SharedGet(context, "userId");
		ip = Utils.getNetConfigProperties().getProperty("IP");
		String ticker = intent.getStringExtra("ticker");
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");
		String msg = intent.getStringExtra("msg");
		isCal = intent.getBooleanExtra("isCal", false);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = null;
		PendingIntent pendingIntent = null;

		Intent i = new Intent(context, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, i, 0);

		// Without a stored user id there is no recipient, so the server call is skipped but the
		// notification is still shown.
		if (!TextUtils.isEmpty(uid)) {
			sendMsg(msg);
		}
		n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_push)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.icon)).setTicker(ticker)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent).setNumber(1).getNotification();

		// FLAG_AUTO_CANCEL removes the notification once it is tapped, and the fixed id 1 makes
		// each alarm replace the previous notification.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_FLAG, n);

	}

	// Posts the reminder text to the user's chat inbox on the server
	public void sendMsg(String content) {
		String fromid = "24";
		String fromname = "妈宝网";
		// When isCal is set, the user is both sender and recipient; otherwise the fixed sender id
		// and name are used.
		if(isCal)
			fromid = uid;
		final String fromavatar = "http://" + ip + "/MaBao/upload/icon.png";
		String url = "http://" + ip + "/MaBao/chat/send_message.shtml" + "?fromid=" + fromid + "&toid="
				+ uid + "&from_avatar=" + fromavatar + "&message="
				+ URLEncoder.encode(content) + "&from_name=" + fromname;

		HttpUtils http = new HttpUtils();
		// The request runs asynchronously and its outcome is only logged, so a failed send does
		// not change the notification.
		http.send(HttpRequest.HttpMethod.POST,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("success");
						System.out.println("success");
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.e("error:" + error.toString());
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}
				});
	}
}
