package io.branch.referral.util;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the attribution service's event: logEvent records the name in getLoggedEvents. */
public class BranchEvent {
    private static final List<String> logged = new CopyOnWriteArrayList<>();
    private final String name;

    public BranchEvent(String name) {
        this.name = name;
    }

    /**
     * Only records the name; the library sends the event to its servers.
     */
    public boolean logEvent(Context context) {
        logged.add(name);
        return true;
    }

    public static List<String> getLoggedEvents() {
        return logged;
    }
}
