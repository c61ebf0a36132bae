/* Stand-in for the recorder's SDK (com.mdvr.BlackBox): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.mdvr.BlackBox;

/**
 * Position of a black box record: cGpsStatus 'A' (0x41) valid fix, degrees, minutes and seconds x1000,
 * speed in km/h, heading in degrees.
 */
public class GPSInfo {
	public byte cGpsStatus;
	public byte cLongitudeDegree;
	public byte cLongitudeCent;
	public int lLongitudeSec;
	public byte cLatitudeDegree;
	public byte cLatitudeCent;
	public int lLatitudeSec;
	public short usGpsAngle;
	public short usSpeed;
}
