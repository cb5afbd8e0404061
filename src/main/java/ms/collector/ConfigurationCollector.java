/*
 * Adds the app's current Configuration, as its toString() text, under "configuration" in a crash
 * report. It is read at collect time, so it reflects rotation or locale changes made before the
 * crash.
 */
package ms.collector;

import android.app.Application;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The app's current configuration: locale, orientation, screen size and so on. */
public class ConfigurationCollector extends CrashCollector {
    private final Application application;

    public ConfigurationCollector(Application application) {
        this.application = application;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        report.getReportSender().putString("configuration", application.getResources().getConfiguration().toString());
    }
}
