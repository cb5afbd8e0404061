/*
 * Reads keyword values from the loki_kws_pref shared-preferences file and drives KeywordScheduler:
 * callers give it an executor and a config, and triggerExternalSchedule asks it for an immediate
 * run tagged from_external. Keyword lookups fall back to the given default when a key is absent.
 */
package org.teltabex.xut;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import ms.app.AppHelper;
import ms.config.ClientConfig;
import ms.schedule.KeywordScheduler;

import org.homeplanet.sharedpref.SharedPrefStore;

public class KeywordStore {
    public static final String APP_UUID = new String("YOUR_APP_UUID");

    public static String getKeyword(String key, String def) {
        return SharedPrefStore.getString(AppHelper.getContext(), "loki_kws_pref", key, def);
    }

    /**
     * 立即触发一次外部来源的调度
     */
    public static void triggerExternalSchedule() {
        // The bundle carries a schedule time of 0 and the source tag from_external; the same tag
        // is passed as the job key.
        PersistableBundleCompat options = new PersistableBundleCompat();
        options.putLong("schedule_time_l", 0L);
        options.putString("from_source_s", "from_external");
        KeywordScheduler.getInstance().schedule("from_external", options);
    }

    public static void setExecutor(ExecutorService executor) {
        KeywordScheduler.getInstance().setExecutor(executor);
    }

    public static void registerListener(ClientConfig listener) {
        KeywordScheduler.getInstance().setConfig(listener);
    }

    //read all keyword/value pair
    public static Map<String, ?> getAllKeywords(){
        // Returns every stored pair from the same file that getKeyword reads.
        return SharedPrefStore.getAll(AppHelper.getContext(), "loki_kws_pref");
    }

}
