/*
 * Selects a single-phase or a two-phase clip export.
 */
package com.garritix.timeline;

/**
 * What a clip backup writes: VIDEO_AVI is the video alone, VIDEO_POOL the video followed by its
 * blackbox data (exported in two phases, see DownloadType).
 */
public enum ExportDataType {
	VIDEO_AVI, VIDEO_POOL
}
