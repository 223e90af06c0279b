/*
 * Wraps a PropertyItemNode as a Jide grid Property row. The constructor copies the name, group
 * category and child flag from the node and its PropertyCell. Rendering and editing are handed to
 * the node's own components instead of Jide's value handling. Children are built lazily.
 * loadChildren_MatlabThread must run on the MATLAB thread: it has the node load its children, then
 * wraps each PropertyItemNode child in a new item that shares the same table model and has this
 * item as its parent. An inner class exposes the text, editability, leaf and expansion state
 * through AutopilotPropertyValue.
 */
package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Property;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Property item sub-class for use with Jide.
 *
 */
final class JidePropertyItem extends Property
{ 
    private PropertyCell fCell;
    private PropertyItemNode fItemNode; //Item being wrapped
    private boolean fHasChildren = false;
    private List fChildrenList = null;
    private boolean fHasLoadedChildren = false;
    private JidePropertyTableModel fModel;

    JidePropertyItem(final PropertyItemNode aPropertyItemNode, 
                     final JidePropertyTableModel aModel) {
        super(aPropertyItemNode.getName());
        assert aModel != null;
        
        fModel = aModel;
        fItemNode = aPropertyItemNode;
        fCell = fItemNode.getPropertyCell();
        fHasChildren = fCell.hasChildren();
        String category = aPropertyItemNode.getGroupName();
        // Only a group name longer than one character becomes a category, so a null, empty or
        // one-character name leaves the row without a category.
        if (category != null && category.length() > 1) {
            setCategory(category);
        }

        setIndentNonCategoryRow(true);
        // The list is filled on the MATLAB thread, and getChildren hands out this same list
        // object, so it is wrapped for synchronized access.
        fChildrenList = Collections.synchronizedList(new ArrayList<Property>());
    }

    PropertyItemNode getItemNode() {
        return fItemNode;
    }

    public boolean hasChildren() {
        return fHasChildren;
    }

    boolean hasQueriedChildren() {
        return fHasLoadedChildren;
    }

    void loadChildren_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();

        // The flag is set before loading, so hasQueriedChildren reports true even if loading the
        // node's children fails.
        fHasLoadedChildren = true;
        // The node must load first, because the helper asserts that the node has queried its
        // children.
        fItemNode.loadChildrenMatlabThread();
        loadChildrenFromItemNode_MatlabThread();
    }

    private void loadChildrenFromItemNode_MatlabThread() {
        assert fItemNode.hasQueriedChildren();
        final IPropertyTreeTableNode[] childItems = fItemNode.getChildren();
        // A null child array adds nothing, and children that are not PropertyItemNode instances
        // are skipped.
        if (childItems != null) {
            for(int i=0; i<childItems.length; ++i) {
                if (childItems[i] instanceof PropertyItemNode) {
                    final PropertyItemNode child = (PropertyItemNode)childItems[i];
                    final JidePropertyItem item = new JidePropertyItem(child, fModel);
                    item.setParent(this);
                    fChildrenList.add(item);
                }
            }
        }
    }

    public List getChildren() {
        assert fChildrenList != null;
        return fChildrenList;
    }

    public TableCellRenderer getTableCellRenderer() {
        // A new renderer is created on each call. It ignores the value, selection and position
        // arguments and always returns the node's renderer component.
        return new TableCellRenderer() {
                public Component getTableCellRendererComponent(final JTable aJtable,
                                                               final Object aValue,
                                                               final boolean aIsSelected,
                                                               final boolean aHasFocus,
                                                               final int aRow,
                                                               final int aCol) 

                {
                    return fItemNode.getRendererComponent();
                }
            };
    }

    public CellEditor getCellEditor() {
                  // The check box only satisfies DefaultCellEditor's constructor. The component
                  // actually used for editing is always the node's editor component.
                  return new DefaultCellEditor(new JCheckBox("ignore")) {
                          public Component getTableCellEditorComponent(final JTable aJtable,
                                                                       final Object aValue,
                                                                       final boolean aIsSelected,
                                                                       final int aRow,
                                                                       final int aCol) 
                          {
                              return fItemNode.getEditorComponent();
                          }
                  };
    }


    /**
     * The value is ignored, so a value that Jide writes through this method never reaches the
     * node.
     */
    public void setValue(final Object aValue) {

    }

    /**
       Overridden to force the cell renderer consultation.
     */
    public Object getValue() {
        return null;
    }

    /**
     * Together with getValue returning null, this means the row has no value of its own, so
     * display relies on the node's renderer component.
     */
    public boolean hasValue() {
        return false;
    }

    public String getValueAsText()
    {
        String m = null;
        if (fItemNode != null)
            m = fItemNode.getValueAsText();
        return m;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isLeaf()
    {
        // An item without a node is treated as a leaf.
        if (fItemNode != null)
            return fItemNode.isLeaf();
        else
            return true;
    }

    AutopilotPropertyValue getAutopilotAccesssor()
    {
        return new AutopilotValue(this);
    }
    
    private class AutopilotValue implements AutopilotPropertyValue
    {
        JidePropertyItem fItem;

        private AutopilotValue(JidePropertyItem aItem)
        {
            fItem = aItem;
        }

        public String getValueAsText()
        {
            return fItem.getValueAsText();
        }

        public boolean isEditable()
        {
            // Editability comes from the cell here, unlike the outer item's isEditable, which
            // always returns true.
            return fCell.isEditable();
        }

        public boolean isLeaf()
        {
            return fItem.isLeaf();
        }
        
        public boolean isExpanded()
        {
            return fItem.isExpanded();
        }
    }
}
