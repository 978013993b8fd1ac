// Stand-in for the Umeng SDK (not served by any registry): a plain replacement with only the members this app calls.
package com.umeng.socialize.sso;

import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Intent;

/** A share platform; addToSocialSDK adds its name to the list openShare shows. */
public class UMSsoHandler {
	public static final Set<String> ADDED = new LinkedHashSet<String>();
	protected String name;

	protected UMSsoHandler(String name) {
		this.name = name;
	}

	public void addToSocialSDK() {
		ADDED.add(name);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
