/*
 * Holds one camera's stream channel, the slot it currently occupies and a flag set while its cell
 * is dragged. Gson skips the two transient fields, so only originalChannel comes from the JSON and
 * the others are set in code.
 */
package com.garritix.video.view;

/**
 * One IP camera of the device, as the settings web page sends it (a JSON list read with Gson).
 * originalChannel is the 0-based channel of its stream; currentChannel is the grid slot it is
 * shown in on the switch page, which a drag-and-drop swap changes.
 */
public class IPCEntity {
	/**
	 * It has no setter: only deserialization fills it, and IPCManager uses it as the key.
	 */
	private int originalChannel;
	/** Set to originalChannel when the entity is added to IPCManager */
	private transient int currentChannel;
	/** True while its cell is being dragged: frames then feed only the dragged copy */
	private transient boolean stop;

	public int getOriginalChannel() {
		return originalChannel;
	}

	public int getCurrentChannel() {
		return currentChannel;
	}

	public void setCurrentChannel(int currentChannel) {
		this.currentChannel = currentChannel;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public String toString() {
		return "IPCEntity [originalChannel=" + originalChannel + ", currentChannel="
				+ currentChannel + ", stop=" + stop + "]";
	}
}
