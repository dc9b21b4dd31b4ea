/*
 * Runs background tasks on up to three daemon threads fed from a priority queue, each task wrapped
 * with its priority and a sequence number that breaks ties. Core and maximum size are both three
 * and the queue is unbounded, so at most three tasks run at once and the rest wait in priority
 * order. shutdown drops the instance so the next getInstance builds a new pool.
 */
package com.caldario.mobilelib.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's pool for background work. Waiting tasks run by priority (higher first), then in the
 * order they came. After shutdown, getInstance() gives a fresh pool.
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 3;

    private static ThreadPoolManager instance;

    private final ThreadPoolExecutor executor;
    private final AtomicLong sequence = new AtomicLong();

    private ThreadPoolManager() {
        final AtomicInteger threadNumber = new AtomicInteger();
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Daemon threads do not keep the process alive; the numbers in the names count up
                // per pool.
                Thread thread = new Thread(r, "pool-worker-" + threadNumber.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even the three core threads end after 30 idle seconds; new ones are made when tasks
        // arrive.
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null || instance.executor.isShutdown()) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * Runs the task on the pool; among waiting tasks a higher priority goes first.
     */
    public void execute(Runnable task, int priority) {
        // The sequence number makes equal priorities run in arrival order, which the priority
        // queue alone would not keep.
        executor.execute(new PriorityTask(task, priority, sequence.getAndIncrement()));
    }

    /**
     * Stops taking tasks; the ones already given still run.
     */
    public void shutdown() {
        executor.shutdown();
        synchronized (ThreadPoolManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static final class PriorityTask implements Runnable, Comparable<PriorityTask> {
        final Runnable task;
        final int priority;
        final long order;

        PriorityTask(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                // Higher priority sorts first: priority 5 against 1 gives -1, so the 5 is taken
                // first, and with equal priorities, order 7 comes before order 9.
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
