/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * ACC state: nAcc -1 not acquired, 1 on, other off.
 */
public class AccInfo {
	public int nAcc = -1;
}
