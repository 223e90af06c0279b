// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.LayoutManager;
import javax.swing.JMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.ToolstripTab;

/** A panel that is a desktop client: its settings are kept as client properties and handed to its DTClient. */
public class DTClientBase extends MJPanel implements DTClientPropertyProvider {
    private DTClient fClient;

    public DTClientBase() { super(); }
    public DTClientBase(LayoutManager layout) { super(layout); }

    public void setClientName(String name) { putClientProperty(DTProperty.NAME, name); }
    public String getClientName() { return (String) getClientProperty(DTProperty.NAME); }
    public void setTitle(String title) {
        putClientProperty(DTProperty.TITLE, title);
        if (fClient != null) fClient.setTitle(title);
    }
    public String getTitle() { return (String) getClientProperty(DTProperty.TITLE); }
    public void setShortTitle(String title) {
        putClientProperty(DTProperty.SHORT_TITLE, title);
        if (fClient != null) fClient.setProperty(DTProperty.SHORT_TITLE, title);
    }
    public void setGroup(Object group) { putClientProperty("DTGroup", group); }
    public void setMenuBar(java.lang.Object bar) {
        putClientProperty(DTProperty.MENU_BAR, bar);
        if (fClient != null) fClient.setProperty(DTProperty.MENU_BAR, bar);
        // The client's menus merge into its frame's while it has the focus: their items' keys work in the client.
        if (bar instanceof JMenuBar) for (Component m : ((JMenuBar) bar).getComponents()) if (m instanceof javax.swing.JMenu) bindKeys((javax.swing.JMenu) m);
    }

    private void bindKeys(javax.swing.JMenu menu) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof javax.swing.JMenu) bindKeys((javax.swing.JMenu) c);
            else if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getAccelerator() != null && ((javax.swing.JMenuItem) c).getAction() != null) {
                javax.swing.Action a = ((javax.swing.JMenuItem) c).getAction();
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(((javax.swing.JMenuItem) c).getAccelerator(), a);
                getActionMap().put(a, a);
            }
        }
    }
    public void setStatusBar(Object bar) { putClientProperty(DTProperty.STATUS_BAR, bar); }
    public void setToolBarInfo(DTToolBarInfo[] info) {
        putClientProperty("ToolBarInfo", info);
        registerToolBars();
    }

    /** The client's tool bars join its desktop's tool-bar registry (the tool-bar preferences list it). */
    private void registerToolBars() {
        DTToolBarInfo[] infos = (DTToolBarInfo[]) getClientProperty("ToolBarInfo");
        if (fParentDesktop != null && infos != null)
            for (DTToolBarInfo info : infos) if (info != null && info.fName != null) fParentDesktop.getToolBarRegistry().register(info.fName, info);
    }
    public void setToolstripTabs(ToolstripTab[] tabs) { putClientProperty(DTProperty.TOOLSTRIP_TABS, tabs); if (fClient != null) fClient.setProperty(DTProperty.TOOLSTRIP_TABS, tabs); }
    /** The title bar menu of the client: a JPopupMenu or a JMenu whose items are shown. */
    public void setContextMenu(java.lang.Object menu) { putClientProperty(DTProperty.CONTEXT_MENU, menu); }
    public void setToolBar(javax.swing.JToolBar toolBar) { setToolBars(toolBar == null ? null : new javax.swing.JToolBar[] { toolBar }); }
    public void setMultipleInstances(boolean b) { putClientProperty("MultipleInstances", b); }
    public void setAppendsAsteriskWhenDirty(boolean b) { putClientProperty("AppendsAsteriskWhenDirty", b); }
    public void setPermitUserFullScreen(boolean b) { putClientProperty("PermitUserFullScreen", b); }
    public void setHeavyweight(boolean b) { putClientProperty("Heavyweight", b); }
    public void setPermitUserMoveClient(boolean b) { putClientProperty("PermitUserMoveClient", b); }
    public void setIsSessionGuest(boolean b) { putClientProperty("IsSessionGuest", b); }
    public void setPermitUserUndock(boolean b) { putClientProperty("PermitUserUndock", b); }
    public void setPermitUserClose(boolean b) { putClientProperty("PermitUserClose", b); }
    public void setDontMergeMenu(boolean b) { putClientProperty("DontMergeMenu", b); }
    public void setDontReopen(boolean b) { putClientProperty("DontReopen", b); }
    public void setHonorPreferredSizeWhenDocked(boolean b) { putClientProperty("HonorPreferredSizeWhenDocked", b); }
    public void setOnTopWhenUndocked(boolean b) { putClientProperty("OnTopWhenUndocked", b); }
    public void setPermitUserFloat(boolean b) { putClientProperty("PermitUserFloat", b); }
    public void setPermitUserTile(boolean b) { putClientProperty("PermitUserTile", b); }
    public void setDockable(boolean b) { putClientProperty("Dockable", b); }
    public void setDockableTearOff(boolean b) { putClientProperty("DockableTearOff", b); }
    public void setIsGuest(boolean b) { putClientProperty("IsGuest", b); }
    /** The handler that renames the client through its title, or null when the title can't be edited. */
    public void setTitleChangeHandler(DTTitleChangeHandler handler) { putClientProperty("TitleChangeHandler", handler); }
    public DTTitleChangeHandler getTitleChangeHandler() { return (DTTitleChangeHandler) getClientProperty("TitleChangeHandler"); }

    /** The name of the group the client goes in: a String or the group's name. */
    String getGroupName() {
        Object g = getClientProperty("DTGroup");
        if (g instanceof DTGroupBase) return ((DTGroupBase) g).groupName();
        return g == null ? null : g.toString();
    }

    void applyTo(DTClient client) {
        fClient = client;
        if (getTitle() != null) client.setTitle(getTitle());
        String group = getGroupName();
        if (group != null) {
            if (!client.getDesktop().hasGroup(group) && getClientProperty("DTGroup") instanceof DTGroupBase)
                client.getDesktop().addGroup((DTGroupBase) getClientProperty("DTGroup"));
            client.setGroupName(group);
        }
        client.setProperty(DTProperty.MENU_BAR, getClientProperty(DTProperty.MENU_BAR));
        client.setProperty(DTProperty.SHORT_TITLE, getClientProperty(DTProperty.SHORT_TITLE));
        client.setProperty(DTProperty.TOOLSTRIP_TABS, getClientProperty(DTProperty.TOOLSTRIP_TABS));
        client.setProperty("ToolBars", getClientProperty("ToolBars"));
    }
    /** Keeps the client open: eventData is the data of the CLOSING event. */
    public void vetoClose(java.lang.Object eventData) { if (eventData instanceof Desktop.CloseRequest) ((Desktop.CloseRequest) eventData).fVetoed = true; }
    /** Lets the close go on (the default when no listener vetoes). */
    protected void approveClose(java.lang.Object eventData) {  }
    public java.lang.Object getLazyProperty(com.mathworks.widgets.desk.DTProperty property) { return null; }
    public boolean isLazyProperty(com.mathworks.widgets.desk.DTProperty property) { return false; }
    public void launch() {  }
    public void launch(java.lang.String ignored) {  }

    private Desktop fParentDesktop;

    /** The desktop that holds this client (set by the desktop when it adds the client). */
    protected void setParentDesktop(Desktop desktop) {
        fParentDesktop = desktop;
        registerToolBars();
    }

    public Desktop getParentDesktop() {
        return fParentDesktop;
    }

    /** The focus asked of the client goes to the first component in it that takes the focus (a text tool's text view). */
    @Override
    public void requestFocus() {
        Component c = new javax.swing.LayoutFocusTraversalPolicy().getFirstComponent(this);
        if (c != null && c != this) c.requestFocus();
        else super.requestFocus();
    }

    /** The actions of the client's "show actions" menu. */
    public void setContextActions(javax.swing.Action[] actions) {
        putClientProperty("ContextActions", actions == null ? null : actions.clone());
    }

    // Package-private, under its own name: clients declare their own private getContextActions().
    javax.swing.Action[] contextActions() {
        javax.swing.Action[] a = (javax.swing.Action[]) getClientProperty("ContextActions");
        return a == null ? new javax.swing.Action[0] : a.clone();
    }

    /** While pseudo-modal, the client keeps the focus in its window (a question it asks is pending). */
    public void setPseudoModal(boolean pseudoModal) {
        putClientProperty("PseudoModal", pseudoModal);
    }

    /** A button that shows the context actions in a menu under it. */
    public com.mathworks.mwswing.MJButton createShowActionsButton() {
        final com.mathworks.mwswing.MJButton button = new com.mathworks.mwswing.MJButton(DTIcon.SHOW_ACTIONS.getIcon());
        button.setFlyOverAppearance(true);
        button.setFocusable(false);
        button.addActionListener(e -> {
            javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
            for (javax.swing.Action a : contextActions()) {
                if (a == null) menu.addSeparator();
                else menu.add(a);
            }
            menu.show(button, 0, button.getHeight());
        });
        return button;
    }
    public void setToolBars(javax.swing.JToolBar[] toolBars) { putClientProperty("ToolBars", toolBars); if (fClient != null) fClient.setProperty("ToolBars", toolBars); }
    public void setSmallIcon(javax.swing.Icon icon) { putClientProperty("SmallIcon", icon); }
    public void setWantTopSeparator(boolean want) { putClientProperty("WantTopSeparator", want); }
    public void setIcon(javax.swing.Icon icon) { putClientProperty("Icon", icon); }
}
