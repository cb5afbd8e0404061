/*
 * Turns cloud-config outcomes into Bundles and logs them as app events under one fixed event id
 * through EventLogger. recordKey only writes the key to the verbose log.
 */
package app.support;

import android.os.Bundle;
import android.util.Log;

import app.sync.CacheEntryTask;
import ms.core.EventLogger;

/** Records the cloud config's own events as app events. */
public class FlagStore {
    static final int EVENT_CLOUD = 67240001;

    public static void recordKey(String key) {
        Log.v("FlagStore", key);
    }

    public static void record(Bundle event) {
        EventLogger.getInstance().logEvent(EVENT_CLOUD, event);
    }

    public static void report(CacheEntryTask.Payload payload, int result) {
        Bundle event = new Bundle();
        event.putString("action_s", "C_RP");
        event.putString("flag_s", payload.getTick().name());
        // CacheEntryTask.start passes the number of changed values here, or -1 when the sync
        // threw.
        event.putLong("result_l", result);
        record(event);
    }
}
