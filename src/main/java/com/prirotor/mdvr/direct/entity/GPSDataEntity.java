/*
 * Mutable holder for one track point, filled through its setters. A float keeps about seven
 * significant digits, so a longitude such as 116.3975 keeps roughly four decimals.
 */
package com.prirotor.mdvr.direct.entity;

/**
 * One GPX track point: latitude, longitude, time text and speed.
 */
public class GPSDataEntity {
	private float latitude;
	private float longitude;
	private String time;
	private float speed;
	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	@Override
	public String toString() {
		return "GPSDataEntity [latitude=" + latitude + ", longitude=" + longitude + ", time=" + time + ", speed=" + speed + "]";
	}
}
