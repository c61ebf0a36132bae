/*
 * Runs eight device maintenance operations, each shown as a row with a start icon, progress bar,
 * percentage, status text and cancel button. The task id, state, progress and result of each
 * operation sit in static arrays indexed by the operation constants, so they outlive any one view,
 * and onCreateView replays them. Five time-range exports go through ExportAsyncTask, which starts
 * a device task via profileBiz and registers its id with TaskManager; later progress arrives
 * through the static updateLabelStatus, matched by that id. Parameter export, parameter import and
 * restore run ExportCallable in a FutureTask while MockSecheduleRunnable waits on it and posts
 * 30-step progress through ShowScheduleRunnable.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.util.TaskManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implementing View.OnClickListener lets one onClick serve all eight start icons and all eight
 * cancel buttons; onCreateView registers each of those sixteen views with this fragment.
 */
public class FragmentDeviceOtherInfo extends Fragment implements View.OnClickListener
{
	/**
	 * Used as the log tag and also as the fragment-manager tag under which every dialog opened
	 * from onClick is shown.
	 */
	private static final String	TAG	                              = "FragmentDeviceOtherInfo";
	/**
	 * Gates the Log.d and Log.v calls inside the worker classes and the task callbacks; the Log.v
	 * calls in doInBackground and the logging in the updateLabelStatus methods run whatever its
	 * value.
	 */
	private static final boolean DEBUG                            = true;
	
	/**
	 * The operation codes double as indexes into the static state arrays: each code from 0 to 7
	 * selects its own slot, which is why every array has length 8. ExportAsyncTask,
	 * ShowScheduleRunnable and updateLabelStatus use the code directly as an index, so a new
	 * operation needs a new code, a larger length in each array initialiser and a matching entry
	 * in restoreInitState.
	 */
	private static final int	EXPORT_ALARM_LOG	                  = 0x00000000;
	private static final int	EXPORT_USER_LOG	                      = 0x00000001;
	private static final int	EXPORT_PARAMS_CONFIG	              = 0x00000002;
	/**
	 * Restore takes slot 3 and parameter import takes slot 6, so the slot order is not the order
	 * of the view groups below; always look up the slot through these constants.
	 */
	private static final int	RESTORE_DEFAULT_SETTING	          = 0x00000003;
	private static final int	EXPORT_BLACK_BOX	                  = 0x00000004;
	private static final int	EXPORT_DIAL_LOG	                      = 0x00000005;
	private static final int	IMPORT_PARAMS_CONFIG	              = 0x00000006;
	private static final int	EXPORT_IMAGE  = 0x00000007;
	
	/**
	 * DEFAULT_STATE is 0, so a freshly allocated new int[8] starts every row in the default state,
	 * and onCreateView then leaves that row's layout visibility as the XML defines it. BEING_STATE
	 * blocks a restart in onClick, and COMPLETE_STATE shows the final result with the cancel
	 * button hidden.
	 */
	private static final int	DEFAULT_STATE                         = 0x00000000;
	private static final int	BEING_STATE                           = 0x00000001;
	private static final int	COMPLETE_STATE                        = 0x00000002;
	
	/**
	 * Progress at or above this value ends a task: ShowScheduleRunnable and the in-progress branch
	 * of updateLabelStatus both move the row to COMPLETE_STATE once it is reached.
	 */
	private static final int	COMPLETE_PROGRESS                     = 100;
	private static final int	NO_SCHEDULE                           = 0;
	
	/**
	 * Sentinel stored in mCurrentResult while a row has no recorded outcome; onCreateView skips
	 * writing the status text and colour for any slot still holding it.
	 */
	private static final int	NO_RESULT                             = 9999;
	/**
	 * Initial value of every mCurrentTaskId slot; updateLabelStatus(TaskEntity) compares incoming
	 * task ids against these slots, so a slot that was never assigned only matches a task whose id
	 * equals this value.
	 */
	private static final int	NO_TASK	                              = -1;
	// UI handler
	private final Handler	mHandler	                         = new Handler();
	
	// Profile business interface
	private final static IProfilebiz	profileBiz	             = new ProfileImpl();
	
	// Current task id, indexed by operation type (0-alarm log,1-user log,2-params config,
	// 3-restore default setting,4-black box,5-dial log,6-import params config,7-image)
	private static volatile int[]	mCurrentTaskId	             = new int[] { NO_TASK, NO_TASK, NO_TASK, NO_TASK,NO_TASK,NO_TASK, NO_TASK, NO_TASK};
	
	// State of task (0-default,1-being,2-complete)
	private static volatile int[]	mCurrentTaskState	         = new int[8];
	
	// 任务导出的事件类型(0-报警事件，1-操作事件，2-参数配置，3-恢复缺省，4-黑匣子)
	private static volatile int[]	mCurrentOptionTypes	         = new int[] { EXPORT_ALARM_LOG, EXPORT_USER_LOG, EXPORT_PARAMS_CONFIG, RESTORE_DEFAULT_SETTING,EXPORT_BLACK_BOX,EXPORT_DIAL_LOG,IMPORT_PARAMS_CONFIG,EXPORT_IMAGE };
	// 当前进度
	private static volatile int[]	mCurrentTaskSchedule	     = new int[8];
	
	// 当前操作结果
	private static volatile int[]	mCurrentResult	             = new int[]{ NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT,NO_RESULT,NO_RESULT,NO_RESULT,NO_RESULT};
	// mContext
	private static Context	                     mContext;
	
	/**
	 * This start icon is an instance field, while every other view field in these groups is
	 * static. The static ones let the static updateLabelStatus and the worker classes reach the
	 * rows. Each call to onCreateView reassigns all of them to the newest inflated views.
	 */
	private ImageView	                         mExportAlarmLogImageView;
	private static LinearLayout	                 mExportAlarmLogLinearLayout;
	private static ProgressBar	                 mExportAlarmLogProgressBar;
	private static TextView	                     mExportAlarmLogTextView;
	private static TextView	                     mExportAlarmLogErrorInfoTextView;
	private static Button	                     mExportAlarmLogCancelButton;
	
	/**
	 * Views for the user log row, slot 1; the pattern is the same as the alarm log group: icon
	 * starts it, layout holds the progress widgets, button cancels it.
	 */
	private static ImageView	                 mExportUserLogImageView;
	private static LinearLayout	                 mExportUserLogLinearLayout;
	private static ProgressBar	                 mExportUserLogProgressBar;
	private static TextView	                     mExportUserLogTextView;
	private static TextView	                     mExportUserLogErrorInfoTextView;
	private static Button	                     mExportUserLogCancelButton;
	
	/**
	 * Views for the parameter file export row, slot 2, driven by ExportCallable and
	 * MockSecheduleRunnable rather than ExportAsyncTask.
	 */
	private static ImageView	                 mExportPrefefenceFileImageView;
	private static LinearLayout	                 mExportPreferenceFileLinearLayout;
	private static ProgressBar	                 mExportPreferenceFileProgressBar;
	private static TextView	                     mExportPreferenceFileTextView;
	private static TextView	                     mExportPreferenceFileErrorInfoTextView;
	private static Button	                     mExportPreferenceFileCancelButton;
	
	/**
	 * Views for the parameter file import row, slot 6, run through the same FutureTask path as the
	 * export row above.
	 */
	private static ImageView	                 mImportPrefefenceFileImageView;
	private static LinearLayout	                 mImportPreferenceFileLinearLayout;
	private static ProgressBar	                 mImportPreferenceFileProgressBar;
	private static TextView	                     mImportPreferenceFileTextView;
	private static TextView	                     mImportPreferenceFileErrorInfoTextView;
	private static Button	                     mImportPreferenceFileCancelButton;
	
	/**
	 * Views for the black box export row, slot 4, started through ExportAsyncTask after the
	 * time-range dialog.
	 */
	private static ImageView	                 mExportBlackBoxFileImageView;
	private static LinearLayout	                 mExportBlackBoxFileLinearLayout;
	private static ProgressBar	                 mExportBlackBoxFileProgressBar;
	private static TextView	                     mExportBlackBoxFileTextView;
	private static TextView	                     mExportBlackBoxFileErrorInfoTextView;
	private static Button	                     mExportBlackBoxFileCancelButton;
	
	/**
	 * Views for the dial log export row, slot 5, also an ExportAsyncTask operation.
	 */
	private static ImageView	                 mExportDialLogImageView;
	private static LinearLayout	                 mExportDialLogLinearLayout;
	private static ProgressBar	                 mExportDialLogProgressBar;
	private static TextView	                     mExportDialLogTextView;
	private static TextView	                     mExportDialLogErrorInfoTextView;
	private static Button	                     mExportDialLogCancelButton;
	
	/**
	 * Views for the restore default setting row, slot 3, started only after
	 * FragmentConfirmPasswordDialog reports OK.
	 */
	private static ImageView	                 mRestoredefaultSetImageView;
	private static LinearLayout	                 mRestoredefaultSetLinearLayout;
	private static ProgressBar	                 mRestoredefaultSetProgressBar;
	private static TextView	                     mRestoredefaultSetTextView;
	private static TextView	                     mRestoredefaultSetErrorTextView;
	private static Button	                     mRestoredefaultSetCancelButton;
	
	/**
	 * Views for the image export row, slot 7, the last ExportAsyncTask operation.
	 */
	private static ImageView	                 mExportImageImageView;
	private static LinearLayout	                 mExportImageLinearLayout;
	private static ProgressBar	                 mExportImageProgressBar;
	private static TextView	                     mExportImageTextView;
	private static TextView	                     mExportImageErrorTextView;
	private static Button	                     mExportImageCancelButton;
	
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String	ARG_PARAM1	                     = "param1";
	private static final String	ARG_PARAM2	                     = "param2";
	
	/**
	 * Filled from the argument bundle in onCreate; they stay null when the fragment was created
	 * without arguments.
	 */
	private String	                             mParam1;
	private String	                             mParam2;
	
	/**
	 * Set by each time-range dialog's FileDownLoadTimeStamp callback and read by
	 * ExportAsyncTask.doInBackground. These fields are shared by all five exports, so a task uses
	 * whatever range the most recent dialog delivered before it reached doInBackground.
	 */
	private boolean isExportAll = true;
	/**
	 * doInBackground calls getTime on both dates with no null check, so the dialog's timestamp
	 * callback has to have delivered both before its OK callback starts a task.
	 */
	private Date mExportStartTime;
	private Date mExportEndTime;
	
	/**
	 * The initial pattern is replaced by applyPattern("yyyyMMddHHmmss") in doInBackground before
	 * every format call here, so the values passed to profileBiz are 14 digits running from year
	 * to second with no separators.
	 */
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Passed unchanged as the event type argument of exportBlackBoxFile; isOptionsExport below
	 * goes as that call's last argument. Neither is assigned anywhere in this class after
	 * initialisation.
	 */
	private int mExportEventType = 0;
	boolean isOptionsExport = false;
	
	/**
	 * Stores both strings in the fragment's argument bundle so they survive a recreation of the
	 * fragment by the framework; onCreate reads them back.
	 */
	public static FragmentDeviceOtherInfo newInstance ( String param1, String param2 )
	{
		FragmentDeviceOtherInfo fragment = new FragmentDeviceOtherInfo();
		Bundle args = new Bundle();
		args.putString( ARG_PARAM1, param1 );
		args.putString( ARG_PARAM2, param2 );
		fragment.setArguments( args );
		return fragment;
	}
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// getArguments() is null when the fragment was built with the plain constructor instead of
		// newInstance; in that case the two params keep their null defaults.
		if ( getArguments() != null )
		{
			mParam1 = getArguments().getString( ARG_PARAM1 );
			mParam2 = getArguments().getString( ARG_PARAM2 );
		}
	}
	
	/**
	 * Inflates the layout, binds the six views of each row into the static fields, wires the click
	 * listeners, hides the start icons for non-admins, and then replays each row from the static
	 * state arrays, so that a task started under an earlier view shows its current progress and
	 * result.
	 */
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate( R.layout.device_profile_other_info, container, false );
		mExportAlarmLogImageView = (ImageView)v.findViewById( R.id.export_alarm_log_imageview );
		// Every start icon and every cancel button gets this fragment as its listener; onClick
		// then tells them apart by view id.
		mExportAlarmLogImageView.setOnClickListener( this );
		mExportAlarmLogLinearLayout = (LinearLayout)v.findViewById( R.id.export_alarm_log_linearlayout );
		mExportAlarmLogProgressBar = (ProgressBar)v.findViewById( R.id.export_alarm_log_progressbar );
		mExportAlarmLogTextView = (TextView)v.findViewById( R.id.export_alarm_log_schedule_textview );
		mExportAlarmLogErrorInfoTextView = (TextView)v.findViewById( R.id.export_alarm_log_error_info_textview );
		mExportAlarmLogCancelButton = (Button)v.findViewById( R.id.export_alarm_log_cancel_btn );
		mExportAlarmLogCancelButton.setOnClickListener( this );
		
		mExportUserLogImageView = (ImageView)v.findViewById( R.id.export_user_log_imageview );
		mExportUserLogImageView.setOnClickListener( this );
		mExportUserLogLinearLayout = (LinearLayout)v.findViewById( R.id.export_user_log_linearlayout );
		mExportUserLogProgressBar = (ProgressBar)v.findViewById( R.id.export_user_log_progressbar );
		mExportUserLogTextView = (TextView)v.findViewById( R.id.export_user_log_schedule_textview );
		mExportUserLogErrorInfoTextView = (TextView)v.findViewById( R.id.export_user_log_error_info_textview );
		mExportUserLogCancelButton = (Button)v.findViewById( R.id.export_user_log_cancel_btn );
		mExportUserLogCancelButton.setOnClickListener( this );
		
		mExportPrefefenceFileImageView = (ImageView)v.findViewById( R.id.export_prefefence_file_imageview );
		mExportPrefefenceFileImageView.setOnClickListener( this );
		mExportPreferenceFileLinearLayout = (LinearLayout)v.findViewById( R.id.export_prefefence_file_linearlayout );
		mExportPreferenceFileProgressBar = (ProgressBar)v.findViewById( R.id.export_prefefence_file_progressbar );
		mExportPreferenceFileTextView = (TextView)v.findViewById( R.id.export_prefefence_file_schedule_textview );
		mExportPreferenceFileErrorInfoTextView = (TextView)v.findViewById( R.id.export_prefefence_file_error_info_textview );
		mExportPreferenceFileCancelButton = (Button)v.findViewById( R.id.export_prefefence_file_cancel_btn );
		mExportPreferenceFileCancelButton.setOnClickListener( this );
		
		mImportPrefefenceFileImageView = (ImageView)v.findViewById( R.id.import_prefefence_file_imageview );
		mImportPrefefenceFileImageView.setOnClickListener( this );
		mImportPreferenceFileLinearLayout = (LinearLayout)v.findViewById( R.id.import_prefefence_file_linearlayout );
		mImportPreferenceFileProgressBar = (ProgressBar)v.findViewById( R.id.import_prefefence_file_progressbar );
		mImportPreferenceFileTextView = (TextView)v.findViewById( R.id.import_prefefence_file_schedule_textview );
		mImportPreferenceFileErrorInfoTextView = (TextView)v.findViewById( R.id.import_prefefence_file_error_info_textview );
		mImportPreferenceFileCancelButton = (Button)v.findViewById( R.id.import_prefefence_file_cancel_btn );
		mImportPreferenceFileCancelButton.setOnClickListener( this );
		
		mExportBlackBoxFileImageView = (ImageView)v.findViewById( R.id.export_black_box_file_imageview );
		mExportBlackBoxFileImageView.setOnClickListener( this );
		mExportBlackBoxFileLinearLayout = (LinearLayout)v.findViewById( R.id.export_black_box_file_linearlayout );
		mExportBlackBoxFileProgressBar = (ProgressBar)v.findViewById( R.id.export_black_box_file_progressbar );
		mExportBlackBoxFileTextView = (TextView)v.findViewById( R.id.export_black_box_file_schedule_textview );
		mExportBlackBoxFileErrorInfoTextView = (TextView)v.findViewById( R.id.export_black_box_file_error_info_textview );
		mExportBlackBoxFileCancelButton = (Button)v.findViewById( R.id.export_black_box_file_cancel_btn );
		mExportBlackBoxFileCancelButton.setOnClickListener( this );
		
		mExportDialLogImageView = (ImageView)v.findViewById( R.id.export_dial_log_file_imageview );
		mExportDialLogImageView.setOnClickListener( this );
		mExportDialLogLinearLayout = (LinearLayout)v.findViewById( R.id.export_dial_log_file_linearlayout );
		mExportDialLogProgressBar = (ProgressBar)v.findViewById( R.id.export_dial_log_file_progressbar );
		mExportDialLogTextView = (TextView)v.findViewById( R.id.export_dial_log_file_schedule_textview );
		mExportDialLogErrorInfoTextView = (TextView)v.findViewById( R.id.export_dial_log_file_error_info_textview );
		mExportDialLogCancelButton = (Button)v.findViewById( R.id.export_dial_log_file_cancel_btn );
		mExportDialLogCancelButton.setOnClickListener( this );
		
		mRestoredefaultSetImageView = (ImageView)v.findViewById( R.id.restore_default_set_imageview );
		mRestoredefaultSetImageView.setOnClickListener( this );
		mRestoredefaultSetLinearLayout = (LinearLayout)v.findViewById( R.id.restore_default_set_linearlayout );
		mRestoredefaultSetProgressBar = (ProgressBar)v.findViewById( R.id.restore_default_set_progressbar );
		mRestoredefaultSetTextView = (TextView)v.findViewById( R.id.restore_default_set_schedule_textview );
		mRestoredefaultSetErrorTextView = (TextView)v.findViewById( R.id.restore_default_set_error_info_textview );
		mRestoredefaultSetCancelButton = (Button)v.findViewById( R.id.restore_default_set_cancel_btn );
		mRestoredefaultSetCancelButton.setOnClickListener( this );
		
		mExportImageImageView = (ImageView)v.findViewById( R.id.image_export_imageview );
		mExportImageImageView.setOnClickListener( this );
		mExportImageLinearLayout = (LinearLayout)v.findViewById( R.id.image_export_linearlayout );
		mExportImageProgressBar = (ProgressBar)v.findViewById( R.id.image_export_progressbar );
		mExportImageTextView = (TextView)v.findViewById( R.id.image_export_schedule_textview );
		mExportImageErrorTextView = (TextView)v.findViewById( R.id.image_export_error_info_textview );
		mExportImageCancelButton = (Button)v.findViewById( R.id.image_export_cancel_btn );
		mExportImageCancelButton.setOnClickListener( this );
		
		// Non-admin users get all eight start icons hidden, so they cannot start an operation from
		// this screen; rows with recorded state are still replayed below, and their cancel buttons
		// stay clickable.
		if ( !MyApp.newInstance().isAdmin() )
		{
			mExportAlarmLogImageView.setVisibility( View.GONE );
			mExportUserLogImageView.setVisibility( View.GONE );
			mExportPrefefenceFileImageView.setVisibility( View.GONE );
			mImportPrefefenceFileImageView.setVisibility( View.GONE );
			mExportBlackBoxFileImageView.setVisibility( View.GONE );
			mExportDialLogImageView.setVisibility( View.GONE );
			mRestoredefaultSetImageView.setVisibility( View.GONE );
			mExportImageImageView.setVisibility( View.GONE );
		}
		// Event alarm log task
		if( mCurrentTaskState[0] == BEING_STATE || mCurrentTaskState[0] == COMPLETE_STATE )
		{
			// Only rows in BEING or COMPLETE state are shown. The bar and percentage come from
			// mCurrentTaskSchedule[0]; for example, a stored 40 gives a 40 bar and the text "40%".
			mExportAlarmLogLinearLayout.setVisibility( View.VISIBLE );
			mExportAlarmLogProgressBar.setProgress( mCurrentTaskSchedule[0] );
			mExportAlarmLogTextView.setText( mCurrentTaskSchedule[0] + "%" );
			// parseCode turns the stored code into the status text, and parseCodeColor picks
			// between the success and failure colours; a slot still at NO_RESULT leaves the status
			// text as the layout defines it.
			if( mCurrentResult[0] != NO_RESULT )
			{
				mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[0] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[0] ) )
				{
					mExportAlarmLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportAlarmLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
			// The cancel button shows only while the task runs; a completed row keeps its result
			// text but offers no cancel.
			if( mCurrentTaskState[0] == BEING_STATE )
			{
				mExportAlarmLogCancelButton.setVisibility( View.VISIBLE );
			}
		}
		// Operation user log task
		if( mCurrentTaskState[1] == BEING_STATE || mCurrentTaskState[1] == COMPLETE_STATE )
		{
			mExportUserLogLinearLayout.setVisibility( View.VISIBLE );
			mExportUserLogProgressBar.setProgress( mCurrentTaskSchedule[1] );
			mExportUserLogTextView.setText( mCurrentTaskSchedule[1] + "%" );
			if( mCurrentResult[1] != NO_RESULT )
			{
				mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[1] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[1] ) )
				{
					mExportUserLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportUserLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
			if( mCurrentTaskState[1] == BEING_STATE )
			{
				mExportUserLogCancelButton.setVisibility( View.VISIBLE );
			}
		}
		
		// Export parameter configure file task
		if( mCurrentTaskState[2] == BEING_STATE || mCurrentTaskState[2] == COMPLETE_STATE )
		{
			// The replay blocks for slots 2, 6 and 3 never make a cancel button visible; the start
			// paths of those three rows do not show one either.
			mExportPreferenceFileLinearLayout.setVisibility( View.VISIBLE );
			mExportPreferenceFileProgressBar.setProgress( mCurrentTaskSchedule[2] );
			mExportPreferenceFileTextView.setText( mCurrentTaskSchedule[2] + "%" );
			if( mCurrentResult[2] != NO_RESULT )
			{
				mExportPreferenceFileErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[2] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[2] ) )
				{
					mExportPreferenceFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportPreferenceFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
		}
		
		// Export black box file task
		if( mCurrentTaskState[4] == BEING_STATE || mCurrentTaskState[4] == COMPLETE_STATE )
		{
			// Black box row replay, same steps as the alarm log block, using slot 4.
			mExportBlackBoxFileLinearLayout.setVisibility( View.VISIBLE );
			mExportBlackBoxFileProgressBar.setProgress( mCurrentTaskSchedule[4] );
			mExportBlackBoxFileTextView.setText( mCurrentTaskSchedule[4] + "%" );
			if( mCurrentResult[4] != NO_RESULT )
			{
				mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[4] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[4] ) )
				{
					mExportBlackBoxFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportBlackBoxFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
			if( mCurrentTaskState[4] == BEING_STATE )
			{
				mExportBlackBoxFileCancelButton.setVisibility( View.VISIBLE );
			}
		}
		
		// Export dial log file task
		if( mCurrentTaskState[5] == BEING_STATE || mCurrentTaskState[5] == COMPLETE_STATE )
		{
			// Dial log row replay using slot 5, with its cancel button shown only while
			// BEING_STATE.
			mExportDialLogLinearLayout.setVisibility( View.VISIBLE );
			mExportDialLogProgressBar.setProgress( mCurrentTaskSchedule[5] );
			mExportDialLogTextView.setText( mCurrentTaskSchedule[5] + "%" );
			if( mCurrentResult[5] != NO_RESULT )
			{
				mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[5] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[5] ) )
				{
					mExportDialLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportDialLogErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
			if( mCurrentTaskState[5] == BEING_STATE )
			{
				mExportDialLogCancelButton.setVisibility( View.VISIBLE );
			}
		}
		// Import parameter configure file
		if( mCurrentTaskState[6] == BEING_STATE || mCurrentTaskState[6] == COMPLETE_STATE )
		{
			// Parameter import row replay from slot 6; progress here was last written by
			// ShowScheduleRunnable.
			mImportPreferenceFileLinearLayout.setVisibility( View.VISIBLE );
			mImportPreferenceFileProgressBar.setProgress( mCurrentTaskSchedule[6] );
			mImportPreferenceFileTextView.setText( mCurrentTaskSchedule[6] + "%" );
			if( mCurrentResult[6] != NO_RESULT )
			{
				mImportPreferenceFileErrorInfoTextView.setText( ErrorCode.parseCode( mCurrentResult[6] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[6] ) )
				{
					mImportPreferenceFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mImportPreferenceFileErrorInfoTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
		}
		// Restore default setting task
		if( mCurrentTaskState[3] == BEING_STATE || mCurrentTaskState[3] == COMPLETE_STATE )
		{
			// Restore row replay from slot 3, laid out exactly like the parameter export block.
			mRestoredefaultSetLinearLayout.setVisibility( View.VISIBLE );
			mRestoredefaultSetProgressBar.setProgress( mCurrentTaskSchedule[3] );
			mRestoredefaultSetTextView.setText( mCurrentTaskSchedule[3] + "%" );
			if( mCurrentResult[3] != NO_RESULT )
			{
				mRestoredefaultSetErrorTextView.setText( ErrorCode.parseCode( mCurrentResult[3] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[3] ) )
				{
					mRestoredefaultSetErrorTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mRestoredefaultSetErrorTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
		}
		
		// Exprot image task
		if( mCurrentTaskState[7] == BEING_STATE || mCurrentTaskState[7] == COMPLETE_STATE )
		{
			// Image export row replay from slot 7.
			mExportImageLinearLayout.setVisibility( View.VISIBLE );
			mExportImageProgressBar.setProgress( mCurrentTaskSchedule[7] );
			mExportImageTextView.setText( mCurrentTaskSchedule[7] + "%" );
			if( mCurrentResult[7] != NO_RESULT )
			{
				mExportImageErrorTextView.setText( ErrorCode.parseCode( mCurrentResult[7] ) );
				if( ErrorCode.parseCodeColor( mCurrentResult[7] ) )
				{
					mExportImageErrorTextView.setTextColor( getResources().getColor( R.color.execute_success ) );
				}
				else
				{
					mExportImageErrorTextView.setTextColor( getResources().getColor( R.color.execute_failed ) );
				}
			}
			if( mCurrentTaskState[7] == BEING_STATE )
			{
				mExportImageCancelButton.setVisibility( View.VISIBLE );
			}
		}
		
		return v;
	}
	
	@Override
	public void onClick ( View v )
	{
		// Both dialog instances are built on every click, but each case shows only one of them:
		// FragmentCommonDialog for parameter export and import, FragmentFileExportDialog for the
		// five time-range exports. Restore builds its own password dialog instead.
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		final FragmentFileExportDialog fileExportDialog = new FragmentFileExportDialog();
		
		switch ( v.getId() )
		{
		case R.id.export_alarm_log_imageview:
			// A row already in BEING_STATE shows a toast and starts nothing, so two tasks never
			// share one slot. COMPLETE and DEFAULT rows can start again, which overwrites the
			// previous result.
			if ( mCurrentTaskState[0] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}
			else
			{
					// On OK the row is reset to 0% with an empty status and shown, and then
					// ExportAsyncTask runs on BaseBiz.getMultiExe() rather than through execute(),
					// so it does not wait behind AsyncTask's default serial executor.
					fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
						@Override
						public void okListener() {
							mExportAlarmLogLinearLayout.setVisibility( View.VISIBLE );
							mExportAlarmLogProgressBar.setProgress( 0 );
							mExportAlarmLogTextView.setText( "0%" );
							mExportAlarmLogErrorInfoTextView.setText( "" );
							
							new ExportAsyncTask( EXPORT_ALARM_LOG ).executeOnExecutor( BaseBiz.getMultiExe() );
						}
					});
					
					// Cancelling this dialog does no work here: the row's state and views stay as
					// they were.
					fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
						@Override
						public void cancelListener() {
						}
					});
					
		            // The chosen range is written into the shared fields that doInBackground
		            // reads, so this callback has to fire before the OK callback above starts the
		            // task.
		            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp(){

						@Override
						public void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime) {
							isExportAll = isExportTimeAll;
							mExportStartTime = startTime;
							mExportEndTime = endTime;
						}
		            	
		            });
					
					
					// The same dialog class serves all five exports; only the title set here tells
					// the user which operation is being started.
					fileExportDialog.setTitle( getResources().getString( R.string.export_alarm_log ) );
					fileExportDialog.show( getChildFragmentManager(), TAG );
			}
			break;
		case R.id.export_user_log_imageview:
			// User log export, slot 1: the same running check, dialog and ExportAsyncTask flow as
			// the alarm log case.
			if ( mCurrentTaskState[1] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}else{
				
					fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
						@Override
						public void okListener() {
							mExportUserLogLinearLayout.setVisibility( View.VISIBLE );
							mExportUserLogProgressBar.setProgress( 0 );
							mExportUserLogTextView.setText( "0%" );
							mExportUserLogErrorInfoTextView.setText( "" );
							
							new ExportAsyncTask( EXPORT_USER_LOG ).executeOnExecutor( BaseBiz.getMultiExe() );
						}
					});
					
					fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
						@Override
						public void cancelListener() {
						}
					});
					
		            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp(){

						@Override
						public void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime) {
							isExportAll = isExportTimeAll;
							mExportStartTime = startTime;
							mExportEndTime = endTime;
						}
		            	
		            });
					
					fileExportDialog.setTitle( getResources().getString( R.string.export_user_log ) );
					fileExportDialog.show( getChildFragmentManager(), TAG );
			}
			break;
		case R.id.export_prefefence_file_imageview:
			// Parameter file export, slot 2, is confirmed with a plain title-and-message dialog
			// and gets no time range.
			if ( mCurrentTaskState[2] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}
			else
			{
				dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
					@Override
					public void okListener() {
						mExportPreferenceFileLinearLayout.setVisibility( View.VISIBLE );
						mExportPreferenceFileProgressBar.setProgress( 0 );
						mExportPreferenceFileTextView.setText( "0"+"%" );
						mExportPreferenceFileErrorInfoTextView.setText( "" );
						
						// The FutureTask wrapping ExportCallable is submitted first, and then
						// MockSecheduleRunnable holding the same FutureTask is submitted. The
						// runnable blocks on futureTask.get, so the callable's result is what
						// decides the row's final status.
						Callable<Integer> callable = new ExportCallable( EXPORT_PARAMS_CONFIG );
						FutureTask<Integer> futureTask = new FutureTask<Integer>( callable );
						BaseBiz.executeMulti( futureTask );
						BaseBiz.executeMulti( new MockSecheduleRunnable( EXPORT_PARAMS_CONFIG, futureTask ) );
					}
				});
				
				// The cancel callback only dismisses the dialog; the row is left untouched.
				dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
					@Override
					public void cancelListener() {
						dialog.dismiss();
					}
				});
				dialog.setTitle( getResources().getString( R.string.export_preference_file ) );
				dialog.setContent( getResources().getString( R.string.export_preference_file_message ) );
				dialog.show( getChildFragmentManager(), TAG );
			}
			break;
		
		case R.id.import_prefefence_file_imageview:
			// Parameter file import, slot 6, follows the parameter export flow but constructs its
			// callable and runnable with IMPORT_PARAMS_CONFIG.
			if ( mCurrentTaskState[6] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}
			else
			{
				dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
					@Override
					public void okListener() {
						mImportPreferenceFileLinearLayout.setVisibility( View.VISIBLE );
						mImportPreferenceFileProgressBar.setProgress( 0 );
						mImportPreferenceFileTextView.setText( "0"+"%" );
						mImportPreferenceFileErrorInfoTextView.setText( "" );
						
						
						// Despite its class name, ExportCallable also performs the import when
						// given IMPORT_PARAMS_CONFIG; the type passed here chooses its branch.
						Callable<Integer> callable = new ExportCallable( IMPORT_PARAMS_CONFIG );
						FutureTask<Integer> futureTask = new FutureTask<Integer>( callable );
						BaseBiz.executeMulti( futureTask );
						BaseBiz.executeMulti( new MockSecheduleRunnable( IMPORT_PARAMS_CONFIG, futureTask ) );
					}
				});
				
				dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
					@Override
					public void cancelListener() {
						dialog.dismiss();
					}
				});
				dialog.setTitle( getResources().getString( R.string.import_preference_file ) );
				dialog.setContent( getResources().getString( R.string.import_preference_file_message ) );
				dialog.show( getChildFragmentManager(), TAG );
			}
			break;
			
		case R.id.export_black_box_file_imageview:
			// Black box export, slot 4: the time-range dialog and ExportAsyncTask, with the extra
			// event-type and options arguments added later in doInBackground.
			if ( mCurrentTaskState[4] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}else{
					fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
						@Override
						public void okListener() {
							mExportBlackBoxFileLinearLayout.setVisibility( View.VISIBLE );
							mExportBlackBoxFileProgressBar.setProgress( 0 );
							mExportBlackBoxFileTextView.setText( "0%" );
							mExportBlackBoxFileErrorInfoTextView.setText( "" );
							
							new ExportAsyncTask( EXPORT_BLACK_BOX ).executeOnExecutor( BaseBiz.getMultiExe() );
						}
					});
					
					fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
						@Override
						public void cancelListener() {
						}
					});
					
		            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp(){

						@Override
						public void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime) {
							isExportAll = isExportTimeAll;
							mExportStartTime = startTime;
							mExportEndTime = endTime;
						}
		            	
		            });
		            
					fileExportDialog.setTitle( getResources().getString( R.string.export_black_box_file ) );
					fileExportDialog.show( getChildFragmentManager(), TAG );
			}
		    break;
		case R.id.export_dial_log_file_imageview:
			// Dial log export, slot 5, identical in flow to the user log case.
			if ( mCurrentTaskState[5] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}else{
				
					fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
						@Override
						public void okListener() {
							mExportDialLogLinearLayout.setVisibility( View.VISIBLE );
							mExportDialLogProgressBar.setProgress( 0 );
							mExportDialLogTextView.setText( "0%" );
							mExportDialLogErrorInfoTextView.setText( "" );
							
							new ExportAsyncTask( EXPORT_DIAL_LOG ).executeOnExecutor( BaseBiz.getMultiExe() );
						}
					});
					
					fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
						@Override
						public void cancelListener() {
						}
					});
					
		            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp(){

						@Override
						public void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime) {
							isExportAll = isExportTimeAll;
							mExportStartTime = startTime;
							mExportEndTime = endTime;
						}
		            	
		            });
					
					fileExportDialog.setTitle( getResources().getString( R.string.export_dial_log_file ) );
					fileExportDialog.show( getChildFragmentManager(), TAG );
			}
			break;
		case R.id.restore_default_set_imageview:
			if ( mCurrentTaskState[3] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}
			else
			{
				// Restore uses FragmentConfirmPasswordDialog instead of the common dialog, and the
				// row is reset and the restore task submitted only from its OK callback.
				final FragmentConfirmPasswordDialog passwordDialog = new FragmentConfirmPasswordDialog();
				passwordDialog.setOnOKListener(new FragmentConfirmPasswordDialog.onOkListener() {
					@Override
					public void okListener() {
						mRestoredefaultSetLinearLayout.setVisibility( View.VISIBLE );
						mRestoredefaultSetProgressBar.setProgress( 0 );
						mRestoredefaultSetTextView.setText( "0"+"%" );
						mRestoredefaultSetErrorTextView.setText( "" );
						
						// Submits the same FutureTask-plus-poller pair as the parameter rows, here
						// with RESTORE_DEFAULT_SETTING, which selects slot 3 in both classes.
						Callable<Integer> callable = new ExportCallable( RESTORE_DEFAULT_SETTING );
						FutureTask<Integer> futureTask = new FutureTask<Integer>( callable );
						BaseBiz.executeMulti( futureTask );
						BaseBiz.executeMulti( new MockSecheduleRunnable( RESTORE_DEFAULT_SETTING, futureTask ) );
					}
				});
				
				passwordDialog.setOnCancelListener(new FragmentConfirmPasswordDialog.onCancelListener() {
					@Override
					public void cancelListener() {
						passwordDialog.dismiss();
					}
				});
				passwordDialog.show( getChildFragmentManager(), TAG );
			}
			break;
		// All eight cancel buttons go to stopExportTask with their own view id; that method acts
		// on five of these ids and ignores the rest.
		case R.id.export_alarm_log_cancel_btn:
		case R.id.export_user_log_cancel_btn:
		case R.id.export_prefefence_file_cancel_btn:
		case R.id.import_prefefence_file_cancel_btn:
		case R.id.export_black_box_file_cancel_btn:
		case R.id.export_dial_log_file_cancel_btn:
		case R.id.restore_default_set_cancel_btn:
		case R.id.image_export_cancel_btn:
			stopExportTask( v.getId() );
			break;
		case R.id.image_export_imageview:
			// Image export, slot 7, with the same guard, dialog and ExportAsyncTask flow as the
			// other exports.
			if ( mCurrentTaskState[7] == BEING_STATE )
			{
				Toast.makeText( getActivity(), getActivity().getResources().getString( R.string.task_running ), Toast.LENGTH_SHORT )
						.show();
				
			}
			else
			{
					fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
						@Override
						public void okListener() {
							mExportImageLinearLayout.setVisibility( View.VISIBLE );
							mExportImageProgressBar.setProgress( 0 );
							mExportImageTextView.setText( "0%" );
							mExportImageErrorTextView.setText( "" );
							
							new ExportAsyncTask( EXPORT_IMAGE ).executeOnExecutor( BaseBiz.getMultiExe() );
						}
					});
					
					fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
						@Override
						public void cancelListener() {
						}
					});
					
					fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp(){

						@Override
						public void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime) {
							isExportAll = isExportTimeAll;
							mExportStartTime = startTime;
							mExportEndTime = endTime;
						}
		            	
		            });
					
					fileExportDialog.setTitle( getResources().getString( R.string.export_image ) );
					fileExportDialog.show( getChildFragmentManager(), TAG );
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * stop export task
	 * 
	 * @param actionType
	 *            the id of the clicked cancel button
	 */
	private void stopExportTask ( int actionType )
	{
		// Every handled cancel records EXPORT_CANCEL as the row's result, so a later onCreateView
		// replays it as the status text.
		int result = ErrorCode.EXPORT_CANCEL.getCode();
		
		// Cases exist for the alarm log, user log, black box, dial log and image buttons only
		// (slots 0, 1, 4, 5, 7); other ids reach default and nothing changes.
		switch ( actionType )
		{
		case R.id.export_alarm_log_cancel_btn:
			// Order per case: ask profileBiz to stop the device task recorded for the slot, record
			// the cancel code, update the status text and colour, hide the cancel button, drop the
			// TaskEntity from TaskManager, and finally mark the slot COMPLETE so onClick accepts a
			// new start. mContext is read without a null check; the button can only be clicked
			// while the fragment is attached.
			profileBiz.stopOperationTask( mCurrentTaskId[0] );
			mCurrentResult[0] = result;
			mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
			if( ErrorCode.parseCodeColor( result ) )
			{
			    mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
			}else{
				mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
			}
			mExportAlarmLogCancelButton.setVisibility( View.GONE );
			// Removes the TaskEntity that doInBackground registered under this id, so TaskManager
			// no longer holds it for this row.
			TaskManager.removeTask( mCurrentTaskId[0] );
			mCurrentTaskState[0] = COMPLETE_STATE;
			
			break;
		case R.id.export_user_log_cancel_btn:
			// User log cancel, slot 1, with the same steps as the alarm log case.
			profileBiz.stopOperationTask( mCurrentTaskId[1] );
			mCurrentResult[1] = result;
			mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
			if( ErrorCode.parseCodeColor( result ) )
			{
				mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
			}else{
				mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
			}
			mExportUserLogCancelButton.setVisibility( View.GONE );
			TaskManager.removeTask( mCurrentTaskId[1] );
			mCurrentTaskState[1] = COMPLETE_STATE;
			break;
			
		case R.id.export_black_box_file_cancel_btn:
			// Black box cancel, slot 4.
			profileBiz.stopOperationTask( mCurrentTaskId[4] );
			mCurrentResult[4] = result;
			mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
			if( ErrorCode.parseCodeColor( result ) )
			{
			    mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
			}else{
				mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
			}
			mExportBlackBoxFileCancelButton.setVisibility( View.GONE );
			TaskManager.removeTask( mCurrentTaskId[4] );
			mCurrentTaskState[4] = COMPLETE_STATE;
			break;
			
		case R.id.export_dial_log_file_cancel_btn:
			// Dial log cancel, slot 5.
			profileBiz.stopOperationTask( mCurrentTaskId[5] );
			mCurrentResult[5] = result;
			mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
			if( ErrorCode.parseCodeColor( result ) )
			{
			    mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
			}else{
				mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
			}
			mExportDialLogCancelButton.setVisibility( View.GONE );
			TaskManager.removeTask( mCurrentTaskId[5] );
			mCurrentTaskState[5] = COMPLETE_STATE;
			break;
		case R.id.image_export_cancel_btn:
			// Image export cancel, slot 7.
			profileBiz.stopOperationTask( mCurrentTaskId[7] );
			mCurrentResult[7] = result;
			mExportImageErrorTextView.setText( ErrorCode.parseCode( result ) );
			if( ErrorCode.parseCodeColor( result ) )
			{
			    mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
			}else{
				mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
			}
			mExportImageCancelButton.setVisibility( View.GONE );
			TaskManager.removeTask( mCurrentTaskId[7] );
			mCurrentTaskState[7] = COMPLETE_STATE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 导出任务异步线程
	 * 
	 */
	private class ExportAsyncTask extends AsyncTask<Integer, Integer, Integer>
	{
		/**
		 * 当前活动的标签
		 */
		private int	type;
		
		/**
		 * 创建一个新的导出任务线程
		 * 
		 * @param type
		 *            当前操作标签
		 */
		public ExportAsyncTask( int type )
		{
			// type is one of the five export codes, and each code equals the slot it updates: 0,
			// 1, 4, 5 or 7.
			this.type = type;
			
		}
		
		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the UI thread during executeOnExecutor, so the slot is already
			// BEING before onClick can run again, and the running-task guard holds from this point
			// on.
			super.onPreExecute();
			// The row first shows the EXECUTING code; doInBackground only starts the device task,
			// and the real progress comes later through updateLabelStatus.
			int result = ErrorCode.EXECUTING.getCode();
			if ( type == EXPORT_ALARM_LOG )
			{
				mCurrentResult[0] = result;
				// Views are touched only while mContext is set, meaning the fragment is attached;
				// the three state arrays are written regardless, so a later onCreateView can still
				// replay the row.
				if ( null != mContext )
				{
					mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
				    if ( ErrorCode.parseCodeColor( result ) )
				    {
					    mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
				    }
				    else
				    {
					  mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    }
				    mExportAlarmLogCancelButton.setVisibility( View.VISIBLE );
				}
				mCurrentTaskSchedule[0] = 0;
				mCurrentTaskState[0] = BEING_STATE;
			}
			else if ( type == EXPORT_USER_LOG )
			{
				mCurrentResult[1] = result;
				if ( null != mContext )
				{
					mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
				    if ( ErrorCode.parseCodeColor( result ) )
				    {
					   mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
				    }
				    else
				     {
					     mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				     }
				    mExportUserLogCancelButton.setVisibility( View.VISIBLE );
				}
				mCurrentTaskSchedule[1] = 0;
				mCurrentTaskState[1] = BEING_STATE;
			}
			else if ( type == EXPORT_BLACK_BOX )
			{
				// Black box start, slot 4, with the same state steps as the alarm log branch.
				mCurrentResult[4] = result;
				if ( null != mContext )
				{
					mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
				    if ( ErrorCode.parseCodeColor( result ) )
				    {
					    mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
				    }
				    else
				    {
					  mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    }
				    mExportBlackBoxFileCancelButton.setVisibility( View.VISIBLE );
				}
				mCurrentTaskSchedule[4] = 0;
				mCurrentTaskState[4] = BEING_STATE;
			}else if ( type == EXPORT_DIAL_LOG )
			{
				// Dial log start, slot 5.
				mCurrentResult[5] = result;
				if ( null != mContext )
				{
					mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
				    if ( ErrorCode.parseCodeColor( result ) )
				    {
					    mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
				    }
				    else
				    {
					  mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    }
				    mExportDialLogCancelButton.setVisibility( View.VISIBLE );
				}
				mCurrentTaskSchedule[5] = 0;
				mCurrentTaskState[5] = BEING_STATE;
			}else if ( type == EXPORT_IMAGE )
			{
				// Image export start, slot 7.
				mCurrentResult[7] = result;
				if ( null != mContext )
				{
					mExportImageErrorTextView.setText( ErrorCode.parseCode( result ) );
				    if ( ErrorCode.parseCodeColor( result ) )
				    {
					    mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
				    }
				    else
				    {
					  mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    }
				    mExportImageCancelButton.setVisibility( View.VISIBLE );
				}
				mCurrentTaskSchedule[7] = 0;
				mCurrentTaskState[7] = BEING_STATE;
			}
		}
		
		/**
		 * Runs on the executor thread. Each branch asks profileBiz to start one device export,
		 * passing a one-element array that receives the device task id, and returns the call's
		 * code, where 0 means the task was accepted.
		 */
		@Override
		protected Integer doInBackground ( Integer... params )
		{
			if(DEBUG){
			    Log.d(TAG,"doInBackground()");
			}
			if ( type == EXPORT_ALARM_LOG )
			{
				int result = 0;
				int[] tId = new int[1];
				// Switches the shared formatter to a compact 14-digit timestamp just before use,
				// since both range bounds go to profileBiz as strings in that form.
				mSimpleDateFormat.applyPattern( "yyyyMMddHHmmss" );
				// The earlier date always goes first. For example, with a start of 5000 ms and an
				// end of 3000 ms the else branch passes the end as the lower bound; equal times
				// also take the else branch, which sends the same value twice.
				if(mExportStartTime.getTime() < mExportEndTime.getTime()){
				    result = profileBiz.exportAllAlarmLog(tId, isExportAll, mSimpleDateFormat.format( mExportStartTime ), mSimpleDateFormat.format( mExportEndTime ));
				}else{
					result = profileBiz.exportAllAlarmLog(tId, isExportAll, mSimpleDateFormat.format( mExportEndTime ), mSimpleDateFormat.format( mExportStartTime ));
				}
				Log.v( TAG, "export alarm log,taskId:" + tId[0] + ",being export" );
				// Only an accepted task gets its id stored in the slot and a TaskEntity added to
				// TaskManager; that stored id is what updateLabelStatus(TaskEntity) matches later
				// progress against.
				if ( result == 0 )
				{
					mCurrentTaskId[0] = tId[0];
					TaskEntity task = new TaskEntity();
					task.setTaskId( tId[0] );
					TaskManager.addTask( task );
				}
				return result;
			}
			else if ( type == EXPORT_USER_LOG )
			{
				// User log export, slot 1, with the same range ordering and registration steps.
				int result = 0;
				int[] tId = new int[1];
				mSimpleDateFormat.applyPattern( "yyyyMMddHHmmss" );
				if(mExportStartTime.getTime() < mExportEndTime.getTime()){
				    result = profileBiz.exportAllUserLog(tId, isExportAll,mSimpleDateFormat.format( mExportStartTime ), mSimpleDateFormat.format( mExportEndTime ));
				}else{
					result = profileBiz.exportAllUserLog(tId, isExportAll,mSimpleDateFormat.format( mExportEndTime ), mSimpleDateFormat.format( mExportStartTime ));
				}
				Log.v( TAG, "export user log,taskId:" + tId[0] + ",being export" );
				if ( result == 0 )
				{
					mCurrentTaskId[1] = tId[0];
					TaskEntity task = new TaskEntity();
					task.setTaskId( tId[0] );
					TaskManager.addTask( task );
				}
				return result;
			}else if ( type == EXPORT_BLACK_BOX )
			{
				// Black box export, slot 4; besides the range it passes mExportEventType and
				// isOptionsExport.
				int result = 0;
				int[] tId = new int[1];
				mSimpleDateFormat.applyPattern( "yyyyMMddHHmmss" );
				if(mExportStartTime.getTime() < mExportEndTime.getTime()){
				    result = profileBiz.exportBlackBoxFile(tId, isExportAll,mExportEventType,mSimpleDateFormat.format( mExportStartTime ), mSimpleDateFormat.format( mExportEndTime ),isOptionsExport);
				}else{
					result = profileBiz.exportBlackBoxFile(tId, isExportAll,mExportEventType,mSimpleDateFormat.format( mExportEndTime ), mSimpleDateFormat.format( mExportStartTime ),isOptionsExport);
				}
				Log.v( TAG, "export black box ,taskId:" + tId[0] + ",being export" );
				if ( result == 0 )
				{
					mCurrentTaskId[4] = tId[0];
					TaskEntity task = new TaskEntity();
					task.setTaskId( tId[0] );
					TaskManager.addTask( task );
				}
				return result;
			}else if ( type == EXPORT_DIAL_LOG )
			{
				// Dial log export, slot 5, with the same structure as the user log branch.
				int result = 0;
				int[] tId = new int[1];
				mSimpleDateFormat.applyPattern( "yyyyMMddHHmmss" );
				if(mExportStartTime.getTime() < mExportEndTime.getTime()){
				    result = profileBiz.exportAllDialLog(tId, isExportAll,
				    		mSimpleDateFormat.format( mExportStartTime ), mSimpleDateFormat.format( mExportEndTime ));
				}else{
					result = profileBiz.exportAllDialLog(tId,isExportAll,mSimpleDateFormat.format( mExportEndTime ), mSimpleDateFormat.format( mExportStartTime ));
				}
				Log.v( TAG, "export user log,taskId:" + tId[0] + ",being export" );
				if ( result == 0 )
				{
					mCurrentTaskId[5] = tId[0];
					TaskEntity task = new TaskEntity();
					task.setTaskId( tId[0] );
					TaskManager.addTask( task );
				}
				return result;
			}else if ( type == EXPORT_IMAGE )
			{
				// Image export, slot 7.
				int result = 0;
				int[] tId = new int[1];
				mSimpleDateFormat.applyPattern( "yyyyMMddHHmmss" );
				if(mExportStartTime.getTime() < mExportEndTime.getTime()){
				    result = profileBiz.exportImage(tId, isExportAll,
				    		mSimpleDateFormat.format( mExportStartTime ), mSimpleDateFormat.format( mExportEndTime ));
				}else{
					result = profileBiz.exportImage(tId,isExportAll,mSimpleDateFormat.format( mExportEndTime ), mSimpleDateFormat.format( mExportStartTime ));
				}
				Log.v( TAG, "export image ,taskId:" + tId[0] + ",being export" );
				if ( result == 0 )
				{
					mCurrentTaskId[7] = tId[0];
					TaskEntity task = new TaskEntity();
					task.setTaskId( tId[0] );
					TaskManager.addTask( task );
				}
				return result;
			}
			if(DEBUG){
			    Log.d(TAG,"doInBackground(void)");
			}
			// Reached only when type is none of the five export codes; onPostExecute ignores a
			// null result.
			return null;
		}
		
		/**
		 * Runs on the UI thread. A result of 0 leaves the row in BEING_STATE to wait for
		 * updateLabelStatus. Any other code means the start itself failed, so the row records that
		 * code, hides the cancel button, drops the task and becomes COMPLETE.
		 */
		@Override
		protected void onPostExecute ( Integer result )
		{
			if(DEBUG){
			    Log.d(TAG,"onPostExecute("+result+")");
			}
			super.onPostExecute( result );
			// null only comes from doInBackground's fall-through, in which case there is nothing
			// to update.
			if ( null != result )
			{
				if ( type == EXPORT_ALARM_LOG )
				{
					if ( result != 0 )
					{
						mCurrentResult[0] = result;
						if ( null != mContext )
						{
							mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
						    if ( ErrorCode.parseCodeColor( result ) )
						    {
							    mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }
						    else
						    {
							     mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						    mExportAlarmLogCancelButton.setVisibility( View.GONE );
						}
						TaskManager.removeTask( mCurrentTaskId[0] );
						mCurrentTaskState[0] = COMPLETE_STATE;
					}
				}
				else if ( type == EXPORT_USER_LOG )
				{
					// User log start failure, slot 1.
					if ( result != 0 )
					{
						mCurrentResult[1] = result;
						if ( null != mContext )
						{
							mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
						    if ( ErrorCode.parseCodeColor( result ) )
						    {
							     mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }
						    else
						    {
							     mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						    mExportUserLogCancelButton.setVisibility( View.GONE );
						}
						TaskManager.removeTask( mCurrentTaskId[1] );
						mCurrentTaskState[1] = COMPLETE_STATE;
					}
				}else if ( type == EXPORT_BLACK_BOX )
				{
					// Black box start failure, slot 4.
					if ( result != 0 )
					{
						mCurrentResult[4] = result;
						if ( null != mContext )
						{
							mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
						    if ( ErrorCode.parseCodeColor( result ) )
						    {
							     mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }
						    else
						    {
							     mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						    mExportBlackBoxFileCancelButton.setVisibility( View.GONE );
						}
						TaskManager.removeTask( mCurrentTaskId[4] );
						mCurrentTaskState[4] = COMPLETE_STATE;
					}
				}else if ( type == EXPORT_DIAL_LOG )
				{
					// Dial log start failure, slot 5.
					if ( result != 0 )
					{
						mCurrentResult[5] = result;
						if ( null != mContext )
						{
							mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( result ) );
						    if ( ErrorCode.parseCodeColor( result ) )
						    {
							     mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }
						    else
						    {
							     mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						    mExportDialLogCancelButton.setVisibility( View.GONE );
						}
						TaskManager.removeTask( mCurrentTaskId[5] );
						mCurrentTaskState[5] = COMPLETE_STATE;
					}
				}else if ( type == EXPORT_IMAGE )
				{
					// Image export start failure, slot 7.
					if ( result != 0 )
					{
						mCurrentResult[7] = result;
						if ( null != mContext )
						{
							mExportImageErrorTextView.setText( ErrorCode.parseCode( result ) );
						    if ( ErrorCode.parseCodeColor( result ) )
						    {
							     mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }
						    else
						    {
							     mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						    mExportImageCancelButton.setVisibility( View.GONE );
						}
						TaskManager.removeTask( mCurrentTaskId[7] );
						mCurrentTaskState[7] = COMPLETE_STATE;
					}
				}
				if(DEBUG){
				    Log.d(TAG,"onPostExecute(void)");
				}
			}
		}
	};
	
	/**
	 * 参数配置导入导出及恢复缺省任务
	 * 
	 */
	private class ExportCallable implements Callable<Integer>
	{
		/**
		 * 当前活动的标签
		 */
		private int	mType;
		
		/**
		 * 创建一个新的任务
		 * 
		 * @param type
		 *            当前操作标签
		 */
		public ExportCallable( int type )
		{
			// mType selects one of the three branches in call; any other value makes call return
			// -1 without doing anything.
			this.mType = type;
		}
		
		/**
		 * Runs on the executor thread inside the FutureTask. Each branch marks its slot BEING with
		 * the EXECUTING code, posts the matching status text to the UI handler, and then blocks on
		 * the profileBiz call; that call's code becomes the future's value, which
		 * MockSecheduleRunnable reads.
		 */
		@Override
		public Integer call () throws Exception
		{
			int result = -1;
			if ( mType == RESTORE_DEFAULT_SETTING )
			{
				mCurrentTaskState[3] = BEING_STATE;
				mCurrentResult[3] = ErrorCode.EXECUTING.getCode();
				// The views belong to the UI thread, so the status is posted there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if ( null != mContext )
						{
							// Here parseCode's result goes through getString, which takes a string
							// resource id, so the code maps to a localised message before setText.
							mRestoredefaultSetErrorTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( ErrorCode.EXECUTING.getCode() ) ) );
						    if(ErrorCode.parseCodeColor( ErrorCode.EXECUTING.getCode()))
						    {
							    mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }else{
						    	mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed) );
						    }
						}
					}
				});
				if(DEBUG){
				    Log.v(TAG,"restore default setting...");
				}
				// Blocks this executor thread until the device answers; while it runs, the
				// poller's get calls time out after 10 seconds each and count as progress steps.
				result = profileBiz.restoreSetting();
				if(DEBUG){
				    Log.v(TAG,"restore default setting done... result="+result);
				}
			}
			else if ( mType == EXPORT_PARAMS_CONFIG )
			{
				// Parameter export uses slot 2 and is set BEING from the worker thread, before the
				// posted runnable updates the text.
				mCurrentTaskState[2] = BEING_STATE;
				mCurrentResult[2] = ErrorCode.EXECUTING.getCode();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if ( null != mContext )
						{
							mExportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( (ErrorCode.EXECUTING.getCode()) ) ) );
						    if(ErrorCode.parseCodeColor( ErrorCode.EXECUTING.getCode()))
						    {
						        mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }else{
						    	mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						}
					}
				});
				int[] tId = new int[1];
				// The returned task id is only logged: it is never stored in mCurrentTaskId or
				// TaskManager, so updateLabelStatus cannot match this task and the row's progress
				// comes only from MockSecheduleRunnable.
				result = profileBiz.exportParamsConfigFile( tId );
				Log.v( TAG, "export param config file,taskId:" + tId[0] + ",being export" );
			}else if ( mType == IMPORT_PARAMS_CONFIG )
			{
				// Parameter import uses slot 6 and follows the same sequence as the export branch.
				mCurrentTaskState[6] = BEING_STATE;
				mCurrentResult[6] = ErrorCode.EXECUTING.getCode();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if ( null != mContext )
						{
							mImportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( (ErrorCode.EXECUTING.getCode()) ) ) );
						    if(ErrorCode.parseCodeColor( ErrorCode.EXECUTING.getCode()))
						    {
						        mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						    }else{
						    	mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						    }
						}
					}
				});
				int[] tId = new int[1];
				result = profileBiz.importParamsConfigFile( tId );
				Log.v( TAG, "import param config file,taskId:" + tId[0] + ",being import" );
			}
			return result;
		}
	};
	
	/**
	 * 模拟任务进度显示线程
	 * 
	 */
	private class MockSecheduleRunnable implements Runnable
	{
		/**
		 * mType picks the slot and branch; mFutureTask is the callable's future, and it is set to
		 * null once the loop cancels it.
		 */
		private int						mType;
		private FutureTask<Integer>	  mFutureTask;
		
		/**
		 * 进度模拟线程
		 * 
		 * @param type
		 *            操作类型
		 * @param futureTask
		 *            操作结果接口
		 */
		public MockSecheduleRunnable( int type, FutureTask<Integer> futureTask )
		{
			this.mType = type;
			this.mFutureTask = futureTask;
		}
		
		@Override
		public void run ()
		{
			// Each branch loops over steps 0 to 30 and posts scheduleIndex*100/30 as the
			// percentage, so step 10 shows 33, step 15 shows 50 and step 30 shows 100. Until
			// success, every step waits up to 10 seconds on the future; after success, every step
			// only sleeps 100 ms. A success at step 0 therefore reaches 100% about 29 × 100 ms =
			// 2.9 s later.
			if ( mType == RESTORE_DEFAULT_SETTING )
			{
				int scheduleIndex = 0;
				boolean isSuccess = false;
				int result = NO_RESULT;
				do
				{
					// The ShowScheduleRunnable constructor runs here on the worker thread, so
					// mCurrentTaskSchedule and, at 100, mCurrentTaskState change immediately; only
					// the view update waits for the UI thread.
					mHandler.post( new ShowScheduleRunnable( RESTORE_DEFAULT_SETTING, (scheduleIndex * 100) / 30 ) );
					// Reaching step 30 marks the row complete. It stores SUCCESS only after a result
					// of 0, and EXECUTION_FAILED when the call threw or never returned. If every get
					// times out, this point is reached after roughly 30 × 10 s = 300 s.
					if ( scheduleIndex == 30 )
					{
						mCurrentResult[3] = isSuccess ? ErrorCode.SUCCESS.getCode() : ErrorCode.EXECUTION_FAILED.getCode();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if ( null != mContext )
								{
									mRestoredefaultSetErrorTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[3] ) ) );
								    if(ErrorCode.parseCodeColor( mCurrentResult[3]))
								    {
								        mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
								    }else{
								    	mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
								    }
								}
								
							}
						});
						mCurrentTaskState[3] = COMPLETE_STATE;
						if ( mFutureTask != null )
						{
							// cancel(true) has no effect on a future that has already finished. On
							// a call still blocked after the timeouts it interrupts the thread
							// running it.
							mFutureTask.cancel( true );
							mFutureTask = null;
						}
						break;
					}
					else
					{
						try
						{
							if ( !isSuccess )
							{
								// Once the callable has returned, every further get returns the
								// same value at once. If the callable threw, every get throws
								// ExecutionException at once, so the remaining steps run quickly
								// and end in EXECUTION_FAILED.
								int rs = mFutureTask.get( 10, TimeUnit.SECONDS );
								// TASK_COMPLETE is mapped to the SUCCESS code, and any other code
								// passes through unchanged; the step below counts the outcome as a
								// success only when it equals 0.
								if ( rs == ErrorCode.TASK_COMPLETE.getCode() )
								{
									result = ErrorCode.SUCCESS.getCode();
								}
								else
								{
									result = rs;
								}
								
							}
							else
							{
								TimeUnit.MILLISECONDS.sleep( 100 );
							}
							// A non-zero code ends the loop at once with that code as the row's
							// result, so the bar stays at the last percentage posted.
							if ( result == 0 )
							{
								isSuccess = true;
							}
							else
							{
								mCurrentResult[3] = result;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if ( null != mContext )
										{
											mRestoredefaultSetErrorTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[3] ) ) );
										    if(ErrorCode.parseCodeColor( mCurrentResult[3]))
										    {
										        mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
										    }else{
										    	mRestoredefaultSetErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
										    }
										}
										
									}
								});
								mCurrentTaskState[3] = COMPLETE_STATE;
								if ( mFutureTask != null )
								{
									mFutureTask.cancel( true );
									mFutureTask = null;
								}
								break;
							}
						}
						catch ( InterruptedException e )
						{
							e.printStackTrace();
						}
						catch ( ExecutionException e )
						{
							e.printStackTrace();
						}
						catch ( TimeoutException e )
						{
							e.printStackTrace();
						}
						scheduleIndex++;
						
					}
				}
				while ( true );
			}
			
			else if ( mType == EXPORT_PARAMS_CONFIG )
			{
				// Parameter export polling, slot 2; the steps and timing match the restore branch.
				int scheduleIndex = 0;
				boolean isSuccess = false;
				int result = NO_RESULT;
				do
				{
					mHandler.post( new ShowScheduleRunnable( EXPORT_PARAMS_CONFIG, (scheduleIndex * 100) / 30 ) );
					if ( scheduleIndex == 30 )
					{
						// At step 30 the slot holds SUCCESS only if a 0 result was seen; after 30
						// timeouts or a thrown call it holds EXECUTION_FAILED.
						mCurrentResult[2] = isSuccess ? ErrorCode.SUCCESS.getCode() : ErrorCode.EXECUTION_FAILED.getCode();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if ( null != mContext )
								{
									mExportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[2] ) ) );
								    if(ErrorCode.parseCodeColor( mCurrentResult[2]))
								    {
								        mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
								    }else{
								    	mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
								    }
								}
								
							}
						});
						mCurrentTaskState[2] = COMPLETE_STATE;
						if ( mFutureTask != null )
						{
							mFutureTask.cancel( true );
							mFutureTask = null;
						}
						break;
					}
					else
					{
						try
						{
							if ( !isSuccess )
							{
								// Blocks up to 10 seconds for exportParamsConfigFile to return
								// through the future.
								int rs = mFutureTask.get( 10, TimeUnit.SECONDS );
								if ( rs == ErrorCode.TASK_COMPLETE.getCode() )
								{
									result = ErrorCode.SUCCESS.getCode();
								}
								else
								{
									result = rs;
								}
								
							}
							else
							{
								TimeUnit.MILLISECONDS.sleep( 100 );
							}
							if ( result == 0 )
							{
								isSuccess = true;
							}
							else
							{
								mCurrentResult[2] = result;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if ( null != mContext )
										{
											mExportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[2] ) ) );
										    if(ErrorCode.parseCodeColor( mCurrentResult[2]))
										    {
										        mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
										    }else{
										    	mExportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
										    }
										}
										
									}
								});
								mCurrentTaskState[2] = COMPLETE_STATE;
								if ( mFutureTask != null )
								{
									mFutureTask.cancel( true );
									mFutureTask = null;
								}
								break;
							}
						}
						catch ( InterruptedException e )
						{
							e.printStackTrace();
						}
						catch ( ExecutionException e )
						{
							e.printStackTrace();
						}
						catch ( TimeoutException e )
						{
							e.printStackTrace();
						}
						scheduleIndex++;
						
					}
				}
				while ( true );
			}
			else if ( mType == IMPORT_PARAMS_CONFIG )
			{
				// Parameter import polling, slot 6, with the same structure and timing as the two
				// branches above.
				int scheduleIndex = 0;
				boolean isSuccess = false;
				int result = NO_RESULT;
				do
				{
					mHandler.post( new ShowScheduleRunnable( IMPORT_PARAMS_CONFIG, (scheduleIndex * 100) / 30 ) );
					if ( scheduleIndex == 30 )
					{
						mCurrentResult[6] = isSuccess ? ErrorCode.SUCCESS.getCode() : ErrorCode.EXECUTION_FAILED.getCode();
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if ( null != mContext )
								{
									mImportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[6] ) ) );
								    if(ErrorCode.parseCodeColor( mCurrentResult[6]))
								    {
								    	mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
								    }else{
								    	mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
								    }
								}
								
							}
						});
						
						mCurrentTaskState[6] = COMPLETE_STATE;
						if ( mFutureTask != null )
						{
							mFutureTask.cancel( true );
							mFutureTask = null;
						}
						break;
					}
					else
					{
						try
						{
							if ( !isSuccess )
							{
								// Waits up to 10 seconds for importParamsConfigFile to return
								// through the future.
								int rs = mFutureTask.get( 10, TimeUnit.SECONDS );
								if ( rs == ErrorCode.TASK_COMPLETE.getCode() )
								{
									result = ErrorCode.SUCCESS.getCode();
								}
								else
								{
									result = rs;
								}
								
							}
							else
							{
								TimeUnit.MILLISECONDS.sleep( 100 );
							}
							if ( result == 0 )
							{
								isSuccess = true;
							}
							else
							{
								mCurrentResult[6] = result;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if ( null != mContext )
										{
											mImportPreferenceFileErrorInfoTextView.setText( mContext.getResources().getString( ErrorCode.parseCode( mCurrentResult[6] ) ) );
										    if(ErrorCode.parseCodeColor( mCurrentResult[6]))
										    {
										    	mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
										    }else{
										    	mImportPreferenceFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
										    }
										}
										
									}
								});
								
								mCurrentTaskState[6] = COMPLETE_STATE;
								if ( mFutureTask != null )
								{
									mFutureTask.cancel( true );
									mFutureTask = null;
								}
								break;
							}
						}
						catch ( InterruptedException e )
						{
							e.printStackTrace();
						}
						catch ( ExecutionException e )
						{
							e.printStackTrace();
						}
						catch ( TimeoutException e )
						{
							e.printStackTrace();
						}
						scheduleIndex++;
						
					}
				}
				while ( true );
				
			}
			
		}
	}
	
	/**
	 * 任务进度显示的线程
	 * 
	 */
	private class ShowScheduleRunnable implements Runnable
	{
		/**
		 * type is the slot code and progress the percentage to display; both are fixed at
		 * construction.
		 */
		private int	type;
		private int	progress;
		
		/**
		 * 显示进度线程
		 * 
		 * @param type
		 *            当前正在操作的标签
		 * @param progress
		 *            当前正在操作的进度
		 */
		private ShowScheduleRunnable( int type, int progress )
		{
			// The constructor runs on the posting thread, not the UI thread, and writes the
			// progress into mCurrentTaskSchedule[type]. Reaching 100 also marks slot 2, 3 or 6
			// COMPLETE there, before the view changes.
			if(DEBUG){
			    Log.d(TAG,"MockScheduleThead("+type+","+progress+")");
			}
			this.type = type;
			this.progress = progress;
			mCurrentTaskSchedule[type] = progress;
			if ( type == EXPORT_PARAMS_CONFIG )
			{
				if ( progress >= COMPLETE_PROGRESS )
				{
					mCurrentTaskState[2] = COMPLETE_STATE;
				}
			}
			else if ( type == RESTORE_DEFAULT_SETTING )
			{
				if ( progress >= COMPLETE_PROGRESS )
				{
					mCurrentTaskState[3] = COMPLETE_STATE;
				}
			}else if ( type == IMPORT_PARAMS_CONFIG )
			{
				if ( progress >= COMPLETE_PROGRESS )
				{
					mCurrentTaskState[6] = COMPLETE_STATE;
				}
			}
			
		}
		
		@Override
		public void run ()
		{
			if(DEBUG){
			    Log.d(TAG,"MockScheduleThead.run("+type+","+progress+")");
			}
			// Only the three polled rows are handled; any other type changes no view.
			if ( type == EXPORT_PARAMS_CONFIG )
			{
				// The static view fields stay null until the first onCreateView, so a progress
				// post that arrives before any view exists is dropped here instead of throwing.
				if ( null != mExportPreferenceFileProgressBar && null != mExportPreferenceFileTextView )
				{
					mExportPreferenceFileProgressBar.setProgress( progress );
					mExportPreferenceFileTextView.setText( progress + "%" );
				}
				
			}
			else if ( type == RESTORE_DEFAULT_SETTING )
			{
				if ( null != mRestoredefaultSetProgressBar && null != mRestoredefaultSetTextView )
				{
					mRestoredefaultSetProgressBar.setProgress( progress );
					mRestoredefaultSetTextView.setText( progress + "%" );
				}
				
			}else if ( type == IMPORT_PARAMS_CONFIG )
			{
				if ( null != mImportPreferenceFileProgressBar && null != mImportPreferenceFileTextView )
				{
					mImportPreferenceFileProgressBar.setProgress( progress );
					mImportPreferenceFileTextView.setText( progress + "%" );
				}
				
			}
		}
		
	}
	
	@Override
	public void onAttach ( Activity activity )
	{
		super.onAttach( activity );
		// The activity is kept in the static mContext; status-text updates across the class check
		// it to decide whether views may be touched, and it supplies the resources for their
		// colours.
		mContext = activity;
	}
	
	@Override
	public void onDetach ()
	{
		super.onDetach();
		// Clearing mContext stops the guarded view updates while detached; the state arrays keep
		// changing, and the next onCreateView replays them.
		mContext = null;
	}
	
	/**
	 * Only logs; row state lives in the static arrays, so nothing is written to the bundle.
	 */
	@Override
	public void onSaveInstanceState ( Bundle outState )
	{
		Log.d( TAG, "onSaveInstanceState(" + outState + ")" );
		super.onSaveInstanceState( outState );
		Log.d( TAG, "onSaveInstanceState(void)" );
	}
	
	/**
	 * 更新配置当前任务进度
	 * 
	 * @param task
	 *            设备事件实体
	 */
	public static void updateLabelStatus ( TaskEntity task )
	{
		// Runs every slot whose stored task id equals the task's id through the private overload.
		// All eight slots are checked, so duplicate ids update every matching row. The overload
		// writes views directly, so calls have to come from the main thread.
		Log.d( TAG, "updateLabelStatus(" + task + ")" );
		
		for ( int i = 0; i < mCurrentOptionTypes.length; i++ )
		{
			// mCurrentOptionTypes holds each code at its own index, so type equals i here and also
			// indexes mCurrentTaskId.
			int type = mCurrentOptionTypes[i];
			if ( task.getTaskId() == mCurrentTaskId[type] )
			{
				updateLabelStatus( type, task.getProgress(), task.getErrorCode() );
			}
		}
		Log.d( TAG, "updateLabelStatus(void)" );
	}
	
	/**
	 * 更新当前操作任务进度.
	 * 
	 * @param type
	 *            当前操作的任务标签
	 * @param progress
	 *            当前操作的任务进度.
	 * @param errorCode
	 *            当前操作任务的错误码.
	 */
	private static void updateLabelStatus ( int type, int progress, int errorCode )
	{
		// A non-zero errorCode ends the task: the status shows parseCode's text, always in the
		// failure colour, the cancel button hides, and the slot records the code, becomes COMPLETE
		// and loses its TaskManager entry. An errorCode of 0 is a progress report, and progress of
		// 100 or more then completes the row with code 0.
		Log.d( TAG, "updateLabelStatus(" + type + "," + progress + "," + errorCode + ")" );
		if ( errorCode != 0 )
		{// fail or complete
			if ( type == EXPORT_ALARM_LOG )
			{
				if ( null != mContext )
				{
					mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
				    mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    mExportAlarmLogCancelButton.setVisibility( View.GONE );
				}
				mCurrentResult[0] = errorCode;
				mCurrentTaskState[0] = COMPLETE_STATE;
				TaskManager.removeTask( mCurrentTaskId[type] );
			}
			else if ( type == EXPORT_USER_LOG )
			{
				if ( null != mContext )
				{
					mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
				    mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    mExportUserLogCancelButton.setVisibility( View.GONE );
				}
				mCurrentResult[1] = errorCode;
				mCurrentTaskState[1] = COMPLETE_STATE;
				TaskManager.removeTask( mCurrentTaskId[type] );
			}else if ( type == EXPORT_BLACK_BOX )
			{
				if ( null != mContext )
				{
					mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
				    mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    mExportBlackBoxFileCancelButton.setVisibility( View.GONE );
				}
				mCurrentResult[4] = errorCode;
				mCurrentTaskState[4] = COMPLETE_STATE;
				TaskManager.removeTask( mCurrentTaskId[type] );
			}else if ( type == EXPORT_DIAL_LOG )
			{
				if ( null != mContext )
				{
					mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
				    mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    mExportDialLogCancelButton.setVisibility( View.GONE );
				}
				mCurrentResult[5] = errorCode;
				mCurrentTaskState[5] = COMPLETE_STATE;
				TaskManager.removeTask( mCurrentTaskId[type] );
			}else if ( type == EXPORT_IMAGE )
			{
				if ( null != mContext )
				{
					mExportImageErrorTextView.setText( ErrorCode.parseCode( errorCode ) );
				    mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
				    mExportImageCancelButton.setVisibility( View.GONE );
				}
				mCurrentResult[7] = errorCode;
				mCurrentTaskState[7] = COMPLETE_STATE;
				TaskManager.removeTask( mCurrentTaskId[type] );
			}
		}
		else
		{// in progress
			// Stored for every type, but only slots 0, 1, 4, 5 and 7 have a view branch below; for
			// slots 2, 3 and 6 the value is stored and no view changes.
			mCurrentTaskSchedule[type] = progress;
			if ( type == EXPORT_ALARM_LOG )
			{
				// The bar and percentage are written whether or not mContext is set; the static
				// fields hold the views from the most recent onCreateView.
				mExportAlarmLogProgressBar.setProgress( progress );
				mExportAlarmLogTextView.setText( progress + "%" );
				// Completion on this path always records 0, and the colour comes from
				// parseCodeColor(0) rather than from a fixed colour.
				if ( progress >= COMPLETE_PROGRESS )
				{
					if ( null != mContext )
					{
						mExportAlarmLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
						if ( ErrorCode.parseCodeColor( errorCode ) )
						{
							mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						}
						else
						{
							mExportAlarmLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						}
					    mExportAlarmLogCancelButton.setVisibility( View.GONE );
					}
					
					mCurrentResult[0] = errorCode;
					mCurrentTaskState[0] = COMPLETE_STATE;
					TaskManager.removeTask( mCurrentTaskId[type] );
				}
			}
			else if ( type == EXPORT_USER_LOG )
			{
				// User log progress, slot 1.
				mExportUserLogProgressBar.setProgress( progress );
				mExportUserLogTextView.setText( progress + "%" );
				if ( progress >= COMPLETE_PROGRESS )
				{
					if ( null != mContext )
					{
						mExportUserLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
						if ( ErrorCode.parseCodeColor( errorCode ) )
						{
							mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						}
						else
						{
							mExportUserLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						}
					    mExportUserLogCancelButton.setVisibility( View.GONE );
					}
					
					mCurrentResult[1] = errorCode;
					mCurrentTaskState[1] = COMPLETE_STATE;
					TaskManager.removeTask( mCurrentTaskId[type] );
				}
			}else if ( type == EXPORT_BLACK_BOX )
			{
				// Black box progress, slot 4.
				mExportBlackBoxFileProgressBar.setProgress( progress );
				mExportBlackBoxFileTextView.setText( progress + "%" );
				if ( progress >= COMPLETE_PROGRESS )
				{
					if ( null != mContext )
					{
						mExportBlackBoxFileErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
						if ( ErrorCode.parseCodeColor( errorCode ) )
						{
							mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						}
						else
						{
							mExportBlackBoxFileErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						}
					    mExportBlackBoxFileCancelButton.setVisibility( View.GONE );
					}
					
					mCurrentResult[4] = errorCode;
					mCurrentTaskState[4] = COMPLETE_STATE;
					TaskManager.removeTask( mCurrentTaskId[type] );
				}
			}else if ( type == EXPORT_DIAL_LOG )
			{
				// Dial log progress, slot 5.
				mExportDialLogProgressBar.setProgress( progress );
				mExportDialLogTextView.setText( progress + "%" );
				if ( progress >= COMPLETE_PROGRESS )
				{
					if ( null != mContext )
					{
						mExportDialLogErrorInfoTextView.setText( ErrorCode.parseCode( errorCode ) );
						if ( ErrorCode.parseCodeColor( errorCode ) )
						{
							mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						}
						else
						{
							mExportDialLogErrorInfoTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						}
					    mExportDialLogCancelButton.setVisibility( View.GONE );
					}
					
					mCurrentResult[5] = errorCode;
					mCurrentTaskState[5] = COMPLETE_STATE;
					TaskManager.removeTask( mCurrentTaskId[type] );
				}
			}else if ( type == EXPORT_IMAGE )
			{
				// Image export progress, slot 7.
				mExportImageProgressBar.setProgress( progress );
				mExportImageTextView.setText( progress + "%" );
				if ( progress >= COMPLETE_PROGRESS )
				{
					if ( null != mContext )
					{
						mExportImageErrorTextView.setText( ErrorCode.parseCode( errorCode ) );
						if ( ErrorCode.parseCodeColor( errorCode ) )
						{
							mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_success ) );
						}
						else
						{
							mExportImageErrorTextView.setTextColor( mContext.getResources().getColor( R.color.execute_failed ) );
						}
					    mExportImageCancelButton.setVisibility( View.GONE );
					}
					
					mCurrentResult[7] = errorCode;
					mCurrentTaskState[7] = COMPLETE_STATE;
					TaskManager.removeTask( mCurrentTaskId[type] );
				}
			}
			
			
		}
		Log.d( TAG, "updateLabelStatus(void)" );
	}
	
	/**
	 * 恢复Fragment初始状态
	 */
	public static void restoreInitState ()
	{
		// Replaces each static array with a fresh copy of its initial contents and clears
		// mContext. Workers and onCreateView read these fields on every access, so later writes
		// from a running task land in the new arrays; task ids reset to NO_TASK, so later
		// updateLabelStatus calls no longer match older tasks.
		mCurrentTaskId = new int[] { NO_TASK, NO_TASK, NO_TASK, NO_TASK,NO_TASK,NO_TASK, NO_TASK, NO_TASK};
		mCurrentTaskState = new int[8];
		mCurrentOptionTypes = new int[] { EXPORT_ALARM_LOG, EXPORT_USER_LOG, EXPORT_PARAMS_CONFIG, RESTORE_DEFAULT_SETTING,EXPORT_BLACK_BOX,EXPORT_DIAL_LOG,IMPORT_PARAMS_CONFIG,EXPORT_IMAGE};
		mCurrentTaskSchedule = new int[8];
		mCurrentResult = new int[]{ NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT,NO_RESULT,NO_RESULT,NO_RESULT,NO_RESULT};
		mContext = null;
	}
	
}
