/*
 * Joins the Wi-Fi network of a recording device, given by SSID and capabilities, and then logs in
 * to that device with an IP, port, user name and password. On each resume, a background task drops
 * the current Wi-Fi link, rebuilds a configuration for the SSID with a fixed passphrase and
 * connects. A broadcast receiver is registered in onResume and unregistered in onPause; it follows
 * the network state, fills the gateway address in as the device IP, and enables the login button
 * only once the network is connected. The login click checks the fields with verify and then runs
 * the login on the shared BaseBiz executor. On error code 0 it saves the form to preferences,
 * copies the login result into MyApp and notifies the host activity; on any other code it shows a
 * toast and re-enables the button. mContext is set in onAttach and cleared in onDetach, and the UI
 * callbacks check it before touching views.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.biz.ILoginBiz;
import com.prirotor.mdvr.direct.biz.LoginBizImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.util.RegexUtil;
import com.prirotor.mdvr.direct.util.WifiUitl;
import com.prirotor.mdvr.direct.util.WifiUitl.WifiCipherType;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles focus changes and clicks for its own views; the host activity must implement
 * OnFragmentInteractionListener, which receives the reconnect and successful-login events.
 */
public class FragmentLoginDevice extends Fragment implements OnFocusChangeListener, OnClickListener{

	private static final String TAG = "FragmentLoginDevice";
	private static final boolean DEBUG = true;
	
    /**
     * Passphrase used when the Wi-Fi configuration for the device network is created, and stored
     * into MyApp after a successful login.
     */
    private static final String WIFI_DEFAULT_PASSWORD = "11111111";

	private static final String PARAM_SSID = "ssid";
	private static final String PARAM_CAPABILITY = "capabilities";
	
	/**
	 * Values stored under "keepSate" in preferences: 0 while nothing has been written yet, 1 after
	 * a login with the checkbox ticked, 2 after a login without it.
	 */
	private static final int KEEP_STATE_DEFAULT = 0;
	private static final int KEEP_STATE_TRUE = 1;
	private static final int KEEP_STATE_FALSE = 2;
	
	/**
	 * Sentinel read back from preferences when no port has been saved; onCreateView leaves the
	 * port field empty for it.
	 */
	private static final int DEVICE_PORT_DEFAULT = -1;
	/**
	 * Both values come from the fragment arguments in onCreate; mCapabilities is searched for
	 * cipher names to choose the Wi-Fi security type.
	 */
	private String mSsid;
	private String mCapabilities;
	
	private OnFragmentInteractionListener mListener;
	
	private ILoginBiz loginBiz = new LoginBizImpl();
	
	private TextView mWifiConnectState;
	private Button mWifiReconnctBtn;
	
	private EditText mDeviceIpEt;
	private EditText mDevicePortEt;
	private EditText mDeviceUserEt;
	private EditText mDevicePasswordEt;

	private CheckBox mKeepSateCheckbox;
	
	private Button mLoginBtn;
	
	private Context mContext;
	
	/**
	 * Holds the most recent login task, so that a new click or onDestroy can cancel it first.
	 */
	private LoginWorkAsyncTask mLoginWorkAsyncTask;
	
	/**
	 * Only NETWORK_STATE_CHANGED_ACTION changes the UI, through setWifiState; a Wi-Fi state other
	 * than enabled is only logged, and supplicant changes are ignored.
	 */
	private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DEBUG) {
				Log.d(TAG, "action="+action);
			}
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (state != WifiManager.WIFI_STATE_ENABLED) {
					Log.w(TAG, "please turn on wifi!");
				}
			} else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				final DetailedState detailedState = info.getDetailedState();
				setWifiState(detailedState);

			}
			
		}
	};
	
	/**
	 * The instance initializer fills this filter when the fragment is constructed, before onResume
	 * registers the receiver with it.
	 */
	private IntentFilter mWifiIntentFilter =  new IntentFilter();
	{
		mWifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}
	
	public FragmentLoginDevice() { }
	
	
	/**
	 * Use this factory instead of the constructor: the values go into the argument bundle, so
	 * onCreate can read them back, also after the system recreates the fragment.
	 */
	public static FragmentLoginDevice newInstance(String ssid, String capabilities) {
		FragmentLoginDevice fragment = new FragmentLoginDevice();
		Bundle args = new Bundle();
		args.putString(PARAM_SSID, ssid);
		args.putString(PARAM_CAPABILITY, capabilities);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Maps the detailed Wi-Fi state to the status line and the login button; only CONNECTED,
	 * DISCONNECTED and OBTAINING_IPADDR act, and every other state is just logged. The status text
	 * shows the SSID without its first three characters, e.g. "ABCcam" shows as "cam", so the SSID
	 * must be at least three characters long.
	 */
	public void setWifiState(DetailedState state) {
        Log.v(TAG, "setWifiState("+state+")");
        
        if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
        } else if (state == NetworkInfo.DetailedState.BLOCKED) {
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
        	if (mContext != null) {
        		mWifiConnectState.setText(mContext.getResources().getString(R.string.wifi_connected_to)+mSsid.substring(3));
        		// On connect, the gateway address of the joined network is taken as the device IP
        		// and written into the IP field, replacing any value restored from preferences.
        		Log.i(TAG, "device ip : "+WifiUitl.getGateway());
        		mDeviceIpEt.setText(WifiUitl.getGateway());
        	}
        	
        	// This is the only place login is enabled; onCreateView, onPause and DISCONNECTED all
        	// disable it.
        	if (mLoginBtn != null) {
        		mLoginBtn.setEnabled(true);
        	}
        	
        } else if (state ==  NetworkInfo.DetailedState.CONNECTING) {
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
        	if (mContext != null) {
        		mWifiConnectState.setText(getActivity().getResources().getString(R.string.wifi_failed_connected_to)+mSsid.substring(3));
        	}
        	
        	if (mLoginBtn != null) {
        		mLoginBtn.setEnabled(false);
        	}
        	
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
        } else if (state == NetworkInfo.DetailedState.FAILED) {
        } else if (state == NetworkInfo.DetailedState.IDLE) {
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
        	if (mContext != null) {
        		// The resource string is used as a MessageFormat pattern, and its argument 0
        		// receives the trimmed SSID.
        		mWifiConnectState.setText(MessageFormat.format(mContext.getResources().getString(R.string.wifi_get_ip_address), mSsid.substring(3)));
        	}
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
        } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mSsid and mCapabilities stay null.
		if (getArguments() != null) {
			mSsid = getArguments().getString(PARAM_SSID);
			mCapabilities = getArguments().getString(PARAM_CAPABILITY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView()");
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.login_device, container, false);
		mWifiConnectState = (TextView) v.findViewById(R.id.wifi_connect_state);
		mWifiReconnctBtn = (Button) v.findViewById(R.id.wifi_reconnect_btn);
		mWifiReconnctBtn.setOnClickListener(this);
		mLoginBtn = (Button) v.findViewById(R.id.login_device_btn);
		
		if (DEBUG) {
			Log.d(TAG, "before:"+mLoginBtn.isEnabled());
		}
		
		// Starts disabled until the receiver reports CONNECTED.
		mLoginBtn.setEnabled(false);
		
		if (DEBUG) {
			Log.d(TAG, "after:"+mLoginBtn.isEnabled());
		}
		
		mLoginBtn.setOnClickListener(this);
		mDeviceIpEt = (EditText) v.findViewById(R.id.device_ip);
		mDeviceIpEt.setOnFocusChangeListener(this);
		mDevicePortEt = (EditText) v.findViewById(R.id.device_port);	
		mDevicePortEt.setOnFocusChangeListener(this);
		// The port field accepts at most five characters, enough for 65535; verify still checks
		// that the text is numeric.
		mDevicePortEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		mDeviceUserEt = (EditText) v.findViewById(R.id.device_username_edit);
		mDeviceUserEt.setOnFocusChangeListener(this);
		mDevicePasswordEt = (EditText) v.findViewById(R.id.device_pwd_edit);
		mKeepSateCheckbox = (CheckBox) v.findViewById(R.id.keep_state_cb);
		
		// read() always returns all five keys, and port and keep state default to -1 and 0, so the
		// Integer parsing below never sees null.
		Map<String, Object> data = read();
		Object deviceIp = data.get("deviceIp");
		int devicePort = Integer.valueOf(data.get("devicePort").toString()).intValue();
		Object userName = data.get("userName");
		Object passwod = data.get("password");
		int keepState = Integer.valueOf(data.get("keepSate").toString()).intValue();
		
		// Keep state 1 restores every saved value, 2 clears the form, and 0 (nothing saved yet)
		// leaves the layout's own text untouched.
		if (keepState == KEEP_STATE_TRUE) {
			
			if (deviceIp != null) {
				mDeviceIpEt.setText(deviceIp.toString());
			} else {
				mDeviceIpEt.setText("");
			}
			if (devicePort != DEVICE_PORT_DEFAULT) {
				mDevicePortEt.setText(String.valueOf(devicePort));
			} else {
				mDevicePortEt.setText("");
			}
			if (userName != null) {
				mDeviceUserEt.setText(userName.toString());
			} else {
				mDeviceUserEt.setText("");
			}
			if (passwod != null) {
				mDevicePasswordEt.setText(passwod.toString());
			} else {
				mDevicePasswordEt.setText("");
			}
			
			if (keepState == KEEP_STATE_TRUE) {
				mKeepSateCheckbox.setChecked(true);
			} else if (keepState == KEEP_STATE_FALSE) {
				mKeepSateCheckbox.setChecked(false);
			}
		
		} else if (keepState == KEEP_STATE_FALSE) {
			mDeviceIpEt.setText("");
			mDevicePortEt.setText("");
			mDeviceUserEt.setText("");
			mDevicePasswordEt.setText("");
			mKeepSateCheckbox.setChecked(false);
		}
		
		return v;
	}
	
	/**
	 * Forwards a view id to the host activity: the reconnect button's id, or the login button's id
	 * after a successful login.
	 */
	public void onButtonPressed(int resId) {
		if (mListener != null) {
			mListener.onFragmentInteraction(resId);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a fresh Wi-Fi join on the shared executor; the receiver registered
		// right after reports how the join goes.
		new WifiDirectWorkAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
		mContext.registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);
	}
	
	@Override
	public void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}
		
		super.onPause();
		if (mLoginBtn != null) {
			mLoginBtn.setEnabled(false);
		}
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(mWifiBroadcastReceiver);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		try{
			// A host that does not implement the interface fails here at attach time, with a
			// clearer message.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// With both cleared, later callbacks from the receiver and the async tasks skip their UI
		// work through the null checks.
		mListener = null;
		mContext = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		verify(v);
	}
	
	/**
	 * Returns true only for a non-empty value that passes the field's check: the IP field must
	 * match RegexUtil's IP pattern, the port field must parse as an Integer, and any other field
	 * only needs text. A failure shows an error on the field; a success clears any old error. The
	 * view must be an EditText. Example: port text "80a" sets the nan error and returns false.
	 */
	public boolean verify(View v) {
		boolean isVerify = false;
		EditText et = (EditText) v;
		String value = et.getText().toString();
		if (value != null && value.length() != 0) {
			switch (v.getId()) {
			case R.id.device_ip:
				if (!RegexUtil.matchIpForRegex(value)) {
					et.setError(mContext.getResources().getString(R.string.ip_format_error));
					return isVerify;
				}
				
				break;
			case R.id.device_port:
				try {
					Integer.valueOf(value);
				} catch (NumberFormatException e) {
					et.setError(mContext.getResources().getString(R.string.nan));
					return isVerify;
				}
				
				break;
			}
			
			et.setError(null);
			isVerify = true;
		} else {
			et.setError(mContext.getResources().getString(R.string.required));
		}
		
		return isVerify;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.login_device_btn) {
			
			hideKeyBoard();
			
			// The && short-circuits, so validation stops at the first failing field and only that
			// field shows an error; the password is not checked and may be empty.
			if (verify(mDeviceIpEt) && verify(mDevicePortEt) && verify(mDeviceUserEt)) {
				// A login still running is cancelled before the new one starts, so only one result
				// is handled.
				if (mLoginWorkAsyncTask != null) {
					mLoginWorkAsyncTask.cancel(true);
					mLoginWorkAsyncTask = null;
				}
				mLoginWorkAsyncTask = new LoginWorkAsyncTask();
				// The order ip, port, user, password must match the indices read in
				// doInBackground.
				mLoginWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[]{
						mDeviceIpEt.getText().toString(),
						mDevicePortEt.getText().toString(),
						mDeviceUserEt.getText().toString(),
						mDevicePasswordEt.getText().toString()
				});
			}
			
		} else if (viewId == R.id.wifi_reconnect_btn) {
			onButtonPressed(v.getId());
		}
	}
	
	/**
	 * Hides the soft keyboard only when some view in the activity has focus.
	 */
	public void hideKeyBoard() {
		View v = getActivity().getCurrentFocus();
	    if (v != null) {
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(
	        v.getWindowToken(),
	        InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	/**
	 * 读取数据
	 */
	public Map<String, Object> read() {
		// Loads the saved login form from the private "userInfo" preferences into a map keyed like
		// the preference keys, with null, -1 and 0 as defaults for missing entries.
		SharedPreferences sharePreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String serverIp = sharePreferences.getString("deviceIp", null);
		int serverPort = sharePreferences.getInt("devicePort", DEVICE_PORT_DEFAULT);
		String userName = sharePreferences.getString("userName", null);
		String password = sharePreferences.getString("password", null);
		int keepSate = sharePreferences.getInt("keepSate", KEEP_STATE_DEFAULT);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceIp", serverIp);
		map.put("devicePort", serverPort);
		map.put("userName", userName);
		map.put("password", password);
		map.put("keepSate", keepSate);
		return map;
	}
	
	/**
	 * IP, port and user are always saved. When keepState is true, the password is stored and keep
	 * state is set to 1; otherwise the password is removed and keep state is set to 2. commit
	 * writes synchronously on the calling thread, which here is the UI thread via onPostExecute.
	 */
	public void write(boolean keepState, String ip, int port, String username, String password) {
		SharedPreferences sharePreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString("deviceIp", ip);
		editor.putInt("devicePort", port);
		editor.putString("userName", username);
		if (keepState) {
			editor.putString("password", password);
			editor.putInt("keepSate", KEEP_STATE_TRUE);
		} else {
			editor.remove("password");
			editor.putInt("keepSate", KEEP_STATE_FALSE);
		}
		editor.commit();
	}
	
	/**
	 * Runs the device login off the UI thread; the button shows the logging-in text and stays
	 * disabled until a failure restores it.
	 */
	private class LoginWorkAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		private String deviceIp;
		private int devicePort;
		private String username;
		private String password;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoginBtn.setText(R.string.logging_in);
			mLoginBtn.setEnabled(false);
		}
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			
			// The values are kept in fields so onPostExecute can save them and copy them into
			// MyApp; verify has already checked that the port text parses.
			deviceIp = params[0];
			devicePort = Integer.valueOf(params[1]);
			username = params[2];
			password = params[3];
			if (DEBUG) {
				Log.d(TAG, "ip="+deviceIp+",port="+devicePort+",username="+username);
			}
			return loginBiz.login(deviceIp, devicePort, username, password);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (DEBUG) {
				Log.d(TAG, "result="+result);
			}
			// The result map must hold an Integer under "errorcode"; 0 means success.
			int errorCode = (Integer) result.get("errorcode");
			
			if (errorCode == 0) {
				
				// The checkbox state when the login completes, not when it was clicked, decides
				// whether the password is kept.
				if (mKeepSateCheckbox.isChecked()) {
					write(true, deviceIp, devicePort, username, password);
				} else {
					write(false, deviceIp, devicePort, username, password);
				}
				
				// Each optional result value falls back to a default when it is absent: 0 for
				// channel, -1 for the other numbers, null for the model. A value of another type
				// is logged, and that setter is skipped.
				if (getActivity() != null) {
					MyApp app = (MyApp) getActivity().getApplication();
					app.setUserName(username);
					app.setPassword(password);
					app.setIp(deviceIp);
					app.setPort(devicePort);
					
					Object channel = result.get("channel");
					try {
						app.setChannel(channel == null ? 0 : (Integer)channel);
					} catch (ClassCastException e) {
						Log.e(TAG, "channel:object not cast Integer");
					}
					Object dclass = result.get("devclass");
					try {
						app.setDevClass(dclass == null ? -1 : (Integer)dclass);
					} catch (ClassCastException e) {
						Log.e(TAG, "devclass:object not cast Integer");
					}
					
					app.setEssid(mSsid);
					
					Object level = result.get("level");
					try {
						app.setAuth(level == null ? -1 : (Integer)level);
					} catch (ClassCastException e) {
						Log.e(TAG, "level:object not cast Integer");
					}
					Object devicemodel = result.get("type");
					app.setDeviceModel(devicemodel == null ? null : devicemodel.toString());
					
					app.setCapabilities(mCapabilities);
					
					app.setWifipassword(WIFI_DEFAULT_PASSWORD);
					
					Object deviceMainType = result.get("mtype");
					try{
						app.setDeviceMainType(deviceMainType == null ? -1 : (Integer) deviceMainType);
					} catch (ClassCastException e) {
						Log.e(TAG, "deviceMainType:object not cast Integer");
					}
					
					Object deviceSubType = result.get("stype");
					try {
						app.setDeviceSubType(deviceSubType == null ? -1 : (Integer) deviceSubType);
					}catch (ClassCastException e) {
						Log.e(TAG, "deviceSubType:object not cast Integer");
					}
					
				}
				// The host activity hears of the successful login through the listener; the button
				// is not re-enabled on this path.
				onButtonPressed(R.id.login_device_btn);
				
			} else {
				// Codes 5 and -1 have their own messages; ErrorCode.parseCode turns any other code
				// into text.
				if (errorCode == 5) {
					if (mContext != null) {
						Toast.makeText(mContext, getResources().getString(R.string.username_or_password_error), Toast.LENGTH_SHORT).show();
					}
				} else if (errorCode == -1) {
					if (mContext != null) {
						Toast.makeText(mContext, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mContext != null) {
						Toast.makeText(mContext, ErrorCode.parseCode(errorCode), Toast.LENGTH_SHORT).show();
					}
				}
				
				mLoginBtn.setText(R.string.login);
				mLoginBtn.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Joins the device network: drops the current link, picks a cipher from the capabilities,
	 * replaces any saved configuration for the SSID with a new one that uses the default
	 * passphrase, and connects. The result says whether the connect call succeeded, not whether
	 * the link is up; the receiver reports that.
	 */
	private class WifiDirectWorkAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			WifiUitl.disconnect();
			WifiCipherType type = WifiCipherType.WIFICIPHER_NOPASS;
			// WEP is checked first, and "WPA" also matches "WPA2", so any WPA-family capability
			// gives WIFICIPHER_WPA and anything else is treated as open. Example:
			// "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA.
			if (mCapabilities.contains("WEP")) {
				type = WifiCipherType.WIFICIPHER_WEP;
			} else if (mCapabilities.contains("WPA") 
					|| mCapabilities.contains("WPA2")){
				type = WifiCipherType.WIFICIPHER_WPA;
			}
			
			// An existing configuration is removed so that the new one, with the current
			// passphrase and cipher, is used instead of the old settings.
			WifiConfiguration wifiConfiguration = WifiUitl.isConfiguration(mSsid);
			if (wifiConfiguration != null) {
				WifiUitl.disableNetwork(wifiConfiguration.networkId);
				WifiUitl.removeConfiguration(wifiConfiguration.networkId);
			} 
			int netId = WifiUitl.addNetWork(WifiUitl.createWifiConfiguration(mSsid, WIFI_DEFAULT_PASSWORD, type));
			WifiUitl.saveConfiguration();
			
			return WifiUitl.connect(netId);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Only the status text changes here; the login button waits for CONNECTED from the
			// receiver.
			if (result) {
				if (mContext != null) {
					mWifiConnectState.setText(getActivity().getResources().getString(R.string.wifi_connecting_to)+mSsid.substring(3));
				}

			} else {
				if (mContext != null) {
					mWifiConnectState.setText(getActivity().getResources().getString(R.string.wifi_failed_connected_to)+mSsid.substring(3));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With cancel(true), AsyncTask skips onPostExecute, so a pending login result is not
		// handled after the fragment is destroyed.
		if(mLoginWorkAsyncTask != null){
			mLoginWorkAsyncTask.cancel(true);
			mLoginWorkAsyncTask = null;
		}
	}
}
