/*
 * Shows a six-week month grid of 42 day buttons and marks the days that have recordings for the
 * chosen stream type, fetching each month's status in the background through queryByMonth. The
 * calendar c is kept on the first day of the shown month, and mYear, mMonth, mLastDay and mWeek
 * are derived from it before every refreshCalender call, which clears the grid, cancels any
 * pending query and starts a new one. Each filled button carries a Boolean tag saying whether it
 * has video. Clicking such a day sends the date, the channels with video and their per-channel
 * state to the parent FragmentPlayback. A popup lets the user switch stream type, which triggers a
 * new query.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.StreamType;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;
import com.prirotor.mdvr.direct.view.ButtonOfDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FragmentPlaybackCalendar extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "FragmentPlaybackCalendar";

	/**
	 * Gates the lifecycle and navigation logging; it is not final, so it can be switched at
	 * runtime.
	 */
	private static boolean DEBUG = true;

	/**
	 * Displayed year and zero-based Calendar month; mDay is the last picked day (1-based) and is
	 * used when opening the chosen date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mStreamType;

	/**
	 * Six rows of seven cells: the worst case is a 31-day month starting on Saturday, which fills
	 * indices 6 to 36, so 42 cells always fit.
	 */
	private final int DEFAULT_DAYS = 42;

	/**
	 * mLastDay is the number of days in the shown month. mWeek is the Calendar.DAY_OF_WEEK of its
	 * first day (1 is Sunday), so day n sits at index mWeek - 1 + n - 1.
	 */
	private int mLastDay;
	private int mWeek;

	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";
	private static final String ARG_DAY = "day";
	private static final String ARG_STREAM_TYPE = "streamType";

	/**
	 * Shared by the navigation listeners; after onCreateView and after each month or year change
	 * it points at day 1 of the shown month, and every step assumes that starting point.
	 */
	private Calendar c;
	private ButtonOfDate[] mDateButton = new ButtonOfDate[DEFAULT_DAYS];
	private CalendarAsyncTask mCalendarAsyncTask;
	private View mLoadingView;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private IPlaybackVideoBiz mPlaybackVideoBiz = new PlaybackVideoImpl();
	/**
	 * Per-day recording state from the last completed query, keyed by 1-based day of month, each
	 * array holding one bit mask per channel; null while a query is pending.
	 */
	private Map<Integer, int[]> mVideoStateOfChannel;
	/**
	 * Reused on every day click: cleared and refilled with the indices of channels that have any
	 * video that day.
	 */
	private Set<Integer> mValidVideoStatusSet = new HashSet<Integer>();

	private TextView mMonthTextView;
	private TextView mYearTextView;
	private TextView mVideoTypeTextView;

	private PopupWindow mPopupWindow;
	private LinearLayout mSubStreamLayout;
	private LinearLayout mMainStreamLayout;
	private LinearLayout mPhoneStreamLayout;
	private View mPopupView;
	public FragmentPlayback mFragmentPlayback;

	private OnDateItemSelectedListener mOnDateItemSelectedListener;

	private String[] mMonths;
	
	private Point mScreenPoint = new Point();

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param year
	 *            year
	 * @param month
	 *            month
	 * @param day
	 *            day
	 * @return A new instance of fragment FragmentPlaybackCalendar.
	 */
	public static FragmentPlaybackCalendar newInstance(int year, int month,
			int day, int streamType) {
		// Month is zero-based, because onCreateView passes it straight to Calendar.set.
		FragmentPlaybackCalendar fragment = new FragmentPlaybackCalendar();
		Bundle args = new Bundle();
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, month);
		args.putInt(ARG_DAY, day);
		args.putInt(ARG_STREAM_TYPE, streamType);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentPlaybackCalendar() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
			Log.d(TAG, "this=" + this);
			// Logged before the arguments are read below, so these show the fields' initial values
			// on a fresh instance.
			Log.d(TAG, "年-月-日=" + mYear + "-" + mMonth + "-" + mDay);
		}
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mYear = getArguments().getInt(ARG_YEAR);
			mMonth = getArguments().getInt(ARG_MONTH);
			mDay = getArguments().getInt(ARG_DAY);
			mStreamType = getArguments().getInt(ARG_STREAM_TYPE);
		}
		// Month names indexed by the zero-based month; the array needs at least 12 entries for
		// getLocaleLanguage.
		mMonths = getResources().getStringArray(R.array.months);
		
		// Screen size, read once here, sizes the stream-type popup in initStreamTypeView.
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(mScreenPoint);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView()");
			Log.d(TAG, "年-月-日=" + mYear + "-" + mMonth + "-" + mDay);
		}

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.device_playback_calendar, null);

		// init progress bar view
		mLoadingView = v.findViewById(R.id.calendar_progressBar);

		// Last month
		ImageButton mPreMonthBtn = (ImageButton) v
				.findViewById(R.id.calendar_premonth_btn);
		mPreMonthBtn.setOnClickListener(new PreMonthOnClickListenter());

		// Next month
		ImageButton mNextMonthBtn = (ImageButton) v
				.findViewById(R.id.calendar_nextmonth_btn);
		mNextMonthBtn.setOnClickListener(new NextMonthOnClickListener());

		mMonthTextView = (TextView) v.findViewById(R.id.calendar_month_textview);

		// Last year
		ImageButton mPreYearBtn = (ImageButton) v
				.findViewById(R.id.calendar_preyear_btn);
		mPreYearBtn.setOnClickListener(new PreYearOnClickListenter());

		// Next year
		ImageButton mNextYearBtn = (ImageButton) v
				.findViewById(R.id.calendar_nextyear_btn);
		mNextYearBtn.setOnClickListener(new NextYearOnClickListener());

		mYearTextView = (TextView) v.findViewById(R.id.calendar_year_textview);

		// Seeds the calendar with the requested date; the steps below move it to day 1 of that
		// month.
		c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);

		mMonthTextView.setText(getLocaleLanguage(mMonth));
		mYearTextView.setText(String.valueOf(mYear));

		mDateButton[0] = (ButtonOfDate) v.findViewById(R.id.calendar_no0);
		mDateButton[1] = (ButtonOfDate) v.findViewById(R.id.calendar_no1);
		mDateButton[2] = (ButtonOfDate) v.findViewById(R.id.calendar_no2);
		mDateButton[3] = (ButtonOfDate) v.findViewById(R.id.calendar_no3);
		mDateButton[4] = (ButtonOfDate) v.findViewById(R.id.calendar_no4);
		mDateButton[5] = (ButtonOfDate) v.findViewById(R.id.calendar_no5);
		mDateButton[6] = (ButtonOfDate) v.findViewById(R.id.calendar_no6);
		mDateButton[7] = (ButtonOfDate) v.findViewById(R.id.calendar_no7);
		mDateButton[8] = (ButtonOfDate) v.findViewById(R.id.calendar_no8);
		mDateButton[9] = (ButtonOfDate) v.findViewById(R.id.calendar_no9);
		mDateButton[10] = (ButtonOfDate) v.findViewById(R.id.calendar_no10);

		mDateButton[11] = (ButtonOfDate) v.findViewById(R.id.calendar_no11);
		mDateButton[12] = (ButtonOfDate) v.findViewById(R.id.calendar_no12);
		mDateButton[13] = (ButtonOfDate) v.findViewById(R.id.calendar_no13);
		mDateButton[14] = (ButtonOfDate) v.findViewById(R.id.calendar_no14);
		mDateButton[15] = (ButtonOfDate) v.findViewById(R.id.calendar_no15);
		mDateButton[16] = (ButtonOfDate) v.findViewById(R.id.calendar_no16);
		mDateButton[17] = (ButtonOfDate) v.findViewById(R.id.calendar_no17);
		mDateButton[18] = (ButtonOfDate) v.findViewById(R.id.calendar_no18);
		mDateButton[19] = (ButtonOfDate) v.findViewById(R.id.calendar_no19);
		mDateButton[20] = (ButtonOfDate) v.findViewById(R.id.calendar_no20);
		mDateButton[21] = (ButtonOfDate) v.findViewById(R.id.calendar_no21);

		mDateButton[22] = (ButtonOfDate) v.findViewById(R.id.calendar_no22);
		mDateButton[23] = (ButtonOfDate) v.findViewById(R.id.calendar_no23);
		mDateButton[24] = (ButtonOfDate) v.findViewById(R.id.calendar_no24);
		mDateButton[25] = (ButtonOfDate) v.findViewById(R.id.calendar_no25);
		mDateButton[26] = (ButtonOfDate) v.findViewById(R.id.calendar_no26);
		mDateButton[27] = (ButtonOfDate) v.findViewById(R.id.calendar_no27);
		mDateButton[28] = (ButtonOfDate) v.findViewById(R.id.calendar_no28);
		mDateButton[29] = (ButtonOfDate) v.findViewById(R.id.calendar_no29);
		mDateButton[30] = (ButtonOfDate) v.findViewById(R.id.calendar_no30);
		mDateButton[31] = (ButtonOfDate) v.findViewById(R.id.calendar_no31);
		mDateButton[32] = (ButtonOfDate) v.findViewById(R.id.calendar_no32);

		mDateButton[33] = (ButtonOfDate) v.findViewById(R.id.calendar_no33);
		mDateButton[34] = (ButtonOfDate) v.findViewById(R.id.calendar_no34);
		mDateButton[35] = (ButtonOfDate) v.findViewById(R.id.calendar_no35);
		mDateButton[36] = (ButtonOfDate) v.findViewById(R.id.calendar_no36);
		mDateButton[37] = (ButtonOfDate) v.findViewById(R.id.calendar_no37);
		mDateButton[38] = (ButtonOfDate) v.findViewById(R.id.calendar_no38);
		mDateButton[39] = (ButtonOfDate) v.findViewById(R.id.calendar_no39);
		mDateButton[40] = (ButtonOfDate) v.findViewById(R.id.calendar_no40);
		mDateButton[41] = (ButtonOfDate) v.findViewById(R.id.calendar_no41);

		if (DEBUG) {
			Log.d(TAG, "onCreateView() date="
					+ mDateFormat.format(c.getTime()));
		}
		// Example: year 2024, month 1, day 15 becomes March 15, then March 1, then February 29, so
		// mLastDay is 29. Resetting to February 1 gives Thursday, so mWeek is 5 and day 1 lands in
		// cell 4.
		c.add(Calendar.MONTH, 1);// 月份加1
		c.set(Calendar.DATE, 1);// 设置为该月第一天
		c.add(Calendar.DATE, -1);// 倒退一天这样就是上个月月的最后一天
		mLastDay = c.get(Calendar.DAY_OF_MONTH);// 返回月份中的某一天
		c.set(Calendar.DATE, 1);
		mWeek = c.get(Calendar.DAY_OF_WEEK);// 返回星期几。1代表Sunday

		if (DEBUG) {
			Log.d(TAG, "onCreateView() date="
					+ mDateFormat.format(c.getTime()));
		}

		// One listener (this fragment) handles all 42 cells; onClick tells them apart by view id.
		for (int i = 0; i < DEFAULT_DAYS; i++) {
			mDateButton[i].setOnClickListener(this);
		}

		// Clears the grid and starts the first month query; it needs mLastDay and mWeek set above.
		refreshCalender();

		initStreamTypeView(v);

		return v;
	}

	/**
	 * Builds the stream-type popup, sized from the screen: a fifth of the width and a third of the
	 * height. It then fills in the label for the current stream type, and the type button opens
	 * the popup.
	 */
	public void initStreamTypeView(View v) {
		mPopupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.playback_video_type_popup_widow, null);
		mPopupWindow = new PopupWindow(getActivity());

		mPopupWindow.setContentView(mPopupView);
		mPopupWindow.setWidth(mScreenPoint.x / 5);
		mPopupWindow.setHeight(mScreenPoint.y / 3);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);// whether touch outside can
												// dismiss it

		BitmapDrawable dw = new BitmapDrawable();
		mPopupWindow.setBackgroundDrawable(dw);

		mSubStreamLayout = (LinearLayout) mPopupView
				.findViewById(R.id.video_sub_type_linearLayout);
		mSubStreamLayout.setOnClickListener(this);

		mMainStreamLayout = (LinearLayout) mPopupView
				.findViewById(R.id.video_main_type_linearLayout);
		mMainStreamLayout.setOnClickListener(this);

		mPhoneStreamLayout = (LinearLayout) mPopupView
				.findViewById(R.id.video_phone_type_linearLayout);
		mPhoneStreamLayout.setOnClickListener(this);

		MyApp app = (MyApp) getActivity().getApplication();
		// On X1 devices of sub-type H or N, only the main-stream row stays visible and clickable,
		// so the popup shrinks to a third of its normal height.
		if (app.getDeviceMainType() == DeviceMainType.X1.getValue()) {
			Log.i(TAG, "device main model X1");
			if (app.getDeviceSubType() == DeviceSubType.X1_H.getValue()
					|| app.getDeviceSubType() == DeviceSubType.X1_N.getValue()) {
				Log.i(TAG, "device sub model H or N");
				mSubStreamLayout.setVisibility(View.GONE);
				mSubStreamLayout.setOnClickListener(null);
				mPhoneStreamLayout.setVisibility(View.GONE);
				mPhoneStreamLayout.setOnClickListener(null);
				
				mPopupWindow.setHeight(mScreenPoint.y / 3 / 3);
			}
		}

		mVideoTypeTextView = (TextView) v
				.findViewById(R.id.playback_video_type_textview);
		// If mStreamType matches none of the three types, the label keeps its layout text.
		if (mStreamType == StreamType.SUB_STREAM_TYPE.get()) {
			mVideoTypeTextView.setText(R.string.video_sub_type);
		} else if (mStreamType == StreamType.MAIN_STREAM_TYPE.get()) {
			mVideoTypeTextView.setText(R.string.video_main_type);
		} else if (mStreamType == StreamType.PHONE_STREAM_TYPE.get()) {
			mVideoTypeTextView.setText(R.string.video_phone_type);
		}

		ImageButton mVideoTypeBtn = (ImageButton) v
				.findViewById(R.id.playback_video_type_btn);
		mVideoTypeBtn.setOnClickListener(this);
	}

	/**
	 * Resets all 42 cells to blank, untagged and without video, then writes the day numbers from
	 * mWeek - 1 onward. With a null result, which refreshCalender passes, every day stays tagged
	 * false, so clicks are ignored until the query returns. It also replaces mVideoStateOfChannel,
	 * which the day click handler reads.
	 */
	public void fillCalendar(Map<Integer, int[]> result) {

		if (DEBUG) {
			Log.d(TAG, "fillCalendar()" + mDateFormat.format(c.getTime()));
		}

		mVideoStateOfChannel = result;

		if (DEBUG) {
			Log.d(TAG, "fillCalendar() result = " + result);
		}

		for (int i = 0; i < DEFAULT_DAYS; i++) {
			// 初始化日历日期空间
			// 设置日期为不可用状态
			mDateButton[i].setText("");
			mDateButton[i].setTag(false);
			mDateButton[i].setBackgroundResource(R.color.calendar_btn_bg);
			mDateButton[i].setVideoType(ButtonOfDate.NO_VIDEO);
		}

		// 设置日期面板各个日期
		for (int i = 0; i < mLastDay; i++) {
			if (result != null) {

				// Result keys are 1-based days of month, so loop index i maps to day i + 1.
				int[] videoData = result.get(i + 1);

				int stateOfDay = 0;
				if (videoData != null) {
					boolean isHas = false;
					// OR-ing every channel's mask gives the day's combined state; for example
					// masks 1 and 2 give 3.
					for (int ch = 0; ch < videoData.length; ch++) {
						stateOfDay |= videoData[ch];
					}

					// bit 0: normal, bit 1: alarm, bit 2: manual
					for (int j = 0; j < 3; j++) {
						if (((stateOfDay >> j) & 1) == 1) {
							isHas = true;
							if (j == 0) {
								mDateButton[mWeek - 1 + i]
										.setVideoType(ButtonOfDate.NORMAL);
								// getResources needs the fragment attached to an activity; the
								// result can arrive after detachment, when only the video type is
								// set.
								if (getActivity() != null) {
									mDateButton[mWeek - 1 + i]
											.setVideoColor(getResources()
													.getColor(
															R.color.calendar_slid_green));
								}
							} else if (j == 1) {
								mDateButton[mWeek - 1 + i]
										.setVideoType(ButtonOfDate.ALARM);
								if (getActivity() != null) {
									mDateButton[mWeek - 1 + i]
											.setVideoColor(getResources()
													.getColor(
															R.color.calendar_slid_red));
								}
							} else if (j == 2) {
								mDateButton[mWeek - 1 + i]
										.setVideoType(ButtonOfDate.LOCK);
								if (getActivity() != null) {
									mDateButton[mWeek - 1 + i]
											.setVideoColor(getResources()
													.getColor(
															R.color.calendar_slid_yellow));
								}
							}
						}
					}
					if (isHas) {
						mDateButton[mWeek - 1 + i]
								.setBackgroundResource(R.drawable.playback_calendar_btn_bg_selector);
					}
					// The Boolean tag is what onClick checks before opening a day; it is true only
					// when one of bits 0 to 2 is set.
					mDateButton[mWeek - 1 + i].setTag(isHas);
				}

			}
			mDateButton[mWeek - 1 + i].setText(String.valueOf(i + 1));
		}

	}

	public void setOnDateItemSelectedListener(
			OnDateItemSelectedListener onDateItemSelectedListener) {
		mOnDateItemSelectedListener = onDateItemSelectedListener;
	}

	/**
	 * Callback receiving the picked day formatted as yyyy-MM-dd.
	 */
	public interface OnDateItemSelectedListener {
		void onDateItenSelected(String date);
	}

	private class NextYearOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// From day 1 of month M, adding 13 months and stepping back one day lands on the last
			// day of M + 12, which gives that month's length.
			c.add(Calendar.MONTH, 13);// 下一年
			c.set(Calendar.DATE, 1);
			c.add(Calendar.DATE, -1);

			// Year and month are read while c is still inside the target month, before it is reset
			// to day 1.
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);

			if (mFragmentPlayback != null) {
				mFragmentPlayback.setYear(mYear);
				mFragmentPlayback.setMonth(mMonth);
			}

			mLastDay = c.get(Calendar.DAY_OF_MONTH);

			mMonthTextView.setText(getLocaleLanguage(mMonth));
			mYearTextView.setText(String.valueOf(mYear));

			// Returns c to day 1, keeping the invariant the other listeners depend on, and reads
			// the weekday of the first cell.
			c.set(Calendar.DATE, 1);
			mWeek = c.get(Calendar.DAY_OF_WEEK);

			refreshCalender();
		}

	}

	/**
	 * Returns the localized name of the given month.
	 * 
	 * @param month
	 *            zero-based month index
	 * @return the month name
	 */
	public String getLocaleLanguage(int month) {
		// Throws ArrayIndexOutOfBoundsException if month is outside the array, so callers pass the
		// zero-based Calendar month.
		return mMonths[month];
	}

	private class NextMonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// From day 1 of M, adding two months and going back one day gives the last day of M +
			// 1.
			c.add(Calendar.MONTH, 2);
			c.set(Calendar.DATE, 1);
			c.add(Calendar.DATE, -1);

			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);

			if (mFragmentPlayback != null) {
				mFragmentPlayback.setYear(mYear);
				mFragmentPlayback.setMonth(mMonth);
			}

			mLastDay = c.get(Calendar.DAY_OF_MONTH);

			mMonthTextView.setText(getLocaleLanguage(mMonth));
			mYearTextView.setText(String.valueOf(mYear));

			c.set(Calendar.DATE, 1);
			mWeek = c.get(Calendar.DAY_OF_WEEK);

			refreshCalender();
		}

	}

	private class PreMonthOnClickListenter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (DEBUG) {
				Log.d(TAG, "PreMonthOnClickListenter.onClick() date="
						+ mDateFormat.format(c.getTime()));
			}

			// Going back one day from day 1 lands on the last day of the previous month, giving
			// its year, month and length in one step.
			c.set(Calendar.DATE, 1);
			c.add(Calendar.DATE, -1);

			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);

			if (mFragmentPlayback != null) {
				mFragmentPlayback.setYear(mYear);
				mFragmentPlayback.setMonth(mMonth);
			}

			mLastDay = c.get(Calendar.DAY_OF_MONTH);

			mMonthTextView.setText(getLocaleLanguage(mMonth));
			mYearTextView.setText(String.valueOf(mYear));

			c.set(Calendar.DATE, 1);
			mWeek = c.get(Calendar.DAY_OF_WEEK);

			refreshCalender();

			if (DEBUG) {
				Log.d(TAG, "PreMonthOnClickListenter.onClick(void) date="
						+ mDateFormat.format(c.getTime()));
			}
		}

	}

	private class PreYearOnClickListenter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// From day 1 of M, moving back 11 months and then one day lands on the last day of M -
			// 12, the same month a year earlier.
			c.set(Calendar.DATE, 1);
			c.add(Calendar.MONTH, -11);
			c.add(Calendar.DATE, -1);

			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);

			if (mFragmentPlayback != null) {
				mFragmentPlayback.setYear(mYear);
				mFragmentPlayback.setMonth(mMonth);
			}

			mLastDay = c.get(Calendar.DAY_OF_MONTH);
			Log.d(TAG, "PreYearOnClickListenter.onClick() days = " + mLastDay);

			mMonthTextView.setText(getLocaleLanguage(mMonth));
			mYearTextView.setText(String.valueOf(mYear));

			c.set(Calendar.DATE, 1);
			mWeek = c.get(Calendar.DAY_OF_WEEK);
			Log.d(TAG, "PreYearOnClickListenter.onClick() week = " + mWeek);

			refreshCalender();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG) {
			Log.d(TAG, "onAttach()");
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.calendar_no0:
		case R.id.calendar_no1:
		case R.id.calendar_no2:
		case R.id.calendar_no3:
		case R.id.calendar_no4:
		case R.id.calendar_no5:
		case R.id.calendar_no6:
		case R.id.calendar_no7:
		case R.id.calendar_no8:
		case R.id.calendar_no9:
		case R.id.calendar_no10:
		case R.id.calendar_no11:
		case R.id.calendar_no12:
		case R.id.calendar_no13:
		case R.id.calendar_no14:
		case R.id.calendar_no15:
		case R.id.calendar_no16:
		case R.id.calendar_no17:
		case R.id.calendar_no18:
		case R.id.calendar_no19:
		case R.id.calendar_no20:
		case R.id.calendar_no21:
		case R.id.calendar_no22:
		case R.id.calendar_no23:
		case R.id.calendar_no24:
		case R.id.calendar_no25:
		case R.id.calendar_no26:
		case R.id.calendar_no27:
		case R.id.calendar_no28:
		case R.id.calendar_no29:
		case R.id.calendar_no30:
		case R.id.calendar_no31:
		case R.id.calendar_no32:
		case R.id.calendar_no33:
		case R.id.calendar_no34:
		case R.id.calendar_no35:
		case R.id.calendar_no36:
		case R.id.calendar_no37:
		case R.id.calendar_no38:
		case R.id.calendar_no39:
		case R.id.calendar_no40:
		case R.id.calendar_no41:
			Button b = (Button) v;
			// Empty cells and days without video have tag false, so the text parse below only runs
			// on buttons showing a day number.
			Boolean flag = (Boolean) v.getTag();

			// 查找是否有有效的视频文件
			if (flag) {
				// The day comes from the button's label, and the date is formatted from a fresh
				// Calendar so the shared c stays on day 1.
				mDay = Integer.valueOf(b.getText().toString());
				Calendar c = Calendar.getInstance();
				c.set(mYear, mMonth, mDay);
				String date = mDateFormat.format(c.getTime());

				if (mOnDateItemSelectedListener != null)
					mOnDateItemSelectedListener.onDateItenSelected(date);

				if (mFragmentPlayback != null) {
					mFragmentPlayback.setCurrentItem(FragmentPlayback.OPTIONS_ITEM);
					mFragmentPlayback.setDate(date);
					mFragmentPlayback.setYear(mYear);
					mFragmentPlayback.setMonth(mMonth);
					mFragmentPlayback.setDay(mDay);
				}

				mValidVideoStatusSet.clear();
				// mVideoStateOfChannel is non-null here, because a true tag is only set by
				// fillCalendar with a non-null result.
				int[] videoData = mVideoStateOfChannel.get(mDay);
				if (videoData != null) {
					for (int ch = 0; ch < videoData.length; ch++) {
						boolean isHas = false;
						int dataOfCh = videoData[ch];
						// A channel counts as having video if any of bits 0 to 2 is set in its
						// mask; for example masks {0, 4, 1} add channels 1 and 2.
						for (int j = 0; j < 3; j++) {
							if (((dataOfCh >> j) & 1) == 1) {
								isHas = true;
							}
						}
						if (isHas) {
							mValidVideoStatusSet.add(ch);
						}
					}

				}
				
				if (mFragmentPlayback != null) {
					// The same set instance is passed each time, then cleared and refilled on the
					// next day click.
					mFragmentPlayback.setChannelSet(mValidVideoStatusSet);
					int[] videoStateOfChannel = mVideoStateOfChannel.get(mDay);
					mFragmentPlayback
							.setVideoStateOfAllChannel(videoStateOfChannel);
					mFragmentPlayback.showOptions();
				}
			}
			break;
		case R.id.playback_video_type_btn:
			// Opens the popup under the type label, offset 6 pixels down.
			mPopupWindow.showAsDropDown(mVideoTypeTextView, 0, 6);
			break;
		case R.id.video_main_type_linearLayout:
			mPopupWindow.dismiss();

			mVideoTypeTextView.setText(R.string.video_main_type);
			mStreamType = StreamType.MAIN_STREAM_TYPE.get();
			if (mFragmentPlayback != null) {
				mFragmentPlayback.setStreamType(mStreamType);
			}
			// A new stream type needs a new month query, so the grid is cleared and refetched.
			refreshCalender();
			break;
		case R.id.video_sub_type_linearLayout:
			mPopupWindow.dismiss();
			mVideoTypeTextView.setText(R.string.video_sub_type);
			mStreamType = StreamType.SUB_STREAM_TYPE.get();
			if (mFragmentPlayback != null) {
				mFragmentPlayback.setStreamType(mStreamType);
			}
			refreshCalender();
			break;
		case R.id.video_phone_type_linearLayout:
			mPopupWindow.dismiss();
			mVideoTypeTextView.setText(R.string.video_phone_type);
			mStreamType = StreamType.PHONE_STREAM_TYPE.get();
			if (mFragmentPlayback != null) {
				mFragmentPlayback.setStreamType(mStreamType);
			}
			refreshCalender();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the grid first so marks from the old month or stream type don't show while loading.
	 * Cancelling the previous task keeps its late result from filling the grid, since AsyncTask
	 * skips onPostExecute for a cancelled task.
	 */
	public void refreshCalender() {
		fillCalendar(null);
		if (mCalendarAsyncTask != null) {
			mCalendarAsyncTask.cancel(true);
			mCalendarAsyncTask = null;
		}
		mCalendarAsyncTask = new CalendarAsyncTask();
		// Runs on the executor returned by BaseBiz.getMultiExe rather than AsyncTask's default
		// serial executor.
		mCalendarAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
	}

	private class CalendarAsyncTask extends
			AsyncTask<Integer, Void, Map<Integer, int[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Map<Integer, int[]> doInBackground(Integer... params) {

			// Reads the current fields when the task runs; the month is made 1-based for the
			// query.
			return mPlaybackVideoBiz.queryByMonth(mYear, (mMonth + 1), -1,
					mStreamType);
		}

		@Override
		protected void onPostExecute(Map<Integer, int[]> result) {
			super.onPostExecute(result);
			
			// Sends the stream type to the parent only after a query completes.
			if (mFragmentPlayback != null) {
				mFragmentPlayback.setStreamType(mStreamType);
			}

			fillCalendar(result);

			mLoadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * The remaining lifecycle overrides only log when DEBUG is set and delegate to the superclass.
	 */
	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) {
			Log.d(TAG, "onDestroyView()");
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DEBUG) {
			Log.d(TAG, "onDetach()");
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (DEBUG) {
			Log.d(TAG, "onResume()");
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		if (DEBUG) {
			Log.d(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (DEBUG) {
			Log.d(TAG, "onStop()");
		}
		super.onStop();
	}

	/**
	 * Must be called for clicks to reach the parent; every call to mFragmentPlayback is
	 * null-checked, so without it the calendar still works but reports nothing.
	 */
	public void setParentFragment(FragmentPlayback fragmentPlayback) {
		this.mFragmentPlayback = fragmentPlayback;
	}

}
