/*
 * Keeps two static registries: the names of cloud modules, and per module name the listeners that
 * notifyListeners calls, on the caller's thread, with that module's changed values.
 */
package ms.da;

import android.app.Application;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The cloud modules the app's code fetches, and who hears of their changed values.
 */
public class AppHelper {
    public interface Listener {
        void onEvent(String addon, Map<String, String> params);
    }

    /**
     * Adding a name twice keeps one copy.
     */
    private static final Set<String> cloudKeys = new CopyOnWriteArraySet<>();
    private static final ConcurrentHashMap<String, Set<Listener>> listeners = new ConcurrentHashMap<>();

    public static void setCloudKeys(String... keys) {
        Collections.addAll(cloudKeys, keys);
    }

    /**
     * Returns the live set itself, not a copy, so callers see later additions and can change it.
     */
    public static Set<String> getCloudKeys() {
        return cloudKeys;
    }

    public static void addListener(Listener listener, String... keys) {
        for (String key : keys) {
            // putIfAbsent then get makes concurrent callers for one key share a single set.
            listeners.putIfAbsent(key, new CopyOnWriteArraySet<Listener>());
            listeners.get(key).add(listener);
        }
    }

    /** Called by a sync that brought new values for the module. */
    public static void notifyListeners(String module, Map<String, String> changed) {
        Set<Listener> set = listeners.get(module);
        if (set != null) {
            // Listeners run in the order first added; iteration is over a snapshot, so one added
            // during this loop waits for the next notify.
            for (Listener listener : set) {
                listener.onEvent(module, changed);
            }
        }
    }

    public static Application getApplication() {
        return ms.app.AppHelper.getApplication();
    }
}
