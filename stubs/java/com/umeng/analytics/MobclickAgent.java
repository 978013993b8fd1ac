// Stand-in for the Umeng SDK (not served by any registry): a plain replacement with only the members this app calls.
package com.umeng.analytics;

/** Page analytics: nothing is recorded. */
public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
