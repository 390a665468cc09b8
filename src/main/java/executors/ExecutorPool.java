/*
 * Sends background work to one of four fixed-size thread pools chosen by a numeric priority, and
 * main-thread work to a Handler on the main looper. Every pool gets daemon threads named after it,
 * an unbounded queue and a thirty-second idle timeout. Once shutDown is true, execute drops new
 * tasks silently; post and postDelayed do not check it.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// The app's executor (AppExecutors.instance): four background pools picked by priority, and the main thread
public final class ExecutorPool {
    public final AtomicBoolean shutDown = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ThreadPoolExecutor primaryExecutor = newPool("app-primary", 2, Thread.NORM_PRIORITY);
    public final ThreadPoolExecutor secondaryExecutor = newPool("app-secondary", 2, Thread.NORM_PRIORITY);
    public final ThreadPoolExecutor tertiaryExecutor = newPool("app-tertiary", 1, Thread.NORM_PRIORITY - 1);
    public final ThreadPoolExecutor quaternaryExecutor = newPool("app-quaternary", 1, Thread.MIN_PRIORITY);

    private static ThreadPoolExecutor newPool(String name, int threads, int priority) {
        AtomicInteger count = new AtomicInteger();
        // Core and maximum size are equal and the queue is unbounded, so a pool never grows past
        // its thread count; extra tasks wait in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        });
        // Lets even core threads end after thirty idle seconds, so an unused pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    // Runs the task in the background; a lower priority number is a more urgent pool
    public final void execute(Runnable runnable, int priority) {
        if (shutDown.get()) return;
        // Priority 2 or less goes to primary, 3 to 5 to secondary, 6 to 8 to tertiary, and above 8
        // to quaternary. For example, 7 lands on the single-thread tertiary pool.
        ThreadPoolExecutor pool = priority <= 2 ? primaryExecutor : priority <= 5 ? secondaryExecutor
                : priority <= 8 ? tertiaryExecutor : quaternaryExecutor;
        pool.execute(runnable);
    }

    public final void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Waits up to timeoutMs for queued tasks to finish and then interrupts the rest. If the wait
     * itself is interrupted, it also force-stops the pool and restores the interrupt flag.
     */
    public static void shutdownExecutor(ThreadPoolExecutor executor, long timeoutMs) {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS)) executor.shutdownNow();
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
