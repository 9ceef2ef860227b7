/*
 * Checks the two scheduling helpers. A delayed task that is removed in time must not fire while a
 * rescheduled copy still does, and a queue thread must run its Runnables in order and exit when it
 * takes the "stop" item.
 */
package com.quick.gamebooster.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /** Game protect cancels its pending quit this way when the player returns within 30 s. */
    @Test
    public void delayedTaskRemovedBeforeItIsDueNeverRuns() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Runnable quit = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        // Scheduled for 300 ms and then removed. The re-add at 100 ms is the only one that may
        // fire within the 600 ms sleep, so a count of 1 proves the first never ran.
        TaskExecutor.schedule(300, quit);
        assertTrue(TaskExecutor.removeScheduledTask(quit));
        TaskExecutor.schedule(100, quit);
        Thread.sleep(600);
        assertEquals(1, runs.get());
    }

    @Test
    public void queueThreadRunsItsTasksInOrderUntilAStopItem() throws Exception {
        final StringBuilder order = new StringBuilder();
        TaskQueueThread thread = new TaskQueueThread("queue");
        thread.start();
        thread.addTask((Runnable) () -> order.append("a"));
        thread.addTask((Runnable) () -> order.append("b"));
        // A non-Runnable "stop" item ends the thread's loop. The join waits at most 2 s, so a
        // thread that never stops fails on isAlive instead of hanging.
        thread.addTask("stop");
        thread.join(2000);
        assertEquals("ab", order.toString());
        assertFalse(thread.isAlive());
    }
}
