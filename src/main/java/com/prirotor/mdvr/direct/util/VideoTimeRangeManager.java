/*
 * Converts per-channel lists of Timestamp into TimeRange lists for the seek bar's timeline and
 * keeps them in one shared instance. newInstance creates that instance on its first call and
 * returns the same one afterwards. set fills the map, and get returns it for drawing.
 */
package com.prirotor.mdvr.direct.util;

import com.garritix.seekbar.RXZSeekBar.TimeRange;
import com.garritix.seekbar.RXZSeekBar.VideoType;
import com.garritix.timeline.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VideoTimeRangeManager {

	/**
	 * Keyed by channel number. set adds or replaces channels but never removes them, so channels
	 * from earlier calls remain.
	 */
	private Map<Integer, List<TimeRange>> mTimeRangeMap;
	private static VideoTimeRangeManager mVideoTimeRangeManager;

	private VideoTimeRangeManager() {
		mTimeRangeMap = new HashMap<Integer, List<TimeRange>>();
	}

	public static VideoTimeRangeManager newInstance() {
		if (mVideoTimeRangeManager == null) {
			mVideoTimeRangeManager = new VideoTimeRangeManager();
		}
		return mVideoTimeRangeManager;
	}

	/**
	 * 转换成绘制时间轴需要的数据类型
	 * 
	 * @param map
	 */
	public void set(Map<Integer, List<Timestamp>> map) {
		// A null map changes nothing, and a channel whose list is null keeps its earlier ranges.
		if(map != null){
			Set<Entry<Integer, List<Timestamp>>> entrySet = map.entrySet();
			for (Entry<Integer, List<Timestamp>> entry : entrySet) {
				int channel = entry.getKey();
				List<Timestamp> list = entry.getValue();
				if (list != null) {
					List<TimeRange> trList = new ArrayList<TimeRange>();
					for (Timestamp t : list) {
						int start = t.getStart();
						int end = t.getEnd();
						int type = t.getDataType();
						TimeRange tr = new TimeRange(start, end,getVideoType(type));
						trList.add(tr);
					}
					// A channel present in the input gets a brand-new list, replacing any earlier
					// ranges for it.
					mTimeRangeMap.put(channel, trList);
				}
			}
		}
	}
	
	public Map<Integer, List<TimeRange>> get(){
		return mTimeRangeMap;
	}

	/**
	 * 通过视频类型查询对应的JNI层定义的类型 <br/>
	 * logSEgFile.GblogType: <br/>
	 * 0:{@link VideoType#NORMAL} <br/>
	 * 1:alarm <br/>
	 * 2:{@link VideoType#ALARM} <br/>
	 * 3:none <br/>
	 * 4:{@link VideoType#ALARM} <br/>
	 * 5:none <br/>
	 * 6:{@link VideoType#LOCK} <br/>
	 * 
	 * @param type
	 * @return
	 */
	private VideoType getVideoType(int type) {
		VideoType videoType = VideoType.NORMAL;
		// Checks bits 0–6 in ascending order, and the highest matching bit wins. Type 5 (bits 0
		// and 2) gives ALARM, and type 69 (bits 0, 2 and 6) gives LOCK. Bits 3, 5 and any above 6
		// have no effect, and type 0 stays NORMAL.
		for (int bit = 0; bit < 7; bit++) {
			if ((type >> bit & 1) == 1) {
				if (bit == 0) {
					videoType = VideoType.NORMAL;
				} else if (bit == 1 || bit == 2 || bit == 4) {
					videoType = VideoType.ALARM;
				} else if (bit == 6) {
					videoType = VideoType.LOCK;
				}
			}
		}
		return videoType;
	}

}
