/*
 * Reads device-wide, mobile-only and per-UID traffic totals from TrafficStats and converts them to
 * kilobytes. A counter that reports -1 for unsupported is mapped to 0.
 */
package com.snail.utils;

import android.net.TrafficStats;

/**
 * 网速
 */

public class NetSpeedUtils {

    /**
     * 获取通过Wifi或移动网络接收的流量，KB为单位
     */
    public static long getTotalRxBytes() {
        // TrafficStats is read twice, once for the check and once for the result. Integer division
        // truncates, so 2047 bytes yields 1 KB.
        return TrafficStats.getTotalRxBytes() == -1 ? 0 : TrafficStats.getTotalRxBytes() / 1024;
    }

    /**
     * 获取通过Wifi或移动网络发送的流量，KB为单位
     */
    public static long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes() == -1 ? 0 : TrafficStats.getTotalTxBytes() / 1024;
    }

    /**
     * 获取通过移动网络接收的流量，KB为单位
     */
    public static long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes() == -1 ? 0 : TrafficStats.getMobileRxBytes() / 1024;
    }

    /**
     * 获取通过移动网络发送的流量，KB为单位
     */
    public static long getMobileTxBytes() {
        return TrafficStats.getMobileTxBytes() == -1 ? 0 : TrafficStats.getMobileTxBytes() / 1024;
    }

    /**
     * 获取某个网络UID的接受流量，killo为单位
     */
    public static long getUidRxBytes(int uid) {
        // Counts traffic for the given app UID instead of the whole device, with the same -1 to 0
        // mapping.
        return TrafficStats.getUidRxBytes(uid) == -1 ? 0 : TrafficStats.getUidRxBytes(uid) / 1024;
    }

    /**
     * 获取某个网络UID的发送流量，killo为单位
     */
    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid) == -1 ? 0 : TrafficStats.getUidTxBytes(uid) / 1024;
    }
}
