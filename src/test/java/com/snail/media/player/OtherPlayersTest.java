/*
 * Tests the players outside SnailPlayer. The first is the system player that MediaPlayerFactory
 * returns for TypeSysPlayer, driven through Robolectric's ShadowMediaPlayer; the test checks that
 * its prepared, video size and error callbacks reach the IMediaPlayer listeners in that order. The
 * second is TimerSnailMediaPlayer; the test checks that its timer thread ends at stop and at
 * release without raising an error.
 */
package com.snail.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest {
    private static final String URL = "http://localhost/vod/a.mp4";

    @Test
    public void theFactoryGivesASystemPlayerOverAndroidsMediaPlayer() throws Exception {
        // 5000 ms of media with a 100 ms preparation delay. The error scheduled 1000 ms into
        // playback falls within the 1500 ms idled after start.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 100);
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        IMediaPlayer player = MediaPlayerFactory.create(RuntimeEnvironment.getApplication(),
                MediaPlayerFactory.TypeSysPlayer, null);
        assertTrue(player instanceof SysMediaPlayer);
        List<String> heard = new ArrayList<>();
        player.setOnPreparedListener(mp -> heard.add("prepared"));
        player.setOnErrorListener((mp, what, extra) -> heard.add("error " + what + " " + extra));
        player.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> heard.add("sar " + sarNum + ":" + sarDen));

        player.setDataSource(URL);
        player.prepareAsync();
        // 200 ms covers the 100 ms preparation delay, so the prepared callback has fired before
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The test reaches the wrapped framework player and its size listener by reflection and
        // calls that listener itself.
        MediaPlayer framework = ReflectionHelpers.getField(player, "mPlayer");
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(framework, "mOnVideoSizeChangedListener");
        // The listener hears this 1280x720 size as sar 16:9, which equals 1280:720 with both sides
        // divided by 80.
        size.onVideoSizeChanged(framework, 1280, 720);
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The framework's IO extra is handed on as the engine's MEDIA_ERROR_IO.
        assertEquals(List.of("prepared", "sar 16:9", "error 1 " + IMediaPlayer.MEDIA_ERROR_IO), heard);
        player.release();
    }

    @Test
    public void theTimedPlayerEndsAtStopOrReleaseWithoutATimeUpReport() throws Exception {
        Devices.describe(URL);
        TimerSnailMediaPlayer player = new TimerSnailMediaPlayer(RuntimeEnvironment.getApplication());
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(what));
        player.setDataSource(URL);
        player.prepareAsync();
        player.start();
        assertTrue(player.isPlaying());
        // The timer thread is read by reflection before stop so the test can join it. Each join
        // waits at most 1000 ms.
        Thread timer = ReflectionHelpers.getField(player, "mThread");
        player.stop();
        timer.join(1000);
        // Draining the main looper lets any error posted from the timer thread arrive before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the limit's end reports; a stop does not.
        assertEquals(List.of(), errors);
        // After stop, start does not resume playback.
        player.start();
        assertFalse(player.isPlaying());

        // Released without a stop, the timer thread ends at once.
        TimerSnailMediaPlayer released = new TimerSnailMediaPlayer(RuntimeEnvironment.getApplication());
        released.setDataSource(URL);
        released.prepareAsync();
        released.start();
        timer = ReflectionHelpers.getField(released, "mThread");
        released.release();
        timer.join(1000);
        // join returns after 1000 ms even if the thread is still alive, so isAlive is what proves
        // that release ended it.
        assertFalse(timer.isAlive());
    }
}
