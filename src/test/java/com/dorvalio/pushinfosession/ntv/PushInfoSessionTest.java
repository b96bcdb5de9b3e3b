/*
 * Robolectric tests for the report store pushInfoDB and for pushInfoSession, which sends the
 * store's rows. setUp points the report file property at a fresh temporary file before init, so
 * each delivered report lands there as one line. clearSetting removes the property, so later tests
 * start with no place to deliver. The tests cover three cases: rows left by an earlier session are
 * resent at init, jniCallBack counts failures, and the store answers for missing rows and before
 * init.
 */
package com.dorvalio.pushinfosession.ntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushInfoSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File reports;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final pushInfoDB db = new pushInfoDB();

    @Before
    public void setUp() {
        reports = new File(folder.getRoot(), "reports.log");
        System.setProperty(ShadowPushInfoSessionJni.REPORT_FILE, reports.getPath());
        // Opens the store before any test inserts rows. The unopened instance in the last test
        // shows how the answers differ without this call.
        db.init(ctx);
    }

    @After
    public void clearSetting() {
        System.clearProperty(ShadowPushInfoSessionJni.REPORT_FILE);
    }

    /**
     * Builds a one-pair report whose delivered line reads k=value, since the shadow joins key and
     * value with '='.
     */
    private static HashMap<String, String> report(String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("k", value);
        return map;
    }

    private List<String> delivered() throws Exception {
        // A file that was never written means nothing was delivered, so an empty list stands for
        // that case instead of an exception.
        return reports.exists() ? Files.readAllLines(reports.toPath()) : List.of();
    }

    @Test
    public void rowsLeftByAnEarlierSessionAreResentAtInit() throws Exception {
        // The row is stored before any session exists, so only init can have delivered it. The
        // empty table afterwards shows that the delivered row was deleted.
        db.insertPushInfo(report("old"), 42L);
        new pushInfoSession().init(ctx);
        assertEquals(List.of("k=old"), delivered());
        assertEquals(0, db.getAllPushInfo().size());
    }

    @Test
    public void aFailedReportIsResentUntilItsThirdFailure() throws Exception {
        pushInfoSession session = new pushInfoSession();
        session.init(ctx);
        // One failure counted already: the next failure resends, and the resend is delivered.
        db.insertPushInfo(report("second"), 7L);
        // Sets the failure count for record time 7 to 1. Callback code 2 is the shadow's code for
        // a report that was not delivered.
        db.updatePushFailedTimesWithRecordTime(1, 7L);
        session.jniCallBack(7L, 2);
        assertEquals(List.of("k=second"), delivered());
        // Two failures counted: the third drops the row without a resend.
        db.insertPushInfo(report("third"), 8L);
        db.updatePushFailedTimesWithRecordTime(2, 8L);
        session.jniCallBack(8L, 2);
        assertEquals(List.of("k=second"), delivered());
        // -1 is what the store answers for a record time with no row, so the row for 8 is gone.
        assertEquals(-1, db.getPushFailedTimesWithRecordTime(8L));
        // A report that is never delivered leaves no row behind.
        System.clearProperty(ShadowPushInfoSessionJni.REPORT_FILE);
        session.updateMessage(0, report("lost"));
        assertTrue(session.sendMessage(0));
        assertEquals(0, db.getAllPushInfo().size());
    }

    @Test
    public void theStoreAnswersForMissingRowsAndBeforeInit() {
        assertEquals(-1, db.getPushFailedTimesWithRecordTime(99L));
        assertTrue(db.getPushInfoByRecordTime(99L).isEmpty());
        assertEquals(0, db.deletePushInfoWithRecordTime(99L));
        assertEquals(0, db.updatePushFailedTimesWithRecordTime(1, 99L));

        // A store never given init answers null for row lookups and -1 for counts and deletes. The
        // opened store above instead answers -1, an empty list and 0.
        pushInfoDB closed = new pushInfoDB();
        assertNull(closed.getAllPushInfo());
        assertNull(closed.getPushInfoByRecordTime(1L));
        assertEquals(-1, closed.getPushFailedTimesWithRecordTime(1L));
        assertEquals(-1, closed.deletePushInfoWithRecordTime(1L));
    }
}
