package com.prirotor.mdvr.direct.biz;

import com.garritix.video.view.IBaseBiz;

import java.util.Map;

/**
 * login returns one map carrying both the error code and the device handle.
 */
public interface ILoginBiz extends IBaseBiz {
	/**
	 * login
	 * @param ip Ip
	 * @param port Port
	 * @param userName User Name
	 * @param password Password
	 * @return Error Code and device handle
	 */
	Map<String, Object> login(String ip, int port, String userName,
			String password);

	/**
	 * logout
	 */
	void logout();
}
