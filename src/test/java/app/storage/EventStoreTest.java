/*
 * Robolectric tests for EventStore, the singleton that stores analytics events and module log
 * entries and tracks their upload sessions. setUp reports 100 MB of free data storage and 100 MB
 * of available memory, so saves go to the regular database. Individual tests shrink the free space
 * to reach the in-memory database and the path where saving is refused. Each test drives the
 * public store API and checks counts, session ids and retry numbers.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.LogData;
import org.zenlatec.analytics.biz.core.domain.LogDataBatch;
import org.zenlatec.analytics.biz.core.domain.Session;

import app.sync.CloudTest;
import app.sync.Config;
import ms.codec.ByteCodec;
import ms.core.EventLogger;
import ms.util.ReportDispatcher;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    Application app;
    EventStore store;

    /**
     * Registers the data directory with mb megabytes as total, free and available space; for
     * example, 5 becomes 5*1024*1024/BLOCK_SIZE blocks. The reset drops any earlier registration.
     */
    private static void freeSpace(long mb) {
        ShadowStatFs.reset();
        int blocks = (int) (mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CloudTest.idleSync();
        freeSpace(100);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 100L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        store = EventStore.getInstance();
    }

    /**
     * Builds an unsaved event whose JSON value and "loc"-prefixed location carry its name, so a
     * loaded event can be matched to the one saved.
     */
    static AppEvent event(int name, String module, long time, int uploadType) {
        AppEvent event = new AppEvent();
        event.setEventName(name);
        event.setEventValue("{\"v\":" + name + "}");
        event.setLocation("loc" + name);
        event.setModuleName(module);
        event.setTime(time);
        event.setUploadType(uploadType);
        return event;
    }

    private List<AppEvent> events(int count, String module) {
        List<AppEvent> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(event(i, module, System.currentTimeMillis(), 0));
        }
        return list;
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    @Test
    public void savedEventsComeBackSplitWithValuesAndLocations() {
        // One event from module "StarkSDK" and two from "game", one of which is MANUAL, upload
        // type 1.
        assertTrue(store.saveEventList(List.of(event(1, "StarkSDK", System.currentTimeMillis(), 0),
                event(2, "game", System.currentTimeMillis(), 1), event(3, "game", System.currentTimeMillis(), 0))));
        // Loading for "StarkSDK" puts that module's event in the header list and the other two in
        // the high list, with count 3 and type 1.
        EventBatch batch = store.loadEvents("StarkSDK", false);
        assertEquals(1, batch.getType());
        assertEquals(3, batch.getCount());
        AppEvent header = batch.getHeaderEvents().get(0);
        assertEquals(1, header.getEventName());
        assertEquals("loc1", header.getLocation());
        // Undoes the stored encoding: Base64 first, then ByteCodec, which yields the original JSON
        // text.
        assertEquals("{\"v\":1}", new String(ByteCodec.decode(Base64.decode(header.getEventValue(), 0)), StandardCharsets.UTF_8));
        assertEquals(2, batch.getHighEvents().size());
        assertEquals(0, store.loadAllEvents(false).getType());

        Bundle params = new Bundle();
        params.putString("action_s", "test");
        // An event logged through EventLogger is stored in the same store and shows up as the
        // second header event.
        EventLogger.getInstance().logEvent(42, params);
        assertEquals(42, store.loadEvents("StarkSDK", false).getHeaderEvents().get(1).getEventName());
    }

    @Test
    public void uploadSessionsHideRetryDeleteAndRestoreEvents() {
        store.saveEventList(events(3, "game"));
        EventBatch batch = store.loadEvents("StarkSDK", false);
        // A batch from loadAllEvents is refused with -1, and the latest session, if any, is
        // removed so the next save starts a fresh session.
        assertEquals(-1, store.saveEvents(store.loadAllEvents(false)));
        store.deleteSession(store.loadLatestSession());
        long session = store.saveEvents(batch);
        assertTrue(session > 0);
        // Events in a live session are hidden from loads, yet the session's id string still finds
        // all three.
        assertEquals(0, store.loadAllEvents(false).getCount());
        assertEquals(session, store.loadLatestSession().getId());
        assertEquals(3, store.queryEventsByIds(store.loadSession(session).getEventIds()).size());
        assertTrue(store.increaseSessionRetry(session));
        assertTrue(store.increaseSessionRetry(session));
        assertEquals(2, store.loadSession(session).getRetryCount());
        // Retrying an id that has no session returns false.
        assertFalse(store.increaseSessionRetry(session + 100));

        // Deleting the session returns its events to unused; deleting events through a new session
        // removes both the rows and the session.
        store.deleteSession(store.loadSession(session));
        assertEquals(3, store.loadAllEvents(false).getCount());
        session = store.saveEvents(store.loadEvents("StarkSDK", false));
        assertTrue(store.deleteEvents(session, batch.getHighEvents()));
        assertEquals(0, store.queryEventsByIds(store.loadSession(session).getEventIds()).size());
        assertNull(store.loadLatestSession());
        assertEquals(0, store.loadAllEvents(false).getCount());
    }

    @Test
    public void overdueEventsAreHiddenAndCleared() {
        // Eight days is past the 7-day limit, so the old event is already hidden from loads, and
        // clearOverdueEvents deletes its row, leaving one of ids 1 and 2.
        long old = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        store.saveEventList(List.of(event(1, "game", old, 0), event(2, "game", System.currentTimeMillis(), 0)));
        assertEquals(1, store.loadAllEvents(false).getCount());
        store.clearOverdueEvents();
        assertEquals(1, store.queryEventsByIds("1,2").size());
    }

    @Test
    public void logDataHaveTheirOwnSessionsAndCounts() {
        // Only 3 of the 4 entries count as unused: "elsewhere" is not an AnalyticsModule name,
        // while "push" and "cloud" are.
        store.saveLogDataList(List.of(new LogData("push", "a"), new LogData("push", "b"),
                new LogData("cloud", "c"), new LogData("elsewhere", "d")));
        assertEquals(3, store.countUnusedLogDatas());
        LogDataBatch batch = store.loadLogDatas("push", false);
        assertEquals(2, batch.getCount());
        // Saving the push batch moves its 2 entries into a session, leaving only the cloud entry
        // unused.
        long session = store.saveLogDatas(batch);
        assertTrue(session > 0);
        assertEquals(1, store.countUnusedLogDatas());
        Session latest = store.loadLatestLogSession();
        assertEquals(session, latest.getId());
        assertEquals("push", store.loadLogDatasByIds(latest.getEventIds()).getModuleName());
        assertTrue(store.increaseLogDataRetry(session));
        assertEquals(1, store.loadLatestLogSession().getRetryCount());
        assertTrue(store.deleteLogDatas(session, batch.getLogDatas()));
        assertNull(store.loadLatestLogSession());
        assertEquals(0, store.loadLogDatasByIds(latest.getEventIds()).getCount());

        // Writing 1 into column a_t of every t_s_e row makes clearOverdueLogDatas remove the
        // remaining cloud entry.
        EventDbHelper.get(app).getWritableDatabase().execSQL("UPDATE t_s_e SET a_t=1");
        store.clearOverdueLogDatas();
        assertEquals(0, store.loadLogDatas("cloud", false).getCount());
    }

    @Test
    public void listsAreSavedInChunksOf300AndLoadsAreCapped() {
        // Of 301 events, the first 300 form one chunk and are saved; the chunk holding the null
        // value is not saved, so the call returns false.
        List<AppEvent> list = events(301, "game");
        list.get(300).setEventValue(null);
        assertFalse(store.saveEventList(list));
        assertEquals(300, store.loadAllEvents(false).getCount());
        // Passing true caps a load at MAX_EVENT_COUNT_FOR_UPLOAD, 100 rows, while false returned
        // all 300.
        assertEquals(100, store.loadAllEvents(true).getHighEvents().size());
        assertEquals(100, store.loadRecentEvents(true).size());
    }

    @Test
    public void modeSwitchLoadsAllOrOnlyAutoEvents() {
        store.saveEventList(List.of(event(1, "game", System.currentTimeMillis(), 0), event(2, "game", System.currentTimeMillis(), 1)));
        // By default only the AUTO event, upload type 0, is loaded; with the cloud switch u_a_e at
        // 1 both are. The finally block restores 0 so later tests are unaffected.
        assertEquals(1, store.loadEventsByMode(false).size());
        Config.putAll(Collections.singletonMap("u_a_e", "1"));
        try {
            assertEquals(2, store.loadEventsByMode(false).size());
        } finally {
            Config.putAll(Collections.singletonMap("u_a_e", "0"));
        }
    }

    @Test
    public void lowDiskKeepsEventsInOneMemoryDatabase() {
        // With only 5 MB free, each instance created in that state shares one in-memory database,
        // which the disk-backed store from setUp cannot see.
        freeSpace(5);
        EventStore memory = EventStore.getInstance();
        assertTrue(memory.saveEventList(events(2, "game")));
        EventStore next = EventStore.getInstance();
        assertEquals(2, next.loadAllEvents(false).getCount());
        assertTrue(next.saveEvents(next.loadEvents("StarkSDK", false)) > 0);
        assertEquals(0, store.loadAllEvents(false).getCount());
    }

    @Test
    public void emptyMissingAndBlockedCases() {
        // An empty list is not saved, an empty batch gives -1, deleting no events succeeds, and an
        // unknown session id gives false, a Session with id 0, or null.
        assertFalse(store.saveEventList(Collections.emptyList()));
        assertEquals(-1, store.saveEvents(new EventBatch()));
        assertTrue(store.deleteEvents(1, Collections.emptyList()));
        assertFalse(store.deleteSessionById(42));
        assertEquals(0, store.loadSession(42).getId());
        assertNull(store.loadLatestSession());
        assertEquals(0, store.queryEventsByIds("").size());

        // Saving an event with this name stores it and also sends the blocked broadcast with type
        // "install" to the app.
        assertTrue(store.saveEventList(List.of(event(67292789, "game", System.currentTimeMillis(), 0))));
        Intent blocked = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ReportDispatcher.ACTION_BLOCKED.equals(i.getAction())).findFirst().get();
        assertEquals("install", blocked.getStringExtra("type"));

        // With no free space at all, saving is refused.
        freeSpace(0);
        assertFalse(store.saveEventList(events(1, "game")));
    }
}
