/*
 * Hosts four tab fragments (profile, live preview, playback, preferences) that are switched by
 * clickable header layouts. It also runs a popup menu and is the SDK listener registered with
 * BaseBiz. Task progress callbacks become "taskManager" broadcasts, which its own receiver passes
 * on to fragment labels and to NotifyManager; a "SENDRECORDSTATUS" parameter is parsed from JSON
 * into the MyApp object. A Wi-Fi receiver reconnects on disconnect, and when a different SSID
 * connects it rebuilds and joins the network stored in MyApp. Exit goes from a confirm dialog to
 * ExitAsyncTask to finish(), which releases the receivers, service, listener, fragment static
 * state and caches registered or filled in onCreate.
 */
package com.prirotor.mdvr.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.google.gson.Gson;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.timeline.NotifyManager;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.BitmapCache;
import com.garritix.video.view.R;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.biz.LoginBizImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.fragment.FragmentAboutDialog;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceOtherInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceStorageInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceVersionInfo;
import com.prirotor.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPreferences;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.fragment.FragmentUpgradeLoadingDialog;
import com.prirotor.mdvr.direct.util.TaskManager;
import com.prirotor.mdvr.direct.util.WifiUitl;
import com.prirotor.mdvr.direct.util.WifiUitl.WifiCipherType;

/**
 * One instance serves as click handler, fragment callback target and SDK listener; every SDK
 * callback returns 0, and only the event-status, parameter and heartbeat callbacks do any work.
 */
public class MainActivity extends ActionBarActivity implements OnFragmentInteractionListener,View.OnClickListener,IRegisterIOTCListener {
	private static final boolean DEBUG = true;
	private LinearLayout profileLinearLayout,previewLinearLayout,playbackLinearLayout,paramsLinearLayout;
	private ImageView profileUnderlineImageView,previewUnderlineImageView,playbackUnderlineImageView,paramsUnderlineImageView;
	private ImageView abTabProfileImageView,abTabPreviewImageView,abTabPlaybackImageView,abTabParamsImageView;
	private TextView abTabProfileTextView,abTabPreviewTextView,abTabPlaybackTextView,abTabParamsTextView;
	private ImageView mAbMoreView;
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private LinearLayout mSettingLinearLayout,mHelpLinearLayout,mAboutLinearLayout;
	private Point mScreenPoint = new Point();
	/**
	 * Receives the "taskManager" broadcasts that receiveEventStatusInfo sends from this same
	 * activity.
	 */
	private BroadcastReceiver mProgressReceiver = new ProgerssReceiver();
	/**
	 * Last tab layout that onTabselected matched; onTabunSelected reads its id to reset that tab's
	 * underline before a new tab is highlighted, and it is null until the first tab is selected.
	 */
	private View mCurrentTableView;
	private final BroadcastReceiver wifiReceiver = new WifiReceiver();
	private FragmentUpgradeLoadingDialog mFragmentUpgradeLoadingDialog;
	/**
	 * Static, so it is not tied to one activity instance; showUpgradeLoadingDialog points it at
	 * the same dialog as mFragmentUpgradeLoadingDialog, and hideUpgradeLoadingDialog dismisses
	 * through both.
	 */
	private static FragmentUpgradeLoadingDialog mFragmentUpgradeLoadingDialogBackUp;
	private FragmentExitLoadingDialog mFragmentExitLoadingDialog;
	/**
	 * Volatile so a value written by a heartbeat callback is seen by readers on other threads
	 * through getmConnectStatus; it starts at 3, the value receiveHearbeatInfo sets alongside its
	 * "disconnect" log.
	 */
	private volatile int mConnectStatus = 3;
	private static final String CURRENT_ITEM = "currentItem";
	/**
	 * Index into fragments of the selected tab; it is saved in onSaveInstanceState and read back
	 * in onCreate so init can click the same tab again.
	 */
	private int mCurrentItem;
	private Fragment[] fragments;
	
	/**
	 * Indices into fragments; the order here must match the array built in onCreate, or a tab
	 * would show the wrong fragment.
	 */
	private static final int PROFILE=0,PREVIEW=1,PLAYBACK=2,PREFERENCE=3;
	
	private static final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(DEBUG){
			Log.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
		
		// Clears the bitmap cache on every create; freeSystemResource clears it again on exit.
		BitmapCache.removeAllBitmap();
		
		// Fresh fragment instances on each create; onTabselected uses isAdded on these exact
		// objects to decide whether a replace is needed.
		fragments = new Fragment[] { FragmentProfile.newInstance(null, null),
				FragmentLivePreview.newInstance(null, null),
				FragmentPlayback.newInstance(null, null),
				FragmentPreferences.newInstance(null, null) };
		// The saved tab index must be read before init(), which clicks that tab; on a fresh start
		// mCurrentItem stays 0, so the profile tab opens.
		if (savedInstanceState != null) {
			mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// This receiver, wifiReceiver, the service and the IOTC listener are registered here and
		// undone in freeSystemResource, which is reached through finish(); a destroy without
		// finish() undoes the receivers and the listener in onDestroy.
		registerReceiver(mProgressReceiver, new IntentFilter("taskManager"));
		IntentFilter mWifiIntentFilter = new IntentFilter();
		mWifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, mWifiIntentFilter);
        startService(new Intent("com.herocms.mdvr.direct.util.ScheduleService").setPackage(getPackageName()));
		BaseBiz.registerIOTCListener(this);
		// The screen size must be read before init(), because the popup's size and drop-down
		// offset are fractions of it: a 1280x800 screen gives a popup 182 wide (1280/7) and 266
		// high (800/3).
		getWindow().getWindowManager().getDefaultDisplay().getSize(mScreenPoint);
		init();
	}

	@Override
	public void onFragmentInteraction(Object... params) {
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are checked in a fixed order: the more button, then the popup entries, then the
		// tabs. Only a view matched by neither of the first two resets the old underline and goes
		// through tab selection.
		if (!onMoreButtonSelected(v) && !onPopupWindowSelected(v)) {
			onTabunSelected();
			onTabselected(v);
		}
	}
	/**
	 * Builds the popup first and then wires the tabs. Each tab's views are looked up before its
	 * own performClick, because selecting that tab only touches that tab's underline and the later
	 * tab fields are still null at that point.
	 */
	public void init(){
		mPopupView = LayoutInflater.from(this).inflate(com.herocms.mdvr.direct.R.layout.ab_popup_widow, null);
		mSettingLinearLayout=(LinearLayout) mPopupView.findViewById(com.herocms.mdvr.direct.R.id.setting_linearLayout);
		mSettingLinearLayout.setOnClickListener(this);
		mHelpLinearLayout=(LinearLayout) mPopupView.findViewById(com.herocms.mdvr.direct.R.id.help_linearLayout);
		mHelpLinearLayout.setOnClickListener(this);
		mAboutLinearLayout=(LinearLayout) mPopupView.findViewById(com.herocms.mdvr.direct.R.id.about_linearLayout);
		mAboutLinearLayout.setOnClickListener(this);
		mPopupView.findViewById(com.herocms.mdvr.direct.R.id.logout_linearLayout).setOnClickListener(this);
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setContentView(mPopupView);
		mPopupWindow.setWidth(mScreenPoint.x/7);
		mPopupWindow.setHeight(mScreenPoint.y/3);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set, even one built from a null bitmap, so outside touches can
		// dismiss the popup on platform versions that need a background for it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
	  final  TextView essidTextView = (TextView) findViewById(com.herocms.mdvr.direct.R.id.essid_textview);
		// Reads the essid from MyApp one second after init and shows it without its first three
		// characters. A null or shorter essid throws inside the try, and the text view then keeps
		// its layout value.
		essidTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
				 MyApp app = (MyApp) getApplication();
				 if(DEBUG){
					 Log.d(TAG, "init()  app="+app+"  essid="+app.getEssid());
				 }
				try {
					essidTextView.setText(app.getEssid().substring(3));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
		
		profileLinearLayout=(LinearLayout) findViewById(com.herocms.mdvr.direct.R.id.profile_linearLayout);
		profileLinearLayout.setOnClickListener(this);
		profileUnderlineImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.profile_underline_imageview);
		abTabProfileImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_profile_imageview);
		abTabProfileTextView=(TextView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_profile_textview);
		// performClick runs through onClick, so the saved tab gets both its underline and its
		// fragment transaction exactly as a user click would.
		if (mCurrentItem == PROFILE) {
			profileLinearLayout.performClick();
		}
		
		previewLinearLayout=(LinearLayout) findViewById(com.herocms.mdvr.direct.R.id.preview_linearLayout);
		previewLinearLayout.setOnClickListener(this);
		previewUnderlineImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.preview_underline_imageview);
		abTabPreviewImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_preview_imageview);
		abTabPreviewTextView=(TextView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_preview_textview);
		if (mCurrentItem == PREVIEW) {
			previewLinearLayout.performClick();
		}

		playbackLinearLayout=(LinearLayout) findViewById(com.herocms.mdvr.direct.R.id.playback_linearLayout);
		playbackLinearLayout.setOnClickListener(this);
		playbackUnderlineImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.playback_underline_imageview);
		abTabPlaybackImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_playback_imageview);
		abTabPlaybackTextView=(TextView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_playback_textview);
		if (mCurrentItem == PLAYBACK) {
			playbackLinearLayout.performClick();
		}

		paramsLinearLayout=(LinearLayout) findViewById(com.herocms.mdvr.direct.R.id.params_linearLayout);
		paramsLinearLayout.setOnClickListener(this);
		paramsUnderlineImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.params_underline_imageview);
		abTabParamsImageView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_params_imageview);
		abTabParamsTextView=(TextView) findViewById(com.herocms.mdvr.direct.R.id.ab_tab_params_textview);
		if (mCurrentItem == PREFERENCE) {
			paramsLinearLayout.performClick();
		}

		
		mAbMoreView=(ImageView) findViewById(com.herocms.mdvr.direct.R.id.ab_more_imageview);
		mAbMoreView.setOnClickListener(this);
	}
	
	/**
	 * Returns true only for the more button, after showing the popup; any other view returns false
	 * so onClick keeps looking.
	 */
	public boolean onMoreButtonSelected(View v){
		boolean isHas=false;
		switch (v.getId()) {
		case com.herocms.mdvr.direct.R.id.ab_more_imageview:
			isHas=true;
			showPopupWindow();
			break;
		}
		return isHas;
	}
	/**
	 * Returns true for each of the four popup entries and dismisses the popup for them; the
	 * setting entry does nothing besides that dismiss.
	 */
	public boolean onPopupWindowSelected(View v){
		boolean isHas=false;
		switch (v.getId()) {
		case com.herocms.mdvr.direct.R.id.setting_linearLayout:
			isHas=true;
			break;
		case com.herocms.mdvr.direct.R.id.help_linearLayout:
			isHas=true;
			Intent intent = new Intent(this,HelpActivity.class);
			startActivity(intent);
			break;
		case com.herocms.mdvr.direct.R.id.about_linearLayout:
			isHas=true;
			FragmentAboutDialog about = new FragmentAboutDialog();
			about.show(getSupportFragmentManager(), TAG);
			break;
		case com.herocms.mdvr.direct.R.id.logout_linearLayout:
			isHas=true;
			// Logout reuses the same confirm dialog as the back key.
			backPressed();
			break;

		default:
			break;
		}
		if(isHas){
			mPopupWindow.dismiss();
		}
		return isHas;
	}
	/**
	 * For the matched tab, this records its index, highlights its underline and replaces the
	 * container content only when that fragment is not already added. A repeat click on the
	 * current tab therefore does not rebuild it. The method is synchronized on the activity
	 * together with onTabunSelected.
	 */
	public synchronized void onTabselected(View v){
		boolean isHas =false;
		switch (v.getId()) {
		case com.herocms.mdvr.direct.R.id.profile_linearLayout:
			isHas=true;
			mCurrentItem=PROFILE;
			profileUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_selected);
			if(!fragments[PROFILE].isAdded()){
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction trx=fragmentManager.beginTransaction();
				trx.replace(com.herocms.mdvr.direct.R.id.container, fragments[PROFILE]);
				trx.commit();
			}
			break;
		case com.herocms.mdvr.direct.R.id.preview_linearLayout:
			isHas=true;
			mCurrentItem=PREVIEW;
			previewUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_selected);
			if(!fragments[PREVIEW].isAdded()){
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction trx=fragmentManager.beginTransaction();
				trx.replace(com.herocms.mdvr.direct.R.id.container, fragments[PREVIEW]);
				trx.commit();
			}
			break;
		case com.herocms.mdvr.direct.R.id.playback_linearLayout:
			isHas=true;
			mCurrentItem=PLAYBACK;
			playbackUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_selected);
			if(!fragments[PLAYBACK].isAdded()){
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction trx=fragmentManager.beginTransaction();
				trx.replace(com.herocms.mdvr.direct.R.id.container, fragments[PLAYBACK]);
				trx.commit();
			}
			break;
		case com.herocms.mdvr.direct.R.id.params_linearLayout:
			isHas=true;
			mCurrentItem=PREFERENCE;
			paramsUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_selected);
			if(!fragments[PREFERENCE].isAdded()){
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction trx=fragmentManager.beginTransaction();
				trx.replace(com.herocms.mdvr.direct.R.id.container, fragments[PREFERENCE]);
				trx.commit();
			}
			break;
		}
		// mCurrentTableView changes only when one of the four tab ids matched, so an unknown view
		// leaves the previous tab recorded.
		if(isHas){
			mCurrentTableView=v;
		}
	}
	/**
	 * Puts the default underline back on the previously selected tab; before any selection
	 * mCurrentTableView is null and nothing is reset.
	 */
	public synchronized void onTabunSelected(){
		if(mCurrentTableView!=null){
			switch(mCurrentTableView.getId()){
			case com.herocms.mdvr.direct.R.id.profile_linearLayout:
				profileUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_default);
				break;
			case com.herocms.mdvr.direct.R.id.preview_linearLayout:
				previewUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_default);
				break;
			case com.herocms.mdvr.direct.R.id.playback_linearLayout:
				playbackUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_default);
				break;
			case com.herocms.mdvr.direct.R.id.params_linearLayout:
				paramsUnderlineImageView.setBackgroundResource(com.herocms.mdvr.direct.R.drawable.ab_underline_default);
				break;
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	public void showPopupWindow(){
		// The x offset shifts the popup left by its width minus the button width, which lines
		// their right edges up: a 182-wide popup and a 48-wide button give -134, with the popup
		// placed 5 pixels below the button.
		mPopupWindow.showAsDropDown(mAbMoreView, -(mScreenPoint.x/7-mAbMoreView.getWidth()), 5);
	}
	@Override
	public void onBackPressed() {
		if(DEBUG){
			Log.d(TAG, "onBackPressed()");
		}
		// The back key never finishes the activity directly; it only opens the logout confirm
		// dialog.
		backPressed();
	}
	
	/**
	 * Exit sequence started from the dialog's OK button: onPreExecute shows the exit loading
	 * dialog, and doInBackground calls finish(), which also runs freeSystemResource, and then
	 * starts WifiListActivity.
	 */
	private class ExitAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.onPreExecute()");
			}
			super.onPreExecute();
			mFragmentExitLoadingDialog = waitTaskCompleteBeforeExit();
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.onPreExecute(void)");
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.doInBackground()");
			}
			finish();
			Intent intent = new Intent(MainActivity.this,WifiListActivity.class);
			startActivity(intent);
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.doInBackground(void)");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.onPostExecute()");
			}
			super.onPostExecute(result);
			if(DEBUG){
				Log.d(TAG, "ExitAsyncTask.onPostExecute(void)");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(DEBUG){
			Log.d(TAG, "onDestroy()");
		}
		super.onDestroy();
		// Destroyed without finish() (e.g. a configuration change): the next instance registers
		// its own receivers and listener, and the service keeps running for it.
		if(!isFinishing()){
			unregisterReceiver(mProgressReceiver);
			unregisterReceiver(wifiReceiver);
			BaseBiz.unregisterIOTCListener(this);
		}
		if(DEBUG){
			Log.d(TAG, "onDestroy(void)");
		}
	}
	
	@Override
	protected void onStop() {
		if(DEBUG){
			Log.d(TAG, "onStop()");
		}
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		if(DEBUG){
			Log.d(TAG, "onPause()");
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if(DEBUG){
			Log.d(TAG, "onResume()");
		}
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
		// Written under CURRENT_ITEM, the key onCreate reads back on recreation.
		outState.putInt(CURRENT_ITEM, mCurrentItem);
	}
	@Override
	protected void onStart() {
		if(DEBUG){
			Log.d(TAG, "onStart()");
		}
		super.onStart();
	}
	@Override
	protected void onRestart() {
		if(DEBUG){
			Log.d(TAG, "onRestart()");
		}
		super.onRestart();
	}
	
	@Override
	public void finish() {
		if(DEBUG){
			Log.d(TAG, "finish()");
		}
		// super.finish() runs first, so isFinishing() is already true when onDestroy comes.
		// onDestroy then skips its own unregistering, and each receiver and the listener are
		// removed only once, here in freeSystemResource.
		super.finish();
		freeSystemResource();
		if(DEBUG){
			Log.d(TAG, "finish(void)");
		}
	}
	
	@Override
	public int receiveEventStatusInfo(int taskId, int progress, int errorCode) {
		if(DEBUG){
			Log.d(TAG, "receiveEventStatusInfo("+taskId+","+progress+","+errorCode+")");
		}
		TaskEntity task = TaskManager.queryProgressByTaskId(taskId);//查找任务信息
		if(task==null){//如果不存在
			task = new TaskEntity(taskId, progress, errorCode);//创建任务
		}else{//如果存在
			task.setErrorCode(errorCode);//就设置错误码
			if(progress>task.getProgress()){//如果当前进度大于任务进度才设置
				task.setProgress(progress);
			}
		}
	    Intent intent = new Intent(); 
	    intent.setAction("taskManager"); 
	    intent.putExtra("intentTask",task);  
	    if(DEBUG){
	    	Log.v(TAG, "broadcast()");
	    }
	    // Caught by mProgressReceiver, which is registered for this same action in onCreate.
	    sendBroadcast(intent);
		return 0;
	}
	@Override
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}
	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
			int arg4, long arg5) {
		return 0;
	}
	
	@Override
	public int receiveParameter(String name, String value) {
		if(DEBUG){
			Log.d(TAG, "arg0="+name+"\narg1="+value);
		}
		if(name.compareTo("SENDRECORDSTATUS") == 0){
			Gson gson = new Gson();
			MyApp app = (MyApp)getApplication();
			app.setRecordStatusEntity(gson.fromJson(value, RecordStatusEntity.class));
		}
		
		return 0;
	}
	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}
	@Override
	public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {
		return 0;
	}
	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}
	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
		return 0;
	}
	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}
	@Override
	public int receiveAccelerateInfo(AccelInfo arg0) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAccelFrame(int arg0, BlackBoxAccelFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAlarmFrame(int arg0, BlackBoxAlarmFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxStateFrame(int arg0, BlackBoxStateFrame[] arg1) {
		return 0;
	}
	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}
	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}
	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}
	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}
	
	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}
	
	@Override
	public int receiveHearbeatInfo(int result) {
		if(DEBUG){
			Log.d(TAG, "receiveHearbeatInfo("+result+")");
		}
		if(result==4){
			mConnectStatus = 4;
			if(DEBUG){
				Log.v(TAG, "wifi connecting...");
			}
		}else if(result==3){
			mConnectStatus = 3;
			if(DEBUG){
				Log.v(TAG, "disconnect...");
			}
		}else if(result==2){
			mConnectStatus = 2;
			if(DEBUG){
				Log.v(TAG, "reconnected...");
			}
			hideUpgradeLoadingDialog();
		}
		if(DEBUG){
			Log.d(TAG, "receiveHearbeatInfo(void)");
		}
		return 0;
	}
	
	/**
	 * Unpacks the TaskEntity, passes it to the static label updaters of FragmentDeviceOtherInfo
	 * and FragmentPlayback, and then updates the notification with a text resource chosen by
	 * ErrorCode.parseCode from the task's error code.
	 */
	private class ProgerssReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(DEBUG){
				Log.d(TAG, "onReceive("+intent+")");
			}
			if(intent.getAction().equals("taskManager")){
				TaskEntity task = (TaskEntity)intent.getSerializableExtra("intentTask");
				FragmentDeviceOtherInfo.updateLabelStatus(task);
				FragmentPlayback.updateLabelStatus(task);
				if(DEBUG){
					Log.d(TAG, "onReceive("+task.getTaskId()+")");
				}
				NotifyManager.setProgress(task.getTaskId(), task.getProgress(),getText(ErrorCode.parseCode(task.getErrorCode())).toString(),task.getErrorCode());
			}
			if(DEBUG){
				Log.d(TAG, "onReceive(void)");
			}
		}
	}
	/**
	 * Of all the detailed states, only two act: CONNECTED with a known SSID checks it against the
	 * stored one, and DISCONNECTED asks WifiUitl to reconnect. All other states do nothing.
	 */
	public void setWifiState(DetailedState detailedState, String ssid){
		if(DEBUG){
			Log.v(TAG, "setWifiState("+detailedState+","+ssid+")");
		}
		if(detailedState == DetailedState.AUTHENTICATING){
			
		}else if(detailedState == DetailedState.BLOCKED){
			
		}else if(detailedState == DetailedState.CONNECTED){
			if(ssid!=null){
				verifySsid(ssid);
			}
		}else if(detailedState == DetailedState.CONNECTING){
			
		}else if(detailedState == DetailedState.DISCONNECTED){
			// The application object is read here only for the warning log.
			MyApp app = (MyApp) getApplication();
			Log.w(TAG, "reconnect wifi \""+app.getEssid()+"\"");
			WifiUitl.reconnect();
		}else if(detailedState == DetailedState.DISCONNECTING){
			
		}else if(detailedState == DetailedState.FAILED){
			
		}else if(detailedState == DetailedState.IDLE){
			
		}else if(detailedState == DetailedState.OBTAINING_IPADDR){
			
		}else if(detailedState == DetailedState.SCANNING){
			
		}else if(detailedState == DetailedState.SUSPENDED){
			
		}
	}
	/**
	 * 校验WIFI的SSID并连接
	 * @param currentSsid 当前连接上的ssid
	 */
	public void verifySsid(String currentSsid){
	      if(DEBUG){
	    	  Log.d(TAG, "verifySsid("+currentSsid+") ");
	      }
          //TODO 其实这里存在一个小BUG，理论上需要判断是否连接上设备，修改的SSID后者密码错误的情况下，
          //                    它还是会一直尝试连接。如果长时间连接不上，就会一直这样。
          MyApp app = (MyApp) getApplication();//得到全局对象
          // The stored SSID, capabilities string and password all come from MyApp and are the
          // values used to rebuild the network below.
          String defaultSsid = app.getEssid();
          String capabilities = app.getCapabilities();
          String password = app.getWifipassword();
          if(DEBUG){
        	  Log.i(TAG, "verifySsid() defaultSsid="+defaultSsid+","+currentSsid.equals(defaultSsid));
          }
          // Only a mismatch acts. The cipher is picked by substring: "WEP" is tested first, then
          // "WPA", and anything else means no password. For example, "[WPA2-PSK-CCMP][ESS]"
          // contains "WPA" and gives the WPA type.
          if(!currentSsid.equals(defaultSsid)){//判断当前的SSID和默认的SSID是否一样
                   WifiUitl.disconnect();
                   WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
                   if(capabilities.contains("WEP")){
                             wifiCipherType = WifiCipherType.WIFICIPHER_WEP;
                   }else if(capabilities.contains("WPA")||capabilities.contains("WPA2")){
                             wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
                   }
                   if(DEBUG){
                	   Log.i(TAG, "disconnected " + currentSsid + "and connected to " + defaultSsid);
                   }
                   // Any saved configuration for the stored SSID is disabled and removed first, so
                   // the one added next, with the current password and cipher, is the one the
                   // connect uses.
                   WifiConfiguration wifiConfiguration = WifiUitl.isConfiguration(defaultSsid);
                   if(wifiConfiguration != null){
                             WifiUitl.disableNetwork(wifiConfiguration.networkId);
                             WifiUitl.removeConfiguration(wifiConfiguration.networkId);
                   }
                   // The network id returned by addNetWork is the one passed to connect after the
                   // configuration is saved.
                   int netId = WifiUitl.addNetWork(WifiUitl.createWifiConfiguration(defaultSsid, password, wifiCipherType));
                   boolean s = WifiUitl.saveConfiguration();
                   if(DEBUG){
                	   Log.i(TAG, "wifi save configuration status:" + s);
                   }
                   s = WifiUitl.connect(netId);
                   if(DEBUG){
                	   Log.i(TAG,"wifi connected to " + defaultSsid + ",status:" + s);
                   }
                   
          }
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(DEBUG){
			Log.d(TAG, "onRestoreInstanceState()");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * On network state changes this reads the detailed state and SSID and hands them to
	 * setWifiState. An SSID wrapped in double quotes is unwrapped ("\"abc\"" becomes abc) so it
	 * compares equal to the stored essid; a missing WifiInfo passes null, which skips the SSID
	 * check.
	 */
	private class WifiReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
                 String action = intent.getAction();
                 if (action.equals("com.prirotor.mdvr.direct.reconnect.wifi")) {
	             }else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	                   int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
	                   // A Wi-Fi state other than enabled is only logged.
	                   if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
	                             Log.w(TAG, "please turn on wifi!");
	                   }
	             }else if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
	            	 
	             }else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
	            	 NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//取网络状态
	      			 DetailedState  detailedState = networkInfo.getDetailedState();
	            	 WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
	      			 if(wifiInfo != null){
	            			String ssid =  wifiInfo.getSSID();
	            			if(ssid.startsWith("\"") && ssid.endsWith("\"")){
	            				setWifiState(detailedState,wifiInfo.getSSID().substring(1,wifiInfo.getSSID().length()-1));
	            			}else{
	            				setWifiState(detailedState,wifiInfo.getSSID());
	            			}
	                   }else{
	                	   setWifiState(detailedState,null);
	                   }
	             }
	         }
	}
	
	/**
	 * Builds a two-button confirm dialog. OK dismisses it and runs ExitAsyncTask on BaseBiz's
	 * multi executor; cancel only dismisses it.
	 */
	public void backPressed(){
		if(DEBUG){
			Log.d(TAG, "backPressed()");
		}
        final FragmentCommonDialog dialog = new FragmentCommonDialog();
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                 @Override
                 public void okListener() {
                	 dialog.dismiss();//隐藏弹窗
                   new ExitAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
                 }
         });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
                 @Override
                 public void cancelListener() {
                	 dialog.dismiss();//隐藏弹窗
                 }
         });
         dialog.setTitle(this.getResources().getString(com.herocms.mdvr.direct.R.string.logout));
         dialog.setContent(this.getResources().getString(com.herocms.mdvr.direct.R.string.confirm_lagout));
         dialog.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * The dialog shown here is returned so ExitAsyncTask can store it in
	 * mFragmentExitLoadingDialog.
	 */
	private FragmentExitLoadingDialog waitTaskCompleteBeforeExit(){
		FragmentExitLoadingDialog fragmentExitLoadingDialog = new FragmentExitLoadingDialog();
		fragmentExitLoadingDialog.show(getSupportFragmentManager(), TAG);
		return fragmentExitLoadingDialog;
	}
	
	/**
	 * 显示升级加载进度框
	 */
	public void showUpgradeLoadingDialog(){

		if(DEBUG){
			Log.d(TAG, "showUpgradeLoadingDialog()");
		}
		// A new dialog is created on every call, and both the instance field and the static field
		// point to it.
		mFragmentUpgradeLoadingDialog = new FragmentUpgradeLoadingDialog();
		mFragmentUpgradeLoadingDialogBackUp = mFragmentUpgradeLoadingDialog;
		mFragmentUpgradeLoadingDialog.show(getSupportFragmentManager(), TAG);
	}
	/**
	 * 隐藏升级进度框
	 */
	public void hideUpgradeLoadingDialog(){
		if(DEBUG){
			Log.d(TAG, "hideUpgradeLoadingDialog()");
		}
		// Both dismissals depend on the instance field alone, so nothing happens unless this
		// instance has shown a dialog.
		if(mFragmentUpgradeLoadingDialog!=null){
			mFragmentUpgradeLoadingDialog.dismiss();
			mFragmentUpgradeLoadingDialogBackUp.dismiss();
		}
	}
	
	/**
	 * 设置升级进度
	 * @param codeOrProgress 升级进度
	 */
	public void setUpgradeProgress(int codeOrProgress){
		// Progress and error codes are dropped when this instance has not shown an upgrade dialog.
		if(mFragmentUpgradeLoadingDialog!=null){
			mFragmentUpgradeLoadingDialog.setProgress(codeOrProgress);
		}
	}
	public void setUpgradeErrorCode(int codeOrProgress){
		if(mFragmentUpgradeLoadingDialog!=null){
			mFragmentUpgradeLoadingDialog.setErrorCode(codeOrProgress);
		}
	}
	
	/**
	 * Returns the last status written by receiveHearbeatInfo or setmConnectStatus.
	 */
	public int getmConnectStatus() {
		return mConnectStatus;
	}
	public void setmConnectStatus(int mConnectStatus) {
		this.mConnectStatus = mConnectStatus;
	}
	
	/**
	 * 释放系统资源<br>
	 */
	public void freeSystemResource(){
		// Undoes everything onCreate registered and then resets shared static state.
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this must run at most once per instance and not after onDestroy has
		// already unregistered.
		unregisterReceiver(mProgressReceiver);
		if(DEBUG){
			Log.v(TAG, "反注册进度接收器");
		}
		unregisterReceiver(wifiReceiver);
		if(DEBUG){
			Log.v(TAG, "反注册WIFI接收器");
		}
		BaseBiz.unregisterIOTCListener(this);
		if(DEBUG){
			Log.v(TAG, "反注册SDK监听器");
		}
        stopService(new Intent("com.herocms.mdvr.direct.util.ScheduleService").setPackage(getPackageName()));
		if(DEBUG){
			Log.v(TAG, "取消进度查询服务");
		}
		// Static state held by the device-info, playback and live preview fragments is reset, so
		// the next session starts with their initial values.
		FragmentDeviceOtherInfo.restoreInitState();
		if(DEBUG){
			Log.v(TAG, "重置设备概要其他信息");
		}
		FragmentDeviceStorageInfo.restoreInitState();
		if(DEBUG){
			Log.v(TAG, "重置设备概要存储信息");
		}
		FragmentDeviceVersionInfo.resstoreInitState();
		if(DEBUG){
			Log.v(TAG, "重置设备概要版本信息");
		}
		FragmentPlayback.restoreInitState();
		if(DEBUG){
			Log.v(TAG, "重置设备概要回放信息");
		}
		FragmentLivePreview.restoreInitState();
		if(DEBUG){
			Log.v(TAG, "重置实时预览信息");
		}
		BitmapCache.removeAllBitmap();
		if(DEBUG){
			Log.v(TAG, "清空视频预览缓存");
		}
		// The task ids are cleared before BaseBiz's pending tasks are cancelled, so progress
		// tracking from this session does not carry over.
		TaskManager.removeAll();
		if(DEBUG){
			Log.v(TAG, "移除所有查询进度的任务ID");
		}
		BaseBiz.cancelAllTask();
		if(DEBUG){
			Log.v(TAG, "取消所有异步执行的任务");
		}
		// Logout is queued on BaseBiz's single executor rather than run on the thread that called
		// finish().
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				new LoginBizImpl().logout();
				if(DEBUG){
					Log.v(TAG, "关闭HANDLE");
				}
			}
		});
		//卸载通知中心
		NotifyManager.removeNotify();
	}
}
