/*
 * Shows a speed chart for a playback span, beside a side menu of four focusable entries: speed,
 * oil, alarm and back. newInstance packs the channel, stream type and start and end times into the
 * arguments, and onCreate reads them back and turns the times into seconds of the day. Speed
 * samples pushed through setSeepValue are buffered until onCreateView has made the chart. Both
 * methods lock the fragment, so a batch cannot slip between the null check and the hand-off.
 * onFocusChange restyles whichever entry gains or loses focus, and the back entry leaves the
 * screen.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.herocms.mdvr.direct.R;
import com.garritix.chart.speed.SpeedChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示回放联动图表
 */

public class FragmentPlaybackLinkageChart extends Fragment implements View.OnFocusChangeListener {

    private static final String TAG = "FragmentPlaybackLinkageChart";
    private static final boolean DEBUG = true;

    private int mCurrentSeconds;//当前的秒数
    private Button mSpeedBtn, mOilBtn, mAlarmBtn, mBackBtn;
    private ImageView mSpeedImageView, mOilImageView, mAlarmImageView, mBackImageView;

    /**
     * Both stay -1 unless the arguments carry the matching keys, because onCreate passes the
     * current value as the default.
     */
    private int mBitChannel = -1;
    private int mStreamType = -1;
    private String mStartTime;
    private String mEndTime;
    /**
     * Seconds since midnight of the start and end times. They stay 0 if parsing fails.
     */
    private int mStartSeconds;
    private int mEndSeconds;
    private Date mStartDate;
    private Date mEndDate;
    private SpeedChartView mSpeedChartView;
    /**
     * Buffers for samples that arrive before the chart view exists. Each early setSeepValue call
     * appends to them, and onCreateView drains and empties them. They are guarded by the
     * fragment's monitor.
     */
    private final List<Integer> mPendingSeconds = new ArrayList<Integer>();
    private final List<Float> mPendingSpeeds = new ArrayList<Float>();

    /**
     * Parses the start and end strings, which must run from year to second with no separators.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The key names here must match the ones read back in onCreate.
     */
    public static FragmentPlaybackLinkageChart newInstance(int bitChannel, int streamType, String startTime, String endTime) {
        FragmentPlaybackLinkageChart fragment = new FragmentPlaybackLinkageChart();
        Bundle args = new Bundle();
        args.putInt("channelBit", bitChannel);
        args.putInt("streamType", streamType);
        args.putString("startTime", startTime);
        args.putString("endTime", endTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBitChannel = getArguments().getInt("channelBit", mBitChannel);
            mStreamType = getArguments().getInt("streamType", mStreamType);
            mStartTime = getArguments().getString("startTime");
            mEndTime = getArguments().getString("endTime");

            try {
                // A string that doesn't match the pattern throws ParseException, which is only
                // printed. The dates then stay null and both second counts stay 0.
                mStartDate = mDateFormat.parse(mStartTime);
                mEndDate = mDateFormat.parse(mEndTime);

                // Only the time of day is kept: 08:30:15 gives 8*3600 + 30*60 + 15 = 30615. The
                // date part is dropped, so a span that crosses midnight gets an end count below
                // its start count.
                mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
                mEndSeconds = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();

                Log.d(TAG, "startDate=" + mStartDate + ",endDate=" + mEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playback_linkage_chart, container, false);
        // Uses the same monitor as setSeepValue, so publishing the chart and draining the buffers
        // happen as one step. A concurrent call either lands in the buffers before they are handed
        // over or goes straight to the chart.
        synchronized (this) {
            mSpeedChartView = (SpeedChartView) v.findViewById(R.id.chart);
            // Speeds go first and seconds second, matching setSeepValue. If nothing arrived early,
            // the chart gets a pair of empty buffers.
            mSpeedChartView.setLineData(mPendingSpeeds, mPendingSeconds);
            mPendingSeconds.clear();
            mPendingSpeeds.clear();
        }

        LinearLayout mSpeedLinearLayout = (LinearLayout) v.findViewById(R.id.playback_chart_speed_linearlayout);
        mSpeedLinearLayout.setOnFocusChangeListener(this);
        mSpeedBtn = (Button) v.findViewById(R.id.playback_chart_speed_btn);
        mSpeedImageView = (ImageView) v.findViewById(R.id.playback_chart_speed_imageview);
        // Gives the speed entry initial focus. Its listener is already set, so onFocusChange runs
        // and draws it in its selected style.
        mSpeedLinearLayout.requestFocus();

        LinearLayout mOilLinearLayout = (LinearLayout) v.findViewById(R.id.playback_chart_oil_linearlayout);
        mOilLinearLayout.setOnFocusChangeListener(this);
        mOilBtn = (Button) v.findViewById(R.id.playback_chart_oil_btn);
        mOilImageView = (ImageView) v.findViewById(R.id.playback_chart_oil_imageview);

        LinearLayout mAlarmLinearLayout = (LinearLayout) v.findViewById(R.id.playback_chart_alarm_linearlayout);
        mAlarmLinearLayout.setOnFocusChangeListener(this);
        mAlarmBtn = (Button) v.findViewById(R.id.playback_chart_alarm_btn);
        mAlarmImageView = (ImageView) v.findViewById(R.id.playback_chart_alarm_imageview);

        LinearLayout mBackLinearLayout = (LinearLayout) v.findViewById(R.id.playback_chart_back_linearlayout);
        mBackLinearLayout.setOnFocusChangeListener(this);
        // A click on the back entry leaves through the activity's back handling, the same path the
        // focus handler takes in touch mode.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBackBtn = (Button) v.findViewById(R.id.playback_chart_back_btn);
        mBackImageView = (ImageView) v.findViewById(R.id.playback_chart_back_imageview);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears what the chart holds but keeps the reference, so later setSeepValue calls go to
        // this chart rather than to the buffers.
        if (mSpeedChartView != null) {
            mSpeedChartView.clearData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 设置时间刻度和速度
     *
     * @param seconds
     * @param speeds
     */
    public synchronized void setSeepValue(List<Integer> seconds, List<Float> speeds) {

        // The chart takes speeds before seconds. Values sent before onCreateView are kept and
        // handed to the chart when it is created.
        Log.d(TAG, "setSeepValue()");
        // Each early call appends, so several batches sent before the view exists are joined in
        // the order they arrived.
        if (mSpeedChartView != null) {
            mSpeedChartView.setLineData(speeds, seconds);
        } else {
            mPendingSeconds.addAll(seconds);
            mPendingSpeeds.addAll(speeds);
        }
        Log.d(TAG, "setSeepValue(void)");

    }

    /**
     * 设置当前秒数
     *
     * @param second
     */
    public void setCurrentSecond(int second) {
        Log.d(TAG, "setCurrentSecond()");
        // Unlike setSeepValue, a position sent before the chart exists is dropped rather than
        // buffered, and this method takes no lock.
        if (mSpeedChartView != null) {
            mSpeedChartView.setCurrentSecond(second);
        }
        Log.d(TAG, "setCurrentSecond(void)");
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange(" + v + "," + hasFocus + ")");
        // The click sound plays only on gaining focus, so moving between entries sounds once and
        // not again for the entry being left.
        if (hasFocus) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        // Each case toggles one entry between a fixed selected look and its selector drawables.
        // The selected look is a highlighted background, the selected text colour and the selected
        // icon. An id not listed here changes nothing.
        switch (v.getId()) {
            case R.id.playback_chart_speed_linearlayout:
                Log.d(TAG, "速度:" + hasFocus);
                // Button
                if (hasFocus) {
                    mSpeedBtn.setBackgroundResource(R.drawable.playback_chart_btn_bg_selected);
                    // The selected text colour comes from the timeline library's resources rather
                    // than this app's.
                    mSpeedBtn.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
                    // ImageView
                    mSpeedImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_speed_selected));
                } else {
                    mSpeedBtn.setBackgroundResource(R.drawable.playback_chart_btn_selector);
                    // getColorStateList restores the state-driven colours the selector defines,
                    // undoing the fixed colour set on focus.
                    mSpeedBtn.setTextColor(getResources().getColorStateList(R.drawable.playback_chart_text_selector));
                    mSpeedImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_speed_selector));
                }
                break;
            case R.id.playback_chart_oil_linearlayout:
                Log.d(TAG, "油耗" + hasFocus);
                // Button
                if (hasFocus) {
                    mOilBtn.setBackgroundResource(R.drawable.playback_chart_btn_bg_selected);
                    mOilBtn.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
                    // ImageView
                    mOilImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_oil_selected));
                } else {
                    mOilBtn.setBackgroundResource(R.drawable.playback_chart_btn_selector);
                    mOilBtn.setTextColor(getResources().getColorStateList(R.drawable.playback_chart_text_selector));
                    mOilImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_oil_selector));
                }
                break;
            case R.id.playback_chart_alarm_linearlayout:
                Log.d(TAG, "报警" + hasFocus);
                // Button
                if (hasFocus) {
                    mAlarmBtn.setBackgroundResource(R.drawable.playback_chart_btn_bg_selected);
                    mAlarmBtn.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
                    // ImageView
                    mAlarmImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_alarm_selected));
                } else {
                    mAlarmBtn.setBackgroundResource(R.drawable.playback_chart_btn_selector);
                    mAlarmBtn.setTextColor(getResources().getColorStateList(R.drawable.playback_chart_text_selector));
                    mAlarmImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_icon_alarm_selector));
                }
                break;
            case R.id.playback_chart_back_linearlayout:
                Log.d(TAG, "返回" + hasFocus);
                // Button
                if (hasFocus) {
                    mBackBtn.setBackgroundResource(R.drawable.playback_chart_btn_bg_selected);
                    mBackBtn.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
                    // ImageView
                    mBackImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_options_back_icon_selected));

                    // Focus can change while the fragment is detached, so the activity is checked
                    // first. In touch mode focus comes from a tap; focus moved by keys only passes
                    // over the entry, which a click then takes.
                    if (getActivity() != null && v.isInTouchMode()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    mBackBtn.setBackgroundResource(R.drawable.playback_chart_btn_selector);
                    mBackBtn.setTextColor(getResources().getColorStateList(R.drawable.playback_chart_text_selector));
                    mBackImageView.setImageDrawable(getResources().getDrawable(R.drawable.playback_chart_back_icon_selector));
                }
                break;
        }
    }
}
