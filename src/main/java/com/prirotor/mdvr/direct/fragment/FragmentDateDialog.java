/*
 * Shows a month calendar in a dialog and reports the picked day as a yyyy-MM-dd string. The shared
 * Calendar c is kept on the first day of the shown month, and the year and month fields mirror it.
 * The four arrow listeners move c, refresh the month and year labels, and pass fillCalendar the
 * month length and the weekday of day one. Each of the 42 day buttons sends its clicks to onClick,
 * which builds the date from year, month and the button's text, hands it to the registered
 * listener and closes the dialog.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.view.ButtonOfDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentDateDialog extends DialogFragment implements OnClickListener {
	private static final String TAG = "FragmentDateDialog";
	
	private TextView mMonthTextView;
	private TextView mYearTextView;
	/**
	 * Sits on day 1 of the displayed month between clicks; every navigation listener relies on
	 * this starting point for its month arithmetic.
	 */
	private Calendar c;
	private int year;
	/**
	 * 0-based as in Calendar, so 0 is January; also used as the index into months.
	 */
	private int month;
	/**
	 * Set only by onClick, from the tapped button's text.
	 */
	private int day;
	/**
	 * Month names from resources, indexed by the Calendar month 0 to 11, so the array needs at
	 * least 12 entries.
	 */
	private String [] months;
	/**
	 * 42 buttons, enough for six weeks of seven days; index i holds the view with id
	 * calendar_no{i}.
	 */
	private final int DEFAULT_DAYS = 42;
	private ButtonOfDate[] calendar_no = new ButtonOfDate[DEFAULT_DAYS];
	/**
	 * Uses the default locale; since Calendar months are 0-based, month 0 is printed as 01.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private OnDateItemSelectedListener mOnDateItemSelectedListener;
	
	private final int[] SLID_COLORS = new int[] {
			R.color.calendar_slid_red,
			R.color.calendar_slid_green,
			R.color.calendar_slid_yellow
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateDialog in the DialogFragment lifecycle, so months is ready
		// when the first label is set.
		months = getResources().getStringArray(R.array.months);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.playback_calendar, null);
		ImageButton mPreMonthBtn = (ImageButton)v.findViewById(R.id.calendar_premonth_btn);
		mPreMonthBtn.setOnClickListener(new PreMonthOnClickListenter());
		ImageButton mNextMonthBtn = (ImageButton)v.findViewById(R.id.calendar_nextmonth_btn);
		mNextMonthBtn.setOnClickListener(new NextMonthOnClickListener());
		
		mMonthTextView = (TextView) v.findViewById(R.id.calendar_month_textview);
		
		
		ImageButton mPreYearBtn = (ImageButton)v.findViewById(R.id.calendar_preyear_btn);
		mPreYearBtn.setOnClickListener(new PreYearOnClickListenter());
		
		ImageButton mNextYearBtn = (ImageButton)v.findViewById(R.id.calendar_nextyear_btn);
		mNextYearBtn.setOnClickListener(new NextYearOnClickListener());
		
		mYearTextView = (TextView) v.findViewById(R.id.calendar_year_textview);
		
		// Starts at today; year and month are read before the day is moved to 1.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		mMonthTextView.setText(getLocaleLanguage(month)); 
		mYearTextView.setText(String.valueOf(year)); 
		
		calendar_no[0] = (ButtonOfDate)v.findViewById(R.id.calendar_no0);
		calendar_no[1] = (ButtonOfDate)v.findViewById(R.id.calendar_no1);
		calendar_no[2] = (ButtonOfDate)v.findViewById(R.id.calendar_no2);
		calendar_no[3] = (ButtonOfDate)v.findViewById(R.id.calendar_no3);
		calendar_no[4] = (ButtonOfDate)v.findViewById(R.id.calendar_no4);
		calendar_no[5] = (ButtonOfDate)v.findViewById(R.id.calendar_no5);
		calendar_no[6] = (ButtonOfDate)v.findViewById(R.id.calendar_no6);
		calendar_no[7] = (ButtonOfDate)v.findViewById(R.id.calendar_no7);
		calendar_no[8] = (ButtonOfDate)v.findViewById(R.id.calendar_no8);
		calendar_no[9] = (ButtonOfDate)v.findViewById(R.id.calendar_no9);
		calendar_no[10] = (ButtonOfDate)v.findViewById(R.id.calendar_no10);
		calendar_no[11] = (ButtonOfDate)v.findViewById(R.id.calendar_no11);
		calendar_no[12] = (ButtonOfDate)v.findViewById(R.id.calendar_no12);
		calendar_no[13] = (ButtonOfDate)v.findViewById(R.id.calendar_no13);
		calendar_no[14] = (ButtonOfDate)v.findViewById(R.id.calendar_no14);
		calendar_no[15] = (ButtonOfDate)v.findViewById(R.id.calendar_no15);
		calendar_no[16] = (ButtonOfDate)v.findViewById(R.id.calendar_no16);
		calendar_no[17] = (ButtonOfDate)v.findViewById(R.id.calendar_no17);
		calendar_no[18] = (ButtonOfDate)v.findViewById(R.id.calendar_no18);
		calendar_no[19] = (ButtonOfDate)v.findViewById(R.id.calendar_no19);
		calendar_no[20] = (ButtonOfDate)v.findViewById(R.id.calendar_no20);
		calendar_no[21] = (ButtonOfDate)v.findViewById(R.id.calendar_no21);
		calendar_no[22] = (ButtonOfDate)v.findViewById(R.id.calendar_no22);
		calendar_no[23] = (ButtonOfDate)v.findViewById(R.id.calendar_no23);
		calendar_no[24] = (ButtonOfDate)v.findViewById(R.id.calendar_no24);
		calendar_no[25] = (ButtonOfDate)v.findViewById(R.id.calendar_no25);
		calendar_no[26] = (ButtonOfDate)v.findViewById(R.id.calendar_no26);
		calendar_no[27] = (ButtonOfDate)v.findViewById(R.id.calendar_no27);
		calendar_no[28] = (ButtonOfDate)v.findViewById(R.id.calendar_no28);
		calendar_no[29] = (ButtonOfDate)v.findViewById(R.id.calendar_no29);
		calendar_no[30] = (ButtonOfDate)v.findViewById(R.id.calendar_no30);
		calendar_no[31] = (ButtonOfDate)v.findViewById(R.id.calendar_no31);
		calendar_no[32] = (ButtonOfDate)v.findViewById(R.id.calendar_no32);
		calendar_no[33] = (ButtonOfDate)v.findViewById(R.id.calendar_no33);
		calendar_no[34] = (ButtonOfDate)v.findViewById(R.id.calendar_no34);
		calendar_no[35] = (ButtonOfDate)v.findViewById(R.id.calendar_no35);
		calendar_no[36] = (ButtonOfDate)v.findViewById(R.id.calendar_no36);
		calendar_no[37] = (ButtonOfDate)v.findViewById(R.id.calendar_no37);
		calendar_no[38] = (ButtonOfDate)v.findViewById(R.id.calendar_no38);
		calendar_no[39] = (ButtonOfDate)v.findViewById(R.id.calendar_no39);
		calendar_no[40] = (ButtonOfDate)v.findViewById(R.id.calendar_no40);
		calendar_no[41] = (ButtonOfDate)v.findViewById(R.id.calendar_no41);
		
		// Moving to day 1 sets up the state the navigation listeners expect and makes DAY_OF_WEEK
		// give the weekday the month starts on (1 = Sunday through 7 = Saturday).
		c.set(Calendar.DAY_OF_MONTH, 1);
		int week = c.get(Calendar.DAY_OF_WEEK);
		// getActualMaximum gives this month's real length, for example 28 or 29 for February.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < DEFAULT_DAYS; ++i) {
			// All 42 buttons share the fragment as listener; onClick tells them apart only by tag
			// and text.
			calendar_no[i].setOnClickListener(this);
		}
		fillCalendar(days, week);
		dialog.setContentView(v);		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
		// Four fifths of the display with integer division, e.g. a 1280-pixel-wide display gives
		// 1024.
		lp.width = width * 4 / 5;
		lp.height = height * 4 / 5;
		dialogWindow.setAttributes(lp);
		
		return dialog;
	}
	
	public void fillCalendar(int days, int week ) {
	}
	
	public void setOnDateItemSelectedListener(OnDateItemSelectedListener onDateItemSelectedListener) {
		this.mOnDateItemSelectedListener = onDateItemSelectedListener;
	}
	
	public static interface OnDateItemSelectedListener {
		/**
		 * Receives the day formatted by mDateFormat, such as month 0 and day 5 of the shown year
		 * as yyyy-01-05.
		 */
		public void onDateItenSelected(String dateTime);
	}
	
	public String getLocaleLanguage(int month) {
		// month comes from Calendar.MONTH in every call here, so it stays within 0 to 11.
		return months[month];
	}
	
	@Override
	public void onClick(View v) {
		Button b = (Button)v;
		// Only buttons whose tag is Boolean true select a date; a false tag makes the click do
		// nothing.
		Boolean flag = (Boolean) v.getTag();
		if(flag) {
			// The button text must be a plain day number, otherwise Integer.valueOf throws
			// NumberFormatException.
			day = Integer.valueOf(b.getText().toString());
			// A fresh Calendar, not c, so the shown month's day-1 position is left untouched; the
			// time of day stays current but the format drops it.
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			String date = mDateFormat.format(c.getTime());
			if (mOnDateItemSelectedListener != null) {
				mOnDateItemSelectedListener.onDateItenSelected(date);
				// dismiss is inside the null check, so with no listener set a tap leaves the
				// dialog open.
				dismiss();
			}
		}
	}
	
	private class NextMonthOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// c sits on the first day of the shown month; step to the last day of the next one
			c.add(Calendar.MONTH, 2);
			// Worked example: from month 10 on day 1, adding 2 months reaches January of the next
			// year, and stepping back a day lands on 31 December, so year and month roll over
			// together.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH,  -1);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			// c is now on the last day, so DATE equals the month length, e.g. 30 for April.
			int days = c.get(Calendar.DATE);
			mMonthTextView.setText(getLocaleLanguage(month)); 
			mYearTextView.setText(String.valueOf(year));
			// Back to day 1, which restores the starting point for the next click and yields the
			// weekday the month begins on.
			c.set(Calendar.DAY_OF_MONTH, 1);
			int week = c.get(Calendar.DAY_OF_WEEK);
			fillCalendar(days, week);
		}
	}
	
	private class NextYearOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Last day of the same month one year ahead
			c.add(Calendar.MONTH, 13);
			// From month 5 on day 1, adding 13 months reaches month 6 of next year; stepping back
			// a day lands on the last day of month 5 one year on.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH,  -1);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			int days = c.get(Calendar.DATE);
			mMonthTextView.setText(getLocaleLanguage(month)); 
			mYearTextView.setText(String.valueOf(year));
			c.set(Calendar.DAY_OF_MONTH, 1);
			int week = c.get(Calendar.DAY_OF_WEEK);
			fillCalendar(days, week);
		}
	}
	
	
	private class PreMonthOnClickListenter implements OnClickListener {
		@Override
		public void onClick(View v) {			
			// Last day of the previous month
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Stepping back from day 1 crosses the month boundary, and from January it also moves
			// into December of the previous year.
			c.add(Calendar.DAY_OF_MONTH,  -1);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			int days = c.get(Calendar.DATE);
			mMonthTextView.setText(getLocaleLanguage(month)); 
			mYearTextView.setText(String.valueOf(year));
			c.set(Calendar.DAY_OF_MONTH, 1);
			int week = c.get(Calendar.DAY_OF_WEEK);
			fillCalendar(days, week);
		}
	}
	
	
	private class PreYearOnClickListenter implements OnClickListener {
		@Override
		public void onClick(View v) {			
			// Last day of the same month one year back
			c.set(Calendar.DAY_OF_MONTH, 1);
			// From month 3 on day 1, subtracting 11 months gives month 4 a year back, and the
			// following day step lands on the last day of month 3 of that year.
			c.add(Calendar.MONTH,  -11);
			c.add(Calendar.DAY_OF_MONTH, -1);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			int days = c.get(Calendar.DATE);
			// Debug trace of the computed month length; the weekday is logged the same way below.
			Log.d(TAG, "PreYearOnClickListenter.onClick() days = " + days);
			mMonthTextView.setText(getLocaleLanguage(month)); 
			mYearTextView.setText(String.valueOf(year));
			c.set(Calendar.DAY_OF_MONTH, 1);
			int week = c.get(Calendar.DAY_OF_WEEK);
			Log.d(TAG, "PreYearOnClickListenter.onClick() week = " + week);
			fillCalendar(days, week);
		}
	}
}
