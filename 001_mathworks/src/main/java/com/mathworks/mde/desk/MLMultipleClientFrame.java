/*
 * Tracks which plotable client in this multi-client frame is the current source of variables to
 * plot, and sends its selected variable names and classes to each registered PlotGalleryManager.
 * Adding, removing or merging clients and groups, and property changes from plotable clients, all
 * lead to updatePlots or updatePlotsOverflow, which share the fLastPlotableClient field. The frame
 * also adds a Debug menu to a client's menu bar when the group bar has none. It installs a
 * container listener that rebuilds the Desktop, Window and Debug menus when a menu with the
 * Desktop menu's text appears, and restoreClientMenuBar undoes both.
 */
package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMenuOmission;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * An extended version of DTMultipleClientFrame which registers to
 * listen for Plotable clients, and provides support for the "Debug" menu.
 */
public class MLMultipleClientFrame extends DTMultipleClientFrame {

    /**
     * Created by augmentClientMenuBar; null before that and again after restoreClientMenuBar
     * disposes it.
     */
    private DTMenu fDebugMenu;
    /**
     * Created lazily by the first addPlotGalleryManager call; while null, both update methods
     * return at once and no manager is notified.
     */
    private List<PlotGalleryManager> fPlotGalleryManagers;
    /**
     * Current plot source, or null; every assignment first checks that the client's component is a
     * PlotableClientBase, which is what lets updatePlots cast it.
     */
    private DTClient fLastPlotableClient;
 
    /**
     * Key for the client property that holds the menu-resetting listener, so a bar gets at most
     * one such listener and restoreClientMenuBar can find it.
     */
    private static final String MENU_CONTAINER_LISTENER_KEY = "MLMultipleClientFrame - Menu ContainerListener";
      

    public MLMultipleClientFrame(Desktop desktop, String title, Icon icon, DTGroup group, boolean tabbedGroup) {
        super(desktop, title, icon, group, tabbedGroup);
    }

    /**
     * Duplicates are not filtered, so a manager added twice receives every notification twice.
     */
    void addPlotGalleryManager(PlotGalleryManager plotGalleryManager) {
        if (fPlotGalleryManagers == null) {
            fPlotGalleryManagers = new ArrayList<PlotGalleryManager>();
        }
        fPlotGalleryManagers.add(plotGalleryManager);
    }

    @Override
    public void removeClient(DTClient client) {
        // Cleared and announced before the superclass removes the client; managers then receive
        // null arrays and keep their previous selection source.
        if (client == fLastPlotableClient) {
            fLastPlotableClient = null;
            updatePlots();
        }
        super.removeClient(client);
    }

    @Override
    public void addClient(DTClient aClient, DTLocation location) {
        // The superclass places the client first, and only afterwards is its selection state read.
        super.addClient(aClient, location);
        // A selected plotable client becomes the current plot source
        if (aClient.getComponent() instanceof PlotableClientBase && aClient.isSelected()) {
            fLastPlotableClient = aClient;
            updatePlots();
        }
    }

    @Override
    public void addGroup(DTGroup aGroup, DTLocation location) {
        super.addGroup(aGroup, location);
        // fMergedClient is inherited; when it is plotable and belongs to the group just added, it
        // becomes the plot source.
        if (fMergedClient != null && 
            fMergedClient.getComponent() instanceof PlotableClientBase &&
            fMergedClient.getGroup() == aGroup) {
                fLastPlotableClient = fMergedClient;
                updatePlots();
        }
    }

    @Override
    public void removeGroup(DTGroup group) {
        // Forget the last plotable client if it belongs to the group being removed
        if (fLastPlotableClient != null  && (group == fLastPlotableClient.getGroup())) {
            fLastPlotableClient = null;
            updatePlots();
        }
        super.removeGroup(group);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        Object source = event.getSource();
        if (source instanceof DTClient) {
            DTClient client = (DTClient) source;
            if (client.getComponent() instanceof PlotableClientBase) {
                // Only a selection to true changes the source, so deselecting a client leaves it
                // as the current source.
                if ("Occupant Selected".equals(event.getPropertyName())) {
                    // Reselecting the client that is already the source is ignored, which avoids a
                    // redundant update.
                    if ((Boolean) event.getNewValue() && client != fLastPlotableClient) {
                        fLastPlotableClient = client;
                        updatePlots();
                    }
                } else if (client == fLastPlotableClient &&
                           PlotableClientBase.VARIABLES_TO_PLOT.toString().equals(event.getPropertyName())) {
                    updatePlots();
                } else if (PlotableClientBase.VARIABLES_TO_PLOT_OVERFLOW.toString().equals(event.getPropertyName())) {
                    updatePlotsOverflow();
                }
            }
        }
    }

    /**
     * Sends each manager the overflow signal with no variable data.
     */
    private void updatePlotsOverflow() {
        if (fPlotGalleryManagers == null) {
            return;
        }
        
        for (PlotGalleryManager pg : fPlotGalleryManagers) {
            pg.variableSelectionOverflow();
        }
    }


    private void updatePlots() {
        if (fPlotGalleryManagers == null) {
            return;
        }
        
        // Both stay null when there is no source, so managers are told the selection is empty.
        String[] plottableVars = null;
        String[] plottableVarsClasses = null;      
        
        // Retrieve currently selected Workspace elements
        if (fLastPlotableClient != null)  {
            PlotableClientBase plotableClient = (PlotableClientBase) fLastPlotableClient.getComponent();
            plottableVars = plotableClient.getVariablesToPlot();
            plottableVarsClasses = plotableClient.getVariableClasses();       
        }
            
        // Forward selection to the VariablesSelectionSource managers
        for (PlotGalleryManager pg : fPlotGalleryManagers) {
            pg.variableSelectionUpdated(plottableVars, plottableVarsClasses);
            // Without a source, setVariableSelectionSource is skipped and each manager keeps
            // whatever source it had.
            if (fLastPlotableClient != null) {
                pg.setVariableSelectionSource((PlotableClientBase) fLastPlotableClient.getComponent());
            }
        }
    }

    @Override
    protected void augmentClientMenuBar(final JMenuBar clientBar) {
        super.augmentClientMenuBar(clientBar);
     
        // If there isn't an existing Debug menu in the Group's menu bar,
        // add a Debug menu to the client menu bar.
        boolean createDebugMenu = true;
        // fGroup is inherited; a DTMenuOmission tagged DEBUG in the group bar means the group
        // already supplies Debug, so the client bar gets none.
        if (fGroup != null) {
            JMenuBar groupMenuBar = (JMenuBar) fGroup.getProperty(DTProperty.MENU_BAR);
            if (groupMenuBar != null) {
                for (int i=0; i<groupMenuBar.getComponentCount(); i++) {
                    Component component = groupMenuBar.getComponent(i);
                    if (component instanceof DTMenuOmission &&
                        ((DTMenuOmission)component).getTag() == MLMenuMergeTag.DEBUG) {
                        createDebugMenu = false;
                        break;
                    }
                }
            }
        }
        
        if (createDebugMenu) {
            // Find the "Desktop" menu in the client menu bar:
            int desktopMenuIndex = -1;
            // There is no break, so if several menus carry the DESKTOP tag, the last one's index
            // is used.
            for (int i=0; i<clientBar.getMenuCount(); i++) {
                if (DTMenuMergeTag.getTag(clientBar.getMenu(i)) == DTMenuMergeTag.DESKTOP) {
                    desktopMenuIndex = i;
                }
            }
            
            // Each call makes a new menu and overwrites the field, which is why the rebuild path
            // below removes the old one first.
            fDebugMenu = new MLMenuBar.DebugMenu();
            if (desktopMenuIndex >= 0) {
                // Inserting at the Desktop menu's index puts Debug just before it; with Desktop at
                // index 3, Debug takes index 3 and Desktop moves to 4.
                clientBar.add(fDebugMenu, desktopMenuIndex);
            } else {
                clientBar.add(fDebugMenu);
            }
        }
        
        // When a menu with the same text as the Desktop menu is added to the client bar,
        // remove the Desktop, Window and Debug menus and rebuild them, with the bar's
        // container listeners detached while doing so.
        ContainerListener menuListener = (ContainerListener)clientBar.getClientProperty(MENU_CONTAINER_LISTENER_KEY);
        // On a rebuild the property is already set, so the single existing listener is kept rather
        // than a second one being added.
        if (menuListener == null) {
            ContainerAdapter menuResetter = new ContainerAdapter() {
                @Override
                public void componentAdded(final ContainerEvent e) {
                    final Component added = e.getChild();
                    // The text is compared ignoring case against the true Desktop menu.
                    if (added instanceof JMenu && 
                            (((JMenu)fClientMenuInfo.fTrueDesktopMenu).getText().equalsIgnoreCase(((JMenu)added).getText()))) {
                        // Deferred so the rebuild runs after the current add has completed rather
                        // than inside its notification.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {

                                // remove, remember and recreate the listeners
                                final ContainerListener[] listeners = clientBar.getContainerListeners();
                                for (ContainerListener listener : listeners) {
                                    clientBar.removeContainerListener(listener);
                                }
                                clientBar.remove(fClientMenuInfo.fTrueDesktopMenu);
                                clientBar.remove(fClientMenuInfo.fTrueWindowMenu);
                                
                                // The Debug menu is rebuilt along with the Desktop menu
                                if (fDebugMenu != null) {
                                    clientBar.remove(fDebugMenu);
                                }
                                
                                // clear the client menus so they are created again
                                fClientMenuInfo.fClientDesktopMenu = null;
                                fClientMenuInfo.fClientWindowMenu =  null;
                                
                                // Runs the superclass augmentation and the Debug-menu check again
                                // on the bar while its listeners are detached.
                                augmentClientMenuBar(clientBar);
                                
                                // put back the old listeners
                                for (ContainerListener listener : listeners) {
                                    clientBar.addContainerListener(listener);
                                }
                            }
                        });
                    }
                }
            };
            // Attached directly to the bar and also stored under the key, so restoreClientMenuBar
            // can retrieve and detach it.
            clientBar.addContainerListener(menuResetter);
            clientBar.putClientProperty(MENU_CONTAINER_LISTENER_KEY, menuResetter);
        }
    }

    @Override
    protected void restoreClientMenuBar(final JMenuBar clientBar) {
        // The listener is detached and its property cleared before the superclass restores the
        // bar, so the restoration's changes cannot start a rebuild, and a later augment installs a
        // fresh listener.
        final ContainerListener menuListener = (ContainerListener)clientBar.getClientProperty(MENU_CONTAINER_LISTENER_KEY);
        if (menuListener != null) {
            clientBar.putClientProperty(MENU_CONTAINER_LISTENER_KEY, null);
            clientBar.removeContainerListener(menuListener);
        }
        super.restoreClientMenuBar(clientBar);
        
        // Remove the Debug menu from the client menu bar.
        if (fDebugMenu != null) {
            // After dispose the field is nulled, so a later augment creates a new Debug menu
            // instead of reusing this one.
            clientBar.remove(fDebugMenu);
            fDebugMenu.dispose();
            fDebugMenu = null;
        }
    }
    
}
