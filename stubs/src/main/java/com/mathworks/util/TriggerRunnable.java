// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A task that counts as finished when it calls trigger(), which may be long after run() returns. */
public abstract class TriggerRunnable implements Runnable {
    private final CountDownLatch fTriggered = new CountDownLatch(1);

    /** Marks the task finished and releases those that wait for it. */
    public void trigger() {
        fTriggered.countDown();
    }

    /** Waits up to the time for trigger(); true when it has been called. */
    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        return fTriggered.await(time, unit);
    }
}
