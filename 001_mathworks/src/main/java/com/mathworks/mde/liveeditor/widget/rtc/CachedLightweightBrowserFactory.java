/*
 * Hands out Live Editor lightweight browsers and, while caching is on, keeps one spare browser
 * being built in the background. Each request takes the spare from the pending future, or builds a
 * browser on the calling thread when there is none, and then schedules the next spare on a single
 * daemon thread. The pending future is shared static state. It is changed only inside the
 * synchronized `createLightweightBrowser`, apart from the shutdown listener, which disposes a
 * finished spare or cancels one still being built.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mlwidgets.html.LightweightBrowserTypeSettings;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Creates lightweight browsers for the Live Editor. When caching is enabled, the next browser
 * is created in the background after each request, so that it is ready for the following one.
 *
 */
public class CachedLightweightBrowserFactory {

    // Background thread on which the next cached browser is created
    private static ExecutorService sExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("CachedLightweightBrowserFactory");

    /**
     * Null before the first cached request, and again after a build that failed or returned null;
     * otherwise it holds the spare that the next request will take.
     */
    private static Future<LightweightBrowser> sCreateCachedBrowserFuture = null;

    /**
     * Checked at the start of each request. Turning caching off does not touch a future that is
     * already pending; that future is dealt with only by the shutdown listener.
     */
    private static boolean sEnableCaching = true;

    private CachedLightweightBrowserFactory(){}

    static { // On shutdown, dispose the cached browser or cancel its pending creation
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            @Override
            public void actionPerformed(String eventName) {
                if(sCreateCachedBrowserFuture != null) {
                    // For a completed future, `get` returns at once. A null browser or a failed
                    // build leaves nothing to dispose.
                    if( sCreateCachedBrowserFuture.isDone()) {
                        try {
                            final LightweightBrowser createdCachedBrowser = sCreateCachedBrowserFuture.get();
                            if (createdCachedBrowser != null) {
                                createdCachedBrowser.dispose();
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            // ignore
                        }
                    } else {
                        // `cancel(true)` interrupts the background thread while it is building the
                        // browser.
                        sCreateCachedBrowserFuture.cancel(true);
                    }
                }

            }
        });
    }

    /**
     * Synchronized so that two callers can never take the same spare or overwrite each other's
     * newly scheduled future.
     */
    public static synchronized LightweightBrowser createLightweightBrowser() throws BrowserCreationException {

        if (!sEnableCaching) {
            // With caching off, every browser is built on the calling thread and no spare is
            // scheduled.
            return doCreateBrowser();
        }

        LightweightBrowser lightWeightBrowser = null;

        // Waits for the background browser; a null result or failure is reported as an
        // instantiation error, and the failed future is dropped so that the next request builds
        // a browser on the calling thread.
        if (sCreateCachedBrowserFuture != null) {
            try {
                // Blocks until the background build finishes if it is still running.
                lightWeightBrowser = sCreateCachedBrowserFuture.get();

                if (lightWeightBrowser == null) {
                    sCreateCachedBrowserFuture = null;
                    throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, new Throwable("CreateCachedBrowserFuture returned null."));
                }

            } catch (InterruptedException | ExecutionException e) {
                // On an interrupt the future is kept, so the next request waits on the same build
                // again. An ExecutionException discards it, so the next request builds
                // synchronously.
                if (e instanceof ExecutionException) {
                    sCreateCachedBrowserFuture = null;
                }
                throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, e);
            }
        } else {
            // The first cached request has no spare yet, so it pays the full build cost on the
            // calling thread.
            lightWeightBrowser = doCreateBrowser();
        }

        // Reached only when a browser is returned. Example: call one builds A inline and schedules
        // B; call two returns B and schedules C.
        sCreateCachedBrowserFuture = createLightweightBrowserFuture(sExecutorService);

        return lightWeightBrowser;
    }

    private static LightweightBrowser doCreateBrowser() throws BrowserCreationException {
        // The context name "liveeditor" is the same key that `isUsingCEF` uses to look up the
        // browser type.
        final LightweightBrowserBuilder builder = new LightweightBrowserBuilder();
        builder.setContextName("liveeditor");
        builder.setZoomEnabled(false);
        return builder.buildBrowser();
    }

    private static Future<LightweightBrowser> createLightweightBrowserFuture(ExecutorService executorService) {
        return executorService.submit(new Callable<LightweightBrowser>() {
            @Override
            public LightweightBrowser call() {
                // The background task never throws. Failures are logged and null is returned, and
                // the next request turns that null into a BrowserCreationException.
                LightweightBrowser browser = null;
                try {
                    browser = doCreateBrowser();
                    if(browser == null) {
                        Log.logException(new Exception("LightweightBrowserBuilder.createLightweightBrowser returned null"));
                    }
                } catch (BrowserCreationException e) {
                    Log.logException(e);
                }
                return browser;
            }
        });
    }

    public static void setCaching(boolean enabled) {
        sEnableCaching = enabled;
    }

    public static Component getActualLightWeightComponent(final LightweightBrowser browser) {
        return browser.getComponent();
    }

    public static boolean isUsingCEF() {
        // True only when the browser type configured for the "liveeditor" context is CEF.
        return LightweightBrowserTypeSettings.getTypeForBuilder("liveeditor") == LightweightBrowserBuilder.LightweightBrowserType.CEF;

    }
}
