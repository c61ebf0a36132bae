/*
 * Mutable row model for the camera upgrade list. Channel and version fill the row, checked follows
 * the user's choice, and taskId, errorCode and description are set as the upgrade task runs and
 * ends. All fields start at 0, false or null.
 */
package com.prirotor.mdvr.direct.entity;

/**
 * One row of the IP camera upgrade list: channel (0-based), current version, whether it is
 * chosen, and the upgrade task with its result (description null until it finished).
 */
public class IPCUpgradeEntity {
	private int channel;
	private String currentVerison;
	/**
	 * Null marks a task that has not finished; errorCode alone cannot tell, since it starts at 0.
	 */
	private String description;
	private int errorCode;
	private boolean checked;
	private int taskId;
	public IPCUpgradeEntity() {
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public String getCurrentVerison() {
		return currentVerison;
	}
	public void setCurrentVerison(String currentVerison) {
		this.currentVerison = currentVerison;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	@Override
	public String toString() {
		return "IPCUpgradeEntity [channel=" + channel + ", currentVerison=" + currentVerison + ", description="
				+ description + ", errorCode=" + errorCode + ", checked=" + checked + ", taskId=" + taskId + "]";
	}
}
