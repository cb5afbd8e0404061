/*
 * Keeps one client per application context, rebuilt when that context changes; tracking state goes
 * through PrefHelper's file, and request metadata stays in memory on the client.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in for the attribution service's client, which can't be had: the members BranchSdk calls.
 * A session init answers its listener at once with empty referring params; tracking state and
 * request metadata are kept where a caller can read them.
 */
public class Branch {
    private static Branch instance;
    private final Context context;
    private final JSONObject metadata = new JSONObject();

    private Branch(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /**
     * These three setters do nothing here, whereas the real client changes its logging, referrer
     * wait and device-id fetching.
     */
    public static void disableLogging() {
    }

    public static void setPlayStoreReferrerCheckTimeout(long timeout) {
    }

    public static void disableDeviceIDFetch(boolean disable) {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Branch(context);
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        return initSessionForced(listener);
    }

    public boolean initSessionForced(BranchReferralInitListener listener) {
        if (listener != null) {
            listener.onInitFinished(new JSONObject(), null);
        }
        return true;
    }

    public boolean isTrackingDisabled() {
        return PrefHelper.getInstance(context).getBool("bnc_tracking_state");
    }

    public void disableTracking(boolean disable) {
        PrefHelper.getInstance(context).setBool("bnc_tracking_state", disable);
    }

    public void setRequestMetadata(String key, String value) {
        try {
            metadata.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public String getRequestMetadata(String key) {
        return metadata.optString(key, null);
    }
}
