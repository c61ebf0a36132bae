/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * Live position push: latitude, longitude (degrees), speed (km/h), angle (degrees).
 */
public class SimpleGPSInfo {
	public double latitude;
	public double longitude;
	public int speed;
	public int angle;

	@Override
	public String toString() {
		return "SimpleGPSInfo [latitude=" + latitude + ", longitude=" + longitude + ", speed=" + speed + ", angle=" + angle + "]";
	}
}
