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
        // registered like the context's other actions: its label and its key
        if (manager != null) manager.addKeyBindingAndActionInfo(context, actionId, this);
    }

    public DTMenuMergeTag getMergeTag() {
        return fMergeTag;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        for (javax.swing.Action a : fManager.getActions(fContext, fActionId)) {
            if (!(a instanceof DTChildAction) && a.isEnabled()) {
                a.actionPerformed(e);
                return;
            }
        }
        // None is: the desktop's own item of the merge tag acts. Close closes the client the key or item came from.
        java.awt.Component client = e.getSource() instanceof javax.swing.JComponent
                ? Desktop.getClientComponentAncestor((javax.swing.JComponent) e.getSource()) : null;
        if (fMergeTag == DTMenuMergeTag.CLOSE && client instanceof DTClientBase && ((DTClientBase) client).getParentDesktop() != null)
            ((DTClientBase) client).getParentDesktop().closeClient(client);
    }
}
