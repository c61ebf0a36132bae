/* Stand-in for the recorder's SDK (com.mdvr.BlackBox): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.mdvr.BlackBox;

/**
 * One black box GPS record: its time and position.
 */
public class BlackBoxGpsFrame {
	public DateTime datetime = new DateTime();
	public GPSInfo gpsInfo = new GPSInfo();
}
