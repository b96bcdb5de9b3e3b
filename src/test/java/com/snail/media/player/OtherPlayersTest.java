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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest {
    private static final String URL = "http://localhost/vod/a.mp4";

    @Test
    public void theFactoryGivesASystemPlayerOverAndroidsMediaPlayer() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 100);
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        IMediaPlayer player = MediaPlayerFactory.create(RuntimeEnvironment.getApplication(),
                MediaPlayerFactory.TypeSysPlayer, null);
        assertTrue(player instanceof SysMediaPlayer);
        List<String> heard = new ArrayList<>();
        player.setOnPreparedListener(mp -> heard.add("prepared"));
        player.setOnErrorListener((mp, what, extra) -> heard.add("error " + what + " " + extra));

        player.setDataSource(URL);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The framework's IO extra is handed on as the engine's MEDIA_ERROR_IO.
        assertEquals(List.of("prepared", "error 1 " + IMediaPlayer.MEDIA_ERROR_IO), heard);
        player.release();
    }

    @Test
    public void theTimedPlayerEndsThroughOnErrorAndPlaysNoMore() throws Exception {
        Devices.describe(URL);
        TimerSnailMediaPlayer player = new TimerSnailMediaPlayer(RuntimeEnvironment.getApplication());
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(what));
        player.setDataSource(URL);
        player.prepareAsync();
        player.start();
        assertTrue(player.isPlaying());
        player.stop();
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, errors.size());
        player.start();
        assertFalse(player.isPlaying());
    }
}
