package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Row;
import com.mathworks.beans.editors.BooleanEditor;
import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDArrayIndexedEditor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * An abstract class representing a row of the PropertyTreeTable
 *
 */
abstract public class PropertyCell {
    
    private final static  int NO_INDEX = -1;

    protected static Image sReadOnlyIcon = null;
    

    //
    // Properties
    //
    protected JComponent fView;          // reference to tree table view
    private   PropertyTarget fTarget;    // properties for object currently inspected
    private   PropertyTarget fChildTarget; // properties for the x.y.z part of the currently inspected property
    private   int fItemId;               // individual id per row
    private   NamedEditor fEditor;
    private   int fIndex;                // if this is the child of an indexed
                                         // property cell, what index does it have
    private   int fIndexCount;           // if this is an indexed property cell,
                                         // what is the size of the indexed property
    private   Vector fCells;             // expanded cells
    private   boolean fHasChildren = false;
    private PropertyItemNode fItemNode;  // The item created by JIDE, for this cell.
    
    /**
     * Constructor
     */
    PropertyCell(JComponent view,
                 PropertyTarget target,
                 int index,
                 int itemId,
                 NamedEditor editor) {
        fView = view;
        fItemId = itemId;
        fEditor = editor;
        fTarget = target;
        fChildTarget = null;
        fIndex = NO_INDEX; // this property is not child of an indexed property
        fCells = new Vector();
        if (fEditor != null) {
            fHasChildren = MWPropertyEditorUtils.canExpand(fEditor.getEditor());
            initIcons();
        }
    }

    void setItemNode(PropertyItemNode item) {
        fItemNode = item;
    }

    /**
     * Returns true if the property cell is expandable.
     */
    boolean hasChildren() {
        return fHasChildren;
    }

    /**
     * Updates the displayed component from the editor's current value.
     */
    abstract void updateComponent_EventThread();

    /**
     * Returns an appropriate component to edit values in the Inspector Table.
     */
    abstract MJPanel getEditorComponent();

    /**
     * Returns an appropriate JComponent to render values in the Inspector Table.
     */
    abstract MJPanel getRendererComponent();

    /**
     * If this PropertyCell is expanded, this method will return the
     * PropertyTarget used to retreive output arguments on demand.
     */
    final PropertyTarget getChildTarget() {
        return fChildTarget;
    }

    /**
     * Returns true if the editor holds mixed values.
     */
    protected final boolean isMixed() {
        return fEditor.isMixed();
    }

    /**
     * Returns true if this is a property cell of an indexed property.
     */
    private boolean isIndexedPropertyCell() {
        return (fEditor.getEditor() instanceof UDDArrayEditor);
    }
    
    /**
     * Expand this property.  For fields with children, if the property
     * is an indexed property (like fig.Children) then indexed properties
     * will be created with the size of the indexed property returned.
     */
    Vector expand(int indentation) {

        // the expansion will expand into two cases.  This is because
        // when expanding the 'fig.Children' property, we will have exanded
        // it already into n cells of the same property, but indexed.
        // ie: fig.Children(1), fig.Children(2) ... fig.Children(n).
        //
        // for fig.fooChild.name we do not indicate the name as an
        // indexed property.
        //
 
        Vector properties = new Vector();
        NamedEditor editor = null;
        // Child item ids are taken from a block of 1000 derived from this cell's id, so item 3
        // numbers its children 4000, 4001, and so on. A cell with 1000 or more children would run
        // into the next block.
        int nextItemId = 1000 * (fItemId + 1);
        // An indexed property expands into one cell per element. Each element cell shares this
        // cell's target and name and carries only its position.
        if (isIndexedPropertyCell()) {

            // get the size of this indexed property.
            fIndexCount = fTarget.getIndexCount(fEditor.getName());
            // A count of zero or less creates no children, and an empty vector is returned.
            for (int i = 0; i < fIndexCount; i++) {
                // Always use a UDDArrayIndexedEditor for the editing of
                // indexed properties.
                editor = new NamedEditor(fEditor.getName(),
                                          new UDDArrayIndexedEditor(),
                                          true);
                PropertyCell cell;
                // fItemId is passed in the indentation slot, which is what makes the id blocks
                // hierarchical. The expand argument itself is not used.
                cell = PropertyCell.makePropertyCell(fView,
                                                     fTarget,
                                                     fItemId,
                                                     nextItemId++,
                                                     editor);
                // The index must be set before the element cell is expanded, because expand uses
                // fIndex to choose the indexed getValues overload.
                cell.setIndex(i);
                properties.addElement(cell);
            }
        }
        else
        {
            PropertyTarget values;

            // An element of an indexed property, such as Children(1), fetches values for that
            // index only. A top-level cell fetches values for the whole property.
            if (fIndex != NO_INDEX) {
                // we are a child cell (of eg: fig.Children) and therefore
                // we need to expand fig.Children(1).foo..
                //     whereby
                // this property cell would represent fig.Children(1)
                values = fTarget.getValues_MatlabThread(fEditor.getName(), fIndex);
            }
            else {
                // we are a 'top-level' exander..  eg'fig.foo' is 'top-level'
                values = fTarget.getValues_MatlabThread(fEditor.getName());
            }

            // The target is kept even when it is null, so refreshChildren_MatlabThread skips cells
            // whose expansion found nothing to compare.
            fChildTarget = values;
            if (values != null) {
                while (values.hasMoreProperties()) {
                    editor = values.nextProperty();
                    // Null entries from the target are skipped and produce no row. They still do
                    // not advance the item id.
                    if (editor != null)
                    {
                        // If you cant edit this property, and you can't
                        // edit it's parent property, then it should never edit.
                        if (!fEditor.isEditable()) {
                            // Read-only status flows downward: children of a non-editable property
                            // are marked read-only through their parent.
                            editor.setParentReadOnly();
                        }

                        if (editor.getEditor() != null)
                        {
                            if (!editor.isEditable()) {
                            }
                        }

                        // The factory may return null when the editor has no PropertyEditor, so
                        // callers must accept null elements in the returned vector.
                        properties.addElement(
                                PropertyCell.makePropertyCell(fView,
                                                              values,
                                                              fItemId,
                                                              nextItemId++,
                                                              editor));
                    }
                }
            }
        }
        // The previous children are replaced rather than merged.
        fCells = properties;
        return properties;
    }

    /**
     * Collapses the children of this property.  By calling this method,
     * you must have already refreshed the properties from MATLAB, and made
     * a determination that this property now shows up differently than
     * before.
     */
    private void collapse_AnyThread() {
        // Collapsing touches Swing components, so it is handed to the event thread. The caller may
        // be on the MATLAB thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                collapse_EventThread();
            }
        });
    }

    /**
     * Collapses the children of this property on the event thread.
     */
    private void collapse_EventThread() {
        collapseJideInspector_EventThread();
    }


    /**
     * Collapses the JideInspector to force re-population of the inspector
     * when the inspected object has changed.
     */
    private void collapseJideInspector_EventThread() {
        // This only acts for the JIDE table view. With any other view, and for cells never
        // attached to a JIDE item node, it does nothing.
        if (getTreeTableView() instanceof JidePropertyViewTable) {
            if (fItemNode != null) {
                boolean found = false;
                final JidePropertyViewTable jideTable = (JidePropertyViewTable) getTreeTableView();
                final JidePropertyTableModel jideModel = jideTable.getJideTableModel();
                // The whole table is collapsed only if this cell's item is still a visible row. If
                // the row is already gone, the model is not rebuilt.
                for (int row = 0; row < jideModel.getRowCount(); row++) {
                    final Row realRow = jideModel.getRowAt(row);
                    if (realRow instanceof JidePropertyItem) {
                        final JidePropertyItem item = (JidePropertyItem) realRow;
                        if (item.getItemNode().equals(fItemNode)) {
                            found = true;
                            jideTable.collapseAll();
                            break;
                        }
                    }
                }

                final PropertyTreeTableModel model = jideModel.getUnderlyingModel();
                if (found) {
                    Object root = model.getRoot();
                    if (root instanceof PropertyRootNode) {
                        PropertyRootNode rootNode = (PropertyRootNode) root;
                        PropertyTarget target = rootNode.getTarget();
                        if (target != null) {
                            final Object[] newtargets = target.getObjects();
                            // The objects are read on the event thread first. Repopulating the
                            // table must then run on the MATLAB thread, so it is deferred until
                            // MATLAB is ready.
                            Matlab.whenMatlabReady(new Runnable() {
                                public void run() {
                                    jideTable.setObjects_MatlabThread(newtargets, true);
                                }
                            });
                        }
                    }
                }

            }
        }
    }

    
    /**
     * Sets the index of this cell within its indexed parent property.
     */
    private void setIndex(int index) {
        fIndex = index;
    }

    /**
     * Tells a Property cell that changes have occured in MATLAB object, or otherwise, that
     * the user has requested the properties of this object to be refreshed.
     * In this case, we need to:
     *  1.) determine if the child values we're displaying are still valid.
     *  2.) If they aren't, we need to blow them away and recreate them.
     */
    final void refreshChildren_MatlabThread() {
        // Pulling values from MATLAB is only valid on the MATLAB thread.
        assert NativeMatlab.nativeIsMatlabThread();
        //
        // we need to ensure that all the children editors are still up-to-date,
        // based upon the properties of the underlying object..
        //

        if (fChildTarget != null)
        {
            // The old object array is captured before the pull, so it can be compared with the new
            // one afterwards.
            Object[] oldChildren = fChildTarget.getObjects();

            fChildTarget.pullInPropertyValuesFromMatlab_MatlabThread();

            Object[] newChildren = fChildTarget.getObjects();

            // determine if the child property lists have changed...
            // or if the entire list of children has changed...
            // if their class types have changed.. or if we need
            // change anything...
            boolean propertiesChanged = (oldChildren.length != newChildren.length);
            if (!propertiesChanged) {
                for (int i = 0; i < oldChildren.length; i++) {
                    Object oldObj = oldChildren[i];
                    Object newObj = newChildren[i];
                    if (oldObj != null && newObj == null) {
                        propertiesChanged = true;
                    }
                    else if (oldObj == null && newObj != null) {
                        propertiesChanged = true;
                    }
                    else if (oldObj != null && newObj != null) {
                        // they both exist.. so they better be of the same type.
                        if (oldObj.getClass() != newObj.getClass()) {
                            propertiesChanged = true;
                        }
                    }
                }
            }
            // Any structural change collapses and repopulates the whole inspector, not just this
            // cell's children.
            if (propertiesChanged) {
                collapse_AnyThread();
            }
        }

        
    }

    void dispose() {
    }

    /**
     * Clients who are implementing properties windows should override this
     * method.
     */
    void customEditorClosed() {
        // do nothing, let clients override
    }

   
    /**
     * Returns the PropertyEditor.
     */
    PropertyEditor getEditor() {
        return fEditor.getEditor();
    }

    
    /**
     * Returns the property name.
     */
    String getName() {
        return fEditor.getName();
    }

    /**
     * Returns the Peer JComponent associated to the Tree Table.
     */
    JComponent getTreeTableView() {
        return fView;
    }

    /**
     * Returns true if the editor for this cell will allow modifications.
     */
    boolean isEditable() {
        return fEditor.isEditable();
    }

    private void initIcons() {
        // The read-only image is loaded once and shared by all cells. The check is not
        // synchronized, so concurrent first use may load it twice.
        if (sReadOnlyIcon == null) {
            URL location = getClass().getResource("/com/mathworks/mde/inspector/resources/inspectoricon.gif");
            sReadOnlyIcon = new javax.swing.ImageIcon(location).getImage();
        }
    }
    
    /**
     * Factory method for creating specialized PropertyCells for different
     * property types; like boolean, enum, or custom.
     */
    static PropertyCell makePropertyCell(JComponent view,
                                         PropertyTarget target,
                                         int indentLevel,
                                         int rowItem,
                                         NamedEditor editor) {
                                    
        PropertyCell cell = null;
        // Dispatch order matters. A custom editor wins over a callback editor, which wins over a
        // boolean editor, and then over tags. An editor that is both custom and boolean therefore
        // gets a custom cell.
        PropertyEditor propertyEditor = editor.getEditor();
        if (propertyEditor != null) {
            if (propertyEditor.supportsCustomEditor())  {
                // Custom editors that can edit in place get an inline cell. Other custom editors
                // get a cell that opens a separate editor.
                if (MWPropertyEditorUtils.supportsInPlaceEditing(propertyEditor)) {
                    cell = new PropertyCellCustomEdit(view, target, indentLevel, rowItem, editor);                                    
                }
                else {
                    cell = new PropertyCellCustom(view, target, indentLevel, rowItem, editor);
                }
            }
            else if (propertyEditor instanceof CallbackEditor) {
                cell = new PropertyCellCallback(view, target, indentLevel, rowItem, editor);
            }
            else if (propertyEditor instanceof BooleanEditor) {
                cell = new PropertyCellBoolean(view, target, indentLevel, rowItem, editor);
            }
            else if (propertyEditor.getTags() != null) {
                cell = new PropertyCellEnum(view, target, indentLevel, rowItem, editor);
            }
            else {
                cell = new PropertyCellEditField(view, target, indentLevel, rowItem, editor);
            }
        }
        return cell;
    }
            
    protected static final MJButton createRightSideButton(Icon icon) {
        assert icon != null;
        
        final MJButton button = new MJButton(icon);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setOpaque(false);
        final Dimension iconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        button.setMaximumSize(iconSize);
        button.setPreferredSize(iconSize);
        // The default XP look would draw its own button chrome around the bare icon, so the basic
        // UI is forced instead.
        if (PlatformInfo.useWindowsXPAppearance()) {
            button.setUI(new javax.swing.plaf.basic.BasicButtonUI());
        }
        return button;
    }

    protected final Icon getIcon() {
        Icon icon = null;
        final java.awt.Image myIcon = MWPropertyEditorUtils.getIcon(getEditor());
        if (myIcon != null) {
            icon = new ImageIcon(myIcon);
        }
        return icon;
    }
    
    protected AbstractButton createButton(final PropertyEditor propertyEditor) {
        final Icon icon = getIcon();
        
        final MJButton button = new MJButton();
        button.setIcon(icon);
        button.setFocusPainted(false);
        final Dimension buttonSize;
        // With an icon, the button is the icon size plus padding. Without one, it falls back to
        // the standard icon-button width and cell height.
        if (icon != null) {
            buttonSize = new Dimension(icon.getIconWidth() + InspectorUIResources.getIconButtonPadding(),
                                       icon.getIconHeight());
        } else {
            buttonSize = new Dimension(InspectorUIResources.getIconButtonWidth(),
                                       InspectorUIResources.getCellHeight());
        }
        button.setOpaque(false);
        button.setPreferredSize(buttonSize);
        button.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED,
                                                         InspectorUIResources.getButtonHighlight(),
                                                         InspectorUIResources.getButtonShadow()));
        // Non-editable cells still show the button, disabled and with no listener, so the row
        // layout stays the same.
        if (isEditable()) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    invokeContentEditor();
                }
            });
        }
        else {
            button.setEnabled(false);
        }
        return button;
    }
    
    /**
     * The editor argument is dropped, so no side button is ever created for this panel.
     */
    MJPanel createMainPanelWithNoIcon(final PropertyEditor propertyEditor, final JComponent component) {
        return createMainPanelWithLeftIcon(null, component);
    }

    MJPanel createMainPanelWithLeftIcon(final PropertyEditor propertyEditor, final JComponent component) {
        final BorderLayout layout = new BorderLayout();
        final MJPanel mainPanel = new MJPanel(layout);

        AbstractButton button = null;
        // No button is made when the editor claims to support a custom editor but provides neither
        // a component nor a dialog, because clicking it would have nothing to open.
        final boolean createButton = (propertyEditor != null && isEditable()) &&
                                     !(propertyEditor instanceof MWPropertyEditorSupport &&
                                       propertyEditor.supportsCustomEditor()            &&
                                       propertyEditor.getCustomEditor() == null         &&
                                       !((MWPropertyEditorSupport)propertyEditor).hasCustomDialog());
        if (createButton) {
            button = createButton(propertyEditor);
        }
        final MJPanel iconPadding = new MJPanel(new BorderLayout());
        // The left padding is always reserved at the same width, with or without a button, so
        // values line up across rows.
        final int width = InspectorUIResources.getIconHorizontalOffset();
        final int cellHeight = InspectorUIResources.getCellHeight();
        iconPadding.setPreferredSize(new Dimension(width, cellHeight));
        if (button != null) {
            iconPadding.add(button, BorderLayout.WEST);
        }
        iconPadding.setOpaque(false);
        
        mainPanel.add(iconPadding, BorderLayout.WEST);
        mainPanel.add(component, BorderLayout.CENTER);
        mainPanel.setOpaque(false);
        
        assert mainPanel != null;
        return mainPanel;
    }
    
    protected void addCallback(final JComponent component) {
        if (component != null) {
            if (isEditable()) {
                component.addMouseListener(new javax.swing.event.MouseInputAdapter() {
                    public void mousePressed(final java.awt.event.MouseEvent event) {
                        invokeContentEditor();
                    }
                });
            }
        }
    }
    
    protected void invokeContentEditor() {
        // Editor kinds are tried in order: modeless first, then a custom dialog, then a custom
        // component hosted in a PropertyDialog.
        if (getEditor() instanceof ModelessPropertyEditor) {
            ((ModelessPropertyEditor)getEditor()).invokeModelessEdit();
        }
        else if (getEditor() instanceof MWPropertyEditorSupport &&
                   ((MWPropertyEditorSupport)getEditor()).hasCustomDialog()) {
            ((MWPropertyEditorSupport)getEditor()).invokeDialog();
        }
        else {
            final java.awt.Component customComp = getEditor().getCustomEditor();
            if (customComp != null) {
                final JComponent view = getTreeTableView();
                final Container window = javax.swing.SwingUtilities.getAncestorOfClass(Frame.class, view);
                // some property editors may not show up in a frame or
                // any window at all
                if (window instanceof java.awt.Frame) {
                    // The dialog needs a Frame owner. If the view is not inside a Frame, nothing
                    // is shown.
                    new PropertyDialog(getName(), this, customComp, (java.awt.Frame)window);
                }
            }
        }
    }
}
