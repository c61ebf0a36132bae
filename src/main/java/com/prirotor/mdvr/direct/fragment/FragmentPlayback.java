/*
 * Hosts one of three child screens (a calendar, an options screen and a timeline) in a single
 * container and switches between them by replacing the child through the child fragment manager.
 * It holds the chosen date, stream type, channel sets and active channel, and saves them in
 * instance state so that a recreated view reopens the same child screen with the same inputs. The
 * timeline child gets listeners from this class that start playback, unlock footage, start or
 * cancel a backup, export a blackbox file, and go back to options. The backup task id, progress
 * and state are static, so they are shared by every instance. This lets the static
 * updateLabelStatus route task progress to the most recent timeline and reset the task when it
 * fails or reaches 100.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.timeline.ChannelBar;
import com.garritix.timeline.ExportDataType;
import com.garritix.timeline.FragmentTimeLine;
import com.garritix.video.view.StreamType;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.PlaybackLinkageActivity;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.util.TaskManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FragmentPlayback extends Fragment implements ChannelBar.OnChannelBarCheckBoxChangedLisenter{

	private static final String TAG = "FragmentPlayback";

	/**
	 * Item ids switched on by onItemClickHandler; any other value is stored as the current item
	 * but shows nothing.
	 */
	public final static int CALENDAR_ITEM = 1;
	public final static int OPTIONS_ITEM = 2;
	public final static int TIMELINE_ITEM = 3;
	private int mCurrentItem = CALENDAR_ITEM;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String STREAM_TYPE = "streamtype";
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private static final String DATE = "date";
	private static final String ACTIVE_CHANNEL = "activeChannel";
	private static final String CURRENT_ITEM = "currentItem";
	private static final String CHANNEL_SET = "channelSet";
	private static final String CHECKED_CHANNEL_SET = "checkedChannelSet";
	/**
	 * Static so the static update methods can reach resources; set in onAttach, cleared in
	 * onDetach, and null-checked in those methods and in the backup toasts.
	 */
	private static Context mContext = null;

	private String mParam1;
	private String mParam2;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String mDate;

	private int mActiveChannel;
	/**
	 * Stays null until setVideoStateOfAllChannel is called, and is handed as is to the options
	 * screen.
	 */
	private int[] mChannelStateOfAllChannel;
	private int mStreamType = StreamType.MAIN_STREAM_TYPE.get();

	/**
	 * Channels offered to the timeline; the checked set below tracks the timeline checkboxes. Both
	 * are sets, so duplicates collapse, and both become sorted lists before reaching the timeline.
	 */
	private Set<Integer> mChannelSet = new HashSet<Integer>();
	private Set<Integer> mCheckedChannelSet = new HashSet<Integer>();

	/**
	 * Replaced on each showTimeline call and kept static so updateLabelStatus can update the
	 * newest timeline without an instance.
	 */
	private static FragmentTimeLine mFragmentTimeLine;

	/**
	 * Used for backup, cancel and export; unlock builds its own PlaybackVideoImpl instead.
	 */
	private IPlaybackVideoBiz playbackVideoBiz = new PlaybackVideoImpl();
	private View mLoadingView;
	/**
	 * One-element array handed to the backup and export calls, after which the task id is read
	 * from its first element; NO_TASK (-1) means none is running.
	 */
	private static final int[] mTaskId = {-1};
	/**
	 * Static, and also written to and read from instance state, so a restore overwrites the value
	 * shared by all instances.
	 */
	private static int mCurrentBackupState;
	private static final String CURRENT_BACKUP_STATE = "currentBackupState";
	private static int mCurrentBackupProgress;
	private static final String CURRENT_BACKUP_PROGRESS = "currentBackupProgress";
	private static final int NO_TASK = -1;
	private static final int COMPLETE_PROGRESS = 100;
	private static final boolean DEBUG = true;
	/**
	 * Per instance, unlike the static task fields; written and read only through
	 * MyOnCancelBackupListener.
	 */
	private boolean mHasBackupTask;

	public FragmentPlayback() {
		// Required empty public constructor
	}

	/**
	 * Defaults the date to today. Calendar.MONTH is zero-based, so a date in March stores 2 in
	 * mMonth.
	 */
	public static FragmentPlayback newInstance(String param1, String param2) {
		FragmentPlayback fragment = new FragmentPlayback();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		final Calendar c = Calendar.getInstance();
		fragment.setYear(c.get(Calendar.YEAR));
		fragment.setMonth(c.get(Calendar.MONTH));
		fragment.setDay(c.get(Calendar.DAY_OF_MONTH));
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(DEBUG)Log.d(TAG,"onCreate()");
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		MyApp app = (MyApp)getActivity().getApplication();
		mActiveChannel = app.getChannel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(DEBUG)Log.d(TAG, "onCreateView()");
		if (savedInstanceState != null) {
			mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
			mYear = savedInstanceState.getInt(YEAR, mYear);
			mMonth = savedInstanceState.getInt(MONTH, mMonth);
			mDay = savedInstanceState.getInt(DAY, mDay);
			mDate = savedInstanceState.getString(DATE, mDate);
			mStreamType = savedInstanceState.getInt(STREAM_TYPE, mStreamType);
			mChannelSet = new HashSet<Integer>(savedInstanceState.getIntegerArrayList(CHANNEL_SET));
			mCheckedChannelSet = new HashSet<Integer>(savedInstanceState.getIntegerArrayList(CHECKED_CHANNEL_SET));
			mActiveChannel = savedInstanceState.getInt(ACTIVE_CHANNEL, mActiveChannel);
			mCurrentBackupState = savedInstanceState.getInt(CURRENT_BACKUP_STATE, mCurrentBackupState);
			mCurrentBackupProgress = savedInstanceState.getInt(CURRENT_BACKUP_PROGRESS, mCurrentBackupProgress);
		}
		View v = inflater.inflate(R.layout.device_playback, container, false);
		mLoadingView = v.findViewById(R.id.playback_progressBar);

		// Re-shows the stored item so recreation returns to the same screen; replace keeps the
		// container from stacking copies.
		onItemClickHandler(mCurrentItem);

		return v;
	}

	public void onItemClickHandler(int position) {
		if(DEBUG)Log.d(TAG,"onItemClickHandler(" + position +")");
		// Stored before the switch so a later save records the item even when the position is
		// unknown.
		mCurrentItem = position;
		switch (position) {
		case CALENDAR_ITEM:
			showCalendar();
			break;
		case OPTIONS_ITEM:
			showOptions();
			break;
		case TIMELINE_ITEM:
			showTimeline();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(DEBUG)Log.d(TAG, "onSaveInstanceState(" + outState + ")");
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putInt(CURRENT_ITEM, mCurrentItem);
		outState.putInt(YEAR, mYear);
		outState.putInt(MONTH, mMonth);
		outState.putInt(DAY, mDay);
		outState.putString(DATE, mDate);
		outState.putInt(STREAM_TYPE, mStreamType);
		// Bundles hold lists, not sets, so the sets are copied into ArrayLists; their order is
		// arbitrary and is sorted again in showTimeline.
		outState.putIntegerArrayList(CHANNEL_SET, new ArrayList<Integer>(mChannelSet));
		outState.putIntegerArrayList(CHECKED_CHANNEL_SET, new ArrayList<Integer>(mCheckedChannelSet));
		outState.putInt(ACTIVE_CHANNEL, mActiveChannel);
		outState.putInt(CURRENT_BACKUP_STATE, mCurrentBackupState);
		outState.putInt(CURRENT_BACKUP_PROGRESS, mCurrentBackupProgress);
		super.onSaveInstanceState(outState);
	}

	public void onDetach() {
		if(DEBUG)Log.d(TAG, "onDetach()");
		super.onDetach();
		// Clearing the static context stops the static update methods from touching resources once
		// detached.
		mContext = null;
		// Clear the support library's private child fragment manager after detaching
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// Reflection failures are rethrown unchecked rather than ignored.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	public void onStart() {
		if(DEBUG)Log.d(TAG, "onStart()");
		super.onStart();
	}
	public void onStop() {
		if(DEBUG)Log.d(TAG, "onStop()");
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
		if(DEBUG)Log.d(TAG, "onPause()");
	}
	@Override
	public void onResume() {
		super.onResume();
		if(DEBUG)Log.d(TAG, "onResume()");
	}
	public void onDestroy() {
		super.onDestroy();
		if(DEBUG)Log.d(TAG, "onDestroy()");
	}

	public void onAttach(Activity activity) {
		if(DEBUG)Log.d(TAG, "onAttach()");
		super.onAttach(activity);
		// Stored statically for use by the static methods and listener toasts.
		mContext = activity;
	}

	public void onDestroyView() {
		if(DEBUG)Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	public void setCurrentItem(int item) {
		mCurrentItem = item;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int year) {
		mYear = year;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public void setChannelSet(Set<Integer> channelSet) {
		if(DEBUG)Log.d(TAG,"setChannelList(" + channelSet + ")" );
		// Keeps the caller's set itself, not a copy, so later changes by the caller show up here
		// and in what is saved.
		mChannelSet = channelSet;
	}

	public void setActiveChannel(int activeChannel) {
		mActiveChannel = activeChannel;
	}

	@Override
	public void onChannelBarCheckBoxChangedLisenter(int channel, boolean isChecked) {
		if(DEBUG)Log.d(TAG, "onChannelBarCheckBoxChangedLisenter(" + channel + "," + isChecked + ")");
		if (isChecked) {
			mCheckedChannelSet.add(channel);
		} else {
			mCheckedChannelSet.remove(channel);
		}
	}


	public void setCheckedChannelSet(Set<Integer> chSet) {
		if(DEBUG)Log.d(TAG, "setCheckedChannelSet(" + chSet + ") mChannelSet=" + mChannelSet);
		// Like setChannelSet, this keeps the caller's set reference.
		mCheckedChannelSet = chSet;
	}
	public int getmCurrentBackupState() {
		return mCurrentBackupState;
	}

	public void setmCurrentBackupState(int currentBackupState) {
		mCurrentBackupState = currentBackupState;
	}

	public int getmCurrentBackupProgress() {
		return mCurrentBackupProgress;
	}

	public void setmCurrentBackupProgress(int currentBackupProgress) {
		mCurrentBackupProgress = currentBackupProgress;
	}

	public void showCalendar() {
		// Builds a fresh calendar child from the current date fields and stream type, and gives it
		// this fragment as its parent.
		FragmentTransaction fragmentTransation = getChildFragmentManager().beginTransaction();
		FragmentPlaybackCalendar fragmentPlaybackCalendar = FragmentPlaybackCalendar.newInstance(
				mYear, mMonth, mDay, mStreamType);
		fragmentPlaybackCalendar.setParentFragment(FragmentPlayback.this);
		fragmentTransation.replace(R.id.playback_container, fragmentPlaybackCalendar);
		fragmentTransation.commit();
	}

	public void showOptions() {
		FragmentTransaction fragmentTransation = getChildFragmentManager().beginTransaction();
		// Passes a list copy of the channel set, so changes made by the options screen do not
		// touch mChannelSet through that list.
		FragmentPlaybackOptions fragmentPlaybackOptions = FragmentPlaybackOptions.newInstance(
				mDate, mStreamType, new ArrayList<Integer>(mChannelSet), mActiveChannel, mChannelStateOfAllChannel);
		fragmentPlaybackOptions.setParentFragment(FragmentPlayback.this);
		fragmentTransation.replace(R.id.playback_container, fragmentPlaybackOptions);
		fragmentTransation.commit();
	}

	public void showTimeline() {
		Log.d(TAG, "选项选中集合:" + mChannelSet + ",时间轴选中集合 :" + mCheckedChannelSet);
		FragmentTransaction fragmentTransation = getChildFragmentManager().beginTransaction();
		// Both lists are sorted ascending, so a set holding 3, 1 and 2 reaches the timeline as [1,
		// 2, 3].
		ArrayList<Integer> mChannelList = new ArrayList<Integer>(mChannelSet);
		Collections.sort(mChannelList);
		ArrayList<Integer> mCheckedChannelList = new ArrayList<Integer>(mCheckedChannelSet);
		Collections.sort(mCheckedChannelList);
		mFragmentTimeLine = FragmentTimeLine.newInstance(mDate, mStreamType, mChannelList,
				mCheckedChannelList, mCurrentBackupProgress, mCurrentBackupState);
		// Every listener is wired before the commit, so the new timeline reports back to this
		// fragment from its first display.
		mFragmentTimeLine.setOnTimelineCheckBoxChangedLisenter(this);
		mFragmentTimeLine.setmOnPlayListener(new MyOnPlayListener());
		mFragmentTimeLine.setmOnBackupListener(new MyOnBackupListener());
		mFragmentTimeLine.setmOnUnlockListener(new MyOnUnlockListener());
		mFragmentTimeLine.setmOnBackListener(new MyOnBackListener());
		mFragmentTimeLine.setmOnExportBlackboxListener(new MyExportBlackboxListener());
		mFragmentTimeLine.setmOnCancelBackupListener(new MyOnCancelBackupListener());

		fragmentTransation.replace(R.id.playback_container, mFragmentTimeLine);
		fragmentTransation.commit();
	}
	public static void updateLabelStatus(TaskEntity task) {
		// Ignores tasks other than the current one. For example, with current id 7 a report for
		// task 5 is dropped.
		if (task.getTaskId() == mTaskId[0]) {
			updateLabelStatus(task.getProgress(), task.getErrorCode());
		}
	}

	public static void updateLabelStatus(final int progress, final int errorCode) {
		if (DEBUG)Log.d(TAG, "updateLabelStatus(" + progress + "," + errorCode + ")");
		// A nonzero error shows its message with a failure flag and then resets. On success the
		// reset runs first once progress reaches 100, but setInfo still receives the passed
		// progress. So progress 100 with error 0 removes the task, sets the id to -1 and the
		// stored progress to 0, and still shows 100 with a success flag.
		if (errorCode != 0) {
			if (mContext != null && mFragmentTimeLine != null) {
				mFragmentTimeLine.setInfo(progress, mContext.getResources().getString(ErrorCode.parseCode(errorCode)), false);
			}
			restoreInitState();
		} else {
			if (progress >= COMPLETE_PROGRESS) {
				restoreInitState();
			}
			if (mContext != null && mFragmentTimeLine != null) {
				mFragmentTimeLine.setInfo(progress, mContext.getResources().getString(ErrorCode.parseCode(errorCode)), true);
			}
		}
		if (DEBUG) Log.d(TAG, "updateLabelStatus(void)");
	}

	public static void restoreInitState() {
		// Removes the task under its current id before clearing the id; in the other order the
		// removal would use -1.
		TaskManager.removeTask(mTaskId[0]);
		mTaskId[0] = NO_TASK;
		mCurrentBackupProgress = 0;
	}

	public void setVideoStateOfAllChannel(int[] state) {
		mChannelStateOfAllChannel = state;
	}

	public void loadingView() {
		// Valid only after onCreateView has set mLoadingView; before that the field is null.
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void unLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	public class MyOnPlayListener implements FragmentTimeLine.OnPlayListener {
		@Override
		public void onPlayListener(final int channelBit, final int currentChannel, final int streamType, final String startTime, final String endTime) {
			Log.d(TAG,"onPlayListener(" + channelBit + "," + currentChannel + "," + streamType + "," + startTime + "," + endTime + ")");
			// Hands the chosen segment to PlaybackLinkageActivity under these extra key names.
			Intent intent = new Intent(getActivity(), PlaybackLinkageActivity.class);
			intent.putExtra("channelBit", channelBit);
			intent.putExtra("streamType", streamType);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			intent.putExtra("currentChannel", currentChannel);

			getActivity().startActivity(intent);
		}
	}

	public class MyOnUnlockListener implements FragmentTimeLine.OnUnlockListener {
		@Override
		public void onUnlockListener(int channelBit, int type,
				String startTime, String endTime) {

			// Result 0 shows the success message and -1 the generic failure. Any other code is
			// mapped by ErrorCode.parseCode to a resource id for the toast. Unlike the backup
			// toasts, this one does not check mContext for null.
			int result = new PlaybackVideoImpl().unlock(channelBit, type, startTime, endTime);
			Log.d(TAG, "result = " + result);
			if (result == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(com.garritix.timeline.R.string.unlock_success), Toast.LENGTH_SHORT).show();
			} else if (result == -1) {
				Toast.makeText(mContext, mContext.getResources().getString(com.garritix.timeline.R.string.unlock_failed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, ErrorCode.parseCode(result), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class MyOnBackupListener implements FragmentTimeLine.OnBackupListener {
		@Override
		public void onBackupListener(int channelBit, int type, String startTime, String endTime, ExportDataType dataType) {
			Log.v(TAG, "download video file!");
			// Passes the shared task-id array so the call can fill in the new id. Only result 0
			// registers that id with TaskManager and opens the progress dialog for it.
			int result = playbackVideoBiz.backup(channelBit, type, startTime, endTime, mTaskId, dataType);
			Log.v(TAG, "download video file!  result=" + result);
			if (result == 0) {
				TaskEntity task = new TaskEntity();
				task.setTaskId(mTaskId[0]);
				TaskManager.addTask(task);

				Log.v(TAG, "backup taskId=" + mTaskId[0]);

				if (mFragmentTimeLine != null) {
					mFragmentTimeLine.showExportProgressDialog(mTaskId[0]);
				}
			} else if (result == -1) {
				if (mContext != null) {
					Toast.makeText(mContext, mContext.getResources().getString(com.garritix.timeline.R.string.back_up_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mContext != null) {
					Toast.makeText(mContext, ErrorCode.parseCode(result), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	public class MyOnCancelBackupListener implements FragmentTimeLine.OnCancelBackupListener {
		@Override
		public int onCancelBackupListener(int mTaskId) {
			// The parameter shadows the static field, so the field is named through the class
			// here.
			if (DEBUG) Log.d(TAG, "onCancelBackupListener(" + mTaskId +") mTaskId[0] =" + FragmentPlayback.mTaskId[0]);

			// Returns the cancel result unchanged to the timeline.
			return playbackVideoBiz.cancelBackup(mTaskId);
		}

		@Override
		public void setHasBackupTask(boolean isHasTask) {
			mHasBackupTask = isHasTask;
		}

		@Override
		public boolean getHasBackupTask() {
			// The flag the notification last set: true while its backup runs.
			return mHasBackupTask;
		}

	}
	public class  MyOnBackListener implements FragmentTimeLine.OnBackListener{
		@Override
		public void onBackListener() {
			if (DEBUG)Log.d(TAG, "getFragmentManager()=" + getChildFragmentManager());
			// Records options as the current item before showing it, so saved state and the
			// visible screen agree.
			setCurrentItem(OPTIONS_ITEM);
			showOptions();
		}
	}
	public class  MyExportBlackboxListener implements FragmentTimeLine.OnExportBlackboxListener{
		@Override
		public int onExportBlackboxListener(String startTime, String endTime, ExportDataType dataType) {
			Log.v(TAG, "download blackbox file!");
			if (DEBUG)Log.d(TAG, "onExportBlackboxListener(" + startTime + "," + endTime + "," + dataType + ")");
			// The task is registered whatever the result. On failure its error code is set and
			// broadcast with action "taskManager", and the id is returned either way.
			int result = playbackVideoBiz.exportBlackBoxFile(mTaskId, startTime, endTime);
			TaskEntity task = new TaskEntity();
			task.setTaskId(mTaskId[0]);
			TaskManager.addTask(task);

			if (result != 0) {
				Log.e(TAG, "export blackbox failed,taskId;" + mTaskId[0] + ",result="+ result);
				task.setErrorCode(result);
				Intent intent = new Intent();
				intent.setAction("taskManager");
				intent.putExtra("intentTask", task);
				getActivity().sendBroadcast(intent);
			}
			return mTaskId[0];
		}

	}
}
