/*
 * Shows a device profile screen as a left-hand list of five rows (base info, device module,
 * storage device, version info, other) and a detail area filled by a child fragment. onCreateView
 * wires every row to onFocusChange, and a row gaining focus highlights itself and calls
 * onItemClickHandler, which records the index in mCurrentItem and swaps the matching detail
 * fragment into R.id.profile_detail. mCurrentItem is written to the saved-state Bundle and read
 * back in onCreateView, so the row that asks for focus follows the last selection. load and unLoad
 * show and hide a progress overlay, and onDetach drops the child fragment manager through
 * reflection.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.herocms.mdvr.direct.R;

import java.lang.reflect.Field;

/**
 * Implements the focus listener itself, so a single onFocusChange handles all five rows by view
 * id.
 */
public class FragmentProfile extends Fragment implements View.OnFocusChangeListener {
	
	/**
	 * Argument keys used by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	private static final String TAG = "FragmentProfile";
	//bundle
	private static final String CURRENT_ITEM = "currentItem";
	//debug
	private static final boolean DEBUG = true;
	//index
    private static final int BASE_INFO = 0;
    private static final int DEVICE_MODULE = 1;
    private static final int STORAGE_DEVICE = 2;
    private static final int VERSION_INFO = 3;
    private static final int OTHER_INFO = 4;
	private String mParam1;
	private String mParam2;
	
	/**
	 * Index of the selected row. It defaults to 0 (BASE_INFO), so a fresh screen selects the base
	 * info row.
	 */
	private int mCurrentItem;
	
	private TextView mBaseInfoTextView;
	private TextView mDeviceModuleTextView;
	private TextView mStorageDeviceTextView;
	private TextView mVersionInfoTextView;
	private TextView mOtherTextView;
	
	private ImageView mBaseInfoImageView;
	private ImageView mDeviceModuleImageView;
	private ImageView mStorageDeviceImageView;
	private ImageView mVersionInfoImageView;
	private ImageView mOtherImageView;
	
	/**
	 * Progress overlay toggled by load and unLoad; it is null until onCreateView has run.
	 */
	private View mLoadingView;
	
	
	/**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProfile.
     */
    public static FragmentProfile newInstance(String param1, String param2) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    
	public FragmentProfile() {
		// Required empty public constructor
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if(DEBUG){
    		Log.d(TAG,"onCreate()");
    	}
    	super.onCreate(savedInstanceState);
	    if (getArguments() != null) {
	        mParam1 = getArguments().getString(ARG_PARAM1);
	        mParam2 = getArguments().getString(ARG_PARAM2);
	    }
    }
	
	@Override
	public void onStart() {
		if(DEBUG){
			Log.d(TAG,"onStart()");
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		if(DEBUG){
			Log.d(TAG,"onStop()");
		}
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(DEBUG){
			Log.d(TAG,"onPause()");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(DEBUG){
			Log.d(TAG,"onResume()");
		}
	}
	    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(DEBUG){
    		Log.d(TAG,"onDestroy()");
    	}
    }
    
    @Override
    public void onAttach(Activity activity) {
    	if(DEBUG){
    		Log.d(TAG,"onAttach()");
    	}
        super.onAttach(activity);
    }
    
    @Override
    public void onDestroyView() {
    	if(DEBUG){
    		Log.d(TAG,"onDestroyView()");
    	}
    	super.onDestroyView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    	if(DEBUG){
    		Log.d(TAG,"onCreateView("+savedInstanceState+"),"+"mCurrentItem="+mCurrentItem);
    	}
    	
    	// Restores the selection before the rows are built. For example, a saved value of 2 makes
    	// only the storage row request focus below.
    	if(savedInstanceState !=null){
    		mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
    	}
    	
    	View v = inflater.inflate(R.layout.device_profile, container, false);
    	
    	RelativeLayout baseInfoRelativeLayout = (RelativeLayout)v.findViewById(R.id.profile_left_base_info_relativeLayout);
    	baseInfoRelativeLayout.setOnFocusChangeListener(this);
    	mBaseInfoTextView = (TextView)v.findViewById(R.id.profile_left_base_info_textview);
    	mBaseInfoImageView = (ImageView)v.findViewById(R.id.profile_left_base_info_imageview);
    	
    	// Only the row whose index equals mCurrentItem asks for focus. Once it gains focus,
    	// onFocusChange highlights it and loads its detail fragment.
    	if(mCurrentItem==BASE_INFO){
    		baseInfoRelativeLayout.requestFocus();
    	}
    	
    	RelativeLayout deviceModuleRelativeLayout = (RelativeLayout)v.findViewById(R.id.profile_left_device_module_relativeLayout);
    	deviceModuleRelativeLayout.setOnFocusChangeListener(this);
    	mDeviceModuleTextView = (TextView)v.findViewById(R.id.profile_left_device_module_textview);
    	mDeviceModuleImageView = (ImageView)v.findViewById(R.id.profile_left_device_module_imageview);
    	
    	if(mCurrentItem == DEVICE_MODULE){
    		deviceModuleRelativeLayout.requestFocus();
    	}
    	
    	RelativeLayout storageDeviceRelativeLayout = (RelativeLayout)v.findViewById(R.id.profile_left_storage_device_relativeLayout);
    	storageDeviceRelativeLayout.setOnFocusChangeListener(this);
    	mStorageDeviceTextView = (TextView)v.findViewById(R.id.profile_left_storage_device_textview);
    	mStorageDeviceImageView = (ImageView)v.findViewById(R.id.profile_left_storage_device_imageview);
    	
    	if(mCurrentItem == STORAGE_DEVICE){
    		storageDeviceRelativeLayout.requestFocus();
    	}
    	
    	RelativeLayout versionInfoRelativeLayout = (RelativeLayout)v.findViewById(R.id.profile_left_version_info_relativeLayout);
    	versionInfoRelativeLayout.setOnFocusChangeListener(this);
    	mVersionInfoTextView = (TextView)v.findViewById(R.id.profile_left_version_info_textview);
    	mVersionInfoImageView = (ImageView)v.findViewById(R.id.profile_left_version_info_imageview);
    	
    	if(mCurrentItem == VERSION_INFO){
    		versionInfoRelativeLayout.requestFocus();
    	}
    	
    	RelativeLayout otherRelativeLayout = (RelativeLayout)v.findViewById(R.id.profile_left_other_info_relativeLayout);
    	otherRelativeLayout.setOnFocusChangeListener(this);
    	mOtherTextView = (TextView)v.findViewById(R.id.profile_left_other_info_textview);
    	mOtherImageView = (ImageView)v.findViewById(R.id.profile_left_other_info_imageview);
    	
    	if(mCurrentItem == OTHER_INFO){
    		otherRelativeLayout.requestFocus();
    	}
    	
    	mLoadingView = v.findViewById(R.id.profile_progressBar);
    	
    	return v;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	if(DEBUG){
    		Log.d(TAG,"onSaveInstanceState("+outState+")");
    	}
    	// Falls back to a fresh Bundle when none is given, so the putInt below always has a
    	// target.
    	if(outState==null){
    		outState = new Bundle();
    	}
    	outState.putInt(CURRENT_ITEM, mCurrentItem);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Stores the position first, so a later onSaveInstanceState keeps it even if the position
     * matches no case. Each case replaces whatever sits in R.id.profile_detail, so at most one
     * detail fragment is shown at a time. A position outside 0–4 changes mCurrentItem but leaves
     * the detail area as it is.
     */
    public void onItemClickHandler(int position){
    	mCurrentItem = position;
    	switch(position){
    	case BASE_INFO:
    		// The detail fragment gets a reference to this fragment through setParentFragment
    		// before it is committed.
    		FragmentDeviceBaseInfo fragmentDeviceBaseInfo = FragmentDeviceBaseInfo.newInstance(null, null);
    		fragmentDeviceBaseInfo.setParentFragment(this);
    		getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceBaseInfo).commit();
    		break;
    	case DEVICE_MODULE:
    		FragmentDeviceModuleInfo fragmentDeviceModuleInfo = FragmentDeviceModuleInfo.newInstance(null, null);
    		fragmentDeviceModuleInfo.setParentFragment(this);
    		getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceModuleInfo).commit();
    		break;
    	case STORAGE_DEVICE:
    		FragmentDeviceStorageInfo fragmentDeviceStorageInfo = FragmentDeviceStorageInfo.newInstance(null, null);
    		fragmentDeviceStorageInfo.setParentFragment(this);
    		getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceStorageInfo).commit();
    		break;
    	case VERSION_INFO:
    		FragmentDeviceVersionInfo fragmentDeviceVersionInfo = FragmentDeviceVersionInfo.newInstance(null, null);
    		fragmentDeviceVersionInfo.setParentFragment(this);
    		getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceVersionInfo).commit();
    		break;
    	case OTHER_INFO:
    		FragmentDeviceOtherInfo fragmentDeviceOtherInfo = FragmentDeviceOtherInfo.newInstance(null, null);
    		getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceOtherInfo).commit();
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    public void onDetach() {
    	if(DEBUG){
    		Log.d(TAG,"onDetach()");
    	}
    	// After detaching, clears the Fragment base class's private mChildFragmentManager field,
    	// so a later getChildFragmentManager() call builds a new child manager instead of reusing
    	// one tied to the old host. If the field is not present under that name, detaching fails
    	// with a RuntimeException.
    	super.onDetach();
    	try {
    	    Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
    	    childFragmentManagerField.setAccessible(true);
    	    childFragmentManagerField.set(this, null);
    	} catch (NoSuchFieldException e) {
    	    throw new RuntimeException(e);
    	} catch (IllegalAccessException e) {
    	    throw new RuntimeException(e);
    	}
    }

	@Override
	public void onFocusChange(View v, boolean state) {
		// Any row that gains focus plays the click sound before its own branch runs.
		if(state){
    		v.playSoundEffect(SoundEffectConstants.CLICK);
    	}
		switch(v.getId()){
		case R.id.profile_left_base_info_relativeLayout:
			if(DEBUG){
				Log.d(TAG,"baseinfo:"+state);
			}
			// Gaining focus sets a fixed selected colour and icon and then loads the detail.
			// Losing focus goes back to the selector colour list and drawable, so the row follows
			// its normal pressed/focused states again. Each of the five branches follows the same
			// pattern.
			if(state){
				// Uses getActivity(), so this only works while the fragment is attached.
				mBaseInfoTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
				mBaseInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_base_info_selected));
				onItemClickHandler(BASE_INFO);
			}else{
				mBaseInfoTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
				mBaseInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_base_info_selector));
			}
			break;
		case R.id.profile_left_device_module_relativeLayout:
			if(DEBUG){
				Log.d(TAG,"devicemodule:"+state);
			}
			if(state){
				mDeviceModuleTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
				mDeviceModuleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_device_module_selected));
				onItemClickHandler(DEVICE_MODULE);
			}else{
				mDeviceModuleTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
				mDeviceModuleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_device_module_selector));
			}
			break;
		case R.id.profile_left_storage_device_relativeLayout:
			if(DEBUG){
				Log.d(TAG,"storagedevice:"+state);
			}
			if(state){
				mStorageDeviceTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
				mStorageDeviceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_storage_device_selected));
				onItemClickHandler(STORAGE_DEVICE);
			}else{
				mStorageDeviceTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
				mStorageDeviceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_storage_device_selector));
			}
			break;
		case R.id.profile_left_version_info_relativeLayout:
			if(DEBUG){
				Log.d(TAG,"versioninfo:"+state);
			}
			if(state){
				mVersionInfoTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
				mVersionInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_version_info_selected));
				onItemClickHandler(VERSION_INFO);
			}else{
				mVersionInfoTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
				mVersionInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_version_info_selector));
			}
			break;
		case R.id.profile_left_other_info_relativeLayout:
			if(DEBUG){
				Log.d(TAG,"other:"+state);
			}
			if(state){
				mOtherTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
				mOtherImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_other_selected));
				onItemClickHandler(OTHER_INFO);
			}else{
				mOtherTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
				mOtherImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_other_selector));
			}
			break;
		}
	}
	
	/**
	 * Must be called only after onCreateView has set mLoadingView. bringToFront raises the overlay
	 * above its sibling views so it covers the profile content.
	 */
	public void load(){
		if(DEBUG){
			Log.d(TAG,"load()");
		}
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.bringToFront();
		if(DEBUG){
			Log.d(TAG,"load(void)");
		}
	}
	
	/**
	 * Hides the overlay with GONE, which also frees the space it took in the layout.
	 */
	public void unLoad(){
		if(DEBUG){
			Log.d(TAG,"unLoad()");
		}
		mLoadingView.setVisibility(View.GONE);
		if(DEBUG){
			Log.d(TAG,"unLoad(void)");
		}
	}
}
