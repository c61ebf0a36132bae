/*
 * Shows the status of a device's cellular, Wi-Fi and positioning modules as rows in a table,
 * filled from one background query. When the view is created, it looks up every row and adjusts
 * visibility and backgrounds for the device type held by the application object. It then hides
 * both cellular sections and starts QueryDeviceModuleAsyncTask. The task fetches a DevOpsEntity
 * through the profile business object off the UI thread and keeps it in a field. Back on the UI
 * thread, it hands each sub-entity to setters that turn integer codes into strings or icons, then
 * calls resetView to decide which cellular sections stay visible. An optional parent fragment gets
 * load() before the query and unLoad() after it.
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
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;
import com.prirotor.mdvr.direct.entity.BDStateEntity;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.GpsStateEntity;
import com.prirotor.mdvr.direct.entity.ThreeGEntity;
import com.prirotor.mdvr.direct.entity.WifiStateEntity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentDeviceModuleInfo#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentDeviceModuleInfo extends Fragment {
    /**
     * Gates only the warning logs in onPostExecute; the info logs in onCreateView and resetView
     * and the debug log of the query result in doInBackground are written either way.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "FragmentDeviceModuleInfo";

    /**
     * Bundle keys that newInstance uses to store the two string arguments and that onCreate uses
     * to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Views of the first cellular section. Each value view sits inside a TableRow, so the whole
     * row, label included, can be hidden or given a background as one unit.
     */
    private TextView m3GModuleTypeTextView;
    private TextView m3GModuleStatusTextview;
    private TextView m3GModuleSimCardStatusTextView;
    private ImageView m3GModuleSignalImageView;
    private TextView m3GModuleDialStatusTextView;
    /**
     * The IMEI and IMSI rows are held as plain Views because only visibility and background are
     * set on them. resetView hides them, and set3GIMEI/set3GIMSI show them again once a SIM status
     * from 1 to 3 arrives.
     */
    private View m3GModuleIMEITableRow;
    private TextView m3GModuleIMEITextView;
    private View m3GModuleIMSITableRow;
    private TextView m3GModuleIMSITextView;
    private TableRow m3GModuleTypeTableRow;
    private TableRow m3GModuleStatusTablerow;
    private TableRow m3GModuleSimCardStatusTablerow;
    private TableRow m3GModuleSignalTableRow;
    private TableRow m3GModuleDialStatusTableRow;

    /**
     * Second cellular section, mirroring the first field for field; the two are filled by parallel
     * setters from two ThreeGEntity instances.
     */
    private TextView m4GModuleTypeTextView;
    private TextView m4GModuleStatusTextview;
    private TextView m4GModuleSimCardStatusTextView;
    private ImageView m4GModuleSignalImageView;
    private TextView m4GModuleDialStatusTextView;
    private View m4GModuleIMEITableRow;
    private TextView m4GModuleIMEITextView;
    private View m4GModuleIMSITableRow;
    private TextView m4GModuleIMSITextView;

    private TableRow m4GModuleTypeTableRow;
    private TableRow m4GModuleStatusTablerow;
    private TableRow m4GModuleSimCardStatusTablerow;
    private TableRow m4GModuleSignalTableRow;
    private TableRow m4GModuleDialStatusTableRow;

    private TextView mWifiModuleStatusTextView;
    private ImageView mWifiModuleSignalImageView;
    private TableRow mWifiModuleStatusTableRow;
    private TableRow mWifiModuleSignalTableRow;
    private TextView mGPSModuleStatusTextView;
    private TextView mGPSModuleSourceTextView;
    private TableRow mGPSModuleStatusTableRow;
    private TableRow mGPSModuleSourceTableRow;
    private TableRow mGPSModuleNumberTableRow;
    /**
     * Filler rows shown whenever both cellular sections are hidden: in resetView "all" mode and
     * for the X7_I/X7_SV device type. No path in this class hides them again.
     */
    private TableRow mFillItem1TableRow;
    private TableRow mFillItem2TableRow;

    private TextView mGPSModuleSatellitesNumberTextVeiw;

    /**
     * Result of the last query. doInBackground writes it on a worker thread, and onPostExecute
     * reads it on the UI thread, where AsyncTask makes that write visible. It keeps its previous
     * value when the query throws NumberFormatException.
     */
    private DevOpsEntity mDevOpsEntity;
    /**
     * Source of the device query; one instance per fragment, used only from doInBackground.
     */
    private final IProfilebiz profilebiz = new ProfileImpl();

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. Being static, it is shared by every instance of
     * this fragment and reflects whichever instance was attached or detached last.
     */
    private static Context mContext;

    /**
     * Receives the load()/unLoad() calls around the query, which are made only when it is a
     * FragmentProfile; set through setParentFragment.
     */
    private Fragment mParentFragment;

    /**
     * Handle to the running query so onDestroyView can cancel it; every onCreateView creates and
     * starts a new task.
     */
    private QueryDeviceModuleAsyncTask mQueryDeviceModuleAsyncTask;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentDeviceModuleInfo.
     */
    public static FragmentDeviceModuleInfo newInstance(String param1, String param2) {
        // The arguments go into a Bundle rather than fields, so the framework restores them if it
        // recreates the fragment; onCreate reads them back under the same keys.
        FragmentDeviceModuleInfo fragment = new FragmentDeviceModuleInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any state has to
     * travel in the arguments Bundle.
     */
    public FragmentDeviceModuleInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.device_profile_module_info, container, false);

        // Every view reference is looked up once here and kept in fields. The setters and
        // resetView therefore rely on running after onCreateView and before the view is torn down.
        m3GModuleTypeTextView = (TextView) v.findViewById(R.id.three_g_module_type_textview);
        m3GModuleStatusTextview = (TextView) v.findViewById(R.id.three_g_module_status_textview);
        m3GModuleSimCardStatusTextView = (TextView) v.findViewById(R.id.three_sim_card_status_textview);
        m3GModuleSignalImageView = (ImageView) v.findViewById(R.id.three_g_module_signal_imageview);
        m3GModuleDialStatusTextView = (TextView) v.findViewById(R.id.three_g_module_dial_status_textview);
        m3GModuleIMEITableRow = v.findViewById(R.id.three_g_module_imei_tablerow);
        m3GModuleIMEITextView = (TextView) v.findViewById(R.id.three_g_module_imei_textview);
        m3GModuleIMSITableRow = v.findViewById(R.id.three_g_module_imsi_tablerow);
        m3GModuleIMSITextView = (TextView) v.findViewById(R.id.three_g_module_imsi_textview);

        m4GModuleTypeTextView = (TextView) v.findViewById(R.id.four_g_module_type_textview);
        m4GModuleStatusTextview = (TextView) v.findViewById(R.id.four_g_module_status_textview);
        m4GModuleSimCardStatusTextView = (TextView) v.findViewById(R.id.four_sim_card_status_textview);
        m4GModuleSignalImageView = (ImageView) v.findViewById(R.id.four_g_module_signal_imageview);
        m4GModuleDialStatusTextView = (TextView) v.findViewById(R.id.four_g_module_dial_status_textview);
        m4GModuleIMEITableRow = v.findViewById(R.id.four_g_module_imei_tablerow);
        m4GModuleIMEITextView = (TextView) v.findViewById(R.id.four_g_module_imei_textview);
        m4GModuleIMSITableRow = v.findViewById(R.id.four_g_module_imsi_tablerow);
        m4GModuleIMSITextView = (TextView) v.findViewById(R.id.four_g_module_imsi_textview);

        mWifiModuleStatusTextView = (TextView) v.findViewById(R.id.wifi_module_status_textview);
        mWifiModuleSignalImageView = (ImageView) v.findViewById(R.id.wifi_module_signal_imageview);
        mGPSModuleStatusTextView = (TextView) v.findViewById(R.id.gps_module_status_textview);
        mGPSModuleSourceTextView = (TextView) v.findViewById(R.id.gps_module_source_textview);

        mGPSModuleSatellitesNumberTextVeiw = (TextView) v.findViewById(R.id.gps_satellites_number_textview);

        m3GModuleTypeTableRow = (TableRow) v.findViewById(R.id.three_g_module_type_tablerow);
        m3GModuleStatusTablerow = (TableRow) v.findViewById(R.id.three_g_module_status_tablerow);
        m3GModuleSimCardStatusTablerow = (TableRow) v.findViewById(R.id.three_sim_card_status_tablerow);
        m3GModuleSignalTableRow = (TableRow) v.findViewById(R.id.three_g_module_signal_tablerow);
        m3GModuleDialStatusTableRow = (TableRow) v.findViewById(R.id.three_g_module_dial_status_tablerow);

        m4GModuleTypeTableRow = (TableRow) v.findViewById(R.id.four_g_module_type_tablerow);
        m4GModuleStatusTablerow = (TableRow) v.findViewById(R.id.four_g_module_status_tablerow);
        m4GModuleSimCardStatusTablerow = (TableRow) v.findViewById(R.id.four_sim_card_status_tablerow);
        m4GModuleSignalTableRow = (TableRow) v.findViewById(R.id.four_g_module_signal_tablerow);
        m4GModuleDialStatusTableRow = (TableRow) v.findViewById(R.id.four_g_module_dial_status_tablerow);

        mWifiModuleStatusTableRow = (TableRow) v.findViewById(R.id.wifi_module_status_tablerow);
        mWifiModuleSignalTableRow = (TableRow) v.findViewById(R.id.wifi_module_signal_tablerow);
        mGPSModuleStatusTableRow = (TableRow) v.findViewById(R.id.gps_module_status_tablerow);
        mGPSModuleSourceTableRow = (TableRow) v.findViewById(R.id.gps_module_source_tablerow);
        mGPSModuleNumberTableRow = (TableRow) v.findViewById(R.id.gps_satellites_number_tablerow);

        mFillItem1TableRow = (TableRow) v.findViewById(R.id.fill_item_1_tablerow);
        mFillItem2TableRow = (TableRow) v.findViewById(R.id.fill_item_2_tablerow);

        // The cast needs the Application to be MyApp, or a ClassCastException follows.
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        MyApp app = (MyApp) getActivity().getApplication();

        // On X3 devices the 4G section is hidden. The first Wi-Fi and GPS rows get the default
        // background and the next ones the plain item background, so neighbouring rows alternate.
        if (app.getDeviceMainType() == DeviceMainType.X3.getValue()) {
            Log.i(TAG, "device main model X3");

            //隐藏4G模块
            m4GModuleTypeTableRow.setVisibility(View.GONE);
            m4GModuleStatusTablerow.setVisibility(View.GONE);
            m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
            m4GModuleSignalTableRow.setVisibility(View.GONE);
            m4GModuleDialStatusTableRow.setVisibility(View.GONE);
            m4GModuleIMEITableRow.setVisibility(View.GONE);
            m4GModuleIMSITableRow.setVisibility(View.GONE);

            //wifi模块
            mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);

            //gps模块
            mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
        } else if (app.getDeviceMainType() == DeviceMainType.X7_I.getValue()) {
            // Under X7_I the sub type decides the layout. Only X7_SV hides both cellular sections
            // and shows the filler rows; other sub types keep the layout as inflated until the
            // call below.
            Log.i(TAG, "device main model X7");

            if (app.getDeviceSubType() == DeviceSubType.X7_SV.getValue()) {
                Log.i(TAG, "device sub model SV");

                //隐藏3G模块 + 4G模块
                m3GModuleTypeTableRow.setVisibility(View.GONE);
                m3GModuleStatusTablerow.setVisibility(View.GONE);
                m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
                m3GModuleSignalTableRow.setVisibility(View.GONE);
                m3GModuleDialStatusTableRow.setVisibility(View.GONE);
                m3GModuleIMEITableRow.setVisibility(View.GONE);
                m3GModuleIMSITableRow.setVisibility(View.GONE);

                m4GModuleTypeTableRow.setVisibility(View.GONE);
                m4GModuleStatusTablerow.setVisibility(View.GONE);
                m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
                m4GModuleSignalTableRow.setVisibility(View.GONE);
                m4GModuleDialStatusTableRow.setVisibility(View.GONE);
                m4GModuleIMEITableRow.setVisibility(View.GONE);
                m4GModuleIMSITableRow.setVisibility(View.GONE);

                mFillItem1TableRow.setVisibility(View.VISIBLE);
                mFillItem2TableRow.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the device-type branch, so on every device type both cellular sections start
        // hidden and the filler rows start shown. Only the backgrounds set above outlast this
        // call, until onPostExecute picks the visible sections from the query result.
        resetView("all");

        // Started on the executor from BaseBiz.getMultiExe() rather than AsyncTask's default
        // serial queue, so its scheduling follows that executor.
        mQueryDeviceModuleAsyncTask = new QueryDeviceModuleAsyncTask();
        mQueryDeviceModuleAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel(true) interrupts the worker if it is running. Once cancelled, AsyncTask calls
        // onCancelled instead of onPostExecute, so no setter touches view references from the
        // destroyed view. Clearing the field leaves the next onCreateView to start a fresh task.
        if (mQueryDeviceModuleAsyncTask != null) {
            mQueryDeviceModuleAsyncTask.cancel(true);
            mQueryDeviceModuleAsyncTask = null;
        }
    }

    /**
     * Picks the visible cellular sections from a mode string named after what is missing. "g3"
     * hides the 3G section and shows 4G, "g4" does the reverse, "all" hides both and shows the
     * filler rows, and "none" shows both. Any other string, null included, changes nothing.
     */
    public void resetView(String model) {
        // "g3" leaves the 3G IMEI/IMSI rows alone. onPostExecute passes "g3" only when there was
        // no 3G entity, so those rows are still hidden from the initial "all" call.
        if ("g3".equals(model)) {
            m3GModuleTypeTableRow.setVisibility(View.GONE);
            m3GModuleStatusTablerow.setVisibility(View.GONE);
            m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
            m3GModuleSignalTableRow.setVisibility(View.GONE);
            m3GModuleDialStatusTableRow.setVisibility(View.GONE);

            //4G模块
            m4GModuleTypeTableRow.setVisibility(View.VISIBLE);
            m4GModuleStatusTablerow.setVisibility(View.VISIBLE);
            m4GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
            m4GModuleSignalTableRow.setVisibility(View.VISIBLE);
            m4GModuleDialStatusTableRow.setVisibility(View.VISIBLE);

            // Backgrounds restart from the plain item background and alternate down every visible
            // row through the Wi-Fi and GPS rows. The 4G type, SIM, dial and IMSI rows get
            // profile_text_item_bg, and the rows between them get the default.
            m4GModuleTypeTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
            m4GModuleStatusTablerow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            m4GModuleSimCardStatusTablerow.setBackgroundResource(R.drawable.profile_text_item_bg);
            m4GModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            m4GModuleDialStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
            m4GModuleIMEITableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            m4GModuleIMSITableRow.setBackgroundResource(R.drawable.profile_text_item_bg);

            //wifi模块
            mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);

            //gps模块
            mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mGPSModuleSourceTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
            mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
        } else if ("g4".equals(model)) {
            // "g4" hides the whole 4G section, IMEI and IMSI rows included. The 3G IMEI/IMSI rows
            // keep whatever visibility set3GSIMStatus gave them just before.
            m3GModuleTypeTableRow.setVisibility(View.VISIBLE);
            m3GModuleStatusTablerow.setVisibility(View.VISIBLE);
            m3GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
            m3GModuleSignalTableRow.setVisibility(View.VISIBLE);
            m3GModuleDialStatusTableRow.setVisibility(View.VISIBLE);

            //4G模块
            m4GModuleTypeTableRow.setVisibility(View.GONE);
            m4GModuleStatusTablerow.setVisibility(View.GONE);
            m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
            m4GModuleSignalTableRow.setVisibility(View.GONE);
            m4GModuleDialStatusTableRow.setVisibility(View.GONE);
            m4GModuleIMEITableRow.setVisibility(View.GONE);
            m4GModuleIMSITableRow.setVisibility(View.GONE);
            //wifi模块
            mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);

            //gps模块
            mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
            mGPSModuleSourceTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
            mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
        } else if ("all".equals(model)) {
            // Same layout as the X7_SV branch in onCreateView.
            Log.i(TAG, "device sub model SV");
            //隐藏3G模块 + 4G模块
            m3GModuleTypeTableRow.setVisibility(View.GONE);
            m3GModuleStatusTablerow.setVisibility(View.GONE);
            m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
            m3GModuleSignalTableRow.setVisibility(View.GONE);
            m3GModuleDialStatusTableRow.setVisibility(View.GONE);
            m3GModuleIMEITableRow.setVisibility(View.GONE);
            m3GModuleIMSITableRow.setVisibility(View.GONE);

            m4GModuleTypeTableRow.setVisibility(View.GONE);
            m4GModuleStatusTablerow.setVisibility(View.GONE);
            m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
            m4GModuleSignalTableRow.setVisibility(View.GONE);
            m4GModuleDialStatusTableRow.setVisibility(View.GONE);
            m4GModuleIMEITableRow.setVisibility(View.GONE);
            m4GModuleIMSITableRow.setVisibility(View.GONE);

            mFillItem1TableRow.setVisibility(View.VISIBLE);
            mFillItem2TableRow.setVisibility(View.VISIBLE);
        } else if ("none".equals(model)) {
            // "none" shows the five main rows of both sections but leaves the IMEI/IMSI and filler
            // rows as they were. Identity rows therefore appear only where a SIM status setter
            // showed them, and the filler rows stay visible from the initial "all" call.
            m3GModuleTypeTableRow.setVisibility(View.VISIBLE);
            m3GModuleStatusTablerow.setVisibility(View.VISIBLE);
            m3GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
            m3GModuleSignalTableRow.setVisibility(View.VISIBLE);
            m3GModuleDialStatusTableRow.setVisibility(View.VISIBLE);

            //4G模块
            m4GModuleTypeTableRow.setVisibility(View.VISIBLE);
            m4GModuleStatusTablerow.setVisibility(View.VISIBLE);
            m4GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
            m4GModuleSignalTableRow.setVisibility(View.VISIBLE);
            m4GModuleDialStatusTableRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before onCreateView starts the query. Otherwise onPreExecute and
     * onPostExecute see null, fail the instanceof test and skip the parent calls.
     */
    public void setParentFragment(Fragment parent) {
        mParentFragment = parent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored in a static field, so all instances of this fragment share the
        // value.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the static field stops referring to the activity this fragment has
        // left.
        mContext = null;
    }

    /*
     * 3G网络制式
     * <p>
     */
    private void set3GNetType(int type) {
//      0		 GPRS
//      1		CDMA
//      2		EVDO
//      3		WCDMA
//		4		EDGE
//      5		TDSCDMA
//		6		LTE
//      255		 UNKNOWN
        switch (type) {
            // Maps the network type code to a label. Codes 6 and 7 both show LTE, 255 shows the
            // unknown string, and any other code leaves the previous text. It is called only when
            // the module status is 1.
            case 0:
                m3GModuleTypeTextView.setText("GPRS");
                break;
            case 1:
                m3GModuleTypeTextView.setText("CDMA");
                break;
            case 2:
                m3GModuleTypeTextView.setText("EVDO");
                break;
            case 3:
                m3GModuleTypeTextView.setText("WCDMA");
                break;
            case 4:
                m3GModuleTypeTextView.setText("EDGE");
                break;
            case 5:
                m3GModuleTypeTextView.setText("TDSCDMA");
                break;
            case 6:
            case 7:
                m3GModuleTypeTextView.setText("LTE");
                break;
            case 255:
                m3GModuleTypeTextView.setText(R.string.unknown);
                break;
        }
    }

    /*
     * 4G网络制式
     * <p>
     */
    private void set4GNetType(int type) {
//        0		 GPRS
//        1		CDMA
//        2		EVDO
//        3		WCDMA
//		  4		EDGE
//        5		TDSCDMA
//		  6		LTE
//        255		 UNKNOWN
        switch (type) {
            // Same mapping as set3GNetType, written into the 4G section's type row.
            case 0:
                m4GModuleTypeTextView.setText("GPRS");
                break;
            case 1:
                m4GModuleTypeTextView.setText("CDMA");
                break;
            case 2:
                m4GModuleTypeTextView.setText("EVDO");
                break;
            case 3:
                m4GModuleTypeTextView.setText("WCDMA");
                break;
            case 4:
                m4GModuleTypeTextView.setText("EDGE");
                break;
            case 5:
                m4GModuleTypeTextView.setText("TDSCDMA");
                break;
            case 6:
            case 7:
                m4GModuleTypeTextView.setText("LTE");
                break;
            case 255:
                m4GModuleTypeTextView.setText(R.string.unknown);
                break;
        }
    }

    /**
     * 3G模块状态
     * <p>
     */
    private void set3GModuleStatus(int status) {
        // Status 1 shows the exist string, which comes from a different module's R class, and
        // status 2 shows not_exist. Any other code leaves the text as it was.
        if (status == 1) {
            m3GModuleStatusTextview.setText(com.garritix.timeline.R.string.exist);
        } else if (status == 2) {
            m3GModuleStatusTextview.setText(R.string.not_exist);
        }
    }

    /**
     * 4G模块状态
     * <p>
     */
    private void set4GModuleStatus(int status) {
        // Same mapping as set3GModuleStatus, applied to the 4G status row.
        if (status == 1) {
            m4GModuleStatusTextview.setText(com.garritix.timeline.R.string.exist);
        } else if (status == 2) {
            m4GModuleStatusTextview.setText(R.string.not_exist);
        }
    }

    private void setModuleSignal(ImageView imgView, int signal, int netmode) {
        // Chooses the icon set from the net mode. Modes 0 and 1 use the mixed icons, 3 the 3G set
        // and 4 the 4G set; anything else, 2 included, falls back to mixed. Example: netmode 4
        // with signal 3 shows profile_icon_4g_3.
        if (netmode == 0 || netmode == 1) { // 混合网络
            setMixModuleSignal(imgView, signal);
        } else if (netmode == 3) { // 3G
            set3GModuleSignal(imgView, signal);
        } else if (netmode == 4) { // 4G
            set4GModuleSignal(imgView, signal);
        } else { // UNKNOWN
            setMixModuleSignal(imgView, signal);
        }
    }

    /*
     * Mix网络信号，在没有明确是3G还是4G模块中使用
     * <p>
     */
    private void setMixModuleSignal(ImageView imgView, int signal) {
        // Signal levels 1 to 5 select the matching icon. Zero, negative values and anything above
        // 5 leave the ImageView showing its previous drawable.
        switch (signal) {
            case 1:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_mix_1));
                break;
            case 2:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_mix_2));
                break;
            case 3:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_mix_3));
                break;
            case 4:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_mix_4));
                break;
            case 5:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_mix_5));
                break;
        }
    }

    /*
     * 3G模块信号
     * <p>
     */
    private void set3GModuleSignal(ImageView imgView, int signal) {
        // Same 1-to-5 scale using the 3G icon set; other levels change nothing.
        switch (signal) {
            case 1:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_3g_1));
                break;
            case 2:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_3g_2));
                break;
            case 3:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_3g_3));
                break;
            case 4:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_3g_4));
                break;
            case 5:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_3g_5));
                break;
        }
    }

    /*
     * 4G模块信号
     * <p>
     */
    private void set4GModuleSignal(ImageView imgView, int signal) {
        // Same 1-to-5 scale using the 4G icon set; other levels change nothing.
        switch (signal) {
            case 1:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_4g_1));
                break;
            case 2:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_4g_2));
                break;
            case 3:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_4g_3));
                break;
            case 4:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_4g_4));
                break;
            case 5:
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_4g_5));
                break;
        }
    }

    /**
     * 3G SIM卡状态
     * <p>
     */
    private void set3GSIMStatus(int status, String imei, String imsi) {
        // Status 0 shows not_exist and leaves the IMEI/IMSI rows hidden. Statuses 1, 2 and 3 set
        // their label and also show and fill those rows, with the IMSI taken from the entity's
        // getSim(). Codes outside 0 to 3 change nothing.
        switch (status) {
            case 0: //不存在
                m3GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.not_exist));
                break;
            case 1: // 存在
                m3GModuleSimCardStatusTextView.setText(getResources()
                        .getString(com.garritix.timeline.R.string.exist));
                set3GIMEI(imei);
                set3GIMSI(imsi);
                break;
            case 2: //不可用
                m3GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.unvalid));
                set3GIMEI(imei);
                set3GIMSI(imsi);
                break;
            case 3: // 可用
                m3GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.valid));
                set3GIMEI(imei);
                set3GIMSI(imsi);
                break;
        }
    }

    /**
     * 4G SIM卡状态
     * <p>
     */
    private void set4GSIMStatus(int status, String imei, String imsi) {
        // Same mapping as set3GSIMStatus, filling the 4G section's SIM, IMEI and IMSI rows.
        switch (status) {
            case 0: //不存在
                m4GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.not_exist));
                break;
            case 1: // 存在
                m4GModuleSimCardStatusTextView.setText(getResources()
                        .getString(com.garritix.timeline.R.string.exist));
                set4GIMEI(imei);
                set4GIMSI(imsi);
                break;
            case 2: //不可用
                m4GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.unvalid));
                set4GIMEI(imei);
                set4GIMSI(imsi);
                break;
            case 3: // 可用
                m4GModuleSimCardStatusTextView.setText(getResources()
                        .getString(R.string.valid));
                set4GIMEI(imei);
                set4GIMSI(imsi);
                break;
        }
    }

    /**
     * 3G拨号状态
     * <p>
     */
    private void set3GDialStatus(int status) {
//		0-未知；1-拨号中；2-拨号成功；3-拨号失败；4-认证失败；5-拨号已断开
        switch (status) {
            // Dial status codes 0 to 5 map to unknown, dialing, success, failed, auth failed and
            // stopped; any other code leaves the text unchanged.
            case 0:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.unknown));
                break;
            case 1:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dialing));
                break;
            case 2:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_suceess));
                break;
            case 3:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_failed));
                break;
            case 4:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.auth_failed));
                break;
            case 5:
                m3GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_stoped));
                break;
        }
    }

    /**
     * 4G拨号状态
     * <p>
     */
    private void set4GDialStatus(int status) {
//		0-未知；1-拨号中；2-拨号成功；3-拨号失败；4-认证失败；5-拨号已断开
        switch (status) {
            // Same dial status mapping as set3GDialStatus, for the 4G section.
            case 0:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.unknown));
                break;
            case 1:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dialing));
                break;
            case 2:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_suceess));
                break;
            case 3:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_failed));
                break;
            case 4:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.auth_failed));
                break;
            case 5:
                m4GModuleDialStatusTextView.setText(getResources().getString(
                        R.string.dial_stoped));
                break;
        }
    }

    /**
     * 3G IMEI
     * <p>
     */
    private void set3GIMEI(String imei) {
        // Making the row visible here is what brings it back after resetView hid it; resetView
        // "none" does not show it by itself.
        m3GModuleIMEITableRow.setVisibility(View.VISIBLE);
        m3GModuleIMEITextView.setText(imei);
    }

    /**
     * 4G IMEI
     * <p>
     */
    private void set4GIMEI(String imei) {
        // Counterpart of set3GIMEI for the 4G section.
        m4GModuleIMEITableRow.setVisibility(View.VISIBLE);
        m4GModuleIMEITextView.setText(imei);
    }

    /**
     * 3G IMSI
     * <p>
     */
    private void set3GIMSI(String imsi) {
        // Showing the IMSI row here is the only way it becomes visible again after resetView hides
        // it.
        m3GModuleIMSITableRow.setVisibility(View.VISIBLE);
        m3GModuleIMSITextView.setText(imsi);
    }

    /**
     * 4G IMSI
     * <p>
     */
    private void set4GIMSI(String imsi) {
        // Counterpart of set3GIMSI for the 4G section.
        m4GModuleIMSITableRow.setVisibility(View.VISIBLE);
        m4GModuleIMSITextView.setText(imsi);
    }

    /*
     * WIFI模块状态
     */
    private void setWifiModuleStatus(int status) {
        // Wi-Fi status 0 shows not_exist, 1 shows exist and 2 shows unopened; other values leave
        // the text unchanged.
        if (status == 0) {
            mWifiModuleStatusTextView.setText(R.string.not_exist);
        } else if (status == 1) {
            mWifiModuleStatusTextView.setText(com.garritix.timeline.R.string.exist);
        } else if (status == 2) {
            mWifiModuleStatusTextView.setText(R.string.unopened);
        }
    }

    /*
     * WIFI模块信号
     */
    private void setWifiModuleSignal(int signal) {
        // Wi-Fi signal levels 1 to 5 select the matching icon; any other value keeps the current
        // drawable.
        switch (signal) {
            case 1:
                mWifiModuleSignalImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_wifi_1));
                break;
            case 2:
                mWifiModuleSignalImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_wifi_2));
                break;
            case 3:
                mWifiModuleSignalImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_wifi_3));
                break;
            case 4:
                mWifiModuleSignalImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_wifi_4));
                break;
            case 5:
                mWifiModuleSignalImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon_wifi_5));
                break;
        }
    }

    /*
     * GPS模块状态
     */
    private void setGPSModuleStatus(GpsStateEntity gpsEntity, BDStateEntity bdEntity) {
        // With no positioning entity, only the source row says there is no module; the status and
        // satellite rows keep their previous text.
        if (gpsEntity == null && bdEntity == null) { //均为空，无模块
            mGPSModuleSourceTextView.setText(R.string.no_positioning_module);
        } else if (gpsEntity == null) {
            // BD only: status code 2 shows normal and 3 shows invalid. Any other code shows
            // no_exist and returns before the source and count rows are written.
            if (bdEntity.getS() == 2) {
                mGPSModuleStatusTextView.setText(R.string.signal_normal);
            } else if (bdEntity.getS() == 3) {
                mGPSModuleStatusTextView.setText(R.string.signal_invalid);
            } else {
                mGPSModuleStatusTextView.setText(R.string.no_exist);
                return;
            }

            mGPSModuleSourceTextView.setText(R.string.bd_positioning_module);

            setGPSModuleSignal(bdEntity.getSi());
            // Appending an empty string turns the count into the text form setGPSSatellitesNumber
            // expects.
            setGPSSatellitesNumber(bdEntity.getN() + "");
        } else if (bdEntity == null) {
            // GPS only: same rule as the BD-only branch, applied to the GPS entity's status code.
            if (gpsEntity.getS() == 2) {
                mGPSModuleStatusTextView.setText(R.string.signal_normal);
            } else if (gpsEntity.getS() == 3) {
                mGPSModuleStatusTextView.setText(R.string.signal_invalid);
            } else {
                mGPSModuleStatusTextView.setText(R.string.no_exist);
                return;
            }

            mGPSModuleSourceTextView.setText(R.string.gps_positioning_module);

            setGPSModuleSignal(gpsEntity.getSi());
            setGPSSatellitesNumber(gpsEntity.getN() + "");
        } else {//均不为空
            // Both present: status and signal come from the GPS entity alone, and BD's status is
            // ignored. If GPS reports neither 2 nor 3, the method returns early even when BD
            // reports 2. The count shows both, e.g. GPS 8 and BD 5 give "8/5".
            if (gpsEntity.getS() == 2) {
                mGPSModuleStatusTextView.setText(R.string.signal_normal);
            } else if (gpsEntity.getS() == 3) {
                mGPSModuleStatusTextView.setText(R.string.signal_invalid);
            } else {
                mGPSModuleStatusTextView.setText(R.string.no_exist);
                return;
            }

            mGPSModuleSourceTextView.setText(getResources().getString(R.string.gps_positioning_module) + "/" + getResources().getString(R.string.bd_positioning_module));

            setGPSModuleSignal(gpsEntity.getSi());
            setGPSSatellitesNumber(gpsEntity.getN() + "/" + bdEntity.getN());
        }
    }

    /*
     * GPS模块信号 TODO
     */
    private void setGPSModuleSignal(int signal) {
        switch (signal) {

        }
    }

    /*
     * GPS模块卫星个数
     */
    private void setGPSSatellitesNumber(String number) {
        mGPSModuleSatellitesNumberTextVeiw.setText(number);
    }


    /**
     * Runs one query per view. onPreExecute and onPostExecute run on the UI thread around
     * doInBackground on a worker thread. The result travels through the mDevOpsEntity field
     * because the task's own result type is Void.
     */
    private class QueryDeviceModuleAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The parent's load() is called on the UI thread before the worker starts.
            if (mParentFragment instanceof FragmentProfile) {
                ((FragmentProfile) mParentFragment).load();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // unLoad() comes before the null check, so the parent hears about completion even when
            // the query returned nothing.
            if (mParentFragment instanceof FragmentProfile) {
                ((FragmentProfile) mParentFragment).unLoad();
            }

            // A null result leaves every row as onCreateView set it, with both cellular sections
            // hidden and the filler rows shown.
            if (mDevOpsEntity == null) {
                if (DEBUG) {
                    Log.w(TAG, "device ops is null");
                }

                return;
            }

            ThreeGEntity g3Entity = mDevOpsEntity.getThreeGEntity();

            if (g3Entity == null) {
                if (DEBUG) {
                    Log.w(TAG, "3G module is null");
                }
            } else {
                if (DEBUG) {
                    Log.w(TAG, "3G module is " + g3Entity);
                }
                // The network type is written only when the module status is 1. The status row
                // itself is written next in every case.
                if (g3Entity.getSt() == 1) {
                    set3GNetType(g3Entity.getNt());
                }

                set3GModuleStatus(g3Entity.getSt());

                // The SIM status runs before resetView because it may show the IMEI/IMSI rows, and
                // resetView then keeps or hides them.
                set3GSIMStatus(g3Entity.getSimCardStatus(),
                        g3Entity.getImei(),
                        g3Entity.getSim());

                set3GDialStatus(g3Entity.getDialStatus());

                setModuleSignal(m3GModuleSignalImageView, g3Entity.getSi(), g3Entity.getNm());
            }

            // The second cellular section is read as the same ThreeGEntity type, from get4GEntity.
            ThreeGEntity g4Entity = mDevOpsEntity.get4GEntity();

            if (g4Entity == null) {
                if (DEBUG) {
                    Log.w(TAG, "4G module is null");
                }
            } else {
                if (DEBUG) {
                    Log.w(TAG, "4G module is " + g4Entity);
                }

                if (g4Entity.getSt() == 1) {
                    set4GNetType(g4Entity.getNt());
                }

                set4GModuleStatus(g4Entity.getSt());

                set4GSIMStatus(g4Entity.getSimCardStatus(),
                        g4Entity.getImei(),
                        g4Entity.getSim());

                set4GDialStatus(g4Entity.getDialStatus());

                setModuleSignal(m4GModuleSignalImageView, g4Entity.getSi(), g4Entity.getNm());
            }

            // resetView runs after all cellular setters, so its visibility decision wins. The mode
            // names the missing section: no 3G entity but a 4G entity gives "g3", which hides the
            // 3G rows and shows the 4G ones.
            if (g3Entity == null && g4Entity == null) {
                resetView("all");
            } else if (g3Entity == null && g4Entity != null) {
                resetView("g3");
            } else if (g3Entity != null && g4Entity == null) {
                resetView("g4");
            } else {
                resetView("none");
            }

            WifiStateEntity wifiEntity = mDevOpsEntity.getWifiStateEntity();

            // When the Wi-Fi entity is null, the Wi-Fi rows keep their inflated content.
            if (wifiEntity == null) {
                if (DEBUG) {
                    Log.w(TAG, "wifi module is null");
                }
            } else {
                setWifiModuleStatus(wifiEntity.getMs());
                setWifiModuleSignal(wifiEntity.getSl());
            }

            // Either positioning entity may be null; setGPSModuleStatus handles all four
            // combinations.
            GpsStateEntity gpsEntity = mDevOpsEntity.getGpsStateEntity();
            BDStateEntity bdEntity = mDevOpsEntity.getBDStateEntity();

            setGPSModuleStatus(gpsEntity, bdEntity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only NumberFormatException is caught. It is printed and the field keeps its earlier
            // value, which is null for this instance's first query. Any other exception escapes
            // doInBackground.
            try {
                mDevOpsEntity = profilebiz.queryDevOps();

                // This debug log is written whatever DEBUG is set to.
                Log.d("DevOpsEntity", "mDevOpsEntity=" + mDevOpsEntity);
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
