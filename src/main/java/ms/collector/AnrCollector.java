/*
 * Adds an "anr" entry to a crash report. The entry has one "process: short message" line for each
 * process that ActivityManager reports as not responding, and crashed processes in error state are
 * skipped.
 */
package ms.collector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The processes of the app that are not responding or have crashed, as the system reports them. */
public class AnrCollector extends CrashCollector {
    private final Application application;

    public AnrCollector(Application application) {
        this.application = application;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager or any process in error state, the builder stays empty, so
        // the report still gets "anr" as an empty string.
        List<ActivityManager.ProcessErrorStateInfo> errors = manager == null ? null : manager.getProcessesInErrorState();
        StringBuilder anr = new StringBuilder();
        if (errors != null) {
            for (ActivityManager.ProcessErrorStateInfo info : errors) {
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    anr.append(info.processName).append(": ").append(info.shortMsg).append('\n');
                }
            }
        }
        report.getReportSender().putString("anr", anr.toString());
    }
}
