// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.model;

import javax.swing.Action;
import javax.swing.Icon;
import com.mathworks.toolstrip.factory.TSToolPath;

/** An item of a gallery: runs its action when chosen. */
public class Item {
    private final String fName;
    private Action fAction;
    private TSToolPath fToolPath;
    private ActionsProvider fAuxiliary, fFavorite;

    public Item(String name, Action action) { fName = name; fAction = action; }
    public Item(Action action) { this(action == null ? null : String.valueOf(action.getValue(Action.NAME)), action); }

    public String getName() { return fName; }
    public String getLabel() { return fAction == null ? fName : String.valueOf(fAction.getValue(Action.NAME)); }
    public String getDescription() { return fAction == null ? null : (String) fAction.getValue(Action.SHORT_DESCRIPTION); }
    public Icon getIcon() { return fAction == null ? null : (Icon) fAction.getValue(Action.SMALL_ICON); }
    public boolean isEnabled() { return fAction == null || fAction.isEnabled(); }
    public Action getAction() { return fAction; }
    public void setAction(Action action) { fAction = action; }
    public TSToolPath getToolPath() { return fToolPath; }
    public void setToolPath(TSToolPath path) { fToolPath = path; }
    public void setAuxiliaryActionsProvider(ActionsProvider p) { fAuxiliary = p; }
    public ActionsProvider getAuxiliaryActionsProvider() { return fAuxiliary; }
    public void setFavoriteActionsProvider(ActionsProvider p) { fFavorite = p; }
    public String toString() { return getLabel(); }
}
