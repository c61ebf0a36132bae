/*
 * Shows one of five device status views in a single table: current faults, past faults, server
 * connections, IO/ACC/pulse status, or live OBD and axis readings. Clicking a selector text view
 * sets mCurrentState and starts a QueryRealtimeFaultAsyncTask. The task queries profilebiz on a
 * background executor, then on the UI thread clears the table and rebuilds the rows for
 * mCurrentState, padding with blank rows up to seven. A Timer repeats the query every minute while
 * the current-fault or server view is selected. As a registered IOTC listener, the fragment also
 * takes pushed IO, OBD and axis data and applies it when the matching view is showing; the field
 * count tracks rows added since the last reset.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.ServerState;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.herocms.mdvr.direct.R;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.entity.V5FaultChannelEntity;
import com.prirotor.mdvr.direct.entity.V5FaultChildEntity;
import com.prirotor.mdvr.direct.entity.V5FaultEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;
import com.prirotor.mdvr.direct.entity.V5FaultStorageEntity;
import com.prirotor.mdvr.direct.util.RegexUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the five selector views and as an IOTC listener. Every listener
 * callback returns 0, and only receiveIOStatusInfo, receiveOBDInfo and receiveX6Info change what
 * is displayed.
 */
public class FragmentDeviceBaseInfo extends Fragment implements View.OnClickListener,IRegisterIOTCListener{
    /**
     * Gates the Log.d calls only; the Log.v calls in doInBackground and the stack traces printed
     * in catch blocks run regardless.
     */
    private final static boolean DEBUG=true;
    private final static String TAG="FragmentDeviceBaseInfo";

    /**
     * The selector views work like tabs: onClick gives the chosen one the default text color and
     * the other four the half-transparent color.
     */
    private TextView mRealtimeFaultTextView;
    private TextView mHistoryFaultTextView;
    private TextView mServerStatusTextView;
    private TextView mIOStatusTextView;
    private TextView mOBDDataTextView;

    /**
     * These values serve both as the displayed state and as the single AsyncTask parameter, so
     * doInBackground picks its query from the same numbers onPostExecute uses to pick its
     * rendering.
     */
    private final static int REALTIME=0;
    private final static int HISTORY=1;
    private final static int SERVER=2;
    private final static int IOINTERFACE=3;
    private final static int OBDDATA=4;
    /**
     * Starts as REALTIME, so the timer's first tick right after onCreateView loads current faults.
     * It is read on the Timer thread and in listener callbacks as well as on the UI thread.
     */
    private int mCurrentState=REALTIME;

    /**
     * Every view is rebuilt inside this one table; resetViewValue empties it before each rebuild.
     */
    private TableLayout mTableLayout;

    /**
     * Number of rows added since the last resetViewValue. Its parity picks each row's background
     * so stripes alternate across sections, and fillItem pads the table up to 7 rows from it.
     * Server blocks add 5 each, and the OBD view sets it straight to 15.
     */
    private int count;

    /**
     * Filled by doInBackground on the executor thread and read by onPostExecute on the UI thread.
     * A null report leaves the fault views empty apart from padding.
     */
    private V5FaultReportEntity mV5FaultReportEntity;
    private ServerState[] mServerState;
    /**
     * Raw IO query result; only element 0 is parsed, as a JSON object.
     */
    private String[] mIOStatusInfo;



    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private Timer mRealTimeStateTimer;
    /**
     * Timer period in milliseconds: 60 * 1000 = 60000, one refresh per minute.
     */
    private final int PERIOD=60*1000;

    /**
     * At most one task is referenced at a time. Every place that starts a task first cancels the
     * previous one with interruption and drops its reference.
     */
    private QueryRealtimeFaultAsyncTask mQueryRealtimeFaultAsyncTask;

    /**
     * If it is a FragmentProfile, the task calls its load() before querying and unLoad() after the
     * results arrive.
     */
    private Fragment mParentFragment;

    /**
     * Carries out every device query used here and turns the device's OBD switch on and off.
     */
    private IProfilebiz profilebiz=new ProfileImpl();

    /**
     * Zero-based video channel mapped to the set of fault ids reported on it. A TreeMap keeps
     * channels in ascending order when rows are built.
     */
    private Map<Integer,Set<Integer>> mVideoFaultMap=new TreeMap<Integer,Set<Integer>>();

    /**
     * Storage key (type << 4 | index) mapped to fault ids. The TreeMap orders by type first, then
     * index: type 0 index 3 (key 3) comes before type 2 index 1 (key 33).
     */
    private Map<Integer,Set<Integer>> mStorageFaultMap=new TreeMap<Integer,Set<Integer>>();

    /**
     * Holds fault ids 1 and 2 when they appear in the report, so each id appears at most once.
     */
    private Set<Integer> mGpsSet=new HashSet<Integer>();

    /**
     * The IO, ACC and pulse fields are parsed by doInBackground for the IO view and handed to
     * setIOStatus in onPostExecute.
     */
    private IOInfo[] mIOInfoList;

    private AccInfo mAccInfo;

    private PluseInfo mPluseInfo;

    /**
     * Neither parameter is stored; the result is a plain instance with no arguments bundle.
     */
    public static FragmentDeviceBaseInfo newInstance(String param1, String param2) {
        FragmentDeviceBaseInfo fragment = new FragmentDeviceBaseInfo();
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentDeviceBaseInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.device_profile_base_info, container, false);
        mTableLayout=(TableLayout) v.findViewById(R.id.base_info_tablelayout);
        // Kept so rows can be inflated later, in onPostExecute and listener callbacks, long after
        // onCreateView returns.
        mLayoutInflater=LayoutInflater.from(getActivity());

        mRealtimeFaultTextView=(TextView) v.findViewById(R.id.base_info_fault_current_hyperlink);
        mRealtimeFaultTextView.setOnClickListener(this);
        mHistoryFaultTextView=(TextView) v.findViewById(R.id.base_info_fault_history_hyperlink);
        mHistoryFaultTextView.setOnClickListener(this);
        mServerStatusTextView=(TextView) v.findViewById(R.id.base_info_server_hyperlink);
        mServerStatusTextView.setOnClickListener(this);
        mIOStatusTextView=(TextView) v.findViewById(R.id.base_info_io_hyperlink);
        mIOStatusTextView.setOnClickListener(this);
        mOBDDataTextView=(TextView) v.findViewById(R.id.base_info_obd_hyperlink);
        mOBDDataTextView.setOnClickListener(this);

        // Scheduled with no initial delay, so the first query for the starting REALTIME state
        // begins as soon as the view exists.
        startupRealtimeStateTimer();
        // Registration lasts as long as the view; onDestroyView unregisters it, so pushed data
        // stops once the table is gone.
        BaseBiz.registerIOTCListener(this);
        return v;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.base_info_fault_current_hyperlink:
                // The OBD branch of doInBackground turns the device's OBD switch on, so it must be
                // turned off whenever another view takes over.
                if(mCurrentState==OBDDATA){
                    profilebiz.setOBDSwitch(false);
                }
                mCurrentState=REALTIME;
                mRealtimeFaultTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
                mHistoryFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                // cancel(true) interrupts a running doInBackground, and a cancelled AsyncTask
                // skips onPostExecute. Results of the previous view are therefore not drawn over
                // the new one.
                if(mQueryRealtimeFaultAsyncTask!=null){
                    mQueryRealtimeFaultAsyncTask.cancel(true);
                    mQueryRealtimeFaultAsyncTask=null;
                }
                mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                // Runs on the executor returned by BaseBiz.getMultiExe() instead of AsyncTask's
                // default serial executor.
                mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), REALTIME);
                break;
            case R.id.base_info_fault_history_hyperlink:
                if(mCurrentState==OBDDATA){
                    profilebiz.setOBDSwitch(false);
                }
                mCurrentState=HISTORY;
                mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mHistoryFaultTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
                mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                if(mQueryRealtimeFaultAsyncTask!=null){
                    mQueryRealtimeFaultAsyncTask.cancel(true);
                    mQueryRealtimeFaultAsyncTask=null;
                }
                mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), HISTORY);
                break;
            case R.id.base_info_server_hyperlink:
                if(mCurrentState==OBDDATA){
                    profilebiz.setOBDSwitch(false);
                }
                mCurrentState=SERVER;
                mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mHistoryFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mServerStatusTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
                mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                if(mQueryRealtimeFaultAsyncTask!=null){
                    mQueryRealtimeFaultAsyncTask.cancel(true);
                    mQueryRealtimeFaultAsyncTask=null;
                }
                mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SERVER);
                break;
            case R.id.base_info_io_hyperlink:
                if(mCurrentState==OBDDATA){
                    profilebiz.setOBDSwitch(false);
                }
                mCurrentState=IOINTERFACE;
                mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mHistoryFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                mIOStatusTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
                mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                if(mQueryRealtimeFaultAsyncTask!=null){
                    mQueryRealtimeFaultAsyncTask.cancel(true);
                    mQueryRealtimeFaultAsyncTask=null;
                }
                mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), IOINTERFACE);
                break;
            case R.id.base_info_obd_hyperlink:
                // A click on the already selected OBD tab does nothing, so the switch is not sent
                // again and the live rows are not rebuilt to zero.
                if(mCurrentState!=OBDDATA){
                    mCurrentState=OBDDATA;
                    mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                    mHistoryFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                    mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                    mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                    mOBDDataTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
                    if(mQueryRealtimeFaultAsyncTask!=null){
                        mQueryRealtimeFaultAsyncTask.cancel(true);
                        mQueryRealtimeFaultAsyncTask=null;
                    }
                    mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                    mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), OBDDATA);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy(){
        if(DEBUG){
            Log.d(TAG,"onDestroy()");
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        if(DEBUG){
            Log.d(TAG,"onDestroyView()");
        }
        super.onDestroyView();
        if(mCurrentState==OBDDATA){
            profilebiz.setOBDSwitch(false);
        }
        if(mQueryRealtimeFaultAsyncTask!=null){
            // The result tells whether cancellation took effect; it is false if the task had
            // already finished.
            boolean isCancel=mQueryRealtimeFaultAsyncTask.cancel(true);
            if(DEBUG){
                Log.d(TAG, "isCancel="+isCancel);
            }
            mQueryRealtimeFaultAsyncTask=null;
        }
        shutdownRealtimeStateTimer();
        BaseBiz.unregisterIOTCListener(this);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext=activity;
        mMainActivity=(MainActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext=null;
    }

    /**
     * Must be called before a query runs for the load()/unLoad() calls on the parent to happen;
     * otherwise the instanceof checks fail and are skipped.
     */
    public void setParentFragment(Fragment parent){
        mParentFragment=parent;
    }

    /**
     * Returns the positions of the set bits in ascending order, from 0 to 31. For example 11
     * (binary 1011) gives [0, 1, 3], 0 gives an empty list, and any negative value includes 31.
     */
    public List<Integer> bit2DeviceList(int bit){
        if(DEBUG){
            Log.d(TAG,"bit2DeviceList("+bit+")");
        }
        List<Integer> list=new ArrayList<Integer>();
        int pin=-1;
        for(int i=0;i<32;i++){
            // The shift carries the sign bit along, but the mask with 1 keeps only bit i, so
            // negative inputs decode correctly.
            pin = (bit >> i) & 0x1;
            if(pin==1){
                list.add(i);
            }
        }
        if(DEBUG){
            Log.d(TAG,"bit2DeviceList(void) list="+list);
        }
        return list;
    }

    /**
     * Adds every fault in mV5FaultReportEntity to the GPS set, the video map and the storage map.
     * The caller must check that the report is non-null. The collections only grow here;
     * resetViewValue, called first in onPostExecute, empties them before each parse.
     */
    public void parseFault(){
        V5FaultEntity[] v5FaultArray=mV5FaultReportEntity.v5FaultArray;
        if(v5FaultArray!=null){

            List<Integer> chList;
            Set<Integer> faultCaseList;
            int storage;
            for (int i = 0; i < v5FaultArray.length; i++) {
                V5FaultEntity v5FaultEntity=v5FaultArray[i];
                // Ids 1 and 2 are also recorded as GPS faults. The same fault still goes into the
                // video and storage maps if it has channel or storage children.
                if(v5FaultEntity.faultId==1||v5FaultEntity.faultId==2){
                    mGpsSet.add(v5FaultEntity.faultId);
                }
                V5FaultChildEntity v5FaultChildEntity=v5FaultEntity.v5FaultChildEntity;
                if(v5FaultChildEntity!=null){
                    V5FaultChannelEntity v5FaultChannelEntity=v5FaultChildEntity.v5FaultChannelEntity;
                    if(v5FaultChannelEntity!=null){
                        // A channel counts only if it is set in both mask and bit. For example
                        // mask 0111 and bit 0101 give 0101, which is channels [0, 2].
                        chList=bit2DeviceList(v5FaultChannelEntity.channelMask&v5FaultChannelEntity.channelBit);
                        for (int ch : chList) {
                            // Get-or-create: a new set is made for a channel seen for the first
                            // time. Because the value is a set, a fault repeated on the same
                            // channel is stored once.
                            faultCaseList=mVideoFaultMap.get(ch);
                            if(faultCaseList==null){
                                faultCaseList=new HashSet<Integer>();
                            }
                            faultCaseList.add(v5FaultEntity.faultId);
                            mVideoFaultMap.put(ch,faultCaseList);
                        }
                    }

                    V5FaultStorageEntity[]v5FaultStorageEntityArray = v5FaultChildEntity.v5FaultStorageEntityArray;
                    if(v5FaultStorageEntityArray!=null){
                        for (int j=0;j<v5FaultStorageEntityArray.length;j++) {
                            V5FaultStorageEntity v5FaultStorageEntity=v5FaultStorageEntityArray[j];
                            int index=v5FaultStorageEntity.index;
                            int type=v5FaultStorageEntity.type;
                            // key: storage type in the upper bits, index in the lowest 4 bits
                            storage=type<<4|index;
                            // For example type 2 and index 1 give key 0x21 = 33. The key decodes
                            // back correctly only while the index fits in 4 bits (0 to 15).
                            faultCaseList=mStorageFaultMap.get(storage);
                            if(faultCaseList==null){
                                faultCaseList=new HashSet<Integer>();
                            }
                            faultCaseList.add(v5FaultEntity.faultId);
                            mStorageFaultMap.put(storage, faultCaseList);
                        }
                    }

                }
            }

        }
    }

    /**
     * Adds one row for each (storage, fault) pair, in key order. The section header goes only on
     * the table's first storage row. Each row gets a device label and the fault text. Types 0, 1
     * and 2 are labelled hard disk, flash card and SD card. Any other type still adds a row and
     * counts it, but with empty name and value.
     */
    public void setStorageFault(){
        if(DEBUG){
            Log.d(TAG,"setStorageFault() mStorageFaultMap="+mStorageFaultMap);
        }
        boolean first=true;
        for (Map.Entry<Integer,Set<Integer>> entry : mStorageFaultMap.entrySet()) {
            int storage = entry.getKey();
            Set<Integer> causeSet=entry.getValue();
            // Inflated once per entry before the fault loop; this row serves the entry's first
            // fault. Sets are created only when an id is added, so none is empty and this row is
            // always used.
            TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            // count is not reset between the video, storage and GPS sections, so the stripes
            // continue unbroken from one section to the next.
            if(count%2==0){
                childView.setBackgroundResource(R.drawable.profile_text_item_bg);
            }else{
                childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            }
            TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
            TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
            TextView baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
            // first is local to this method, so only the first storage row gets the section
            // header, whatever the video section added before it.
            if(first){
                first=false;
                baseInfoTypeTextView.setText(R.string.hard_disk_fault);
            }
            boolean flag=true;
            for (int cause : causeSet) {
                if(flag){
                    flag=false;
                    // Reverses the key packing from parseFault. For example 33 decodes to index 1
                    // and type 2, shown as SD card 2 because the label adds one to the index.
                    int index=storage&0xf;
                    int type=storage>>4;
                    if(type==0){
                        // With no context (after onDetach) the text is left empty, but the row is
                        // still added and counted below.
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.hard_disk)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }else if(type==2){
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.sd_card)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }else if(type==1){
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.flash_card)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }
                    // Rows are added to the table and counted even when no branch set their text.
                    mTableLayout.addView(childView);
                    count++;
                }else{
                    // Later faults of the same device get a fresh row with the same label, so
                    // every row names its device.
                    childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                    if(count%2==0){
                        childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                    }else{
                        childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                    }
                    baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                    baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                    baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                    int index=storage&0xf;
                    int type=storage>>4;
                    if(type==0){
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.hard_disk)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }else if(type==2){
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.sd_card)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }else if(type==1){
                        if(mContext!=null){
                            baseInfoNameTextView.setText(getResources().getString(R.string.flash_card)+" "+(index+1));
                            baseInfoValueTextView.setText(getFaultResourceId(cause));
                        }
                    }
                    mTableLayout.addView(childView);
                    count++;
                }
            }

        }
        if(DEBUG){
            Log.d(TAG,"setStorageFault(void)");
        }
    }

    /**
     * Does nothing at all when mContext is null. Otherwise it adds one row per (channel, fault)
     * pair in ascending channel order. Faults within a channel follow the iteration order of their
     * HashSet.
     */
    public void setVideoFault(){
        if(DEBUG){
            Log.d(TAG,"setVideoFault() mVideoFaultMap="+mVideoFaultMap);
        }
        boolean first=true;
        if(mContext!=null){
            for (Map.Entry<Integer,Set<Integer>> entry : mVideoFaultMap.entrySet()) {
                // Inflated before the fault loop and used for the channel's first fault; the set
                // is never empty, so the row is always added.
                TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                if(count%2==0){
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                }else{
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                }
                TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                TextView baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                // Only the table's first video row carries the section header.
                if(first){
                    first=false;
                    baseInfoTypeTextView.setText(R.string.videotape_fault);
                }
                int ch=entry.getKey();
                Set<Integer> causeSet=entry.getValue();
                boolean flag=true;
                for (int cause : causeSet) {
                    if(flag){
                        flag=false;
                        // The label has no separator before the number: channel 0 is shown as the
                        // channel string followed directly by 1, unlike the storage labels, which
                        // put a space before the number.
                        baseInfoNameTextView.setText(getResources().getString(R.string.channel)+""+(ch+1));
                        baseInfoValueTextView.setText(getFaultResourceId(cause));
                        mTableLayout.addView(childView);
                        count++;
                    }else{
                        // A channel's second and later faults get rows with only the fault text;
                        // the name column stays blank under the channel's first row.
                        childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                        if(count%2==0){
                            childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                        }else{
                            childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                        }
                        baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                        baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                        baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                        baseInfoValueTextView.setText(getFaultResourceId(cause));
                        mTableLayout.addView(childView);
                        count++;
                    }
                }

            }
        }
        if(DEBUG){
            Log.d(TAG,"setVideoFault(void)");
        }
    }

    /**
     * Adds one row per id in mGpsSet, so at most two rows (ids 1 and 2), under a header on the
     * first row. Does nothing when mContext is null.
     */
    public void setGpsFualt(){
        if(DEBUG){
            Log.d(TAG,"setGpsFualt() mGpsSet="+mGpsSet);
        }
        boolean first=true;
        if(mContext!=null){
            for (int cause : mGpsSet) {
                TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                if(count%2==0){
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                }else{
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                }
                TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                TextView baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                if(first){
                    first=false;
                    baseInfoTypeTextView.setText(R.string.gps_fault);
                }
                // flag is set to true just before the test, so every GPS row takes this first
                // branch: blank name, fault text as value.
                boolean flag=true;
                if(flag){
                    flag=false;
                    baseInfoNameTextView.setText("");
                    baseInfoValueTextView.setText(getFaultResourceId(cause));
                    mTableLayout.addView(childView);
                    count++;
                }else{
                    childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                    if(count%2==0){
                        childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                    }else{
                        childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                    }
                    baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                    baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                    baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                    baseInfoNameTextView.setText(getFaultResourceId(cause));
                    mTableLayout.addView(childView);
                    count++;
                }

            }
        }
        if(DEBUG){
            Log.d(TAG,"setGpsFualt(void)");
        }
    }

    /**
     * Maps fault ids 1 to 8 to their string resources. Any other id, such as 0 or 9, gives the
     * unknown string. The int is passed to TextView.setText(int), which resolves the resource.
     */
    public int getFaultResourceId(int number){
        int resId;
        switch (number) {
            case 1:
                resId=R.string.fault_1;
                break;
            case 2:
                resId=R.string.fault_2;
                break;
            case 3:
                resId=R.string.fault_3;
                break;
            case 4:
                resId=R.string.fault_4;
                break;
            case 5:
                resId=R.string.fault_5;
                break;
            case 6:
                resId=R.string.fault_6;
                break;
            case 7:
                resId=R.string.fault_7;
                break;
            case 8:
                resId=R.string.fault_8;
                break;
            default:
                resId=R.string.unknown;
                break;
        }
        return resId;
    }

    /**
     * Builds one block per server entry whose nE is 1; null entries and entries with any other nE
     * are skipped. Callers must check that mServerState is non-null before calling.
     */
    public void setServerStatus(){
        TableLayout childView;
        int i=0;
        for (ServerState mServerStateItem : mServerState) {
            // i goes up before the skip checks, so it is the entry's 1-based position in the
            // array. The third entry is labelled 3 even when the second is skipped, and the
            // even/odd layout follows that position too.
            i++;
            if(mServerStateItem!=null){
                if(mServerStateItem.nE==1){
                    if(DEBUG){
                        Log.d(TAG, "setServerStatus.["+i+"]"
                                +"\nsetServerStatus.["+i+"].nCS="+mServerStateItem.nCS
                                +"\nsetServerStatus.["+i+"].nM="+mServerStateItem.nM
                                +"\nsetServerStatus.["+i+"].nCPT="+mServerStateItem.nCPT
                                +"\nsetServerStatus.["+i+"].addr="+mServerStateItem.addr);
                    }
                    // Even and odd positions use separate layouts, which take the place of the
                    // per-row background alternation used elsewhere.
                    if(i%2==0){
                        childView=(TableLayout)mLayoutInflater.inflate(R.layout.device_profile_base_info_server_item_even,null,false);
                    }else{
                        childView=(TableLayout)mLayoutInflater.inflate(R.layout.device_profile_base_info_server_item,null,false);
                    }
                    TextView baseInfoServerType=(TextView)childView.findViewById(R.id.base_info_server_type);
                    TextView baseInfoServerStatus=(TextView)childView.findViewById(R.id.base_info_server_status);
                    TextView baseInfoServerNetType=(TextView)childView.findViewById(R.id.base_info_server_net_type);
                    TextView baseInfoServerProtocolType=(TextView)childView.findViewById(R.id.base_info_server_protocol_type);
                    TextView baseInfoServerRegAddress=(TextView)childView.findViewById(R.id.base_info_server_reg_address);
                    TextView baseInfoServerPortNumber=(TextView)childView.findViewById(R.id.base_info_server_port_number);
                    baseInfoServerType.setText(getResources().getString(R.string.server_type)+" "+i);
                    // Any non-positive nCS counts as disconnected and any positive value as
                    // connected.
                    if(mServerStateItem.nCS==0||mServerStateItem.nCS<0){
                        baseInfoServerStatus.setText(getResources().getString(R.string.server_disconnected));
                    }else{
                        baseInfoServerStatus.setText(getResources().getString(R.string.server_connected));
                    }
                    // nM values 0 to 4 pick the network module text; any other value leaves the
                    // layout's default text in place.
                    if(mServerStateItem.nM==0){
                        baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_wired_module));
                    }else if(mServerStateItem.nM==1){
                        baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_wifi_module));
                    }else if(mServerStateItem.nM==2){
                        baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_three_g_module));
                    }else if(mServerStateItem.nM==3){
                        baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_four_g_module));
                    }else if(mServerStateItem.nM==4){
                        baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_adaptive_module));
                    }
                    // nCPT values 0 to 4 pick the protocol text; other values leave the default
                    // text. getActivity() is used to reach the application object.
                    if(mServerStateItem.nCPT==0){
                        MyApp app=((MyApp)getActivity().getApplication());
                        if(app.getDeviceModel()!=null&&app.getDeviceModel().indexOf("04.324")!=-1){
                            baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_hwvms));
                        }else{
                            baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_hwvms));
                        }
                    }else if(mServerStateItem.nCPT==1){
                        baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_zhida));
                    }else if(mServerStateItem.nCPT==2){
                        baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_808));
                    }else if(mServerStateItem.nCPT==3){
                        baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_yunwei));
                    }else if(mServerStateItem.nCPT==4){
                        baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_iccard));
                    }
                    // addr is split on ':' and used only when it yields exactly two parts, such as
                    // "host:port". A value with no colon or with several colons shows neither host
                    // nor port.
                    if(mServerStateItem.addr!=null){
                        String[] ipAddrPort=mServerStateItem.addr.split(":");
                        if(ipAddrPort.length==2){
                            // The host is shown only if RegexUtil.matchIpForRegex returns true for
                            // it; otherwise that cell keeps its default text.
                            if(RegexUtil.matchIpForRegex(ipAddrPort[0])){
                                baseInfoServerRegAddress.setText(ipAddrPort[0]);
                            }
                            // The port is shown only if it parses as an integer. A value like
                            // "80a" throws NumberFormatException, which is logged, and the port
                            // cell is left unset.
                            try{
                                Integer.valueOf(ipAddrPort[1]);
                                baseInfoServerPortNumber.setText(ipAddrPort[1]);
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    mTableLayout.addView(childView);
                    // Each server block counts as five rows. With one server count becomes 5 and
                    // fillItem adds 2 blank rows; with two or more servers count is at least 10
                    // and no padding is added.
                    count+=5;
                }
            }
        }
    }

    /**
     * Rebuilds the whole IO view on the UI thread, from onPostExecute and from pushed
     * receiveIOStatusInfo data alike. Activity.runOnUiThread runs the block at once when already
     * on the UI thread, so from onPostExecute the rows and count are in place before fillItem
     * runs. A pushed update clears the table and rebuilds it without the blank padding rows.
     */
    public void setIOStatus(final IOInfo[] ioInfo,final AccInfo accInfo,final PluseInfo pluseInfo){
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Clears the table and count so each update replaces the previous IO rows instead
                // of adding to them.
                resetViewValue();
                TextView baseInfoValueTextView;
                if(ioInfo!=null){
                    // Null entries are skipped. Each non-null entry adds two rows: a status row
                    // and then a use-or-name row. For example 3 IO entries plus ACC and pulse give
                    // 8 rows, so no padding follows.
                    for(int i=0;i<ioInfo.length;i++){
                        if(ioInfo[i]!=null){
                            if(DEBUG){
                                Log.d(TAG, "ioInfo["+i+"].status="+ioInfo[i].status+" ioInfo["+i+"].use="+ioInfo[i].use);
                            }
                            TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                            childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                            TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                            TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                            baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                            baseInfoTypeTextView.setText(getResources().getString(R.string.io)+" "+(i+1));
                            baseInfoNameTextView.setText(getResources().getString(R.string.io_status_status));
                            // Status -1 means not acquired, 0 means low, and any other value means
                            // high. Only high is drawn in the execute_failed color; the other two
                            // are half-transparent.
                            if(ioInfo[i].status==-1){
                                baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
                                baseInfoValueTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                            }else if(ioInfo[i].status==0){
                                baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_low));
                                baseInfoValueTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
                            }else{
                                baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_hight));
                                baseInfoValueTextView.setTextColor(getResources().getColor(R.color.execute_failed));
                            }
                            mTableLayout.addView(childView);
                            childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                            childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                            baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                            baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                            baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                            // This overrides the background set two lines above, so every IO
                            // entry's second row ends up with profile_text_item_bg.
                            childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                            baseInfoTypeTextView.setText("");
                            // Use 0 shows the entry's name, with an empty name shown as not
                            // acquired. Any other use shows its text from getIOUseResourceId.
                            if(ioInfo[i].use==0){
                                baseInfoNameTextView.setText(getResources().getString(R.string.io_status_name));
                                if("".equals(ioInfo[i].name)){
                                    baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
                                }else{
                                    baseInfoValueTextView.setText(ioInfo[i].name);
                                }
                            }else{
                                baseInfoNameTextView.setText(getResources().getString(R.string.io_status_use));
                                baseInfoValueTextView.setText(getIOUseResourceId(ioInfo[i].use));
                            }
                            mTableLayout.addView(childView);
                            count+=2;
                        }
                    }
                }

                if(accInfo!=null){
                    if(DEBUG){
                        Log.d(TAG, "accInfo.nAcc="+accInfo.nAcc);
                    }
                    TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                    TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                    TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                    baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                    baseInfoTypeTextView.setText(getResources().getString(R.string.acc));
                    baseInfoNameTextView.setText(getResources().getString(R.string.acc_status));
                    // nAcc -1 is not acquired, 1 is on, and every other value is off.
                    if(accInfo.nAcc==-1){
                        baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
                    }else if(accInfo.nAcc==1){
                        baseInfoValueTextView.setText(getResources().getString(R.string.acc_status_on));
                    }else{
                        baseInfoValueTextView.setText(getResources().getString(R.string.acc_status_off));
                    }
                    mTableLayout.addView(childView);
                    count++;
                }

                if(pluseInfo!=null){
                    if(DEBUG){
                        Log.d(TAG, "pluseInfo.nCount="+pluseInfo.nCount);
                    }
                    TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                    TextView baseInfoTypeTextView=(TextView)childView.findViewById(R.id.base_info_type);
                    TextView baseInfoNameTextView=(TextView)childView.findViewById(R.id.base_info_name);
                    baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                    baseInfoTypeTextView.setText(getResources().getString(R.string.pulse));
                    baseInfoNameTextView.setText(getResources().getString(R.string.pulse_count));
                    // A count of -1 is shown as not acquired; any other value is shown as the
                    // number itself.
                    if(pluseInfo.nCount==-1){
                        baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
                    }else{
                        baseInfoValueTextView.setText(pluseInfo.nCount+"");
                    }
                    mTableLayout.addView(childView);
                    count++;
                }
            }
        });
    }

    /**
     * Null until the OBD view has been built once, so setOBDData does nothing before then. It is
     * not cleared when another view is chosen; the listener callbacks only call setOBDData while
     * mCurrentState is OBDDATA.
     */
    private OBDDataView mOBDDataView;

    /**
     * Updates the text of the existing OBD rows in place on the UI thread instead of rebuilding
     * the table. Each raw value is divided by 100.0, so a speed field of 4525 shows as 45.25
     * followed by the speed unit. Either argument may be null, and then only the other group of
     * rows changes.
     */
    public void setOBDData(final OBDInfo obdInfo,final X6Info x6Info){
        if(mOBDDataView!=null){
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if(obdInfo!=null){
                        mOBDDataView.mOBDValueTextViewS.setText(obdInfo.S/100.0+" "+getResources().getString(R.string.obd_unit_speed));
                        mOBDDataView.mOBDValueTextViewR.setText(obdInfo.R/100.0+" "+getResources().getString(R.string.obd_unit_rotation));
                        mOBDDataView.mOBDValueTextViewWT.setText(obdInfo.WT/100.0+" "+getResources().getString(R.string.obd_unit_temperature));
                        mOBDDataView.mOBDValueTextViewT.setText(obdInfo.T/100.0+" "+getResources().getString(R.string.obd_unit_distance));
                        mOBDDataView.mOBDValueTextViewTY.setText(obdInfo.TY/100.0+" "+getResources().getString(R.string.obd_unit_oil));
                        mOBDDataView.mOBDValueTextViewDL.setText(obdInfo.DL/100.0+" "+getResources().getString(R.string.obd_unit_distance));
                        mOBDDataView.mOBDValueTextViewDY.setText(obdInfo.DY/100.0+" "+getResources().getString(R.string.obd_unit_oil));
                        // Brake 0 shows no and any positive value shows yes; a negative value
                        // leaves the previous text.
                        if(obdInfo.B==0){
                            mOBDDataView.mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_no));
                        }else if(obdInfo.B>0){
                            mOBDDataView.mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_yes));
                        }
                        // This value is scaled like the others but shown with no unit.
                        mOBDDataView.mOBDValueTextViewA.setText(obdInfo.A/100.0+"");
                    }

                    if(x6Info!=null){
                        // The axis values are scaled by 100 in the same way: X is in g and AX in
                        // rad, so an X of 98 shows as 0.98 with the g unit.
                        mOBDDataView.mZhouValueTextViewX.setText(x6Info.X/100.0+" "+getResources().getString(R.string.zhou_unit_g));
                        mOBDDataView.mZhouValueTextViewY.setText(x6Info.Y/100.0+" "+getResources().getString(R.string.zhou_unit_g));
                        mOBDDataView.mZhouValueTextViewZ.setText(x6Info.Z/100.0+" "+getResources().getString(R.string.zhou_unit_g));
                        mOBDDataView.mZhouValueTextViewAX.setText(x6Info.AX/100.0+" "+getResources().getString(R.string.zhou_unit_rad));
                        mOBDDataView.mZhouValueTextViewAY.setText(x6Info.AY/100.0+" "+getResources().getString(R.string.zhou_unit_rad));
                        mOBDDataView.mZhouValueTextViewAZ.setText(x6Info.AZ/100.0+" "+getResources().getString(R.string.zhou_unit_rad));
                    }
                }
            });
        }
    }

    /**
     * Maps use codes 0 to 22 to their string resources; any code outside that range falls back to
     * the code-0 string. setIOStatus calls it only for non-zero codes.
     */
    public int getIOUseResourceId(int number){
        int resId;
        switch (number) {
            case 0:
                resId=R.string.io_status_use_0;
                break;
            case 1:
                resId=R.string.io_status_use_1;
                break;
            case 2:
                resId=R.string.io_status_use_2;
                break;
            case 3:
                resId=R.string.io_status_use_3;
                break;
            case 4:
                resId=R.string.io_status_use_4;
                break;
            case 5:
                resId=R.string.io_status_use_5;
                break;
            case 6:
                resId=R.string.io_status_use_6;
                break;
            case 7:
                resId=R.string.io_status_use_7;
                break;
            case 8:
                resId=R.string.io_status_use_8;
                break;
            case 9:
                resId=R.string.io_status_use_9;
                break;
            case 10:
                resId=R.string.io_status_use_10;
                break;
            case 11:
                resId=R.string.io_status_use_11;
                break;
            case 12:
                resId=R.string.io_status_use_12;
                break;
            case 13:
                resId=R.string.io_status_use_13;
                break;
            case 14:
                resId=R.string.io_status_use_14;
                break;
            case 15:
                resId=R.string.io_status_use_15;
                break;
            case 16:
                resId=R.string.io_status_use_16;
                break;
            case 17:
                resId=R.string.io_status_use_17;
                break;
            case 18:
                resId=R.string.io_status_use_18;
                break;
            case 19:
                resId=R.string.io_status_use_19;
                break;
            case 20:
                resId=R.string.io_status_use_20;
                break;
            case 21:
                resId=R.string.io_status_use_21;
                break;
            case 22:
                resId=R.string.io_status_use_22;
                break;
            default:
                resId=R.string.io_status_use_0;
                break;
        }
        return resId;
    }

    /**
     * Clears the table, the row count and the three fault collections, but keeps the query results
     * (report, server states, IO fields), so onPostExecute can still render them right after
     * calling this.
     */
    private void resetViewValue(){
        mTableLayout.removeAllViews();
        count=0;
        mVideoFaultMap.clear();
        mStorageFaultMap.clear();
        mGpsSet.clear();
    }

    /**
     * Pads the table with blank rows up to 7 rows in total, continuing the stripes. For example
     * count 3 adds 4 rows (at counts 3 to 6); a count of 7 or more adds nothing.
     */
    public void fillItem(){
        if(DEBUG){
            Log.d(TAG,"fillItem() count="+count);
        }
        int fill=7-count;
        if(DEBUG){
            Log.d(TAG,"fillItem() fill="+fill);
        }
        if(fill>0){
            for(int i=0;i<fill;i++){
                TableRow childView=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
                if(count%2==0){
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg);
                }else{
                    childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                }
                TextView baseInfoValueTextView=(TextView)childView.findViewById(R.id.base_info_value);
                baseInfoValueTextView.setText("");
                mTableLayout.addView(childView);
                count++;
            }
        }
    }

    /**
     * Cancels any earlier timer before making a new one, so only one refresh timer runs per
     * fragment. Timer.schedule with delay 0 and PERIOD runs the first tick at once and then
     * roughly every 60 s, measured from each tick's start.
     */
    public void startupRealtimeStateTimer() {
        if(mRealTimeStateTimer!=null){
            mRealTimeStateTimer.cancel();
            mRealTimeStateTimer=null;
        }
        mRealTimeStateTimer=new Timer();
        mRealTimeStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. Only the current-fault and server views are
                // refreshed, so history, IO and OBD are left alone while selected.
                if(mCurrentState==REALTIME||mCurrentState==SERVER){
                    // AsyncTask must be started from the UI thread, and onClick also works on
                    // mQueryRealtimeFaultAsyncTask from there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mQueryRealtimeFaultAsyncTask!=null){
                                mQueryRealtimeFaultAsyncTask.cancel(true);
                                mQueryRealtimeFaultAsyncTask=null;
                            }
                            mQueryRealtimeFaultAsyncTask=new QueryRealtimeFaultAsyncTask();
                            // mCurrentState is read when the posted block runs, not when the tick
                            // fired, so a view switched in between is what gets queried.
                            mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mCurrentState);
                        }
                    });
                }
            }
        }, 0, PERIOD);
    }

    /**
     * Safe to call more than once; after it, no further ticks are scheduled until
     * startupRealtimeStateTimer is called again.
     */
    public void shutdownRealtimeStateTimer(){
        if(mRealTimeStateTimer!=null){
            mRealTimeStateTimer.cancel();
            mRealTimeStateTimer=null;
        }
    }

    /**
     * Runs one query in doInBackground, chosen by the state passed as its only parameter, then
     * draws in onPostExecute by whatever mCurrentState is at completion. Switching views cancels
     * the old task, which skips onPostExecute, so the two normally agree.
     */
    private class QueryRealtimeFaultAsyncTask extends AsyncTask<Integer,Void,Void>{
        
        @Override
        protected void onPreExecute(){
            if(DEBUG){
                Log.d(TAG, "onPreExecute()");
            }
            super.onPreExecute();
            if(mParentFragment instanceof FragmentProfile){
                ((FragmentProfile)mParentFragment).load();
            }
            if(DEBUG){
                Log.d(TAG, "onPreExecute(void)");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if(DEBUG){
                Log.d(TAG, "onPostExecute("+result+")");
            }
            super.onPostExecute(result);
            resetViewValue();
            if(mParentFragment instanceof FragmentProfile){
                ((FragmentProfile)mParentFragment).unLoad();
            }
            // Current and past faults share the same rendering. The call order puts video rows
            // first, then storage rows, then GPS rows.
            if(mCurrentState==REALTIME||mCurrentState==HISTORY){
                if(mV5FaultReportEntity!=null){
                    parseFault();
                    setVideoFault();
                    setStorageFault();
                    setGpsFualt();
                }
            }else if(mCurrentState==SERVER){
                if(mServerState!=null){
                    setServerStatus();
                }
            }else if(mCurrentState==IOINTERFACE){
                // Passes the fields parsed by doInBackground. setIOStatus clears the table again,
                // which is harmless because it was already empty.
                setIOStatus(mIOInfoList,mAccInfo,mPluseInfo);
            }else if(mCurrentState==OBDDATA){
                // A new OBDDataView is built on every OBD query; it creates 15 zeroed rows, and
                // later receiveOBDInfo and receiveX6Info pushes update them in place.
                mOBDDataView=new OBDDataView();
                mOBDDataView.addView();
            }
            // Runs for every state. For OBD (count 15) and for two or more servers (count 10 or
            // more) it adds no rows.
            fillItem();
            if(DEBUG){
                Log.d(TAG, "onPostExecute(void)");
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if(DEBUG){
                Log.d(TAG, "doInBackground("+params+")");
            }
            // The state constant passed to executeOnExecutor by onClick or the timer.
            int type=params[0];
            if(type==REALTIME){
                mV5FaultReportEntity=profilebiz.queryFaultReport();
            }else if(type==HISTORY){
                mV5FaultReportEntity=profilebiz.queryHistoryFaultReport();
            }else if(type==SERVER){
                mServerState=profilebiz.queryServerStatus();
                if(DEBUG){
                    Log.d(TAG, "doInBackground() mServerState="+mServerState);
                }
            }else if(type==IOINTERFACE){
                // The query is expected to return, in element 0, a JSON object like
                // {"IO":[{"S":..,"U":..,"NAME":..}], "ACC":{"A":..}, "FN":{"N":..}}. Each key
                // inside an IO entry is optional. If the query returns null, none of the IO, ACC
                // or pulse fields are changed.
                mIOStatusInfo=profilebiz.queryIOStatusInfo();
                if(mIOStatusInfo!=null){
                    if(DEBUG){
                        Log.d(TAG, "mIOStatusInfo[0]="+mIOStatusInfo[0]);
                    }
                    try{
                        JSONObject obj=new JSONObject(mIOStatusInfo[0]);
                        Log.v(TAG, "obj = "+obj.toString());
                        JSONArray IOStatusArray;
                        JSONObject io;
                        IOInfo ioinfo;
                        // Set to null before the "IO" check, so a reply without "IO" shows no IO
                        // rows rather than the previous ones.
                        mIOInfoList=null;
                        if(obj.has("IO")){
                            IOStatusArray= obj.getJSONArray("IO");
                            Log.v(TAG, "IOStatusArray.length() ="+IOStatusArray.length());
                            mIOInfoList=new IOInfo[IOStatusArray.length()];
                            for (int i = 0; i < IOStatusArray.length(); i++) {
                                ioinfo=new IOInfo();
                                io=IOStatusArray.getJSONObject(i);
                                // Any of S, U and NAME that is missing keeps the IOInfo default
                                // for that field.
                                if(io.has("S")){
                                    ioinfo.status=io.getInt("S");
                                }
                                if(io.has("U")){
                                    ioinfo.use=io.getInt("U");
                                }
                                if(io.has("NAME")){
                                    ioinfo.name=io.getString("NAME");
                                }
                                mIOInfoList[i]=ioinfo;
                            }
                        }
                        // A new AccInfo is made even without an "ACC" key; nAcc then keeps
                        // whatever AccInfo's constructor gives it.
                        mAccInfo=new AccInfo();
                        if(obj.has("ACC")){
                            JSONObject objAcc=obj.getJSONObject("ACC");
                            // getInt throws JSONException if "A" is missing. The catch below then
                            // ends parsing, and the pulse field is not rebuilt.
                            mAccInfo.nAcc=objAcc.getInt("A");
                        }
                        Log.v(TAG, "accInfo.nAcc ="+mAccInfo.nAcc);
                        mPluseInfo=new PluseInfo();
                        if(obj.has("FN")){
                            JSONObject objPluse=obj.getJSONObject("FN");
                            mPluseInfo.nCount=objPluse.getInt("N");
                        }
                        Log.v(TAG, "pluseInfo.nCount ="+mPluseInfo.nCount);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }else if(type==OBDDATA){
                // Turns on the device's OBD switch. It is turned off again when another tab is
                // clicked or the view is destroyed.
                profilebiz.setOBDSwitch(true);
            }
            if(DEBUG){
                Log.d(TAG, "doInBackground(void)");
            }
            return null;
        }

    }

    /**
     * Frame, event, transport, parameter, state, playback and sensor callbacks do nothing here and
     * return 0.
     */
    @Override
    public int receiveFrameData(int channel, int _frameType, int _length,
            int _taskType, int _frameId, long _ts) {
        return 0;
    }

    @Override
    public int receiveEventStatusInfo(int channel, int _eventType,
            int _eventStatus) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] data, int len) {
        return 0;
    }

    @Override
    public int receiveParameter(String cmd, String contents) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo stateinfo) {
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String fileName, int errCode, String timeStamp) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo sinfo) {
        return 0;
    }

    /**
     * GPS pushes are only logged; the GPS fault rows come from the fault report, not from this
     * data.
     */
    @Override
    public int receiveGPSInfo(SimpleGPSInfo gpsSimple) {
        if(DEBUG){
            Log.d(TAG, "gpsInfo="+gpsSimple);
        }
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6Info) {
        // Acts only in the OBD view; passing null for the OBD argument makes setOBDData update
        // just the axis rows.
        if(mCurrentState==OBDDATA&&x6Info!=null){
            if(DEBUG){
                Log.d(TAG, "x6Info.X="+x6Info.X+" x6Info.Y="+x6Info.Y+" x6Info.Z="+x6Info.Z
                        +" x6Info.AX="+x6Info.AX+" x6Info.AY="+x6Info.AY+" x6Info.AZ="+x6Info.AZ);
            }
            setOBDData(null, x6Info);
        }
        return 0;
    }

    /**
     * Playback, acceleration, session, punch-card and black-box callbacks do nothing here and
     * return 0.
     */
    @Override
    public int receivePBInfo(PBInfo pbInfo) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo accelInfo) {
        return 0;
    }

    @Override
    public int receiveSessionInfo(int nSID, int nErrCode, String sError) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int nEventID,
            BlackBoxGpsFrame[] blackBoxGpsFrame) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int nEventID,
            BlackBoxAccelFrame[] blackBoxAccelFrame) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int nEventID,
            BlackBoxAlarmFrame[] blackBoxAlarmFrame) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int nEventID,
            BlackBoxStateFrame[] blackBoxStateFrame) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] ioinfo, AccInfo accinfo,
            PluseInfo pluseinfo) {
        // Pushed IO data rebuilds the IO view while it is showing. It is drawn directly and does
        // not replace the fields parsed by doInBackground.
        if(mCurrentState==IOINTERFACE){
            setIOStatus(ioinfo, accinfo, pluseinfo);
        }
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo obdInfo) {
        // Acts only in the OBD view; passing null for the axis argument makes setOBDData update
        // just the OBD rows.
        if(mCurrentState==OBDDATA&&obdInfo!=null){
            if(DEBUG){
                Log.d(TAG, "obdInfo.S="+obdInfo.S+" obdInfo.R="+obdInfo.R+" obdInfo.WT="+obdInfo.WT
                        +" obdInfo.T="+obdInfo.T+" obdInfo.TY="+obdInfo.TY
                        +" obdInfo.DL="+obdInfo.DL+" obdInfo.DY="+obdInfo.DY
                        +" obdInfo.B="+obdInfo.B+" obdInfo.A="+obdInfo.A);
            }
            setOBDData(obdInfo, null);
        }
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int nHearbeat) {
        // Heartbeat pushes are ignored.
        return 0;
    }

    /**
     * Holds the row and its type, name and value views for each of the 15 OBD and axis readings,
     * named after the OBDInfo and X6Info fields they show. setOBDData can then change single
     * values without rebuilding the table.
     */
    public class OBDDataView{
        public TableRow mOBDChildViewS;
        public TextView mOBDTypeTextViewS;
        public TextView mOBDNameTextViewS;
        public TextView mOBDValueTextViewS;
        public TableRow mOBDChildViewR;
        public TextView mOBDTypeTextViewR;
        public TextView mOBDNameTextViewR;
        public TextView mOBDValueTextViewR;
        public TableRow mOBDChildViewWT;
        public TextView mOBDTypeTextViewWT;
        public TextView mOBDNameTextViewWT;
        public TextView mOBDValueTextViewWT;
        public TableRow mOBDChildViewT;
        public TextView mOBDTypeTextViewT;
        public TextView mOBDNameTextViewT;
        public TextView mOBDValueTextViewT;
        public TableRow mOBDChildViewTY;
        public TextView mOBDTypeTextViewTY;
        public TextView mOBDNameTextViewTY;
        public TextView mOBDValueTextViewTY;
        public TableRow mOBDChildViewDL;
        public TextView mOBDTypeTextViewDL;
        public TextView mOBDNameTextViewDL;
        public TextView mOBDValueTextViewDL;
        public TableRow mOBDChildViewDY;
        public TextView mOBDTypeTextViewDY;
        public TextView mOBDNameTextViewDY;
        public TextView mOBDValueTextViewDY;
        public TableRow mOBDChildViewB;
        public TextView mOBDTypeTextViewB;
        public TextView mOBDNameTextViewB;
        public TextView mOBDValueTextViewB;
        public TableRow mOBDChildViewA;
        public TextView mOBDTypeTextViewA;
        public TextView mOBDNameTextViewA;
        public TextView mOBDValueTextViewA;
        public TableRow mZhouChildViewX;
        public TextView mZhouTypeTextViewX;
        public TextView mZhouNameTextViewX;
        public TextView mZhouValueTextViewX;
        public TableRow mZhouChildViewY;
        public TextView mZhouTypeTextViewY;
        public TextView mZhouNameTextViewY;
        public TextView mZhouValueTextViewY;
        public TableRow mZhouChildViewZ;
        public TextView mZhouTypeTextViewZ;
        public TextView mZhouNameTextViewZ;
        public TextView mZhouValueTextViewZ;
        public TableRow mZhouChildViewAX;
        public TextView mZhouTypeTextViewAX;
        public TextView mZhouNameTextViewAX;
        public TextView mZhouValueTextViewAX;
        public TableRow mZhouChildViewAY;
        public TextView mZhouTypeTextViewAY;
        public TextView mZhouNameTextViewAY;
        public TextView mZhouValueTextViewAY;
        public TableRow mZhouChildViewAZ;
        public TextView mZhouTypeTextViewAZ;
        public TextView mZhouNameTextViewAZ;
        public TextView mZhouValueTextViewAZ;

        /**
         * Clears the table, then adds 9 OBD rows followed by 6 axis rows in a fixed order, with
         * backgrounds alternating from profile_text_item_bg. Every value starts at 0.0 with its
         * unit and brake starts at no. Only the first row of each group carries the group header.
         */
        public void addView(){
            resetViewValue();

            mOBDChildViewS=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewS.setBackgroundResource(R.drawable.profile_text_item_bg);
            mOBDTypeTextViewS=(TextView)mOBDChildViewS.findViewById(R.id.base_info_type);
            mOBDNameTextViewS=(TextView)mOBDChildViewS.findViewById(R.id.base_info_name);
            mOBDValueTextViewS=(TextView)mOBDChildViewS.findViewById(R.id.base_info_value);
            mOBDTypeTextViewS.setText(getResources().getString(R.string.obd));
            mOBDNameTextViewS.setText(getResources().getString(R.string.obd_S));
            mOBDValueTextViewS.setText(0.0+" "+getResources().getString(R.string.obd_unit_speed));
            mTableLayout.addView(mOBDChildViewS);
            mOBDChildViewR=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewR.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mOBDTypeTextViewR=(TextView)mOBDChildViewR.findViewById(R.id.base_info_type);
            mOBDNameTextViewR=(TextView)mOBDChildViewR.findViewById(R.id.base_info_name);
            mOBDValueTextViewR=(TextView)mOBDChildViewR.findViewById(R.id.base_info_value);
            mOBDTypeTextViewR.setText("");
            mOBDNameTextViewR.setText(getResources().getString(R.string.obd_R));
            mOBDValueTextViewR.setText(0.0+" "+getResources().getString(R.string.obd_unit_rotation));
            mTableLayout.addView(mOBDChildViewR);
            mOBDChildViewWT=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewWT.setBackgroundResource(R.drawable.profile_text_item_bg);
            mOBDTypeTextViewWT=(TextView)mOBDChildViewWT.findViewById(R.id.base_info_type);
            mOBDNameTextViewWT=(TextView)mOBDChildViewWT.findViewById(R.id.base_info_name);
            mOBDValueTextViewWT=(TextView)mOBDChildViewWT.findViewById(R.id.base_info_value);
            mOBDTypeTextViewWT.setText("");
            mOBDNameTextViewWT.setText(getResources().getString(R.string.obd_WT));
            mOBDValueTextViewWT.setText(0.0+" "+getResources().getString(R.string.obd_unit_temperature));
            mTableLayout.addView(mOBDChildViewWT);
            mOBDChildViewT=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewT.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mOBDTypeTextViewT=(TextView)mOBDChildViewT.findViewById(R.id.base_info_type);
            mOBDNameTextViewT=(TextView)mOBDChildViewT.findViewById(R.id.base_info_name);
            mOBDValueTextViewT=(TextView)mOBDChildViewT.findViewById(R.id.base_info_value);
            mOBDTypeTextViewT.setText("");
            mOBDNameTextViewT.setText(getResources().getString(R.string.obd_T));
            mOBDValueTextViewT.setText(0.0+" "+getResources().getString(R.string.obd_unit_distance));
            mTableLayout.addView(mOBDChildViewT);
            mOBDChildViewTY=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewTY.setBackgroundResource(R.drawable.profile_text_item_bg);
            mOBDTypeTextViewTY=(TextView)mOBDChildViewTY.findViewById(R.id.base_info_type);
            mOBDNameTextViewTY=(TextView)mOBDChildViewTY.findViewById(R.id.base_info_name);
            mOBDValueTextViewTY=(TextView)mOBDChildViewTY.findViewById(R.id.base_info_value);
            mOBDTypeTextViewTY.setText("");
            mOBDNameTextViewTY.setText(getResources().getString(R.string.obd_TY));
            mOBDValueTextViewTY.setText(0.0+" "+getResources().getString(R.string.obd_unit_oil));
            mTableLayout.addView(mOBDChildViewTY);
            mOBDChildViewDL=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewDL.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mOBDTypeTextViewDL=(TextView)mOBDChildViewDL.findViewById(R.id.base_info_type);
            mOBDNameTextViewDL=(TextView)mOBDChildViewDL.findViewById(R.id.base_info_name);
            mOBDValueTextViewDL=(TextView)mOBDChildViewDL.findViewById(R.id.base_info_value);
            mOBDTypeTextViewDL.setText("");
            mOBDNameTextViewDL.setText(getResources().getString(R.string.obd_DL));
            mOBDValueTextViewDL.setText(0.0+" "+getResources().getString(R.string.obd_unit_distance));
            mTableLayout.addView(mOBDChildViewDL);
            mOBDChildViewDY=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewDY.setBackgroundResource(R.drawable.profile_text_item_bg);
            mOBDTypeTextViewDY=(TextView)mOBDChildViewDY.findViewById(R.id.base_info_type);
            mOBDNameTextViewDY=(TextView)mOBDChildViewDY.findViewById(R.id.base_info_name);
            mOBDValueTextViewDY=(TextView)mOBDChildViewDY.findViewById(R.id.base_info_value);
            mOBDTypeTextViewDY.setText("");
            mOBDNameTextViewDY.setText(getResources().getString(R.string.obd_DY));
            mOBDValueTextViewDY.setText(0.0+" "+getResources().getString(R.string.obd_unit_oil));
            mTableLayout.addView(mOBDChildViewDY);
            mOBDChildViewB=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewB.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mOBDTypeTextViewB=(TextView)mOBDChildViewB.findViewById(R.id.base_info_type);
            mOBDNameTextViewB=(TextView)mOBDChildViewB.findViewById(R.id.base_info_name);
            mOBDValueTextViewB=(TextView)mOBDChildViewB.findViewById(R.id.base_info_value);
            mOBDTypeTextViewB.setText("");
            mOBDNameTextViewB.setText(getResources().getString(R.string.obd_B));
            mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_no));
            mTableLayout.addView(mOBDChildViewB);
            mOBDChildViewA=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mOBDChildViewA.setBackgroundResource(R.drawable.profile_text_item_bg);
            mOBDTypeTextViewA=(TextView)mOBDChildViewA.findViewById(R.id.base_info_type);
            mOBDNameTextViewA=(TextView)mOBDChildViewA.findViewById(R.id.base_info_name);
            mOBDValueTextViewA=(TextView)mOBDChildViewA.findViewById(R.id.base_info_value);
            mOBDTypeTextViewA.setText("");
            mOBDNameTextViewA.setText(getResources().getString(R.string.obd_A));
            mOBDValueTextViewA.setText(0.0+"");
            mTableLayout.addView(mOBDChildViewA);

            mZhouChildViewX=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewX.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mZhouTypeTextViewX=(TextView)mZhouChildViewX.findViewById(R.id.base_info_type);
            mZhouNameTextViewX=(TextView)mZhouChildViewX.findViewById(R.id.base_info_name);
            mZhouValueTextViewX=(TextView)mZhouChildViewX.findViewById(R.id.base_info_value);
            mZhouTypeTextViewX.setText(getResources().getString(R.string.zhou));
            mZhouNameTextViewX.setText(getResources().getString(R.string.zhou_X));
            mZhouValueTextViewX.setText(0.0+" "+getResources().getString(R.string.zhou_unit_g));
            mTableLayout.addView(mZhouChildViewX);
            mZhouChildViewY=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewY.setBackgroundResource(R.drawable.profile_text_item_bg);
            mZhouTypeTextViewY=(TextView)mZhouChildViewY.findViewById(R.id.base_info_type);
            mZhouNameTextViewY=(TextView)mZhouChildViewY.findViewById(R.id.base_info_name);
            mZhouValueTextViewY=(TextView)mZhouChildViewY.findViewById(R.id.base_info_value);
            mZhouTypeTextViewY.setText("");
            mZhouNameTextViewY.setText(getResources().getString(R.string.zhou_Y));
            mZhouValueTextViewY.setText(0.0+" "+getResources().getString(R.string.zhou_unit_g));
            mTableLayout.addView(mZhouChildViewY);
            mZhouChildViewZ=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewZ.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mZhouTypeTextViewZ=(TextView)mZhouChildViewZ.findViewById(R.id.base_info_type);
            mZhouNameTextViewZ=(TextView)mZhouChildViewZ.findViewById(R.id.base_info_name);
            mZhouValueTextViewZ=(TextView)mZhouChildViewZ.findViewById(R.id.base_info_value);
            mZhouTypeTextViewZ.setText("");
            mZhouNameTextViewZ.setText(getResources().getString(R.string.zhou_Z));
            mZhouValueTextViewZ.setText(0.0+" "+getResources().getString(R.string.zhou_unit_g));
            mTableLayout.addView(mZhouChildViewZ);
            mZhouChildViewAX=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewAX.setBackgroundResource(R.drawable.profile_text_item_bg);
            mZhouTypeTextViewAX=(TextView)mZhouChildViewAX.findViewById(R.id.base_info_type);
            mZhouNameTextViewAX=(TextView)mZhouChildViewAX.findViewById(R.id.base_info_name);
            mZhouValueTextViewAX=(TextView)mZhouChildViewAX.findViewById(R.id.base_info_value);
            mZhouTypeTextViewAX.setText("");
            mZhouNameTextViewAX.setText(getResources().getString(R.string.zhou_AX));
            mZhouValueTextViewAX.setText(0.0+" "+getResources().getString(R.string.zhou_unit_rad));
            mTableLayout.addView(mZhouChildViewAX);
            mZhouChildViewAY=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewAY.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mZhouTypeTextViewAY=(TextView)mZhouChildViewAY.findViewById(R.id.base_info_type);
            mZhouNameTextViewAY=(TextView)mZhouChildViewAY.findViewById(R.id.base_info_name);
            mZhouValueTextViewAY=(TextView)mZhouChildViewAY.findViewById(R.id.base_info_value);
            mZhouTypeTextViewAY.setText("");
            mZhouNameTextViewAY.setText(getResources().getString(R.string.zhou_AY));
            mZhouValueTextViewAY.setText(0.0+" "+getResources().getString(R.string.zhou_unit_rad));
            mTableLayout.addView(mZhouChildViewAY);
            mZhouChildViewAZ=(TableRow)mLayoutInflater.inflate(R.layout.device_profile_base_info_item,null,false);
            mZhouChildViewAZ.setBackgroundResource(R.drawable.profile_text_item_bg);
            mZhouTypeTextViewAZ=(TextView)mZhouChildViewAZ.findViewById(R.id.base_info_type);
            mZhouNameTextViewAZ=(TextView)mZhouChildViewAZ.findViewById(R.id.base_info_name);
            mZhouValueTextViewAZ=(TextView)mZhouChildViewAZ.findViewById(R.id.base_info_value);
            mZhouTypeTextViewAZ.setText("");
            mZhouNameTextViewAZ.setText(getResources().getString(R.string.zhou_AZ));
            mZhouValueTextViewAZ.setText(0.0+" "+getResources().getString(R.string.zhou_unit_rad));
            mTableLayout.addView(mZhouChildViewAZ);

            // The rows above do not go through count, so it is set to the 15 rows added; fillItem
            // then computes 7 - 15 < 0 and adds nothing.
            count=15;
        }

    }



    /**
     * Set in onAttach from the host activity.
     */
    private MainActivity mMainActivity;

}
