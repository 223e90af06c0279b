// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutorServiceFactory {
    private ExecutorServiceFactory() {
    }

    /** A daemon executor that runs the task every period, the first time after one period. */
    public static ScheduledExecutorService createScheduledExecutorService(String name, Runnable task, long period,
                                                                          TimeUnit unit) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(name));
        service.scheduleWithFixedDelay(task, period, period, unit);
        return service;
    }
}
