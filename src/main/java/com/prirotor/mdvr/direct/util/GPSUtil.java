package com.prirotor.mdvr.direct.util;

/**
 * GPS 工具
 */
public class GPSUtil {
	/**
	 * 十进制转换 位数为小数点后几位
	 * @param du 度
	 * @param fen 分
	 * @param miao 秒
	 * @return GPS
	 */
	public static double convertToDecimal(double du, double fen, double miao){
		
		int decimalDigits = String.valueOf((long) Math.abs(miao)).length();

		// The sign of du alone decides the sign of the result; the signs of fen and miao are
		// ignored.
		return du<0?-(Math.abs(du)+(Math.abs(fen)+Math.abs(miao)*Math.pow(10, -decimalDigits))/60):Math.abs(du)+(Math.abs(fen)+Math.abs(miao)*Math.pow(10, -decimalDigits))/60;
	}
}
