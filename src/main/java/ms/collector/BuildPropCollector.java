/*
 * Adds a "build_prop" entry to a crash report, made of key=value lines for the device's brand,
 * manufacturer, model, device, fingerprint, OS release and SDK level.
 */
package ms.collector;

import android.os.Build;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The device's build properties. */
public class BuildPropCollector extends CrashCollector {
    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        String props = "brand=" + Build.BRAND + "\nmanufacturer=" + Build.MANUFACTURER + "\nmodel=" + Build.MODEL
                + "\ndevice=" + Build.DEVICE + "\nfingerprint=" + Build.FINGERPRINT
                + "\nrelease=" + Build.VERSION.RELEASE + "\nsdk=" + Build.VERSION.SDK_INT + "\n";
        report.getReportSender().putString("build_prop", props);
    }
}
