/*
 * Queues runnables on the main looper through one Handler shared by every caller; execute and post
 * behave the same.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/** Runs listener work on the main thread, where views may be touched. */
public final class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    /**
     * Posts to the main thread even from it, so listeners run after the caller's work, as the
     * manager's callers expect of work handed on asynchronously.
     */
    public static void execute(Runnable task) {
        post(task);
    }

    /** Always posts to the main thread, to run after the current work. */
    public static void post(Runnable task) {
        // Handler.post appends to the main looper's queue, so tasks run in the order they were
        // posted.
        MAIN.post(task);
    }
}
