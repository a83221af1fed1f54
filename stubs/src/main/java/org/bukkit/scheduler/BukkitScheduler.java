// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on one main server thread (a tick is 50 ms), and asynchronous ones on other threads.
 */
public class BukkitScheduler {
    private static final ThreadFactory DAEMON = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ExecutorService async = Executors.newCachedThreadPool(DAEMON);
    private final AtomicInteger pending = new AtomicInteger();

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0L);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        main.schedule(track(task), delay * 50L, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(track(task));
    }

    /** The host's part: runs the task on the main thread and waits for it. */
    public void runAndWait(Runnable task) throws InterruptedException, ExecutionException {
        main.submit(track(task)).get();
    }

    /** The host's part: waits until every task scheduled so far, and those they schedule, has run. */
    public void waitIdle() throws InterruptedException {
        while (pending.get() > 0) {
            Thread.sleep(10L);
        }
    }

    private Runnable track(Runnable task) {
        pending.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Ошибка в задаче", e);
            } finally {
                pending.decrementAndGet();
            }
        };
    }
}
