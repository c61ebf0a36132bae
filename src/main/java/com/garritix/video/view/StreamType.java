/*
 * Video stream kinds, each carrying the integer code that get() returns for network and control
 * calls.
 */
package com.garritix.video.view;

public enum StreamType {
	SUB_STREAM_TYPE(0),//子码流
    MAIN_STREAM_TYPE(1),//主码流
    PHONE_STREAM_TYPE(2);//手机码流
    private int type;
    private StreamType(int type) {
    	this.type = type;
	}
    public int get() {
    	return type;
    }
}
