package com.prirotor.mdvr.direct.biz;

import com.garritix.video.view.IBaseBiz;

import java.util.Map;

/**
 * Color Parameter Interface
 */
public interface IVideoParamsBiz extends IBaseBiz {
	/**
	 * Color Parameter Keywords
	 */
	public String CHANNEL = "channel";
	/**
	 * Keys of the map returned by getParams; read values through these constants rather than
	 * retyped literals, since lookups match the exact key text.
	 */
	public String RESULT = "result";
	public String LUMINANCE = "luminance'";
	public String CONTRAST = "contrast";
	public String SATURATION = "saturation";
	public String CHROMA = "chroma";
	public String ACUTACE = "acutance";

	/**
	 * Get Color Parameters
	 * @param channel Channel state
	 * @return key:LUMINANCE...
	 */
	Map<String, Integer> getParams(int channel);

	/**
	 * Set Color Parameters
	 * @param channel channel
	 * @param luminance luminance
	 * @param contrast contrast
	 * @param saturation saturation
	 * @param shape shape
	 * @param chroma chroma
	 * @return Error Code
	 */
	int setParams(int channel, int luminance, int contrast, int saturation,
			int shape, int chroma);
}
