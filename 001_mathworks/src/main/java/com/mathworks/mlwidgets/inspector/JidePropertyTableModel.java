package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.services.ObjectRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Extension of JIDE's PropertyTableModel that is aware of the tree-based
 * Inspector.  This model simply maintains a flattened, synchronized list of
 * property items. Much of the work is delegated to the corresponding
 * methods in fTreeTableModel.
 */
public class JidePropertyTableModel extends PropertyTableModel<JidePropertyItem> {
    // Name is a bit of a misnomer since it's only a hint.
    // PropertyTableModel can refuse the request to group.
    private static boolean sDoGroupingOnInit = false;
    
    // Whether the previous inspector target was empty; shared across all models.
    private static boolean sPrevTargetIsEmpty_EventThread = true;
    
    private PropertyTreeTableModel fTreeTableModel;
    private JidePropertyViewTable fTable=null;
    private List<JidePropertyItem> fPropertyList;  
    private InspectorViewport fViewport=null;
    
    public JidePropertyTableModel(final ObjectRegistry treeTableRegistry){
        fTreeTableModel=new PropertyTreeTableModel(treeTableRegistry);
        
        fPropertyList=createNewList();
        setOriginalRows(fPropertyList);

        // Category order and misc name must be set before rows are grouped; uncategorized items
        // fall under "Miscellaneous".
        setCategoryOrder(1);
        setMiscCategoryName("Miscellaneous");
        
        // Each new model resets the shared flag, so its first cleanup will not overwrite the saved
        // ordering style.
        sPrevTargetIsEmpty_EventThread = true;
    }

    void doRefresh(){
        if (fTreeTableModel!=null)
            fTreeTableModel.doRefresh();
    }

    void removeListeners(){
    	fTreeTableModel.removeListeners();
    }

    String getRenderedTextForTesting(String property){
        return fTreeTableModel.getRenderedTextForTesting(property);
    }
    
    void setTable(JidePropertyViewTable table){
        fTable=table;
    }
    
    PropertyTreeTableModel getUnderlyingModel() {
        return fTreeTableModel;
    }
    
    // @Overrides PropertyTableModel
    public List<JidePropertyItem> buildRows(List<? extends JidePropertyItem> rows) {
        // Rows built from a synchronized list are read under that list's own lock, so a
        // MATLAB-thread add cannot change it during the build.
        synchronized (rows) {
            return super.buildRows(rows);
        }
    }

    // @Overrides PropertyTableModel
    public void expandRow(ExpandableRow row, boolean expand){
        if ((row instanceof JidePropertyItem)){
            final JidePropertyItem JRow = (JidePropertyItem)row;
            
            // Loaded children are expanded right away; otherwise a worker loads them on the MATLAB
            // thread and expands them later on the event thread.
            if (JRow.hasQueriedChildren()){
                // -- Children already loaded: expand or collapse directly.
            	expandRowWithCheck_EventThread((JidePropertyItem)row, expand);
            }
            else {
                // -- Load the children first, then expand
                ExpandTreeWorker worker = new ExpandTreeWorker(JRow, (JidePropertyItem)row, expand);
                worker.start();
            }
        }
        else
            super.expandRow(row, expand);
    }
    
    private void initViewport(){
        if (fTable!=null && fViewport==null){
            try {
                // The parent may not be a JComponent; the cast failure is swallowed and fViewport
                // stays null, so later calls try again.
                JComponent component=(JComponent)fTable.getParent();
                
                if (component instanceof InspectorViewport)
                    fViewport=(InspectorViewport)component;
            }catch (Exception e){
                //In case the table doesn't meet requirements
            }
        }
    }
    
    // @Overrides PropertyTableModel
    public void fireTableDataChanged(){
        initViewport();
        // The viewport is told a data change is in progress only for the length of the super call,
        // so it can tell such events apart from user actions.
        if (fViewport!=null){
            fViewport.setTableDataChangeInProgress(true);
            super.fireTableDataChanged();
            fViewport.setTableDataChangeInProgress(false);
        }else {
            super.fireTableDataChanged();
        }
    }
    
    /** Saves the current ordering style into a static variable, shared across
     * all tables, unless the previous target was empty.
     */
    void cleanup_EventThread(){
        if (!sPrevTargetIsEmpty_EventThread){
            saveCurrentOrderStyle_EventThread();
        }
    }

    /** Loads the current ordering type according the saved static value. */
    private void applySavedOrderStyle_EventThread(){
    	// Order 0 is categorized and 1 is flat; grouping is used only if it was last chosen and
    	// the new target actually has property groups.
    	if (sDoGroupingOnInit && fTreeTableModel.targetHasPropertyGroups())
    		setOrder(0);
    	else
    		setOrder(1);
    }

    /**
     * Saves the current ordering type into the static variable:
     * grouping is requested next time iff the table is currently categorized.
     */
    private void saveCurrentOrderStyle_EventThread(){
        if (getOrder()==0)
            sDoGroupingOnInit=true;
        else
            sDoGroupingOnInit=false;
    }
    
    void refreshValues_MatlabThread(){
        fTreeTableModel.refreshValues_MatlabThread();
    }
    
    // Expands or collapses the row only if it is still part of the model.
    private void expandRowWithCheck_EventThread(JidePropertyItem row, boolean expand){
    	// An index of -1 means the row has gone, for instance replaced by postUpdate while
    	// children loaded, so there is nothing to expand.
    	if (this.getRowIndex(row) == -1)
    		return;

    	try { 
    		super.expandRow(row, expand); 
    	}
    	catch (IndexOutOfBoundsException e) {
    		// The model may have changed in the meantime; ignore.
    	}
    }

    /**
     * Test method for PropertyTreeTableModel.targetHasPropertyGroups().
     * This is delegated directly to the tree table model.
     */
    boolean targetHasPropertyGroups(){
    	if (fTreeTableModel != null)
            return fTreeTableModel.targetHasPropertyGroups();
        
        return false;
    }
    
    // Also delegate listener methods to underlying model.
    void addInspectorUpdateListener(TreeTableModelUpdateListener l){
        if (fTreeTableModel!=null)
            fTreeTableModel.addInspectorUpdateListener(l);
    }
    
    /**
     * This method is used to update GUI state in response to Matlab side data
     * changes.  This should be called on MATLAB thread after the Treetable model
     * is initialized.
     * It. . . 
     * refreshes the property list, 
     * updates the ordering style,
     * refreshes (table) rendering,
     * and updates the property editors (calling fireTreeTableUpdateEvent()).
     */
    void postUpdate(final Object[] objects){
        // The list is built on the MATLAB thread, but it becomes the model's rows only on the
        // event thread, so the table never sees a half-filled list.
        final List<JidePropertyItem> newlist = loadPropertyList_MatlabThread();
        
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                fPropertyList=newlist;
                // The list is swapped and refreshed before the ordering is applied, because
                // applying the saved style regroups the new rows.
                setOriginalRows(fPropertyList);

                refresh();
                applySavedOrderStyle_EventThread();

                // Fire the event so editors can update
                fTreeTableModel.fireTreeTableUpdateEvent();
                
                // A null or empty objects array counts as an empty target, and then the next
                // target change saves no style.
                if (objects == null || objects.length < 1)
                    sPrevTargetIsEmpty_EventThread = true;
                else
                    sPrevTargetIsEmpty_EventThread = false;
            }
        });
    }

    /**
     * Method to be called on MATLAB thread to load the Inspector.  The Inspector
     * is reset and the list of properties updated.
     */
    void setObjects_MatlabThread(final JTable table, final Object[] objects){
        if (fTreeTableModel!=null){
            // The style is saved on the event thread before the postUpdate runnable queued below,
            // so the outgoing target's ordering is kept before the new one is applied.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sPrevTargetIsEmpty_EventThread == false)
                        saveCurrentOrderStyle_EventThread();                    
                }
            });
            fTreeTableModel.setObjects_MatlabThread(table, objects);
            postUpdate(objects);
        }
    }
    
    /**
     * Method that searches the list of JideProperty items for an item with a name
     * matching propertyName.
     * @param propertyName The name identifying the property to look for
     * @return the matching property, or null if there is none
     */
    Property getPropertyFromName_AnyThread(String propertyName){
        if (fPropertyList!=null){
            // Iterating a synchronized list needs its lock held; returns the first item whose name
            // matches exactly.
            synchronized (fPropertyList){
                for (final Object p : fPropertyList) {
                    // Non-Property entries are skipped instead of being cast.
                    if (!(p instanceof Property))
                        continue;
                    Property property = (Property)p;
                    if (property.getName().equals(propertyName))
                        return property;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a List of JidePropertyItem.  This method should only be called
     * on a matlab thread.
     */
    private List<JidePropertyItem> loadPropertyList_MatlabThread(){
        final List<JidePropertyItem> rowList=createNewList();
        
        if (fTreeTableModel!=null){
            final Object possibleRoot=fTreeTableModel.getRoot();
            if (possibleRoot instanceof PropertyRootNode){
                final IPropertyTreeTableNode[] children = ((PropertyRootNode)possibleRoot).getChildren(); 
                for (int i=0;children!=null && i<children.length;i++){
                    if (children[i] instanceof PropertyItemNode){
                        final PropertyItemNode child=(PropertyItemNode)children[i];
                        rowList.add(new JidePropertyItem(child, this));
                    }
                }
            }
        }
        return rowList;
    }
    
    /** This MatlabWorker is used to expand table tree rows.  It loads the children
     * on a Matlab thread, then expands and selects the row on the EventDispatch thread.
     */
    private class ExpandTreeWorker  extends MatlabWorker{
        JidePropertyItem fItem;
        JidePropertyItem fRow;
        boolean fExpanded;

        ExpandTreeWorker(final JidePropertyItem item, final JidePropertyItem row, final boolean fExpand){
            this.fItem = item;
            this.fRow = row;
            this.fExpanded = fExpand;
        }
       
        /**
         * Rethrowing hands the failure to MatlabWorker instead of returning it, so an error is not
         * passed on as a value to the event thread.
         */
        public Object runOnMatlabThread() throws Exception {
            try {
                if (fItem != null)
                    fItem.loadChildren_MatlabThread();

                return null;
            }
            catch (Exception e) {
                throw e;
            }
        }

        /**
         * Runs after loading; the row is selected even if the expand was skipped because the row
         * had gone from the model.
         */
        public void runOnAWTEventDispatchThread(Object val){
            if (fRow != null){
            	expandRowWithCheck_EventThread(fRow, fExpanded);
                if (fTable != null)
                    fTable.setSelectedRow(fRow);
            }
        }
    }

    private static List<JidePropertyItem> createNewList(){
        return Collections.synchronizedList(new ArrayList<JidePropertyItem>());
    }
    
}
