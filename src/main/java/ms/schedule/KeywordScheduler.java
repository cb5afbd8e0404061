/*
 * Either runs a fetch at once on a single-thread executor or schedules an android-job job that
 * later calls the same fetch; fetch sends a GET for the app id and source, replaces the stored
 * keywords with the server's JSON object, then broadcasts to the app's own package. Config and
 * executor can be swapped at any time through their setters.
 */
package ms.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.json.JSONObject;
import org.teltabex.xut.KeywordStore;
import org.zeus.RequestExecutor;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ms.app.AppHelper;
import ms.config.ClientConfig;
import ms.request.RequestTask;
import ms.response.ResponseParser;

/**
 * Fetches the app's keywords from the keyword server, keeps them in "loki_kws_pref" and announces
 * them with the KeywordStore.APP_UUID broadcast. A schedule time of 0 fetches at once; a later one
 * is an android-job job.
 */
public class KeywordScheduler {
    private static final String TAG = "kw_fetch";
    private static final KeywordScheduler instance = new KeywordScheduler();
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ClientConfig config;
    /**
     * Guarded by synchronized(this), so the job creator is added only once per process.
     */
    private boolean jobCreatorAdded;

    public static KeywordScheduler getInstance() {
        return instance;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setConfig(ClientConfig config) {
        this.config = config;
    }

    public void schedule(String source, PersistableBundleCompat options) {
        // A missing, zero or negative time runs now; only a positive one schedules a job.
        long time = options.getLong("schedule_time_l", 0L);
        if (time <= 0) {
            executor.execute(() -> fetch(source));
            return;
        }
        synchronized (this) {
            if (!jobCreatorAdded) {
                // The creator answers only the "kw_fetch" tag and returns null for any other.
                JobManager.create(AppHelper.getContext()).addJobCreator(tag -> TAG.equals(tag) ? new FetchJob() : null);
                jobCreatorAdded = true;
            }
        }
        // setUpdateCurrent replaces a pending job of the same tag, so only the latest schedule
        // stays; the job reads its source from the options' "from_source_s" extra, not from the
        // source argument.
        new JobRequest.Builder(TAG).setExact(time).setExtras(options).setUpdateCurrent(true).build().schedule();
    }

    void fetch(String source) {
        Context context = AppHelper.getContext();
        ClientConfig current = config;
        // With no config set, the app id comes from ms.app.AppHelper.
        String appId = current != null ? current.getAppId() : AppHelper.getAppId();
        RequestTask request = new RequestTask() {
            @Override
            public String getPath() {
                // Both values are URL-encoded: app id "a b" and source "boot" give
                // "keywords?app=a%20b&src=boot".
                return "keywords?app=" + Uri.encode(appId) + "&src=" + Uri.encode(source);
            }
        };
        try {
            JSONObject keywords = (JSONObject) new RequestExecutor(context, request, new ResponseParser() {
                @Override
                public Object parse(String body) throws Exception {
                    return new JSONObject(body);
                }
            }).execute().data;
            // clear takes effect only at commit, so a failure before then keeps the old keywords;
            // keys absent from the answer are removed.
            SharedPreferences.Editor editor = context.getSharedPreferences("loki_kws_pref", Context.MODE_PRIVATE).edit().clear();
            for (Iterator<String> keys = keywords.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, keywords.getString(key));
            }
            // commit writes synchronously, so broadcast receivers read the new values.
            editor.commit();
            context.sendBroadcast(new Intent(KeywordStore.APP_UUID).setPackage(context.getPackageName()));
        } catch (Exception ignored) {
        }
    }

    static class FetchJob extends Job {
        @Override
        protected Result onRunJob(Params params) {
            instance.fetch(params.getExtras().getString("from_source_s", TAG));
            // SUCCESS is returned even when fetch failed, since fetch swallows its errors.
            return Result.SUCCESS;
        }
    }
}
