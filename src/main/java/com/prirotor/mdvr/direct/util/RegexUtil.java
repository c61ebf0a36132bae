/*
 * Tells whether a string is a dotted-quad IPv4 address, using one precompiled pattern.
 */
package com.prirotor.mdvr.direct.util;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class RegexUtil {

	/** Four dot-separated numbers 0-255; leading zeros are allowed (e.g. 192.168.001.010). */
	private static final Pattern IP_PATTERN = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)$");

	/**
	 * 是否为IPv4地址
	 * 
	 * @param ip 输入的地址
	 * @return true when ip is a dotted IPv4 address; false for null
	 */
	public static boolean matchIpForRegex(String ip) {
		if (ip == null) {
			return false;
		}
		return IP_PATTERN.matcher(ip).matches();
	}
}
