package com.snail.example;

import com.snail.media.player.SnailPlayerU3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's part, under Robolectric: the calls a game makes on the bridge. The UnityPlayer stand-in
 * prints each message that the game object VRManager would receive.
 * Run: mvn -q -Pexample test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void playFromUnity() {
        SnailPlayerU3d u3d = (SnailPlayerU3d) SnailPlayerU3d.createPlayer(PlayerExample.setUpDevice());
        PlayerExample.describeStream();

        u3d.setUrl(PlayerExample.URL);
        u3d.setDecoderOption(2);
        u3d.setVrOption(2, 1);
        u3d.setVrOption(5, 1.2f);
        u3d.setVrOption(9, "http://localhost/background.png");
        u3d.setPlayerOption(0, 10);
        u3d.setVrDomeScreenSize(120, 90);
        u3d.start();
        System.out.println("getStat " + u3d.getStat());
        PlayerExample.run(1000);
        System.out.println("getStat " + u3d.getStat());
        u3d.pause();
        System.out.println("getStat " + u3d.getStat());
        u3d.seekTo(5000);
        PlayerExample.run(100);
        u3d.setMute(1);
        u3d.stop();
        System.out.println("getStat " + u3d.getStat());
        u3d.shutdown();
    }
}
