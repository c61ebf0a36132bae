/*
 * Holds one shared DvrNet subclass instance, built on the first newSingletonInstance call and
 * returned on later calls; the constructor is private.
 */
package com.garritix.video.view;

import com.dvr.net.DvrNet;

public class  MyDvrNet extends DvrNet{ 
	private static MyDvrNet mMyDvrNet = null;
	private MyDvrNet() {}
	public static MyDvrNet newSingletonInstance(){
		if (mMyDvrNet == null) {
			mMyDvrNet = new MyDvrNet();
		}
		return mMyDvrNet;
	}
}
