/*
 * Builds actions for a single selected workspace variable from callback information that is looked
 * up by the variable's class name. The looked-up value is an Object array: index 0 holds a meta
 * description, index 1 the action descriptions and index 2 the callback command strings. Each
 * command has the variable name substituted in and is wrapped in an action that evaluates it when
 * performed.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class MatlabClassActionFactory {

    private static final MJAbstractAction[] EMPTY_ACTIONS = new MJAbstractAction[0];

    private MatlabClassActionFactory() {}

    public static MJAbstractAction[] getClassActions(String[] selectedVarNames, String[] selectedTypeNames) {

        // Multi-selection or no selection yields the shared empty array, so callers never receive
        // null here.
        if (selectedVarNames.length != 1 || selectedTypeNames.length != 1) {
            return EMPTY_ACTIONS;
        }

        String varName = selectedVarNames[0];
        String className = selectedTypeNames[0];
        Object info = MatlabCustomClassRegistry.getClassCallbacksInformation(className);
        if (info == null) {
            return EMPTY_ACTIONS;
        }

        Object[] infoArray = (Object[]) info;
        String[] callBackDescriptions = (String[]) infoArray[1];
        String[] callbackStrings = (String[]) infoArray[2];
        MJAbstractAction[] actions = new MJAbstractAction[callBackDescriptions.length];
        for (int i = 0; i < callbackStrings.length; i++) {
            // Substitute in the variable name for any nomenclature of the form $1 in the callback
            String callbackString = callbackStrings[i];
            // For example, callback "disp($1)" with variable "x" becomes "disp(x)"; every "$1"
            // occurrence is replaced.
            String callbackCommand = callbackString.replaceAll("\\$1", varName);
            actions[i] = new MCAction(callBackDescriptions[i], callbackCommand);
        }

        return actions;
    }

    public static String getClassCallbackMetaDescription(String className) {

        Object info = MatlabCustomClassRegistry.getClassCallbacksInformation(className);
        if (info == null) {
            return null;
        }

        Object[] infoArray = (Object[]) info;
        return (String) infoArray[0];
    }

    private static class MCAction extends MJAbstractAction {

        private String fCallback = null;

        MCAction(String name, String callback) {
            super(name);
            fCallback = callback;
        }

        public void actionPerformed(ActionEvent e) {
            // A null observer means no completion callback follows the evaluation.
            WorkspaceMCRProvider.getMCRForUserActions().evalConsoleOutput(fCallback, (CompletionObserver) null);
        }
    }
}
