package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Property;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Inspector property class for the Jide-based Inspector, wraps a PropertyItemNode.
 * Value-related methods inherited from JIDE Property are dummied out.
 */
public class JidePropertyItem extends Property {
    //The node associated with this item:
    private final PropertyItemNode fItemNode;

    //True iff this item has children in the property tree.
    private final boolean fHasChildren;
    
    //A list of JidePropertyItems that represent this item's children:
    private final List fChildrenList;
    
    //True iff loadChildren_MatlabThread() has started loading the children.
    //This is used by hasQueriedChildren()
    private volatile boolean fHasLoadedChildren=false;
    
    //The model this item is part of - used to refresh the display
    //  when children are expanded.
    private final JidePropertyTableModel fModel;
    
    //Used to lock fHasLoadedChildren.
    private final Object fInternalPropertyLock=new Object();
    
    /**
     * 
     * @param itemNode The tree node that should be wrapped by this
     * Inspector property item
     * @param model The model associated with this item - IMPORTANT: the
     * model *must* have a way to properly refresh itself to reflect changes
     * to the underlying TreeTableModel.
     */
    public JidePropertyItem(PropertyItemNode itemNode, 
            JidePropertyTableModel model) {
        // The null check has to sit inside the super call because it must run first; a null node
        // gets an empty name here and is then rejected just below.
        super(itemNode!=null?itemNode.getName():"");
        
        if (itemNode==null)
            throw new IllegalArgumentException("Argument itemNode must not be null.");
        if (model==null)
            throw new IllegalArgumentException("Argument model must not be null.");

        fModel=model;
        fItemNode=itemNode;
        fHasChildren=fItemNode.getPropertyCell().hasChildren();
        final String groupName=itemNode.getGroupName();
        // Only group names longer than one character become a category; a null, empty or
        // one-character name leaves the item uncategorized.
        if (groupName!=null && groupName.length() > 1){
            setCategory(groupName);
        }
        
        setIndentNonCategoryRow(true);
        
        // The list is synchronized because it is filled on the MATLAB thread while getChildren
        // hands it to the event thread.
        fChildrenList=Collections.synchronizedList(new ArrayList());
        this.setEditable(itemNode.getPropertyCell().isEditable());
    }
    
    /**
     * Returns the underlying PropertyItemNode.
     * This returned node should be the only one responsible for
     * keeping track of &quot;true&quot;, authoritative state.
     * @return The underlying PropertyItemNode
     */
    public PropertyItemNode getItemNode(){
        return fItemNode;
    }
    
    /**
     * Does this node have child node(s)?
     * @return true if this item has chidren, false otherwise.
     */
    public boolean hasChildren() {
        return fHasChildren;
    }
    
    /** Returns true iff this items children have been queried.
     * Makes no guarantees that this item's children have been created.*/
    boolean hasQueriedChildren(){
        synchronized (fInternalPropertyLock){
            return fHasLoadedChildren;
        }
    }
    
    private void setHasQueriedChildren(boolean value)
    {
        synchronized (fInternalPropertyLock){
            fHasLoadedChildren=value;
        }
    }
    
    //Sets the children of this JidePropertyItem.  This should be called
    //  at most once - it should only be called when the underlying property
    //  item node is empty
    void loadChildren_MatlabThread(){
        // Guards against a second load; the flag is set before loading so that a repeated call, or
        // a worker queued by getChildren, adds no duplicate children.
        if (hasQueriedChildren())
            return;
        assert NativeMatlab.nativeIsMatlabThread();
        
        // The flag is set even if loading throws, so a failed load is never retried for this item.
        setHasQueriedChildren(true);
        
        fItemNode.loadChildrenMatlabThread();
        loadChildrenFromItemNode_MatlabThread();
    }
    
    //Creates items for the children already loaded in the item node.
    private void loadChildrenFromItemNode_MatlabThread(){
        // Relies on loadChildrenMatlabThread having marked the node as queried; only
        // PropertyItemNode children become items, and a null array adds nothing.
        assert fItemNode.hasQueriedChildren();

        //Get list of immediate children from itemNode's children:
        final IPropertyTreeTableNode[] children=fItemNode.getChildren();
        if (children!=null){
            for (int i=0;i<children.length;i++){
                if (children[i] instanceof PropertyItemNode){
                    final PropertyItemNode child=(PropertyItemNode)children[i];
                    // Each child shares this item's model, so its own expansion refreshes the same
                    // table.
                    final JidePropertyItem toAdd=new JidePropertyItem(child, fModel);
                    toAdd.setParent(this);
                    fChildrenList.add(toAdd);
                }
            }
        }
    }

    private void superRemoveAllChildren()
    {
        super.removeAllChildren();
    }
    
    /** Remove all children from this property. */
    public void removeAllChildren(){   
        // Node and list are cleared on the MATLAB thread, and the JIDE rows and table events are
        // handled afterwards on the event thread, so the display never outlives the data it shows.
        MatlabWorker worker=new MatlabWorker(){
            public Object runOnMatlabThread() throws Exception {
                fItemNode.removeChildrenMatlabThread();
                if (fChildrenList!=null)
                    fChildrenList.clear();
                return null;
            }

            public void runOnAWTEventDispatchThread(Object val){
                superRemoveAllChildren();
                setHasQueriedChildren(false);
                
                // Refresh first so the rebuilt rows exist before listeners and editors are told
                // about the change.
                fModel.refresh();
                fModel.fireTableDataChanged();
                fModel.getUnderlyingModel().fireTreeTableUpdateEvent();
            }
        };
        worker.start();
    }
    
    /**
     * Returns a list of this item's children.
     * If the children haven't been loaded yet, the returned list may still be
     * empty; a MatlabWorker is started to load them and refresh the model.
     */
    public List getChildren(){
        assert fChildrenList!=null;

        // The lock is reentrant, so the hasQueriedChildren call inside it does not block.
        synchronized(fInternalPropertyLock){
            //Asynchronously load the children if they haven't been loaded yet:
            if (hasChildren() && (!hasQueriedChildren())){
                // The load is only scheduled here: the caller gets the current, possibly empty,
                // list at once, and the model refresh later shows the children.
                Runnable r=new Runnable(){
                    public void run(){
                        MatlabWorker worker=new MatlabWorker(){
                            public Object runOnMatlabThread(){
                                try{
                                    //Manual double checked locking:
                                    if (!hasQueriedChildren()){
                                        loadChildren_MatlabThread();
                                    }
                                }catch (Exception e){
                                    return e;
                                }
                                return null;
                            }
                            public void runOnAWTEventDispatchThread(Object val){
                                // A non-null value is the exception caught above; the model is
                                // then left as it was.
                                if (val!=null) //If there was an error, just return without refreshing
                                    return;
                                assert fModel!=null;
                                fModel.refresh();
                            }
                        };
                        worker.start();
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            
            return fChildrenList;
        }
        
    }
    
    /**
     * Dummied out method - overriding superclass method, may not throw
     * an exception 
     */
    public void setValue(final Object value) {
        // This method is purely a workaround for limitations of the JIDE API.
        // Changes to the values of Inspector properties is not handled here.
    }
    
    /**
     * Always returns false.
     */
    public boolean hasValue() {
        return false;
    }
    
    /**
     * Always returns null.
     * @return null
     */
    public Object getValue() {
        return null;
    }
    
    /**
     * Returns a renderer component.
     * @return The component to renderer as the cell renderer
     */
    public TableCellRenderer getTableCellRenderer(){
        return new TableCellRenderer(){
            public java.awt.Component getTableCellRendererComponent(
                        JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                return fItemNode.getRendererComponent();
            }
        };
    }
    
    /**
     * Creates and returns a CellEditor, using fItemNode's editor component.
     * @return The DefaultCellEditor that uses fItemNode's editor component
     */
    public CellEditor getCellEditor(){
        // The checkbox only satisfies the DefaultCellEditor constructor; the component actually
        // returned is always the node's editor.
        return new DefaultCellEditor(new JCheckBox("ignore")){
            public Component getTableCellEditorComponent(final JTable jTable,
                    Object newValue, final boolean isSelected,final int row,
                    final int column){
                return fItemNode.getEditorComponent();
            }
        };
        
    }
    
}
