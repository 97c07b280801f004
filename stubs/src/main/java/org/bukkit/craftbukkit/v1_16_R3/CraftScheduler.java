/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scheduler.BukkitWorker;

/** Sync tasks run on the main thread when their tick comes; async ones on worker threads. */
public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final List<BukkitWorker> workers = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private class Task implements BukkitTask, BukkitWorker {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long next;
        volatile boolean cancelled;
        volatile Thread thread;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.next = currentTick + Math.max(0, delay);
        }

        void run() {
            thread = Thread.currentThread();
            if (!sync) workers.add(this);
            try {
                runnable.run();
            } catch (Throwable t) {
                System.out.println("[WARNING] Task #" + id + " for " + (owner == null ? "the server" : owner.getName()) + " generated an exception");
                t.printStackTrace(System.out);
            } finally {
                workers.remove(this);
                thread = null;
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Thread getThread() {
            return thread;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    /** One tick of the main thread: runs each task whose tick has come. */
    void heartbeat() {
        long tick = ++currentTick;
        for (Task task : tasks) {
            if (task.cancelled || task.next > tick) continue;
            // A period of 0 runs the task only once here, whereas CraftBukkit turns a period of 0
            // into 1, so the task repeats every tick.
            if (task.period > 0) task.next = tick + task.period;
            else tasks.remove(task);
            if (task.sync) task.run();
            else async.execute(task::run);
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        Task task = new Task(plugin, runnable, sync, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) task.cancel();
        }
    }

    @Override
    public List<BukkitWorker> getActiveWorkers() {
        return new ArrayList<>(workers);
    }

    @Override
    public List<BukkitTask> getPendingTasks() {
        return new ArrayList<>(tasks);
    }
}
