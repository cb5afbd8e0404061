/*
 * Adds the data partition's available and total bytes, read through StatFs, to a crash report
 * under "disk" as "available=N total=N".
 */
package ms.collector;

import android.os.Environment;
import android.os.StatFs;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** Free and total space of the data partition. */
public class DiskCollector extends CrashCollector {
    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        report.getReportSender().putString("disk", "available=" + stat.getAvailableBytes() + " total=" + stat.getTotalBytes());
    }
}
