/*
 * Shows the connected device's model and its firmware, MCU and CP4 version strings, and starts
 * upgrades of those parts. onCreateView fills the labels, and QueryVersionInfoAsyncTask loads the
 * current versions into mDeviceVersionInfoEntity, which every check method needs before it can
 * compare. A check compares the upgrade file's version with the current one and opens a confirm
 * dialog. On OK, the dialog submits an upgrade callable and a progress-polling runnable to the
 * BaseBiz multi executor. The runnable posts progress and errors through mHandler to MainActivity.
 * A CP4 upgrade can also be ended by a "taskManager" broadcast, matched against the task id that
 * the CP4 callable stores in MyApp.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentDeviceVersionInfo extends Fragment implements
		View.OnClickListener {

	/**
	 * Used as the log tag and as the tag of every confirm dialog shown by the upgrade methods.
	 */
	private static final String TAG = "FragmentDeviceVersionInfo";
	/**
	 * Only gates the Log calls wrapped in an if; several Log.d calls log regardless of it.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Item codes passed to the callables and progress runnables, and from them to
	 * setUpgradeErrorInfo, where they choose which error label gets the message.
	 */
	private static final int FIRMWARE = 0;
	private static final int MCU = 1;
	private static final int CP4 = 2;

	private TextView mDeviceModelTextView;
	private ImageView mAllVersionUpgradeImageView;
	private LinearLayout mAllVersionLinearLayout;
	/**
	 * These three views are static, so every instance of this fragment shares them and they point
	 * at whatever view was inflated most recently.
	 */
	private static ProgressBar mAllVersionUpgradeProgressBar;
	private static TextView mAllVersionUpgradeScheduleTextView;
	private static TextView mAllVersionUpgradeErrorInfoTextView;

	private TextView mFirmwareHistoryVersionTextView;
	private TextView mFirmwareHistoryTimeTextView;
	private TextView mFirmwareVersionTextView;
	private ImageView mFirmwareVersionUpgradeImageView;
	private TextView mFirmwareErrorInfoTextView;

	private TextView mMcuHistoryVersionTextView;
	private TextView mMcuHistoryTimeTextView;
	private TextView mMcuVersionTextView;
	private ImageView mMcuVersionUpgradeImageView;
	private TextView mMcuErrorInfoTextView;

	private TextView mCp4HistoryVersionTextView;
	private TextView mCp4HistoryTimeTextView;
	private TextView mCp4VersionTextView;
	private ImageView mCp4VersionUpgradeImageView;
	private TextView mCp4ErrorInfoTextView;

	private ImageView mIPCUpgradeImageView;

	/**
	 * Holds the device's current versions, written on a worker thread by QueryVersionInfoAsyncTask
	 * and read on the UI thread. It is null until the query finishes, or when the query returns
	 * null, and the check methods then return false.
	 */
	private DeviceVersionInfoEntity mDeviceVersionInfoEntity;

	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread; worker
	 * threads use it to push label and dialog updates.
	 */
	private Handler mHandler = new Handler();

	private String mParam1;
	private String mParam2;

	/**
	 * Static, so onDestroyView of any instance cancels the most recently started query.
	 */
	private static QueryVersionInfoAsyncTask mQueryVersionInfoAsyncTask;

	/**
	 * Written by the constructors of both upgrade callables with the item they were built for.
	 */
	private int mCurrentUpgradeItem;

	private static final String CURRENT_ITEM = "currentItem";
	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment FragmentDeviceVersionInfo.
	 */
	public static FragmentDeviceVersionInfo newInstance(String param1,
			String param2) {
		// Arguments set here are kept in the fragment's saved state and read back in onCreate,
		// also when the framework re-creates the fragment through the empty constructor.
		FragmentDeviceVersionInfo fragment = new FragmentDeviceVersionInfo();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentDeviceVersionInfo() {
		// Required empty public constructor
	}
	
	/**
	 * Every device query and upgrade call goes through this object. queryUpgradeFileVersion and
	 * queryCP4Version run on the UI thread from the check methods, and the rest run on worker
	 * threads.
	 */
	private final IProfilebiz profilebiz = new ProfileImpl();

	/**
	 * Names from R.array.dev_class, indexed by MyApp's dev class in getDeviceModel. The field is
	 * set in onCreate and nulled in onDestroy.
	 */
	private String[] devClasses;

	/**
	 * When it is a FragmentProfile, its load and unLoad calls bracket the version query.
	 */
	private Fragment mParentFragment;
	
	/**
	 * The pattern yyyyMMdd turns the date digits cut from a version string into a Date so that two
	 * versions can be ordered by build date.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Only upgradeCp4 stores its future here, so only that future can be cancelled by the
	 * broadcast receiver.
	 */
	private FutureTask<Integer> mCP4futureTask;
	/**
	 * Stays -1 until a CP4 result arrives. It is written both by the receiver, from the
	 * broadcast's error code, and by MockCP4UpgradeScheduleRunnable, from the callable's return
	 * value. The runnable treats any non-zero value as a failure and stops.
	 */
	private int mCP4Result = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		// Read once per creation; getDeviceModel indexes this array.
		devClasses = getResources().getStringArray(R.array.dev_class);

		// Registered on the activity here and unregistered in onDestroy, so an activity must be
		// attached at both points.
		getActivity().registerReceiver(mProgressBroadcastReceiver,
				new IntentFilter("taskManager"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_profile_version_info,
				container, false);

		mDeviceModelTextView = (TextView) v
				.findViewById(R.id.device_model_textview);

		// The model label shows X1 or M1 for the X1 main type, and X1_AHD or M1_AHD for X1_AHD.
		// For the AHD type, M1_AHD is shown when the subtype is either of the two listed. Any
		// other main type leaves the layout's own text.
		MyApp app = (MyApp) getActivity().getApplication();
		if (app.getDeviceMainType() == DeviceMainType.X1.getValue()) {
			if (DEBUG)
				Log.i(TAG, "device main model X1");
			mDeviceModelTextView.setText("X1");
			if(app.getDeviceSubType() == DeviceSubType.X1_M.getValue()){
				if (DEBUG)
					Log.i(TAG, "device sub model M");
				mDeviceModelTextView.setText("M1");
			}
		}

		else if (app.getDeviceMainType() == DeviceMainType.X1_AHD.getValue()) {
			mDeviceModelTextView.setText("X1_AHD");
			if(app.getDeviceSubType()==DeviceSubType.X1_V2_M1H0401_AHD.getValue() ||
					app.getDeviceSubType()==DeviceSubType.X1_V2_M1SH0401_AHD.getValue()){
				mDeviceModelTextView.setText("M1_AHD");
			}
		}

		mAllVersionUpgradeImageView = (ImageView) v
				.findViewById(R.id.all_version_upgrade_imageview);
		mAllVersionUpgradeImageView.setOnClickListener(this);
		mAllVersionLinearLayout = (LinearLayout) v
				.findViewById(R.id.all_version_linearlayout);
		mAllVersionUpgradeProgressBar = (ProgressBar) v
				.findViewById(R.id.all_version_upgrade_progressbar);
		mAllVersionUpgradeScheduleTextView = (TextView) v
				.findViewById(R.id.all_version_upgrade_schedule_textview);
		mAllVersionUpgradeErrorInfoTextView = (TextView) v
				.findViewById(R.id.all_version_upgrade_error_info_textview);

		mFirmwareHistoryVersionTextView = (TextView) v
				.findViewById(R.id.firmware_history_version_textview);
		mFirmwareHistoryTimeTextView = (TextView) v
				.findViewById(R.id.firmware_history_time_textview);
		mFirmwareVersionTextView = (TextView) v
				.findViewById(R.id.firmware_version_textview);
		mFirmwareVersionUpgradeImageView = (ImageView) v
				.findViewById(R.id.firmware_version_upgrade_imageview);
		mFirmwareVersionUpgradeImageView.setOnClickListener(this);
		mFirmwareErrorInfoTextView = (TextView) v
				.findViewById(R.id.firmware_version_upgrade_error_info_textview);

		mMcuHistoryVersionTextView = (TextView) v
				.findViewById(R.id.mcu_history_version_textview);
		mMcuHistoryTimeTextView = (TextView) v
				.findViewById(R.id.mcu_history_time_textview);
		mMcuVersionTextView = (TextView) v
				.findViewById(R.id.mcu_version_textview);
		mMcuVersionUpgradeImageView = (ImageView) v
				.findViewById(R.id.mcu_version_upgrade_imageview);
		mMcuVersionUpgradeImageView.setOnClickListener(this);
		mMcuErrorInfoTextView = (TextView) v
				.findViewById(R.id.mcu_version_upgrade_error_info_textview);

		mCp4HistoryVersionTextView = (TextView) v
				.findViewById(R.id.cp4_history_version_textview);
		mCp4HistoryTimeTextView = (TextView) v
				.findViewById(R.id.cp4_history_time_textview);
		mCp4VersionTextView = (TextView) v
				.findViewById(R.id.cp4_version_textview);
		mCp4VersionUpgradeImageView = (ImageView) v
				.findViewById(R.id.cp4_version_upgrade_imageview);
		mCp4VersionUpgradeImageView.setOnClickListener(this);
		mCp4ErrorInfoTextView = (TextView) v
				.findViewById(R.id.cp4_version_upgrade_error_info_textview);

		// Started on each view creation and run on BaseBiz's multi executor instead of AsyncTask's
		// default serial one. onPreExecute runs right away in this call, so setParentFragment must
		// come before onCreateView for the loading indicator to show.
		mQueryVersionInfoAsyncTask = new QueryVersionInfoAsyncTask();
		mQueryVersionInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

		mIPCUpgradeImageView = (ImageView) v
				.findViewById(R.id.ipc_version_upgrade_imageview);
		mIPCUpgradeImageView.setOnClickListener(this);

		// Non-admins lose the firmware, CP4 and IPC buttons. The all-versions button stays, and it
		// runs the same firmware check, as does the MCU button.
		if (!MyApp.newInstance().isAdmin()) {
			mFirmwareVersionUpgradeImageView.setVisibility(View.GONE);
			mCp4VersionUpgradeImageView.setVisibility(View.GONE);
			mIPCUpgradeImageView.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		devClasses = null;
		// Pairs with the registration in onCreate; it needs getActivity to still be non-null here.
		getActivity().unregisterReceiver(mProgressBroadcastReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) interrupts doInBackground, and a cancelled task skips onPostExecute, so the
		// version labels are not filled from that query.
		if (mQueryVersionInfoAsyncTask != null) {
			mQueryVersionInfoAsyncTask.cancel(true);
			mQueryVersionInfoAsyncTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The all-versions button runs the same firmware check as the firmware button.
		case R.id.all_version_upgrade_imageview:
			checkFirmwareUpgradeVersion();
			break;
		case R.id.firmware_version_upgrade_imageview:
			checkFirmwareUpgradeVersion();
			break;
		case R.id.mcu_version_upgrade_imageview:
			checkMcuUpgradeVersion();
			break;
		case R.id.cp4_version_upgrade_imageview:
			checkCp4UpgradeVersion();
			break;
		case R.id.ipc_version_upgrade_imageview:
			// 弹出IPC升级数据
			FragmentIPCUpgradeDialog dialog = new FragmentIPCUpgradeDialog();
			// Shown in the activity's fragment manager, unlike the upgrade confirm dialogs, which
			// use this fragment's child manager.
			dialog.show(getActivity().getSupportFragmentManager(),
					"FragmentDeviceVersionInfo");
			break;
		}
	}

	/**
	 * Maps MyApp's dev class number to a name from dev_class. For example, dev class 2 returns the
	 * third array entry.
	 */
	private String getDeviceModel() {
		if (getActivity() != null) {
			MyApp app = (MyApp) getActivity().getApplication();
			Integer devObject = app.getDevClass();
			int index = 0;
			if (devObject != null) {
				index = devObject.intValue();
			}
			// A null dev class falls back to index 0. An index outside the dev_class array returns
			// null, as does a detached fragment. devClasses is null after onDestroy.
			if (index >= 0 && index < devClasses.length)
				return devClasses[index];
		}
		return null;
	}

	/**
	 * Loads the current versions off the UI thread and then fills the firmware, MCU and CP4 labels
	 * on it.
	 */
	private class QueryVersionInfoAsyncTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; the field it sets is read on the UI thread in onPostExecute
			// and by the check methods.
			mDeviceVersionInfoEntity = profilebiz.queryVersionInfo();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mParentFragment instanceof FragmentProfile) {
				((FragmentProfile) mParentFragment).load();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mParentFragment instanceof FragmentProfile) {
				((FragmentProfile) mParentFragment).unLoad();
			}

			// Each label falls back to no_value when either the entity or its nested version
			// entity is null; the three labels are filled independently.
			if (mDeviceVersionInfoEntity != null
					&& mDeviceVersionInfoEntity.getVersionInfoEntity() != null)
				mFirmwareVersionTextView.setText(mDeviceVersionInfoEntity
						.getVersionInfoEntity().getManVersion());
			else
				mFirmwareVersionTextView.setText(R.string.no_value);

			if (mDeviceVersionInfoEntity != null
					&& mDeviceVersionInfoEntity.getVersionInfoEntity() != null)
				mMcuVersionTextView.setText(mDeviceVersionInfoEntity
						.getVersionInfoEntity().getMcu());
			else
				mMcuVersionTextView.setText(R.string.no_value);

			if (mDeviceVersionInfoEntity != null
					&& mDeviceVersionInfoEntity.getVersionInfoEntity() != null)
				mCp4VersionTextView.setText(mDeviceVersionInfoEntity
						.getVersionInfoEntity().getCp4());
			else
				mCp4VersionTextView.setText(R.string.no_value);
		}
	}

	/**
	 * Must be called before onCreateView so that the query started there shows and hides the
	 * parent's loading state.
	 */
	public void setParentFragment(Fragment fragment) {
		mParentFragment = fragment;
	}

	/**
	 * Static, so shared by all instances. It is set on attach and cleared on detach.
	 * setUpgradeErrorInfo and the reconnect broadcast skip their work while it is null.
	 */
	private static Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	public static void resstoreInitState() {
	}

	/**
	 * Posted on mHandler after a failed upgrade. It only hides the activity's upgrade loading
	 * dialog, and only while the fragment is attached.
	 */
	private class ShowUpgradeErrorCodeRunnable implements Runnable {

		private int mResult;

		public ShowUpgradeErrorCodeRunnable(int result) {
			mResult = result;
		}

		@Override
		public void run() {
			if (getActivity() != null) {
				((MainActivity) getActivity()).hideUpgradeLoadingDialog();
			}
		}
	}

	/**
	 * Posted on mHandler for each pass of a progress loop to move the activity's upgrade progress.
	 */
	private class ShowUpgradeScheduleRunnable implements Runnable {

		private int mProgress;

		public ShowUpgradeScheduleRunnable(int progress) {
			mProgress = progress;
		}

		@Override
		public void run() {
			if (getActivity() != null) {
				((MainActivity) getActivity()).setUpgradeProgress(mProgress);
				// A progress value reaches 100 only in the firmware/MCU loop, at count 240 (240 ×
				// 100 / 240). The CP4 loop stops at count 350, which gives 350 × 100 / 360 = 97,
				// so that loop never sets code 0 here.
				if (mProgress >= 100) {
					((MainActivity) getActivity()).setUpgradeErrorCode(0);
				}
			}
		}

	}

	/**
	 * Handles task broadcasts carrying a TaskEntity under "intentTask". Only the task whose id
	 * equals the CP4 upgrade task id stored in MyApp is acted on.
	 */
	private BroadcastReceiver mProgressBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG)
				Log.d(TAG, "onReceive(" + intent + ")");
			
			// The filter registered in onCreate only passes "taskManager", so this test repeats
			// that condition.
			if (intent.getAction().equals("taskManager")) {
				TaskEntity task = (TaskEntity) intent
						.getSerializableExtra("intentTask");

				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					MyApp app = (MyApp) mainActivity.getApplication();
					// The id compared here is stored by UpgradeCP4Callable after upgradeCP4
					// returns, so a broadcast is matched only once that store has happened.
					if (app.getCP4UpgradeTaskId() == task.getTaskId()) {
						if (DEBUG)
							Log.i("complete CP4 progress", "taskId="
									+ task.getTaskId() + ","
									+ task.getErrorCode() + ","
									+ task.getProgress());

						mainActivity.setUpgradeErrorCode(task.getErrorCode());
						mainActivity.setUpgradeProgress(task.getProgress());
						mainActivity.hideUpgradeLoadingDialog();
						
						// MockCP4UpgradeScheduleRunnable reads this on its next pass, after its
						// one-second sleep, and ends with the error shown if it is non-zero.
						mCP4Result = task.getErrorCode();
						
						// Cancels the future kept by upgradeCp4, interrupting the call if it is
						// still running. It is then cleared, so a later broadcast does not cancel
						// it again.
						if(mCP4futureTask != null){
							mCP4futureTask.cancel(true);
							mCP4futureTask = null;
						}
					}
				}
			}
		}

	};

	/**
	 * Posts to mHandler, so it can be called from worker threads. item picks the label: FIRMWARE,
	 * MCU or CP4, and any other value changes nothing. ErrorCode.parseCode gives the string
	 * resource, and parseCodeColor chooses the success or failure color. Nothing is written while
	 * mContext is null.
	 */
	private void setUpgradeErrorInfo(final int item, final int result) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (item == FIRMWARE) {
					if (mContext != null) {
						mFirmwareErrorInfoTextView.setText(mContext
								.getResources().getString(
										ErrorCode.parseCode(result)));
						if (ErrorCode.parseCodeColor(result)) {
							mFirmwareErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_success));
						} else {
							mFirmwareErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_failed));
						}
					}
				} else if (item == MCU) {
					if (mContext != null) {
						mMcuErrorInfoTextView.setText(mContext.getResources()
								.getString(ErrorCode.parseCode(result)));
						if (ErrorCode.parseCodeColor(result)) {
							mMcuErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_success));
						} else {
							mMcuErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_failed));
						}
					}
				} else if (item == CP4) {
					if (mContext != null) {
						mCp4ErrorInfoTextView.setText(mContext.getResources()
								.getString(ErrorCode.parseCode(result)));
						if (ErrorCode.parseCodeColor(result)) {
							mCp4ErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_success));
						} else {
							mCp4ErrorInfoTextView.setTextColor(mContext
									.getResources().getColor(
											R.color.execute_failed));
						}
					}
				}
			}
		});
	}

	/**
	 * Asks for confirmation before a firmware upgrade. On OK it clears the old message, shows the
	 * loading dialog, and submits the upgrade call and its progress loop, which then run side by
	 * side on the executor.
	 */
	public void upgradeFirmware() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mFirmwareErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				FutureTask<Integer> futureTask = new FutureTask<>(
						new UpgradeFirmwareCallable(FIRMWARE));

				// The future is submitted before the loop that blocks on its result; if both tasks
				// ran on one thread in the other order, the loop would wait on a call that could
				// not start.
				BaseBiz.executeMulti(futureTask);
				BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(
						futureTask, FIRMWARE));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.firmware_version));
		dialog.setContent(getResources().getString(R.string.upgrade_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Same flow as upgradeFirmware with the upgrade_low_message text; the check methods choose it
	 * when the upgrade file is older than the device.
	 */
	public void upgradeLowFirmware() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mFirmwareErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				FutureTask<Integer> futureTask = new FutureTask<>(
						new UpgradeFirmwareCallable(FIRMWARE));

				BaseBiz.executeMulti(futureTask);
				BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(
						futureTask, FIRMWARE));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.firmware_version));
		dialog.setContent(getResources().getString(R.string.upgrade_low_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * MCU upgrades use UpgradeFirmwareCallable, so they make the same profilebiz.upgradeVersion
	 * call. MCU only selects which label shows an error.
	 */
	public void upgradeMcu() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mMcuErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				FutureTask<Integer> futureTask = new FutureTask<>(
						new UpgradeFirmwareCallable(MCU));

				BaseBiz.executeMulti(futureTask);
				BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(
						futureTask, MCU));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.mcu_version));
		dialog.setContent(getResources().getString(R.string.upgrade_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Older-file variant of upgradeMcu, differing only in the dialog text.
	 */
	public void upgradeLowMcu() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mMcuErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				FutureTask<Integer> futureTask = new FutureTask<>(
						new UpgradeFirmwareCallable(MCU));

				BaseBiz.executeMulti(futureTask);
				BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(
						futureTask, MCU));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.mcu_version));
		dialog.setContent(getResources().getString(R.string.upgrade_low_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	public void upgradeCp4() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mCp4ErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				// Stored in the field so the broadcast receiver can cancel this future when the
				// CP4 task reports.
				mCP4futureTask = new FutureTask<>(new UpgradeCP4Callable(CP4));
				BaseBiz.executeMulti(mCP4futureTask);
				BaseBiz.executeMulti(new MockCP4UpgradeScheduleRunnable(mCP4futureTask, CP4));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.cp4_version));
		dialog.setContent(getResources().getString(R.string.upgrade_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Unlike upgradeCp4, this keeps the future local, so the receiver's cancel does not reach it;
	 * the broadcast still ends the loop through mCP4Result.
	 */
	public void upgradeLowCp4() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				mCp4ErrorInfoTextView.setText("");

				if (getActivity() != null) {
					((MainActivity) getActivity()).showUpgradeLoadingDialog();
				}

				FutureTask<Integer> futureTask = new FutureTask<>(
						new UpgradeCP4Callable(CP4));
				BaseBiz.executeMulti(futureTask);
				BaseBiz.executeMulti(new MockCP4UpgradeScheduleRunnable(
						futureTask, CP4));
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.cp4_version));
		dialog.setContent(getResources().getString(R.string.upgrade_low_message));
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Runs on the UI thread from onClick, including a synchronous query of the upgrade file. It
	 * returns true once a dialog was opened or the same-version message was shown, and false
	 * otherwise. A null entity returns false and leaves the label untouched.
	 */
	public boolean checkFirmwareUpgradeVersion() {

		DeviceVersionInfoEntity entity = profilebiz.queryUpgradeFileVersion();
		if (entity == null) {
			return false;
		} else {
			mFirmwareErrorInfoTextView.setText("");
			int result = entity.getErrorCode();
			// A non-zero code from the file query is shown in the failure color and ends the
			// check.
			if (result != 0) {
				mFirmwareErrorInfoTextView.setTextColor(getResources().getColor(
						R.color.execute_failed));
				mFirmwareErrorInfoTextView.setText(ErrorCode.parseCode(result));
				return false;
			} else {

				// The current versions come from the async query in onCreateView; a click before
				// it finishes returns false here.
				if (entity.getVersionInfoEntity() == null
						|| mDeviceVersionInfoEntity == null
						|| mDeviceVersionInfoEntity.getVersionInfoEntity() == null) {
					return false;
				}

				String newVersion = entity.getVersionInfoEntity()
						.getManVersion();
				String currentVerison = mDeviceVersionInfoEntity
						.getVersionInfoEntity().getManVersion();
				if (newVersion == null || currentVerison == null) {
					return false;
				}
				Log.d(TAG, "newVersion=" + newVersion + ",currentVerison="
						+ currentVerison);
				try {
					// Characters 1..6 are read as a yyMMdd date with "20" put in front, so a
					// version like "A1703152" parses as "20170315". A string shorter than 7
					// characters throws StringIndexOutOfBoundsException, and a build number that is
					// empty or not a number throws NumberFormatException; both are handled below.
					// SimpleDateFormat is lenient by default, so an out-of-range month or day
					// rolls over instead of raising ParseException.
					Date newDate = mSimpleDateFormat
							.parse("20" + newVersion.substring(1, 7));
					Date currentDate = mSimpleDateFormat.parse("20"
							+ currentVerison.substring(1, 7));
					Log.d(TAG, "newDate=" + newDate + ",currentDate="
							+ currentDate);
					if (newDate.after(currentDate)) {
						upgradeFirmware();
					} else if (newDate.before(currentDate)) {
						upgradeLowFirmware();
					} else {
						// Dates are equal, so the build number after character 7 decides. For
						// example, "A1703152" against "A1703153" compares 2 with 3 and opens the
						// older-file dialog. Equal numbers show the same-version message instead.
						int newVersionNum = Integer.valueOf(newVersion
								.substring(7));
						int currentVersionNum = Integer.valueOf(currentVerison
								.substring(7));
						Log.d(TAG, "newVersionNum=" + newVersionNum
								+ ",currentVersionNum=" + currentVersionNum);
						if (newVersionNum > currentVersionNum) {
							upgradeFirmware();
						} else if (newVersionNum == currentVersionNum) {
							mFirmwareErrorInfoTextView
									.setTextColor(getResources().getColor(
											R.color.execute_failed));
							mFirmwareErrorInfoTextView
									.setText(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME
											.getCode()));
						} else {
							upgradeLowFirmware();
						}
					}
					return true;
				} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
					e.printStackTrace();
					mFirmwareErrorInfoTextView.setTextColor(getResources().getColor(
							R.color.execute_failed));
					mFirmwareErrorInfoTextView
					.setText(R.string.upgrade_version_unknown);
					return false;
				} catch (ParseException e) {
					e.printStackTrace();
					mFirmwareErrorInfoTextView.setTextColor(getResources().getColor(
							R.color.execute_failed));
					mFirmwareErrorInfoTextView
							.setText(R.string.upgrade_version_unknown);
					return false;
				}
			}

		}
	}

	/**
	 * Same steps as the firmware check, applied to the MCU version strings.
	 */
	public boolean checkMcuUpgradeVersion() {
		DeviceVersionInfoEntity entity = profilebiz.queryUpgradeFileVersion();
		if (entity == null) {
			return false;
		} else {
			mMcuErrorInfoTextView.setText("");
			int result = entity.getErrorCode();
			if (result != 0) {
				mMcuErrorInfoTextView.setTextColor(getResources().getColor(
						R.color.execute_failed));
				mMcuErrorInfoTextView.setText(ErrorCode.parseCode(result));
				return false;
			} else {

				if (entity.getVersionInfoEntity() == null
						|| mDeviceVersionInfoEntity == null
						|| mDeviceVersionInfoEntity.getVersionInfoEntity() == null) {
					return false;
				}

				String newVersion = entity.getVersionInfoEntity()
						.getMcu();
				String currentVerison = mDeviceVersionInfoEntity
						.getVersionInfoEntity().getMcu();
				if (newVersion == null || currentVerison == null) {
					return false;
				}
				Log.d(TAG, "newVersion=" + newVersion + ",currentVerison="
						+ currentVerison);

				try {
					Date newDate = mSimpleDateFormat
							.parse("20" + newVersion.substring(1, 7));
					Date currentDate = mSimpleDateFormat.parse("20"
							+ currentVerison.substring(1, 7));
					Log.d(TAG, "newDate=" + newDate + ",currentDate="
							+ currentDate);
					if (newDate.after(currentDate)) {
						upgradeMcu();
					} else if (newDate.before(currentDate)) {
						upgradeLowMcu();
					} else {
						int newVersionNum = Integer.valueOf(newVersion
								.substring(7));
						int currentVersionNum = Integer.valueOf(currentVerison
								.substring(7));
						Log.d(TAG, "newVersionNum=" + newVersionNum
								+ ",currentVersionNum=" + currentVersionNum);
						if (newVersionNum > currentVersionNum) {
							upgradeMcu();
						} else if (newVersionNum == currentVersionNum) {
							mMcuErrorInfoTextView.setTextColor(getResources()
									.getColor(R.color.execute_failed));
							mMcuErrorInfoTextView.setText(ErrorCode
									.parseCode(ErrorCode.VISION_IS_SAME
											.getCode()));
						} else {
							upgradeLowMcu();
						}
					}
					return true;
				} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
					e.printStackTrace();
					mMcuErrorInfoTextView.setTextColor(getResources().getColor(
							R.color.execute_failed));
					mMcuErrorInfoTextView
					.setText(R.string.upgrade_version_unknown);
					return false;
				} catch (ParseException e) {
					e.printStackTrace();
					mMcuErrorInfoTextView.setTextColor(getResources().getColor(
							R.color.execute_failed));
					mMcuErrorInfoTextView.setText(R.string.upgrade_version_unknown);
					return false;
				}
			}
		}
	}

	/**
	 * Compares the CP4 file version from queryCP4Version with the device's CP4 version. An empty
	 * or null file version reports FILE_IS_NOT_EXIST through the handler. A missing current
	 * version returns false without a message.
	 */
	public boolean checkCp4UpgradeVersion() {
		
		String newVersion = profilebiz.queryCP4Version();
		String currentVerison = (mDeviceVersionInfoEntity != null
				&& mDeviceVersionInfoEntity.getVersionInfoEntity() != null)
				? mDeviceVersionInfoEntity.getVersionInfoEntity().getCp4() : null;
		if(newVersion == null || newVersion.length() == 0){
			setUpgradeErrorInfo(CP4, ErrorCode.FILE_IS_NOT_EXIST.getCode());
			return false;
		}else{
			if(currentVerison == null)
				return false;
			
			Log.d(TAG, "CP4 " + " newVersion=" + newVersion + ",currentVerison="
					+ currentVerison);

			// A current version containing "VUGD" skips the comparison and offers the upgrade
			// directly.
			if(currentVerison.indexOf("VUGD") != -1){
				upgradeCp4();
				return true;
			}else{
				try {
					Date newDate, currentDate;
					boolean isNewVersionHadPrefix = false, isCurrentVersionHadPrefix = false;
					// Each side's format is chosen on its own. With a "-", characters 16..20 give
					// the last year digit plus MMdd behind "201", so "70315" there parses as
					// 20170315, and the build number starts at index 21. Without a "-", the
					// firmware layout is used.
					if(newVersion.indexOf("-") != -1){
						isNewVersionHadPrefix = true;
						newDate = mSimpleDateFormat.parse("201" + newVersion.substring(16, 21));
					}else{
						newDate = mSimpleDateFormat.parse("20"
								+ newVersion.substring(1, 7));
					}
					
					if(currentVerison.indexOf("-") != -1){
						isCurrentVersionHadPrefix = true;
						currentDate = mSimpleDateFormat.parse("201" + currentVerison.substring(16, 21));
					}else{
						currentDate = mSimpleDateFormat.parse("20"
								+ currentVerison.substring(1, 7));
					}
					
					Log.d(TAG, "newDate=" + newDate + ",currentDate="
							+ currentDate);
					if (newDate.after(currentDate)) {
						upgradeCp4();
					} else if (newDate.before(currentDate)) {
						upgradeLowCp4();
					} else {
						int newVersionNum,currentVersionNum;
						if(isNewVersionHadPrefix){
							newVersionNum = Integer.valueOf(newVersion
									.substring(21));
						}else{
							newVersionNum = Integer.valueOf(newVersion
									.substring(7));
						}
						
						if(isCurrentVersionHadPrefix){
							currentVersionNum = Integer.valueOf(currentVerison
									.substring(21));
						}else{
							currentVersionNum = Integer.valueOf(currentVerison
									.substring(7));
						}
						Log.d(TAG, "newVersionNum=" + newVersionNum
								+ ",currentVersionNum=" + currentVersionNum);
						if (newVersionNum > currentVersionNum) {
							upgradeCp4();
						} else if (newVersionNum == currentVersionNum) {
							mCp4ErrorInfoTextView.setTextColor(getResources().getColor(
									R.color.execute_failed));
							mCp4ErrorInfoTextView.setText(ErrorCode
									.parseCode(ErrorCode.VISION_IS_SAME.getCode()));
						} else {
							upgradeLowCp4();
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					mCp4ErrorInfoTextView
					.setTextColor(getResources().getColor(R.color.execute_failed));
					mCp4ErrorInfoTextView.setText(R.string.upgrade_version_unknown);
					Toast.makeText(mContext, "newVersion=" + newVersion + "  currentVerison=" + currentVerison, Toast.LENGTH_SHORT).show();
					return false;
				}
			}

		}
	}

	/**
	 * Both FIRMWARE and MCU use this callable. It passes a one-element array for profilebiz to
	 * fill with the task id, which is only logged, and returns the upgrade call's code; the
	 * progress loop treats 0 as success.
	 */
	private class UpgradeFirmwareCallable implements Callable<Integer> {

		public UpgradeFirmwareCallable(int item) {
			mCurrentUpgradeItem = item;
		}

		@Override
		public Integer call() throws Exception {

			int taskId[] = new int[1];
			int result = profilebiz.upgradeVersion(taskId);
			if (DEBUG)
				Log.v(TAG, "taskId:" + taskId[0] + ",upgrade version");

			return result;
		}

	}

	/**
	 * After the CP4 upgrade call, it stores the returned task id in MyApp so the broadcast
	 * receiver can recognise this task's completion.
	 */
	private class UpgradeCP4Callable implements Callable<Integer> {

		public UpgradeCP4Callable(int item) {
			mCurrentUpgradeItem = item;
		}

		@Override
		public Integer call() throws Exception {

			int taskId[] = new int[1];
			int result = profilebiz.upgradeCP4(taskId);
			if (DEBUG)
				Log.v(TAG, "taskId:" + taskId[0] + ",upgrade CP4 version");

			MyApp app = MyApp.newInstance();
			app.setCP4UpgradeTaskId(taskId[0]);

			return result;
		}

	}

	/**
	 * Fake progress for firmware and MCU upgrades: up to 240 passes, first waiting on the upgrade
	 * result and then polling once per second.
	 */
	private class MockUpgradeScheduleRunnable implements Runnable {

		private FutureTask<Integer> mFutureTask;
		private int mItem;

		public MockUpgradeScheduleRunnable(FutureTask<Integer> futureTask,
				int item) {
			mFutureTask = futureTask;
			mItem = item;
		}

		@Override
		public void run() {

			int count = 0;
			boolean isSuccess = false;
			while (true) {
				// Integer division: count 120 gives 50, and count 240 gives 100, after which the
				// loop breaks.
				int progress = count * 100 / (240);
				if (DEBUG)
					Log.i(TAG, "upgrade firmware progress : " + progress);
				mHandler.post(new ShowUpgradeScheduleRunnable(progress));
				if (count == 240) {
					break;
				}

				try {
					// Passes after success leave result at 0, so each of them sets connect status
					// 3 and sends the reconnect broadcast again until status 2 is read or count
					// reaches 240.
					int result = 0;
					// Until the call has returned, each pass blocks for up to 10 s on its result,
					// so waiting alone can stretch over 240 × 10 s. A call that threw ends the
					// loop with its failure shown.
					if (!isSuccess) {
						result = mFutureTask.get(10, TimeUnit.SECONDS);
						if (DEBUG)
							Log.i(TAG, "upgrade firmware result :" + result);
					} else {
						// stop once the activity reports connect status 2
						if (getActivity() != null) {
							int mConnectStatus = ((MainActivity) getActivity())
									.getmConnectStatus();
							if (mConnectStatus == 2) {
								if (mFutureTask != null) {
									mFutureTask.cancel(true);
									mFutureTask = null;
								}

								return;
							}
						}

						TimeUnit.SECONDS.sleep(1);
					}

					// Not reached after a timeout, so the next pass waits on the future again.
					// Each timeout still advances count by one.
					isSuccess = true;

					// Success sets the activity's connect status to 3 and broadcasts a Wi-Fi
					// reconnect request.
					if (result == 0) {
						if (getActivity() != null) {
							((MainActivity) getActivity())
									.setmConnectStatus(3);
						}

						if (mContext != null)
							mContext.sendBroadcast(new Intent(
									"com.prirotor.mdvr.direct.reconnect.wifi"));

					} else {
						// A non-zero code is written to the item's label, the loading dialog is
						// hidden, and the loop ends.
						setUpgradeErrorInfo(mItem, result);
						mHandler.post(new ShowUpgradeErrorCodeRunnable(result));
						if (mFutureTask != null) {
							mFutureTask.cancel(true);
							mFutureTask = null;
						}

						if (getActivity() != null) {
							((MainActivity) getActivity())
									.hideUpgradeLoadingDialog();
						}
						return;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// The upgrade call threw: the failure is shown and the loading dialog hidden,
					// as for an error code.
					e.printStackTrace();
					setUpgradeErrorInfo(mItem, ErrorCode.EXECUTION_FAILED.getCode());
					mHandler.post(new ShowUpgradeErrorCodeRunnable(ErrorCode.EXECUTION_FAILED.getCode()));
					return;
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				count++;
			}

			// Reached only after 240 passes; the future is dropped if still held.
			if (mFutureTask != null) {
				mFutureTask.cancel(true);
				mFutureTask = null;
			}
		}
	}

	/**
	 * CP4 version of the progress loop. It has no connect-status check or reconnect broadcast,
	 * uses a divisor of 360 and stops at count 350. After the call returns, each pass sleeps one
	 * second and then checks the shared mCP4Result.
	 */
	private class MockCP4UpgradeScheduleRunnable implements Runnable {

		private FutureTask<Integer> mFutureTask;
		private int mItem;

		public MockCP4UpgradeScheduleRunnable(FutureTask<Integer> futureTask,
				int item) {
			mFutureTask = futureTask;
			mItem = item;
		}

		@Override
		public void run() {

			int count = 0;
			boolean isSuccess = false;
			while (true) {
				int progress = count * 100 / (360);
				if (DEBUG)
					Log.i(TAG, "upgrade CP4 progress:" + progress);
				mHandler.post(new ShowUpgradeScheduleRunnable(progress));
				if (count >= 350) {
					break;
				}

				try {
					if (!isSuccess) {
						int result = mFutureTask.get(10, TimeUnit.SECONDS);
						// Copied to the shared field, so a non-zero return and a failure reported
						// by the broadcast receiver end the loop the same way.
						mCP4Result = result;
						if (DEBUG)
							Log.i(TAG, "upgrade CP4 result:" + result);
					} else {
						TimeUnit.SECONDS.sleep(1);
					}

					isSuccess = true;

					// Checked on every pass after success, so a later broadcast with a non-zero
					// code stops the loop within about a second.
					if (mCP4Result != 0) {
						setUpgradeErrorInfo(mItem, mCP4Result);
						mHandler.post(new ShowUpgradeErrorCodeRunnable(mCP4Result));
						
						if(mFutureTask != null){
							mFutureTask.cancel(true);
							mFutureTask = null;
						}
						
						if (getActivity() != null) {
							((MainActivity) getActivity())
									.hideUpgradeLoadingDialog();
						}
						return;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// The upgrade call threw: the failure is shown and the loading dialog hidden,
					// as for an error code.
					e.printStackTrace();
					setUpgradeErrorInfo(mItem, ErrorCode.EXECUTION_FAILED.getCode());
					mHandler.post(new ShowUpgradeErrorCodeRunnable(ErrorCode.EXECUTION_FAILED.getCode()));
					return;
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				count++;
			}

			// Reached only when count reaches 350 without an error; the future is dropped if still
			// held.
			if(mFutureTask != null){
				mFutureTask.cancel(true);
				mFutureTask = null;
			}
		}
	}

}
