/*
 * Reuses the post detail screen unchanged and only overwrites the title, after the parent's
 * onCreate has built the view.
 */
package com.mb.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welbeno.mom.R;

/**
 * 问答详情：问题（"pid"）和它的回答；与帖子详情同一接口与列表，标题栏按钮用来回答
 */
public class Quanzi_ProDetailActivity extends Quanzi_PostDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.comm_title)).setText("问答详情");
	}
}
