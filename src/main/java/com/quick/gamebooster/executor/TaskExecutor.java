package com.quick.gamebooster.executor;

/**
 * Provide delegation methods for calling delegate executor
 * 
 * The current used underlying delegate executor is {@link TaskThreadPool}
 */
public class TaskExecutor {

    private static volatile TaskThreadPool executor = null;

    /**
     * Creates the shared pool on first use. The second null check inside the lock keeps two racing
     * threads from both creating one.
     */
    private static TaskThreadPool getExecutor() {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = new TaskThreadPool(4, 8, 2);
                }
            }
        }

        return executor;
    }

    /**
     * Every method delegates to the one shared pool, so tasks from all callers share its threads.
     */
    public static void run(Runnable task) {
        getExecutor().executeTask(task);
    }

    public static void schedule(long delay, Runnable task) {
        getExecutor().scheduleTask(delay, task);
    }

    /**
     * Schedule the task at a fixed rate, regardless of how long each run takes.
     * 
     * @param delay the time to delay first execution
     * @param period the period between successive executions
     * @param task the task to execute
     */
    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long delay,
            long period, Runnable task) {
        getExecutor().scheduleTaskAtFixedRateIgnoringTaskRunningTime(delay, period, task);
    }

    /**
     * Remove the scheduled {@code task}
     *
     * @param task the task to be removed
     * @return true if the task is removed successfully; otherwise false
     */
    public static boolean removeScheduledTask(Runnable task) {
        return getExecutor().removeScheduledTask(task);
    }

    public static void scheduleTaskOnUiThread(long delay, Runnable task) {
        getExecutor().scheduleTaskOnUiThread(delay, task);
    }

    public static void runOnUiThread(Runnable task) {
        getExecutor().runTaskOnUiThread(task);
    }

}
