package com.syvetix.app.scheduler;

/**
 * Each add method returns an int job id for removeJob and hasJob. Loop jobs repeat until removed.
 * The two-argument loop forms run their first execution immediately instead of after a delay.
 */
public interface Scheduler {

    /**
     * 添加一个定时任务(主线程中执行)
     *
     * @param delayedTime 延迟执行的时间
     * @param job         任务
     */
    int addJob(int delayedTime, Runnable job);

    /**
     * 添加一个定时任务(子线程中执行)
     *
     * @param delayedTime 延迟执行的时间
     * @param job         任务
     */
    int addJobAsync(int delayedTime, Runnable job);

    /**
     * 添加一个永久循环执行的任务(主线程中执行)
     *
     * @param delayedTime 首次执行延迟的时间
     * @param period      任务的执行周期
     * @param job         任务
     */
    int addLoopJob(int delayedTime, int period, Runnable job);

    /**
     * 添加一个永久循环执行的任务(子线程中执行)
     *
     * @param delayedTime 首次执行延迟的时间
     * @param period      任务的执行周期
     * @param job         任务
     */
    int addLoopJobAsync(int delayedTime, int period, Runnable job);

    /**
     * 添加一个永久循环执行的任务(在主线程中立即执行首次任务)
     *
     * @param period  任务的执行周期
     * @param job     任务
     */
    int addLoopJob(int period, Runnable job);

    /**
     * 添加一个永久循环执行的任务(在子线程中立即执行首次任务)
     *
     * @param period  任务的执行周期
     * @param job     任务
     */
    int addLoopJobAsync(int period, Runnable job);

    /**
     * 移除一个任务
     *
     * @param jobId 任务的id
     */
    void removeJob(int jobId);

    /**
     * 判断一个任务是否存在
     *
     * @param jobId 任务的id
     */
    boolean hasJob(int jobId);


    /**
     * 移除所有的任务
     */
    void removeAllJobs();
}
