/*
 * Turns the int form of an IPv4 address into an InetAddress by taking its bytes lowest first.
 */
package com.prirotor.mdvr.direct.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network address helpers (the platform's own are hidden from apps).
 */
public class NetworkUtils {

	/**
	 * Converts an IPv4 address held in an int as DhcpInfo/WifiInfo give it (little-endian: the
	 * lowest byte is the first octet) to an InetAddress.
	 *
	 * @return the address, or null if it cannot be built
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
		// E.g. 0x0100007F gives the bytes 7F, 00, 00, 01, that is 127.0.0.1.
		byte[] addressBytes = { (byte) (0xff & hostAddress),
				(byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)),
				(byte) (0xff & (hostAddress >> 24)) };
		try {
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
