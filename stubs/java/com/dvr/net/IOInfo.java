/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * One IO line: status -1 not acquired, 0 low, else high; use 0 = show the name, 1..22 a use label.
 */
public class IOInfo {
	public int status = -1;
	public int use;
	public String name = "";
}
