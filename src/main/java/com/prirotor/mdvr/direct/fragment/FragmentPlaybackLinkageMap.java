/*
 * Shows a vehicle track on a Baidu map and moves a heading marker along it. drawVehicleTrack
 * appends batches of coordinates and headings to two parallel lists and draws each batch as a
 * polyline. refreshVehicle places the marker at one index of those lists: it creates the marker on
 * its first call and moves and rotates it afterwards. Both methods are synchronized on the
 * fragment because a background task and a timer thread call them. MockGpsAsyncTask feeds them
 * from a GPX asset and then steps the marker every 100 ms, with a loading view shown while it
 * parses.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.entity.GPSDataEntity;
import com.prirotor.mdvr.direct.util.XmlUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentPlaybackLinkageMap#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentPlaybackLinkageMap extends Fragment {

    private static final String TAG = "FragmentPlaybackLinkageMap";
    private static final boolean DEBUG = true;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Marker icon: made in onCreate, replaced when the marker is first created and recycled in
     * onDestroy.
     */
    private BitmapDescriptor mBitmapDesriptor;
    private MarkerOptions mMarkOptions;
    private Marker mVehicleMark;
    private MockGpsAsyncTask mMockGpsAsyncTask;
    private View mLoadingView;
    private int mCurrentSeconds;//当前的秒数
    private int mBitChannel = -1;
    private int mStreamType = -1;
    private String mStartTime;
    private String mEndTime;
    private int mStartSeconds;
    private int mEndSeconds;
    private Date mStartDate;
    private Date mEndDate;

    /**
     * Parallel lists in which index i of each holds one sample's position and heading.
     * drawVehicleTrack appends to both, and refreshVehicle reads both at the same index.
     */
    private List<LatLng> mLatLngList = new ArrayList<LatLng>();
    private List<Short> mAngleList = new ArrayList<>();

    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static FragmentPlaybackLinkageMap newInstance(int bitChannel, int streamType, String startTime, String endTime) {
        FragmentPlaybackLinkageMap fragment = new FragmentPlaybackLinkageMap();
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
        if (DEBUG) {
            Log.d(TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBitChannel = getArguments().getInt("channelBit", mBitChannel);
            mStreamType = getArguments().getInt("streamType", mStreamType);
            mStartTime = getArguments().getString("startTime");
            mEndTime = getArguments().getString("endTime");

            try {
                // Same parsing as the chart: a bad string is printed, leaving the dates null and
                // the second counts 0, and only the time of day is kept.
                mStartDate = mDateFormat.parse(mStartTime);
                mEndDate = mDateFormat.parse(mEndTime);

                mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
                mEndSeconds = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();

                Log.d(TAG, "startDate=" + mStartDate + ",endDate=" + mEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Made here so an icon exists before any marker is drawn.
        mBitmapDesriptor = BitmapDescriptorFactory.fromResource(R.drawable.north);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (DEBUG) {
            Log.d(TAG, "onCreateView()");
        }

        View v = inflater.inflate(R.layout.playback_linkage_map, container, false);
        mLoadingView = v.findViewById(R.id.map_progressBar);
        mMapView = (MapView) v.findViewById(R.id.bmapView);
        // mBaiduMap stays null until this runs. Until then drawVehicleTrack stores points without
        // drawing them.
        mBaiduMap = mMapView.getMap();

        return v;
    }

    public synchronized void drawVehicleTrack(List<Double> lngList, List<Double> latList, List<Short> angleList) {

        // Rejects null, empty or unequal-length coordinate lists. The heading list is not checked,
        // so its size decides whether the two stored lists stay index-aligned.
        if (lngList == null || lngList.size() == 0 || latList == null || latList.size() == 0 || lngList.size() != latList.size()) {
            return;
        }

        List<LatLng> pts = new ArrayList<>();
        boolean isAdd = false;
        // The first stored point is put at the head of pts and then removed again below. pts
        // therefore holds only the new points, and each batch becomes its own polyline, not joined
        // to the previous one.
        if (mLatLngList.size() > 0) {
            pts.add(mLatLngList.get(0));
            isAdd = true;
        }
        for (int i = 0; i < lngList.size(); i++) {
            // LatLng takes latitude first, so the two lists are read in the reverse of the
            // parameter order.
            pts.add(new LatLng(latList.get(i), lngList.get(i)));
        }

        if (isAdd) {
            pts.remove(0);
        }

        mLatLngList.addAll(pts);
        mAngleList.addAll(angleList);
        OverlayOptions polygonOption = new PolylineOptions().points(pts);
        if (mBaiduMap != null) {
            mBaiduMap.addOverlay(polygonOption);
            // The camera moves to the first point of the new batch, not to fit the whole track.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(pts.get(0)));
        }

    }

    public synchronized void refreshVehicle(int index) {

        // Out-of-range indices are ignored, which lets the timer run one step past the end without
        // error.
        if (index >= mLatLngList.size() || index >= mAngleList.size()) {
            return;
        }

        // First call: a fresh icon replaces the one from onCreate, and the marker is added at the
        // index with no rotation. Heading is applied only from the second call on.
        if (mVehicleMark == null) {
            mBitmapDesriptor.recycle(); // the icon made in onCreate
            mBitmapDesriptor = BitmapDescriptorFactory.fromResource(R.drawable.north);
            if (mLatLngList.size() <= index) {
                return;
            }
            mMarkOptions = new MarkerOptions().position(mLatLngList.get(index)).icon(mBitmapDesriptor);
            mVehicleMark = (Marker) mBaiduMap.addOverlay(mMarkOptions);
        } else {
            if (mAngleList.size() <= index || mLatLngList.size() <= index) {
                return;
            }
            mVehicleMark.setRotate(mAngleList.get(index));
            mVehicleMark.setPosition(mLatLngList.get(index));

        }

        Log.d(TAG, "latLng=" + String.valueOf(mLatLngList.get(index)));
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause()");
        }
        super.onPause();
        // The map view is paused and resumed along with the fragment.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume()");
        }
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy()");
        }
        super.onDestroy();
        // Tears down the map, stops the mock task if one is held, empties the track and releases
        // the icon. The nulls below drop the fragment's references to the map objects.
        mMapView.onDestroy();
        if (mMockGpsAsyncTask != null) {
            mMockGpsAsyncTask.cancel(true);
            mMockGpsAsyncTask = null;
        }
        mLatLngList.clear();
        mAngleList.clear();
        mBitmapDesriptor.recycle();
        mMapView = null;
        mBaiduMap = null;
        mBitmapDesriptor = null;
        mMarkOptions = null;
        mVehicleMark = null;
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) {
            Log.d(TAG, "onDestroyView()");
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onAttach()");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        if (DEBUG) {
            Log.d(TAG, "onDetach()");
        }
        super.onDetach();
    }

    /**
     * Test feed: loadView runs before the background work, the asset is parsed and pushed into the
     * track, then unloadView runs and a timer starts walking the marker.
     */
    private class MockGpsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadView();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            unloadView();
            // The timer runs on its own thread and calls refreshVehicle every 100 ms, starting at
            // once, so 300 points take about 30 s. When count reaches the list size the timer is
            // cancelled. refreshVehicle still runs once more with that count and returns at its
            // range check.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    if (count >= mLatLngList.size()) {
                        timer.cancel();
                    }
                    refreshVehicle(count);
                    count++;
                }
            }, 0, 100);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A read or parse failure is only printed and no track is drawn. onPostExecute
                // still starts the timer, which finds empty lists and cancels itself on its first
                // tick.
                List<GPSDataEntity> dataList = XmlUtil.parse(getResources().getAssets().open("gps_test_2.gpx"));

                List<Double> latList = new ArrayList<Double>();
                List<Double> lngLst = new ArrayList<Double>();
                List<Short> aLst = new ArrayList<Short>();

                for (int i = 0; i < dataList.size(); i++) {
                    GPSDataEntity data = dataList.get(i);
                    // Each index divisible by 60 gets -1 for both coordinates in place of the
                    // parsed values: with 150 points that is indices 0, 60 and 120.
                    if (i % 60 == 0) {
                        latList.add(Float.valueOf(-1).doubleValue());
                        lngLst.add(Float.valueOf(-1).doubleValue());
                    } else {
                        latList.add(Float.valueOf(data.getLatitude()).doubleValue());
                        lngLst.add(Float.valueOf(data.getLongitude()).doubleValue());
                    }

                    // One random heading from 0 to 359 per point, keeping the heading list as long
                    // as the coordinate lists.
                    aLst.add(Integer.valueOf(new Random().nextInt(360)).shortValue());
                }

                drawVehicleTrack(lngLst, latList, aLst);
                // Creates the marker at the first sample before the timer starts, so the timer's
                // first tick takes the rotate-and-move branch.
                refreshVehicle(0);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void loadView() {
        // The loading view exists only after onCreateView, so before that these calls do nothing.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void unloadView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
