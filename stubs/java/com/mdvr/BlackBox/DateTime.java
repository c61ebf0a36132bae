/* Stand-in for the recorder's SDK (com.mdvr.BlackBox): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.mdvr.BlackBox;

/**
 * Time of a black box record; cYear is years since 2000.
 */
public class DateTime {
	public byte cYear;
	public byte cMonth;
	public byte cDay;
	public byte cHour;
	public byte cMinute;
	public byte cSecond;
	public short usMilliSecond;
	public short usMilliValidate;
}
