/*
 * Value holder: fields are set once in the constructor and only read afterwards, and toString
 * shows range and type bits.
 */
package com.garritix.timeline;

/**
 * One recorded file of a channel: start and end in seconds of the day and the recording type
 * bits (bit 0 normal, bits 1, 2 and 4 alarm, bit 6 locked). A file that runs past midnight has an
 * end smaller than its start.
 */
public class Timestamp {
	private int start;
	private int end;
	/**
	 * Bits may combine, so test them with masks rather than equality.
	 */
	private int dataType;

	public Timestamp(int start, int end, int dataType) {
		this.start = start;
		this.end = end;
		this.dataType = dataType;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getDataType() {
		return dataType;
	}

	@Override
	public String toString() {
		return "Timestamp[" + start + "-" + end + "," + dataType + "]";
	}
}
