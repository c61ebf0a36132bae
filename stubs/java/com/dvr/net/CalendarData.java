/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * One day of SearchMonth: nDay 1-based, nChannelState[ch] the OR of that channel's file-type bits
 * (1 normal, 2/4/16 alarm, 64 locked), Property the OR over all channels.
 */
public class CalendarData {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int Property;
	public int[] nChannelState;
}
