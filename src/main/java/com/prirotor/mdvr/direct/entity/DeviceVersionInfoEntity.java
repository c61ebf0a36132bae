/*
 * Holds the error code and the nested version strings that Gson reads from a version reply; the
 * same shape serves both running and upgrade-file versions. With no VERSION key the getter returns
 * null, so check the error code first.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetDeviceVersion (running versions) and GetUpgradeSWVersion (versions in the upgrade
 * files on the USB drive): ERRORCODE and, when it is 0, the VERSION object.
 */
public class DeviceVersionInfoEntity {
	@SerializedName("ERRORCODE")
	private int errorCode;
	@SerializedName("VERSION")
	private VersionInfoEntity versionInfoEntity;
	public int getErrorCode() {
		return errorCode;
	}
	public VersionInfoEntity getVersionInfoEntity() {
		return versionInfoEntity;
	}
	@Override
	public String toString() {
		return "DeviceVersionInfoEntity [errorCode=" + errorCode + ", versionInfoEntity=" + versionInfoEntity + "]";
	}

	/**
	 * Firmware (letter, yyMMdd, build number, e.g. "A1703152"), MCU and CP4 versions.
	 */
	public static class VersionInfoEntity {
		/**
		 * Each string is null when its key is missing from VERSION.
		 */
		@SerializedName("MANVERSION")
		private String manVersion;
		@SerializedName("MCU")
		private String mcu;
		@SerializedName("CP4")
		private String cp4;
		public String getManVersion() {
			return manVersion;
		}
		public String getMcu() {
			return mcu;
		}
		public String getCp4() {
			return cp4;
		}
		@Override
		public String toString() {
			return "VersionInfoEntity [manVersion=" + manVersion + ", mcu=" + mcu + ", cp4=" + cp4 + "]";
		}
	}
}
