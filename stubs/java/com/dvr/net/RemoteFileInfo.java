/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * One recording of SearchVideoFileList: FileTime "yyyyMMddHHmmss-yyyyMMddHHmmss", 0-based channel,
 * file-type bits, size in bytes, lock.
 */
public class RemoteFileInfo {
	public String name;
	public String FileTime;
	public int nChannel;
	public int nFileType;
	public long nFileSize;
	public boolean bLocked;
}
