// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** An executor with one daemon thread of the given name. */
    public static ExecutorService newSingleDaemonThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new DaemonThreadFactory(name));
    }
}
