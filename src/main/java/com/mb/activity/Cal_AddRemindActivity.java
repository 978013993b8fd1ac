/*
 * Edits the reminder for one day. It shows the day passed as "day" and prefills the text saved
 * under that day. Confirm returns result 1 with the text in "msg" and the picked time in "time";
 * cancel returns 2 with no data.
 */
package com.mb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.util.Utils;

public class Cal_AddRemindActivity extends FragmentActivity {

	@ViewInject(R.id.tv_date)
	private TextView tvDate;
	@ViewInject(R.id.cal_layout)
	private LinearLayout cal_layout;
	@ViewInject(R.id.tv_thing)
	private EditText tvThing;
	@ViewInject(R.id.cal_timepicker)
	private TimePicker cal_timepicker;
	@ViewInject(R.id.top_title)
	private RelativeLayout top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_addremind);
		ViewUtils.inject(this);
		
		// Injection on the line above must come first because top_title is injected.
		top_title.setBackgroundColor(getColor());
		String strDay = getIntent().getStringExtra("day");
		tvDate.setText(strDay);

		// The key is the day text followed by msg, so each day keeps its own saved note.
		String msg = Utils.SharedGet(this, strDay + "msg");
		// A null or empty value leaves the field blank.
		boolean hasinput = (msg != null) && !msg.equals("");
		if (hasinput) {
			tvThing.setText(msg);
		}
	}

	@OnClick({ R.id.im_cancel, R.id.im_confirm })
	private void toConfrim(View v) {
		switch (v.getId()) {
		case R.id.im_confirm:
			Intent back = new Intent();
			back.putExtra("msg", tvThing.getText().toString());
			// Hour and minute are not zero-padded, so 9:05 is sent as "9:5".
			back.putExtra("time", cal_timepicker.getCurrentHour() + ":" + cal_timepicker.getCurrentMinute());
			// Custom code 1 rather than RESULT_OK, so the caller must check for 1 and 2.
			this.setResult(1, back);
			Cal_AddRemindActivity.this.finish();
			break;

		case R.id.im_cancel:
			this.setResult(2);
			Cal_AddRemindActivity.this.finish();
			break;

		default:
			break;
		}
	}
	
	public int getColor() {
		int color = Color.parseColor(Utils
				.SharedGet(this,
						"color"));
		return color;
	}

}
