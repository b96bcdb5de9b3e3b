/*
 * Checks the reports that SnailPlayer and PushInfoUtil send through the report session, read back
 * from the file the shadow appends each delivered report to. Each test sets the report file
 * property first and clears it afterwards. play creates a plain player on the URL, starts it and
 * lets one second pass. fields splits a report line into its key=value pairs, and storedRows
 * counts the rows left in the dac_info table of the cache-dir database, so a count of 0 after
 * delivery shows the delivered rows were removed.
 */
package com.snail.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvalio.pushinfosession.ntv.ShadowPushInfoSessionJni;
import com.snail.media.player.ISnailPlayer.PlayerType;
import com.snail.pushinfo.PushInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private static final String URL = "http://localhost/live/a.flv";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File reports;

    @Before
    public void deliverToAFile() {
        reports = new File(folder.getRoot(), "reports.log");
        System.setProperty(ShadowPushInfoSessionJni.REPORT_FILE, reports.getPath());
    }

    @After
    public void clearSetting() {
        System.clearProperty(ShadowPushInfoSessionJni.REPORT_FILE);
    }

    private static Map<String, String> fields(String line) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : line.split("\t")) {
            // Splits at the first '=' only, so a value such as a URL keeps any later '=' signs.
            // Each tab-separated pair is expected to hold one '='.
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return fields;
    }

    private static long storedRows(Context ctx) {
        File db = new File(ctx.getCacheDir(), "dac_info.db");
        // try-with-resources closes this connection once the rows are counted.
        try (SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            return DatabaseUtils.queryNumEntries(sql, "dac_info");
        }
    }

    private ISnailPlayer play(Context ctx) {
        ISnailPlayer player = SnailPlayer.createPlayer(ctx, PlayerType.PLAYER_TYPE_SNAIL);
        player.setUrl(URL);
        player.start();
        // One second of looper time lets playback reach the playing state before the caller stops
        // or shuts down.
        Devices.run(1000);
        return player;
    }

    @Test
    public void aPlaybackReportIsDeliveredAtShutdownAndItsRowRemoved() throws Exception {
        Context ctx = Devices.vrDevice();
        Devices.describe(URL);
        ISnailPlayer player = play(ctx);
        player.stop();
        player.shutdown();

        // Exactly one line: one report for this player, delivered by the time shutdown returns.
        List<String> lines = Files.readAllLines(reports.toPath());
        assertEquals(1, lines.size());
        Map<String, String> report = fields(lines.get(0));
        assertEquals(URL, report.get("play_url"));
        assertEquals("015EF", report.get("user_behavior"));
        assertEquals("0", report.get("Is_authed"));
        assertEquals("Pixel 8", report.get("phone"));
        assertEquals("avcodec", report.get("video_codec"));
        // Zero dropped frames over the 25 fps that Devices.describe sets.
        assertEquals("0/25", report.get("drop_per"));
        // 36 characters is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, report.get("UUID").length());
        assertTrue(report.containsKey("prepare_dur"));
        assertTrue(report.containsKey("error_code"));
        assertEquals(0, storedRows(ctx));
    }

    @Test
    public void aConnectivityChangeShowsInTheNextReport() throws Exception {
        Context ctx = Devices.vrDevice();
        Devices.describe(URL);
        ISnailPlayer player = play(ctx);
        // Switches the shadowed active network to a connected Wi-Fi network. The broadcast
        // announces the change, and 10 ms on the looper lets receivers run.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Devices.run(10);
        player.shutdown();

        Map<String, String> report = fields(Files.readAllLines(reports.toPath()).get(0));
        // Nothing stands before the arrow; only the new network follows it.
        assertEquals("-->NET_WIFI", report.get("net_change"));
    }

    @Test
    public void playersShutDownOneAfterAnotherOrTogetherEachReport() throws Exception {
        Context ctx = Devices.vrDevice();
        Devices.describe(URL);
        // One player is shut down before the next two are created, then two players alive at once
        // are shut down in turn. Three lines mean each shutdown delivered its report.
        play(ctx).shutdown();
        ISnailPlayer first = play(ctx);
        ISnailPlayer second = play(ctx);
        first.shutdown();
        second.shutdown();
        assertEquals(3, Files.readAllLines(reports.toPath()).size());
    }

    @Test
    public void aCustomReportIsDeliveredAndAnEmptyOneRefused() throws Exception {
        Context ctx = Devices.vrDevice();
        PushInfoUtil util = PushInfoUtil.getInstance(ctx);
        // pushInfo returns true for a map with entries and false for an empty one. The file then
        // holds only the share line, so the empty map sent nothing.
        assertTrue(util.pushInfo(Map.of("event", "share")));
        assertFalse(util.pushInfo(Map.of()));
        util.unInit();
        assertEquals(List.of("event=share"), Files.readAllLines(reports.toPath()));
        assertEquals(0, storedRows(ctx));
    }
}
