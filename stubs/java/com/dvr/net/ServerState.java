/* Stand-in for the recorder's SDK (com.dvr.net): written from the app's callers; the recorder itself is DvrNet. */
package com.dvr.net;

/**
 * One server slot: nE 1 enabled, nCS >0 connected, nM link mode, nCPT protocol, addr "host:port".
 */
public class ServerState {
	public int nE;
	public int nCS;
	public int nM;
	public int nCPT;
	public String addr;
}
