/*
 * Probes the device once, in the constructor, for a gyroscope, the first supported ABI and OpenGL
 * ES 3 support, and keeps the results in insertion order. capabilityMap hands out that same map,
 * and the two dump methods print it to the log or to standard output.
 */
package com.snail.media.player;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.snail.media.player.pragma.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What this device offers the player: "gyroscope" and "egl3" are "ok" or "unsupported", "abi" is
 * the first supported ABI.
 */
public class SnailCapabilityDetecting {
    private static final String TAG = SnailCapabilityDetecting.class.getName();
    private final Map<String, String> mCapabilities = new LinkedHashMap<>();

    public SnailCapabilityDetecting(Context ctx) {
        SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts the same as a missing gyroscope.
        boolean gyroscope = sensors != null && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        mCapabilities.put("gyroscope", gyroscope ? "ok" : "unsupported");

        // An empty ABI list is reported as "unknown" rather than failing on index 0.
        mCapabilities.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "unknown");

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The high 16 bits are the major version, so 0x30000 is GL ES 3.0 and any 3.x or later
        // counts as ok; a missing ActivityManager counts as unsupported.
        boolean egl3 = am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
        mCapabilities.put("egl3", egl3 ? "ok" : "unsupported");
    }

    public Map<String, String> capabilityMap() {
        // Returns the live map rather than a copy, so a caller's changes show up in later dumps.
        return mCapabilities;
    }

    public void dump() {
        for (Map.Entry<String, String> cap : mCapabilities.entrySet()) {
            DebugLog.i(TAG, "Capability " + cap.getKey() + ": " + cap.getValue());
        }
    }

    public void dumpToSystem() {
        for (Map.Entry<String, String> cap : mCapabilities.entrySet()) {
            System.out.println("Capability " + cap.getKey() + ": " + cap.getValue());
        }
    }
}
