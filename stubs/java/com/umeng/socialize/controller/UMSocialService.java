// Stand-in for the Umeng SDK (not served by any registry): a plain replacement with only the members this app calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

/** Holds the share content; openShare lists the platforms added and shares nothing. */
public class UMSocialService {
	private final Config config = new Config();
	String content, entityName;
	UMImage image;
	CircleShareContent media;

	public static class Config {
		public void setSsoHandler(UMSsoHandler handler) {
			handler.addToSocialSDK();
		}

		/** No authorization is ever started here, so no request code has a handler. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setEntityName(String name) {
		entityName = name;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(CircleShareContent media) {
		this.media = media;
	}

	public Config getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(UMSsoHandler.ADDED.toArray(new String[0]), null).show();
	}
}
