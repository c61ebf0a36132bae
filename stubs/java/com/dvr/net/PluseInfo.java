/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * Pulse count (the spelling is the SDK's): nCount -1 not acquired.
 */
public class PluseInfo {
	public int nCount = -1;
}
