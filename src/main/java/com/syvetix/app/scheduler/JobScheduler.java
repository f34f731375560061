/*
 * Runs delayed and repeating tasks either on the main thread through a Handler or on a two-thread
 * daemon pool, and returns an integer id used to cancel them. Each task is recorded in the jobs
 * map under its id before it is posted. Every wrapper checks that map before running, so removeJob
 * works even when a callback is already queued. One-shot wrappers delete their own entry as they
 * start, and loop entries stay until removed.
 */
package com.syvetix.app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单的任务调度器：主线程任务由主线程 Handler 执行，子线程任务由线程池执行。
 * 一次性任务执行时即移除；循环任务一直执行到 removeJob / removeAllJobs。时间单位为毫秒。
 */
public class JobScheduler implements Scheduler {

    private static JobScheduler instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads, so pending async jobs never keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "JobScheduler");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Ids start at 1 and grow by one with each add.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * 等待执行或循环中的任务
     */
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();

    private JobScheduler() {
    }

    public static synchronized JobScheduler getInstance() {
        if (instance == null) {
            instance = new JobScheduler();
        }
        return instance;
    }

    @Override
    public synchronized int addJob(int delayedTime, Runnable job) {
        int id = nextId.getAndIncrement();
        Job j = new Job();
        // remove returns null once removeJob has run, so a callback that was already dequeued does
        // nothing.
        j.runnable = () -> {
            if (jobs.remove(id) != null) {
                job.run();
            }
        };
        jobs.put(id, j);
        mainHandler.postDelayed(j.runnable, delayedTime);
        return id;
    }

    @Override
    public synchronized int addJobAsync(int delayedTime, Runnable job) {
        int id = nextId.getAndIncrement();
        Job j = new Job();
        // Recorded before scheduling because with a delay of 0 the pool could start the task
        // before a later put, and the remove check would then skip it.
        jobs.put(id, j);
        j.future = executor.schedule(() -> {
            if (jobs.remove(id) != null) {
                job.run();
            }
        }, delayedTime, TimeUnit.MILLISECONDS);
        return id;
    }

    @Override
    public synchronized int addLoopJob(int delayedTime, int period, Runnable job) {
        int id = nextId.getAndIncrement();
        Job j = new Job();
        j.runnable = new Runnable() {
            @Override
            public void run() {
                if (!jobs.containsKey(id)) {
                    return;
                }
                job.run();
                // The job may have removed itself while running.
                if (jobs.containsKey(id)) {
                    // The next run is posted only after this one ends, so period is the gap
                    // between runs, unlike in the fixed-rate async loop.
                    mainHandler.postDelayed(this, period);
                }
            }
        };
        jobs.put(id, j);
        mainHandler.postDelayed(j.runnable, delayedTime);
        return id;
    }

    @Override
    public synchronized int addLoopJobAsync(int delayedTime, int period, Runnable job) {
        int id = nextId.getAndIncrement();
        Job j = new Job();
        jobs.put(id, j);
        // Fixed rate counts from each start. A run longer than period delays the next one instead
        // of overlapping it, and an exception thrown by job stops all further runs.
        j.future = executor.scheduleAtFixedRate(() -> {
            if (jobs.containsKey(id)) {
                job.run();
            }
        }, delayedTime, period, TimeUnit.MILLISECONDS);
        return id;
    }

    @Override
    public int addLoopJob(int period, Runnable job) {
        return addLoopJob(0, period, job);
    }

    @Override
    public int addLoopJobAsync(int period, Runnable job) {
        return addLoopJobAsync(0, period, job);
    }

    @Override
    public synchronized void removeJob(int jobId) {
        Job j = jobs.remove(jobId);
        if (j == null) {
            return;
        }
        if (j.runnable != null) {
            mainHandler.removeCallbacks(j.runnable);
        }
        if (j.future != null) {
            // false lets a run already in progress finish; its map entry is gone, so no later run
            // starts.
            j.future.cancel(false);
        }
    }

    @Override
    public boolean hasJob(int jobId) {
        return jobs.containsKey(jobId);
    }

    @Override
    public synchronized void removeAllJobs() {
        // Iterates over a copy of the ids because removeJob changes the map.
        for (Integer id : new ArrayList<>(jobs.keySet())) {
            removeJob(id);
        }
    }

    /**
     * 主线程任务记录 runnable（用于 removeCallbacks），子线程任务记录 future（用于 cancel）
     */
    private static class Job {
        Runnable runnable;
        Future<?> future;
    }
}
