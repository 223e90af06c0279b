// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named after the given name. */
public class DaemonThreadFactory implements ThreadFactory {
    private final String fName;
    private final AtomicInteger fCount = new AtomicInteger();

    public DaemonThreadFactory(String name) {
        fName = name;
    }

    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, fName + "-" + fCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
