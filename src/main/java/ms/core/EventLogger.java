/*
 * Turns an event number and a Bundle of parameters into one AppEvent stamped with the app's
 * version and channel, and saves it to EventStore as a one-item list; logError only writes to the
 * system log.
 */
package ms.core;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;
import org.zenlatec.analytics.Analytics;
import org.zenlatec.analytics.biz.core.domain.AppEvent;

import java.util.Collections;

import app.storage.EventStore;
import ms.app.AppHelper;

/** The app's own events: each is stored through EventStore as a "StarkSDK" event. */
public class EventLogger {
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    /** Store errors are only logged: storing them could fail the same way again. */
    public static void logError(int code) {
        Log.e("EventLogger", "event store error " + code);
    }

    /**
     * Synchronized on the single shared instance, so concurrent callers build and save events one
     * at a time.
     */
    public synchronized void logEvent(int eventName, Bundle params) {
        JSONObject value = new JSONObject();
        // A null Bundle gives the value "{}".
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    // wrap turns Bundle values into JSON types, a null becoming JSON null; a key
                    // whose put fails is dropped and the rest kept.
                    value.put(key, JSONObject.wrap(params.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        AppEvent event = new AppEvent();
        event.setEventName(eventName);
        event.setEventValue(value.toString());
        event.setTime(System.currentTimeMillis());
        event.setModuleName("StarkSDK");
        // The ordinal is stored, so reordering UploadType changes saved values.
        event.setUploadType(Analytics.UploadType.AUTO.ordinal());
        event.setVersionCode(AppHelper.getVersionCode());
        event.setVersionName(AppHelper.getVersionName());
        event.setChannel(AppHelper.getChannel());
        EventStore.getInstance().saveEventList(Collections.singletonList(event));
    }
}
