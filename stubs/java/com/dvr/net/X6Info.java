/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * 6-axis values x100: X, Y, Z acceleration (g), AX, AY, AZ angular rate (rad).
 */
public class X6Info {
	public int X;
	public int Y;
	public int Z;
	public int AX;
	public int AY;
	public int AZ;
}
