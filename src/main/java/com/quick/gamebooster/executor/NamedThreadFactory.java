/*
 * Creates non-daemon threads with a fixed priority, named gamebooster-pool-N-thread-M. N counts
 * factories across all instances and M counts threads within one factory.
 */
package com.quick.gamebooster.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * This counter is static, so each new factory takes the next pool number; the second factory
     * created names its first thread gamebooster-pool-2-thread-1.
     */
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private int priority = Thread.NORM_PRIORITY;

    public NamedThreadFactory(int priority) {
        this.priority = priority;
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
        namePrefix = "gamebooster-pool-" + (poolCount.getAndIncrement())
                + "-thread-";
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(group, task, namePrefix
                + threadCount.getAndIncrement(), 0);
        // A new thread inherits daemon status from the thread that creates it, so this forces a
        // non-daemon thread whoever calls newThread.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        thread.setPriority(priority);
        return thread;
    }

}
