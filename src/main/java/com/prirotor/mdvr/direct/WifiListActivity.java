/*
 * Hosts the Wi-Fi search screen: it passes the system WifiManager to WifiUitl, enables Wi-Fi and
 * shows FragmentWifiSearch in the container. Buttons in the fragment report back through
 * onFragmentInteraction, which either swaps in a fresh search fragment or opens MainActivity and
 * closes this screen. While the activity is alive it receives device messages through BaseBiz and
 * acts only on the recording status; every other callback returns 0 without using its data.
 */
package com.prirotor.mdvr.direct;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.WindowManager;

import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.google.gson.Gson;
import com.herocms.mdvr.direct.R;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;
import com.prirotor.mdvr.direct.util.WifiUitl;

public class WifiListActivity extends ActionBarActivity implements
		OnFragmentInteractionListener,IRegisterIOTCListener {

	private static final String TAG = WifiListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wifi);
        // The manager is taken from this activity's context and stored in WifiUitl before the
        // enable call that follows.
        WifiUitl.setmWifiManager((WifiManager) WifiListActivity.this.getSystemService(Context.WIFI_SERVICE));
        WifiUitl.enableWifiNetwork();
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment, and a replace here would discard it for a fresh search.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentWifiSearch.newInstance())
                    .commit();
        }
        // Registered here and removed in onDestroy, so messages stop once the activity is
        // destroyed.
        BaseBiz.registerIOTCListener(this);
	}

	@Override
	protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        BaseBiz.unregisterIOTCListener(this);
		super.onDestroy();
	}


	@Override
	public void onFragmentInteraction(Object... args) {
		// args[0] must be an Integer view id; an empty array or a first argument of another type
		// throws.
		int sourceId = (Integer) args[0];
		switch (sourceId) {
		// Reconnect and refresh both replace the container's fragment with a new
		// FragmentWifiSearch instance.
		case R.id.wifi_reconnect_btn:
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentWifiSearch.newInstance())
                    .commit();
			break;
        case R.id.login_device_btn:
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finished so that Back from MainActivity does not return to this screen.
            finish();

            break;
		case R.id.wifi_list_refresh_btn:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, FragmentWifiSearch.newInstance())
					.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		// Like the other callbacks except receiveParameter, this ignores its data and returns 0.
		return 0;
	}

    @Override
    public int receiveParameter(String name, String value) {

        Log.d(TAG, "arg0=" + name + "\n" +
                    "arg1=" + value);
        // Only the recording status message is handled, and name must not be null. value is JSON
        // parsed into RecordStatusEntity and stored on MyApp, so it outlives this activity.
        if(name.compareTo("SENDRECORDSTATUS") == 0){
            Gson gson = new Gson();
            MyApp myapp = (MyApp)this.getApplication();
            myapp.setRecordStatusEntity(gson.fromJson(value, RecordStatusEntity.class));
        }
        return 0;
    }
	
	@Override
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}

    @Override
    public int receiveFrameData(int i, int i1, int i2, int i3, int i4, long l) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo accelInfo) {
        return 0;
    }

    @Override
    public int receiveEventStatusInfo(int i, int i1, int i2) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo simpleGPSInfo) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int i) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] iOInfos, AccInfo accInfo, PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo obdInfo) {
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String s, int i, String s1) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo info) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo info) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo info) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo info) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6Info) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int i, BlackBoxAccelFrame[] blackBoxAccelFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int i, BlackBoxAlarmFrame[] blackBoxAlarmFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int i, BlackBoxGpsFrame[] blackBoxGpsFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int i, BlackBoxStateFrame[] blackBoxStateFrames) {
        return 0;
    }

}
