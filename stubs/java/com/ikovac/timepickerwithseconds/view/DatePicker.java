/*
 * Stand-in for the date-time picker widget com.ikovac.timepickerwithseconds.view.DatePicker
 * (outside library, not available here). A small working widget built in code: one row of number
 * wheels for year, month, day, hour, minute and second, starting at the current time.
 */
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2099;

	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private NumberPicker mSecondPicker;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mYearPicker = addPicker(context, MIN_YEAR, MAX_YEAR, false);
		addSeparator(context, "-");
		mMonthPicker = addPicker(context, 1, 12, true);
		addSeparator(context, "-");
		mDayPicker = addPicker(context, 1, 31, true);
		addSeparator(context, "  ");
		mHourPicker = addPicker(context, 0, 23, true);
		addSeparator(context, ":");
		mMinutePicker = addPicker(context, 0, 59, true);
		addSeparator(context, ":");
		mSecondPicker = addPicker(context, 0, 59, true);

		mYearPicker.setOnValueChangedListener(this);
		mMonthPicker.setOnValueChangedListener(this);

		Calendar now = Calendar.getInstance();
		setCurrentDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH));
		setCurrentTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				now.get(Calendar.SECOND));
	}

	private NumberPicker addPicker(Context context, int min, int max, boolean twoDigits) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		if (twoDigits) {
			picker.setFormatter(TWO_DIGITS);
		}
		// The wheels are turned, not typed into: no soft keyboard.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return picker;
	}

	private void addSeparator(Context context, String text) {
		TextView separator = new TextView(context);
		separator.setText(text);
		separator.setGravity(Gravity.CENTER);
		addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		updateDayRange();
	}

	/** Keeps the day within the length of the chosen month. */
	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = Math.min(mDayPicker.getValue(), max);
		mDayPicker.setMaxValue(max);
		mDayPicker.setValue(day);
	}

	/**
	 * @param month 1-based
	 */
	private void setCurrentDate(int year, int month, int day) {
		mYearPicker.setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)));
		mMonthPicker.setValue(Math.max(1, Math.min(12, month)));
		mDayPicker.setMaxValue(31);
		mDayPicker.setValue(Math.max(1, Math.min(31, day)));
		updateDayRange();
	}

	private void setCurrentTime(int hour, int minute, int seconds) {
		mHourPicker.setValue(hour);
		mMinutePicker.setValue(minute);
		mSecondPicker.setValue(seconds);
	}

	public int getCurrentYear() {
		return mYearPicker.getValue();
	}

	/** 1-based: January is 1. */
	public int getCurrentMonth() {
		return mMonthPicker.getValue();
	}

	public int getCurrentDay() {
		return mDayPicker.getValue();
	}

	/** 0..23 */
	public int getCurrentHour() {
		return mHourPicker.getValue();
	}

	public int getCurrentMinute() {
		return mMinutePicker.getValue();
	}

	public int getCurrentSeconds() {
		return mSecondPicker.getValue();
	}
}
