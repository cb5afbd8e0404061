/*
 * POSTs the describe body plus action and online flag to "activation/report" and reads the
 * answer's "activated" boolean; on a positive answer while not yet activated it saves two Prefs
 * values and broadcasts to the app's own package. StartupTask reuses describe for its body.
 */
package ms.task;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.teltabex.xrg.receiver.ActivateReceiver;
import org.zeus.RequestExecutor;

import java.util.HashMap;
import java.util.Map;

import ms.activation.ActivationSdk;
import ms.app.AppHelper;
import ms.config.ClientConfig;
import ms.deviceid.DeviceIdStore;
import ms.prefs.Prefs;
import ms.request.RequestTask;
import ms.response.ResponseParser;

/**
 * Sends an action report to the activation server; the answer tells whether the app is activated,
 * which is recorded once and announced to the ActivateReceiver.
 */
public class ReportTask extends RequestTask implements Runnable {
    private final String action;
    private final boolean online;

    public ReportTask(String action, boolean online) {
        this.action = action;
        this.online = online;
    }

    @Override
    public String getPath() {
        return "activation/report";
    }

    @Override
    public String getBody() {
        try {
            return describe().put("action", action).put("online", online).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app as the activation server sees it. */
    static JSONObject describe() throws Exception {
        Context context = AppHelper.getContext();
        // DeviceIdStore makes and saves the device id on first use, so later reports send the same
        // one.
        JSONObject body = new JSONObject().put("device_id", DeviceIdStore.getDeviceId(context))
                .put("channel", AppHelper.getChannel()).put("version", AppHelper.getVersionCode());
        ActivationSdk sdk = ActivationSdk.getInstance();
        // Without an ActivationSdk instance or config, the body holds only device_id, channel and
        // version; with one it also gets app_id, pad, ip and whatever ids the config puts into the
        // map.
        ClientConfig config = sdk == null ? null : sdk.getConfig();
        if (config != null) {
            Map<String, String> ids = new HashMap<>();
            config.getThirdIds(ids);
            body.put("app_id", config.getAppId()).put("pad", config.isPad()).put("ip", config.getFakeIp())
                    .put("third_ids", new JSONObject(ids));
        }
        return body;
    }

    @Override
    public void run() {
        try {
            Boolean activated = (Boolean) new RequestExecutor(AppHelper.getContext(), this, new ResponseParser() {
                @Override
                public Object parse(String body) throws Exception {
                    // optBoolean gives false when the key is missing.
                    return new JSONObject(body).optBoolean("activated");
                }
            }).execute().data;
            // Only a true answer while AppHelper.isActivated() is false writes "activated" and
            // "act_stamp" and sends the broadcast; any error leaves both unchanged and is
            // swallowed.
            if (activated && !AppHelper.isActivated()) {
                Prefs.putLong("activated", 1L);
                Prefs.putLong("act_stamp", AppHelper.getCurrentStamp());
                Context context = AppHelper.getContext();
                context.sendBroadcast(new Intent(ActivateReceiver.ACTION_ACTIVATED).setPackage(context.getPackageName()));
            }
        } catch (Exception ignored) {
        }
    }
}
