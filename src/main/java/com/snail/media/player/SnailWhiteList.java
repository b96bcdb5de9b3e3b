/*
 * Chooses per-device flags that steer codec, player and render choices. A static table of model
 * names and flag masks is searched for Build.MODEL, and the first exact match is returned. For the
 * VR player type with no match, a cell is built from capability detection instead: an x86 ABI sets
 * the CPU-unsupported bit, and an egl3 value other than "ok" sets the EGL-unsupported bit.
 * Otherwise the result is null.
 */
package com.snail.media.player;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Map;

public class SnailWhiteList {
    public static final String           TAG              = "SnailWhiteList";

    /**
     * Player flags are bit masks combined with |. kPlayerUnsupports covers both the EGL and CPU
     * bits (0x02 | 0x04 = 0x06).
     */
    public static final int           kPlayerOnlySystemPlayer       = 0x01;
    public static final int           kPlayerUnsupportsEGL          = 0x02;
    public static final int           kPlayerUnsupportsCPU          = 0x04;
    public static final int           kPlayerUnsupports             = (kPlayerUnsupportsEGL | kPlayerUnsupportsCPU);

    public static final int           kRenderForce2DMode            = 0x01;

    /**
     * Codec flags form their own bit space, stored apart from the player and render masks.
     */
    public static final int           kCodecUsingSoftwareHEVC       = 0x01;
    public static final int           kCodecUsingSoftwareAVC        = 0x02;
    public static final int           kCodecUsingSoftwareMPEG4      = 0x04;

    /**
     * Entries match only on exact, case-sensitive equality with Build.MODEL. The 0x03 on "Lenovo
     * X2-CU" equals kPlayerOnlySystemPlayer | kPlayerUnsupportsEGL.
     */
    public static SnailWhiteListCell[] mList = {
        new SnailWhiteListCell("PE-UL00",     0x00, kPlayerOnlySystemPlayer,                      0x00),
        new SnailWhiteListCell("PE-TL00M",    0x00, kPlayerOnlySystemPlayer,                      0x00),
        new SnailWhiteListCell("HUAWEI MT7-TL10",    0x00, kPlayerOnlySystemPlayer,               0x00),
        new SnailWhiteListCell("HUAWEI MT7-CL00",    0x00, kPlayerOnlySystemPlayer,               0x00),
        new SnailWhiteListCell("HUAWEI P6 S-U06",    0x00, kPlayerOnlySystemPlayer,               0x00),
        new SnailWhiteListCell("Lenovo K50-t5",       kCodecUsingSoftwareHEVC|kCodecUsingSoftwareAVC, 0x00, 0x00),
        new SnailWhiteListCell("Lenovo A936",       kCodecUsingSoftwareHEVC|kCodecUsingSoftwareAVC, 0x00, 0x00),
        new SnailWhiteListCell("F103",       kCodecUsingSoftwareHEVC|kCodecUsingSoftwareAVC, 0x00, 0x00),
        new SnailWhiteListCell("Lenovo X2-CU", 0x00,               0x03, 0x00),
    };

    public static SnailWhiteListCell findWhiteList(ISnailPlayer.PlayerType type, Context ctx) {
        // Detection and the dump run on every call, even when a table match means the capability
        // map is never read.
        final SnailCapabilityDetecting detecting = new SnailCapabilityDetecting(ctx);
        detecting.dumpToSystem();
        final Map<String, String> cap = detecting.capabilityMap();

        SnailWhiteListCell cell = null;
        final String model=Build.MODEL;
        final String manufacturer=Build.MANUFACTURER;

        for(int idx=0; idx<mList.length; idx++) {
            Log.v(TAG, "Find phone [" + mList[idx].name()+ "]in whitelist ...");
            // The first match wins, so a later entry with the same model name is never reached.
            if (mList[idx].name().equals(model)) {
                cell = mList[idx];
                Log.d(TAG, "Find phone [" + model + "(" + manufacturer + ")] with flag "
                        + "(Codec：" + Integer.toHexString(cell.flagCodec()) + ") "
                        + "(Player:" + Integer.toHexString(cell.flagPlayer()) + ") "
                        + "(Render:" + Integer.toHexString(cell.flagRender()) + ") "
                        + "in whitelist.");
                break;
            }
        }

        // Unlisted device: derive player flags from the detected CPU ABI and EGL support
        if (cell == null && type == ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL_VR) {
            int flags_codec = 0x00;
            int flags_player = 0x00;
            int flags_render = 0x00;

            final String abi = cap.get("abi");
            // A prefix test, so values such as "x86_64" also set the CPU-unsupported bit.
            if (abi.startsWith("x86")) {
                flags_player |= kPlayerUnsupportsCPU;
            }

            String egl3 = cap.get("egl3");
            // A missing egl3 key counts as unsupported, since "ok".equals(null) is false.
            if (!"ok".equals(egl3)) {
                flags_player |= kPlayerUnsupportsEGL;
            }

            // The built cell takes the current model name, with codec and render flags left at
            // zero.
            cell = new SnailWhiteListCell(model, flags_codec, flags_player, flags_render);
        }

        // Null when no table entry matched and the type is not PLAYER_TYPE_SNAIL_VR.
        return cell;
    }
}
