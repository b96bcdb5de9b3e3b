/*
 * Test helpers shared by the player tests. device sets the model, a one-entry ABI list, the GL ES
 * version and an optional gyroscope through Robolectric's shadows, then returns the application
 * context. describe registers a fixed 10 s stream description for a URL with
 * ShadowSnailMediaPlayer. run advances the main looper's clock, which is how tests let playback
 * time pass.
 */
package com.snail.media.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Sets the device up through Robolectric's shadows, and describes streams to the engine stand-in. */
final class Devices {
    private Devices() {
    }

    static Context device(String model, String abi, boolean gles3, boolean gyroscope) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Frames come at the display's interval on the looper's clock, as on a device.
        ShadowChoreographer.setPaused(true);
        ShadowBuild.setModel(model);
        // A single-entry list, so the given ABI is the only one the device reports.
        ShadowBuild.setSupportedAbis(new String[] { abi });
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits: 0x30000 is GL ES 3.0 and
        // 0x20000 is 2.0.
        gl.reqGlEsVersion = gles3 ? 0x30000 : 0x20000;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        if (gyroscope) {
            shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        }
        return ctx;
    }

    /** A VR-capable phone that the whitelist doesn't list. */
    static Context vrDevice() {
        return device("Pixel 8", "arm64-v8a", true, true);
    }

    /** Describes a 10 s, 1280x720, 25 fps h264/aac stream at the given URL. */
    static SnailMediaMeta describe(String url) {
        SnailMediaMeta meta = new SnailMediaMeta();
        meta.mFormat = "flv";
        // 10_000_000 microseconds is the 10 s that tests read back as a getDuration of 10_000 ms.
        meta.mDurationUS = 10_000_000L;
        meta.mBitrate = 2_048_000L;
        meta.mVideoStream = new SnailMediaMeta.SnailStreamMeta();
        meta.mVideoStream.mCodecName = "h264";
        meta.mVideoStream.mCodecProfile = "High";
        meta.mVideoStream.mBitrate = 1_920_000L;
        meta.mVideoStream.mWidth = 1280;
        meta.mVideoStream.mHeight = 720;
        // 25/1 gives 25 frames per second, the rate that ReportTest's drop_per of 0/25 is checked
        // against.
        meta.mVideoStream.mFpsNum = 25;
        meta.mVideoStream.mFpsDen = 1;
        meta.mVideoStream.mSarNum = 1;
        meta.mVideoStream.mSarDen = 1;
        meta.mAudioStream = new SnailMediaMeta.SnailStreamMeta();
        meta.mAudioStream.mCodecName = "aac";
        meta.mAudioStream.mCodecProfile = "LC";
        meta.mAudioStream.mBitrate = 128_000L;
        meta.mAudioStream.mSampleRate = 44100;
        meta.mAudioStream.mChannelLayout = 3;
        // Registered per URL. Tests pass a URL never described here to provoke PLAYER_ERROR_IO.
        ShadowSnailMediaPlayer.describe(url, meta);
        return meta;
    }

    static void run(long millis) {
        // Idles the main looper for the given time, running the tasks and the paused
        // choreographer's frames that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
