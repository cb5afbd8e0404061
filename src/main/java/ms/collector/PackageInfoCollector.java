/*
 * Adds the package name, then the version name, version code, first-install time and last-update
 * time read from PackageManager, to a crash report. The name is written before the lookup so it is
 * kept even if the lookup fails.
 */
package ms.collector;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

import ms.util.PackageUtils;

/** The package's name, version and install times. */
public class PackageInfoCollector extends CrashCollector {
    private final Application application;

    public PackageInfoCollector(Application application) {
        this.application = application;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        CrashReport.ReportSender sender = report.getReportSender();
        sender.putString("package", application.getPackageName());
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            sender.putString("version_name", info.versionName);
            sender.putString("version_code", String.valueOf(PackageUtils.getVersionCode(application)));
            sender.putString("first_install", String.valueOf(info.firstInstallTime));
            sender.putString("last_update", String.valueOf(info.lastUpdateTime));
        } catch (Exception e) {
            sender.putString("package_error", e.toString());
        }
    }
}
