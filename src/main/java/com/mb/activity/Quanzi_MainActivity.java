/*
 * Adds QuanFragment as the whole content area on first creation only. After recreation the
 * fragment manager restores the existing one, so it is never added twice.
 */
package com.mb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welbeno.mom.QuanFragment;

/**
 * 圈子首页：承载圈子页 QuanFragment
 */
public class Quanzi_MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new QuanFragment()).commit();
		}
	}
}
