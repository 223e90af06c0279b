/*
 * Runs callbacks on one daemon worker thread after making sure the Connector is running and the
 * message, editor-data and clipboard services have been requested. Because the executor has a
 * single thread, runnables run one at a time in the order they were submitted, and each repeats
 * the initialization check first. On shutdown the executor stops taking new work.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.MatlabRunnableRequest;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs work on a background thread once the Connector services
 * have been started.
 */
public final class ConnectorFactory {
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor(ConnectorFactory.class.getSimpleName());

    static {
        GlobalEventManager.addListener("shutdown", new GlobalEventListener(){
            @Override
            public void actionPerformed(final String s) {
                // `shutdown` does not cancel tasks that are already queued; they still run.
                sExecutorService.shutdown();
            }
        });
    }

    /**
     * Submits the given Runnable to a worker thread. The
     * runnable will execute only after initializing connector
     * services.
     *
     * @param runnable
     */
    public static void runWhenReady(final Runnable runnable) {
        sExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An initialization failure is only logged. The runnable still runs, so it has
                    // to cope with services that did not start.
                    initialize();
                } catch (Exception e) {
                    Log.logException(e);
                }
                runnable.run();
            }
        });
    }

    private static void initialize() throws Exception {

        // Checked on every task. When the connector is already running, the start request is
        // skipped and only the service lookups below run.
        if(!Connector.isRunning()) {
            // The start request is queued on the MVM context executor in IDLE dequeue mode,
            // instead of being run on this worker thread.
            MatlabRunnableRequest request =
                    new MatlabRunnableRequest(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Connector.ensureServiceOn();
                            } catch (Exception e) {
                                Log.logException(e);
                            }
                        }
                    });

            Future<?> submissionFuture = MvmContext.get().getExecutor().submit(request,
                    DequeueMode.IDLE);

            // Blocks the worker thread until the queued request has run. A failure inside it is
            // logged there, so `get` can return normally even when the start failed.
            submissionFuture.get(); // wait until the connector has been started
        }

        // The return values are discarded. These calls run after the connector check so that they
        // reach a connector that has been started.
        MessageServiceFactory.getMessageService();
        EditorDataServiceManager.getInstance().initialize();
        ConnectorClipboardService.getInstance();
    }
}
