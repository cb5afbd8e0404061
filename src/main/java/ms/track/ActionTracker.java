/*
 * Logs each tracked action as one EventLogger event numbered EVENT_ACTION; action "open" gives the
 * value {"action_s":"open"}.
 */
package ms.track;

import android.content.Context;
import android.os.Bundle;

import ms.core.EventLogger;

/** Records the app's actions as app events. */
public class ActionTracker {
    static final int EVENT_ACTION = 67240002;

    public static void track(Context context, String action) {
        Bundle event = new Bundle();
        event.putString("action_s", action);
        EventLogger.getInstance().logEvent(EVENT_ACTION, event);
    }
}
