/*
 * Turns MATLAB debug events into DebugListener calls on the Swing event thread. When MATLAB is
 * available, the constructor creates four registrants, one per event type, each paired with a
 * handler from this class. It then starts a daemon thread that waits for all four registrations to
 * be acknowledged before calling the registration listener. Each handler reads fields from the
 * incoming message and queues a fire method with invokeLater. That method walks the shared
 * listener list when it runs, not when the event arrives.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.services.message.MWMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

/**
 * This class notifies registered listeners of debugging events.
 */
final class MatlabDebugInterestNotifier {
    
    /**
     * These four stay null when MATLAB is unavailable at construction, since they are only created
     * inside the availability check.
     */
    private MatlabDebugInterestRegistrant fDbStopRegistrant;
    private MatlabDebugInterestRegistrant fDbAddRegistrant;
    private MatlabDebugInterestRegistrant fBpDeleteRegistrant;
    private MatlabDebugInterestRegistrant fBpClearRegistrant;
    private final RegistrationListener fRegistrationListener;
    /**
     * Each fire method reads this list on the Swing event thread, while add and remove change it
     * from whatever thread calls them.
     */
    private List<DebugListener> fDebugListeners = new ArrayList<DebugListener>();

    /**
     * Constructs a notifier.
     *
     * @param registrationListener a non-null receiver of registration callbacks.
     */
    MatlabDebugInterestNotifier(RegistrationListener registrationListener) {
        Validate.notNull(registrationListener,"The given registration listener cannot be null.");
        fRegistrationListener = registrationListener;

        if( Matlab.isMatlabAvailable() ) {
            fDbStopRegistrant = new MatlabDebugInterestRegistrant(MatlabDebugInterestRegistrant.EventType.BREAKPOINT_HIT, createBreakpointHitHandler());
            fDbAddRegistrant = new MatlabDebugInterestRegistrant(MatlabDebugInterestRegistrant.EventType.BREAKPOINT_ADDED,createBreakpointsAddedHandler());
            fBpDeleteRegistrant = new MatlabDebugInterestRegistrant(MatlabDebugInterestRegistrant.EventType.BREAKPOINT_REMOVED, createBreakpointsRemovedHandler());
            fBpClearRegistrant = new MatlabDebugInterestRegistrant(MatlabDebugInterestRegistrant.EventType.BREAKPOINTS_CLEARED, createBreakPointsClearedHandler());

            // Started only after all four registrants are assigned, because its run method reads
            // all four fields.
            Thread registrationThread = createInterestRegistrationWaitingThread();
            registrationThread.start();
        }
    }

    private Thread createInterestRegistrationWaitingThread() {
        Thread thread = new Thread( new Runnable() {
            public void run() {

                // Each call blocks until that registrant receives its acknowledgement message.
                // registrationComplete therefore runs on this thread only after all four are
                // acknowledged, and never runs if one acknowledgement does not arrive. As a daemon
                // thread it does not keep the JVM alive while waiting.
                fDbStopRegistrant.waitForRegistration();
                fDbAddRegistrant.waitForRegistration();
                fBpDeleteRegistrant.waitForRegistration();
                fBpClearRegistrant.waitForRegistration();

                fRegistrationListener.registrationComplete();
            }
        },"MatlabDebugInterestNotifier");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Unregisters all debug interests and removes all listeners.
     */
    public void dispose() {
        // After this clear, any fire runnables already queued with invokeLater iterate an empty
        // list and notify no one.
        fDbStopRegistrant.dispose();
        fDbAddRegistrant.dispose();
        fBpDeleteRegistrant.dispose();
        fBpClearRegistrant.dispose();
        fDebugListeners.clear();
    }

    /**
     * Construct a MessageHandler which will be used in callbacks when the observer is notified of a change in
     * breakpoints.
     *
     * This handler must perform no Matlab or GUI-heavy operations.
     * @return a MessageHandler
     */
    private MatlabDebugInterestRegistrant.MessageHandler createBreakpointsAddedHandler() {
        return new MatlabDebugInterestRegistrant.MessageHandler() {
            public void handleMessage(MWMessage message) {
                // The message's result entry holds an array of messages, and the breakpoints are
                // extracted from it before firing.
                MWMessage[] result = (MWMessage[])message.get( "result" );
                final Collection<MatlabBreakpoint> newBreakpoints = MatlabBreakpointUtils.extractBreakpoints(result);
                fireBreakpointsAdded(newBreakpoints);
            }
        };
    }


    /**
     * Construct a MessageHandler which will be used in callbacks when the observer is notified of a change in
     * breakpoints.
     *
     * This handler must perform no Matlab or GUI-heavy operations.
     * @return a MessageHandler
     */
    private MatlabDebugInterestRegistrant.MessageHandler createBreakpointsRemovedHandler() {
        return new MatlabDebugInterestRegistrant.MessageHandler() {
            public void handleMessage(MWMessage message) {
                MWMessage[] result = (MWMessage[])message.get( "result" );
                final Collection<MatlabBreakpoint> clearedBreakpoints = MatlabBreakpointUtils.extractBreakpoints(result);
                fireBreakpointsRemoved(clearedBreakpoints);
            }
        };
    }


    private MatlabDebugInterestRegistrant.MessageHandler createBreakpointHitHandler() {
        return new MatlabDebugInterestRegistrant.MessageHandler() {
            public void handleMessage(final MWMessage message) {
                final String moduleName = (String)message.get( "string" );
                // The message carries a one-based line number, and subtracting 1 gives the
                // zero-based form listeners receive. For example, lineno 10 becomes 9.
                final Integer lineNumber = ((Integer)message.get( "lineno" )) - 1;
                final String errorMessage = (String)message.get( "value" );
                final File file = MatlabBreakpointUtils.convertStringPathToFile(moduleName);

                /*
                 * A conditional breakpoint error issues two events: a hit and an error. Messages
                 * without a module name, e.g. from the Command Window, issue neither.
                 */
                if (moduleName != null) {
                    fireBreakpointHit(lineNumber, file);
                }

                // Both events go through invokeLater in this order, so listeners get the hit
                // before the condition error for the same stop.
                if( moduleName != null && errorMessage != null ) {
                    fireErrorInBreakpointCondition(lineNumber, file, errorMessage);
                }
            }
        };
    }

    private MatlabDebugInterestRegistrant.MessageHandler createBreakPointsClearedHandler() {
        return new MatlabDebugInterestRegistrant.MessageHandler() {
            public void handleMessage(final MWMessage message) {
                // The message contents are ignored, and only the fact that a clear happened is
                // forwarded.
                fireBreakpointsCleared();
            }
        };
    }

    /**
     * Duplicates are allowed: a listener added twice is notified twice. Remove drops only the
     * first matching entry.
     */
    public void addDebugListener(DebugListener debugListener) {
        fDebugListeners.add(debugListener);
    }

    public void removeDebugListener(DebugListener debugListener) {
        fDebugListeners.remove(debugListener);
    }

    /**
     * The collection is captured when the event arrives, but the listener list is read when the
     * runnable runs. A listener added in between is still notified.
     */
    private void fireBreakpointsAdded(final Collection<MatlabBreakpoint> newBreakpoints) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Iterator i = fDebugListeners.iterator(); i.hasNext();) {
                    DebugListener debugListener = (DebugListener)i.next();
                    debugListener.breakpointsAdded(newBreakpoints);
                }
            }
        });
    }
    
    private void fireBreakpointsRemoved(final Collection<MatlabBreakpoint> clearedBreakpoints) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Iterator i = fDebugListeners.iterator(); i.hasNext();) {
                    DebugListener debugListener = (DebugListener)i.next();
                    debugListener.breakpointsRemoved(clearedBreakpoints);
                }
            }
        });
    }

    private void fireBreakpointHit(final int lineNumber, final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Iterator i = fDebugListeners.iterator(); i.hasNext();) {
                    DebugListener debugListener = (DebugListener)i.next();
                    debugListener.breakpointHit(lineNumber, file);
                }
            }
        });
    }

    /**
     * The line number passed in is already zero-based, since it comes from the hit handler's
     * conversion.
     */
    private void fireErrorInBreakpointCondition(final int zeroBasedLineNumber, final File file,
                                                final String errorMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Iterator i = fDebugListeners.iterator(); i.hasNext();) {
                    DebugListener debugListener = (DebugListener)i.next();
                    debugListener.errorInBreakpointExpression(zeroBasedLineNumber, file, errorMessage);
                }
            }
        });
    }

    private void fireBreakpointsCleared() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Iterator i = fDebugListeners.iterator(); i.hasNext();) {
                    DebugListener debugListener = (DebugListener)i.next();
                    debugListener.breakpointsCleared();
                }
            }
        });
    }

    /**
     * registrationComplete is called on the background waiting thread, not on the Swing event
     * thread.
     */
    public interface RegistrationListener {
        /**
         * This is a callback notifying the receiver that all Matlab debug event interests have been registered.
         */
        public void registrationComplete();
    }
}
