/*
 * Shows a table of a device's storage units and lets an admin format one while a timed progress
 * bar runs. onCreateView starts QueryStorageInfoAsyncTask, which fetches a StorageInfoEntity in
 * the background and then, on the UI thread, adds one row per storage unit with a nonzero status
 * and pads the table to seven rows. Each row's format icon is tagged with a Holder kept in the
 * static mHolderMap under its storage index, so format state outlives the view and is rebound to
 * the rows of a later query. A confirmed click submits FormattingCallable and MockScheduleRunnable
 * to BaseBiz; the runnable waits on the callable's future and posts progress and result text
 * through mHandler, guarded by the static mContext.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 设备存储信息
 * 
 */
public class FragmentDeviceStorageInfo extends Fragment implements View.OnClickListener {
	/**
	 * Storage type codes, compared with entries of the entity's type array to choose a row's name
	 * and icon and the dialog opened on click.
	 */
	private static final int HARD_DISK = 0;
	private static final int INTERNAL_SD_CARD = 1;
	private static final int EXTERNAL_SD_CARD = 2;
	private static final int FLASH_CARD = 3;
	/**
	 * Percent shown when the format returns 0; ShowScheduleRunnable also marks a holder complete
	 * at or above this value.
	 */
	private static final int COMPLETE_PROGRESS = 100;
	/**
	 * Sentinel for mResult: when rows are rebuilt, the result text is restored only if mResult
	 * differs from this value.
	 */
	private static final int NO_RESULT = 9999;
	/**
	 * 格式化默认状态
	 */
	private static final int FORMATTING_DEFAULT_STATE = 0;
	/**
	 * 格式化执行中
	 */
	private static final int FORMATTING_BEING_STATE = 1;
	/**
	 * 格式化完成
	 */
	private static final int FORMATTING_COMPLETE_STATE = 2;

	
	private static final String TAG = "FragmentDeviceStorageInfo";
	private static final boolean DEBUG = true;

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Used for both device calls: queryStorageInfo on the AsyncTask thread and formatting on an
	 * executor thread in FormattingCallable.
	 */
	private final IProfilebiz profilebiz = new ProfileImpl();
	private LayoutInflater mLayoutInflater;
	/**
	 * Table that receives both device rows and blank padding rows.
	 */
	private TableLayout mTableLayout;
	/**
	 * Written by doInBackground and read in onPostExecute and onClick; stays null until a query
	 * returns, and a null result leaves only padding rows.
	 */
	private StorageInfoEntity mStorageInfoEntity;
	/**
	 * Rows added since onCreateView reset it; its parity picks the alternating row background and
	 * fillItem pads up to 7 from it.
	 */
	private int count;
	/**
	 * When this is a FragmentProfile, its load and unLoad bracket the storage query.
	 */
	private Fragment mParentFragment;
	/**
	 * Bound to the looper of the thread that builds the fragment; worker code posts every view
	 * change through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so only the most recently started query is cancelled in onDestroyView.
	 */
	private static QueryStorageInfoAsyncTask mQueryStorageInfoAsyncTask;
	/**
	 * Indexed by a row's status code, so every shown status must be a valid index.
	 */
	private String storageStatusArray[];
	/**
	 * Used by converToG only for unit codes above 4.
	 */
	private String storageUnitArray[];
	private String storageTypeArray[];
	/**
	 * Second argument of the format call, read on the worker thread when the call runs; the USB
	 * dialog sets it and the common dialog's OK resets it to 0.
	 */
	private int formattingType = 0;
	/**
	 * Static and keyed by storage index, so a running format keeps its state when the view or
	 * fragment is recreated; onClick scans it to refuse a second format, and only restoreInitState
	 * clears it.
	 */
	private static Map<Integer, Holder> mHolderMap = new HashMap<Integer, Holder>();
	/**
	 * Static; set in onAttach and cleared in onDetach and restoreInitState. Posted runnables skip
	 * their view updates while it is null.
	 */
	private static Context mContext;

	public FragmentDeviceStorageInfo() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment FragmentDeviceStorageInfo.
	 */
	public static FragmentDeviceStorageInfo newInstance(String param1, String param2) {
		FragmentDeviceStorageInfo fragment = new FragmentDeviceStorageInfo();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is built with the public constructor rather than
		// newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Loaded here so they exist before onPostExecute indexes them and are released again in
		// onDestroy.
		storageStatusArray = getResources().getStringArray(R.array.storage_status);
		storageUnitArray = getResources().getStringArray(R.array.storage_unit);
		storageTypeArray = getResources().getStringArray(R.array.storage_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.device_profile_storage_info, container, false);
		mTableLayout = (TableLayout) v.findViewById(R.id.storage_device_tablelayout);
		mLayoutInflater = LayoutInflater.from(getActivity());
		// Reset because each new view starts an empty table, so zebra striping and padding start
		// over.
		count = 0;
		// Runs on the executor from BaseBiz.getMultiExe(); the new task replaces the static
		// reference that onDestroyView cancels.
		mQueryStorageInfoAsyncTask = new QueryStorageInfoAsyncTask();
		mQueryStorageInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
		return v;
	}

	@Override
	public void onClick(View v) {
		// Non-admins only get a toast; onPostExecute also shows the format icon only to admins.
		if (MyApp.newInstance().isAdmin() == false) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.permission_denied_admin), Toast.LENGTH_SHORT).show();
		} else {
			// In this class the listener is set only on format icons, and each of them is tagged
			// with a Holder in onPostExecute.
			final Holder holder = (Holder) v.getTag();

			// A click on the device already being formatted falls to the task_running toast at the
			// end.
			if (holder.mState != FORMATTING_BEING_STATE) {
				boolean isFormatting = false;
				// Scans every stored holder, including those of devices from earlier views, so
				// onClick will not start a format while any one is in the formatting state.
				for (Integer key : mHolderMap.keySet()) {
					if (mHolderMap.get(key).mState == FORMATTING_BEING_STATE) {
						isFormatting = true;
					}
				}
				if (isFormatting) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.format_task_running), Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG, "holder.mType=" + holder.mType);
					final FragmentCommonDialog dialog = new FragmentCommonDialog();
					// The title is numbered only when the entity lists more than one hard disk;
					// for example, index 0 of two disks is titled with " 1", matching the row
					// label.
					if (holder.mType == HARD_DISK) {
						int hdStorageCount = 0;
						if (mStorageInfoEntity != null) {
							int[] types = mStorageInfoEntity.getStorageType();
							for (int i = 0; i < types.length; i++) {
								if (types[i] == HARD_DISK) {
									hdStorageCount++;
								}
							}
						}
						if (hdStorageCount > 1) {
							dialog.setTitle(getResources().getString(R.string.hard_disk) + " " + (holder.mStorageIndex + 1));
						} else {
							dialog.setTitle(getResources().getString(R.string.hard_disk));
						}
					} else if (holder.mType == EXTERNAL_SD_CARD) {
						// An external card at position 1 gets the USB format dialog, which can
						// pick a format type; other positions use the common dialog with the
						// internal card title.
						if (holder.position == 1) {
							final FragmentFormatUSBStorageDialog usbstoragedialog = new FragmentFormatUSBStorageDialog();
							usbstoragedialog.setTitle(getResources().getString(R.string.flash_card));
							usbstoragedialog.setOnOKListener(new FragmentFormatUSBStorageDialog.onOkListener() {

								@Override
								public void okListener() {
									// Resets the row's progress views and stored progress before
									// the worker starts, so a rerun does not show the last run's
									// 100% or result text.
									holder.mLayout.setVisibility(View.VISIBLE);
									holder.mProgressBar.setProgress(0);
									holder.mProgressValueTextView.setText("0" + "%");
									holder.mErrorTextView.setText("");
									holder.mProgress = 0;
									// The future and its watcher are both submitted;
									// MockScheduleRunnable blocks on this future once a second to
									// advance the bar.
									final FutureTask<Integer> futureTask = new FutureTask<Integer>(new FormattingCallable(holder));
									BaseBiz.executeMulti(futureTask);
									BaseBiz.executeMulti(new MockScheduleRunnable(holder, futureTask));

								}

							});
							usbstoragedialog.setOnCancelListener(new FragmentFormatUSBStorageDialog.onCancelListener() {

								@Override
								public void cancelListener() {
									usbstoragedialog.dismiss();
								}
							});
							usbstoragedialog.setFormatStorageType(new FragmentFormatUSBStorageDialog.FormatStorageType() {

								@Override
								public void toFormatStorageType(int formatType) {
									// Stored in the shared field that FormattingCallable.call
									// reads when the format starts.
									FragmentDeviceStorageInfo.this.formattingType = formatType;
								}
							});
							usbstoragedialog.show(getChildFragmentManager(), "FragmentDeviceStorageInfo");
							// Returns so the common dialog set up below is neither configured nor
							// shown.
							return;
						} else {
							dialog.setTitle(getResources().getString(R.string.internal_sd_card));
						}
					} else if (holder.mType == INTERNAL_SD_CARD) {
						final FragmentFormatUSBStorageDialog usbstoragedialog = new FragmentFormatUSBStorageDialog();
						usbstoragedialog.setTitle(getResources().getString(R.string.flash_card));
						usbstoragedialog.setOnOKListener(new FragmentFormatUSBStorageDialog.onOkListener() {

							@Override
							public void okListener() {
								holder.mLayout.setVisibility(View.VISIBLE);
								holder.mProgressBar.setProgress(0);
								holder.mProgressValueTextView.setText("0" + "%");
								holder.mErrorTextView.setText("");
								holder.mProgress = 0;
								final FutureTask<Integer> futureTask = new FutureTask<Integer>(new FormattingCallable(holder));
								BaseBiz.executeMulti(futureTask);
								BaseBiz.executeMulti(new MockScheduleRunnable(holder, futureTask));

							}
						});
						usbstoragedialog.setOnCancelListener(new FragmentFormatUSBStorageDialog.onCancelListener() {

							@Override
							public void cancelListener() {
								usbstoragedialog.dismiss();
							}
						});
						usbstoragedialog.setFormatStorageType(new FragmentFormatUSBStorageDialog.FormatStorageType() {

							@Override
							public void toFormatStorageType(int formatType) {
								FragmentDeviceStorageInfo.this.formattingType = formatType;
							}
						});
						usbstoragedialog.show(getChildFragmentManager(), "FragmentDeviceStorageInfo");
						return;
					}
					// Reached for hard disks and for external cards not at position 1; any other
					// type code also arrives here, with no title set.
					dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

						@Override
						public void okListener() {
							// Reset so that a type chosen earlier in a USB dialog is not passed
							// with this device's format call.
							formattingType = 0;
							holder.mLayout.setVisibility(View.VISIBLE);
							holder.mProgressBar.setProgress(0);
							holder.mProgressValueTextView.setText("0" + "%");
							holder.mErrorTextView.setText("");
							holder.mProgress = 0;
							final FutureTask<Integer> futureTask = new FutureTask<Integer>(new FormattingCallable(holder));
							BaseBiz.executeMulti(futureTask);
							BaseBiz.executeMulti(new MockScheduleRunnable(holder, futureTask));

						}
					});
					dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

						@Override
						public void cancelListener() {
							dialog.dismiss();
						}
					});
					dialog.setContent(getResources().getString(R.string.formatting_message));
					dialog.show(getChildFragmentManager(), "FragmentDeviceStorageInfo");
				}
			} else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.task_running), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Formats a size as a one-decimal string, rounded half up. Codes 0 to 3 divide by 1000 three,
	 * two, one or zero times and add GB, and code 4 keeps the value and adds TB; for example, unit
	 * 1 and 1250000 give 1.25, shown as 1.3GB. Any other code prints the raw value with
	 * storageUnitArray[unit], so that code must be a valid index.
	 */
	private String converToG(double src, int unit) {
		String s = "";
		if (unit == 0) {
			double value = new BigDecimal(src / 1000 / 1000 / 1000).setScale(1, RoundingMode.HALF_UP).doubleValue();
			s = value + "GB";
		} else if (unit == 1) {
			double value = new BigDecimal(src / 1000 / 1000).setScale(1, RoundingMode.HALF_UP).doubleValue();
			s = value + "GB";
		} else if (unit == 2) {
			double value = new BigDecimal(src / 1000).setScale(1, RoundingMode.HALF_UP).doubleValue();
			s = value + "GB";
		} else if (unit == 3) {
			double value = new BigDecimal(src).setScale(1, RoundingMode.HALF_UP).doubleValue();
			s = value + "GB";
		} else if (unit == 4) {
			double value = new BigDecimal(src).setScale(1, RoundingMode.HALF_UP).doubleValue();
			s = value + "TB";
		} else {
			s = src + storageUnitArray[unit];
		}
		return s;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so no rows are
		// added to a destroyed view.
		if (mQueryStorageInfoAsyncTask != null) {
			mQueryStorageInfoAsyncTask.cancel(true);
			mQueryStorageInfoAsyncTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only per-instance data is dropped; the static holders, and so any running format's
		// state, remain.
		storageStatusArray = null;
		storageUnitArray = null;
		storageTypeArray = null;
		mStorageInfoEntity = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept in a static field so posted worker updates can reach resources and can tell that
		// the fragment has detached.
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	/**
	 * Must be called before onCreateView for the parent's load and unLoad to run around the query.
	 */
	public void setParentFragment(Fragment parent) {
		mParentFragment = parent;
	}

	/**
	 * Drops every holder, so the next query builds fresh holders and onClick sees no format as
	 * running.
	 */
	public static void restoreInitState() {
		mHolderMap.clear();
		mContext = null;
	}

	/**
	 * Pads the table with blank rows until it holds 7, continuing the stripes; for example, count
	 * 3 adds 4 rows, and a count of 7 or more adds none.
	 */
	public void fillItem() {
		Log.d(TAG, "fillItem() count=" + count);
		int fill = 7 - count;
		Log.d(TAG, "fillItem() fill=" + fill);
		if (fill > 0) {
			for (int i = 0; i < fill; i++) {
				TableRow tableRow = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_storage_info_item, null, false);
				// count grows inside the loop, so consecutive padding rows alternate backgrounds.
				if (count % 2 == 0) {
					tableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				} else {
					tableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
				}
				TextView storageDeviceSizeTextView = (TextView) tableRow.findViewById(R.id.storage_device_size_textview);
				storageDeviceSizeTextView.setText("");
				mTableLayout.addView(tableRow);
				count++;
			}
		}

	}

	/**
	 * doInBackground fetches the entity off the UI thread; onPostExecute builds the rows on the UI
	 * thread after it returns.
	 */
	private class QueryStorageInfoAsyncTask extends AsyncTask<Void, Void, Void> {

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
			// With a null entity no device rows are built, but fillItem still runs below and adds
			// 7 blank rows.
			if (mStorageInfoEntity != null) {
				int[] types = mStorageInfoEntity.getStorageType();
				int[] indexs = mStorageInfoEntity.getStrorageIndex();
				int[] statuzz = mStorageInfoEntity.getStorageStatus();
				int[] positions = mStorageInfoEntity.getStoragePosition();
				double[] storageLastSizes = mStorageInfoEntity.getStorageLastSize();
				double[] storageTotalSizes = mStorageInfoEntity.getStorageTotalSize();
				int[] storageUnits = mStorageInfoEntity.getStorageUnit();
				// The reported count can exceed the array lengths; the try block below stops at
				// the first index that any array lacks.
				int storageCount = mStorageInfoEntity.getStrorageCount();
				int hdStorageCount = 0;
				// Counts every hard disk in the type array, including ones with status 0 that get
				// no row, to decide whether disk names are numbered.
				for (int i = 0; i < types.length; i++) {
					if (types[i] == HARD_DISK) {
						hdStorageCount++;
					}
				}
				Log.d(TAG, "storageCount=" + storageCount);
				for (int i = 0; i < storageCount; i++) {
					int type;
					int position;
					int status;
					double totalSize;
					int unit;
					double lastSize;
					int index;
					try {
						type = types[i];
						position = positions[i];
						status = statuzz[i];
						totalSize = storageTotalSizes[i];
						unit = storageUnits[i];
						lastSize = storageLastSizes[i];
						index = indexs[i];
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						Log.d(TAG, "Exception break");
						break;
					}
					// A status of 0 gets no row and no holder.
					if (status != 0) {
						TableRow tableRow = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_storage_info_item, null, false);
						if (count % 2 == 0) {
							tableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
						} else {
							tableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
						}
						TextView storageDeviceNameTextView = (TextView) tableRow.findViewById(R.id.storage_device_name_textview);
						TextView storageDeviceStatusTextView = (TextView) tableRow.findViewById(R.id.storage_device_status_textview);
						TextView storageDeviceSizeTextView = (TextView) tableRow.findViewById(R.id.storage_device_size_textview);
						ImageView storageDeviceFormattingImageView = (ImageView) tableRow.findViewById(R.id.storage_device_formatting_imageview);
						// This icon is the only click target; it is made visible below only for
						// admin users.
						storageDeviceFormattingImageView.setOnClickListener(FragmentDeviceStorageInfo.this);
						LinearLayout layout = (LinearLayout) tableRow.findViewById(R.id.storage_device_formatting_linearlayout);
						ProgressBar progressBar = (ProgressBar) tableRow.findViewById(R.id.storage_device_formatting_progressbar);
						TextView progressValueTextView = (TextView) tableRow.findViewById(R.id.storage_device_formatting_schedule_textview);
						TextView errorTextView = (TextView) tableRow.findViewById(R.id.storage_device_formatting_error_info_textview);
						// With more than one hard disk, the name gets storage index + 1; for
						// example, indexes 0 and 1 become " 1" and " 2".
						if (type == HARD_DISK) {
							if (hdStorageCount > 1) {
								storageDeviceNameTextView.setText(getResources().getString(R.string.hard_disk) + " " + (indexs[i] + 1));
							} else {
								storageDeviceNameTextView.setText(getResources().getString(R.string.hard_disk));
							}
							storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_hard_disk_formatting_selector);
						} else if (type == INTERNAL_SD_CARD) {
							storageDeviceNameTextView.setText(getResources().getString(R.string.flash_card));
							storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);
						} else if (type == EXTERNAL_SD_CARD) {
							// Position 1 marks the external card; any other position is labelled
							// as the internal card.
							if (position == 1) {
								storageDeviceNameTextView.setText(getResources().getString(R.string.external_sd_card));
								storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);							
							} else {
								storageDeviceNameTextView.setText(getResources().getString(R.string.internal_sd_card));
								storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);
							}
						}
						// Status codes index storageStatusArray directly.
						storageDeviceStatusTextView.setText(storageStatusArray[status]);
						if (status != 0) {
							// Shows free over total in the row's unit; for example, unit 2 with
							// 12000 and 31914 gives "12.0GB/31.9GB".
							storageDeviceSizeTextView.setText(converToG(lastSize, unit) + "/" + converToG(totalSize, unit));
							if (MyApp.newInstance().isAdmin()) {
								storageDeviceFormattingImageView.setVisibility(View.VISIBLE);
							}
							if(type == EXTERNAL_SD_CARD && position != 1){
								Log.d("test_sdcard", "unit="+unit+"  lastSize="+lastSize+"  totalSize="+totalSize);
							}
						}
						mTableLayout.addView(tableRow);
						count++;
						// A holder left by an earlier view for this storage index may belong to a
						// format that is still running.
						final Holder preHolder = mHolderMap.get(index);
						if (status == 0 || preHolder == null) {
							Log.d(TAG, "holder.mTypeInit=" + type);
							// First time this index is seen: a fresh holder in the default state
							// is stored and tagged.
							Holder holder = new Holder(position, type, index, layout, progressBar, progressValueTextView, errorTextView);
							storageDeviceFormattingImageView.setTag(holder);
							mHolderMap.put(index, holder);
						} else {
							Log.d(TAG, "holder.mTypeHave=" + type);
							preHolder.mLayout = layout;
							preHolder.mProgressBar = progressBar;
							preHolder.mProgressValueTextView = progressValueTextView;
							preHolder.mErrorTextView = errorTextView;
							preHolder.mType = type;
							// Redraws the saved progress and, if a result was recorded, its text
							// and color, so a format begun before the view was rebuilt stays
							// visible.
							if (preHolder.mState == FORMATTING_BEING_STATE || preHolder.mState == FORMATTING_COMPLETE_STATE) {
								layout.setVisibility(View.VISIBLE);
								progressBar.setProgress(preHolder.mProgress);
								progressValueTextView.setText(preHolder.mProgress + "%");
								if (preHolder.mResult != NO_RESULT) {
									if (ErrorCode.parseCodeColor(preHolder.mResult)) {
										errorTextView.setTextColor(getResources().getColor(R.color.execute_success));
									} else {
										errorTextView.setTextColor(getResources().getColor(R.color.execute_failed));
									}
									errorTextView.setText(ErrorCode.parseCode(preHolder.mResult));
								}
							}
							storageDeviceFormattingImageView.setTag(preHolder);
						}
					}
				}
			}
			// Runs after the device rows so count already includes them.
			fillItem();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread; onPostExecute reads the field only after this returns.
			mStorageInfoEntity = profilebiz.queryStorageInfo();
			return null;
		}
	}

	/**
	 * Runs one format request: it marks the holder as formatting, posts the executing text, then
	 * blocks on the device call and returns its code to the future that MockScheduleRunnable waits
	 * on.
	 */
	private class FormattingCallable implements Callable<Integer> {
		private Holder mHolder;

		public FormattingCallable(Holder holder) {
			mHolder = holder;
		}

		@Override
		public Integer call() throws Exception {
			// Set before the blocking call so onClick's scan sees a running format for as long as
			// the call lasts.
			mHolder.mState = FORMATTING_BEING_STATE;
			mHolder.mResult = ErrorCode.EXECUTING.getCode();
			// The views belong to the UI thread, so the text is posted there.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The fragment may detach before this post runs; then the update is skipped.
					if (mContext != null) {
						mHolder.mErrorTextView.setText(ErrorCode.parseCode(ErrorCode.EXECUTING.getCode()));
						if (ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())) {
							mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
						} else {
							mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
						}
					}
				}
			});
			// The first argument is a bit mask with only the holder's storage index set; for
			// example, index 2 gives 4.
			return profilebiz.formatting(1 << mHolder.mStorageIndex, formattingType);
		}
	}

	/**
	 * Drives the progress bar on a timer, because the format call reports no progress. Each get(1,
	 * SECONDS) that times out counts as one tick, and each tick shows count * 100 / 120 percent;
	 * at count 60 that is 50%. The loop ends when the future returns or throws, or after 120 ticks.
	 */
	private class MockScheduleRunnable implements Runnable {
		private Holder mHolder;
		private FutureTask<Integer> mFutureTask;

		public MockScheduleRunnable(Holder holder, FutureTask<Integer> futureTask) {
			mHolder = holder;
			mFutureTask = futureTask;
		}

		@Override
		public void run() {
			int count = 0;
			do {
				// Posted before each wait, so count 0 shows 0% and count 60 shows 50%.
				mHandler.post((new ShowScheduleRunnable(mHolder, ((count * 100) / 120))));
				// After 120 one-second waits with no result, the row is shown as successful
				// without a value from the future; the future is cancelled after the loop.
				if (count == 120) {
					mHolder.mState = FORMATTING_COMPLETE_STATE;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mContext != null) {
								mHolder.mErrorTextView.setText(ErrorCode.parseCode(ErrorCode.SUCCESS.getCode()));
								if (ErrorCode.parseCodeColor(ErrorCode.SUCCESS.getCode())) {
									mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
								} else {
									mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
								}
							}
						}
					});
					break;
				}
				try {
					// A timeout or an interrupt falls through to count++, so a call that does not
					// return keeps ticking until count reaches 120.
					final int result = mFutureTask.get(1, TimeUnit.SECONDS);
					// Saved so onPostExecute can redraw this result if the rows are rebuilt.
					mHolder.mResult = result;
					Log.d(TAG, "result=" + result + ",type=" + mHolder.mType);
					// Only result 0 jumps to 100%; any other code leaves the bar at the last tick,
					// for example 25% after 30 timeouts.
					if (result == 0) {
						mHandler.post((new ShowScheduleRunnable(mHolder, COMPLETE_PROGRESS)));
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mContext != null) {
								mHolder.mErrorTextView.setText(ErrorCode.parseCode(result));
								if (ErrorCode.parseCodeColor(result)) {
									mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
								} else {
									mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
								}
							}
						}
					});
					// Clears the running state so onClick can start another format.
					mHolder.mState = FORMATTING_COMPLETE_STATE;
					// Nulling the finished future makes the cleanup after the loop do nothing.
					if (mFutureTask != null) {
						mFutureTask.cancel(true);
						mFutureTask = null;
					}
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// The format call threw: it failed, so the failure is shown and the loop ends.
					e.printStackTrace();
					mHolder.mResult = ErrorCode.EXECUTION_FAILED.getCode();
					mHolder.mState = FORMATTING_COMPLETE_STATE;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mContext != null) {
								mHolder.mErrorTextView.setText(ErrorCode.parseCode(ErrorCode.EXECUTION_FAILED.getCode()));
								mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
							}
						}
					});
					break;
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				count++;
			} while (true);
			// Reached with a live future only after the 120-tick limit, where cancel(true)
			// interrupts the still-running format call.
			if (mFutureTask != null) {
				mFutureTask.cancel(true);
				mFutureTask = null;
			}
		}
	}

	/**
	 * The constructor runs on the posting worker thread and stores the percent in the holder at
	 * once, so rows rebuilt before run() still show the latest value; run() updates the views on
	 * the handler's thread.
	 */
	private class ShowScheduleRunnable implements Runnable {
		private Holder mHolder;
		private int mProgress;

		public ShowScheduleRunnable(Holder holder, int progress) {
			Log.d(TAG, "ShowScheduleRunnable(" + holder + "," + progress + ")");
			mHolder = holder;
			mProgress = progress;
			mHolder.mProgress = progress;
			// A value of 100 or more also ends the formatting state, the same as an explicit
			// result.
			if (mProgress >= COMPLETE_PROGRESS) {
				mHolder.mState = FORMATTING_COMPLETE_STATE;
			}
		}

		@Override
		public void run() {
			Log.d(TAG, "ShowScheduleRunnable.run()");
			if (mHolder.mProgressBar != null && mHolder.mProgressValueTextView != null) {
				mHolder.mProgressBar.setProgress(mProgress);
				mHolder.mProgressValueTextView.setText(mProgress + "%");
			}
		}
	}

	/**
	 * Format state for one storage index, plus the views of the row currently showing it. Worker
	 * threads and the UI thread both write these public fields; mState takes the three formatting
	 * constants and mProgress runs from 0 to 100.
	 */
	public class Holder {
		/**
		 * Set only when the holder is created; rebinding a later row does not update it, and
		 * onClick compares it with 1 to pick the external card's dialog.
		 */
		public int position;
		public int mType;
		public int mStorageIndex;
		public LinearLayout mLayout;
		public ProgressBar mProgressBar;
		public TextView mProgressValueTextView;
		public TextView mErrorTextView;
		public int mState = FORMATTING_DEFAULT_STATE;
		public int mResult = ErrorCode.EXECUTING.getCode();
		public int mProgress;

		public Holder(int position, int type, int storageIndex, LinearLayout layout, ProgressBar progressBar, TextView progressValueTextView,
				TextView errorTextView) {
			this.position = position;
			mType = type;
			mStorageIndex = storageIndex;
			mLayout = layout;
			mProgressBar = progressBar;
			mProgressValueTextView = progressValueTextView;
			mErrorTextView = errorTextView;
		}

		@Override
		public String toString() {
			return "Holder [mType=" + mType + ", mStorageIndex=" + mStorageIndex + "]";
		}

	}
}
