package com.garritix.video.view;

/**
 * Base of every biz interface: gives all implementations the one shared recorder connection.
 */
public interface IBaseBiz {
	/**
	 * The process-wide DvrNet instance (implicitly public static final).
	 */
	MyDvrNet mDvrNet = MyDvrNet.newSingletonInstance();
}
