/*
 * Shows a dialog with a date picker and a 24-hour time picker, keeps the chosen moment as a
 * formatted string in dateTime, and mirrors it in the title. dateTimePicKDialog inflates the
 * layout and must be called first, because init and onDateChanged read the picker fields it sets.
 * Both picker listeners lead into onDateChanged, which rebuilds the string from the pickers'
 * current values and ignores its own arguments. The Set button recomputes once more and writes the
 * result to the EditText.
 */
package com.example.mytools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.example.textapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框，选好后把 yyyy-MM-dd HH:mm:ss 写进输入框。
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Activity activity;
	private String initDateTime;
	private String dateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;

	/**
	 * @param activity
	 * @param initDateTime
	 *            初始时间 yyyy-MM-dd HH:mm:ss，为空或解析不了时用现在
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	private void init() {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null && !"".equals(initDateTime)) {
			try {
				calendar.setTime(new SimpleDateFormat(DATE_FORMAT).parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
	}

	/**
	 * 弹出对话框，按“设置”时把所选时间写进 inputDate（秒为 00）。
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		init();
		// The title starts as the raw initDateTime, which may be null or unparsable, until the
		// onDateChanged call below replaces it.
		ad = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Recomputes from the pickers at click time instead of relying on the last
						// stored dateTime.
						onDateChanged(null, 0, 0, 0);
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		// Runs after show, so ad is non-null and the title switches to the formatted value at
		// once.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	/** 从两个选择器读出时间，显示在标题上 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are forced to 0; the milliseconds left over from getInstance are not part of the
		// format, so they never appear in the text.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		dateTime = new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}
}
