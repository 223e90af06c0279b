package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.services.ObjectRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Implementation of the table model that backs the jide
 * property table. Maintains a synchronized list of properties
 * that is re-created every time the target changes.
 * 
 */
final class JidePropertyTableModel extends PropertyTableModel {

    /**
     * Chosen grouping style shared by every instance; it persists across targets and tables, read
     * when a new target's rows are laid out and written only when leaving a non-empty target.
     */
    private static boolean sDoGroupingOnInit = false;

    /**
     * True until a non-empty target has been shown, so an empty inspector never overwrites the
     * saved grouping style with its own default order.
     */
    private static boolean sPrevTargetIsEmpty_EventThread = true;

    private PropertyTreeTableModel fTreeTableModel;
    
    private JidePropertyViewTable fTable = null;

    private List fPropertyList;

    
    /**
     * Creates an instance of the Jide table model.
     * @param registry Registry for creating editors
     */
    JidePropertyTableModel(final ObjectRegistry registry) {
        super();
        fTreeTableModel = new PropertyTreeTableModel(registry);
        // The list is synchronized because buildRows and getPropertyFromName_AnyThread lock on it
        // from different threads.
        fPropertyList = createNewList();
        setOriginalRows(fPropertyList);
        // Starts alphabetical; applySavedOrderStyle_EventThread switches to grouped only when a
        // target with groups is loaded.
        setCategoryOrder(1);
        setMiscCategoryName("Miscellaneous");
        sPrevTargetIsEmpty_EventThread = true;
    }

    /**
     * Set the table that uses this model.
     * @param table the table
     */
    void setTable(final JidePropertyViewTable table) {
        fTable = table;
    }

    /**
     * Returns the underlying model.
     * @return the internal model
     */
    PropertyTreeTableModel getUnderlyingModel() {
        return fTreeTableModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List buildRows(List original) {
        // Locks the same monitor as getPropertyFromName_AnyThread so rows are not built while the
        // list is searched.
        synchronized (original) {
            return super.buildRows(original);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void expandRow(final ExpandableRow row, final boolean expand) {
        if (row instanceof JidePropertyItem) {
            final JidePropertyItem item = (JidePropertyItem)row;
            // Children are loaded from MATLAB only on the first expansion; later expansions stay
            // on the event thread.
            if (item.hasQueriedChildren()) {
                // This was already expanded previously
                expandRowWithCheck_EventThread(row, expand);
            } else {
                // This is the first time it was expanded
                // run off MATLAB thread
                final ExpandTreeWorker w = new ExpandTreeWorker(item, row, expand);
                w.start();
            }
        } else {
            super.expandRow(row, expand);
        }
    }

    void cleanup_EventThread() {
        // Skipped after an empty target, whose forced order would otherwise replace the saved
        // style.
        if (!sPrevTargetIsEmpty_EventThread) {
            saveCurrentOrderStyle_EventThread();
        }
    }
    
    private void applySavedOrderStyle_EventThread() {
        // Order 0 groups by category, order 1 sorts alphabetically
        if (sDoGroupingOnInit && fTreeTableModel.targetHasPropertyGroups()) {
            setOrder(0);
        } else {
            setOrder(1);
        }
    }
    
    private void saveCurrentOrderStyle_EventThread() {
        if (getOrder() == 0) {
            sDoGroupingOnInit = true;
        } else {
            sDoGroupingOnInit = false;
        }
    }

    /**
     * Let the internal model refresh property values.
     */
    void refreshValues_MatlabThread() {
        fTreeTableModel.refreshValues_MatlabThread();
    }

    private void expandRowWithCheck_EventThread(final ExpandableRow row, final boolean expand) {

        // The row may have been dropped by a target change while children loaded, so expansion is
        // attempted only if it is still present.
        int id = getRowIndex(row);
        if (id != -1) {
            // Still have the row somewhere in the table
            try {
                // Even a found row can go out of range during a concurrent rebuild, so that
                // exception is swallowed and the expansion skipped.
                super.expandRow(row, expand);
            } catch (IndexOutOfBoundsException e) {
                // Ignore
            }
        }
    }

    private class ExpandTreeWorker extends MatlabWorker {

        JidePropertyItem fItem;
        ExpandableRow fRow;
        boolean fExpand;

        ExpandTreeWorker(final JidePropertyItem item, final ExpandableRow row, final boolean expand) {
            fItem = item;
            fRow = row;
            fExpand = expand;
        }

        /**
         * Loads the children on the MATLAB thread; the expansion itself happens afterwards on the
         * event thread.
         */
        public Object runOnMatlabThread() throws Exception {
            try {
                if (fItem != null) fItem.loadChildren_MatlabThread();
            } catch (Exception e) {
                throw e;
            }
            return null;
        }

        public void runOnAWTEventDispatchThread(Object output) {
            if (fRow != null) {
                // Rechecks the row, since the target may have changed while children were loading.
                expandRowWithCheck_EventThread(fRow, fExpand);
                if (fTable != null) {
                    fTable.setSelectedRow(fRow);
                }
            }
        }
    }


    /**
     * Returns if the specified target contains property
     * groups that we should be dealing with.
     */
    boolean targetHasPropertyGroups() {
        if (fTreeTableModel != null) {
            return fTreeTableModel.targetHasPropertyGroups();
        } 
        return false;
    }

    /**
     * Add a listener to the Tree (and its nodes).
     * Add this listener instance to a tree and each of its child property nodes.
     * @param l listener to be added
     */
    void addInspectorUpdateListener(final TreeTableModelUpdateListener l) {
        if (fTreeTableModel != null) fTreeTableModel.addInspectorUpdateListener(l);
    }

    /**
     * Set a new target of the table.
     * @param table Table to get the focus.
     * @param objects New target.
     */
    void setObjects_MatlabThread(final JTable table, final Object[] objects) {
        if (fTreeTableModel != null) {
            
            // We must save off the organizational order in the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!sPrevTargetIsEmpty_EventThread) {
                        saveCurrentOrderStyle_EventThread();
                    }
                }
            });

            // Builds the new tree on the MATLAB thread; the list handed to the table is swapped in
            // only on the event thread.
            fTreeTableModel.setObjects_MatlabThread(table, objects);
            
            final List newlist = loadPropertyList_MatlabThread();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fPropertyList = newlist;
                    setOriginalRows(fPropertyList);
                    
                    // Refresh to get property object and their names into the table
                    refresh();
                    
                    applySavedOrderStyle_EventThread();
                    
                    fTreeTableModel.fireTreeTableUpdateEvent();

                    // Determine if we just set to empty
                    if (objects == null || objects.length < 1) {
                        sPrevTargetIsEmpty_EventThread = true;
                    } else {
                        sPrevTargetIsEmpty_EventThread = false;
                    }
                }
            });
        }
    }

    /** 
     * Retrieve the property with the specified name on any thread.
     * @param name name of property to be retrieved
     * @return property with name "name" or null if the property was not found
     */
    Property getPropertyFromName_AnyThread(final String name) {
        Property ret = null;
        if (fPropertyList != null) {
            synchronized (fPropertyList) {
                for (Object object : fPropertyList) {
                    if (object instanceof Property) {
                        final Property property = (Property)object;
                        // Names are compared exactly; the first match wins and null is returned
                        // when none matches.
                        if (property.getName().equals(name)) {
                            ret = property;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Recreate new list of properties. Make this in a separate list to
     * avoid concurrency problems with the table. When this list is created
     * and filled, we can bring it to the table on the Event thread.
     * @return a list of top-level properties
     */
    private List loadPropertyList_MatlabThread() {
        final List newPropertyList = createNewList();
        if (fTreeTableModel != null) {
            final Object r = fTreeTableModel.getRoot();
            if (r instanceof PropertyRootNode) {
                final PropertyRootNode rootNode = (PropertyRootNode)r;
                final IPropertyTreeTableNode[] nodes = rootNode.getChildren();
                // Only PropertyItemNode children become rows; other node kinds and a null child
                // array give no rows.
                for (int i = 0; nodes != null && i < nodes.length; i++) {
                    if (nodes[i] instanceof PropertyItemNode) {
                        final PropertyItemNode item = (PropertyItemNode)nodes[i];
                        newPropertyList.add(new JidePropertyItem(item, this));
                    }
                }
            }
        }
        return newPropertyList;
    }

    private List createNewList() {
        return Collections.synchronizedList(new ArrayList());
    }


}
