/*
 * Provides a lazily created two-thread pool for background work, a lazily created main-looper
 * Handler for posting tasks to the UI thread, and a dp-to-pixel conversion.
 */
package app.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
    public static Handler mainHandler;
    public static Executor executor;

    public static synchronized Executor getExecutor() {
        if (ThreadUtils.executor == null) {
            ThreadUtils.executor = Executors.newFixedThreadPool(2);
        }
        return ThreadUtils.executor;
    }

    public static boolean postToMainThread(Runnable task) {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(task);
        // Returns true whatever Handler.post returned.
        return true;
    }

    public static boolean runInBackground(Runnable task) {
        ThreadUtils.getExecutor().execute(task);
        return true;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
