/*
 * Flattening to a Parcel and back is done by writeToParcel and the Parcel constructor, which must
 * handle the same twelve fields in the same order. Android rebuilds the object through CREATOR
 * when the fragment arguments are restored. Adding, removing or reordering a field means changing
 * both methods together, or every later value is read into the wrong field. All fields are set
 * only by the constructors and read through getters.
 */
package com.garritix.video.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login account and live-view facts of the connected device, handed to FragmentVideoView in its
 * arguments. The four rev values are per-channel bitmasks of the record status (main/sub stream
 * normal, main/sub stream alarm).
 */
public class Account implements Parcelable {
	private String devType;
	private String username;
	private String password;
	private String ip;
	private int port;
	/** 通道数 */
	private int channel;
	/** Reserved text; FragmentLivePreview passes "" */
	private String reserve;
	private int revMainStatus;
	private int revSubStatus;
	private int revMainType;
	private int revSubType;
	/** 1 for an audio device */
	private int audioChannel;

	/**
	 * Fields are stored as given, with no checks.
	 */
	public Account(String devType, String username, String password, String ip, int port,
			int channel, String reserve, int revMainStatus, int revSubStatus, int revMainType,
			int revSubType, int audioChannel) {
		this.devType = devType;
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.channel = channel;
		this.reserve = reserve;
		this.revMainStatus = revMainStatus;
		this.revSubStatus = revSubStatus;
		this.revMainType = revMainType;
		this.revSubType = revSubType;
		this.audioChannel = audioChannel;
	}

	/**
	 * Reads must follow the writeToParcel order exactly: four strings, two ints, one string, then
	 * five ints.
	 */
	protected Account(Parcel in) {
		devType = in.readString();
		username = in.readString();
		password = in.readString();
		ip = in.readString();
		port = in.readInt();
		channel = in.readInt();
		reserve = in.readString();
		revMainStatus = in.readInt();
		revSubStatus = in.readInt();
		revMainType = in.readInt();
		revSubType = in.readInt();
		audioChannel = in.readInt();
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(devType);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(ip);
		dest.writeInt(port);
		dest.writeInt(channel);
		dest.writeString(reserve);
		dest.writeInt(revMainStatus);
		dest.writeInt(revSubStatus);
		dest.writeInt(revMainType);
		dest.writeInt(revSubType);
		dest.writeInt(audioChannel);
	}

	@Override
	public int describeContents() {
		// 0, because the object holds no file descriptors.
		return 0;
	}

	/**
	 * Android calls createFromParcel to rebuild an Account from its arguments, and newArray for
	 * arrays of them.
	 */
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	public String getDevType() {
		return devType;
	}

	public String getUsername() {
		return username;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getChannel() {
		return channel;
	}

	public int getRevMainStatus() {
		return revMainStatus;
	}

	public int getRevSubStatus() {
		return revSubStatus;
	}

	public int getRevMainType() {
		return revMainType;
	}

	public int getRevSubType() {
		return revSubType;
	}

	public int getAudioChannel() {
		return audioChannel;
	}
}
