/*
 * Connects one CrashListener to crash handling. onCrash lets the listener run onPreCrash and
 * always returns CONTINUE, and collect records what onCrashCaught returned under
 * "listener_caught". Registering again replaces the listener, and with none registered both steps
 * do nothing else.
 */
package ms.collector;

import org.zalronor.crash.CrashCollector;
import org.zalronor.crash.CrashListener;
import org.zalronor.crash.CrashReport;

/** Calls the registered CrashListener when a crash is handled, and reports what it answered. */
public class CrashListenerCollector extends CrashCollector {
    private volatile CrashListener listener;

    public void registerListener(CrashListener listener) {
        this.listener = listener;
    }

    public CrashListener getListener() {
        return listener;
    }

    @Override
    public CrashAction onCrash(Thread thread, Throwable throwable) {
        // The listener is read once into a local, so a concurrent registration cannot swap it
        // between the null check and the call.
        CrashListener current = listener;
        if (current != null) {
            current.onPreCrash();
        }
        return CrashAction.CONTINUE;
    }

    @Override
    public void collect(CrashReport report, Thread thread, Throwable throwable) {
        CrashListener current = listener;
        if (current != null) {
            report.getReportSender().putString("listener_caught", String.valueOf(current.onCrashCaught(thread, throwable)));
        }
    }
}
