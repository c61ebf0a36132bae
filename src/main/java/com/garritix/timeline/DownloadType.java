/*
 * Tells which of the two export phases is running.
 */
package com.garritix.timeline;

/**
 * The phase a VIDEO_POOL export is in: first the video, then the blackbox data.
 */
public enum DownloadType {
	VIDEO, BLACKBOX
}
