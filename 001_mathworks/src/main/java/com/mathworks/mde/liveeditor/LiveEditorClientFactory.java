/*
 * Supplies Live Editor clients and can keep one pre-built so that opening an editor does not wait
 * for construction. init schedules the first client on the Swing event thread. Once that task has
 * started, each cached request takes the ready client and at once queues the next build on a
 * single daemon background thread. Without caching, or before the first task runs, each request
 * builds a client directly. dispose runs on shutdown or when caching is turned off; it disposes a
 * finished spare client or cancels a pending build.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class LiveEditorClientFactory {
    // Allow for only one background thread that creates clients
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("LiveEditorClientFactory");
    private static Future<LiveEditorClient> sLiveEditorClientFuture = null;
    /**
     * Stays off until setCachingEnabled(true) is called; init does nothing while it is false.
     */
    private static boolean sCachingEnabled = false;
    // Has client begun creation yet
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);

    static {
        // Clean up when we shut down.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(final String event) {
                dispose();
            }
        });
    }

    public static synchronized void setCachingEnabled(boolean enabled) {
        sCachingEnabled = enabled;
        if (!sCachingEnabled) {
            dispose();
        }
    }

    public static boolean isCachingEnabled() {
        return sCachingEnabled;
    }

    public static synchronized void init() {
        if (!isCachingEnabled()) return;
        if (sLiveEditorClientFuture == null) {
            sLiveEditorClientFuture = createFutureAndInvokeLater();
        }
    }

    public static LiveEditorClient getLiveEditorClient(AbstractDocumentBackingStore documentBackingStore) throws Exception {
        LiveEditorClient client;

        if (isCachingEnabled() && sInitialized.get()) {
            client = getCachedLiveEditorClient();
        } else {
            client = createLiveEditorClient();
        }
        // Both paths give a client with no backing store, so the caller's store is attached here.
        client.initializeWithBackingStore(documentBackingStore);
        return client;
    }

    private static synchronized LiveEditorClient getCachedLiveEditorClient() {
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient must be retrieved on EDT.";

        LiveEditorClient client = null;
        try {
            // Blocks until the spare build finishes. After dispose the future is null, so a fresh
            // build is submitted and waited on. Failures are logged and yield null.
            if (sLiveEditorClientFuture != null) {
                client = sLiveEditorClientFuture.get();
            } else {
                client = createFuture().get();
            }
        } catch (InterruptedException | ExecutionException  e) {
            Log.logException(e);
        }
        // The client being returned now belongs to the caller. A new spare is started so the next
        // request finds one ready or in progress.
        sLiveEditorClientFuture = createFuture();

        return client;
    }

    private static Future<LiveEditorClient> createFuture() {
        return sExecutorService.submit(new Callable<LiveEditorClient>() {

            @Override
            public LiveEditorClient call() {
                try {
                    return createLiveEditorClient();
                } catch (Exception e) {
                    Log.logException(e);
                }
                return null;
            }
        });
    }

    private static FutureTask<LiveEditorClient> createFutureAndInvokeLater() {
        FutureTask<LiveEditorClient> futureTask = new FutureTask<LiveEditorClient>(new Callable<LiveEditorClient>() {
            @Override
            public LiveEditorClient call() {
                try {
                    sInitialized.set(true);
                    return createLiveEditorClient();
                } catch (Exception e) {
                    Log.logException(e);
                }
                return null;
            }
        });
        // The first client is built on the event thread; later spares come from the background
        // executor.
        SwingUtilities.invokeLater(futureTask);
        return futureTask;
    }

    private static LiveEditorClient createLiveEditorClient() throws Exception {
        return new LiveEditorClient();
    }

    public static synchronized void dispose() {
        if (sLiveEditorClientFuture != null) {
            // Only the spare that has not been handed out is disposed or cancelled. Clients
            // already returned to callers are not touched.
            if (sLiveEditorClientFuture.isDone()) {
                try {
                    sLiveEditorClientFuture.get().dispose();
                } catch (Exception x) {
                    Log.logException(x);
                }
            } else {
                sLiveEditorClientFuture.cancel(true);
            }
            sLiveEditorClientFuture = null;
        }
    }
}
