/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * OBD values, each x100: S speed, R rpm, WT water temperature, T distance, TY fuel, DL, DY, A;
 * B brake (0 none, >0 brake).
 */
public class OBDInfo {
	public int S;
	public int R;
	public int WT;
	public int T;
	public int TY;
	public int DL;
	public int DY;
	public int A;
	public int B;
}
