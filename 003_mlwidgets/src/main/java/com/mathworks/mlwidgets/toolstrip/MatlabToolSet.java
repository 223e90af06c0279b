/*
 * Extends the toolstrip tool set so that a tool whose code type is MATLAB gets an action built the
 * first time it is looked up by name. The action runs the tool's command string through the MATLAB
 * console evaluator. When fired, the action finds the top window of the event source and calls
 * GlobalCursor.setWait on it. It passes a completion observer to the evaluation, and the observer
 * later clears that window's cursor on the event thread.
 */
package com.mathworks.mlwidgets.toolstrip;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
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

public class MatlabToolSet extends TSToolSet
{
    private Matlab fMatlab = new Matlab();

    public MatlabToolSet(TSToolSetContents contents)
    {
        super(contents);
    }

    public MatlabToolSet(TSToolSetContents contents, String s, String s1)
    {
        super(contents, s, s1);
    }

    @Override
    public Action getAction(String s)
    {
        // Actions the superclass already has take precedence, so a command action is built only
        // when this returns null.
        Action action = super.getAction(s);
        if(action == null){ 
            TSToolSetContents.Tool tool = getContents().getTool(s);
            // An unknown name or a tool of another code type leaves the result null.
            if(tool != null && tool.getCodeType() == TSToolSetContents.CodeType.MATLAB){
                action = new CommandAction(tool.getCode());
                // The tool's settings are applied before the action is registered with addAction.
                tool.configure(action);
                addAction(s, action);
            }
        }
        return action;
    }

    private class CommandAction extends MJAbstractAction
    {

        private CommandAction(String s)
        {
            this.iCommand = s;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            java.awt.Window window = null;
            Object obj = actionevent.getSource();
            // If the source is not a Component, or has no topmost window, window stays null and no
            // cursor is set or cleared.
            if(obj instanceof Component)
                window = WindowUtils.getTopmostWindow((Component)obj);
            if(window != null)
                GlobalCursor.setWait(window, false);
            // The call does not wait for the command; completion is reported only to the observer.
            fMatlab.evalConsoleOutput(iCommand, new CommandObserver(window));
        }

        private final String iCommand;
    }

    /**
     * Clears the wait cursor on the event thread once the command has completed.
     */
    private static class CommandObserver
        implements CompletionObserver, Runnable
    {

        CommandObserver(Window window)
        {
            fWindow = window;
        }

        public void completed(int i, Object obj)
        {
            // The status and result are ignored, and the cursor is cleared through invokeLater so
            // that the Swing change runs on the event thread.
            EventQueue.invokeLater(this);
        }

        public void run()
        {
            if(fWindow != null)
                GlobalCursor.clear(fWindow);
        }

        private Window fWindow;
    }

}
