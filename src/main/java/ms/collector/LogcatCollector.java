/*
 * Runs logcat to dump its last 500 lines in threadtime format, with stderr merged in, and attaches
 * the process's output stream as "logcat". If the process cannot start, the error text goes in its
 * place.
 */
package ms.collector;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashReport;

/** The last logcat lines of the device. */
public class LogcatCollector extends CrashCollector {
    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        try {
            java.lang.Process process = new ProcessBuilder("logcat", "-d", "-v", "threadtime", "-t", "500")
                    .redirectErrorStream(true).start();
            report.getReportSender().putStream("logcat", process.getInputStream());
        } catch (Exception e) {
            report.getReportSender().putString("logcat", "logcat unavailable: " + e);
        }
    }
}
