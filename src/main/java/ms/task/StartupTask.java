/*
 * POSTs the describe body plus the current stamp to "activation/startup" and, once the answer
 * parses as JSON, saves the stamp as "startup_stamp"; any failure, a non-JSON answer included,
 * leaves it unsaved.
 */
package ms.task;

import org.json.JSONObject;
import org.zeus.RequestExecutor;

import ms.app.AppHelper;
import ms.prefs.Prefs;
import ms.request.RequestTask;
import ms.response.ResponseParser;

/** Sends the startup report of the installed build to the activation server, once per build. */
public class StartupTask extends RequestTask implements Runnable {
    @Override
    public String getPath() {
        return "activation/startup";
    }

    @Override
    public String getBody() {
        try {
            // describe supplies device id, channel, version and, when configured, the app's ids.
            return ReportTask.describe().put("stamp", AppHelper.getCurrentStamp()).toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void run() {
        try {
            new RequestExecutor(AppHelper.getContext(), this, new ResponseParser() {
                @Override
                public Object parse(String body) throws Exception {
                    return new JSONObject(body);
                }
            }).execute();
            Prefs.putLong("startup_stamp", AppHelper.getCurrentStamp());
        } catch (Exception ignored) {
        }
    }
}
