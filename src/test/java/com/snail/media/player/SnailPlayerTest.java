/*
 * Robolectric tests of SnailPlayer.createPlayer and the ISnailPlayer it returns, run against
 * ShadowSnailMediaPlayer and a device set up by Devices. create registers listeners that append
 * every state, event and error to per-test lists, so tests assert on the order of notifications.
 * Streams are registered with Devices.describe, and an undescribed URL yields PLAYER_ERROR_IO. The
 * tests cover playback controls, the choice between SnailPlayer and FakeSnailPlayer by model and
 * capability, VR options reaching the renderer, frame updates, metadata and codec choice by model.
 */
package com.snail.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.snail.media.player.ISnailPlayer.ErrorType;
import com.snail.media.player.ISnailPlayer.EventType;
import com.snail.media.player.ISnailPlayer.PlayerType;
import com.snail.media.player.ISnailPlayer.State;
import com.snail.media.player.vrrender.IVRRender;
import com.snail.media.player.vrrender.VRRenderAngle;
import com.snail.media.player.vrrender.VRRenderSensor;
import com.snail.media.player.vrrender.VRRenderTouchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnailPlayerTest {
    private static final String URL = "http://localhost/live/a.flv";

    /**
     * JUnit makes a fresh instance for each test, so these lists start empty every time.
     */
    private final List<State> states = new ArrayList<>();
    private final List<EventType> events = new ArrayList<>();
    private final List<ErrorType> errors = new ArrayList<>();

    private ISnailPlayer create(Context ctx, PlayerType type) {
        ISnailPlayer player = SnailPlayer.createPlayer(ctx, type);
        player.setSnailPlayerStateChangeNotificationListener((p, s) -> states.add(s));
        player.setSnailPlayerEventNotificationListener((p, e, arg) -> events.add(e));
        player.setSnailPlayerErrorNotificationListener((p, e, arg) -> errors.add(e));
        return player;
    }

    /**
     * Builds a VR player on a device with a gyroscope and clears any errors raised at creation, so
     * the returned list holds only those raised by start. Each case passed in is expected to be
     * refused, hence the FakeSnailPlayer check.
     */
    private List<ErrorType> startErrors(String model, String abi, boolean gles3) {
        ISnailPlayer player = create(Devices.device(model, abi, gles3, true), PlayerType.PLAYER_TYPE_SNAIL_VR);
        assertTrue(player instanceof FakeSnailPlayer);
        errors.clear();
        player.start();
        return new ArrayList<>(errors);
    }

    @Test
    public void playsADescribedStreamAndControlsReachTheEngine() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.device("Pixel 8", "arm64-v8a", false, true), PlayerType.PLAYER_TYPE_SNAIL);
        assertTrue(player instanceof SnailPlayer);
        // The engine shadow most recently made, read below for its options, volume and release
        // state.
        ShadowSnailMediaPlayer engine = ShadowSnailMediaPlayer.latest();

        player.setPlayerOption(ISnailPlayer.SnailPlayerOption.PLAYER_OPT_1ST_CACHED_BUFFER_SIZE, 500L);
        // The option reaches the engine under this key with its value unchanged.
        assertEquals(500L, engine.option("opt_buffer_min_cache_time_ms"));
        assertEquals(0, player.setUrl(URL));
        player.start();
        Devices.run(1000);
        // Exactly these three states in this order after one second, with nothing before STARTING.
        assertEquals(List.of(State.PLAYER_STARTING, State.PLAYER_STARTED, State.PLAYER_PLAYING), states);
        // The 10_000_000 microseconds described, divided by 1000.
        assertEquals(10_000, player.getDuration());
        assertEquals(1280, player.getVideoWidth());
        // At least 900 rather than 1000, leaving slack for the time before playback began.
        assertTrue(player.getCurrentPosition() >= 900);

        player.pause();
        long paused = player.getCurrentPosition();
        Devices.run(1000);
        // A paused position stays put while the looper's clock advances by a second.
        assertEquals(paused, player.getCurrentPosition());
        player.resume();
        player.seekTo(5000);
        Devices.run(500);
        // After seeking to 5000 and running 500 ms more, the position is at least the seek target.
        assertTrue(player.getCurrentPosition() >= 5000);
        player.setMute(true);
        // Mute reaches the engine as volume 0.
        assertEquals(0f, engine.volume(), 0f);
        player.stop();
        assertEquals(State.PLAYER_STOP, player.getStat());
        player.shutdown();
        assertTrue(engine.isReleased());
        // The version string exactly as returned, trailing space included.
        assertEquals("1.0.0 ", player.getVersion());
    }

    @Test
    public void createPlayerFollowsTheWhitelistAndTheDetectedCapabilities() {
        // Lenovo X2-CU is refused with the EGL error even with GL ES 3 and arm64. On the Pixel,
        // x86 and x86_64 give the CPU error and GL ES 2 gives the EGL error; when both apply, EGL
        // comes first. armeabi-v7a passes the CPU check.
        assertEquals(List.of(ErrorType.PLAYER_ERROR_UNSUPPORTED_EGL), startErrors("Lenovo X2-CU", "arm64-v8a", true));
        assertEquals(List.of(ErrorType.PLAYER_ERROR_UNSUPPORTED_CPU), startErrors("Pixel 8", "x86_64", true));
        assertEquals(List.of(ErrorType.PLAYER_ERROR_UNSUPPORTED_EGL, ErrorType.PLAYER_ERROR_UNSUPPORTED_CPU),
                startErrors("Pixel 8", "x86", false));
        assertEquals(List.of(ErrorType.PLAYER_ERROR_UNSUPPORTED_EGL), startErrors("Pixel 8", "armeabi-v7a", false));

        // The same model with arm64, GL ES 3 and a gyroscope gets a real SnailPlayer for VR.
        ISnailPlayer vr = SnailPlayer.createPlayer(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL_VR);
        assertTrue(vr instanceof SnailPlayer);
        vr.shutdown();
        // Capabilities decide only for VR: a plain player is made on any unlisted device.
        ISnailPlayer plain = SnailPlayer.createPlayer(Devices.device("Pixel 8", "x86", false, true),
                PlayerType.PLAYER_TYPE_SNAIL);
        assertTrue(plain instanceof SnailPlayer);
        plain.shutdown();
    }

    @Test
    public void startWithoutAGyroscopeReportsItAfterStarting() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.device("Pixel 8", "arm64-v8a", true, false), PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.start();
        // No looper time has run, so only STARTING is seen. The gyroscope error is raised within
        // start itself.
        assertEquals(List.of(State.PLAYER_STARTING), states);
        assertEquals(List.of(ErrorType.PLAYER_ERROR_UNSUPPORTED_GYROSCOPE), errors);
        player.shutdown();
    }

    @Test
    public void engineEventsAndErrorsReachTheListeners() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.start();
        Devices.run(100);
        // Within 100 ms the engine raises verifying-started, then unauthorized.
        assertEquals(List.of(EventType.PLAYER_EVENT_NETWORK_VERIFYING_STARTED, EventType.PLAYER_EVENT_UNAUTHORIZED), events);
        // Seeking to 9000 of 10_000 ms leaves 1 s to the end, so 2000 ms more brings
        // seek-completed and then finished.
        player.seekTo(9000);
        Devices.run(2000);
        assertEquals(List.of(EventType.PLAYER_EVENT_NETWORK_VERIFYING_STARTED, EventType.PLAYER_EVENT_UNAUTHORIZED,
                EventType.PLAYER_EVENT_SEEK_COMPLETED, EventType.PLAYER_EVENT_FINISHED), events);

        // An empty URL is refused with -1. errors then holds the restricted-URL error, followed by
        // the IO error for the undescribed URL given to resetUrl.
        assertEquals(-1, player.setUrl(""));
        player.resetUrl("http://localhost/live/unknown.flv");
        Devices.run(100);
        assertEquals(List.of(ErrorType.PLAYER_ERROR_RESTRICTED_URL, ErrorType.PLAYER_ERROR_IO), errors);
        player.shutdown();
    }

    @Test
    public void loopingPlaysOnPastTheEnd() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.setLoop(true);
        player.start();
        // 12 s on a 10 s stream with looping on: no finished event, and the position has wrapped
        // back under 10_000 ms.
        Devices.run(12_000);
        assertTrue(!events.contains(EventType.PLAYER_EVENT_FINISHED));
        assertTrue(player.getCurrentPosition() < 10_000);
        player.shutdown();
    }

    @Test
    public void resetUrlPlaysAnotherSource() {
        Devices.describe(URL);
        SnailMediaMeta other = Devices.describe("rtmp://localhost/live/b");
        // Changed after registering, and getDuration later reads 60_000, so this change reaches
        // the engine.
        other.mDurationUS = 60_000_000L;
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.start();
        Devices.run(100);
        // Clears the first start's states so the list holds only those caused by resetUrl.
        states.clear();
        assertEquals(0, player.resetUrl("rtmp://localhost/live/b"));
        Devices.run(100);
        // resetUrl goes through the same three states as a first start.
        assertEquals(List.of(State.PLAYER_STARTING, State.PLAYER_STARTED, State.PLAYER_PLAYING), states);
        assertEquals(60_000, player.getDuration());
        player.shutdown();
    }

    @Test
    public void vrCallsReachTheRendererAndFramesFollowPlayback() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL_VR);
        ShadowSnailMediaPlayer render = ShadowSnailMediaPlayer.latest();
        assertTrue(render.isRenderEnabled());

        // VR options by index, as read back below: 0 double eyes, 1 splice format, 3 sensor mode
        // (1 selects touch), 4 field of view, 5 scale factor, 6 angle reset, 8 undistortion.
        player.setVrOption(0, 1);
        player.setVrOption(1, 2);
        player.setVrOption(3, 1);
        player.setVrOption(4, 90);
        player.setVrOption(5, 1.5f);
        player.setVrOption(6, 0);
        player.setVrOption(8, 1);
        assertEquals(1L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES));
        assertEquals(2L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SPLICE_FORMAT));
        assertEquals(VRRenderSensor.SNAIL_VR_RENDER_SENSOR_MODE_TOUCH,
                ((VRRenderSensor) render.renderParameter(IVRRender.SNAIL_VR_RENDER_SENSOR)).mode);
        assertEquals(90L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_FOV));
        assertEquals(1.5f, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SETSCALE_FACTOR));
        assertEquals(0L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_RESET_ANGLE));
        assertEquals(1L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_UNDISTORTION));

        // The watermark flag: a dome projection keeps bit 0x4, the watermark sets the low bits.
        player.setVrOption(2, 1);
        assertEquals(1L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_DISPLAY_PROJECTION));
        assertEquals(0L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK));
        player.setVrOption(2, 2);
        assertEquals(4L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK));
        // Option 7 set to 1 moves the flag from 4 to 3. A non-empty background URL then gives 7,
        // and an empty one returns it to 3.
        player.setVrOption(7, 1);
        assertEquals(3L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK));
        player.setVrOption(9, "http://localhost/bg.png");
        assertEquals(7L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK));
        assertEquals("http://localhost/bg.png", render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_BACKGROUND_URL));
        player.setVrOption(9, "");
        assertEquals(3L, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_WATERMARK));

        // Touch and angle values pass through unchanged: y stays -0.25 and x stays 30.
        player.updateTouchVector(0.5f, -0.25f);
        assertEquals(-0.25f, ((VRRenderTouchInfo) render.renderParameter(IVRRender.SNAIL_VR_RENDER_TOUCH_COORD)).mY, 0f);
        player.setVrAngle(30f, 60f);
        assertEquals(30f, ((VRRenderAngle) render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_ANGLE)).mX, 0f);
        player.setVrDomeScreenSize(120, 90);
        // 120 by 90 reaches the renderer as the packed value asserted. A width of 181 leaves that
        // value as it was.
        assertEquals(0x5A2D781EL, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_DOME_SCREEN_SIZE));
        player.setVrDomeScreenSize(181, 90);
        assertEquals(0x5A2D781EL, render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_DOME_SCREEN_SIZE));

        // No vsync parameter exists before playback; 100 ms of playing sets one.
        assertNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_VSYNC));
        player.setUrl(URL);
        player.start();
        Devices.run(100);
        assertNotNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_VSYNC));
        // Shut down while playing, without stop: no frame comes after.
        player.shutdown();
        Devices.run(100);
    }

    @Test
    public void anExternalTextureTakesOverTheFrameUpdates() {
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL_VR);
        ShadowSnailMediaPlayer render = ShadowSnailMediaPlayer.latest();
        // Before setExternalTexture this sets no vsync parameter. After texture 7 at 1280x720 is
        // accepted with 0, it does.
        player.updateExternalTexture();
        assertNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_VSYNC));
        assertEquals(0, player.setExternalTexture(7, 1280, 720));
        player.updateExternalTexture();
        assertNotNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_VSYNC));
        player.shutdown();
    }

    @Test
    public void vrCallsOnAPlainPlayerReachNoRenderer() {
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL);
        ShadowSnailMediaPlayer render = ShadowSnailMediaPlayer.latest();
        // On a plain player these VR calls leave the renderer's parameters unset.
        player.setVrOption(0, 1);
        player.setVrDomeScreenSize(120, 90);
        assertNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_DOUBLE_EYES));
        assertNull(render.renderParameter(IVRRender.SNAIL_VR_RENDER_SET_DOME_SCREEN_SIZE));
        player.shutdown();
    }

    @Test
    public void metadataReadsTheEngineDescription() {
        Devices.describe(URL);
        ISnailPlayer player = create(Devices.vrDevice(), PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.start();
        Devices.run(100);
        IMetaData meta = player.getMetaData();
        assertEquals("flv", meta.getString(IMetaData.METADATA_KEY_FORMAT));
        // Metadata gives the duration in microseconds as text, unlike getDuration's milliseconds.
        assertEquals("10000000", meta.getString(IMetaData.METADATA_KEY_DURATION));
        assertEquals("h264", meta.getString(IMetaData.METADATA_KEY_VIDEO_CODEC_NAME));
        assertEquals("720", meta.getString(IMetaData.METADATA_KEY_VIDEO_HEIGHT));
        assertEquals("44100", meta.getString(IMetaData.METADATA_KEY_AUDIO_SAMPLE_RATE));
        // An unknown key gives null.
        assertNull(meta.getString("unknown"));
        player.shutdown();
    }

    @Test
    public void listedCodecFlagsKeepThatCodecInSoftware() {
        // hevc replaces h264 in the registered description for all three models below.
        Devices.describe(URL).mVideoStream.mCodecName = "hevc";
        // A model listed only for its player flag keeps its codecs in hardware.
        for (String model : new String[] { "Pixel 8", "Lenovo A936", "PE-UL00" }) {
            ISnailPlayer player = create(Devices.device(model, "arm64-v8a", true, true), PlayerType.PLAYER_TYPE_SNAIL);
            player.setDecoderOption(ISnailPlayer.DecoderType.PLAYER_DECODER_HARDWARE);
            player.setUrl(URL);
            player.start();
            Devices.run(100);
            // With hardware decoding requested, Lenovo A936 still gets avcodec, while the other
            // two, PE-UL00 included, get MediaCodec.
            assertEquals(model.equals("Lenovo A936") ? "avcodec" : "MediaCodec", player.getPlaybackInfo().videoDecoder);
            player.shutdown();
        }
    }
}
