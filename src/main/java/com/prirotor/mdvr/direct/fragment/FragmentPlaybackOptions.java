/*
 * An Android support-library fragment that shows playback options. It shows a read-only date, a
 * stream-type chooser in a popup, and up to 32 channel checkboxes laid out in four rows of eight,
 * each row with its own "all" checkbox. newInstance packs the date, stream type, channel list,
 * active channel count and per-channel state into arguments, and onCreate unpacks them. init then
 * builds the views, and setAllCheckStatus followed by setCheckStatus enables and checks them from
 * mChannelSet and the state bits. Checkbox, row and button clicks keep mChannelSet in step and
 * forward it to the parent FragmentPlayback given through setParentFragment. Picking a stream type
 * starts OptionsQueryVideoStatusAsyncTask, which re-queries recordings and rebuilds the channel
 * set and checkboxes.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.StreamType;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FragmentPlaybackOptions extends Fragment implements OnClickListener {

    private static final String TAG = "FragmentPlaybackOptions";
    private static final boolean DEBUG = true;
    private static final String ARG_DATE = "date";
    private static final String ARG_STREAM_TYPE = "streamType";
    private static final String ARG_CHANNEL_SET = "channelSet";
    private static final String ARG_ACTIVE_CHANNEL = "active_channel";
    private static final String CHANNEL_STATE = "channel_state";

    /**
     * Date string shown as-is in the read-only date field.
     */
    private String mDate;
    /**
     * Current stream type as the int value of a StreamType constant; changed by the popup choices
     * and sent to the parent and the month query.
     */
    private int mStreamType;
    /**
     * Zero-based indices of the channels that are selectable and, after setCheckStatus, checked;
     * rebuilt wholesale when a new stream type's query returns.
     */
    private Set<Integer> mChannelSet;
    /**
     * Number of channel checkboxes that are looked up and wired, counting from index 0; it must
     * not exceed 32, the size of the view arrays.
     */
    private int mActiveChannel;
    private FragmentPlayback mFragmentPlayback;
    private TextView mVideoTypeTextView;
    private LinearLayout mSubStreamLayout;
    private LinearLayout mPhoneStreamLayout;
    private LinearLayout mMainStreamLayout;
    /**
     * Parallel to mCheckBoxId: element i is channel i's checkbox, found in init only for i below
     * mActiveChannel, so higher slots stay null.
     */
    private CheckBox[] mCheckBox = new CheckBox[32];
    private View mPopupView;
    private PopupWindow mPopupWindow;
    private int[] mCheckBoxId = { R.id.playback_ch1_cb, R.id.playback_ch2_cb,
            R.id.playback_ch3_cb, R.id.playback_ch4_cb, R.id.playback_ch5_cb,
            R.id.playback_ch6_cb, R.id.playback_ch7_cb, R.id.playback_ch8_cb,
            R.id.playback_ch9_cb, R.id.playback_ch10_cb, R.id.playback_ch11_cb,
            R.id.playback_ch12_cb, R.id.playback_ch13_cb,
            R.id.playback_ch14_cb, R.id.playback_ch15_cb,
            R.id.playback_ch16_cb, R.id.playback_ch17_cb,
            R.id.playback_ch18_cb, R.id.playback_ch19_cb,
            R.id.playback_ch20_cb, R.id.playback_ch21_cb,
            R.id.playback_ch22_cb, R.id.playback_ch23_cb,
            R.id.playback_ch24_cb, R.id.playback_ch25_cb,
            R.id.playback_ch26_cb, R.id.playback_ch27_cb,
            R.id.playback_ch28_cb, R.id.playback_ch29_cb,
            R.id.playback_ch30_cb, R.id.playback_ch31_cb, R.id.playback_ch32_cb };
    /**
     * Parallel to chTextViewId; element i labels channel i and is enabled or disabled together
     * with that channel in setCheckStatus.
     */
    private TextView[] mChannelTextView = new TextView[32];
    private int[] chTextViewId = { R.id.playback_ch1_tv, R.id.playback_ch2_tv,
            R.id.playback_ch3_tv, R.id.playback_ch4_tv, R.id.playback_ch5_tv,
            R.id.playback_ch6_tv, R.id.playback_ch7_tv, R.id.playback_ch8_tv,
            R.id.playback_ch9_tv, R.id.playback_ch10_tv,
            R.id.playback_ch11_tv, R.id.playback_ch12_tv,
            R.id.playback_ch13_tv, R.id.playback_ch14_tv,
            R.id.playback_ch15_tv, R.id.playback_ch16_tv,
            R.id.playback_ch17_tv, R.id.playback_ch18_tv,
            R.id.playback_ch19_tv, R.id.playback_ch20_tv,
            R.id.playback_ch21_tv, R.id.playback_ch22_tv,
            R.id.playback_ch23_tv, R.id.playback_ch24_tv,
            R.id.playback_ch25_tv, R.id.playback_ch26_tv,
            R.id.playback_ch27_tv, R.id.playback_ch28_tv,
            R.id.playback_ch29_tv, R.id.playback_ch30_tv,
            R.id.playback_ch31_tv, R.id.playback_ch32_tv, };

    /**
     * ALL控件的initTextView
     */
    private TextView[] mAllTextView = new TextView[4];
    private int[] mAllTextViewId = { R.id.playback_ch_all1_tv,
            R.id.playback_ch_all2_tv, R.id.playback_ch_all3_tv,
            R.id.playback_ch_all4_tv, };

    /**
     * ALL控件的status CheckBox
     */
    private CheckBox[] mAllCheckBox = new CheckBox[4];
    private int[] mAllCheckBoxId = { R.id.playback_ch_all1_cb,
            R.id.playback_ch_all2_cb, R.id.playback_ch_all3_cb,
            R.id.playback_ch_all4_cb, };
    /**
     * ALL控件的checkbox Layout
     */
    private LinearLayout[] mAllCheckBoxLayout = new LinearLayout[4];
    private int[] mAllCheckBoxLayoutId = { R.id.playback_ch_all1_layout,
            R.id.playback_ch_all2_layout, R.id.playback_ch_all3_layout,
            R.id.playback_ch_all4_layout, };
    private OptionsQueryVideoStatusAsyncTask mOptionsQueryVideoStatusAsyncTask;
    private OnClickedAllChannel mOnClickedAllChannel;
    private Point mScreenPoint = new Point();
    private IPlaybackVideoBiz mPlaybackVideoBiz = new PlaybackVideoImpl();
    /**
     * Per-channel bit mask indexed by channel; setCheckStatus and the async task read only bits 0
     * to 2. It may be null or shorter than mActiveChannel, and both cases are tolerated.
     */
    private int[] mVideoStateOfChannel;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     * 
     * @return A new instance of fragment FragmentPlaybackOptions.
     */
    public static FragmentPlaybackOptions newInstance(String date,
            int streamType, ArrayList<Integer> channelList, int activeChannel,
            int[] mVideoStateOfChannel) {
        if (DEBUG)
            Log.d(TAG, "newInstance(" + date + "," + streamType + ","
                    + channelList + "," + activeChannel + ")");
        FragmentPlaybackOptions fragment = new FragmentPlaybackOptions();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        args.putInt(ARG_STREAM_TYPE, streamType);
        // A Bundle cannot hold a Set, so the channels travel as a list; onCreate turns it back
        // into a HashSet, which drops any duplicates.
        args.putIntegerArrayList(ARG_CHANNEL_SET, channelList);
        args.putInt(ARG_ACTIVE_CHANNEL, activeChannel);
        args.putIntArray(CHANNEL_STATE, mVideoStateOfChannel);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPlaybackOptions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDate = getArguments().getString(ARG_DATE);
            mStreamType = getArguments().getInt(ARG_STREAM_TYPE);
            ArrayList<Integer> list = getArguments().getIntegerArrayList(
                    ARG_CHANNEL_SET);
            // init, setAllCheckStatus and setCheckStatus all read this set, so it has to exist
            // before onCreateView runs.
            mChannelSet = new HashSet<Integer>(list);
            mActiveChannel = getArguments().getInt(ARG_ACTIVE_CHANNEL);
            mVideoStateOfChannel = getArguments().getIntArray(CHANNEL_STATE);
        }
        // The screen size is read here because init, called later from onCreateView, sizes the
        // popup from it.
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getSize(mScreenPoint);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.device_playback_options, container,
                false);
        init(v);
        return v;
    }

    public void init(View v) {
        // The popup lists the three stream types; this fragment is the click listener for each
        // row, and onClick tells them apart by view id.
        mPopupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.playback_video_type_popup_widow, null);
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setContentView(mPopupView);
        // The popup is a fifth of the screen wide and a third high, for example 216 by 640 on a
        // 1080 by 1920 screen.
        mPopupWindow.setWidth(mScreenPoint.x / 5);
        mPopupWindow.setHeight(mScreenPoint.y / 3);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSubStreamLayout = (LinearLayout) mPopupView
                .findViewById(R.id.video_sub_type_linearLayout);
        mSubStreamLayout.setOnClickListener(this);
        mMainStreamLayout = (LinearLayout) mPopupView
                .findViewById(R.id.video_main_type_linearLayout);
        mMainStreamLayout.setOnClickListener(this);
        mPhoneStreamLayout = (LinearLayout) mPopupView
                .findViewById(R.id.video_phone_type_linearLayout);
        mPhoneStreamLayout.setOnClickListener(this);

        /* X1 H/N models only offer the main stream */
        MyApp app = (MyApp) getActivity().getApplication();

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

        EditText dateEditText = (EditText) v
                .findViewById(R.id.playback_date_et);
        // TYPE_NULL stops the soft keyboard from editing the field, so the date can only be shown,
        // not changed here.
        dateEditText.setInputType(InputType.TYPE_NULL);
        dateEditText.setText(mDate);
        mVideoTypeTextView = (TextView) v
                .findViewById(R.id.playback_video_type_textview);
        // If mStreamType matches none of the three types, the text view keeps whatever text the
        // layout gives it.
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
        Button mOptionsBack = (Button) v
                .findViewById(R.id.playback_options_back_btn);
        mOptionsBack.setOnClickListener(this);
        Button mOptionsLook = (Button) v
                .findViewById(R.id.playback_options_look_btn);
        mOptionsLook.setOnClickListener(this);

        mOnClickedAllChannel = new OnClickedAllChannel();
        int i;
        // The four row layouts, not the "all" checkboxes themselves, carry the click listener;
        // OnClickedAllChannel toggles the row's checkbox itself by calling performClick on it.
        for (i = 0; i < 4; i++) {
            mAllTextView[i] = (TextView) v.findViewById(mAllTextViewId[i]);
            mAllCheckBox[i] = (CheckBox) v.findViewById(mAllCheckBoxId[i]);
            mAllCheckBoxLayout[i] = (LinearLayout) v
                    .findViewById(mAllCheckBoxLayoutId[i]);
            mAllCheckBoxLayout[i].setOnClickListener(mOnClickedAllChannel);
        }

        // This runs before the channel checkboxes are wired because it leaves every "all" box
        // unchecked. setCheckStatus then re-checks the rows through the per-channel listeners.
        setAllCheckStatus();

        for (i = 0; i < mActiveChannel; i++) {
            mChannelTextView[i] = (TextView) v.findViewById(chTextViewId[i]);
            mCheckBox[i] = (CheckBox) v.findViewById(mCheckBoxId[i]);
            // The tag carries the zero-based channel index, so the shared listener code knows
            // which channel was clicked.
            mCheckBox[i].setTag(Integer.valueOf(i));
            mCheckBox[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DEBUG)
                        Log.d(TAG, "checkbox.onClick()");
                    CheckBox cb = (CheckBox) v;
                    // The tag is unboxed to an int, but Set.add and Set.remove box it back, so
                    // removal is by value, not by position.
                    int index = (Integer) cb.getTag();
                    boolean isChecked = cb.isChecked();
                    if (isChecked) {
                        mChannelSet.add(index);
                    } else {
                        mChannelSet.remove(index);
                    }
                    /* keep the row's "all" checkbox in sync */
                    changedAllCheckboxState(index);
                    if (null != mFragmentPlayback) {
                        mFragmentPlayback.setCheckedChannelSet(mChannelSet);
                    }
                    if (DEBUG)
                        Log.d(TAG, "checkbox.onClick(void) "
                                + mChannelSet.toString());
                }
            });
        }

        // This has to run after the loop above, because its second pass clicks checkboxes and
        // needs their listeners already set.
        setCheckStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playback_video_type_btn:
            // The popup drops down under the stream-type label, 6 px below it.
            mPopupWindow.showAsDropDown(mVideoTypeTextView, 0, 6);
            break;
        case R.id.playback_options_back_btn:
            if (null != mFragmentPlayback) {
                mFragmentPlayback.setCurrentItem(FragmentPlayback.CALENDAR_ITEM);
                mFragmentPlayback.showCalendar();
            }
            break;
        case R.id.playback_options_look_btn:
            // Nothing is sent to the parent while no channel is selected; only a toast is shown.
            if (mChannelSet.size() == 0) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.please_select_channel),
                        Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<Integer> chList = new ArrayList<Integer>(mChannelSet);
                Collections.sort(chList);
                if (null != mFragmentPlayback) {
                    // The parent gets its own copy here, unlike the per-channel and row listeners,
                    // which pass mChannelSet itself.
                    mFragmentPlayback.setCheckedChannelSet(new HashSet<Integer>(
                            chList));
                    mFragmentPlayback.setCurrentItem(FragmentPlayback.TIMELINE_ITEM);
                    mFragmentPlayback.showTimeline();
                }
            }
            break;
        // The three stream-type cases are the same apart from the label and the type. Each closes
        // the popup, records the new type, tells the parent, then replaces any running query.
        case R.id.video_main_type_linearLayout:
            mPopupWindow.dismiss();
            mVideoTypeTextView.setText(R.string.video_main_type);
            mStreamType = StreamType.MAIN_STREAM_TYPE.get();
            if (null != mFragmentPlayback) {
                mFragmentPlayback.setStreamType(mStreamType);
            }
            // Cancelling the earlier task before starting a new one means an older query's result
            // is not delivered to onPostExecute, so it cannot overwrite the newer type's channels.
            if (null != mOptionsQueryVideoStatusAsyncTask) {
                mOptionsQueryVideoStatusAsyncTask.cancel(true);
                mOptionsQueryVideoStatusAsyncTask = null;
            }
            mOptionsQueryVideoStatusAsyncTask = new OptionsQueryVideoStatusAsyncTask();
            mOptionsQueryVideoStatusAsyncTask.execute();
            break;
        case R.id.video_sub_type_linearLayout:
            mPopupWindow.dismiss();
            mVideoTypeTextView.setText(R.string.video_sub_type);
            mStreamType = StreamType.SUB_STREAM_TYPE.get();
            if (null != mFragmentPlayback) {
                mFragmentPlayback.setStreamType(mStreamType);
            }
            if (null != mOptionsQueryVideoStatusAsyncTask) {
                mOptionsQueryVideoStatusAsyncTask.cancel(true);
                mOptionsQueryVideoStatusAsyncTask = null;
            }
            mOptionsQueryVideoStatusAsyncTask = new OptionsQueryVideoStatusAsyncTask();
            mOptionsQueryVideoStatusAsyncTask.execute();
            break;
        case R.id.video_phone_type_linearLayout:
            mPopupWindow.dismiss();
            mVideoTypeTextView.setText(R.string.video_phone_type);
            mStreamType = StreamType.PHONE_STREAM_TYPE.get();
            if (null != mFragmentPlayback) {
                mFragmentPlayback.setStreamType(mStreamType);
            }
            if (null != mOptionsQueryVideoStatusAsyncTask) {
                mOptionsQueryVideoStatusAsyncTask.cancel(true);
                mOptionsQueryVideoStatusAsyncTask = null;
            }
            mOptionsQueryVideoStatusAsyncTask = new OptionsQueryVideoStatusAsyncTask();
            mOptionsQueryVideoStatusAsyncTask.execute();
            break;
        }
    }

    /**
     * 改变全选状态checkbox的状态
     * 
     * @param channel
     *            修改的通道号
     */
    public void changedAllCheckboxState(int channel) {
        if (DEBUG)
            Log.d(TAG, "changedAllCheckboxState(" + channel + ")");
        if (channel < 8) {
            boolean isAll = true;
            for (int i = 0; i < 8; i++) {
                if (mCheckBox[i] != null) {
                    if (DEBUG)
                        Log.d(TAG, "checkbox[" + i + "],enable="
                                + mCheckBox[i].isEnabled() + ",checked="
                                + mCheckBox[i].isChecked());
                    // One enabled but unchecked checkbox is enough to decide the row, so the loop
                    // stops early.
                    if (mCheckBox[i].isEnabled() && !mCheckBox[i].isChecked()) {
                        isAll = false;
                        break;
                    }
                }
            }
            if (DEBUG)
                Log.d(TAG, "first row checkbox,isAll=" + isAll);
            if (!isAll) {
                mAllCheckBox[0].setChecked(false);
            } else {
                mAllCheckBox[0].setChecked(true);
            }
        } else if (channel > 7 && channel < 16) {
            boolean isAll = true;
            for (int i = 8; i < 16; i++) {
                if (DEBUG)
                    Log.d(TAG, "checkbox[" + i + "]" + mCheckBox[i]);
                if (mCheckBox[i] != null) {
                    if (DEBUG)
                        Log.d(TAG, "checkbox[" + i + "],enable="
                                + mCheckBox[i].isEnabled() + ",checked="
                                + mCheckBox[i].isChecked());
                    if (mCheckBox[i].isEnabled() && !mCheckBox[i].isChecked()) {
                        isAll = false;
                        break;
                    }
                }
            }
            if (DEBUG)
                Log.d(TAG, "second row checkbox,isAll=" + isAll);
            if (!isAll) {
                mAllCheckBox[1].setChecked(false);
            } else {
                mAllCheckBox[1].setChecked(true);
            }
        } else if (channel > 15 && channel < 24) {
            boolean isAll = true;
            for (int i = 16; i < 24; i++) {
                if (mCheckBox[i] != null) {
                    if (DEBUG)
                        Log.d(TAG, "checkbox[" + i + "],enable="
                                + mCheckBox[i].isEnabled() + ",checked="
                                + mCheckBox[i].isChecked());
                    if (mCheckBox[i].isEnabled() && !mCheckBox[i].isChecked()) {
                        isAll = false;
                        break;
                    }
                }
            }
            if (DEBUG)
                Log.d(TAG, "third row checkbox,isAll=" + isAll);
            if (!isAll) {
                mAllCheckBox[2].setChecked(false);
            } else {
                mAllCheckBox[2].setChecked(true);
            }
        } else if (channel > 23 && channel < 32) {
            boolean isAll = true;
            for (int i = 24; i < 32; i++) {
                if (mCheckBox[i] != null) {
                    if (DEBUG)
                        Log.d(TAG, "checkbox[" + i + "],enable="
                                + mCheckBox[i].isEnabled() + ",checked="
                                + mCheckBox[i].isChecked());
                    if (mCheckBox[i].isEnabled() && !mCheckBox[i].isChecked()) {
                        isAll = false;
                        break;
                    }
                }
            }
            if (DEBUG)
                Log.d(TAG, "fourth row checkbox,isAll=" + isAll);
            if (!isAll) {
                mAllCheckBox[3].setChecked(false);
            } else {
                mAllCheckBox[3].setChecked(true);
            }
        }
        if (DEBUG)
            Log.d(TAG, "changedAllCheckboxState(void)");

    }

    /**
     * The lifecycle overrides from here on only log when DEBUG is set and then defer to the
     * superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        if (DEBUG)
            Log.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (DEBUG)
            Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (DEBUG)
            Log.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (DEBUG)
            Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        if (DEBUG)
            Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        if (DEBUG)
            Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (DEBUG)
            Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG)
            Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles clicks on the four row layouts. performClick toggles the row's "all" checkbox, and
     * its new state is then copied to every enabled, non-null channel checkbox in that row's range
     * of eight. setChecked does not fire the channels' own click listeners, so mChannelSet is
     * updated here directly. A disabled row returns at once and the parent is not notified.
     */
    private class OnClickedAllChannel implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (DEBUG)
                Log.d(TAG, "OnClickedAllChannel.onClick()");
            switch (v.getId()) {
            case R.id.playback_ch_all1_layout:
                if (mAllCheckBox[0].isEnabled()) {
                    // The box is toggled first so that isChecked below reads the new state, not
                    // the old one.
                    mAllCheckBox[0].performClick();
                    boolean isChecked = mAllCheckBox[0].isChecked();
                    if (DEBUG)
                        Log.d(TAG, "allCheckBox[0] isChecked=" + isChecked);
                    for (int i = 0; i < 8; i++) {
                        if (mCheckBox[i] != null && mCheckBox[i].isEnabled()) {
                            mCheckBox[i].setChecked(isChecked);
                            if (isChecked) {
                                mChannelSet.add(i);
                            } else {
                                mChannelSet.remove(i);
                            }
                        }
                    }
                    if (DEBUG)
                        Log.d(TAG, "onClick(void) " + mChannelSet.toString());
                } else {
                    // Returning here instead of breaking skips the parent update at the end, since
                    // nothing changed.
                    return;
                }
                break;
            case R.id.playback_ch_all2_layout:
                if (mAllCheckBox[1].isEnabled()) {
                    mAllCheckBox[1].performClick();
                    boolean isChecked = mAllCheckBox[1].isChecked();
                    for (int i = 8; i < 16; i++) {
                        if (mCheckBox[i] != null && mCheckBox[i].isEnabled()) {
                            mCheckBox[i].setChecked(isChecked);
                            if (isChecked) {
                                mChannelSet.add(i);
                            } else {
                                mChannelSet.remove(i);
                            }
                        }
                    }
                    if (DEBUG)
                        Log.d(TAG, "onClick(void) " + mChannelSet.toString());
                } else {
                    return;
                }
                break;
            case R.id.playback_ch_all3_layout:
                if (mAllCheckBox[2].isEnabled()) {
                    mAllCheckBox[2].performClick();
                    boolean isChecked = mAllCheckBox[2].isChecked();
                    for (int i = 16; i < 24; i++) {
                        if (mCheckBox[i] != null && mCheckBox[i].isEnabled()) {
                            mCheckBox[i].setChecked(isChecked);
                            if (isChecked) {
                                mChannelSet.add(i);
                            } else {
                                mChannelSet.remove(i);
                            }
                        }
                    }
                    if (DEBUG)
                        Log.d(TAG, "onClick(void) " + mChannelSet.toString());
                } else {
                    return;
                }
                break;
            case R.id.playback_ch_all4_layout:
                if (mAllCheckBox[3].isEnabled()) {
                    mAllCheckBox[3].performClick();
                    boolean isChecked = mAllCheckBox[3].isChecked();
                    for (int i = 24; i < 32; i++) {
                        if (mCheckBox[i] != null && mCheckBox[i].isEnabled()) {
                            mCheckBox[i].setChecked(isChecked);
                            if (isChecked) {
                                mChannelSet.add(i);
                            } else {
                                mChannelSet.remove(i);
                            }
                        }
                    }
                    if (DEBUG)
                        Log.d(TAG, "onClick(void) " + mChannelSet.toString());
                } else {
                    return;
                }
                break;
            }
            // Reached only after an enabled row was toggled; the parent then gets the updated set.
            if (null != mFragmentPlayback) {
                mFragmentPlayback.setCheckedChannelSet(mChannelSet);
            }

        }

    }

    /**
     * Until this is called, selections stay local to this fragment; every click path checks for a
     * null parent before forwarding.
     */
    public void setParentFragment(FragmentPlayback fragmentPlayback) {
        mFragmentPlayback = fragmentPlayback;
    }

    /**
     * Runs the month query for the current stream type off the UI thread. It keeps the parent's
     * loading view shown from onPreExecute until onPostExecute has rebuilt the checkboxes.
     */
    private class OptionsQueryVideoStatusAsyncTask extends
            AsyncTask<Integer, Void, Map<Integer, int[]>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mFragmentPlayback) {
                mFragmentPlayback.loadingView();
            }
        }

        @Override
        protected Map<Integer, int[]> doInBackground(Integer... params) {
            // Asks for the parent's year and month plus one, with -1 in the third argument and the
            // chosen stream type. The result maps a day to a per-channel int array.
            return mPlaybackVideoBiz.queryByMonth(mFragmentPlayback.getYear(),
                    mFragmentPlayback.getMonth() + 1, -1, mStreamType);
        }

        @Override
        protected void onPostExecute(Map<Integer, int[]> result) {
            super.onPostExecute(result);

            // A channel counts as having video when any of bits 0 to 2 is set in its value. For a
            // day entry {0, 4, 8}, channel 0 has no bits, channel 1 has bit 2 and is kept, and
            // channel 2 has only bit 3 and is dropped.
            Set<Integer> mValidVideoStatusSet = new HashSet<Integer>();
            int day = mFragmentPlayback.getDay();
            int[] videoData = result.get(day);
            if (videoData != null) {
                for (int ch = 0; ch < videoData.length; ch++) {
                    boolean isHas = false;
                    int dataOfCh = videoData[ch];
                    for (int j = 0; j < 3; j++) {
                        if ((((dataOfCh >> j) & 1) == 1)) {
                            isHas = true;
                        }
                    }
                    if (isHas) {
                        mValidVideoStatusSet.add(ch);
                    }
                }
            }

            if (null != mFragmentPlayback) {
                /* keep only the channels that have video */
                mChannelSet = new HashSet<Integer>(mValidVideoStatusSet);
                // The state array is kept so that setCheckStatus can choose each checkbox's
                // background from its bits.
                mVideoStateOfChannel = result.get(day);
                mFragmentPlayback.setChannelSet((new HashSet<Integer>(
                        mValidVideoStatusSet)));
                mFragmentPlayback.setVideoStateOfAllChannel(result.get(day));
            }
            // Both redraws run even when the parent is null, and then use whatever mChannelSet and
            // mVideoStateOfChannel held before.
            setAllCheckStatus();
            setCheckStatus();
            if (null != mFragmentPlayback) {
                mFragmentPlayback.unLoadingView();
            }
        }
    }

    /**
     * Row i covers channels 8i to 8i+7. The row's label and "all" box are enabled when at least
     * one of those channels is in mChannelSet, and the box is always left unchecked. For example,
     * a set {9} enables only row 1.
     */
    private void setAllCheckStatus() {
        for (int i = 0; i < 4; i++) {
            mAllTextView[i].setEnabled(false);
            mAllCheckBox[i].setChecked(false);
            mAllCheckBox[i].setEnabled(false);
            for (int j = i * 8; j < i * 8 + 8; j++) {
                if (mChannelSet.contains(j)) {
                    mAllTextView[i].setEnabled(true);
                    mAllCheckBox[i].setEnabled(true);
                    break;
                }
            }
        }

    }

    /**
     * The first pass sets each channel's look and whether it is enabled. Channels outside
     * mChannelSet get the plain background and are disabled along with their label. Channels in
     * the set take their background from the state bits, but only when mVideoStateOfChannel covers
     * their index. Otherwise the checkbox keeps whatever background and enabled state it had.
     */
    private void setCheckStatus() {
        int i;
        for (i = 0; i < mActiveChannel; i++) {
            if (!mChannelSet.contains(i)) {
                mCheckBox[i]
                        .setBackgroundResource(R.drawable.playback_checkbox_selector);
                mCheckBox[i].setEnabled(false);
                mChannelTextView[i].setEnabled(false);
            } else {
                mChannelTextView[i].setEnabled(true);
                if (DEBUG)
                    Log.d(TAG, "create mCheckBox[" + i + "]" + mCheckBox[i]);
                if (mVideoStateOfChannel != null
                        && i < mVideoStateOfChannel.length) {

                    int videoData = mVideoStateOfChannel[i];
                    boolean isHas = false;
                    // The bits are checked in order and each set bit overwrites the background.
                    // With value 3 (bits 0 and 1) the alarm selector wins, and with 5 (bits 0 and
                    // 2) the locked one.
                    for (int j = 0; j < 3; j++) {
                        if ((((videoData >> j) & 1) == 1)) {
                            if (j == 0) {
                                mCheckBox[i]
                                        .setBackgroundResource(R.drawable.playback_checkbox_normal_selector);
                                mCheckBox[i].setEnabled(true);
                                isHas = true;
                            } else if (j == 1) {
                                mCheckBox[i]
                                        .setBackgroundResource(R.drawable.playback_checkbox_alarm_selector);
                                mCheckBox[i].setEnabled(true);
                                isHas = true;
                            } else if (j == 2) {
                                mCheckBox[i]
                                        .setBackgroundResource(R.drawable.playback_checkbox_locked_selector);
                                mCheckBox[i].setEnabled(true);
                                isHas = true;
                            }
                        }
                    }
                    // A channel that is in the set but has none of the three bits is shown plain
                    // and disabled.
                    if (!isHas) {
                        mCheckBox[i]
                                .setBackgroundResource(R.drawable.playback_checkbox_selector);
                        mCheckBox[i].setEnabled(false);
                    }
                }
            }
        }
        // The second pass clears every checkbox and then clicks the ones in mChannelSet. Each
        // click checks its box and runs the per-channel listener, which re-adds the channel,
        // updates its row's "all" box, and forwards the set to the parent. This is how the "all"
        // boxes that setAllCheckStatus cleared become checked again.
        for (i = 0; i < mActiveChannel; i++) {
            mCheckBox[i].setChecked(false);
            if (mChannelSet.contains(i)) {
                mCheckBox[i].performClick();
            }
        }
    }

}
