/*
 * Collects a baby's nickname, birthday, sex and province/city. Each choice is written to shared
 * storage, read back and shown in its field. Pressing join runs jiaRu, which checks every field.
 * It then builds a fixed vaccination schedule from the birthday and sets an alarm for each entry
 * still in the future. Finally it records that a baby exists and opens the main screen.
 */
package com.mb.my.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.mom.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mb.activity.Main_LoginActivity;
import com.mb.bean.PlanInfo;
import com.mb.util.OneShotAlarm;
import com.mb.util.Utils;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaoBaoActivity extends Activity {

	@ViewInject(R.id.baoBaoNiCheng)
	EditText baoBaoNiCheng;
	@ViewInject(R.id.baoBaoShengRi)
	TextView baoBaoShengRi;
	@ViewInject(R.id.xingBie)
	TextView xingBie;
	@ViewInject(R.id.suoZaiDi)
	TextView suoZaiDi;
	@ViewInject(R.id.comm_title)
	TextView tvTitle;
	
	/**
	 * Holds the time of creation and is used only as the date the birthday picker starts on.
	 */
	private Calendar calendar;
	@ViewInject(R.id.jiaRu)
	TextView jiaRu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_bao);
		ViewUtils.inject(this);
		
		tvTitle.setText("快速选择");
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 首先实例化一个Calendar对象
		// 设置当前毫秒值
		initlistener();
	}

	private void initlistener() {
		// 输入昵称时，保持值
		baoBaoNiCheng.addTextChangedListener(new TextWatcher() {
			// 当文本发生变化时调用
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke stores the whole current text, so the saved nickname always
				// matches the field without pressing join.
				Utils.SharedPut(BaoBaoActivity.this, "baoBaoNiCheng", s.toString());
			}

			// 在文本发生变化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 当文本发生改变之后
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@OnClick({R.id.baoBaoShengRi, R.id.xingBie, R.id.suoZaiDi,R.id.jiaRu })
	public void xuanZe(View v){
		switch (v.getId()) {
		case R.id.baoBaoShengRi:
			createDataDialog();
			break;
		case R.id.xingBie:
			createSingleDialog();
			break;
		case R.id.suoZaiDi:
			createListDialog();
			break;
		case R.id.jiaRu:
			// A birthday that fails to parse is only logged, and the user sees no message.
			try {
				jiaRu();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	public void jiaRu() throws ParseException {
		int nameLength = 0;
		// 昵称长度计算方法
		try {
			// Length is counted in GBK bytes: a Chinese character counts 2 and an ASCII letter 1,
			// so 2..10 allows 1 to 5 Chinese characters or 2 to 10 letters. If the encoding is
			// unsupported, nameLength stays 0 and the "too short" message is shown.
			nameLength = baoBaoNiCheng.getText().toString().getBytes("gbk").length;
		} catch (UnsupportedEncodingException e) {
		}
		// Until a choice is made, each field still shows its placeholder text, which contains
		// "选择".
		if (!(this.baoBaoShengRi.getText().toString().contains("选择"))
				&& !(xingBie.getText().toString().contains("选择"))
				&& !(suoZaiDi.getText().toString().equals("请选择")) && nameLength <= 10
				&& nameLength >= 2) {

			// 判断时间
			final String time = this.baoBaoShengRi.getText().toString();
			// The picker writes months and days without leading zeros; the default lenient parsing
			// still accepts them.
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date = sDate.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			long time1 = date.getTime() - System.currentTimeMillis() ;
			// The parsed date is midnight of that day, so a birthday of today still gives a value
			// at or below zero and passes.
			if (time1 <=0) {

				// 算出现在宝宝的年龄
				String baoBaoShengRi = Utils
						.SharedGet(this, "baoBaoShengRi");
				Utils.getShiNianLing(baoBaoShengRi);

				List<PlanInfo> list = new ArrayList<PlanInfo>();

				Log.e("cal",date.getTime()+"") ;
				// The birthday in milliseconds is the base for every schedule entry.
				list = addPlan(date.getTime());// 生成疫苗接种任务列表

				for (int i = 0; i < list.size(); i++) {
					PlanInfo pi = list.get(i);
					// Entries already past get no alarm; they are only logged.
					if (pi.getTimming() > System.currentTimeMillis()) {
						// Request codes run from 10 upward, one per list index. Alarms with the
						// same target but different codes stay separate and do not replace each
						// other.
						willPush(pi.getName(), i + 10, pi.getTimming());// 未到的加入闹钟
					}
					Log.e(pi.getTimming() + "," + pi.getName());
				}

				Utils.SharedPut(this, "zhuangTai", "已有宝宝");

				Intent intent = new Intent(this, com.welbeno.mom.MainActivity.class);
				// Tells the main screen it was opened after a baby was chosen here.
				intent.putExtra("isChoose", "yes");
				startActivity(intent);
				return;
			}
			// Reached only when every field is valid but the birthday lies after now.
			Toast.makeText(this, "baby生日必须在今天以前", Toast.LENGTH_SHORT).show();

		} else if (this.baoBaoShengRi.getText().toString().contains("选择")) {
			// The checks run in order, so only the first missing or bad field is reported.
			Toast.makeText(this, "生日必填", Toast.LENGTH_SHORT).show();
		} else if (xingBie.getText().toString().contains("选择")) {
			Toast.makeText(this, "性别必填", Toast.LENGTH_SHORT).show();
		} else if (suoZaiDi.getText().toString().contains("选择")) {
			Toast.makeText(this, "所在地必填", Toast.LENGTH_SHORT).show();
		} else if (nameLength < 2) {
			Toast.makeText(this, "昵称太短", Toast.LENGTH_SHORT).show();
		} else if (nameLength > 10) {
			Toast.makeText(this, "昵称太长", Toast.LENGTH_SHORT).show();
		}
	}

	// 推送记录
	private void willPush(String title, int id, long longCal) {

		// Schedules one wake-up broadcast to OneShotAlarm at the given time, carrying the vaccine
		// title for the notification.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(longCal);
		// 时间到后，启动接受器
		Intent intent = new Intent(this, OneShotAlarm.class);
		intent.putExtra("ticker", "您的宝贝儿需要接种疫苗了！");
		intent.putExtra("title", title);
		intent.putExtra("text", "点击查看详情");
		intent.putExtra("msg", title);
		// 闹钟到时发出的广播
		PendingIntent sender = PendingIntent.getBroadcast(this,
				id, intent, 0);

		// The RTC_WAKEUP type fires at wall-clock time even if the device is asleep.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 在指定时间设置提醒
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	private void createListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String ss[][] = Utils.getSs();

		builder.setTitle("请选择省/直辖市");

		// The province list is taken from column 0 of the first 33 rows of Utils.getSs().
		final String[] shengitems = new String[33];
		for (int i = 0; i < shengitems.length; i++) {
			shengitems[i] = ss[i][0];
		}

		builder.setItems(shengitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// The row index of the chosen province is passed on, so the city list reads from
				// the same row.
				Utils.SharedPut(BaoBaoActivity.this, "sheng", shengitems[which]);
				String s = Utils.SharedGet(BaoBaoActivity.this, "sheng");
				suoZaiDi.setText(s);
				createListDialogShi(which);
			}
		});
		builder.show();
	}

	/**
	 * Shows the cities in row temp, which are the entries after column 0, and stores the chosen
	 * one as "city".
	 */
	protected void createListDialogShi(final int temp) {
		final String ss[][] = Utils.getSs();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择城市");
		// Counts the non-null entries after column 0. For the row {P, A, B, null}, len ends at 3,
		// so the array gets 2 slots.
		int i = 0;
		int len = 1;
		while (ss[temp][i + 1] != null) {
			len++;
			i++;
		}
		final String[] shiitems = new String[len - 1];
		i = 0;
		while (i < shiitems.length && ss[temp][i + 1] != null) {
			shiitems[i] = ss[temp][i + 1];
			i++;
		}
		builder.setItems(shiitems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = Utils.SharedGet(BaoBaoActivity.this, "sheng");
				// The index is shifted by 1 because column 0 holds the province. The field then
				// shows "province,city", while only the city is stored under "city".
				s += ("," + ss[temp][which + 1]);
				Utils.SharedPut(BaoBaoActivity.this, "city", ss[temp][which + 1]);
				suoZaiDi.setText(s);
			}
		});
		builder.show();
	}

	private void createSingleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		final String items[] = { "男", "女", "双胞胎", "龙凤胎", "三胞胎", "四胞胎" };

		// With -1, no item starts checked. Tapping an item stores and shows it at once.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.SharedPut(BaoBaoActivity.this, "xingBie", items[which]);
						String s = Utils.SharedGet(BaoBaoActivity.this, "xingBie");
						xingBie.setText(s);
					}

				});
		// The OK button adds no action; it only closes the dialog.
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.show();
	}

	private void createDataDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					// Each click builds a new listener, so this flag resets per dialog. Only the
					// first onDateSet callback of a dialog writes the date.
					private boolean isFirstChange = true;

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (isFirstChange) {
							// The picker's month is zero-based, so +1 is added. Month index 2 with
							// day 5 is stored as "Y-3-5".
							Utils.SharedPut(BaoBaoActivity.this, "baoBaoShengRi", year
									+ "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth);
							String s = Utils.SharedGet(BaoBaoActivity.this, "baoBaoShengRi");
							baoBaoShengRi.setText(s);
							isFirstChange = false;
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	@OnClick(R.id.comm_forget_password)
	private void toLogin(View v){
		Intent intent = new Intent(this, Main_LoginActivity.class);
		startActivity(intent);
	}

	// 传一个生日的时间戳，返回所有疫苗接种任务对象
	public List<PlanInfo> addPlan(long longCal) {
		// Builds 24 entries, each a vaccine name plus an age in months. Their order matters,
		// because jiaRu derives each alarm's request code from the index.
		List<PlanInfo> list = new ArrayList<PlanInfo>();
		list.add(this.createPlan("乙肝疫苗", longCal, 0));
		list.add(this.createPlan("乙肝疫苗", longCal, 1));
		list.add(this.createPlan("乙肝疫苗", longCal, 6));
		list.add(this.createPlan("卡介苗", longCal, 0));
		list.add(this.createPlan("脊灰疫苗", longCal, 2));
		list.add(this.createPlan("脊灰疫苗", longCal, 3));
		list.add(this.createPlan("脊灰疫苗", longCal, 4));
		list.add(this.createPlan("脊灰疫苗", longCal, 48));
		list.add(this.createPlan("百白破疫苗", longCal, 3));
		list.add(this.createPlan("百白破疫苗", longCal, 4));
		list.add(this.createPlan("百白破疫苗", longCal, 5));
		list.add(this.createPlan("百白破疫苗", longCal, 18));
		list.add(this.createPlan("麻风(麻疹)疫苗★", longCal, 8));
		list.add(this.createPlan("麻风(麻疹)疫苗★", longCal, 72));
		list.add(this.createPlan("麻腮风(麻腮,麻疹)疫苗", longCal, 18));
		list.add(this.createPlan("麻腮风(麻腮,麻疹)疫苗", longCal, 18));
		list.add(this.createPlan("乙脑减毒活疫苗*", longCal, 8));
		list.add(this.createPlan("乙脑减毒活疫苗*", longCal, 24));
		list.add(this.createPlan("A群流脑疫苗", longCal, 6));
		list.add(this.createPlan("A群流脑疫苗", longCal, 9));
		list.add(this.createPlan("A群流脑疫苗", longCal, 12));
		list.add(this.createPlan("A+C群流脑疫苗", longCal, 36));
		list.add(this.createPlan("A+C群流脑疫苗", longCal, 72));
		list.add(this.createPlan("甲肝减毒活疫苗#", longCal, 18));

		return list;
	}

	// 传入任务的名字，和与此对象相关联的时间戳，返回应该展示的任务给用户
	/*
	 * 第0个月的任务：如果今天在生日后一个月以内，则在当前时间5秒后提醒
	 */
	public PlanInfo createPlan(String name, long longCal, int month) {
		// Starts at now, for the case where a month-0 dose fires shortly from now.
		Calendar cal = Calendar.getInstance();
		PlanInfo pi;
		// A month-0 dose falls on the birthday itself. If the birthday is less than a month ago,
		// the reminder is moved to 5 seconds from now instead of that past time.
		if (month == 0)
		{
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTimeInMillis(longCal);
			tempCal.add(Calendar.MONTH, 1);
			Date date = new Date();

			// 实际生日小于今天，且实际生日大于今天-1个月
			if (date.getTime() > longCal
					&& date.getTime() < tempCal.getTimeInMillis()) {
				cal.add(Calendar.SECOND, 5);
				Log.e("mCaladd1", cal.getTimeInMillis() + "");
				pi = new PlanInfo("您的宝贝该接种" + name + "了！", cal.getTimeInMillis());
				return pi;
			}
		}
		// Otherwise the reminder falls on the birthday plus the given number of calendar months,
		// so 6 gives the same day six months later.
		cal.setTimeInMillis(longCal);
		cal.add(Calendar.MONTH, month);
		pi = new PlanInfo("您的宝贝该接种" + name + "了！", cal.getTimeInMillis());
		Log.e("pi", pi.toString());
		return pi;
	}
}
