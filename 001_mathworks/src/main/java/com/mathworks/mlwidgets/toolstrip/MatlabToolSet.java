package com.mathworks.mlwidgets.toolstrip;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;

/**
 * A TSToolSet that executes MATLAB tool code through the JMI-based
 * MATLAB connection.
 */
public class MatlabToolSet extends TSToolSet {

    /** for executing code */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * Constructs a new <code>TSToolSet</code> using the specified properties object
     * for the toolset contents.
     * 
     * @param toolSetContents The toolset contents that specify the contents for the 
     * <code>TSToolSet</code>.
     */
    public MatlabToolSet(TSToolSetContents toolSetContents) {
        super(toolSetContents);
    }

    public MatlabToolSet(TSToolSetContents toolSetContents, String initiatorId, String debugName) {
        super(toolSetContents, initiatorId, debugName);
    }

    /**
     * Actions for MATLAB-code tools are built lazily on first lookup and cached with addAction, so
     * later calls return the same instance; tools of other code types yield null here.
     */
    public javax.swing.Action getAction(String actionKey) {
        Action action = super.getAction(actionKey);
        if (action == null) {
            TSToolSetContents.Tool tool = getContents().getTool(actionKey);
            if (tool != null && tool.getCodeType() == TSToolSetContents.CodeType.MATLAB) {
                action = new CommandAction(tool);
                // Configure runs before caching, so callers never see an unconfigured action.
                tool.configure(action);
                addAction(actionKey, action);
            }
        }
        return action;
    }

    /**
     * Interface for handling command completions.
     */
    public interface CommandDoneListener {

        public void commandExecutionDone();
    }

    /**
     * An action for executing MATLAB code.
     */
    public static class CommandAction extends MJAbstractAction {

        private final TSToolSetContents.Tool iTool;
        private final String iCommand;
        private final CommandDoneListener iDoneListener;
        private ExecutionListener iExecutionListener;

        /**
         * Tool-backed form: the code is read from the tool each time the action fires, not
         * captured at construction.
         */
        private CommandAction(TSToolSetContents.Tool aTool) {
            iCommand = null;
            iTool = aTool;
            iDoneListener = null;
        }

        /**
         * Constructs a action for executing MATLAB code.
         *
         * @param aCommand command to be executed
         */
        public CommandAction(String aCommand) {
            this(aCommand, null);
        }

        /**
         * Constructs a action for executing MATLAB code.
         *
         * @param aCommand  command to execute
         * @param aHandler  called after command is finished executing
         */
        public CommandAction(String aCommand, CommandDoneListener aHandler) {
            iCommand = aCommand;
            iTool = null;
            iDoneListener = aHandler;
        }

        /**
         * Executes the command as if it was typed at the prompt.
         *
         * @param aE command initiation event
         */
        public void actionPerformed(ActionEvent aE) {
            // Window stays null when the event source is not a Component; then no wait cursor is
            // set and no execution listener is registered.
            Window window = null;
            Object source = aE.getSource();
            if (source instanceof Component) {
                window = WindowUtils.getTopmostWindow((Component)source);
            }

            if (window != null) {
                // The wait cursor is cleared either when the command completes or when MATLAB
                // stops at a breakpoint, whichever the listeners see first.
                GlobalCursor.setWait(window, false);
                // Overwritten on each invocation; the observer keeps its own reference, so an
                // earlier run still removes its own listener.
                iExecutionListener = new ExecutionListener(window);
            }

            // A non-null command string takes precedence over the tool's code.
            sMatlab.evalConsoleOutput(
                    iCommand != null ? iCommand : iTool.getCode(),
                    new CommandObserver(window, iDoneListener, iExecutionListener));
        }
    }

    /**
     * Completion arrives off the event thread; run() reposts the cleanup to the AWT event queue so
     * cursor and listener changes happen there.
     */
    private static class CommandObserver implements CompletionObserver, Runnable {
        private final Window fWindow;
        private final CommandDoneListener fDoneListener;
        private final ExecutionListener fExecutionListener;
        CommandObserver(Window aWindow, CommandDoneListener aDoneListener, ExecutionListener aExecutionListener) {
            fWindow = aWindow;
            fDoneListener = aDoneListener;
            fExecutionListener = aExecutionListener;
        }

        public void completed(int aId, Object aInfo) {
            EventQueue.invokeLater(this);
        }

        /**
         * Removing the execution listener here covers runs that never hit a breakpoint; removal
         * after a breakpoint already took it off is a repeat of the same call.
         */
        public void run() {
            if (fWindow != null) {
                GlobalCursor.clear(fWindow);
            }

            if (fExecutionListener != null) {
                MLExecuteServices.removeMLExecutionListener(fExecutionListener);
            }

            if (fDoneListener != null) {
                // Notified last, after the cursor is restored.
                fDoneListener.commandExecutionDone();
            }
        }
    }

    /**
     * Non-visible component to listen to MATLAB when it goes into
     * debug mode so the wait cursor can be turned off.
     */
    private static class ExecutionListener implements MLExecutionListener {

        private Window fWindow;

        /**
         * Registers itself at construction, so creating one is enough to start listening.
         */
        private ExecutionListener(Window aWindow) {
            fWindow = aWindow;
            MLExecuteServices.addMLExecutionListener(this);
        }

        /**
         * Only the transition to a breakpoint matters: the cursor is cleared so the user can
         * debug, and the listener unregisters itself after the first one.
         */
        public void stateChanged(ChangeEvent aEvent) {
            if (((MLExecutionEvent)aEvent).getInterpretedStatus() ==
                    MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT) {
                GlobalCursor.clear(fWindow);
                MLExecuteServices.removeMLExecutionListener(this);
            }
        }
    }

}
