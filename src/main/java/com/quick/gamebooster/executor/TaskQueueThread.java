package com.quick.gamebooster.executor;

import com.quick.gamebooster.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@code TaskQueueThread} takes tasks from its queue and runs them on this
 * thread
 * 
 * you should start this thread by yourself
 * 
 *
 */
public class TaskQueueThread extends Thread {

    private BlockingQueue taskQueue = new LinkedBlockingQueue();

    public TaskQueueThread() {
        super();
    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    /**
     * Queues a task for this thread. Any object that is not a Runnable ends the loop once taken.
     */
    public void addTask(Object task) {
        taskQueue.add(task);
    }

    @Override
    public void run() {
        while (true) {
            Object task;
            try {
                // Blocks until an item arrives. Tasks run one at a time, in queue order, on this
                // thread.
                task = taskQueue.take();
                // Any non-Runnable item stops the loop, and items queued after it never run. A
                // task that throws an unchecked exception also ends the thread, since only
                // InterruptedException is caught.
                if (task instanceof Runnable) {
                    ((Runnable) task).run();
                } else {
                // any other object ends the loop
                	break;
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting is logged and the loop continues, so interruption
                // alone does not stop the thread.
                Logger.logDebug("error",e.getStackTrace().toString());
            }
        }
    }

}
