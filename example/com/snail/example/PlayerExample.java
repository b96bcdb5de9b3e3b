/*
 * Drives one player through a scripted session under Robolectric and prints what it sees.
 * setUpDevice sets the device model, ABIs, gyroscope and GL version, describeStream registers the
 * media found at URL, and play creates a player, attaches printing listeners, then steps through
 * start, pause, resume, seek, metadata reads, stop and shutdown. Time moves only when run idles
 * the main looper, so each control call is followed by a run before its effects are read.
 * UnityExample reuses URL, setUpDevice, describeStream and run.
 */
package com.snail.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dorvalio.pushinfosession.ntv.ShadowPushInfoSessionJni;
import com.snail.media.player.IMetaData;
import com.snail.media.player.ISnailPlayer;
import com.snail.media.player.ShadowSnailMediaPlayer;
import com.snail.media.player.SnailMediaMeta;
import com.snail.media.player.SnailPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Plays a stream through the library, under Robolectric, and prints what happens.
 * Run: mvn -q -Pexample test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    /**
     * The same string is handed to ShadowSnailMediaPlayer.describe and to setUrl, so the two must
     * stay equal for the player to open the described media.
     */
    static final String URL = "http://localhost/live/show.flv";

    /** A phone that the whitelist doesn't list, with a gyroscope and OpenGL ES 3. */
    static Context setUpDevice() {
        // Robolectric's application context; the sensor and activity services shadowed below are
        // fetched from it, so the player must be created from this context to see them.
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("Pixel 8");
        // SnailCapabilityDetecting reports the first entry of this array as "abi", so it reads
        // arm64-v8a here.
        ShadowBuild.setSupportedAbis(new String[] { "arm64-v8a" });
        // With the Choreographer paused, its frame callbacks run only as the main looper's clock
        // is advanced by run, not at once.
        ShadowChoreographer.setPaused(true);
        // Adding a gyroscope makes getDefaultSensor(TYPE_GYROSCOPE) return non-null, so the
        // capability check reports "gyroscope" as "ok".
        shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        ConfigurationInfo gl = new ConfigurationInfo();
        // The high 16 bits hold the GL ES major version and the low 16 the minor, so 0x30000 is
        // 3.0, which passes the >= 0x30000 test for "egl3".
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        return ctx;
    }

    /** What the engine stand-in finds at URL: 30 s of 1920x1080 h264 at 30 fps, with aac. */
    static void describeStream() {
        SnailMediaMeta meta = new SnailMediaMeta();
        meta.mFormat = "flv";
        // Duration in microseconds: 30_000_000 us is 30 s.
        meta.mDurationUS = 30_000_000L;
        meta.mBitrate = 4_000_000L;
        meta.mVideoStream = new SnailMediaMeta.SnailStreamMeta();
        meta.mVideoStream.mCodecName = "h264";
        meta.mVideoStream.mWidth = 1920;
        meta.mVideoStream.mHeight = 1080;
        // The frame rate is a fraction, 30 / 1 = 30 fps.
        meta.mVideoStream.mFpsNum = 30;
        meta.mVideoStream.mFpsDen = 1;
        meta.mAudioStream = new SnailMediaMeta.SnailStreamMeta();
        meta.mAudioStream.mCodecName = "aac";
        meta.mAudioStream.mSampleRate = 48000;
        // Both examples call this before start, so the player finds this description when it opens
        // URL.
        ShadowSnailMediaPlayer.describe(URL, meta);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due in that window; the
     * player's events reach the listeners only during these calls.
     */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void play() throws Exception {
        // The file is deleted first so the report lines read at the end come from this run only; a
        // missing file is ignored.
        File reports = new File("target", "example-reports.log");
        reports.delete();
        // The report path goes in through a system property and is set before the player is
        // created.
        System.setProperty(ShadowPushInfoSessionJni.REPORT_FILE, reports.getPath());
        Context ctx = setUpDevice();
        describeStream();

        ISnailPlayer player = SnailPlayer.createPlayer(ctx, ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL);
        System.out.println("Created " + player.getClass().getSimpleName() + " " + player.getVersion());
        player.setSnailPlayerStateChangeNotificationListener((p, state) -> System.out.println("State " + state));
        player.setSnailPlayerEventNotificationListener((p, event, arg) -> {
            System.out.println("Event " + event + " " + arg);
            return true;
        });
        player.setSnailPlayerErrorNotificationListener((p, error, arg) -> System.out.println("Error " + error + " " + arg));

        player.setUrl(URL);
        player.start();
        // Without this idle nothing queued by start runs, and the reads below would still see the
        // player before playback.
        run(2000);
        System.out.println("Playing at " + player.getCurrentPosition() + " of " + player.getDuration() + " ms, "
                + player.getVideoWidth() + "x" + player.getVideoHeight());
        player.pause();
        // Stays paused for 1000 ms of looper time, then resumes and seeks to 20_000 ms, two thirds
        // into the 30 s stream.
        run(1000);
        player.resume();
        player.seekTo(20_000);
        run(1000);
        System.out.println("After the seek: " + player.getCurrentPosition() + " ms");
        IMetaData meta = player.getMetaData();
        for (String key : new String[] { IMetaData.METADATA_KEY_FORMAT, IMetaData.METADATA_KEY_VIDEO_CODEC_NAME,
                IMetaData.METADATA_KEY_VIDEO_WIDTH, IMetaData.METADATA_KEY_AUDIO_SAMPLE_RATE }) {
            System.out.println("Metadata " + key + " = " + meta.getString(key));
        }
        // Stop comes before shutdown, and the report file is read only after both.
        player.stop();
        player.shutdown();

        System.out.println("Report delivered:");
        for (String line : Files.readAllLines(reports.toPath())) {
            // Each report line holds tab-separated fields; replacing each tab with a newline and
            // indent prints one field per line.
            System.out.println("  " + line.replace("\t", "\n  "));
        }
    }
}
