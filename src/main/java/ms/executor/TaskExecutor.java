package ms.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the push tasks one at a time off the caller's thread. */
public class TaskExecutor {
    /**
     * One thread, so tasks run in submission order and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
