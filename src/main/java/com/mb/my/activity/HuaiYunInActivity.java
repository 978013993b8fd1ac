/*
 * Collects the due date and the province plus city for the pregnancy setup screen, using the same
 * preference-backed dialogs as the other setup screen. Each pick goes into shared preferences and
 * into its label. jiaRu checks the labels, parses the due date, and rejects a date that has
 * already passed or lies too far ahead; otherwise it saves the state and opens the main activity.
 * onActivityResult refreshes the due-date label from the stored yuChanQi value.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HuaiYunInActivity extends Activity {
	@ViewInject(R.id.jiaRu)Button jiaRu;
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	@ViewInject(R.id.yuChanQi)
	TextView yuChanQi;
	@ViewInject(R.id.suoZaiDi)
	TextView suoZaiDi;
	private Calendar calendar;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huai_yun_in);
		ViewUtils.inject(this);
		tvTitle.setText("快速选择");
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * A ParseException thrown by jiaRu is printed and the click has no further effect.
	 */
	@OnClick({R.id.suoZaiDi, R.id.jiaRu,  R.id.yuChanQi})
	public void xuanZe(View v) {
		switch (v.getId()) {
		case R.id.suoZaiDi:
			createListDialog();
			break;
		case R.id.jiaRu:
			try {
				jiaRu();
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			break;
		case R.id.yuChanQi:
			createDataDialog();
			break;
		default:
			break;

		}
	}


	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	public void jiaRu() throws ParseException {
		// A label that still shows placeholder text containing 选择 counts as unfilled, and the due
		// date is reported before the place.
		if (yuChanQi.getText().toString().contains("选择") || suoZaiDi.getText().toString().contains("选择")) {
			System.out.println("xuanze1");
			if (yuChanQi.getText().toString().contains("选择")){
				System.out.println("xuanze2");
				Toast.makeText(this, "预产期必填", Toast.LENGTH_SHORT).show();
			}else {
				System.out.println("xuanze3");
				Toast.makeText(this, "所在地必填", Toast.LENGTH_SHORT).show();
			}
		} else {
			// The label holds year-M-d from the date picker. Hour 24 is accepted because
			// SimpleDateFormat is lenient by default and rolls it to 00:00 of the next day, so
			// time1 is the end of the chosen day and picking today passes the past check.
			String time=yuChanQi.getText().toString()+" 24:00:00";
			SimpleDateFormat  sDate =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date= sDate.parse(time);
			long time1=date.getTime();
			System.out.println("time"+time1+"now"+System.currentTimeMillis());
			// A negative difference means the chosen day has already ended.
			if(time1-System.currentTimeMillis()<0){
				System.out.println(time1-System.currentTimeMillis());
				Toast.makeText(this, "预产期必须在今天以后", Toast.LENGTH_SHORT).show();
			}else{
				// The limit is checked against the stored preference, not the label text; both
				// hold the same string after the date dialog, which writes the preference and then
				// reads it back into the label.
				String yuChanQi=Utils.SharedGet(this, "yuChanQi");
				int shengyutianshu = Utils.getShiJianCha(yuChanQi);
				System.out.println(shengyutianshu+",,");
				// A result above 280 from Utils.getShiJianCha is refused, while exactly 280 lets
				// the user go on.
				if(shengyutianshu>280){
					Toast.makeText(this, "预产期不能超过280天", Toast.LENGTH_SHORT).show();
				}else{
					Utils.SharedPut(this, "zhuangTai", "怀孕中");
					Intent intent = new Intent(this, com.welbeno.mom.MainActivity.class);
					// NEW_TASK starts the main activity in a new task if none exists for it; the
					// other setup screen starts it without this flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isChoose", "yes");
					startActivity(intent);
				}
				
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, whatever the request or result code, copying the stored due date
		// into the label.
		String s = Utils.SharedGet(this, "yuChanQi");
		yuChanQi.setText(s);
	}

	// 地点
	private void createListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[][] areas=Utils.getSs();
		
		builder.setTitle("请选择省/直辖市");
		// Uses the same 33-row province table; column 0 names the province, and the chosen index
		// selects the row for the city dialog.
		final String[] shengitems=new String[33];
		for (int i = 0; i < shengitems.length; i++) {
			shengitems[i]=areas[i][0];
		}
		//省单击事件
		builder.setItems(shengitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.SharedPut(HuaiYunInActivity.this, "sheng", shengitems[which]);
				String s=Utils.SharedGet(HuaiYunInActivity.this, "sheng");
				suoZaiDi.setText(s);
								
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
		
		// Counts the columns after 0 up to the first null, so that null must be present in the row
		// for the count to stop.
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
				String s=Utils.SharedGet(HuaiYunInActivity.this, "sheng");
				s+=","+areas[shengIndex][which+1];
				Utils.SharedPut(HuaiYunInActivity.this, "city", areas[shengIndex][which+1]);
				suoZaiDi.setText(s);
			}
		});
		builder.show();
	}

	// 预产期
	private void createSingleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择预产期");
		final String[] items=new String[86];
		int j=0;
		for (int i = 15; i <= 100; i++,j++) {
			items[j]=i+"天";
		}
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.SharedPut(HuaiYunInActivity.this, "jiSuan", items[which]);
					Utils.SharedGet(HuaiYunInActivity.this, "jiSuan");
				}
			});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			});
		builder.show();
	}

	private void createDataDialog() {
		DatePickerDialog dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			// Only the first onDateSet call of this dialog writes, so a repeated callback cannot
			// overwrite the stored date.
			private boolean isFirst=true;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				if(isFirst){
					// DatePicker months are 0-based, hence the +1; month index 0 with day 9 is
					// stored as year-1-9.
					Utils.SharedPut(HuaiYunInActivity.this, "yuChanQi", year+"-"+(monthOfYear+1)+"-"+dayOfMonth);// 设置预产期
					String s=Utils.SharedGet(HuaiYunInActivity.this, "yuChanQi");//读取预产期
					yuChanQi.setText(s);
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
