/*
 * A dialog with a text field and a button that opens a 24-hour time picker, preset to the current
 * local time. onCreate builds the picker once through tpd_init, and the button's listener shows
 * that same instance; choosing a time just dismisses the picker.
 */
package com.mb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.welbeno.mom.R;

import java.util.Calendar;
import java.util.TimeZone;

public class MyCustomDialog extends Dialog {
	private String name;
	private OnCustomDialogListener customDialogListener;
	Button select_time;
	Context context;
	Activity activity;
	EditText content;
	/**
	 * Stays null until onCreate runs tpd_init, so the click listener relies on onCreate having
	 * completed.
	 */
	private TimePickerDialog tpd=null;
	public MyCustomDialog(Activity context,String name, OnCustomDialogListener customDialogListener) {
		super(context);
		this.context = context;
		this.name = name;
		this.customDialogListener=customDialogListener;
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.cal_alert_dialog);
        setTitle(name);
        content=(EditText)findViewById(R.id.content);
        Button select_time = (Button) findViewById(R.id.select_time);
		select_time.setOnClickListener(clickListener);
		tpd_init();
    }
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tpd.show();

		}
	};

	void tpd_init() {
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				tpd.dismiss();
			}
		};
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		// The last argument, true, selects 24-hour display; h and m start the picker at the hour
		// and minute read above.
		tpd = new TimePickerDialog(context,R.style.AppTheme,otsl,h,m, true);
	}
	/**
	 * 回调观察者模式
	 */
	public interface OnCustomDialogListener {
		/**
		 * Callback the caller passes in to receive a string back from the dialog.
		 */
		public void back(String str);
	}  

}
