package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dorravio.library.UpdateNotifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.Database2;
import app.support.ConfigStore;
import ms.cache.KeyValueStore;
import ms.cache.NameTable;
import ms.cache.PageStore;
import ms.model.KeyCodec;
import ms.model.KeyValueRow;
import stubs.ServerTestBase;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest extends ServerTestBase {
    Application app;
    SQLiteDatabase db;

    /** Runs what the cloud-sync threads and the main looper have queued, until both are idle. */
    public static void idleSync() {
        // Three passes are made so that a message one looper posts to the other during a pass
        // still runs in a later pass. A single pass could leave such a message queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // More than one "cloud-sync" thread can exist once CloudManager.start has run more
                // than once, so every live thread with that name is drained.
                if (thread instanceof HandlerThread && thread.isAlive() && "cloud-sync".equals(thread.getName())) {
                    try {
                        shadowOf(((HandlerThread) thread).getLooper()).idle();
                    } catch (IllegalStateException quit) {
                        // a thread of an earlier start, quitting
                    }
                }
            }
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This lets the sync begun by the app's start finish before any test reads a value.
        // firstTickBringsTheServersValues has no act of its own and depends on it.
        idleSync();
        // This is the handle that counter and rows use to read the tables directly, next to the
        // stores under test.
        db = Database2.get().database.openDatabase();
    }

    /**
     * It returns v_c of the first row where column equals value, or -1 when no row matches. That
     * keeps "no row" apart from a zero count.
     */
    private int counter(String table, String column, String value) {
        try (Cursor c = db.query(table, new String[]{"v_c"}, column + "=?", new String[]{value}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private long configRequests() {
        // Earlier syncs in setUp have already added requests, so tests compare this count before
        // and after an act rather than checking its absolute value.
        return server.requests().stream().filter(r -> r.startsWith("GET /config")).count();
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app's package. idleSync then runs the
        // receiver and any sync it posts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idleSync();
    }

    @Test
    public void firstTickBringsTheServersValues() {
        assertEquals("com.example.puzzle;com.example.racing", Config.getString("AHBJfm7", null));
        assertEquals(4000, Config.getInt("uaTEv22", 0));
        // A key the server data lacks returns the caller's default.
        assertEquals(7, Config.getInt("no_such_int", 7));
    }

    @Test
    public void missingKeyIsNotLookedUpAgainUntilNamed() {
        assertEquals("d", Config.getString("memo_key", "d"));
        app.getSharedPreferences("c_local", 0).edit().putString("memo_key", "local").commit();
        assertEquals("d", Config.getString("memo_key", "d"));
        Config.updateCache(Collections.singletonMap("memo_key", "x"));
        assertEquals("local", Config.getString("memo_key", "d"));
        Config.putAll(Collections.singletonMap("memo_key", "put"));
        assertEquals("put", Config.getString("memo_key", "d"));
    }

    @Test
    public void propertiesAreReadFromPropFiles() throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "t1.prop"))) {
            out.write("k=v\n");
        }
        // Properties are read from key=value files in the app's files directory.
        assertEquals("v", Config.getProperty("t1.prop", "k", null));
        assertEquals("d", Config.getProperty("t1.prop", "other", "d"));
        // No t1.txt file is written, so this read falls back to the default.
        assertEquals("d", Config.getProperty("t1.txt", "k", "d"));
        assertEquals("d", Config.getProperty("absent.prop", "k", "d"));
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "absent.prop"))) {
            out.write("k=v\n");
        }
        // absent.prop was first read while the file did not exist, so the file is reloaded before
        // it is read again.
        Config.reloadProperties$app("absent.prop");
        assertEquals("v", Config.getProperty("absent.prop", "k", "d"));
    }

    @Test
    public void hitsAndFileReadsRaiseTheStoredCounters() throws Exception {
        // incrementCounts on a missing key creates no row (see storesUpsertIncrementAndReplace),
        // so the "f" row and the hit_key row are made before the reads that count.
        ContentValues file = new ContentValues();
        file.put("f_n", "t2.prop");
        db.insert("f", null, file);
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "t2.prop"))) {
            out.write("k=v\n");
        }
        new KeyValueStore(db).upsertAll(List.of(new KeyValueRow("m", "hit_key", "v")));
        Config.getString("hit_key", null);
        Config.getString("hit_key", null);
        Config.getProperty("t2.prop", "k", null);
        // Advancing the main looper's clock six minutes runs whatever delayed work the reads
        // posted. idleSync then lets the database write on the sync thread finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        idleSync();
        // Two getString calls give 2, and one getProperty call gives 1.
        assertEquals(2, counter("a", "k", "hit_key"));
        assertEquals(1, counter("f", "f_n", "t2.prop"));
    }

    private List<Intent> updateResults() {
        // Broadcasts are kept in the order they were sent, so index 0 is the first check's result
        // and index 1 the second's.
        List<Intent> results = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        results.removeIf(i -> !UpdateNotifier.ACTION_UPDATE_RESULT.equals(i.getAction()));
        return results;
    }

    @Test
    public void checkUpdatePublishesTheNewerVersionOrTheError() throws Exception {
        send(new Intent("PviRwrJXDVnwwzlPObnPDRojfkhelUwyaZ"));
        Intent result = updateResults().get(0);
        assertEquals(200, result.getIntExtra("code", 0));
        assertEquals(2, result.getIntExtra("version", 0));
        // With the server down, the second check has to publish an error code instead of a
        // version.
        server.stop();
        try {
            send(new Intent("PviRwrJXDVnwwzlPObnPDRojfkhelUwyaZ"));
        } finally {
            // The server is static and shared with later tests, so it is restarted in finally even
            // if send throws.
            server = StandInServer.startWithData();
        }
        assertEquals(-2, updateResults().get(1).getIntExtra("code", 0));
        assertFalse(updateResults().get(1).hasExtra("version"));
    }

    @Test
    public void clearNameDeletesThatPagesRows() {
        // p1 is inserted twice, so the check below proves that every row for the named page goes,
        // not just one.
        for (String page : new String[]{"p1", "p1", "p2"}) {
            ContentValues row = new ContentValues();
            row.put("p", page);
            db.insert("aa", null, row);
        }
        send(new Intent("CzXcIRTg.MeuaiqhxUcNKWP").putExtra("ens", "p1"));
        List<?> rows = new PageStore(db).getAll();
        assertEquals(1, rows.size());
        assertEquals("p2", new PageStore(db).getAll().get(0).page);
    }

    private static long interval() {
        // This takes the first request for the tag, so at least one request must exist.
        return JobManager.instance().getAllJobRequestsForTag("c_e_j").iterator().next().getIntervalMs();
    }

    @Test
    public void periodicJobIntervalIsClampedAndItsRunPostsATick() throws Exception {
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("c_e_j").size());
        // The default interval is 900000 ms (15 minutes). After asit is set to 3 days (259200000
        // ms) and the app restarts, the interval reads 86400000 ms (one day). The count stays at
        // 1, so the restart replaces the request rather than adding one.
        assertEquals(900000L, interval());
        ConfigStore.setLong(app, "asit", 3 * 86400000L);
        CloudManager.start(app);
        idleSync();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("c_e_j").size());
        assertEquals(86400000L, interval());

        // z_i_lt is zeroed before the job runs. The single added config request below shows that
        // the run posted a tick which synced.
        ConfigStore.setLong(app, "z_i_lt", 0L);
        long before = configRequests();
        Job job = new SyncJobs.JobCreatorImpl().create("c_e_j");
        // Job.Params has no public constructor and onRunJob is not public, so both are reached
        // through reflection.
        Constructor<Job.Params> params = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        params.setAccessible(true);
        Method run = SyncJobs.SyncJob.class.getDeclaredMethod("onRunJob", Job.Params.class);
        run.setAccessible(true);
        // The request exists only so a Params object can be built for the call.
        run.invoke(job, params.newInstance(new JobRequest.Builder("c_e_j").setExact(1000).build(), null));
        idleSync();
        assertEquals(before + 1, configRequests());
        assertNull(new SyncJobs.JobCreatorImpl().create("other"));
    }

    @Test
    public void ticksStartDueTargetsAndForcedOnesWithReset() throws Exception {
        // The start's sync has stored a nonzero s_i_lt. A periodic tick right after it adds no
        // config request.
        long synced = ConfigStore.getLong(app, "s_i_lt", 0L);
        assertTrue(synced > 0);
        long before = configRequests();
        CloudManager.sendEvent(TickSource.PERIODIC_TICK);
        idleSync();
        assertEquals(before, configRequests());

        server.stop();
        try {
            CloudManager.sendEvent(TickSource.MANUAL_CHECK_APP_UPDATE);
            idleSync();
            // A manual update check that fails leaves s_i_lt as it was.
            assertEquals(synced, ConfigStore.getLong(app, "s_i_lt", 0L));
            CloudManager.sendEvent(TickSource.MANUAL_SYNC);
            idleSync();
            // Reading with a default of -1 shows that a failed manual sync stores 0 in s_i_lt
            // rather than removing the key.
            assertEquals(0L, ConfigStore.getLong(app, "s_i_lt", -1L));
        } finally {
            server = StandInServer.startWithData();
        }
        before = configRequests();
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // A connectivity change is expected to trigger exactly four config requests once the
        // server is back.
        assertEquals(before + 4, configRequests());
    }

    @Test
    public void upgradeResetsTheCountersOnce() {
        ContentValues count = new ContentValues();
        count.put("v_c", 5);
        // With no where clause, v_c is set to 5 on every row of "a".
        db.update("a", count, null, null);
        // With samv at 0, the next start resets every counter to 0 and stores 1 in samv. The
        // second start, with samv left at 1, keeps the counters at 5.
        ConfigStore.setInt(app, "samv", 0);
        CloudManager.start(app);
        idleSync();
        assertEquals(0, counter("a", "k", "AHBJfm7"));
        assertEquals(1, ConfigStore.getInt(app, "samv"));
        db.update("a", count, null, null);
        CloudManager.start(app);
        idleSync();
        assertEquals(5, counter("a", "k", "AHBJfm7"));
    }

    @Test
    public void dailyTrimDeletesTheLatestNamesRowsPastTheLimit() {
        String latest = new NameTable(db).getLatestName();
        assertTrue(rows(latest) > 0);
        int total = rows(null);
        // putAll lowers the uaTEv22 limit to 1, and lcod set to 0 makes the daily trim due on this
        // start. The finally block restores 4000 so later tests keep the server's limit.
        Config.putAll(Collections.singletonMap("uaTEv22", "1"));
        try {
            ConfigStore.setLong(app, "lcod", 0L);
            CloudManager.start(app);
            idleSync();
        } finally {
            Config.putAll(Collections.singletonMap("uaTEv22", "4000"));
        }
        // All rows of the latest name are deleted, while rows of other names remain.
        assertEquals(0, rows(latest));
        int left = rows(null);
        assertTrue(left > 0 && left < total);
        // A second due trim with the limit back at 4000 deletes nothing.
        ConfigStore.setLong(app, "lcod", 0L);
        CloudManager.start(app);
        idleSync();
        assertEquals(left, rows(null));
    }

    private int rows(String name) {
        // With a null name it counts every row of "a"; otherwise it counts only the rows whose m_n
        // matches.
        return (int) DatabaseUtils.queryNumEntries(db, "a", name == null ? null : "m_n=?", name == null ? null : new String[]{name});
    }

    @Test
    public void storesUpsertIncrementAndReplace() {
        // Trace: k1 gets count 3 and then its value is replaced by "c" with the count still 3. The
        // increment on no_row makes no row. A second k1 row under name "n" and an increment of 2
        // then leave the "m" row at 5 and the "n" row at 2. So rows are told apart by name and
        // key, and an increment reaches every row with that key. m_n stores the encoded name.
        KeyValueStore store = new KeyValueStore(db);
        store.upsertAll(List.of(new KeyValueRow("m", "k1", "a"), new KeyValueRow("m", "k2", "b")));
        store.incrementCounts(Collections.singletonMap("k1", 3));
        store.upsertAll(List.of(new KeyValueRow("m", "k1", "c"), new KeyValueRow("m", "k2", "b")));
        store.incrementCounts(Collections.singletonMap("no_row", 3));
        assertEquals("c", store.getValue("k1"));
        assertEquals(3, counter("a", "k", "k1"));
        store.upsertAll(List.of(new KeyValueRow("n", "k1", "x")));
        store.incrementCounts(Collections.singletonMap("k1", 2));
        assertEquals(5, counter("a", "k", "k1"));
        assertEquals(2, counter("a", "m_n", KeyCodec.encode("n")));
        assertEquals(2, store.getValuesByName("m", 0L).size());
        assertEquals(-1, counter("a", "k", "no_row"));

        PageStore pages = new PageStore(db);
        ContentValues row = new ContentValues();
        row.put("p", "kept");
        db.insert("aa", null, row);
        // A null list leaves the rows as they are, while an empty list deletes them all.
        pages.replaceAll(null);
        assertEquals("kept", pages.getAll().get(0).page);
        pages.replaceAll(Collections.emptyList());
        assertTrue(pages.getAll().isEmpty());
    }
}
