/*
 * Mutable value carried in broadcasts, holding a task id, a percent and an error code.
 * serialVersionUID is fixed, so sender and receiver agree on the stream version as long as the
 * fields stay compatible.
 */
package com.prirotor.mdvr.direct.entity;

import java.io.Serializable;

/**
 * Progress of one recorder task (export, backup, upgrade): its id, percent done and the
 * ErrorCode value the recorder reported. Sent in "taskManager" broadcasts, so it is Serializable.
 */
public class TaskEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int taskId;
	private int progress;
	private int errorCode;

	public TaskEntity() {
	}

	/**
	 * Used when all three values are known at once; the no-arg form starts them at 0.
	 */
	public TaskEntity(int taskId, int progress, int errorCode) {
		this.taskId = taskId;
		this.progress = progress;
		this.errorCode = errorCode;
	}

	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	@Override
	public String toString() {
		return "TaskEntity [taskId=" + taskId + ", progress=" + progress + ", errorCode=" + errorCode + "]";
	}
}
