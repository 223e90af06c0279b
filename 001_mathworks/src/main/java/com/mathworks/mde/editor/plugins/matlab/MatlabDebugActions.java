/*
 * Builds the editor's breakpoint actions. Three actions read the editor's current line and pass it
 * to the breakpoint margin's toggle, toggleEnablement or modifyCondition. Each of them is
 * registered under an ID for key bindings in the MATLABEditor context, tagged for menu merging,
 * and enabled only for a file-backed editor. Four more actions pass their selected state to a
 * GlobalBreakpoint stop condition for errors, caught errors, warnings or NaN/Inf values.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointMargin;
import com.mathworks.mlservices.debug.breakpoint.GlobalBreakpoint;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.event.ActionEvent;

public class MatlabDebugActions {

    /**
     * Action IDs used as key binding names in the MATLABEditor context.
     */
    public static final String TOGGLE_BREAKPOINT_ID = "set-clear-breakpoint";
    public static final String ENABLE_BREAKPOINT_ID = "enable-disable-breakpoint";
    public static final String CONDITIONAL_BREAKPOINT_ID = "set-modify-breakpoint-condition";

    /**
     * Only static factories are offered; no instances are created.
     */
    private MatlabDebugActions() {

    }

    public static MJAbstractAction createSetClearBreakpointAction(final Editor editor) {
        MatlabAbstractDebugActions setClear = new MatlabAbstractDebugActions(
            TOGGLE_BREAKPOINT_ID, editor) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Toggling uses the base margin type; the next two actions cast to
                    // MatlabBreakpointMargin and throw ClassCastException for any other margin.
                    editor.getBreakpointMargin().toggle(editor.getLineNumber());
                }
            };
        // Tags the action so menus can merge it at the toggle-breakpoint slot.
        MLMenuMergeTag.TOGGLE_BREAKPOINT.setTag(setClear);
        return setClear;
    }

    public static MJAbstractAction createEnableDisableBreakpointAction(final Editor editor) {
        MatlabAbstractDebugActions enableDisable = new MatlabAbstractDebugActions(
            ENABLE_BREAKPOINT_ID, editor) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final int lineNumber = editor.getLineNumber();
                    ((MatlabBreakpointMargin) editor.getBreakpointMargin()).toggleEnablement(lineNumber);
                }
            };
        MLMenuMergeTag.ENABLE_BREAKPOINT.setTag(enableDisable);
        return enableDisable;
    }

    public static MJAbstractAction createSetConditionalBreakpointAction(final Editor editor) {
        MatlabAbstractDebugActions setConditional = new MatlabAbstractDebugActions(
            CONDITIONAL_BREAKPOINT_ID, editor) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((MatlabBreakpointMargin) editor.getBreakpointMargin()).modifyCondition(editor.getLineNumber());
                }
            };
        MLMenuMergeTag.CONDITIONAL_BREAKPOINT.setTag(setConditional);
        return setConditional;
    }

    public static MJAbstractAction createDBStopIfErrorAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The action's selected state is passed to apply, so the stop condition follows
                // the checkbox state of the item.
                GlobalBreakpoint.createIfError().apply(isSelected(), null);
            }
        };
    }

    public static MJAbstractAction createDbStopIfCaughtErrorAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GlobalBreakpoint.createIfCaughtError().apply(isSelected(), null);
            }
        };
    }

    public static MJAbstractAction createDBStopIfWarningAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GlobalBreakpoint.createIfWarning().apply(isSelected(), null);
            }
        };
    }

    public static MJAbstractAction createDBStopIfNanInfAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GlobalBreakpoint.createIfNanInf().apply(isSelected(), null);
            }
        };
    }

    //
    // internal
    //
    
    static private abstract class MatlabAbstractDebugActions extends MJAbstractAction {

        /**
         * Kept for subclasses; the anonymous subclasses above use the captured editor parameter
         * instead.
         */
        protected final Editor fEditor;

        MatlabAbstractDebugActions(
                                   final String actionID,
                                   final Editor editor) {
            fEditor = editor;
            // Every instance is registered for key bindings under its ID when it is built.
            configureMatlabDebugContextKeyBinding(this, actionID);
            // Disabled when there is no editor or when its storage is not a file.
            setEnabled(fEditor != null && fEditor.getStorageLocation() instanceof FileStorageLocation);
        }
    }

    private static void configureMatlabDebugContextKeyBinding(MJAbstractAction action, String actionID) {
        // "MATLABEditor" names the key binding context these actions belong to.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionID, action);
    }
}
