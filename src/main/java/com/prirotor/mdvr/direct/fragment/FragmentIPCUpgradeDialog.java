/*
 * Shows a full-screen dialog that lists the recorder's enabled cameras with their current firmware
 * version and lets the user start a firmware upgrade on the checked ones. QueryIPCTask fills the
 * list in the background on every resume and after every finished upgrade. UpgradeIPCTask starts
 * one task per checked camera and stores each task id in its row. The broadcast receiver then
 * fills in each row's result as its task ends, and a one-shot timer marks any rows still waiting
 * as failed. A row counts as finished once its description is non-null, and the upgrade ends when
 * every checked row is finished.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.adapter.IPCUpgradeAdapter;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.IPCUpgradeEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener for its own buttons and for the row checkboxes, and as key listener so
 * Back can be blocked during an upgrade.
 */
public class FragmentIPCUpgradeDialog extends DialogFragment implements OnClickListener,OnKeyListener{

	private static final String TAG = "FragmentIPCUpgradeDialog";
	
	private static final boolean DEBUG = true;

	private OnOkListener mOnOKListener;
	
	private OnCancelListener mOnCancelListener;
	
	/**
	 * Rows shared by the list adapter, the background tasks, the receiver and the timer thread.
	 * The list is replaced, not edited, after each query.
	 */
	private List<IPCUpgradeEntity> mIPCUpgradeEntityList;
	
	private ListView mIPCUpgradeListView;
	
	private IPCUpgradeAdapter mIpcUpgradeAdapter;
	
	private CheckBox mAllCheckBox;
	
	private View mLoaingView;
	
	private TextView mLoadingTextView;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired on the
	 * same activity.
	 */
	private ProgerssReceiver mProgerssReceiver = new ProgerssReceiver();
	
	private final IProfilebiz mProfilebiz = new ProfileImpl();
	
	private QueryIPCTask mQueryIPCUpgradeTask;
	
	private UpgradeIPCTask mUpgradeIPCTask;
	
	private TimerTask mTimerTask;
	
	private final Timer mTimer = new Timer();
	
	/**
	 * Repeat interval in milliseconds passed to Timer.schedule. It has no effect because the task
	 * cancels itself on its first run.
	 */
	private final int period = 10;
	
	/**
	 * Upgrade timeout in milliseconds: 1200000 / 1000 / 60 = 20 minutes after the upgrade tasks
	 * are started.
	 */
	private final int delay = 1200000;
	
	/**
	 * True from the start of UpgradeIPCTask until ipcUpgradeFinish; while set, onKey swallows
	 * Back.
	 */
	private boolean isUpgrade;
	
	public FragmentIPCUpgradeDialog(){};
	
	public static FragmentIPCUpgradeDialog newInstance(){
		FragmentIPCUpgradeDialog dialog = new FragmentIPCUpgradeDialog();
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for task progress pushes under the "taskManager" action for the whole fragment
		// lifetime, not only while resumed.
		getActivity().registerReceiver(mProgerssReceiver, new IntentFilter("taskManager"));
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.ipc_upgrade_list, null);
		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mIPCUpgradeListView = (ListView) v.findViewById(R.id.ipc_listview);
		mAllCheckBox = (CheckBox) v.findViewById(R.id.ipc_upgrade_ch_cb_all);
		mAllCheckBox.setOnClickListener(this);
		mLoaingView = v.findViewById(R.id.loading_layout);
		mLoadingTextView = (TextView) v.findViewById(R.id.loading_tv);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(this);
		
		Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = width;
        // Takes the full display width and leaves 48 pixels of the height uncovered.
        lp.height = height-48;
        dialogWindow.setAttributes(lp);
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) Log.d(TAG, "onResume()");
		// Any query still running is cancelled so that only one QueryIPCTask replaces the list.
		if(mQueryIPCUpgradeTask != null){
			mQueryIPCUpgradeTask.cancel(true);
			mQueryIPCUpgradeTask = null;
		}
		mQueryIPCUpgradeTask = new QueryIPCTask();
		mQueryIPCUpgradeTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG) Log.d(TAG, "onPause()");
		if(mQueryIPCUpgradeTask != null){
			mQueryIPCUpgradeTask.cancel(true);
			mQueryIPCUpgradeTask = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout so it cannot touch the list or activity after destruction.
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		getActivity().unregisterReceiver(mProgerssReceiver);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ok_btn:
			if(mOnOKListener != null){
				mOnOKListener.onOkListener();
			}
			// Builds a channel bitmask from the checked rows, for example channels 0 and 2 checked
			// gives 1 + 4 = 5. A result of 0 means nothing is checked.
			int bitChannel = 0;
			if(mIPCUpgradeEntityList != null){
				for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
					if(entity.isChecked()){
						bitChannel += Math.pow(2, entity.getChannel());
					}
				}
			}
			if(bitChannel == 0){
				Toast.makeText(getActivity(), getResources().getString(R.string.please_select_channel), Toast.LENGTH_SHORT).show();
			}else{
				upgradeIPC(bitChannel);
			}
			break;
		case R.id.cancel_btn:
			if(mOnCancelListener != null){
				mOnCancelListener.onCancelListener();
			}
			dismiss();
			break;
		case R.id.ipc_upgrade_cb:
			// A row checkbox changed, so the "all" box is resynced with the rows.
			setAllCheckBoxChecked();
			break;
		case R.id.ipc_upgrade_ch_cb_all:
			mAllCheckBox.setChecked(mAllCheckBox.isChecked());
			// Copies the state of the "all" box to every row, then redraws the list so the row
			// checkboxes follow.
			if(mIPCUpgradeEntityList != null){
				for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
					entity.setChecked(mAllCheckBox.isChecked());
				}
			}
			if(mIpcUpgradeAdapter != null){
				mIpcUpgradeAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	public void setOnOKListener(OnOkListener onOkListener){
		this.mOnOKListener = onOkListener;
	}
	
	public void setOnCancelListener(OnCancelListener onCancelListener){
		this.mOnCancelListener = onCancelListener;
	}
	
	/**
	 * Sets the "all" box to checked only when no row is unchecked. A null or empty list therefore
	 * leaves it checked.
	 */
	public void setAllCheckBoxChecked(){
		if(mIPCUpgradeEntityList != null){
			for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
				if(!entity.isChecked()){
					mAllCheckBox.setChecked(false);
					return;
				}
			}
			mAllCheckBox.setChecked(true);
		}else{
			mAllCheckBox.setChecked(true);
		}
	}
	
	private class ProgerssReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG) Log.d(TAG, "onReceive(" + intent + ")");
			// Only task pushes are handled; an extra that is not a TaskEntity is ignored.
			if(intent.getAction().equals("taskManager")){
				Object taskExtra = intent.getSerializableExtra("intentTask");
				if(!(taskExtra instanceof TaskEntity)){
					return;
				}
				TaskEntity mTask = (TaskEntity) taskExtra;
				if (DEBUG) Log.d(TAG, "task=" + mTask);
				if(mIPCUpgradeEntityList != null){
					for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
						// A task is finished at progress 100 or with an error code; earlier pushes only report progress.
						if(mTask.getTaskId() == entity.getTaskId() && (mTask.getProgress() >= 100 || mTask.getErrorCode() != 0)){
							String errorInfo = getResources().getString(ErrorCode.parseCode(mTask.getErrorCode()));
							if (DEBUG) Log.i(TAG, "task finish: taskId=" + mTask.getTaskId() + ",errorCode=" + mTask.getErrorCode() + ",errorInfo=" + errorInfo);
							entity.setDescription(getResources().getString(ErrorCode.parseCode(mTask.getErrorCode())));
							entity.setErrorCode(mTask.getErrorCode());
						}
					}
					// Returns while any checked row still has no result, so the finish step runs
					// once, on the push that completes the last row.
					for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
						if(entity.isChecked() && entity.getDescription() == null){
							return;
						}
					}
					// Cancels the timeout before finishing so the same upgrade is not finished
					// twice.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mTimerTask != null){
								mTimerTask.cancel();
								mTimerTask = null;
							}
							ipcUpgradeFinish();
						}
					});
				}
			}
			if (DEBUG) Log.d(TAG, "ipc upgrade list=" + mIPCUpgradeEntityList);
			if (DEBUG) Log.d(TAG, "onReceive(void)");
		}
	}
	
	private class QueryIPCTask extends AsyncTask<Void, Void, List<IPCUpgradeEntity>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This string comes from a different package's R class than the other strings.
			showLoading(getResources().getString(com.garritix.timeline.R.string.loading));
		}
		
		@Override
		protected List<IPCUpgradeEntity> doInBackground(Void... params) {
			// Returns an empty list, never null, when the recorder reports no cameras.
			List<IPCUpgradeEntity> entityList = new ArrayList<IPCUpgradeEntity>();
			List<RedEVEntity> redEvList = mProfilebiz.queryIPCList();
			if(redEvList != null){
				for(int i=0;i<redEvList.size();i++){
					RedEVEntity entity = redEvList.get(i);
					// Keeps only cameras that are enabled, have a lock value other than -1 and
					// have a non-empty id.
					if(entity.getEn() == 1 && entity.getLock()!= -1 && !"".equals(entity.getId())){
						IPCUpgradeEntity ipcUpgradeEntity = new IPCUpgradeEntity();
						// The channel is the camera's position in the full recorder list, so
						// skipped cameras leave gaps. For example, cameras 0 and 2 enabled gives
						// channels 0 and 2.
						ipcUpgradeEntity.setChannel(i);
						List<IPCVersionEntity> ipcVersionEntityList = mProfilebiz.queryIPCVersion(i);
						// Only the first version entry is used; with no entries the current
						// version stays unset.
						if(ipcVersionEntityList != null && ipcVersionEntityList.size() > 0){
							ipcUpgradeEntity.setCurrentVerison(ipcVersionEntityList.get(0).getVersion());
						}
						entityList.add(ipcUpgradeEntity);
					}
				}
			}
			return entityList;
		}
		
		@Override
		protected void onPostExecute(List<IPCUpgradeEntity> result) {
			super.onPostExecute(result);
			if (DEBUG) Log.d(TAG, "QueryIPCTask.onPostExecute(" + result + ")");
			hideLoading();
			// Carries each old row's result, error code and check state onto the new row with the
			// same channel, so a refresh after an upgrade keeps the outcome and the selection.
			if(mIPCUpgradeEntityList != null){
				for(IPCUpgradeEntity rs : result){
					for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
						if(rs.getChannel() == entity.getChannel()){
							rs.setDescription(entity.getDescription());
							rs.setErrorCode(entity.getErrorCode());
							rs.setChecked(entity.isChecked());
						}
					}
				}
			}
			if(mIPCUpgradeEntityList != null){
				mIPCUpgradeEntityList.clear();
			}
			// The old list is cleared after the merge, and the adapter is rebuilt over the new
			// list.
			mIPCUpgradeEntityList = result;
			mIpcUpgradeAdapter = new IPCUpgradeAdapter(getActivity(), result,LayoutInflater.from(getActivity()),FragmentIPCUpgradeDialog.this);
			mIPCUpgradeListView.setAdapter(mIpcUpgradeAdapter);
			mIpcUpgradeAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Arms the upgrade timeout. It is called from UpgradeIPCTask's background thread, and its task
	 * runs on the Timer's own thread.
	 */
	public void setTimer(){
		mTimerTask  = new TimerTask() {
			
			@Override
			public void run() {
				// The timeout acts once.
				cancel();
				if(mIPCUpgradeEntityList != null){
					for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
						// Only checked rows with no result yet are marked as failed. Rows already
						// answered by the receiver keep their own result.
						if(entity.isChecked() && entity.getDescription() == null){
							entity.setDescription(getResources().getString(ErrorCode.parseCode(ErrorCode.EXECUTION_FAILED.getCode())));
							entity.setErrorCode(ErrorCode.EXECUTION_FAILED.getCode());
						}
					}
					// The finish step touches views, so it is posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mTimerTask != null){
								mTimerTask.cancel();
								mTimerTask = null;
							}
							ipcUpgradeFinish();
						}
					});
				}
			}
		};
		mTimer.schedule(mTimerTask, delay, period);
	}
	
	/**
	 * Does nothing before onCreateDialog has set up the loading views.
	 */
	public void showLoading(String text){
		if(mLoaingView != null){
			mLoadingTextView.setText(text);
			mLoaingView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLoading(){
		if(mLoaingView != null){
			mLoadingTextView.setText("");
			mLoaingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for confirmation first. OK starts a fresh UpgradeIPCTask, replacing any earlier one,
	 * and Cancel stops a pending timeout and closes the prompt.
	 */
	public void upgradeIPC(final int bitChannel){
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
			
			@Override
			public void okListener() {
				if(mUpgradeIPCTask != null){
					mUpgradeIPCTask.cancel(true);
					mUpgradeIPCTask = null;
				}
				mUpgradeIPCTask = new UpgradeIPCTask();
				mUpgradeIPCTask.execute(bitChannel);
			}
		});
		
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
			
			@Override
			public void cancelListener() {
				if(mTimerTask != null){
					mTimerTask.cancel();
					mTimerTask = null;
				}
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.ipc_upgrade));
		dialog.setContent(getResources().getString(R.string.upgrade_message));
		dialog.show(getActivity().getSupportFragmentManager(), TAG);
	}
	
	private class UpgradeIPCTask extends AsyncTask<Integer, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getResources().getString(R.string.upgradeing));
			// Set on the UI thread before any upgrade request is sent, so Back is blocked from
			// this point on.
			isUpgrade = true;
		}
		@Override
		protected Void doInBackground(Integer... params) {
			// One-element array that serves as the output parameter for the task id and is reused
			// for every checked row.
			int[] taskId = new int[1];
			if(mIPCUpgradeEntityList != null){
				boolean isUpgradeIPCTaskStart = false;
				for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
					if(entity.isChecked()){
						isUpgradeIPCTaskStart = true;
						// The result of an earlier upgrade is cleared, so this row waits for its new task.
						entity.setDescription(null);
						// The recorder request uses 1-based camera numbers, so channel 0 is sent
						// as index 1.
						int index = entity.getChannel()+1;
						int result = mProfilebiz.upgradeIPC(index,taskId);
						// A camera the recorder refuses gets no task, and its row shows the refusal.
						if(result != 0){
							taskId[0] = 0;
							entity.setDescription(getResources().getString(ErrorCode.parseCode(result)));
							entity.setErrorCode(result);
						}
						// A refused row gets task id 0, so its result comes from this loop rather
						// than from a broadcast.
						entity.setTaskId(taskId[0]);
						if (DEBUG) Log.i(TAG, "upgrade ipc index[" + index + "],taskId=" + taskId[0]);
					}
				}
				// The timeout is armed only if at least one row was checked.
				if(isUpgradeIPCTaskStart){
					setTimer();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the recorder refused every checked camera, no task result is coming.
			if(mIPCUpgradeEntityList != null){
				for(IPCUpgradeEntity entity : mIPCUpgradeEntityList){
					if(entity.isChecked() && entity.getDescription() == null){
						return;
					}
				}
				// Otherwise the rows are left waiting for the receiver or the timeout to finish
				// the upgrade.
				if(mTimerTask != null){
					mTimerTask.cancel();
					mTimerTask = null;
				}
				ipcUpgradeFinish();
			}
		}
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (DEBUG) Log.d(TAG, "onKey(" + KeyEvent.keyCodeToString(keyCode) + ")");
		// Consumes only the release of Back, and only while isUpgrade is true; every other key
		// goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction() && isUpgrade){
			return true;
		}
		return false;
	}
	
	/**
	 * Needs mIpcUpgradeAdapter to be set, which happens when a query completes. Each caller first
	 * checks that no checked row is still waiting.
	 */
	public void ipcUpgradeFinish(){
		mIpcUpgradeAdapter.notifyDataSetChanged();
		hideLoading();
		isUpgrade = false;
		if(mQueryIPCUpgradeTask != null){
			mQueryIPCUpgradeTask.cancel(true);
			mQueryIPCUpgradeTask = null;
		}
		// Re-queries versions after the upgrade. The merge in onPostExecute keeps the results just
		// written to the rows.
		mQueryIPCUpgradeTask = new QueryIPCTask();
		mQueryIPCUpgradeTask.execute();
	}
	
	/**
	 * Called when OK is pressed, before the selection is checked, so it runs even when no channel
	 * is selected.
	 */
	public interface OnOkListener{
		void onOkListener();
	}
	
	/**
	 * Called when Cancel is pressed, before the dialog is dismissed.
	 */
	public interface OnCancelListener{
		void onCancelListener();
	}
}
