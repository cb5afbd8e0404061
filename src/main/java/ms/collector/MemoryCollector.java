/*
 * Adds the Java heap's maximum, total and free bytes, plus the native heap's allocated bytes, to a
 * crash report under "memory".
 */
package ms.collector;

import android.os.Debug;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The process's heap use. */
public class MemoryCollector extends CrashCollector {
    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        Runtime runtime = Runtime.getRuntime();
        // Total minus free gives the Java heap bytes in use.
        report.getReportSender().putString("memory", "max=" + runtime.maxMemory() + " total=" + runtime.totalMemory()
                + " free=" + runtime.freeMemory() + " native=" + Debug.getNativeHeapAllocatedSize());
    }
}
