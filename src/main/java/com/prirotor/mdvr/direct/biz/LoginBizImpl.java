/*
 * Opens a device session by asking mDvrNet for a handle with the normalized address, port,
 * credentials and the phone MAC from WifiUitl; logout closes that handle.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import com.prirotor.mdvr.direct.util.WifiUitl;

import java.util.Arrays;
import java.util.Map;

/**
 * Login Operation
 */
public class LoginBizImpl implements ILoginBiz {
    private static final boolean DEBUG = true;
    private static final String TAG = "LoginBizImpl";

    @Override
    public void logout() {
        if (DEBUG) Log.d(TAG, "logout()");
        // When mDvrNet is null, logout reaches nothing on the device and only logs.
        if (null != mDvrNet) {
            mDvrNet.CloseDeviceHandle();
        }
        if (DEBUG)
            Log.d(TAG, "logout(void)");
    }

    @Override
    public Map<String, Object> login(String ip, int port, String userName, String password) {
        if (DEBUG) Log.d(TAG, "login(" + ip + "," + port + "," + userName + ")");
        // Normalize each IP segment, e.g. drop leading zeros
        String[] segment = ip.split("\\.");
        if (DEBUG) Log.d(TAG, Arrays.asList(segment).toString());
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.valueOf(
                segment[0])).append(".").append(
                Integer.valueOf(segment[1])).append(".").append(
                Integer.valueOf(segment[2])).append(".").append(
                Integer.valueOf(segment[3]));
        Map<String, Object> result = mDvrNet.GetDeviceHandle(sb.toString(),
                port, userName, password, WifiUitl.getMac());
        return result;
    }

}
