package com.mathworks.mde.desk;

import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.services.lmgr.NativeLmgr;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTFrame;

/**
 * Class {@code LoginStatusIndicatorLoader} creates the
 * {@code LoginStatusIndicator} for the desktop toolstrip
 * 
 */
public class LoginStatusIndicatorLoader {
    // the only instance of LoginStatusIndicator
    private static LoginStatusIndicator fLoginStatusIndicator;
    // Toolstrip of the desktop main frame
    private static Toolstrip fToolstrip;

    /**
     * It initialized the LoginStatusIndicatorLoader whose job is to add the
     * LoginStatusIndicator to the Tool strip
     */
    public static void initLoginStatusIndicatorLoader() {
        // Do not create the login status indicator if the sign in option with lmgr api is
        // not true.
        if (!NativeLmgr.doesLicenseAllowMwaSignIn()) {
            // No indicator is created when the license does not allow sign-in.
            return;
        }
        // Get the Toolstrip of the main frame
        DTFrame mainFrame = MLDesktop.getInstance().getMainFrame();
        if (mainFrame != null) {
            // Without a main frame or toolstrip nothing is set up.
            fToolstrip = mainFrame.getToolstrip();
        }
        // Nothing is set up in MATLAB Online.
        if (null != fToolstrip && !Util.isMATLABOnline()) {
            fLoginStatusIndicator = LoginStatusIndicator.getInstanceNoCreate();
            // Get the instance of LoginStatusIndicator from the class instance will be
            // used by other classes,
            if (null == fLoginStatusIndicator) {
                // Reuses an existing singleton so the indicator and its listeners exist only once.
                fLoginStatusIndicator = LoginStatusIndicator.getInstance(fToolstrip);
            }
            // The listener is registered before the connector wait starts, so the first input
            // request is not missed.
            initializeAndSetupMVM();
            // Finish the setup only once the connector is running.
            runWhenConnectorIsReady(new Runnable() {
                @Override
                public void run() {
                    // Runs on the waiting background thread, not the event thread.
                    fLoginStatusIndicator.initialSetupAfterConnector();
                }
            });
        }
    }

    /**
     * Setup the mvm instance and its listener
     */
    private static void initializeAndSetupMVM() {
        MvmListener inputRequestListener;
        inputRequestListener = new MvmListener<IqmInputRequestEvent>() {
            public void mvmChanged(IqmInputRequestEvent event) {
                // The first input request means mvm is initialized, so mark it on the
                // fLoginStatusIndicator.
                if (fLoginStatusIndicator != null) {
                    // Events before the indicator exists are dropped, but the listener is still
                    // removed.
                    fLoginStatusIndicator.setIsMVMInitialized(true);
                }
                // Only the first event is needed, remove this listener
                MvmSession.getEventMgr().removeMvmListener(this,
                        IqmInputRequestEvent.class);
            }
        };
        // Add the listener to MvmSession
        MvmSession.getEventMgr().addMvmListener(inputRequestListener,
                IqmInputRequestEvent.class);
    }

    /**
     * The job of this function is to run the {@code runnable} in an thread only after the
     * Matlab connector thread is up and running.
     * 
     * @param runnable
     */
    private static void runWhenConnectorIsReady(final Runnable runnable) {
        // Polls every 100 ms with no timeout, so the runnable never runs if the connector never
        // starts.
        Thread runnableThread = new Thread(new Runnable() {
            public void run() {
                // Wait for connector to be ready
                while (!Connector.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is logged and polling continues.
                        Log.logException(e);
                    }
                }
                runnable.run();
            }
        });
        // Daemon, so the polling loop does not keep the JVM alive.
        runnableThread.setDaemon(true);
        runnableThread.start();
    }

    private LoginStatusIndicatorLoader() {
        // Don't allow instantiation.
    }

    /**
     * Returns the names of the classes this loader creates
     */
    public static String[] getClassNames() {
        // Lists the indicator class, matching what initLoginStatusIndicatorLoader creates.
        return new String[] { "com.mathworks.mde.desk.LoginStatusIndicator" };
    }
}
