package com.mathworks.mlwidgets.stack;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;

import java.util.Vector;

/**
 * Keeps the latest StackInfo from the debugger and passes it on to everyone
 * who registered interest in stack changes.
 */
public class StackInfoRegistry {
    /**
     * Created before the static block so the initial stack request below has a callback to report
     * to.
     */
    private static DBStackCallback sDBStackCallback = new DBStackCallback();
    private static Vector sStackInterests = new Vector();
    private static MatlabDebugServices.StackInfo sLastInfo = null;
    private static Matlab sMatlab;
    static {
        if (Matlab.isMatlabAvailable()) {
            // Initializes the debug services and asks for the current stack once, so sLastInfo is
            // set without waiting for a breakpoint.
            MatlabDebugServices.initialize();
            sMatlab = new Matlab();
            MatlabDebugServices.executeDBstack(sMatlab, sDBStackCallback);
            MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter() {
                // Workspace changes are ignored; the stack is only re-queried on a debug stop or a
                // dbup/dbdown.
                public void doWorkspaceChange(MatlabDebugServices.StackInfo stackInfo) {}
                public void doDBStop(String fileName, int lineNum) {
                    MatlabDebugServices.executeDBstack(sMatlab, sDBStackCallback);
                }
                /**
                 * Resets the stack back to the base level when debug mode
                 * is turned off.
                 *
                 * @param isInDebugMode true if the debugger is currently active.
                 */
                public void doDebugMode (boolean isInDebugMode) {
                    if (!isInDebugMode) {
                        // A null event clears the cached stack, so listeners return to showing
                        // only the base level.
                        sDBStackCallback.matlabEvent(null);
                    }
                }
                public void doDbupDbdownChange(String fileName, int lineNum) {
                    MatlabDebugServices.executeDBstack(sMatlab, sDBStackCallback);
                }
            });
        }
    }

    /**
     * The interface that is called when the stack is reset.
     */
    public interface StackInfoChange {
        /**
         * Gives the new version of the stack information.
         *
         * @param stackInfo a holder object with the altered information.
         */
        public void stackChanged(MatlabDebugServices.StackInfo stackInfo);
    }

    public static synchronized void addListener(StackInfoChange listener) {
        // Adding the same listener twice has no effect, so each listener is notified once per
        // change.
        if (!sStackInterests.contains(listener)) {
            sStackInterests.addElement(listener);
        }
    }

    public static synchronized void removeListener(StackInfoChange listener) {
        sStackInterests.removeElement(listener);
    }

    /**
     * Not synchronized; it returns whatever stack was cached last, null when there is none.
     */
    public static MatlabDebugServices.StackInfo getLastStackInfo () {
        return sLastInfo;
    }

    private static class DBStackCallback implements MatlabListener {
        public void matlabEvent(MatlabEvent evt) {
            if (evt != null) {
                // The cached stack is replaced before the notification lock is taken, so
                // getLastStackInfo may show the new value before the listeners hear of it.
                sLastInfo
                    = MatlabDebugServices.createStackInfo(evt.getResult());
            }
            else {
                sLastInfo = null;
            }
            // The lock on the class is the same one used by addListener and removeListener, so the
            // list cannot change during the loop.
            synchronized (StackInfoRegistry.class) {
                if (sStackInterests != null) {
                    for (int i = 0, length = sStackInterests.size(); i < length; i++) {
                        ((StackInfoChange)sStackInterests.elementAt(i)).stackChanged(sLastInfo);
                    }
                }
            }
        }
    }
}
