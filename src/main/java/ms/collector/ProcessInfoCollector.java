/*
 * Adds the crashing process's name, pid, app uid and thread name to a crash report as four
 * strings, given to the report's sender when the crash engine calls collect.
 */
package ms.collector;

import android.app.Application;
import android.os.Process;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

import ms.util.DeviceIds;

/** The crashing process and thread. */
public class ProcessInfoCollector extends CrashCollector {
    /**
     * Source of the uid, through its ApplicationInfo.
     */
    private final Application application;

    public ProcessInfoCollector(Application application) {
        this.application = application;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        CrashReport.ReportSender sender = report.getReportSender();
        sender.putString("process", DeviceIds.getProcessName());
        sender.putString("pid", String.valueOf(Process.myPid()));
        sender.putString("uid", String.valueOf(application.getApplicationInfo().uid));
        // A null thread is sent as an empty name rather than left out.
        sender.putString("thread", thread == null ? "" : thread.getName());
    }
}
