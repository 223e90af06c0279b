package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import javax.swing.event.ChangeEvent;

/**
 * This class listens for changes in the MATLAB execution mode so that
 * UI elements can respond disabling or enabling themselves according
 * to the current execution mode.
 *
 */
public class TabCompletionExecutionListener implements MLExecutionListener {

    private static final TabCompletionExecutionListener sListener =
        new TabCompletionExecutionListener();
    /**
     * Static fields updated by MATLAB execution events; every caller shares the same state.
     */
    private static boolean sInInput = false;
    private static boolean sCommandBusy = false;

    private TabCompletionExecutionListener() {
        // Registers itself once, when the singleton is created.
        MLExecuteServices.addMLExecutionListener(this);
    }

    public static TabCompletionExecutionListener getInstance() {
        return sListener;
    }

    /**
     * Invoked when the target of the listener has changed its state.
     *
     * @param e a ChangeEvent object
     */
    public void stateChanged(ChangeEvent e) {
        // The cast assumes MLExecuteServices delivers only MLExecutionEvent instances.
        MLExecutionEvent event = (MLExecutionEvent)e;
        sInInput = event.isAwaitingInput();
        sCommandBusy = event.isCommandBusy();
    }

    public boolean isInInputMode() {
        return sInInput;
    }

    public boolean isCommandBusy() {
        return sCommandBusy;
    }
}
