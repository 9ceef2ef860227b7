package com.quick.gamebooster.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker pool behind TaskExecutor: tasks run on named pool threads, delayed and repeating tasks on
 * a scheduler, and UI tasks on the main looper. Delays and periods are in milliseconds.
 */
public class TaskThreadPool {

    private final ThreadPoolExecutor workers;
    private final ScheduledThreadPoolExecutor scheduler;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, ScheduledFuture<?>> repeatingTasks = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    public TaskThreadPool(int corePoolSize, int maxPoolSize, int schedulerPoolSize) {
        workers = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(Thread.NORM_PRIORITY));
        scheduler = new ScheduledThreadPoolExecutor(schedulerPoolSize, new NamedThreadFactory(Thread.NORM_PRIORITY));
    }

    public void executeTask(Runnable task) {
        workers.execute(task);
    }

    public void scheduleTask(long delay, final Runnable task) {
        repeatingTasks.put(task, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                repeatingTasks.remove(task);
                task.run();
            }
        }, delay, TimeUnit.MILLISECONDS));
    }

    public void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long delay, long period, Runnable task) {
        repeatingTasks.put(task, scheduler.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS));
    }

    /**
     * Stops a delayed or repeating task and drops it from the UI queue; false when it was not
     * scheduled.
     */
    public boolean removeScheduledTask(Runnable task) {
        uiHandler.removeCallbacks(task);
        ScheduledFuture<?> future = repeatingTasks.remove(task);
        return future != null && future.cancel(false);
    }

    public void scheduleTaskOnUiThread(long delay, Runnable task) {
        uiHandler.postDelayed(task, delay);
    }

    public void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }
}
