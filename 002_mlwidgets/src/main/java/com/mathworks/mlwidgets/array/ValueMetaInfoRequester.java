package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This subcomponent of a value viewer is responsible for requesting and retreiving meta information about
 * this viewer's variable in the Matlab workspace (such as dimension, class, etc.)
 */

class ValueMetaInfoRequester {
    /**
     * Spliced verbatim into a MATLAB command string, so it must be a valid MATLAB expression.
     */
    private String fVariableName;
    // Shared Matlab reference used for all meta info requests
    private static Matlab sMatlab = new Matlab();
    private ActionListener fInterestListener;
    // Listeners that receive the meta info once it arrives from Matlab
    private ActionListener fActionListeners = null;

    /**
     * Creates a metainfo requester for a variable or field and associates it with the given actionlistener.
     * Connects to interest registry for updates and requests meta info immediately
     * @param name Name of variable (or struct for which field was requested)
     * @param listener ActionListener to distribute meta info to when it's received from Matlab
     */
    ValueMetaInfoRequester(final String name, final ActionListener listener) {
        this.fVariableName = name;
        // Starting from null, the multicaster ends up holding just this listener, so later events
        // go straight to it.
        this.fActionListeners = AWTEventMulticaster.add(fActionListeners, listener);
        // The registry listener goes in before the first request, so an update arriving during
        // construction still triggers a fresh request.
        registerInterests();
        updateValueInformation();
    }

    /** A cleanup method that disconnects interest and cleans up fields*/
    void cleanup() {
        // Cleared first, so a result still in flight from MATLAB is dropped instead of being
        // delivered to a panel that is going away.
        fActionListeners = null;
        unregisterInterests();
    }

    private void registerInterests() {
        fInterestListener = new InterestListener();
        ValueUpdateRegistry.register(fInterestListener);
    }

    private void unregisterInterests() {
        ValueUpdateRegistry.unregister(fInterestListener);
        fInterestListener = null;
    }

    /*
     * Listens to interest registry update events and updates value information.
     */
    private class InterestListener implements ActionListener {
        public void actionPerformed(ActionEvent action) {
            // Any registry update triggers a new request; nothing here filters by variable name.
            updateValueInformation();
        }
    }

    /** Updates meta information about this viewer's value */
    private void updateValueInformation() {
        requestValueInformationFromMatlab();
    }

    /** Gets information about this viewer's value from traditional matlab (by calling a specialized function) */
    private void requestValueInformationFromMatlab() {
        final MatlabResultListener listener = new MatlabResultListener();
        // eval runs the second command if the first one fails
        final String[] commands = new String[2];
        // If evaluating the variable expression fails, for example because the variable has been
        // cleared, eval falls back to the second command and reports a nonexistent value instead.
        commands[0] = "arrayviewfunc('reportValueMetaInfo', " + fVariableName + ");";
        commands[1] = "arrayviewfunc('reportNonexistentValueMetaInfo');";

        ArrayUtils.log(this.getClass(), 1, commands[0] + ':' + commands[1]);

        // Asynchronous; the result comes back through the listener and not as a return value.
        sMatlab.feval("eval", commands, 1, listener);
    }

    /*
     * Receives the meta info from Matlab and passes it on to the registered listeners
     */
    private class MatlabResultListener implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // The cast assumes MATLAB returns a ValueMetaInfo, which is what the commands above
            // produce.
            final ValueMetaInfo metaInfo = (ValueMetaInfo)event.getResult();
            ArrayUtils.log(this.getClass(), 2, metaInfo.toString());
            
            final ActionEvent actionEvent = new ActionEvent(metaInfo, 0, "update");
            // Null once cleanup has run; results that arrive late are discarded here.
            if (fActionListeners != null) {
                // Checked first so the event's string is only built when logging is on.
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(this.getClass(), 3, actionEvent.toString());
                }
                fActionListeners.actionPerformed(actionEvent);
            }
        }
    }
}
