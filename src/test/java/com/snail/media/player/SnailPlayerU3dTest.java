/*
 * Checks that SnailPlayerU3d turns player states, events and errors into UnitySendMessage lines
 * for VRManager. It does this by capturing System.out while a stream starts, pauses and is reset
 * to an undescribed URL, then searching the captured text for each expected message.
 */
package com.snail.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class SnailPlayerU3dTest {
    @Test
    public void stateEventAndErrorPayloadsReachUnity() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream system = System.out;
        ISnailPlayerU3d u3d = SnailPlayerU3d.createPlayer(Devices.vrDevice());
        Devices.describe("http://localhost/live/a.flv");
        // System.out is swapped only after creation and restored in finally, so a failing call
        // can't leave later tests printing into this buffer.
        System.setOut(new PrintStream(out, true));
        try {
            u3d.setUrl("http://localhost/live/a.flv");
            u3d.start();
            Devices.run(100);
            u3d.pause();
            // getStat gives the paused state as 4, the same number sent in StatusMessage 4.
            assertEquals(4, u3d.getStat());
            u3d.resetUrl("http://localhost/live/unknown.flv");
            Devices.run(100);
        } finally {
            System.setOut(system);
        }
        String sent = out.toString();
        assertTrue(sent, sent.contains("UnitySendMessage VRManager StatusMessage 3"));
        assertTrue(sent, sent.contains("UnitySendMessage VRManager EventMessage 7_0"));
        assertTrue(sent, sent.contains("UnitySendMessage VRManager StatusMessage 4"));
        assertTrue(sent, sent.contains("UnitySendMessage VRManager ErrorMessage 2_0"));
        u3d.shutdown();
    }
}
