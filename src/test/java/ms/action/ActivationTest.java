package ms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teltabex.xrg.DeviceInfoProvider;
import org.teltabex.xrg.ShumengSdk;
import org.teltabex.xrg.receiver.Receivers;
import org.teltabex.xut.KeywordStore;

import ms.app.AppHelper;
import ms.prefs.Prefs;
import ms.thirdid.ThirdIds;
import stubs.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends ServerTestBase {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // By default the server answers activate=false. Only the test that checks activation turns
        // it on, and it turns it back off at its end.
        server.set("activate", "false");
        // The start's own broadcasts (init, then the third-party id) are through before a test acts.
        await(() -> Prefs.isSet("nrf_act_has_shumeng_id"));
        settle();
    }

    /** Lets the timers and report tasks queued so far run out. */
    static void settle() throws InterruptedException {
        // Three seconds of looper time run the pending timers, and the real sleep gives work on
        // other threads time to post its reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(800);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // It polls for up to 150 rounds of 200 ms looper time plus 100 ms of real time, about 15
        // seconds of wall time. After that the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static long reports(String action, boolean online) {
        // This matches the compact JSON form, with action before online and no spaces, as a
        // fragment of the request line.
        String body = "\"action\":\"" + action + "\",\"online\":" + online;
        return server.requests().stream().filter(r -> r.startsWith("POST /activation/report") && r.contains(body)).count();
    }

    /**
     * It reads a declared, possibly private field and writes it first when value is non-null; pass
     * a null owner for a static field. A null value cannot be written, and the value returned is
     * the one read after any write.
     */
    private static Object field(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (value != null) {
            field.set(owner, value);
        }
        return field.get(owner);
    }

    @Test
    public void startReportsThroughTheReferrerTimerAndActivates() throws Exception {
        // With activation on, an init_start_bn broadcast is expected to produce an offline start
        // report, a call to the listener, a startup POST and an activated state.
        server.set("activate", "true");
        boolean[] activated = {false};
        ShumengSdk.setActivateListener(isSync -> activated[0] = true);
        Receivers.register(app);
        ActionManager.broadcastAction("init_start_bn", "");
        await(() -> reports("start", false) > 0 && activated[0]);
        assertTrue(AppHelper.isActivated());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /activation/startup")));
        server.set("activate", "false");
        settle();
    }

    @Test
    public void timerChoosesTheReportByAction() throws Exception {
        ActionManager.broadcastAction("referrer_bn", "");
        // A referrer_bn broadcast is reported as online "referrer", and a main_activity_start_bn
        // broadcast adds an offline "retry" report.
        await(() -> reports("referrer", true) > 0);
        settle();
        long retries = reports("retry", false);
        ActionManager.broadcastAction("main_activity_start_bn", "");
        await(() -> reports("retry", false) > retries);
        settle();
        // Once the activated pref is set, init_start_bn and reg_success add neither a start report
        // nor a retry report.
        Prefs.putLong("activated", 1L);
        long starts = reports("start", false);
        long after = reports("retry", false);
        ActionManager.broadcastAction("init_start_bn", "");
        ActionManager.broadcastAction("reg_success", "");
        settle();
        assertEquals(starts, reports("start", false));
        assertEquals(after, reports("retry", false));
    }

    @Test
    public void connectivityReportsOnceAMinuteAtMost() throws Exception {
        Object receiver = field(ActionManager.getInstance(), ActionManager.class, "receiver", null);
        long before = reports("retry", false);
        // This first connectivity change falls within a minute of the receiver's last event, so no
        // retry is sent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(before, reports("retry", false));

        // Moving lastEventTime 61 seconds back lets the next change report. A third change, right
        // after it, is held back again.
        field(receiver, ReferrerReceiver.class, "lastEventTime", System.currentTimeMillis() - 61000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> reports("retry", false) > before);
        settle();
        long after = reports("retry", false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(after, reports("retry", false));
    }

    @Test
    public void keywordsAreFetchedAndTheirChannelIsTaken() throws Exception {
        // checkCount is set to -1 before the receiver registers, and then a keyword fetch is
        // triggered.
        field(null, ChannelReceiver.class, "checkCount", -1);
        ChannelReceiver.register();
        KeywordStore.triggerExternalSchedule();
        await(() -> "store_b".equals(AppHelper.getChannel()));
        assertEquals("dark", KeywordStore.getKeyword("theme", ""));
        // The fetched keywords are exactly these two, and the "channel" one becomes the app's
        // channel.
        assertEquals(Map.of("channel", "store_b", "theme", "dark"), KeywordStore.getAllKeywords());
    }

    @Test
    public void thirdPartyIdIsPolledOnceThenReported() throws Exception {
        // The third-party id report was already sent during start. Starting the prefs watcher
        // again adds no second report.
        await(() -> reports("shumeng", true) > 0);
        long reported = reports("shumeng", true);
        ActionManager.getInstance().startPrefsWatcher();
        settle();
        assertEquals(reported, reports("shumeng", true));

        Map<String, String> ids = new HashMap<>();
        // getThirdIds fills the map with the same non-empty id that ThirdIds returns.
        new DeviceInfoProvider().getThirdIds(ids);
        assertEquals(ThirdIds.getId(app), ids.get("shumeng_id"));
        assertFalse(ids.get("shumeng_id").isEmpty());
    }

    @Test
    public void idDataIsCachedFor15Seconds() throws Exception {
        DeviceIdCache cache = new DeviceIdCache();
        byte[] data = cache.getData();
        // Within the window the same array instance comes back. After loadedAt is moved 16 seconds
        // back, a new one is loaded.
        assertSame(data, cache.getData());
        field(cache, DeviceIdCache.class, "loadedAt", System.currentTimeMillis() - 16000);
        assertNotSame(data, cache.getData());
        assertEquals("", cache.getId());
    }
}
