/*
 * Start screen where the user picks one of three states, each opening its own setup activity; on
 * entry it also seeds a local xUtils database of Message rows. The back icon is hidden, so the
 * state choices and login are the ways to leave.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbeno.mom.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.bean.Message;

import java.util.List;

public class ChooseStateActivity extends Activity {

	@ViewInject(R.id.back)
	ImageView imBack;
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	@ViewInject(R.id.huaiYun)View huaiYun;
	@ViewInject(R.id.baoBao)View baoBao;
	@ViewInject(R.id.beiYun)View beiYun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_choose_state);
		ViewUtils.inject(this);
		tvTitle.setText("请选择状态");
		imBack.setVisibility(View.INVISIBLE);
		initDatabase();
	}

	private void initDatabase() {
		
		try {
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// The database file mabao2.db sits at the external storage root, not in app-private
			// storage.
			final DbUtils db = DbUtils.create(this, SDCardRoot + "/", "mabao2.db");
			List<Message> ll = db.findAll(Message.class);
			// Seeding runs only when findAll returns null: first 50 week rows titled 好孕0周 to
			// 好孕49周, then 500 day rows titled 0天 to 499天, each with a matching content string.
			if (ll == null) {
				for (int i = 0; i < 50; i++) {
					Message m = new Message();
					m.setTitle("好孕" + i + "周");
					m.setContent("好孕" + i + "周内容");
					db.save(m);
				}
				for (int i = 0; i < 500; i++) {
					Message m = new Message();
					m.setTitle(i + "天");
					m.setContent(i + "天内容");
					db.save(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@OnClick({R.id.huaiYun,R.id.beiYun,R.id.baoBao})
	public void tianXieXinXi(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.huaiYun:
			intent = new Intent(this, HuaiYunInActivity.class);
			break;
		case R.id.beiYun:
			intent = new Intent(this, BeiYunInActivity.class);
			break;
		case R.id.baoBao:
			intent = new Intent(this, BaoBaoActivity.class);
			break;
		default:
			break;
		}
		// Only the three ids in the annotation reach this handler, so intent is set before it is
		// started.
		startActivity(intent);
	}
	
	@OnClick(R.id.login)
	private void toLogin(View v) {
		Intent intent = new Intent(this, Main_LoginActivity.class);
		startActivity(intent);
	}
}
