// Stand-in for the Umeng SDK (not served by any registry): a plain replacement with only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
