package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

import org.apache.commons.io.FileUtils;

/**
 * Used to load classes early in the MATLAB lifecycle to give an improved response on first use.
 */
public class StartupClassLoader {
    /**
     * Written by the execution listener and read by the load thread, hence volatile.
     */
    private volatile boolean fMatlabBusy; // whether the MATLAB prompt is busy

    private volatile boolean fInitialized; // guard against repeated loading

    private final MLExecutionListener fListener;
    private Timer fStartTimer;

    private Thread fLoadThread;

    // Classes to be invoked
    private static final String[] sClassesToInvoke = {

    "com.mathworks.mde.editor.EditorStartup", "com.mathworks.hg.util.HGUtils", "com.mathworks.mlwidgets.html.HtmlComponentFactory",

        "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",

        "com.mathworks.page.plottool.StartupClasses", "com.mathworks.mde.functionhints.FunctionHints",

        "com.mathworks.mlwidgets.help.InstalledProductUtils",

        // Classes to enable App Designer features
        "com.mathworks.mde.appdesigner.AppDesignerStartup",

        "com.mathworks.toolbox.difflink.server.AutoStart"

    };

    private static StartupClassLoader sInstance = null;
    /**
     * Once set, stays true, so loadAllClasses never creates an instance after an abort.
     */
    private static boolean sAborted = false;

    public static StartupClassLoader getInstance() {
        return sInstance;
    }

    public static Thread getThread() {
        if (sInstance == null) {
            return null;
        }

        return sInstance.fLoadThread;
    }

    // Group of classes to load, obtained from the named class's getClassNames() method.
    private class LoadInfo {
        private String fDisplayName;
        private String[] fClassesToLoad;

        LoadInfo(String pDisplayName) {
            fDisplayName = pDisplayName;
            try {
                // The named class must have a static no-argument getClassNames() returning
                // String[]. Any failure leaves the group empty and records the error.
                Class loader = Class.forName(pDisplayName);
                fClassesToLoad = (String[])loader.getMethod("getClassNames").invoke(null);
            } catch (Exception pE) {
                fClassesToLoad = ArrayUtils.EmptyObjects.STRING;
                fException = pE;
            }
        }
    }

    public static synchronized void loadAllClasses() {
        // do not load any more classes once loading has been aborted
        if (sInstance == null && !sAborted) {
            // Creates at most one instance; later calls return without doing anything.
            sInstance = new StartupClassLoader(false);
        }
    }

    public static StartupClassLoader loadAllClassesForTest() {
        // Not stored in sInstance, so abortClassLoading does not reach test loaders.
        return new StartupClassLoader(true);
    }

    // Aborts class loading in progress.
    // Warning, the sAborted variable is only thread-safe if access to it is guarded by the same synchronized
    // block. If used elsewhere, this code must be re-examined.
    static synchronized void abortClassLoading() {
        sAborted = true;
        if (sInstance != null) {
            sInstance.abort();
        }
    }

    private final boolean fUnitTesting;

    private StartupClassLoader(boolean pUnitTest) {

        fUnitTesting = pUnitTest;

        if (fUnitTesting) {
            fListener = null;
            startLoadingThread();
        } else {

            // Initializes the Java classes as soon as MATLAB becomes non-busy.
            fListener = new MLExecutionListener() {
                public void stateChanged(ChangeEvent pEvent) {
                    MLExecutionEvent event = (MLExecutionEvent)pEvent;
                    fMatlabBusy = event.isCommandInProgress();

                    // Only the first idle notification schedules loading; fInitialized makes later
                    // ones do nothing.
                    if (!fMatlabBusy && !fInitialized) {

                        fInitialized = true;

                        // Schedule class loading thread to start a second later.
                        fStartTimer = new Timer("StartupClassLoader Timer", true);
                        fStartTimer.schedule(new TimerTask() {
                            public void run() {
                                startLoadingThread();
                            }
                        }, 1000);
                    }
                }
            };

            MLExecuteServices.addMLExecutionListener(fListener);
        }
    }

    private List<LoadInfo> createLoadInfos() {
        List<LoadInfo> loadInfos = new LinkedList<LoadInfo>();
        List<String> classList = new LinkedList<String>();

        if (!fUnitTesting) {
            File file = new File(Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "local" + File.separator
                    + "classloader.txt");
            // A missing or unreadable list leaves classList empty, so outside tests nothing loads
            // and the error "Found nothing to load" is recorded.
            if (file.exists()) {
                try {
                    classList = FileUtils.readLines(file);
                }
                // List will be empty.
                catch (IOException e) {
                }
            }
        }

        for (String item : sClassesToInvoke) {
            // Outside tests, a group is loaded only if it is both built in and listed in
            // classloader.txt.
            if (fUnitTesting || classList.contains(item)) {
                loadInfos.add(new LoadInfo(item));
            }
        }

        if (loadInfos.isEmpty()) {
            fException = new Exception("Found nothing to load");
        }

        return loadInfos;
    }

    private void startLoadingThread() {
        fLoadThread = new Thread(new Runnable() {
            public void run() {
                for (LoadInfo info : createLoadInfos()) {

                    if (fUnitTesting) {
                        System.out.println("Loading group " + info.fDisplayName);
                    }

                    for (String classToLoad : info.fClassesToLoad) {
                        // Checked before each class, so an abort stops loading at the next class.
                        if (fLoadThread.isInterrupted()) {
                            return;
                        }

                        int countdown = 0;
                        // Each time MATLAB is busy, the countdown resets to IDLE_INTERVALS (12).
                        // MATLAB must then stay idle 12 × 250 ms = 3 s before the next class
                        // loads.
                        while (fMatlabBusy || countdown > 0) {
                            if (fMatlabBusy) {
                                countdown = IDLE_INTERVALS;
                            } else {
                                countdown--;
                            }

                            try {
                                Thread.sleep(POLL_INTERVAL);
                            } catch (InterruptedException pE) {
                                // Interrupted while waiting, stop loading.
                                return;
                            }
                        }

                        loadClass(classToLoad);
                    }
                }

                // Runs only on normal completion; an interrupt returns early and relies on abort()
                // to remove the listener.
                MLExecuteServices.removeMLExecutionListener(fListener);
            }
        }, "Startup Class Loader");

        // Let the EDT and other important threads take priority over this one.
        fLoadThread.setPriority(Thread.MIN_PRIORITY);
        fLoadThread.start();
    }

    private void loadClass(String pClassName) {
        try {
            // The use of forName() causes the class's static initializers to be run
            Class classToLoad = Class.forName(pClassName);
            // Only ClassNotFoundException is caught, so a static initializer error ends the load
            // thread.
            classToLoad.getDeclaredClasses(); // Force inner classes to load
        } catch (ClassNotFoundException pE) {
            // Keeps only the latest failure; earlier ones are overwritten.
            fException = pE; // Remember one exception, but then continue.
        }
    }

    private void abort() {
        // Blocks any later idle event from scheduling a new timer.
        fInitialized = true;

        if (fListener != null) {
            MLExecuteServices.removeMLExecutionListener(fListener);
        }

        if (fStartTimer != null) {
            fStartTimer.cancel();
        }

        if (fLoadThread != null) {
            fLoadThread.interrupt();
        }
    }

    public boolean isFinished() {
        // fLoadThread is set only when the loading thread starts, up to a second after the first
        // idle event.
        assert fLoadThread != null : "isFinished() called before loadAllClasses() or loadAllClassesForTest()";
        return !fLoadThread.isAlive();
    }

    public Exception getError() {
        return fException;
    }

    // Don't run the loader thread too often, or it will interfere with normal MATLAB operations.
    // The thread will pause and yield if the Command Window has been busy during the idle time interval.
    private static final int IDLE_DURATION = 3000;
    private static final int POLL_INTERVAL = 250;
    /**
     * 3000 / 250 = 12 polls of idle time required before each class.
     */
    private static final int IDLE_INTERVALS = IDLE_DURATION/POLL_INTERVAL;

    // Error from loading
    private Exception fException;
}
