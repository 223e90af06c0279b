package com.mathworks.mlwidgets.debug;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.apache.commons.lang.Validate;

/**
 * This action is a replacement for the default run action in the editor.  When
 * the default run action is executed and the user is debugging then the debugger
 * continue action will be executed.
 */
public class RunOrContinueAction extends MJAbstractAction {

    private final MJAbstractAction fRunAction;
    /**
     * Built at field initialisation so the same instance can be removed later in cleanup.
     */
    private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener = createDebuggerManagerStateListener();
    private final Editor fEditor;

    public RunOrContinueAction(MJAbstractAction aRunAction,
                               Editor aEditor) {
        Validate.notNull(aRunAction,
                         "The default run action can not be null");
        Validate.notNull(aEditor,
                         "The editor can not be null");
        
        fRunAction = aRunAction;
        fEditor = aEditor;

        // Propagate the action info from the default editor run action and then replace
        // it with this action class.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(aRunAction.getContextID(), aRunAction.getActionID(), this);

        // Register for notification of state changes in the debugger manager.
        DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);

        // Register for notification of editor events of interest.
        registerSelfRemovingEditorEventListener(aEditor);
    }

    /**
     * When the editor is open, based on whether or not debugging is active, update the action
     * properties of this action accordingly.
     */
    private void updateActionPropertiesIfEditorIsOpen() {
        // Debugger state notices may come from other threads, so the name and enabled updates run
        // on the event dispatch thread; a closed editor is skipped.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fEditor.isOpen()) {
                    updateActionProperties();
                }
            }
        });
    }

    /**
     * Updates the name and enabled properties of the action depending of whether debugging is active
     * or not.  If debugging is active then use the corresponding values of the debugger continue
     * action.  If debugging is not active then use the corresponding values of the default editor run
     * action.
     */
    private void updateActionProperties() {
        // Name and enabled state are copied, not bound, so they change only when an update is
        // triggered by a debugger or editor event.
        if (DebuggerManager.isDebugging()) {
            setName((String)DebuggerManager.getInstance().getContinueAction().getValue(Action.NAME));
            setEnabled(DebuggerManager.getInstance().getContinueAction().isEnabled());
        } else {
            setName(fRunAction.getName());
            setEnabled(fRunAction.isEnabled());
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // In debug mode this continues without echo and ignores the run action entirely.
        if (DebuggerManager.isDebugging()) {
            DebuggerManager.getInstance().getContinueActionNoEcho().actionPerformed(e);
        } else {
            fRunAction.actionPerformed(e);
        }
    }
    
    /**
     * Creates an instance of a <code>DebuggerManagerStateListener</code> that will update action properties
     * based on state changes of the debugger manager.
     *
     * @return instance of a <code>DebuggerManagerStateListener</code>
     */
    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
        return new DebuggerManager.DebuggerManagerStateListener() {
            public void stateUpdated(final DebuggerManager.DebuggerTransition transition,
                                     final Class<? extends DebuggerActions> actionsClass) {
                updateActionPropertiesIfEditorIsOpen();
            }
        };
    }

    /**
     * Registers a self-removing editor event listener on the provided editor that will remove itself
     * if the editor is closed.  The registered listener will be notified of events of interest and
     * update the properties of the run action accordingly.  The cleanup step will remove the debugger
     * state change listener.
     *
     * @param aEditor editor
     */
    private void registerSelfRemovingEditorEventListener(Editor aEditor) {
        // The listener registers itself in its constructor, so no reference to it is kept here.
        new SelfRemovingEditorEventListener(aEditor) {
            @Override
            public void cleanup() {
                DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
            }
            public void handleEventOccurred(final EditorEvent event) {
                // Other editor events leave the run state unchanged, so they do not trigger an
                // update.
                if (event == EditorEvent.RENAMED ||
                    event == EditorEvent.DIRTY_STATE_CHANGED ||
                    event == EditorEvent.ACTIVATED) {
                    updateActionPropertiesIfEditorIsOpen();
                }
            }
        };
    }
}
