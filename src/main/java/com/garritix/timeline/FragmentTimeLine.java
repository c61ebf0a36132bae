/*
 * Shows one day's recorded files per channel on a timeline and drives clipping, playback, backup
 * and unlock of a chosen time range. When the view is created, an AsyncTask queries the remote
 * file list for the whole day. It groups the results into per-channel second-of-day ranges in
 * timestampMap and hands them to TimelineView and TimelineLayout. Clicks move a four-step clip
 * state in mCurrentState, which switches layouts, cut markers and button enablement. Actions read
 * the checked channel bars and the two cut markers and turn them into a channel bit mask and
 * date-plus-HHmmss strings for listeners the host sets. Backup and unlock first check, through
 * timestampMap, that the range overlaps recorded data.
 */
package com.garritix.timeline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dvr.net.RemoteFileInfo;
import com.garritix.video.view.BaseBiz;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 这个fragment整合了view和点击事件
 */
public class FragmentTimeLine extends Fragment implements View.OnClickListener, TimelineView.OnDoubleTapOfChannelBar,
        TimelineView.OnLongPressListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "FragmentTimeLine";
    /**
     * Bundle keys: newInstance writes them into the fragment arguments and onCreate reads them
     * back.
     */
    private static final String ARG_DATE = "date";
    private static final String ARG_STREAMTYPE = "streamType";
    private static final String ARG_CHANNEL_LIST = "channelList";// 传进来的全部通道列表的情况
    private static final String ARG_STATE = "state";
    private static final String ARG_CHECKED_LIST = "checkedList";// 选中的通道号列表
    private static final String ARG_PROGRESS = "progress";
    /**
     * The timeline view holds the cut markers, current position and channel bars that every action
     * handler reads; the layout hosts the channel views and reports double taps.
     */
    private TimelineView mTimelineView;
    private TimelineLayout mTimelineLayout;
    private Button mCutBtn;// 剪辑按钮
    private Button mCutUnlockBtn; // 剪辑解锁按钮
    private Button mCutPlayBtn; // 剪辑播放按钮
    private Button mCutBackupBtn; // 剪辑备份按钮
    private Button mReduceBtn;// 减少时间刻度按钮
    private Button mPlusBtn;// 增加时间刻度按钮
    private Button mVideoExport;// 视频导出按钮
    private Button mPreBtn; // 预览返回按钮
    private Button mCancelExportBtn; // 取消导出视频按钮
    private Button mBackBtn; // 返回回放
    private LinearLayout mCancelExportLayout; // 取消导出布局
    private LinearLayout mVideoExportLayout; // 视频导出布局
    private LinearLayout mPreLayout; // 预览布局
    private LinearLayout mTimeLayout; // 时间戳布局
    private LinearLayout mCutBackupLayout; // 剪辑备份布局
    private LinearLayout mCutUnlockLayout; // 剪辑解锁布局
    private TextView mStartTimestampTextView;
    private TextView mEndTimestampTextView;
    private View mLoadingView; // 数据加载的view层
    private String mDate; // 当前的日期
    private int mStreamType; // 主码流或子码流
    private ArrayList<Integer> mChannelList; // 通道列表集合
    private ArrayList<Integer> mCheckedList;// 有默认选中的通道列表集合
    /**
     * Clip workflow states held in mCurrentState. The cut button moves START_TIME to END_TIME to
     * CANCEL_EXPORT, the pre button steps back one state, and the cancel export button returns to
     * VIDEO_EXPORT.
     */
    private static final int VIDEO_EXPORT = 0; // 视频导出
    private static final int START_TIME = 1; // 开始时间
    private static final int END_TIME = 2; // 结束时间
    private static final int CANCEL_EXPORT = 3; // 取消导出
    /**
     * Starts idle, so only the video export layout is meaningful until the export button is
     * pressed.
     */
    private int mCurrentState = VIDEO_EXPORT;
    /**
     * Overwritten by the export option dialog's OK callback, then passed to the progress dialog in
     * setInfo and to notifications and blackbox export.
     */
    private ExportDataType mExportDataType = ExportDataType.VIDEO_AVI;
    /**
     * Non-null only while the progress dialog is shown; hideExportProgressDialog clears it, and
     * setInfo drops updates when it is null.
     */
    private FragmentExportProgressDialog mFragmentExportProgressDialog; // 备份进度提示框
    /**
     * The running file-list query; onCreateView cancels any earlier one before starting a new one.
     */
    private MyAsyncTask myAsyncTask;
    /**
     * File sizes reported by the export option dialog, kept alongside mExportDataType for later
     * progress and notification calls.
     */
    private long mVideoFileSize; // 视频文件大小
    private long mBlackboxFileSize; // 黑匣子文件大小
    private ChannelBar.OnChannelBarCheckBoxChangedLisenter mOnChannelBarCheckBoxChangedLisenter;

    /**
     * Maps a channel number to its recorded ranges in seconds since midnight. It is rebuilt in
     * onPostExecute, read by verifyTimeValid, and shared with VideoTimestampManager and
     * TimelineView.
     */
    private Map<Integer, List<Timestamp>> timestampMap;


    private OnBackListener mOnBackListener;
    private OnPlayListener mOnPlayListener;
    private OnBackupListener mOnBackupListener;
    private OnUnlockListener mOnUnlockListener;
    private OnExportBlackboxListener mOnExportBlackboxListener;
    // 取消备份的监听器
    private OnCancelBackupListener mOnCancelBackupListener;

    /**
     * Backend used by doInBackground to fetch the day's remote file list.
     */
    private final ITimelineBiz timelineBiz = new TimelineImpl();
    private static int mCurrentBackupProgress;

    /**
     * Parses the two halves of each file's FileTime. It is used only in onPostExecute, which
     * AsyncTask runs on the main thread, so the format instance is never shared across threads
     * here.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Packs every constructor value into the argument Bundle so the fragment can be recreated by
     * the framework. onCreate reads them back, except ARG_STATE.
     */
    public static FragmentTimeLine newInstance(String date, int streamType, ArrayList<Integer> channelList,
                                               ArrayList<Integer> checkedList, int progress, int state) {
        Log.d(TAG, "newInstance(" + date + "," + streamType + "," + channelList + "," + checkedList + "," + progress
                + "," + state + ")");
        FragmentTimeLine fragment = new FragmentTimeLine();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        args.putInt(ARG_STREAMTYPE, streamType);
        args.putIntegerArrayList(ARG_CHANNEL_LIST, channelList);
        args.putIntegerArrayList(ARG_CHECKED_LIST, checkedList);
        args.putInt(ARG_STATE, state);
        args.putInt(ARG_PROGRESS, progress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments can be absent if the fragment was created without newInstance; the fields
        // then stay null or zero, and doInBackground, which dereferences mDate and mChannelList,
        // expects them to be set.
        if (getArguments() != null) {
            mDate = getArguments().getString(ARG_DATE);
            mStreamType = getArguments().getInt(ARG_STREAMTYPE);
            mChannelList = getArguments().getIntegerArrayList(ARG_CHANNEL_LIST);
            mCheckedList = getArguments().getIntegerArrayList(ARG_CHECKED_LIST);
            // 备份任务的进度
            mCurrentBackupProgress = getArguments().getInt(ARG_PROGRESS);
        }

    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every button and layout to this fragment's onClick. The
        // timeline view reports long presses here and the layout reports channel double taps here.
        View rootView = inflater.inflate(R.layout.timeline_layout, container, false);

        mTimelineView = (TimelineView) rootView.findViewById(R.id.timeline);
        mTimelineView.setmLongPressLisenter(this);
        mTimelineLayout = (TimelineLayout) rootView.findViewById(R.id.timeline_layout);
        mTimelineLayout.setmDoubleTapOfChannelBar(this);
        mCutBtn = (Button) rootView.findViewById(R.id.cut_btn);
        mCutUnlockBtn = (Button) rootView.findViewById(R.id.cut_unlock_btn);
        mCutPlayBtn = (Button) rootView.findViewById(R.id.cut_play_btn);
        mCutBackupBtn = (Button) rootView.findViewById(R.id.cut_backup_btn);
        mVideoExportLayout = (LinearLayout) rootView.findViewById(R.id.video_export_layout);
        mVideoExportLayout.setOnClickListener(this);
        mVideoExport = (Button) rootView.findViewById(R.id.video_export_btn);
        mVideoExport.setOnClickListener(this);
        mPreLayout = (LinearLayout) rootView.findViewById(R.id.pre_layout);
        mPreLayout.setOnClickListener(this);
        mPreBtn = (Button) rootView.findViewById(R.id.pre_btn);
        mPreBtn.setOnClickListener(this);
        mTimeLayout = (LinearLayout) rootView.findViewById(R.id.start_time_layout);
        mTimeLayout.setOnClickListener(this);
        mCancelExportLayout = (LinearLayout) rootView.findViewById(R.id.cancel_export_layout);
        mCancelExportLayout.setOnClickListener(this);
        mCancelExportBtn = (Button) rootView.findViewById(R.id.cancel_export_btn);
        mCancelExportBtn.setOnClickListener(this);
        mBackBtn = (Button) rootView.findViewById(R.id.cut_back_btn);
        mReduceBtn = (Button) rootView.findViewById(R.id.reduce_btn);
        mPlusBtn = (Button) rootView.findViewById(R.id.plus_btn);

        mCutBtn.setOnClickListener(this);
        mCutUnlockBtn.setOnClickListener(this);
        mCutPlayBtn.setOnClickListener(this);
        mCutBackupBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mReduceBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);

        mLoadingView = rootView.findViewById(R.id.timeline_progressBar);
        mStartTimestampTextView = (TextView) rootView.findViewById(R.id.start_timestamp_textview);
        mEndTimestampTextView = (TextView) rootView.findViewById(R.id.end_timestamp_textView);
        mCutBackupLayout = (LinearLayout) rootView.findViewById(R.id.cut_backup_layout);
        mCutUnlockLayout = (LinearLayout) rootView.findViewById(R.id.cut_unlock_layout);

        // A recreated view gets a fresh query; the old task is cancelled with interruption so its
        // result cannot overwrite views from this new layout.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
            myAsyncTask = null;
        }
        // The task runs on the shared executor from BaseBiz rather than AsyncTask's default serial
        // executor, so it can run alongside other tasks.
        myAsyncTask = new MyAsyncTask();
        // 多任务异步加载数据
        myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

        return rootView;
    }

    /**
     * Fetches the day's files in the background, then on the main thread builds timestampMap and
     * fills the timeline. The loading view is shown in onPreExecute and hidden first thing in
     * onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, RemoteFileInfo[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 加载的view层显示出来
            load();
        }

        @Override
        protected void onPostExecute(RemoteFileInfo[] result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute(" + result + ")");
            // The loading view is hidden before parsing, so it disappears even when the result is
            // null or empty.
            unLoad();
            // A new map is created on every result; with a null result the timeline still gets an
            // empty map, so no channel shows any ranges.
            timestampMap = new HashMap<Integer, List<Timestamp>>();
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    RemoteFileInfo rfi = result[i];
                    Log.d(TAG, rfi.FileTime + "," + rfi.name + "," + rfi.nChannel + "," + rfi.nFileSize + ","
                            + rfi.nFileType + "," + rfi.bLocked);
                    if (rfi != null && rfi.FileTime != null) {
                        // FileTime is expected as two yyyyMMddHHmmss stamps joined by a dash;
                        // entries with a null FileTime or no dash are skipped.
                        String[] time = rfi.FileTime.split("-");
                        if (time.length >= 2) {
                            // Files are grouped by channel number, and a channel's list is created
                            // lazily on its first file.
                            List<Timestamp> tsList = timestampMap.get(rfi.nChannel);
                            if (tsList == null) {
                                tsList = new ArrayList<Timestamp>();
                                timestampMap.put(rfi.nChannel, tsList);
                            }
                            try {
                                // A stamp that fails to parse is logged and only that file is
                                // skipped; the remaining files are still processed.
                                Date startDate = dateFormat.parse(time[0]);
                                Date endDate = dateFormat.parse(time[1]);
                                // Only the time of day is kept. For example, a start of 08:30:00
                                // becomes 8*3600 + 30*60 + 0 = 30600 seconds, and the file type is
                                // stored as the range's third value.
                                tsList.add(new Timestamp((startDate.getHours() * 60 * 60) + (startDate.getMinutes() * 60)
                                        + startDate.getSeconds(), endDate.getHours() * 60 * 60
                                        + endDate.getMinutes() * 60 + endDate.getSeconds(), rfi.nFileType));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Publishes the same map instance to VideoTimestampManager, so later changes to
            // timestampMap are visible there too.
            VideoTimestampManager.newInstance().set(timestampMap);
            // 设置通道列表 这里选中的checkbox有默认值和用户选择的通道列表
            mTimelineView.setmChannelNums(mChannelList, mCheckedList, timestampMap, mOnChannelBarCheckBoxChangedLisenter);
            // Channel views are added only after setmChannelNums has received the channels and
            // ranges; postInvalidate then redraws the layout.
            mTimelineLayout.addChannelView();
            mTimelineLayout.postInvalidate();
        }

        // 会在一个线程池里面执行(一定不在ui线程里面)传进来的可变参数和AsyncTask指定的泛型一致
        @Override
        protected RemoteFileInfo[] doInBackground(Void... params) {
            Log.d(TAG, "doInBackground()");
            // The day string with its dashes removed. Appending 000000 and 235959 gives query
            // bounds that cover the whole day in the same yyyyMMddHHmmss shape.
            String date = mDate.replace("-", ""); // 删除“-”的日期
            // All channels passed in are queried, not only the checked ones, so unchecking a
            // channel later needs no new query.
            int or = channelList2Bit(mChannelList); // 将通道转成位
            Log.d(TAG, "doInBackground(void) ");
            return timelineBiz.queryFileList(mStreamType, or, date + "000000", date + "235959");
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicking the export button moves from idle to start-time selection and swaps the export
        // layout for the pre and time layouts.
        if (id == R.id.video_export_btn) {
            // 进入视频导出状态
            mVideoExportLayout.setVisibility(View.GONE);
            mPreLayout.setVisibility(View.VISIBLE);
            mTimeLayout.setVisibility(View.VISIBLE);
            mCurrentState = START_TIME;
        } else if (id == R.id.pre_btn) {
            // Going back always hides the backup and unlock layouts, because they are shown only
            // in CANCEL_EXPORT and every backward step leaves that state.
            mCutBackupLayout.setVisibility(View.GONE);
            mCutUnlockLayout.setVisibility(View.GONE);
            // 切换不同状态，显示不同的截图控件
            if (mCurrentState == START_TIME) {
                // 之前的状态为视频导出状态
                mCurrentState = VIDEO_EXPORT;
                mVideoExportLayout.setVisibility(View.VISIBLE);
                mPreLayout.setVisibility(View.GONE);
                mTimeLayout.setVisibility(View.GONE);
            } else if (mCurrentState == END_TIME) {
                // 之前的状态为开始时间截取时间状态
                mCurrentState = START_TIME;
                // Going from END_TIME back to START_TIME restores the start-cut look, passes 3 to
                // setCutState, disables unlock and backup, and resets both timestamp labels to
                // their placeholder text.
                mCutBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_cut_startcut, 0, 0, 0);
                mCutBtn.setText(R.string.start_cut);
                mTimelineView.setCutState(3, false);
                mCutUnlockBtn.setEnabled(false);
                mCutBackupBtn.setEnabled(false);
                mStartTimestampTextView.setText(R.string.start_timestamp);
                mEndTimestampTextView.setText(R.string.end_timestamp);
            } else if (mCurrentState == CANCEL_EXPORT) {
                // 之前的状态为取消状态剪辑
                mCurrentState = END_TIME;
                mCancelExportLayout.setVisibility(View.GONE);
                mTimeLayout.setVisibility(View.VISIBLE);
                // Going from CANCEL_EXPORT back to END_TIME shows the time layout again and passes
                // 1 with false to setCutState; the current markers are redisplayed.
                mTimelineView.setCutState(1, false);
                float startSecond = mTimelineView.getmStartCutSecond();
                float endSecond = mTimelineView.getmEndCutSecond();
                String mStartTime = null;
                String mEndTime = null;
                // The two markers can be placed in either order, so the earlier one is always
                // shown as the start. Markers at 7200 and 3600 show the 3600 timestamp as start.
                if (startSecond < endSecond) {
                    mStartTime = mTimelineView.getmStartCutTimestamp();
                    mEndTime = mTimelineView.getmEndCutTimestamp();
                } else {
                    mStartTime = mTimelineView.getmEndCutTimestamp();
                    mEndTime = mTimelineView.getmStartCutTimestamp();
                }
                Log.v(TAG, "剪辑的开始时间:" + mStartTime + ",结束时间:" + mEndTime);
                mCutUnlockBtn.setEnabled(false);
                mCutBackupBtn.setEnabled(false);

                mStartTimestampTextView.setText(mStartTime);
                mEndTimestampTextView.setText(mEndTime);
            }
        } else if (id == R.id.cut_btn) {
            // 切换被点击的不同状态
            if (mCurrentState == START_TIME) {
                // 按钮变成结束截取剪辑
                mCurrentState = END_TIME;
                // From START_TIME the cut button fixes the start marker: the button changes to end
                // cut, setCutState receives 1 with true, and only the start label is filled.
                mCutBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_cut_endcut, 0, 0, 0);
                mCutBtn.setText(R.string.end_cut);
                mTimelineView.setCutState(1, true);
                mCutUnlockBtn.setEnabled(false);
                mCutBackupBtn.setEnabled(false);

                mStartTimestampTextView.setText(mTimelineView.getmStartCutTimestamp());
            } else if (mCurrentState == END_TIME) {
                // 当前状态是开始截取剪辑
                mCurrentState = CANCEL_EXPORT;
                // 取消时间截取
                mTimeLayout.setVisibility(View.GONE);
                mCancelExportLayout.setVisibility(View.VISIBLE);
                mCutBackupLayout.setVisibility(View.VISIBLE);
                mCutUnlockLayout.setVisibility(View.VISIBLE);
                // From END_TIME the cut button fixes the range: the time layout is replaced by the
                // cancel, backup and unlock layouts, and setCutState receives 2.
                mTimelineView.setCutState(2, false);
                float startSecond = mTimelineView.getmStartCutSecond();
                float endSecond = mTimelineView.getmEndCutSecond();
                String mStartTime = null;
                String mEndTime = null;
                // The labels are ordered the same way as in the back handler, earlier marker
                // first.
                if (startSecond < endSecond) {
                    mStartTime = mTimelineView.getmStartCutTimestamp();
                    mEndTime = mTimelineView.getmEndCutTimestamp();
                } else {
                    mStartTime = mTimelineView.getmEndCutTimestamp();
                    mEndTime = mTimelineView.getmStartCutTimestamp();
                }
                Log.v(TAG, "剪辑的开始时间:" + mStartTime + ",结束时间:" + mEndTime);
                // Unlock and backup are enabled only here, once both markers are fixed; every
                // other state change disables them again.
                mCutUnlockBtn.setEnabled(true);
                mCutBackupBtn.setEnabled(true);

                mStartTimestampTextView.setText(mStartTime);
                mEndTimestampTextView.setText(mEndTime);
            }

        } else if (id == R.id.cancel_export_btn) {
            // 取消剪辑时间,显示剪辑时间布局
            mCancelExportLayout.setVisibility(View.GONE);
            // Cancel export resets the whole workflow to idle from any state: layouts, cut button
            // look, cut state 3, disabled actions and placeholder labels.
            mVideoExportLayout.setVisibility(View.VISIBLE);
            mPreLayout.setVisibility(View.GONE);
            mTimeLayout.setVisibility(View.GONE);

            // 切换View为剪切视频状态，且按钮回到开始剪切
            mCurrentState = VIDEO_EXPORT;
            // 剪辑备份的布局
            mCutBackupLayout.setVisibility(View.GONE);
            mCutUnlockLayout.setVisibility(View.GONE);
            mCutBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_cut_startcut, 0, 0, 0);
            mCutBtn.setText(R.string.start_cut);
            mTimelineView.setCutState(3, false);
            mCutUnlockBtn.setEnabled(false);
            mCutBackupBtn.setEnabled(false);

            mStartTimestampTextView.setText(R.string.start_timestamp);
            mEndTimestampTextView.setText(R.string.end_timestamp);

        } else if (id == R.id.reduce_btn) {
            // TimelineView 减少时间刻度
            mTimelineView.zoomOut();
        } else if (id == R.id.plus_btn) {
            // TimelineView 增加时间刻度
            mTimelineView.zoomIn();
        } else if (id == R.id.cut_back_btn) {
            // 将恢复上一个状态
            if (mOnBackListener != null) {
                // The back handling is left entirely to the host; without a listener the button
                // does nothing.
                mOnBackListener.onBackListener();
            }
        } else if (id == R.id.cut_play_btn) {

            // 最后的播放时间
            float mLastSecond = HourXDial.mLastSecond;
            // Holds the day string for play ranges; it is combined with HHmmss times below.
            String date = mDate.replace("-", "");

            // 从当前时间播放到当天结束
            if (mOnPlayListener != null) {
                String mStartTime = null;
                // Playback runs from the timeline's current position to the end of the day.
                String mEndTime = "23:59:59";
                // 先尝试获得当前时间
                mStartTime = mTimelineView.getmCurrentTimestamp();
                // Collects the ids of the checked channel bars; these ids are the channel numbers
                // fed to channelList2Bit.
                ChannelBar[] cbs = mTimelineView.getmChannelBars();
                // 选中的通道
                List<Integer> chList = new ArrayList<Integer>();
                if (cbs != null) {
                    for (int i = 0; i < cbs.length; i++) {
                        if (cbs[i].ismIsChecked()) {
                            chList.add(cbs[i].getId());
                        }
                    }
                }
                // If no channel is checked, a toast is shown and playback is not requested.
                if (chList.size() == 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.please_selected_channel),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Passes the checked channels as a bit mask, with the first checked channel as
                    // the second argument. Colons are stripped from the times, so 08:15:30 becomes
                    // the day string followed by 081530.
                    mOnPlayListener.onPlayListener(channelList2Bit(chList), chList.get(0),
                            mStreamType,date + mStartTime.replace(":", ""), date + mEndTime.replace(":", ""));
                }

            }
        } else if (id == R.id.cut_backup_btn) {
            // 在判断有没有已经存在的备份，如果现在已经有一个备份了，那就提示不能进行下一个备份
            if (null != mOnCancelBackupListener && mOnCancelBackupListener.getHasBackupTask()) {
                // Only one backup may run at a time; the host's cancel listener reports whether
                // one is in progress.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.backup_task_has),
                        Toast.LENGTH_SHORT).show();
            } else {
                final String date = mDate.replace("-", "");
                if (mOnBackupListener != null) {
                    // The backup range is taken from the cut markers and ordered earlier-first, as
                    // in the state handlers.
                    float startSecond = mTimelineView.getmStartCutSecond();
                    float endSecond = mTimelineView.getmEndCutSecond();
                    String mStartTime = null;
                    String mEndTime = null;
                    if (startSecond < endSecond) {
                        mStartTime = mTimelineView.getmStartCutTimestamp();
                        mEndTime = mTimelineView.getmEndCutTimestamp();
                    } else {
                        mStartTime = mTimelineView.getmEndCutTimestamp();
                        mEndTime = mTimelineView.getmStartCutTimestamp();
                    }
                    // Final copies are needed because the dialog's OK callback reads them later.
                    final String startTime = mStartTime;
                    final String endTime = mEndTime;
                    // If the timeline has no channel bars, this branch ends without any toast or
                    // dialog.
                    ChannelBar[] cbs = mTimelineView.getmChannelBars();
                    // 选中的通道
                    final List<Integer> chList = new ArrayList<Integer>();
                    if (cbs != null) {
                        for (int i = 0; i < cbs.length; i++) {
                            if (cbs[i].ismIsChecked()) {
                                chList.add(cbs[i].getId());
                            }
                        }
                        // Checked channels must exist and the range must overlap recorded data;
                        // otherwise a toast explains why no dialog opens.
                        if (chList.size() == 0) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.please_selected_channel),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // 拿到起始的时间
                            // 比较时间选择的时间 判断是否有数据可以备份
                            if (verifyTimeValid(chList, (int) Math.min(startSecond, endSecond), (int) Math.max(
                                    startSecond, endSecond))) {

                                // The option dialog receives the stream type, channel mask, day
                                // and ordered times, so it can offer export types and report file
                                // sizes.
                                FragmentExportOptionDialog dialog = FragmentExportOptionDialog.newInstance(mStreamType,channelList2Bit(chList), date,
                                        startTime, endTime);
                                // 点击确定
                                dialog.setOnOKListener(new FragmentExportOptionDialog.onOkListener() {

                                    @Override
                                    public void okListener(ExportDataType dataType, long videoFileSize,
                                                           long blackboxFileSize) {
                                        // The chosen type and sizes are stored before the backup
                                        // starts, because setInfo and showNotification read these
                                        // fields later.
                                        mExportDataType = dataType;
                                        mVideoFileSize = videoFileSize;
                                        mBlackboxFileSize = blackboxFileSize;

                                        // The channel mask is recomputed from the captured list at
                                        // OK time, so it matches the channels checked when the
                                        // dialog opened.
                                        mOnBackupListener.onBackupListener(channelList2Bit(chList),
                                                mStreamType, date + startTime.replace(":", ""), date
                                                        + endTime.replace(":", ""), dataType);

                                    }
                                });
                                // 点击取消
                                dialog.setOnCancelListener(new FragmentExportOptionDialog.onCancelListener() {

                                    @Override
                                    public void cancelListener() {

                                    }
                                });

                                // Shown through the child fragment manager, so the dialog belongs
                                // to this fragment.
                                dialog.show(getChildFragmentManager(), "FragmentTimeLine"); // 使用不同的FragmentManager
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources().getString(R.string.no_video_data),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    }
                }
            }

        } else if (id == R.id.cut_unlock_btn) {
            // Unlock follows the same steps as backup, minus the option dialog and the
            // running-task check: ordered range, checked channels, overlap check, then the
            // listener.
            String date = mDate.replace("-", "");// 删除“-”的日期
            if (mOnUnlockListener != null) {
                float startSecond = mTimelineView.getmStartCutSecond();
                float endSecond = mTimelineView.getmEndCutSecond();
                String mStartTime = null;
                String mEndTime = null;
                if (startSecond < endSecond) {
                    mStartTime = mTimelineView.getmStartCutTimestamp();
                    mEndTime = mTimelineView.getmEndCutTimestamp();
                } else {
                    mStartTime = mTimelineView.getmEndCutTimestamp();
                    mEndTime = mTimelineView.getmStartCutTimestamp();
                }
                ChannelBar[] cbs = mTimelineView.getmChannelBars();
                // 选中的通道
                List<Integer> chList = new ArrayList<Integer>();
                if (cbs != null) {
                    for (int i = 0; i < cbs.length; i++) {
                        if (cbs[i].ismIsChecked()) {
                            chList.add(cbs[i].getId());
                        }
                    }
                    Log.d(TAG, "chList:" + chList + ",int=" + channelList2Bit(chList));
                    // With no checked channel, a toast is shown; as with backup, nothing happens
                    // at all when the timeline has no channel bars.
                    if (chList.size() == 0) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.please_selected_channel),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // 比较时间选择的时间 判断是否有数据可以备份
                        if (verifyTimeValid(chList, (int) Math.min(startSecond, endSecond),
                                (int) Math.max(startSecond, endSecond))) {
                            // The range is sent as the day string plus HHmmss start and end, with
                            // colons stripped.
                            mOnUnlockListener.onUnlockListener(channelList2Bit(chList), mStreamType, date
                                    + mStartTime.replace(":", ""), date + mEndTime.replace(":", ""));
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.no_video_data),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        }

    }

    public void setmOnBackListener(OnBackListener mOnBackListener) {
        this.mOnBackListener = mOnBackListener;
    }

    public void setmOnPlayListener(OnPlayListener mOnPlayListener) {
        this.mOnPlayListener = mOnPlayListener;
    }

    public void getTest() {
        Random random = new Random();

        for (int i = 0; i < mChannelList.size(); i++) {
            Timestamp[] times = new Timestamp[2];
            int left = random.nextInt(24);
            int right = random.nextInt(24);
            if (right < left) {
                int temp = left;
                left = right;
                right = temp;
            }
            times[0] = new Timestamp(left * 60 * 60, right * 60 * 60, 0);
            left = random.nextInt(24);
            right = random.nextInt(24);
            if (right < left) {
                int temp = left;
                left = right;
                right = temp;
            }
            times[1] = new Timestamp(left * 60 * 60, right * 60 * 60, 1);
        }

    }

    /**
     * bringToFront keeps the loading view drawn above the timeline while the query runs.
     */
    public void load() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.bringToFront();
    }

    public void unLoad() {
        mLoadingView.setVisibility(View.GONE);
    }

    public OnBackupListener getmOnBackupListener() {
        return mOnBackupListener;
    }

    public void setmOnBackupListener(OnBackupListener mOnBackupListener) {
        this.mOnBackupListener = mOnBackupListener;
    }

    public OnUnlockListener getmOnUnlockListener() {
        return mOnUnlockListener;
    }

    public void setmOnUnlockListener(OnUnlockListener mOnUnlockListener) {
        this.mOnUnlockListener = mOnUnlockListener;
    }

    /**
     * Builds a channel bit mask where channel n sets bit n. For example, channels 0 and 2 give 1 |
     * 4 = 5. Channel 31 marks all channels and makes the result -1 (all bits set), whatever else
     * is in the list; an empty list gives 0.
     */
    private int channelList2Bit(List<Integer> chList) {
        Log.d(TAG, "channelList2Bit(" + chList + ")");
        int or = 0;
        boolean isHas31 = false;
        for (int i = 0; i < chList.size(); i++) {
            int channel = chList.get(i);
            // 通道31表示全选
            if (channel == 31) {
                isHas31 = true;
            } else {
                // Math.pow returns a double, so the power of two is cast back to int before it is
                // OR-ed in.
                or |= (int) Math.pow(2.0, channel);
                Log.d(TAG, "or=" + or);
            }
        }
        // The all-channels check comes after the loop, so 31 overrides any bits already collected.
        if (isHas31) {
            or = -1;
        }
        return or;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Calls HourXDial's static restore after teardown; HourXDial.mLastSecond is static, so it
        // outlives this fragment instance.
        HourXDial.resotreLastSecond();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    /**
     * @param selecedChannelList
     *            选中的通道列表集合
     * @return 返回true 说明有符合的时间戳的数据 返回false 说明没有符合的时间戳的数据
     */
    private boolean verifyTimeValid(List<Integer> selecedChannelList, int startSeconds, int endSeconds) {
        // Returns true as soon as any recorded range on any selected channel overlaps the span;
        // the scan stops at the first hit.
        Log.d(TAG, "verifyTimeValid(" + selecedChannelList + "," + startSeconds + "," + endSeconds + ")");
        if (selecedChannelList != null) {
            for (int i = 0; i < selecedChannelList.size(); i++) {
                int ch = selecedChannelList.get(i);
                List<Timestamp> timeStampList = timestampMap.get(ch);
                if (timeStampList != null) {
                    for (int j = 0; j < timeStampList.size(); j++) {
                        Timestamp ts = timeStampList.get(j);
                        // The overlap is the later start to the earlier end. For a range 3600–7200
                        // and a span 7000–9000, begin is 7000 and end is 7200, so the overlap of
                        // 200 counts.
                        int begin = Math.max(ts.getStart(), startSeconds);
                        int end = Math.min(ts.getEnd(), endSeconds);
                        // The overlap must be strictly positive: ranges that only touch the span's
                        // edge, where end equals begin, do not count as data.
                        if (end - begin > 0) {
                            return true;
                        }
                    }
                }
            }
        } else {
            // A null list means nothing is selected, so there is no data to export.
            return false;
        }

        return false;

    }

    /**
     * Stored here and handed to TimelineView when the query result arrives, so it must be set
     * before onPostExecute runs to reach the channel bars.
     */
    public void setOnTimelineCheckBoxChangedLisenter(ChannelBar.OnChannelBarCheckBoxChangedLisenter onChannelBarCheckBoxChangedLisenter) {
        mOnChannelBarCheckBoxChangedLisenter = onChannelBarCheckBoxChangedLisenter;
    }

    /**
     * A double tap on a checked channel bar starts playback like the play button, but passes the
     * tapped channel instead of the first checked one; on an unchecked bar it only shows a toast.
     */
    @Override
    public void onDoubleTapOfChannelBar(int channel, boolean checked) {
        Log.d(TAG, "onDoubleTapOfChannelBar(" + channel + ")");
        if (!checked) {
            Toast.makeText(getActivity(), R.string.unSelected, Toast.LENGTH_SHORT).show();
        } else {
            String date = mDate.replace("-", "");
            if (mOnPlayListener != null) {
                String mStartTime = null;
                String mEndTime = "23:59:59";
                // 先尝试获得当前时间
                mStartTime = mTimelineView.getmCurrentTimestamp();
                ChannelBar[] cbs = mTimelineView.getmChannelBars();
                // 选中的通道
                List<Integer> chList = new ArrayList<Integer>();
                if (cbs != null) {
                    for (int i = 0; i < cbs.length; i++) {
                        if (cbs[i].ismIsChecked()) {
                            chList.add(cbs[i].getId());
                        }
                    }
                }
                if (chList.size() == 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.please_selected_channel),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // The bit mask still covers every checked channel; the tapped channel is
                    // passed separately as the second argument.
                    mOnPlayListener.onPlayListener(channelList2Bit(chList), channel, mStreamType,date + mStartTime.replace(":", ""), date + mEndTime.replace(":", ""));
                }

            }
        }

    }

    /**
     * A long press opens a dialog pre-filled with the pressed time; on OK, cutState chooses which
     * marker the entered seconds replace.
     */
    @Override
    public void onLongPressListener(final int hour,final int minute,final int second,final int cutState) {
        FragmentTimestampDialog fragmentTimestampDialog = FragmentTimestampDialog.newInstance(hour, minute, second);
        fragmentTimestampDialog.setOnOKListener(new FragmentTimestampDialog.onOkListener() {
            
            @Override
            public void okListener(int currentSeconds) {
                // With 1 the start marker moves and only the start label is refreshed; with 2 the
                // end marker moves and both labels are redone; any other value is ignored.
                if(cutState==1){
                    //说明设置的是开始时间
                    if(mTimelineView != null){
                        mTimelineView.setmStartCutSecond(currentSeconds);
                        mTimelineView.postInvalidate();
                    }
                    mStartTimestampTextView.setText(mTimelineView.getmStartCutTimestamp());
                }else if(cutState==2){
                    //说明设置的是结束时间
                    if(mTimelineView != null){
                        mTimelineView.setmEndCutSecond(currentSeconds);
                        mTimelineView.postInvalidate();
                    }
                    // Moving the end marker can put it before the start, so both labels are
                    // reordered earlier-first.
                    float startSecond = mTimelineView.getmStartCutSecond();
                    float endSecond = mTimelineView.getmEndCutSecond();
                    String mStartTime = null;
                    String mEndTime = null;
                    if (startSecond < endSecond) {
                        mStartTime = mTimelineView.getmStartCutTimestamp();
                        mEndTime = mTimelineView.getmEndCutTimestamp();
                    } else {
                        mStartTime = mTimelineView.getmEndCutTimestamp();
                        mEndTime = mTimelineView.getmStartCutTimestamp();
                    }
                    mStartTimestampTextView.setText(mStartTime);
                    mEndTimestampTextView.setText(mEndTime);
                }
            }
        });
        //点击取消
        fragmentTimestampDialog.setOnCancelListener(new FragmentTimestampDialog.onCancelListener() {
            
            @Override
            public void cancelListener() {
                
            }
        });
        
        // The same child manager and tag are used as for the other dialogs in this fragment.
        fragmentTimestampDialog.show(getChildFragmentManager(), "FragmentTimeLine"); // 使用不同的FragmentManager
        
    }
    
    /** 
     * @param taskId 取消任务id
     */
    public void showExportProgressDialog(final int taskId) {
        // 弹出导出进度提示框
        mFragmentExportProgressDialog = FragmentExportProgressDialog.newInstance();
        // Pressing OK in the progress dialog hands the task over to a notification;
        // showNotification also dismisses this dialog.
        mFragmentExportProgressDialog.setOnOKListener(new FragmentExportProgressDialog.onOkListener() {

            @Override
            public void okListener(DownloadType downloadType) {
                // 显示提示通知信息
                showNotification(taskId, downloadType);

            }
        });
        // 点击取消
        mFragmentExportProgressDialog.setOnCancelListener(new FragmentExportProgressDialog.onCancelListener() {

            @Override
            public void cancelListener() {
                // 取消时不需要处理
            }
        });

        // Gives the dialog a reference back to this fragment so it can call its public methods.
        mFragmentExportProgressDialog.setmFragmentTimeLine(this);
        mFragmentExportProgressDialog.show(getChildFragmentManager(), "FragmentTimeLine"); // 使用不同的FragmentManager

    }

    /**
     * The field is cleared after dismissal, so setInfo stops forwarding updates and a second call
     * does nothing.
     */
    public void hideExportProgressDialog() {
        if (mFragmentExportProgressDialog != null) {
            mFragmentExportProgressDialog.dismiss();
            mFragmentExportProgressDialog = null;
        }
    }

    public void setInfo(int progress, String errorInfo, boolean successFlag) {
        // Progress is forwarded together with the export type and sizes chosen in the option
        // dialog.
        if (mFragmentExportProgressDialog != null) {
            mFragmentExportProgressDialog.setInfo(progress, errorInfo, successFlag, mExportDataType, mVideoFileSize,
                    mBlackboxFileSize);
        }
    }

    public OnExportBlackboxListener getmOnExportBlackboxListener() {
        return mOnExportBlackboxListener;
    }

    public void setmOnExportBlackboxListener(OnExportBlackboxListener mOnExportBlackboxListener) {
        this.mOnExportBlackboxListener = mOnExportBlackboxListener;
    }

    /**
     * Host callback for playback; channel is the bit mask from channelList2Bit and the times are
     * the day string plus HHmmss.
     */
    public static interface OnPlayListener {
        public void onPlayListener(int channel, int fristCh, int streamType, String startTime, String endTime);
    }

    /**
     * Host callback that starts a backup of the masked channels over the range, using the export
     * type chosen in the option dialog.
     */
    public static interface OnBackupListener {

        public void onBackupListener(int channel, int streamType, String startTime, String endTime, ExportDataType type);
    }

    /**
     * Host callback that unlocks the masked channels' recordings over the range, with the same
     * time string format as backup.
     */
    public static interface OnUnlockListener {
        public void onUnlockListener(int channel, int streamType, String startTime, String endTime);
    }

    /**
     * Host callback for the back button.
     */
    public static interface OnBackListener {
        public void onBackListener();
    }

    /**
     * Host callback that exports the blackbox for the range and returns a task id; exportBlackbox
     * treats -1 as no task.
     */
    public static interface OnExportBlackboxListener {
        public int onExportBlackboxListener(String startTime, String endTime, ExportDataType type);
    }

    /** 
     * @param id 任务id
     */
    public void showNotification(int id, DownloadType downloadType) {
        // The progress dialog is dismissed first, so progress appears in one place only.
        hideExportProgressDialog();

        if (getActivity() != null) {
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The task id is passed twice, and the stored export type and file sizes go with it;
            // nothing happens if the fragment is no longer attached.
            NotifyManager.createNofity(mNotificationManager, id, id, getActivity().getApplicationContext(), this,
                    mExportDataType, mVideoFileSize, mBlackboxFileSize, downloadType);
        }
    }

    /**
     * Requests a blackbox export over the current ordered cut range, using the last chosen export
     * type. Nothing happens without a listener.
     */
    public void exportBlackbox(ShowPanel showPanel, int taskId) {
        if (mOnExportBlackboxListener != null) {
            String date = mDate.replace("-", "");
            float startSecond = mTimelineView.getmStartCutSecond();
            float endSecond = mTimelineView.getmEndCutSecond();
            String mStartTime = null;
            String mEndTime = null;
            if (startSecond < endSecond) {
                mStartTime = mTimelineView.getmStartCutTimestamp();
                mEndTime = mTimelineView.getmEndCutTimestamp();
            } else {
                mStartTime = mTimelineView.getmEndCutTimestamp();
                mEndTime = mTimelineView.getmStartCutTimestamp();
            }
            // Times are built the same way as for backup: the day string plus HHmmss with colons
            // stripped.
            int newTaskId = mOnExportBlackboxListener.onExportBlackboxListener(date + mStartTime.replace(":", ""),
                    date + mEndTime.replace(":", ""), mExportDataType);
            // Only in notification mode, and only when the listener returns a real task id,
            // createNofity is called with the old and new ids, null context arguments and the
            // BLACKBOX type.
            if(showPanel == ShowPanel.NOTIFIACTION){
                // 重新绑定
                if(newTaskId != -1){
                    NotifyManager.createNofity(null, taskId, newTaskId, null, null, null,0,0 , DownloadType.BLACKBOX);
                }
            }
            
        }
    }

    /**
     * Implemented by the host to track and cancel the single running backup task that the backup
     * button checks for.
     */
    public static interface OnCancelBackupListener {
        /** 
         * @return 返回true 正在备份 返回false 没有备份任务
         */
        public boolean getHasBackupTask();
        
        /** 
         * @param isHasTask
         */
        public void setHasBackupTask(boolean isHasTask);
        
        /** 
         * @return 返回取消任务id 如果是-1说明取消失败
         */
        public int onCancelBackupListener(int value);

    }

    /**
     * Without this listener the backup button never blocks a new backup, cancelBackupTask returns
     * -1, and setHasBackupTask does nothing.
     */
    public void setmOnCancelBackupListener(OnCancelBackupListener mOnCancelBackupListener) {
        this.mOnCancelBackupListener = mOnCancelBackupListener;
    }

    /** 
     * @return -1 表示取消错误
     */
    public int cancelBackupTask(int taskId) {
        Log.d(TAG, "cancelBackupTask("+taskId+")");
        // Cancelling is delegated to the host; its return value is passed through unchanged.
        if (mOnCancelBackupListener != null) {
            return mOnCancelBackupListener.onCancelBackupListener(taskId);
        }
        // Without a listener the same -1 failure code as the interface is returned.
        return -1;

    }
    
    /** 
     * @param isHasTask
     * 设置是否有备份任务
     */
    public void setHasBackupTask(boolean isHasTask){
        Log.d(TAG, "setHasBackupTask()");
        // The busy flag lives in the host's listener, not in this fragment, so it outlives this
        // fragment's view.
        if(mOnCancelBackupListener != null){
            mOnCancelBackupListener.setHasBackupTask(isHasTask);
        }
    }

}
