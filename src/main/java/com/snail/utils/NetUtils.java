/*
 * Returns the active network's type name, such as WIFI or MOBILE, from the system
 * ConnectivityManager. It falls back to NONE when there is no service, no active network or no
 * connection.
 */
package com.snail.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {
    public static final String NONE = "NONE";

    private NetUtils() {
    }

    /**
     * 当前连接的网络类型名，如 "WIFI"、"MOBILE"；未连接时为 NONE
     */
    public static String getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : NONE;
    }
}
