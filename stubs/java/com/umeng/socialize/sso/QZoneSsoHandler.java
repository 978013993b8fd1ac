// Stand-in for the Umeng SDK (not served by any registry): a plain replacement with only the members this app calls.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super("QQ空间");
	}
}
