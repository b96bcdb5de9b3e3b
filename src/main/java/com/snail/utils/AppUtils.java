/*
 * Static helpers that read the device model and Android release from Build, and the app's version
 * name from the package manager; the private constructor keeps the class from being instantiated.
 */
package com.snail.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备与应用信息
 */
public class AppUtils {
    private AppUtils() {
    }

    /**
     * 设备型号
     */
    public static String getInfo() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用版本名，取不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and an unknown package both return an empty string, so neither
            // path hands callers null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
