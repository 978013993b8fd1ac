/*
 * Collects the three answers of the trying-to-conceive setup screen: last period date, cycle
 * length, and province plus city, each picked in its own dialog. Every pick is written to shared
 * preferences with Utils.SharedPut, read back with Utils.SharedGet and shown in its label, so the
 * labels double as the filled-in check. jiaRu refuses to continue while a label still holds
 * placeholder text; otherwise it stores the state and opens the main activity. The calendar field
 * only seeds the date picker with today.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class BeiYunInActivity extends Activity {
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	@ViewInject(R.id.zuiJinYiCi)
	TextView zuiJinYiCi;
	@ViewInject(R.id.yueJingZhouQi)
	TextView yueJingZhouQi;
	@ViewInject(R.id.suoZaiDi)
	TextView suoZaiDi;
	@ViewInject(R.id.jiaRu)Button jiaRu;
	/**
	 * Set to now in onCreate and only read for the picker's initial year, month and day.
	 */
	private Calendar calendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bei_yun_in);
		ViewUtils.inject(this);
		calendar = Calendar.getInstance();
		tvTitle.setText("快速选择");
		calendar.setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * One handler serves all four fields: three ids open their own dialog and jiaRu submits.
	 */
	@OnClick({ R.id.suoZaiDi, R.id.jiaRu, R.id.zuiJinYiCi, R.id.yueJingZhouQi})
	public void xuanZe(View v) {
		switch (v.getId()) {
		case R.id.suoZaiDi:
			createListDialog();
			break;
		case R.id.jiaRu:
			jiaRu();
			break;
		case R.id.zuiJinYiCi:
			createDataDialog();
			break;
		case R.id.yueJingZhouQi:
			createSingleDialog();
			break;
		default:
			break;

		}
	}

	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	private void jiaRu() {
		// The labels are the only record this check reads; a label counts as unfilled while it
		// still shows placeholder text containing 选择. The toasts report only the first missing
		// field, in the order date, cycle, place.
		if (zuiJinYiCi.getText().toString().contains("选择")
				|| yueJingZhouQi.getText().toString().contains("选择")
						|| suoZaiDi.getText().toString().equals("请选择")) {
			if (zuiJinYiCi.getText().toString().contains("选择")) {
				Toast.makeText(this, "最近一次月经必填", Toast.LENGTH_SHORT).show();
			}else if (yueJingZhouQi.getText().toString().equals("请选择")) {
				Toast.makeText(this, "月经周期必填", Toast.LENGTH_SHORT).show();
			}else if (suoZaiDi.getText().toString().equals("请选择")) {
				Toast.makeText(this, "所在地必填", Toast.LENGTH_SHORT).show();
			}
		} else {
			Date date=new Date();
			// byDay is the submission time in epoch milliseconds as a decimal string, not the
			// chosen period date.
			Utils.SharedPut(this, "byDay", String.valueOf(date.getTime()));
			Utils.SharedPut(this, "zhuangTai", "备孕中");
			Intent intent = new Intent(this, com.welbeno.mom.MainActivity.class);
			// isChoose=yes marks for the main activity that the state came from this choice
			// screen.
			intent.putExtra("isChoose", "yes");
			startActivity(intent);
		}
	}
	//地点
	private void createListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[][] areas=Utils.getSs();
		
		builder.setTitle("请选择省/直辖市");
		// Only the first 33 rows of the Utils.getSs table are offered, and column 0 of each row is
		// the province name.
		final String[] shengitems=new String[33];
		for (int i = 0; i < shengitems.length; i++) {
			shengitems[i]=areas[i][0];
		}
		//省单击事件
		builder.setItems(shengitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.SharedPut(BeiYunInActivity.this, "sheng", shengitems[which]);
				String s=Utils.SharedGet(BeiYunInActivity.this, "sheng");
				suoZaiDi.setText(s);
								
				// which is the province row index, passed on so the city dialog lists the cities
				// of that row.
				createListDialogShi(which);
			}
		});
		builder.show();
	}

	protected void createListDialogShi(final int shengPosition) {
		final int shengIndex=shengPosition;
		final String[][] areas=Utils.getSs();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择城市");
		final String[] shiitems;
		
		// Cities sit in columns 1 onward and end at the first null, so the row must hold a null
		// after its last city. For a row {P, A, B, null} the loop counts A and B, len goes from 1
		// to 3, and shiitems gets length 2.
		int len=1;
		for (int i = 0; areas[shengIndex][i+1]!=null; i++) {
			len++;
		}
		shiitems=new String[len-1];
		for (int i = 0; i < shiitems.length&&areas[shengIndex][i+1]!=null; i++) {
			shiitems[i]=areas[shengIndex][i+1];
		}
		
		//市单击事件
		builder.setItems(shiitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String s=Utils.SharedGet(BeiYunInActivity.this, "sheng");
				// which indexes shiitems, so which+1 is the matching column in the row; the label
				// becomes province,city while only the city is saved under city.
				s+=","+areas[shengIndex][which+1];
				Utils.SharedPut(BeiYunInActivity.this, "city", areas[shengIndex][which+1]);
				suoZaiDi.setText(s);
			}
		});
		builder.show();
	}
	//月经周期
	private void createSingleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择月经周期");
		// 86 entries covering 15 to 100 days: index 0 is 15天 and index 85 is 100天.
		final String[] items=new String[86];
		int j=0;
		for (int i = 15; i <= 100; i++,j++) {
			
			items[j]=i+"天";
		}
		// No item starts checked (-1), and each tap saves and shows its choice at once, so the OK
		// button only closes the dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.SharedPut(BeiYunInActivity.this, "yueJingZhouQi", items[which]);
					String s=Utils.SharedGet(BeiYunInActivity.this, "yueJingZhouQi");
					yueJingZhouQi.setText(s);
				}
			});
		builder.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			});
		builder.show();
	}
	//时间
	private void createDataDialog() {
		DatePickerDialog dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			// Lets only the first onDateSet call of this dialog write; any later callback from the
			// same dialog is ignored.
			private boolean isFirst=true;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				if(isFirst){
					// DatePicker months start at 0, hence the +1; month index 2 with day 5 gives
					// year-3-5, with no zero padding.
					Utils.SharedPut(BeiYunInActivity.this, "zuiJinYiCi", year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					String s=Utils.SharedGet(BeiYunInActivity.this, "zuiJinYiCi");
					zuiJinYiCi.setText(s);
					isFirst=false;
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@OnClick(R.id.login)
	private void toLogin(View v) {
		Intent intent = new Intent(this, Main_LoginActivity.class);
		startActivity(intent);
	}
}
