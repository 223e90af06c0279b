// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TooManyListenersException;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.TSToolSet;

/** A desktop window: quick access bar and toolstrip on top, the clients in the middle, a status bar below. */
public class DTFrame extends MJFrame implements PropertyChangeListener {
    protected final Desktop fDesktop;
    protected DTGroup fGroup;
    protected DTClient fClient;
    protected DTClient fMergedClient;
    protected Toolstrip fToolstrip;
    protected QuickAccessToolBar fQuickAccessBar;
    protected final com.mathworks.mwswing.MJPanel fQuickAccessBarContainer = new com.mathworks.mwswing.MJPanel(new BorderLayout());
    protected MJStatusBar fStatusBar;
    protected final ClientMenuInfo fClientMenuInfo = new ClientMenuInfo();
    protected final DTDocumentArea fDocumentArea = new DTDocumentArea();
    private final boolean fIsMainFrame;
    private final ContextTargetingManager fTargetingManager = new ContextTargetingManager();
    private final DTToolBarContainer fToolBarContainer = new DTToolBarContainer();
    private final JPanel fTop = new JPanel();
    private DTToolBarLocation fQuickAccessLocation = new DTToolBarLocation(DTToolBarLocation.Region.BELOW_TOOLSTRIP);
    private DropTarget fDropTarget;
    private boolean fAllowsFullScreen;

    protected DTFrame(Desktop desktop, String title, Icon icon, DTGroup group, boolean isMainFrame) {
        super(title);
        fDesktop = desktop;
        fGroup = group;
        fIsMainFrame = isMainFrame;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (fIsMainFrame) fDesktop.attemptClose();
                else if (fGroup != null) fDesktop.closeGroup(fGroup.getName());
                else dispose();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        fTop.setLayout(new BoxLayout(fTop, BoxLayout.Y_AXIS));
        if (desktop.useToolstrip()) {
            fQuickAccessBar = desktop.createQuickAccessBar(this);
            if (fQuickAccessBar != null) fQuickAccessBarContainer.add(fQuickAccessBar.getComponent(), BorderLayout.EAST);
            DTToolstripFactory factory = desktop.getToolstripFactory();
            if (factory != null) {
                try {
                    fToolstrip = factory.createToolstrip(this);
                } catch (RuntimeException e) {
                    System.err.println("Toolstrip not made: " + e);
                }
            }
            fTop.add(fQuickAccessBarContainer);
            if (fToolstrip != null) fTop.add(fToolstrip.getComponent());
        }
        fTop.add(fToolBarContainer);
        getContentPane().add(fTop, BorderLayout.NORTH);
        getContentPane().add(fDocumentArea, BorderLayout.CENTER);
        setStatusBar(new MJStatusBar());
        Dimension screen = java.awt.GraphicsEnvironment.isHeadless() ? new Dimension(1280, 1024) : Toolkit.getDefaultToolkit().getScreenSize();
        setSize(getDefaultFrameSize(screen));
        DTMenuBar bar = desktop.createMenuBar(this, null, group);
        if (bar != null) { bar.populateIfNecessary(); setJMenuBar(bar); }
    }

    public Desktop getDesktop() { return fDesktop; }
    public DTGroup getGroup() { return fGroup; }
    public boolean isMainFrame() { return fIsMainFrame; }
    public Toolstrip getToolstrip() { return fToolstrip; }
    public ContextTargetingManager getTargetingManager() { return fTargetingManager; }
    public DTToolBarContainer getToolBarContainer() { return fToolBarContainer; }
    public QuickAccessToolBar getQuickAccessBar() { return fQuickAccessBar; }
    public DTToolBarLocation getQuickAccessLocation() { return fQuickAccessLocation; }

    public Action getQuickAccessMoveAction(final DTToolBarLocation.Region region) {
        return new MJAbstractAction(region.toString()) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                fQuickAccessLocation = new DTToolBarLocation(region);
            }
        };
    }

    /** Puts the key bindings of a tool set's actions in the frame's maps. */
    public void addBindings(KeyBindingManager manager, TSToolSet toolSet) {
        if (manager == null || toolSet == null) return;
        for (java.util.Map.Entry<String, Action> entry : toolSet.getActions()) {
            Action a = entry.getValue();
            if (a instanceof com.mathworks.mwswing.ExtendedAction) {
                manager.addKeyBindings((com.mathworks.mwswing.ExtendedAction) a, getRootInputMap());
                manager.addToActionMap((com.mathworks.mwswing.ExtendedAction) a, getRootPane().getActionMap());
            }
        }
    }

    public InputMap getRootInputMap() {
        return getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public void setStatusText(String text) {
        if (fStatusBar != null) fStatusBar.setText(text);
    }

    public String getStatusText() {
        return fStatusBar == null ? null : fStatusBar.getText();
    }

    public void setStatusBar(MJStatusBar statusBar) {
        if (fStatusBar != null) getContentPane().remove(fStatusBar);
        fStatusBar = statusBar;
        if (statusBar != null) getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    public MJStatusBar getStatusBar() { return fStatusBar; }

    public void setAllowsFullScreen(boolean allows) { fAllowsFullScreen = allows; }

    protected Dimension getDefaultFrameSize(Dimension screenSize) {
        return new Dimension(screenSize.width * 3 / 4, screenSize.height * 3 / 4);
    }

    public void addDropTargetListener(DropTargetListener l) {
        if (l == null || java.awt.GraphicsEnvironment.isHeadless()) return;
        try {
            if (fDropTarget == null) fDropTarget = new DropTarget(getContentPane(), l);
            else fDropTarget.addDropTargetListener(l);
        } catch (TooManyListenersException e) {
            // a single drop listener per frame
        }
    }

    public boolean isMinimized() {
        return (getExtendedState() & ICONIFIED) != 0;
    }

    public void addClient(DTClient client, DTLocation location) {
        fDocumentArea.addClient(client);
        client.addPropertyChangeListener(this);
        if (fClient == null) fClient = client;
        fMergedClient = client;
        Desktop.runOnEDT(() -> showTitle(null));
    }

    public void removeClient(DTClient client) {
        fDocumentArea.removeClient(client);
        client.removePropertyChangeListener(this);
        if (fClient == client) fClient = null;
        if (fMergedClient == client) fMergedClient = null;
        Desktop.runOnEDT(() -> showTitle(null));
    }

    public void addGroup(DTGroup group, DTLocation location) {
    }

    public void removeGroup(DTGroup group) {
        for (DTClient c : fDesktop.groupMembers(group.getName())) removeClient(c);
    }

    void selectClient(DTClient client) {
        fDocumentArea.select(client);
        Desktop.runOnEDT(() -> showTitle(null));
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (DTProperty.TITLE.toString().equals(event.getPropertyName())) Desktop.runOnEDT(() -> showTitle(event.getSource()));
    }

    /** The client whose title the window last could show. */
    private DTClient fShown;

    /** A window of its own takes the title of the client it shows (a group's window: its selected document) when that client's title changes or it comes to show in place of another. */
    private void showTitle(Object retitled) {
        DTClient shown = fGroup == null ? fClient : fDesktop.getClient(fDocumentArea.getSelectedComponent(fGroup.getName()));
        if (!fIsMainFrame && shown != null && shown.getTitle() != null && (shown == retitled || fShown != null && shown != fShown)) setTitle(shown.getTitle());
        fShown = shown;
    }

    public JMenu getDesktopMenu() {
        if (fClientMenuInfo.fTrueDesktopMenu == null) fClientMenuInfo.fTrueDesktopMenu = new DTMenu(fDesktop.getString("menu.Desktop"), false);
        return (JMenu) fClientMenuInfo.fTrueDesktopMenu;
    }

    /** The Window menu: each time it opens it lists the desktop's tools, the selected one checked; choosing one shows and selects it. */
    public JMenu getWindowMenu() {
        if (fClientMenuInfo.fTrueWindowMenu == null) {
            final DTMenu menu = new DTMenu(fDesktop.getString("menu.Window"), false);
            menu.addMenuListener(new javax.swing.event.MenuListener() {
                public void menuSelected(javax.swing.event.MenuEvent e) {
                    menu.removeAll();
                    for (final DTClient c : fDesktop.getClients()) {
                        javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(c.getTitle(), c == fDesktop.getSelectedClient());
                        item.addActionListener(a -> fDesktop.showClient(c.getName()));
                        menu.add(item);
                    }
                }
                public void menuDeselected(javax.swing.event.MenuEvent e) { }
                public void menuCanceled(javax.swing.event.MenuEvent e) { }
            });
            fClientMenuInfo.fTrueWindowMenu = menu;
        }
        return (JMenu) fClientMenuInfo.fTrueWindowMenu;
    }

    /** Adds the desktop and window menus to a client's menu bar. */
    protected void augmentClientMenuBar(JMenuBar clientBar) {
        if (fClientMenuInfo.fClientDesktopMenu == null) {
            fClientMenuInfo.fClientDesktopMenu = getDesktopMenu();
            clientBar.add(getDesktopMenu());
        }
        if (fClientMenuInfo.fClientWindowMenu == null) {
            fClientMenuInfo.fClientWindowMenu = getWindowMenu();
            clientBar.add(getWindowMenu());
        }
    }

    protected void restoreClientMenuBar(JMenuBar clientBar) {
        if (fClientMenuInfo.fTrueDesktopMenu != null) clientBar.remove(fClientMenuInfo.fTrueDesktopMenu);
        if (fClientMenuInfo.fTrueWindowMenu != null) clientBar.remove(fClientMenuInfo.fTrueWindowMenu);
        fClientMenuInfo.fClientDesktopMenu = null;
        fClientMenuInfo.fClientWindowMenu = null;
    }

    /** The desktop and window menus as merged into a client's menu bar. */
    protected static class ClientMenuInfo {
        public java.awt.Component fTrueDesktopMenu;
        public java.awt.Component fTrueWindowMenu;
        public java.awt.Component fClientDesktopMenu;
        public java.awt.Component fClientWindowMenu;
    }
}
