package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.Row;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

class JidePropertyViewTable extends PropertyTable implements AutopilotTableAccessor {

    private JidePropertyTableModel fTreeTableModel = null;
    private JidePropertyViewTable fTable = null;
    private JPopupMenu fPopup = null;
    private Property fCurrPopupProperty = null;
    private Object[] fObjects = null;
    private Boolean fTargetHasHelpDoc = null;

    // Keeping track of which groups and properties
    // are expanded to be retained across selections
    private static HashMap<String, Boolean> sExpandedGroups = new HashMap<String, Boolean>();
    private static HashMap<String, Boolean> sExpandedProperties = new HashMap<String, Boolean>();

    public JidePropertyViewTable(final JidePropertyTableModel fModel) {
        super(fModel);
        fTreeTableModel = fModel;
        fTreeTableModel.setTable(this);
        fTable = this;

        setName("InspectorTable");

        // Render category rows with the table renderer
        this.setUseTableRendererForCategoryRow(true);
        this.setDefaultRenderer(Object.class, new JideCategoryRenderer());

        
        // Context help pop-up menu
        fPopup = new JPopupMenu();
        fPopup.setEnabled(true);
        fPopup.setName("ContextHelpPopup");

        final JMenuItem menuItem1 = new JMenuItem(InspectorUIResources.getContextHelpLabel());
        menuItem1.setName("ContextHelpMenu");

        menuItem1.addActionListener(new WhatsThisAction());
        fPopup.add(menuItem1);

        addMouseListener(new PopupListener(this));

    }
    
    /*
     * (non-Javadoc)
     * @see com.jidesoft.grid.PropertyTable#expandAll()
     */
    public void expandAll() {
        // Expand-all opens only the first level, so nested children are not loaded from MATLAB all
        // at once.
        super.expandFirstLevel();
    }

    /*
     * (non-Javadoc)
     * @see com.jidesoft.grid.PropertyTable#setSelectedRow(com.jidesoft.grid.Row)
     */
    public void setSelectedRow(final Row row) {
        if (row != null) {
            super.setSelectedRow(row);
        }
    }

    /**
     * Override table prepareRenderer so NPEs are swallowed.
     *
     * {@inheritDoc}
     */
    public Component prepareRenderer(final TableCellRenderer fRenderer, final int row, final int column) {
        // A NullPointerException while rendering, for example during a model swap, yields a null
        // component instead of propagating.
        try {
            return super.prepareRenderer(fRenderer, row, column);
        } catch (NullPointerException e) {
            return null;
        }
    }

    //
    // Override table releaseRendererComponent so NPEs are swallowed.
    //
    public void releaseRendererComponent(final TableCellRenderer fRenderer, final int row, final int column, final Component component) {
        try {
          super.releaseRendererComponent(fRenderer, row, column, component);
        } catch (NullPointerException e) {
            // Should not occur
        }
    }

    /**
     * Override table getCellRenderer() so NPEs are swallowed.
     */
    public TableCellRenderer getCellRenderer(final int row, final int column) {

        try {
            return super.getCellRenderer(row, column);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Refresh property values.
     */
    void refreshValues_MatlabThread() {
        fTreeTableModel.refreshValues_MatlabThread();
    }



    /**
     * Clean up table on exit. Persist the order style and
     * all expanded groups and properties
     */
    void cleanup_EventThread() {
        if (fTreeTableModel != null) {
            fTreeTableModel.cleanup_EventThread();

            // We want to save off the expanded state
            serializeExpandedGroupNodes_EventThread();
        }
    }

    /**
     * Add a listener to the Tree (and its nodes).
     * Add this listener instance to a tree and each of its child property nodes.
     * @param l listener to be added
     */
    void addInspectorUpdateListener(final TreeTableModelUpdateListener l) {
        if (fTreeTableModel != null) {
            fTreeTableModel.addInspectorUpdateListener(l);
        }
    }

    /**
     * Retrieve the table model.
     * @return the table model that backs the table
     */
    JidePropertyTableModel getJideTableModel() {
        return fTreeTableModel;
    }

    void selectProperty_AnyThread(final String name) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Property p = fTreeTableModel.getPropertyFromName_AnyThread(name);
                // The property is looked up on the event thread after queuing, so a name not
                // present in the current target selects nothing.
                if (p != null && p.getName().equals(name)) {
                    selectProperty_EventThread(p);
                }
            }
        });
    }

    private void selectProperty_EventThread(final Property p) {
        setSelectedProperty(p);
        // Expand the parent so the selected property is visible
        final Expandable parent = p.getParent();
        if (parent != null) {
            parent.setExpanded(true);
        }
    }

    void setObjects_MatlabThread(final Object[] objects, final boolean newSelection) {
        assert NativeMatlab.nativeIsMatlabThread();
        fObjects = objects;
        // Reset - Will get help doc the first instance the context menu is popped
        fTargetHasHelpDoc = null;
        setModelTargetAndStorePropertyGroups_AnyThread(objects);
    }

    private void setModelTargetAndStorePropertyGroups_AnyThread(final Object[] objects) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Open edits are committed before the target changes so the value goes to the old
                // object.
                if (getCellEditor() != null) {
                    getCellEditor().stopCellEditing();
                }
                // Expansion state must be saved before the worker replaces the rows.
                serializeExpandedGroupNodes_EventThread();
                // Set new target
                new SetObjectWorker(JidePropertyViewTable.this, objects).start();
            }
        });
    }

    private class SetObjectWorker extends com.mathworks.jmi.MatlabWorker {

        private Object[] fObjects;
        private JidePropertyViewTable fTable;

        SetObjectWorker(final JidePropertyViewTable table, final Object[] objects) {
            fObjects = objects;
            fTable = table;
        }

        public Object runOnMatlabThread() throws Exception {
            setModelTarget_MatlabThread(fTable, fObjects);
            return null;
        }

        public void runOnAWTEventDispatchThread(final Object output) {

            // Runs after the model posted its row swap, so saved expansion is applied to the new
            // rows.
            restoreExpandedGroupNodes_EventThread();
            PropertyView.fireAutopilotUpdateEvent();
        }
    }

    /**
     * Set new object targets. Call internal model's method and then resize
     * and repaint the table.
     * @param fTable the table to update
     * @param objects new objects that we are inspecting
     */
    private void setModelTarget_MatlabThread(final JidePropertyViewTable fTable, final Object[] objects) {

        fTreeTableModel.setObjects_MatlabThread(fTable, objects);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fTable.resizeAndRepaint();
            }
        });
    }

    // ==================== Persisting property expand state between target changes
    
    /**
     * Cache expanded properties and group nodes.
     */
    private void serializeExpandedGroupNodes_EventThread() {
        assert SwingUtilities.isEventDispatchThread();
        final List rows = fTreeTableModel.getRows();
        for (int i = 0; i < rows.size(); i++) {
            final Property property = fTreeTableModel.getPropertyAt(i);
            final Boolean expanded = property.isExpanded() ? Boolean.TRUE : Boolean.FALSE;
            if (fTreeTableModel.isCategoryRow(i)) {
                sExpandedGroups.put(property.getName(), expanded);
            } else {
                sExpandedProperties.put(property.getName(), expanded);
            }
        }
    }

    /**
     * Restore the expanded state of group and properties.
     */
    private void restoreExpandedGroupNodes_EventThread() {
        assert SwingUtilities.isEventDispatchThread();
        final List rows = fTreeTableModel.getRows();
        for (int i = 0; i < rows.size(); i++) {
            final Property property = fTreeTableModel.getPropertyAt(i);
            if (fTreeTableModel.isCategoryRow(i)) {
                helperExpandRow(property, sExpandedGroups);
            } else {
                helperExpandRow(property, sExpandedProperties);
            }
        }
    }

    private void helperExpandRow(final Property property, final HashMap<String, Boolean> map) {
        final Boolean expanded = map.get(property.getName());
        // Only entries recorded as expanded are applied; rows already open are never collapsed
        // here.
        if (expanded != null && expanded) {
            fTreeTableModel.expandRow(property, true);
        }
    }

    /**
     * Provides a handle to the autopilot accessor for the jide-based property table
     * 
     * @see com.mathworks.mlwidgets.inspector.AutopilotTableAccessor#getAutopilotAccessor()
     */
    public AutopilotInspectorTable getAutopilotAccessor() {
        return new AutopilotTable();
    }

    /**
     * Autopilot accessor that reads property values through the table model.
     */
    private class AutopilotTable implements AutopilotInspectorTable {

        public AutopilotPropertyValue getValue(final int row) {
            AutopilotPropertyValue ret = null;
            final Property p = fTreeTableModel.getPropertyAt(row);
            if (p instanceof JidePropertyItem) {
                ret = ((JidePropertyItem)p).getAutopilotAccesssor();
            }
            return ret;
        }
    }


    // =============================== Popup support ======================

    private class PopupListener extends MouseAdapter  {
        public PopupListener(final JidePropertyViewTable fTable) {
            JidePropertyViewTable.this.fTable = fTable;
        }

		public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopup_EventThread(e);
            }
        }

        public void mousePressed(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopup_EventThread(e);
            }
        }

        /**
         * Decide whether to pop-up or not.
         * @param e the mouse event
         */
        private void maybeShowPopup_EventThread(final MouseEvent e) {
            // The first trigger on a target starts an asynchronous query, and that worker shows
            // the popup when help exists; once the answer is cached, false suppresses the popup.
            if (fTargetHasHelpDoc == null) {
				// Need to get help doc if there is one associated with first trigger
                TargetHasHelpDocWorker tw = new TargetHasHelpDocWorker(fObjects, fTable, e);
                tw.start();
            } else if (fTargetHasHelpDoc) {
                doPopupMenuAction_EventThread(fTable, e);
            }
        }
    }

    private class TargetHasHelpDocWorker extends MatlabWorker {

        private Object[] fObjects;
        private MouseEvent fMouseEvent;

        TargetHasHelpDocWorker(final Object[] obj, final JidePropertyViewTable table, final MouseEvent e) {
            fObjects = obj;
            fTable = table;
            fMouseEvent = e;
        }

        public Object runOnMatlabThread() throws Exception {
            return targetHasHelp_MatlabThread(fObjects);
        }

        public void runOnAWTEventDispatchThread(final Object output) {
            if (output instanceof Boolean) {
                // Caches the answer so later triggers on this target skip the MATLAB call.
                fTargetHasHelpDoc = (Boolean)output;
                if (fTargetHasHelpDoc) {
                    doPopupMenuAction_EventThread(fTable, fMouseEvent);
                }
            }
        }
    }

    private boolean targetHasHelp_MatlabThread(final Object[] obj) {
        boolean hasHelp = false;
        assert NativeMatlab.nativeIsMatlabThread();
        try {
            final Object[] args = { "-hasHelp", obj };
            // Any error or non-Boolean result is treated as no help.
            final Object output = Matlab.mtFeval("inspect", args , 1);
            if (output instanceof Boolean) {
                hasHelp = ((Boolean)output).booleanValue();
            }
        } catch (Exception e) {
            // Do nothing - No help available
        }
        return hasHelp;
    }

    /**
     * Support for popup menu help access. If the category rows are displayed,
     * supporting help for sub-properties (category row children), if categories
     * are not displayed, supporting help for top-level properties.
     * @param table the table the event came from
     * @param e the mouse event
     */
    private void doPopupMenuAction_EventThread(final JidePropertyViewTable table, final MouseEvent e) {
        // Need to repopulate property in case we just switched alphabetic/category
        fCurrPopupProperty = null;
        if (e.isPopupTrigger()) {
            final int x = e.getX();
            final int y = e.getY();

            final int row = table.originalRowAtPoint(e.getPoint());
            final Property p = fTreeTableModel.getPropertyAt(row);

            if ((p != null) && (!p.isCategoryRow()) && (fPopup != null) && (fPopup.isEnabled())) {

                // Context help has been supported at two levels for category rows

                // Order 0 means the properties are grouped by category
                final boolean isCategorized = 0 == fTreeTableModel.getOrder();

                if ((isCategorized && p.getLevel() == 1) || (!isCategorized && p.getLevel() == 0)) {
                    fPopup.show(e.getComponent(), x, y);
                    fCurrPopupProperty = p;
                }
            }
        }
    }

    /**
     * Support for popup menu selection.
     */
    private class WhatsThisAction implements ActionListener {

        public void actionPerformed(final ActionEvent e) {
            final Property property = fCurrPopupProperty;
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    showHelpWindow_MatlabThread(property);
                }
            });
        }

        public void showHelpWindow_MatlabThread() {
            showHelpWindow_MatlabThread(fCurrPopupProperty);
        }

        private void showHelpWindow_MatlabThread(final Property property) {
            if (property != null) {
                // The property was taken when the menu item was chosen, so a later popup
                // from the event thread does not change it.
                synchronized(property) {
                    final String name = property.getName();
                    if (name != null) {
                        final Object[] args = { "-showHelp", fObjects, name };
                        try {
                            Matlab.mtFeval("inspect", args , 0);
                        } catch (Exception e) {
							// Ignore
                        }

                    }
                }
            }
        }
    }
}
