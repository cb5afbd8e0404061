/*
 * Robolectric tests for PushMessageStore, run against the request-recording server from
 * ServerTestBase. A stored message loads only while it is unsent and unexpired, newest server time
 * first, and marking it sent drops it from later loads. Registration with valid ids posts to
 * /push/register and reports through the RegisterListener, while an empty or too-long registration
 * id fails through onFailure before any request is made.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.wasp.sdk.push.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ms.callback.RegisterCallback;
import ms.callback.RegisterListener;
import ms.callback.ServerSelection;
import ms.error.PushException;
import ms.message.PushMessage;
import ms.property.PushProperties;
import stubs.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a raw push_messages row whose expiry is stored in epoch seconds as now plus
     * expireIn, so a negative expireIn makes the row expired at once.
     */
    private void insert(String id, long serverTime, long expireIn, int status) {
        ContentValues row = new ContentValues();
        row.put("msg_id", id);
        row.put("msg_servertime", serverTime);
        row.put("msg_localexpire", System.currentTimeMillis() / 1000 + expireIn);
        row.put("msg_status", status);
        DatabaseHelper.getWritableDb(app).insert("push_messages", null, row);
    }

    private List<String> loaded() {
        List<String> ids = new ArrayList<>();
        for (PushMessage msg : PushMessageStore.loadMessages(app)) {
            ids.add(msg.id);
        }
        return ids;
    }

    @Test
    public void loadsUnsentUnexpiredNewestFirstUntilMarkedSent() {
        // Rows with status -1 are unsent. The expired row and the row with status 1 must not load,
        // and the rest come back in descending server time, 200 before 100.
        insert("old", 100, 3600, -1);
        insert("new", 200, 3600, -1);
        insert("expired", 300, -10, -1);
        insert("sent", 400, 3600, 1);
        assertEquals(List.of("new", "old"), loaded());
        List<PushMessage> messages = PushMessageStore.loadMessages(app);
        // Marking the newest message as sent leaves only "old" for the next load.
        assertTrue(PushMessageStore.markOneAsSent(app, messages.get(0)));
        assertEquals(List.of("old"), loaded());
        PushMessage unsaved = new PushMessage();
        // A list that also holds a message never loaded from the table still returns true, and its
        // loaded member is marked.
        assertTrue(PushMessageStore.markAsSent(app, List.of(unsaved, messages.get(1))));
        assertTrue(loaded().isEmpty());
        // A null list or a null message returns false rather than throwing.
        assertFalse(PushMessageStore.markAsSent(app, null));
        assertFalse(PushMessageStore.markOneAsSent(app, null));
    }

    /**
     * Records each outcome in order. Only the listener methods count down the latch, because
     * onFailure arrives before register returns.
     */
    static class Callback implements RegisterCallback, RegisterListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> outcome = new ArrayList<>();

        public void onFailure(PushException error) {
            outcome.add("failure");
        }

        public RegisterListener getRegisterListener() {
            return this;
        }

        /**
         * Returns the server it is given, so requests reach the test server.
         */
        public ServerSelection.Selector getSelector() {
            return server -> server;
        }

        public void onRegistered(String clientId, String regId) {
            outcome.add("registered " + clientId + " " + regId);
            done.countDown();
        }

        public void onRegisterFailed(PushException error) {
            outcome.add("failed");
            done.countDown();
        }
    }

    @Test
    public void registerSendsAGoodIdToTheMessageCenter() throws Exception {
        Callback callback = new Callback();
        PushMessageStore.register(app, "client-1", "reg-1", callback);
        // Registration may finish on another thread, so the test waits up to 10 seconds for the
        // listener.
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("registered client-1 reg-1"), callback.outcome);
        // A successful registration saves the client id under "_client_id" in PushProperties.
        assertEquals("client-1", PushProperties.get(app, "_client_id"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /push/register") && r.contains("reg-1")));
    }

    private static long registrations() {
        return server.requests().stream().filter(r -> r.startsWith("POST /push/register")).count();
    }

    @Test
    public void badIdsFailThroughTheCallbackWithoutATask() throws Exception {
        long before = registrations();
        Callback callback = new Callback();
        PushMessageStore.register(app, "client-2", "", callback);
        // An empty id and a 512-character id each call onFailure at once, and a null id with a
        // null callback must not throw.
        PushMessageStore.register(app, "client-2", "x".repeat(512), callback);
        PushMessageStore.register(app, "client-2", null, null);
        assertEquals(List.of("failure", "failure"), callback.outcome);
        // Neither rejected call stores the client id.
        assertEquals(null, PushProperties.get(app, "_client_id"));

        // This selector points at a port where nothing listens. A 511-character id passes the
        // length check and then fails in the request, which reaches onRegisterFailed.
        Callback down = new Callback() {
            public ServerSelection.Selector getSelector() {
                return server -> "http://127.0.0.1:1/";
            }
        };
        PushMessageStore.register(app, "", "x".repeat(511), down);
        assertTrue(down.done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("failed"), down.outcome);
        // The failed request never reached the test server, so its count of registrations is
        // unchanged.
        assertEquals(before, registrations());
    }
}
