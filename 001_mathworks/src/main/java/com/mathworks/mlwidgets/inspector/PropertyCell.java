package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.Row;
import com.mathworks.beans.editors.BooleanEditor;
import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.EditorContext;
import com.mathworks.beans.editors.IEditorContextSupport;
import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDArrayIndexedEditor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.DebugUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyEditor;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 
 * This class represents a node under a PropertyNode in the Tree structure.
 * 
 * Expectations of a sub-class: 1) Have a Renderer component that shows the
 * current value. This value could be a little bit of text or a fully
 * functioning chart viewer. 2) Upon selection show the Editor component. The
 * editor component may or may not be the same as the renderer. It is up to the
 * subclass to determine if switching out the components when selected or
 * possibly using SwingUtility.invokeLater is more appropriate.
 * 
 * Users of this class are expected to instantiate an instance of this class
 * through the PropertyCell.makePropertyCell() method.
 * 
 * This method will return the proper subclass of PropertyCell for the
 * property the user wants to inspect.
 */
public abstract class PropertyCell {

    private static final int NO_INDEX = -1;

   
    /**
     * This is the icon that will be drawn in a cell when the property is marked
     * as read_only.
     */
    protected static Image sReadOnlyIcon = null;

    /**
     * Each Row will require a reference to the view.
     */
    protected final JComponent fView;

    /**
     * Each Row will also have the reference to the target so if the user
     * updates any of the properties they can be set up and flushed to Matlab.
     */
    public final PropertyTarget fTarget;

    private PropertyTarget fChildTarget;

    /**
     * Each PropertyCell will have an ID. This is an index that is unique for
     * the PropertyCell within the parent.
     */
    private final int fItemId;

    /**
     * Each PropertyCell is backed by a PropertyEditor that either has an
     * editor or has a class that displays the value of a property.
     */
    private final NamedEditor fEditor;

    private int fIndex;
    private int fIndexCount;

    private boolean fHasChildren = false;

    /** List of cells from expanding this node */
    private Vector fCells;

    private PropertyItemNode fItemNode;
    
    public void setItemNode(PropertyItemNode itemNode){
        this.fItemNode = itemNode;
    }
    /**
     * Protected constructor
     */
    PropertyCell(JComponent view, PropertyTarget target, int itemIndex,
            int itemId, NamedEditor namededitor) {
        fView = view;
        fItemId = itemId;
        fEditor = namededitor;
        fTarget = target;
        fChildTarget = null;

        fIndex = NO_INDEX;
        fCells = new Vector();

        if (fEditor != null) {
            fHasChildren = MWPropertyEditorUtils.canExpand(fEditor.getEditor());
            initIcons();
        } 
    }

    boolean hasChildren() {
        return fHasChildren;
    }

    /**
     * This method is called by the PropertyCell when model state has been
     * changed. The job of the implementation is to adjust the component such
     * that the new data can be displayed or edited. This is called on the Event
     * Dispatch Thread, thus is it possible to manipulate swing objects.
     */
    abstract void updateComponent_EventThread();

    /**
     * Returns the component used to edit the value.
     */
    abstract MJPanel getEditorComponent();

    /**
     * Returns the component used to display the value.
     */
    abstract MJPanel getRendererComponent();

    final PropertyTarget getChildTarget() {
        return fChildTarget;
    }

    /**
     * @return true when the inspected objects have differing values.
     */
    protected final boolean isMixed() {
        return fEditor.isMixed();
    }

    /**
     * Determine if the property cell holds an indexed (array) property.
     * 
     * @return - true when the editor is an array editor.
     */
    private boolean isIndexedPropertyCell() {
        return (fEditor.getEditor() instanceof UDDArrayEditor);
    }

    /**
     * Force the Cell to expand its children to show all properties that are
     * defined in contained Objects.
     */
    Vector expand(int topLevelId) {
        Vector vPropertyCells = new Vector();
        NamedEditor namededitor = null;
        int nParentId = fItemId;
        // Child ids are allocated in a block derived from the parent id, so children of different
        // parents do not collide as long as a parent has fewer than 1000 children; e.g. parent id
        // 4 gives children 5000, 5001, 5002 and so on.
        int nExpandedId = (1 + nParentId) * 1000;
       
        // Array properties expand to one child cell per element, all sharing this cell's target
        // and distinguished only by the index set on each child. Other properties expand into the
        // properties of the object the value holds.
        if (isIndexedPropertyCell()) {
            fIndexCount = fTarget.getIndexCount(fEditor.getName());
            for (int i = 0; i < fIndexCount; ++i) {

                namededitor = new NamedEditor(fEditor.getName(),
                        new UDDArrayIndexedEditor(), true);

                PropertyCell propertyCell = makePropertyCell(fView, fTarget,
                        nParentId, nExpandedId++, namededitor);
                // The index must be set before the child itself is expanded, because expand uses
                // it to pick a single element instead of the whole property value.
                propertyCell.setIndex(i);

                vPropertyCells.addElement(propertyCell);
            }
        } else {
            PropertyTarget propertyTarget = null;

            // A cell made for an array element carries its index, so only that element's value is
            // fetched; a top level cell fetches the whole property value.
            if (fIndex != NO_INDEX) {
                propertyTarget = fTarget.getValues_MatlabThread(
                        fEditor.getName(), fIndex);
            } else {
                propertyTarget = fTarget.getValues_MatlabThread(fEditor
                        .getName());
            }
            // The child target is kept so that refreshChildren_MatlabThread can later compare the
            // objects it held against fresh values.
            fChildTarget = propertyTarget;

            if (propertyTarget != null) {
                // Gather up all the properties that are under this node.
                while (propertyTarget.hasMoreProperties() == true) {
                    namededitor = propertyTarget.nextProperty();
                    // Null entries from the target are skipped, so the child ids stay contiguous
                    // only over the properties that were actually returned.
                    if (namededitor == null)
                        continue;

                    // If the Owner of the property is not editable, then the
                    // property contained by the owner should be read only.
                    if (fEditor.isEditable() == false)
                        namededitor.setParentReadOnly();

                    if (namededitor.getEditor() != null
                            && namededitor.isEditable() == false) {
                        
                    }

                    vPropertyCells.addElement(makePropertyCell(fView, propertyTarget, 
                        nParentId, nExpandedId++, namededitor));

                }

            }
        }

        // The new list replaces any earlier expansion outright; nothing from a previous expand is
        // merged.
        fCells = vPropertyCells;

        return vPropertyCells;
    }

    /**
     * Force the Cell to collapse. Remove all cells in the tree model and return
     * to showing the property value and editor.
     */
    private void collapse_AnyThread() {
        // Collapse is always deferred to the Event Dispatch Thread because it is triggered from
        // the Matlab thread and touches Swing components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                collapse_EventThread();
            }
        });
    }

    /**
     * Called on event Dispatch Thread to collapse the View.
     */
    private void collapse_EventThread() {
        collapseJideInspector_EventThread();
    }

    /**
     * Clear the children.
     */
    public void removeAllChildren(){
      // Only the Jide table view with an attached item node can be changed here; any other view,
      // or a cell with no node set, leaves the tree untouched.
      if(getTreeTableView() instanceof JidePropertyViewTable && fItemNode != null){
          JidePropertyTableModel model = ((JidePropertyViewTable)getTreeTableView()).getJideTableModel();
          
          for(int i=0; i < model.getRowCount(); i++){
              Row r = model.getRowAt(i);
              if(r instanceof JidePropertyItem){
                  // Only the first row whose node matches this cell is cleared, and the loop stops
                  // there.
                  if(((JidePropertyItem)r).getItemNode().equals(fItemNode)){
                      ((JidePropertyItem)r).removeAllChildren();
                      break;
                  }
              }
          }
        
      }
    }
   
    private void collapseJideInspector_EventThread(){
    
       
        if(getTreeTableView() instanceof JidePropertyViewTable && fItemNode != null){
            boolean treeExists = false;
            final JidePropertyViewTable treeTable = ((JidePropertyViewTable)getTreeTableView());
            
            JidePropertyTableModel jideTableModel = treeTable.getJideTableModel();
            for(int ctr = 0; ctr < jideTableModel.getRowCount(); ctr++){
                Row r = jideTableModel.getRowAt(ctr);
                // The tree is collapsed only if a row for this cell's node is still present in the
                // model; otherwise nothing is rebuilt.
                if(r instanceof JidePropertyItem && ((JidePropertyItem)r).getItemNode().equals(fItemNode)){
                    //is a tree
                    treeExists = true;
                    treeTable.collapseAll();
                    break;
                }
                
            }
            
            final PropertyTreeTableModel xmodel = jideTableModel.getUnderlyingModel();
            if (treeExists){
                Object oroot = xmodel.getRoot();
                if(oroot instanceof PropertyRootNode){
                    final PropertyTarget newTarget = ((PropertyRootNode)oroot).getTarget(); 
                    
                    if ( newTarget != null ) {
                        final Object []newtargets = newTarget.getObjects();
                        // Rebuilding the view reads values from Matlab, so it is queued for the
                        // Matlab thread with the root target's current objects rather than run on
                        // the Event Dispatch Thread.
                        Matlab.whenMatlabIdle(new Runnable(){
                                public void run() {
                                    treeTable.setObjects_MatlabThread(newtargets, true);
                                }
                                
                            });  
                    }
                    return;
                }
                
            }
        }
        
    }

    private void setIndex(int index) {
        fIndex = index;
    }

    /**
     * This method is called to determine if any changes in the model
     * of the children has occurred.
     */
    final void refreshChildren_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();

        // Nothing happens until this cell has been expanded at least once, because the child
        // target is only set by expand.
        if (fChildTarget != null) {
            // The objects are read before the pull so that the old and new sets can be compared
            // after the refresh.
            Object[] origObjects = fChildTarget.getObjects();
            fChildTarget.pullInPropertyValuesFromMatlab_MatlabThread();

            Object[] objects = fChildTarget.getObjects();

            boolean bCollapse = false;

            // Check to see if the two arrays are different lengths... this will
            // cause the collapse
            bCollapse = (origObjects.length != objects.length);
            if (bCollapse == false) {
                // The expanded children are discarded when any slot changes between null and non
                // null, or changes its runtime class. A change of value that keeps the same class
                // keeps the expansion.
                for (int i = 0; i < origObjects.length; ++i) {
                    Object oldKey = origObjects[i];
                    Object newKey = objects[i];

                    // Check that we don't have an object vs null change.
                    if (oldKey != null && newKey == null)
                        bCollapse = true;
                    else if (oldKey == null && newKey != null)
                        bCollapse = true;
                    else if (oldKey != null && newKey != null
                            && oldKey.getClass() != newKey.getClass()) {
                        bCollapse = true;
                    }
                }
            }

            if (bCollapse == true) {
                collapse_AnyThread();
            }
        }
    }

    /**
     * Release resources held by the cell. Does nothing by default.
     */
    void dispose() {
    }

    /**
     * The custom editor dialog has been closed.
     */
    void customEditorClosed() {
    }

    /**
     * Get the underlying PropertyEditor for the Cell.
     */
    PropertyEditor getEditor() {
        return fEditor.getEditor();
    }

    /**
     * Retrieve the name of the property from the cell model.
     * 
     */
    String getName() {
        return fEditor.getName();
    }

    /**
     * Retrieve the treetable view for which this tablecell is responsible for
     * rendering and editing for.
     */
    JComponent getTreeTableView() {
        return fView;
    }

    /**
     * Determine if the property cell is editable
     * 
     * @return - true when the cell is editable.
     */
    boolean isEditable() {
        return fEditor.isEditable();
    }

    /**
     * This private method loads the icons necessary to render
     */
    private void initIcons() {
        // The read only image is loaded once and then shared by every cell, since the field is
        // static.
        if (sReadOnlyIcon == null) {

            URL imgURL = PropertyCell.class
                    .getResource("/com/mathworks/mlwidgets/inspector/resources/inspectoricon.gif");

            sReadOnlyIcon = (new javax.swing.ImageIcon(imgURL)).getImage();

        }
    }

    /**
     * This is the helper routine the property table uses to fill in the data
     * into the table model.
     */
    static PropertyCell makePropertyCell(JComponent view,
            PropertyTarget template, int itemIndex, int itemId,
            NamedEditor namededitor) {
        PropertyCell propertyCell = null;

        PropertyEditor propertyEditor = namededitor.getEditor();

        // An editor-less NamedEditor yields null, so callers must be ready for no cell at all.
        if (propertyEditor != null) {
            // The order of these checks decides which cell type is built: custom editor support
            // wins over callback, boolean and tag based editors, and a plain edit field is the
            // fallback.
            if (propertyEditor.supportsCustomEditor()) {
                if (MWPropertyEditorUtils.supportsInPlaceEditing(propertyEditor))
                    propertyCell = new PropertyCellCustomEdit(view, template,
                            itemIndex, itemId, namededitor);
                else
                    propertyCell = new PropertyCellCustom(view, template,
                            itemIndex, itemId, namededitor);
            } else if (propertyEditor instanceof CallbackEditor) {
                propertyCell = new PropertyCellCallback(view, template,
                        itemIndex, itemId, namededitor);
            } else if (propertyEditor instanceof BooleanEditor) {
                propertyCell = new PropertyCellBoolean(view, template,
                        itemIndex, itemId, namededitor);
            } else if (propertyEditor.getTags() != null) {
                propertyCell = new PropertyCellEnum(view, template, itemIndex,
                        itemId, namededitor);
            } else
                propertyCell = new PropertyCellEditField(view, template,
                        itemIndex, itemId, namededitor);
        }
        return propertyCell;
    }

    /**
     * Utility method that creates a borderless button given an Icon.
     * 
     * This method should be called on the Event Dispatch Thread.
     */
    protected static final MJButton createRightSideButton(Icon icon) {
        assert (icon != null);

        MJButton button = new MJButton(icon);

        button.setBorder(BorderFactory.createEmptyBorder());
        button.setOpaque(false);

        // The button is sized exactly to the icon so that no padding is added around it in the
        // cell.
        Dimension dim = new Dimension(icon.getIconWidth(), icon.getIconHeight());

        button.setMaximumSize(dim);
        button.setPreferredSize(dim);

        // Remove the extra space in the button on the modern Windows appearance.
        if (PlatformInfo.isWindowsModernAppearance()) {
            button.setUI(new BasicButtonUI());
        }

        return button;
    }

    protected final Icon getIcon() {
        Icon icon = null;

        Image iconImage = null;

        iconImage = MWPropertyEditorUtils.getIcon(getEditor());

        if (iconImage != null)
            icon = new ImageIcon(iconImage);

        return icon;
    }

    /**
     * Creates and returns the button that invokes a custom editor.<br>
     */
    protected AbstractButton createButton(PropertyEditor editor) {
        JButton button = new JButton();
        Dimension dimButton = null;
        Icon icon = getIcon();

        button.setFocusable(false);
        button.setIcon(icon);
        button.setFocusPainted(false);
        button.setName("propertyinspector.invokecustomeditor");

        // With an icon the button width is the icon width plus padding; without one a fixed width
        // and the cell height are used, so the button still has a usable size.
        if (icon != null) {
            dimButton = new Dimension(icon.getIconWidth()
                    + InspectorUIResources.getIconButtonPadding(),
                    icon.getIconHeight());
        } else {
            // No icon exists, so create a custom sized button.
            dimButton = new Dimension(InspectorUIResources.getIconButtonWidth(),
                    InspectorUIResources.getCellHeight());
        }

        // Keep the button non-opaque so the cell background shows around the
        // icon.
        button.setOpaque(false);
        button.setPreferredSize(dimButton);
        button.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                InspectorUIResources.getButtonHighlight(),
                InspectorUIResources.getButtonShadow()));

        // A read only cell still shows the button but disables it, so the custom editor cannot be
        // opened.
        if (isEditable() == true) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    invokeContentEditor();
                }
            });
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * Creates the main panel that displays the given component when there is no
     * icon. For use by very simple editors like checkbox and callback editors.
     */
    MJPanel createMainPanelWithNoIcon(PropertyEditor propertyEditor,
            JComponent compPrimary) {
        // Passing a null editor means the left area is kept for alignment but no button is ever
        // created in it.
        return createMainPanelWithLeftIcon(null, compPrimary);
    }

    /**
     * 
     * Creates and returns the main panel for a PropertyCellCustom.<br>
     * This panel will have an icon on top left corner.<br>
     * 
     * @param propertyEditor editor used to decide whether a button is shown.
     * @param compPrimary primary component in center of panel.
     * @return the panel.
     */
    MJPanel createMainPanelWithLeftIcon(PropertyEditor propertyEditor,
            JComponent compPrimary) {
        BorderLayout layout = new BorderLayout();
        AbstractButton button = null;

        MJPanel panel = new MJPanel(layout);

        // don't create button in a non-updateable editor or an editor without a
        // default button or any button at all.
        if ((propertyEditor != null)
                && isEditable()
                && !(propertyEditor instanceof MWPropertyEditorSupport
                        && propertyEditor.supportsCustomEditor()
                        && (((MWPropertyEditorSupport) propertyEditor)
                                .getCustomEditor() == null) && !((MWPropertyEditorSupport) propertyEditor)
                        .hasCustomDialog())) {
            button = createButton(propertyEditor);
        }

        // Create the second panel that holds the iconPanel, and add to the
        // primary panel of the renderer.
        MJPanel iconPanel = new MJPanel(new BorderLayout());
        // The icon column keeps a fixed width even with no button, so the values in all rows line
        // up.
        iconPanel.setPreferredSize(new Dimension(InspectorUIResources
                .getIconHorizontalOffset(), InspectorUIResources.getCellHeight()));

        if (button != null) {
            iconPanel.add(button, BorderLayout.WEST);
        }

        iconPanel.setOpaque(false);
        panel.add(iconPanel, BorderLayout.WEST);
        panel.add(compPrimary, BorderLayout.CENTER);
        panel.setOpaque(false);

        return panel;
    }

    /**
     * Helper method to add to the component the ability to invoke the custom
     * editor when the component is pressed.
     */
    protected void addCallback(JComponent component) {
        if (component != null && isEditable() == true) {
            component.addMouseListener(new MouseInputAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    invokeContentEditor();
                }
            });
        }
    }

    /**
     * Invoke the modal or modeless editor dialog for this property cell.<br>
     */
    protected void invokeContentEditor() {
        PropertyEditor editor = getEditor();

        // Without an editor there is nothing to open, so only a debug warning is issued.
        if (editor == null) {
            assert DebugUtils.warning("Property editor for property " + 
                                      getName() + " is null");
            return ;
        }

        // First set the context information into the editor.
        if (editor instanceof IEditorContextSupport) {
            // The context gives the editor the property name and the inspected objects before any
            // dialog is shown.
            EditorContext ctx = new EditorContext();

            ctx.setValue("propertyname", getName());
            ctx.setValue("inspectedobjects",
                    fTarget.getObjects());

            ((IEditorContextSupport) editor).setContext(ctx);
        }

        // Modeless editors take priority, then editors with their own dialog; only after that is
        // the generic custom editor component used.
        if (editor instanceof ModelessPropertyEditor) {
            ((ModelessPropertyEditor) getEditor()).invokeModelessEdit();
        } else if (editor instanceof MWPropertyEditorSupport
                && ((MWPropertyEditorSupport) editor).hasCustomDialog()) {
            ((MWPropertyEditorSupport) editor).invokeDialog();
        } else {
            Component customEditor = editor.getCustomEditor();

            if (customEditor != null) {

                JComponent view = getTreeTableView();

                Container parent = SwingUtilities.getAncestorOfClass(Frame.class, view);
                // Without an enclosing Frame no dialog is shown, because the dialog needs a parent
                // to be placed against.
                if (parent != null) {
                    // If it is a swing JDialog, just set it up and show it.
                    // Otherwise wrap in our dialog.
                    if (customEditor instanceof JDialog) {
                        JDialog jdialog = (JDialog) customEditor;
                        jdialog.setTitle(getName());
                        jdialog.pack();
                        jdialog.setLocationRelativeTo(parent);
                        jdialog.setVisible(true);
                    } else {
                        new PropertyDialog(
                                getName(), this, customEditor, (Frame) parent);
                    }
                }
            }
        }
    }
}
