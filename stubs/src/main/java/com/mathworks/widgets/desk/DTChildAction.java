// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

public class DTChildAction extends com.mathworks.mwswing.MJAbstractAction {

    private final DTMenuMergeTag fMergeTag;
    private final String fContext;
    private final String fActionId;
    private final com.mathworks.mwswing.binding.KeyBindingManager fManager;

    /** A menu item's action that runs the action registered under actionId in the context (looked up when it runs). */
    public DTChildAction(DTMenuMergeTag mergeTag, String context, String actionId, com.mathworks.mwswing.binding.KeyBindingManager manager) {
        super(actionId);
        fMergeTag = mergeTag;
        fContext = context;
        fActionId = actionId;
        fManager = manager;
        putValue(ACTION_COMMAND_KEY, actionId);
        putValue("ContextID", context);
    }

    public DTMenuMergeTag getMergeTag() {
        return fMergeTag;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        for (javax.swing.Action a : fManager.getActions(fContext, fActionId)) {
            if (a != this && a.isEnabled()) {
                a.actionPerformed(e);
                return;
            }
        }
    }
}
