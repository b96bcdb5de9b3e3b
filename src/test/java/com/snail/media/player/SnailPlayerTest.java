package com.snail.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnailPlayerTest {
    private static final String URL = "http://localhost/live/a.flv";

    @Test
    public void playsADescribedStreamAndControlsReachTheEngine() {
        Context ctx = Devices.device("Pixel 8", "arm64-v8a", false, true);
        Devices.describe(URL);
        ISnailPlayer player = SnailPlayer.createPlayer(ctx, ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL);
        assertTrue(player instanceof SnailPlayer);
        List<ISnailPlayer.State> states = new ArrayList<>();
        player.setSnailPlayerStateChangeNotificationListener((p, s) -> states.add(s));
        ShadowSnailMediaPlayer engine = ShadowSnailMediaPlayer.latest();

        assertEquals(0, player.setUrl(URL));
        player.start();
        Devices.run(1000);
        assertEquals(List.of(ISnailPlayer.State.PLAYER_STARTING, ISnailPlayer.State.PLAYER_STARTED,
                ISnailPlayer.State.PLAYER_PLAYING), states);
        assertEquals(10_000, player.getDuration());
        assertEquals(1280, player.getVideoWidth());
        assertTrue(player.getCurrentPosition() >= 900);

        player.pause();
        long paused = player.getCurrentPosition();
        Devices.run(1000);
        assertEquals(paused, player.getCurrentPosition());
        player.resume();
        player.seekTo(5000);
        Devices.run(500);
        assertTrue(player.getCurrentPosition() >= 5000);
        player.setLoop(true);
        player.setMute(true);
        assertEquals(0f, engine.volume(), 0f);
        player.stop();
        assertEquals(ISnailPlayer.State.PLAYER_STOP, player.getStat());
        player.shutdown();
        assertTrue(engine.isReleased());
        assertFalse(player.getVersion().contains("("));
    }
}
