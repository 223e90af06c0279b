/*
 * Shuts down the given executor service when any global event reaches this listener, whatever its
 * name; queued tasks may still finish, but no new ones are accepted.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.util.event.GlobalEventListener;

import java.util.concurrent.ExecutorService;

public class GlobalShutdownEventListener implements GlobalEventListener {
    private ExecutorService fExecutorService;

    public GlobalShutdownEventListener(ExecutorService executorService) {
        fExecutorService = executorService;
    }

    /**
     * @see com.mathworks.util.event.GlobalEventListener#actionPerformed(java.lang.String)
     */
    public void actionPerformed(String name) {
        fExecutorService.shutdown();
    }
}
