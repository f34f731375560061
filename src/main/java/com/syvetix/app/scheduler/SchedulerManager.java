/*
 * Static entry point returning the Scheduler that JobScheduler.getInstance() yields.
 */
package com.syvetix.app.scheduler;

/**
 * Scheduler获取入口
 */

public class SchedulerManager {

    /**
     * 获取一个简单的任务调度器
     */
    public static Scheduler getScheduler() {
        return JobScheduler.getInstance();
    }


}
