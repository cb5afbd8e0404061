/*
 * Adds the app label, channel id and client id to a crash report. The two ids come from an
 * InfoSource the caller supplies and are read through CrashReporter's safeGet helpers.
 */
package ms.collector;

import android.app.Application;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;
import org.zalronor.crash.CrashReporter;

/** The app's label, channel and client id. */
public class AppInfoCollector extends CrashCollector {
    /**
     * The ids are asked for when a report is collected, not when the collector is built, so they
     * reflect values current at crash time.
     */
    public interface InfoSource {
        String getChannelId();

        String getClientId();
    }

    private final Application application;
    private final InfoSource source;

    public AppInfoCollector(Application application, InfoSource source) {
        this.application = application;
        this.source = source;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        CrashReport.ReportSender sender = report.getReportSender();
        sender.putString("app_label", application.getApplicationInfo().loadLabel(application.getPackageManager()).toString());
        sender.putString("channel_id", CrashReporter.safeGetChannelId(source));
        sender.putString("client_id", CrashReporter.safeGetClientId(source));
    }
}
