/*
 * Shows a dialog for exporting one time range of recordings: it displays the start and end time,
 * the total file size of the chosen data type and the state of USB storage. The caller creates it
 * through newInstance, whose arguments onCreate reads before any query runs. A serial size query
 * starts when the dialog is built and again on each radio change; it fills the two size fields
 * that the OK listener later receives. A timer started in onCreate polls storage info every two
 * seconds on another executor and updates the USB text only when presence flips. onDestroy cancels
 * the size query and stops the timer.
 */
package com.garritix.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentExportOptionDialog extends DialogFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "FragmentExportOptionDialog";
    private static final boolean DEBUG = true;
    private TextView mStartTimeTextView;
    private TextView mEndTimeTextView;
    private TextView mFileSizeTextView;
    private TextView mUSBStateTextView;
    private RadioButton mAviDataBtn;
    private RadioButton mPoolDataBtn;
    private RadioGroup mDataGroup;
    private Button mOkBtn;
    private Button mCancelBtn;

    /**
     * Current size query; replaced on each type change and cancelled in onDestroy.
     */
    private QueryFileSzieAsyncTask mQueryFileSzieAsyncTask;
    private String mStartTime;
    private String mEndTime;
    private int mStreamType;
    /**
     * Starts as pool data; onCreateDialog and onCheckedChanged overwrite it from the radio
     * buttons.
     */
    private ExportDataType mDataType = ExportDataType.VIDEO_POOL;
    private ITimelineBiz mITimelineBiz = new TimelineImpl();
    private onCancelListener mOnCancelListener;
    private onOkListener mOnOKListener;
    /**
     * Filled by the size query in the background and handed to the OK listener; holds the last
     * finished or still running query's values.
     */
    private long mVideoFileSize;
    /**
     * Set to 0 for AVI queries, so AVI exports always report no blackbox size.
     */
    private long mBlackboxFileSize;
    private static final String START_TIME = "starttime";
    private static final String END_TIME = "endtime";
    private static final String STREAM_TYPE = "streamType";
    private static final String CHANNEL_BIT = "channelBit";
    private static final String DATE = "date";
    /**
     * Values stored in the USB text view's tag and in mUsbStatus; true means a storage entry of
     * type 1 reports a nonzero state.
     */
    private static final boolean EXIST = true;
    private static final boolean NO_EXIST = false;

    private QueryUSBStateAsyncTask mQueryUsbStateAsyncTask;
    private ProgressBar mQueryFileSizeProgressBar;
    private View mLoadingView;
    /**
     * Written by the USB query's background step and read in its onPostExecute; stays at the last
     * result between polls.
     */
    private StorageInfoEntity mStorageInfoEntity;
    /**
     * Starts absent, matching the initial tag, so the first poll changes the text only if storage
     * is found.
     */
    private boolean mUsbStatus = NO_EXIST;
    private Timer mTimer;
    private int mChannelBit;
    private String mDate;

    /**
     * Packs all inputs into the arguments bundle so onCreate can read them back, also after the
     * fragment is recreated.
     */
    public static FragmentExportOptionDialog newInstance(int streamType,
            int channelBit, String date, String startTime, String endTime) {
        FragmentExportOptionDialog dialog = new FragmentExportOptionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(START_TIME, startTime);
        bundle.putString(END_TIME, endTime);
        bundle.putInt(STREAM_TYPE, streamType);
        bundle.putInt(CHANNEL_BIT, channelBit);
        bundle.putString(DATE, date);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Without arguments the times and date stay null, and the size query would then fail when
        // it strips colons from them.
        if (getArguments() != null) {
            mStartTime = getArguments().getString(START_TIME);
            mEndTime = getArguments().getString(END_TIME);
            mStreamType = getArguments().getInt(STREAM_TYPE);
            mChannelBit = getArguments().getInt(CHANNEL_BIT);
            mDate = getArguments().getString(DATE);
        }
        // Polling starts here, before any view exists; onPostExecute checks the text view for null
        // to cover that window.
        startTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.export_option_dialog, null);
        mOkBtn = (Button) v.findViewById(R.id.timestamp_btn_ok);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = (Button) v.findViewById(R.id.timestamp_btn_cancel);
        mCancelBtn.setOnClickListener(this);

        mStartTimeTextView = (TextView) v.findViewById(R.id.start_time_textview);
        mStartTimeTextView.setText(mStartTime);

        mEndTimeTextView = (TextView) v.findViewById(R.id.end_time_textview);
        mEndTimeTextView.setText(mEndTime);

        mFileSizeTextView = (TextView) v.findViewById(R.id.file_size_textview);

        mQueryFileSizeProgressBar = (ProgressBar) v
                .findViewById(R.id.query_file_size_progressbar);
        mAviDataBtn = (RadioButton) v.findViewById(R.id.avi_data_btn);
        // The checked state comes from the layout; if both were checked, the pool check runs last
        // and wins.
        if (mAviDataBtn.isChecked()) {
            mDataType = ExportDataType.VIDEO_AVI;
        }
        mPoolDataBtn = (RadioButton) v.findViewById(R.id.pool_data_btn);
        if (mPoolDataBtn.isChecked()) {
            mDataType = ExportDataType.VIDEO_POOL;
        }
        mDataGroup = (RadioGroup) v.findViewById(R.id.data_group);
        mDataGroup.setOnCheckedChangeListener(this);
        mUSBStateTextView = (TextView) v.findViewById(R.id.usb_state);
        // Seeds the tag with the current status so onPostExecute can compare old and new presence.
        mUSBStateTextView.setTag(mUsbStatus);
        mLoadingView = v.findViewById(R.id.loading_layout);
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        int width = dialogWindow.getWindowManager().getDefaultDisplay()
                .getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay()
                .getHeight();
        // Sizes the window to half the display in each direction, for example 1280 by 720 becomes
        // 640 by 360.
        lp.width = width * 1 / 2;
        lp.height = height * 1 / 2;
        dialogWindow.setAttributes(lp);

        // The first size query runs as soon as the dialog is built, using the type read from the
        // radio buttons.
        mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        mQueryFileSzieAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                mDataType);
        return dialog;

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog closes only when a listener is set; with no listener this button does
            // nothing.
            case R.id.timestamp_btn_ok:
                if (mOnOKListener != null) {
                    // Passes the sizes of the last completed query; OK stays disabled while a
                    // query runs, so these match the shown total.
                    mOnOKListener.okListener(mDataType, mVideoFileSize, mBlackboxFileSize);
                    dismiss();
                }
                break;

            case R.id.timestamp_btn_cancel:
                if (mOnCancelListener != null) {
                    mOnCancelListener.cancelListener();
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss()");
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Cancelling with interrupt stops a pending or running size query; a cancelled AsyncTask
        // skips onPostExecute, so it won't touch the views after this point.
        if (mQueryFileSzieAsyncTask != null) {
            mQueryFileSzieAsyncTask.cancel(true);
            mQueryFileSzieAsyncTask = null;
        }
        stopTimer();
    }

    /**
     * Must be set before the user presses OK, or OK leaves the dialog open.
     */
    public void setOnOKListener(onOkListener l) {
        mOnOKListener = l;
    }

    public void setOnCancelListener(onCancelListener l) {
        mOnCancelListener = l;
    }

    /**
     * Called on every radio change; it sets the type, then restarts the size query for it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(TAG, "onCheckedChanged()");
        if (checkedId == R.id.avi_data_btn) {
            Log.d(TAG, "avi data");
            mDataType = ExportDataType.VIDEO_AVI;
        } else if (checkedId == R.id.pool_data_btn) {
            Log.d(TAG, "pool data");
            mDataType = ExportDataType.VIDEO_POOL;
        }
        // Also drops the USB query in flight; the timer starts a fresh one on its next tick.
        if (mQueryUsbStateAsyncTask != null) {
            mQueryUsbStateAsyncTask.cancel(true);
            mQueryUsbStateAsyncTask = null;
        }
        // The size query of the previous type is dropped too, and size queries run one after
        // another, so the sizes and the text left are those of the type now chosen.
        if (mQueryFileSzieAsyncTask != null) {
            mQueryFileSzieAsyncTask.cancel(true);
        }
        mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        mQueryFileSzieAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                mDataType);
    }

    public interface onOkListener {
        void okListener(ExportDataType dataType, long videoFileSize,
                long blackboxFileSize);
    }

    public interface onCancelListener {
        void cancelListener();
    }

    /**
     * Adds up the file sizes for the chosen type and time range in the background and shows the
     * total in readable units.
     */
    private class QueryFileSzieAsyncTask extends
            AsyncTask<ExportDataType, Void, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the old size and disables OK, so OK can't pass half-updated sizes while the
            // query runs.
            mFileSizeTextView.setVisibility(View.GONE);
            mQueryFileSizeProgressBar.setVisibility(View.VISIBLE);
            mOkBtn.setEnabled(false);
            showLoadingView();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            mFileSizeTextView.setVisibility(View.VISIBLE);
            mQueryFileSizeProgressBar.setVisibility(View.GONE);
            // Runs only for a query that was not cancelled; after a type change, OK stays disabled
            // until the newest query finishes.
            mOkBtn.setEnabled(true);
            mFileSizeTextView.setText(converToG(result));
            hideLoadingView();
        }

        @Override
        protected Long doInBackground(ExportDataType... params) {
            // An empty parameter list gives a total of 0 and leaves both size fields unchanged.
            if (params.length == 0) {
                Log.d(TAG, "query record file size,params = 0");
                return 0L;
            } else {
                ExportDataType t = params[0];
                if (t == ExportDataType.VIDEO_POOL) {
                    // Times are sent as the date followed by the time without colons, for example
                    // a start of 08:30:00 becomes 083000 appended to mDate.
                    mVideoFileSize = mITimelineBiz.queryVideoFileSize(
                            mStreamType, mDate + mStartTime.replace(":", ""),
                            mDate + mEndTime.replace(":", ""), mChannelBit);
                    mBlackboxFileSize = mITimelineBiz.queryBlackBoxFileSize(
                            mStreamType, mDate + mStartTime.replace(":", ""),
                            mDate + mEndTime.replace(":", ""), mChannelBit);
                    Log.d(TAG, "videoFileSize=" + mVideoFileSize
                            + ",blackboxFileSize=" + mBlackboxFileSize);
                    // Pool export counts both video and blackbox data, for example 2,000,000 plus
                    // 500,000 gives 2,500,000 shown as 2.5MB.
                    return mVideoFileSize + mBlackboxFileSize;
                } else if (t == ExportDataType.VIDEO_AVI) {
                    mVideoFileSize = mITimelineBiz.queryVideoFileSize(
                            mStreamType, mDate + mStartTime.replace(":", ""),
                            mDate + mEndTime.replace(":", ""), mChannelBit);
                    mBlackboxFileSize = 0;
                    Log.d(TAG, "videoFileSize=" + mVideoFileSize);
                    return mVideoFileSize;
                }
            }
            // Reached only for a type other than pool or AVI; the size fields keep their earlier
            // values.
            return 0L;
        }
    }

    /**
     * Reads storage info in the background, then updates the USB text when storage appears or
     * disappears.
     */
    private class QueryUSBStateAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Absent is the default, so a null entity or no entry of type 1 counts as no USB
            // storage.
            mUsbStatus = NO_EXIST;
            double storageTotalSize = 0;
            double storageLastSize = 0;
            int storageUnit = 0;
            if (mStorageInfoEntity != null) {
                int storageCount = mStorageInfoEntity.getStrorageCount();
                int[] type = mStorageInfoEntity.getStorageType();
                int[] status = mStorageInfoEntity.getStorageStatus();
                double[] totalSize = mStorageInfoEntity.getStorageTotalSize();
                double[] lastSize = mStorageInfoEntity.getStorageLastSize();
                int[] unit = mStorageInfoEntity.getStorageUnit();
                // Uses the first entry of type 1 and stops there; the arrays must hold at least
                // storageCount entries.
                for (int i = 0; i < storageCount; i++) {
                    int storageType = type[i];
                    if (storageType == 1) {
                        int storageState = status[i];
                        storageTotalSize = totalSize[i];
                        storageLastSize = lastSize[i];
                        storageUnit = unit[i];
                        if (storageState == 0) {
                            mUsbStatus = NO_EXIST;
                        } else {
                            mUsbStatus = EXIST;
                        }
                        break;
                    }
                }
            }
            // The fragment may be detached, or the view not yet built, because polling starts in
            // onCreate.
            if (getActivity() != null && mUSBStateTextView != null) {
                if (mUsbStatus == EXIST) {
                    // The text changes only when the tag differs from the new status, so a steady
                    // state doesn't rewrite it every two seconds.
                    boolean lastStatus = (Boolean) mUSBStateTextView.getTag();
                    if (lastStatus == NO_EXIST) {
                        mUSBStateTextView.setTextColor(getActivity()
                                .getResources().getColor(
                                        R.color.text_half_transparent));
                        // Shows total and free space, each converted by the storage unit reported
                        // for that entry.
                        mUSBStateTextView.setText(converToG(storageTotalSize,
                                storageUnit) + "/"
                                + converToG(storageLastSize, storageUnit));
                        mUSBStateTextView.setTag(EXIST);
                    }
                } else {
                    if (mUsbStatus == NO_EXIST) {
                        boolean lastStatus = (Boolean) mUSBStateTextView
                                .getTag();
                        if (lastStatus == EXIST) {
                            mUSBStateTextView.setTextColor(getActivity()
                                    .getResources().getColor(
                                            R.color.usb_no_exist_color));
                            mUSBStateTextView.setText(getActivity().getText(
                                    R.string.no_exist));
                            mUSBStateTextView.setTag(NO_EXIST);
                        }
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            mStorageInfoEntity = mITimelineBiz.queryStorageInfo();
            return null;
        }

    }

    /**
     * Runs the first tick at once and then every 2000 ms; each tick cancels the previous USB query
     * before starting a new one, so at most one is kept.
     */
    public void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mQueryUsbStateAsyncTask != null) {
                    mQueryUsbStateAsyncTask.cancel(true);
                    mQueryUsbStateAsyncTask = null;
                }
                mQueryUsbStateAsyncTask = new QueryUSBStateAsyncTask();
                // Uses the shared executor from BaseBiz rather than the serial one, so USB polling
                // doesn't wait behind size queries.
                mQueryUsbStateAsyncTask.executeOnExecutor(
                        BaseBiz.getMultiExe(), new Void[] {});
            }
        }, 0, 2000);
    }

    /**
     * Safe to call more than once; both references are nulled after cancelling.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mQueryUsbStateAsyncTask != null) {
            mQueryUsbStateAsyncTask.cancel(true);
            mQueryUsbStateAsyncTask = null;
        }
    }

    /**
     * Picks the largest decimal unit below the value and rounds to one decimal, for example
     * 2,345,678,901 falls under a trillion, divides to 2.345678901 and gives 2.3GB.
     */
    private String converToG(double src) {
        String result = "";
        // Rounding happens after the range check, so 999.96 becomes 1000.0B rather than 1.0KB.
        if (src < 1000) {
            double finalResult = new BigDecimal(src)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "B";
        } else if (src < 1000 * 1000) {
            double finalResult = new BigDecimal(src / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "KB";
        } else if (src < 1000 * 1000 * 1000) {
            double finalResult = new BigDecimal(src / 1000 / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "MB";
        } else if (src < 1000.0 * 1000 * 1000 * 1000) {
            double finalResult = new BigDecimal(src / 1000 / 1000 / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "GB";
        } else if (src < 1000.0 * 1000 * 1000 * 1000 * 1000) {
            double finalResult = new BigDecimal(src / 1000 / 1000 / 1000 / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "TB";
        } else {
            // Values of a quadrillion bytes or more are printed raw with a B suffix.
            result = src + "B";
        }
        return result;
    }

    /**
     * The unit code sets how many times the value is divided by 1000 before it is shown in GB, for
     * example 32000 with unit 2 gives 32.0GB.
     */
    private String converToG(double src, int unit) {
        String result = "";
        if (unit == 0) {
            double finalResult = new BigDecimal(src / 1000 / 1000 / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "GB";
        } else if (unit == 1) {
            double finalResult = new BigDecimal(src / 1000 / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "GB";
        } else if (unit == 2) {
            double finalResult = new BigDecimal(src / 1000)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "GB";
        } else if (unit == 3) {
            double finalResult = new BigDecimal(src).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "GB";
        } else if (unit == 4) {
            double finalResult = new BigDecimal(src).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            result = finalResult + "TB";
        } else {
            result = src + "B";
        }
        return result;
    }

    /**
     * Called from the size query so the loading layout covers the dialog while sizes are fetched.
     */
    public void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null check covers calls made before onCreateDialog has found the loading layout.
     */
    public void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
