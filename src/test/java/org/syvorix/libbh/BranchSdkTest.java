/*
 * Tests the BranchSdk wrapper around the Branch library. It covers the one-time custom_install
 * event, the request metadata, how the stored version code gates initSession, and the screen-on
 * receiver that re-inits. BranchSdk keeps its state in static fields, so set resets them to
 * imitate a new process. The install test relies on the event already logged by the app's start.
 */
package org.syvorix.libbh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.PrefHelper;
import io.branch.referral.util.BranchEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import ms.deviceid.DeviceIdStore;
import ms.property.PushProperties;

@RunWith(RobolectricTestRunner.class)
public class BranchSdkTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Sets a static field of BranchSdk, as a new process would find it; returns the old value. */
    private static Object set(String name, Object value) throws Exception {
        Field field = BranchSdk.class.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        // The old value is returned, so a test can read the current state while resetting it.
        field.set(null, value);
        return old;
    }

    private static int installs() {
        return Collections.frequency(BranchEvent.getLoggedEvents(), "custom_install");
    }

    @Test
    public void firstStartLogsCustomInstallOnceAcrossRestarts() {
        // After the start, the stored call counter is 1 and at least one custom_install event has
        // been logged. Calling onInitFinished and init again adds no event.
        assertEquals(1, PrefHelper.getInstance(app).getInteger("sp_k_call_f_ic", 0));
        int logged = installs();
        assertTrue(logged > 0);
        new BranchSdk.InitCallback(app).onInitFinished(new JSONObject(), null);
        BranchSdk.init(app);
        assertEquals(logged, installs());
    }

    @Test
    public void requestMetadataIsClientIdAndDeviceId() throws Exception {
        PushProperties.set(app, "_client_id", "cid");
        set("initState", 0);
        set("sessionTracked", true);
        BranchSdk.initSession(app, false);
        assertEquals("cid|" + DeviceIdStore.getDeviceId(app), Branch.getInstance().getRequestMetadata("$mixpanel_distinct_id"));
    }

    @Test
    public void versionChangeHoldsTheFilteredInitButNotTheUnfiltered() throws Exception {
        set("initState", 0);
        // A stored version of 99 does not match the app's version. After the filtered call
        // initState reads 1, and a second filtered call leaves it at 1.
        PrefHelper.getInstance(app).setLong("sp_k_bnc_f_init_vc", 99);
        BranchSdk.initSession(app, true);
        assertEquals(1, set("initState", 1));
        List<String> answered = new ArrayList<>();
        BranchSdk.initSessionWithListener(app, true, (params, error) -> answered.add("forced"));
        BranchSdk.initSession(app, true);
        assertEquals(1, set("initState", 1));
        // The unfiltered call stores the app's version, 1. The listener passed with true is never
        // answered, while the later one passed with false is.
        BranchSdk.initSession(app, false);
        assertEquals(1L, PrefHelper.getInstance(app).getLong("sp_k_bnc_f_init_vc"));
        BranchSdk.initSessionWithListener(app, false, (params, error) -> answered.add("after"));
        assertEquals(List.of("after"), answered);
    }

    private List<BroadcastReceiver> screenReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) {
                receivers.add(wrapper.broadcastReceiver);
            }
        }
        return receivers;
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOnReinitsAtMostFiveTimesFiveMinutesApart() throws Exception {
        // Receivers left by earlier inits are removed, so index 0 below is the one this init
        // registers.
        for (BroadcastReceiver receiver : screenReceivers()) {
            app.unregisterReceiver(receiver);
        }
        set("initState", 0);
        BranchSdk.initSession(app, true);
        BroadcastReceiver receiver = screenReceivers().get(0);
        Field last = receiver.getClass().getDeclaredField("lastTriggerTime");
        last.setAccessible(true);
        for (int i = 1; i <= 5; i++) {
            screenOn();
            // The second screen-on in each round comes within five minutes of the first and adds
            // nothing. Moving lastTriggerTime 300 seconds back lets the next round count.
            screenOn();
            assertEquals(i, PrefHelper.getInstance(app).getInteger("sp_k_bnc_osn_count", 0));
            last.set(receiver, System.currentTimeMillis() - 300 * 1000);
        }
        // After five re-inits, a sixth screen-on leaves the count at 5, and the receiver has
        // unregistered itself.
        screenOn();
        assertEquals(5, PrefHelper.getInstance(app).getInteger("sp_k_bnc_osn_count", 0));
        assertTrue(screenReceivers().isEmpty());

        set("initState", 0);
        // With the count already at 5, a new init registers no screen receiver.
        BranchSdk.initSession(app, true);
        assertFalse(screenReceivers().size() > 0);
    }
}
