package util;

import android.os.Handler;
import android.os.Looper;

/** Runs listener work on the main thread, where views may be touched. */
public final class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    /** Runs now when already on the main thread, else posts to it. */
    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /** Always posts to the main thread, to run after the current work. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
