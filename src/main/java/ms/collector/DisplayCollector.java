/*
 * Adds the display metrics of the app's resources to a crash report under "display", for example
 * "1080x2340 density=2.75 dpi=440".
 */
package ms.collector;

import android.app.Application;
import android.util.DisplayMetrics;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The display's size and density. */
public class DisplayCollector extends CrashCollector {
    private final Application application;

    public DisplayCollector(Application application) {
        this.application = application;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        // Resource metrics can leave out system bars, so the pixel size may be smaller than the
        // physical screen.
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        report.getReportSender().putString("display", metrics.widthPixels + "x" + metrics.heightPixels
                + " density=" + metrics.density + " dpi=" + metrics.densityDpi);
    }
}
