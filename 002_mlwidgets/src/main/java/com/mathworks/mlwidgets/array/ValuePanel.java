package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** This panel is just a simple wrapper that creates and manages value viewers (like StructurePanel, ArrayPanel)
 *  based on MATLAB value in the workspace.  Value viewers are designed to be created once and used again for other
 *  values of the same type.
 */

public class ValuePanel extends MJPanel {

    // Array viewer components
    private ArrayPanel fArrayPanel = null;
    private ArrayTable fArrayTable = null;
    private MatlabArrayTableModel fArrayModel = null;

    // Structure viewer components
    private StructurePanel fStructurePanel = null;
    private StructureTable fStructureTable = null;
    private MatlabStructureModel fStructureModel = null;

    private AbstractTypedEditor fTimeseriesPanel = null;
    
    // Cell array viewer components
    private CellPanel fCellPanel = null;
    private CellTable fCellTable = null;
    private MatlabCellTableModel fCellModel = null;

    // Object array viewer components
    private ObjArrayPanel fObjArrayPanel = null;
    private ObjArrayTable fObjArrayTable = null;
    private MatlabObjArrayTableModel fObjArrayModel = null;

    // Unsupported class viewer components
    private UnsupportedClassPanel fUnsupportedPanel = null;

    // Component currently displayed, represents the same instance as any one of the fooPanel variables
    private JComponent fComponent = null;

    //The component that should really have the focus in this panel whenever we have the focus
    private JComponent fDesiredFocusOwner = null;

    /**
     * Stored here and passed on to each newly created viewer, because the viewer may not exist yet
     * when these are set.
     */
    private boolean fMotionOnEnter;
    private int fMotionOnEnterDirection;

    private boolean fEditable;

    private MenuChangeListener fMenuChangeListener;

    private String fVarName;

    /**
     * Set once and never cleared; it only records that cleanup has started.
     */
    private boolean fCleanupInitiated;

    private ValueMetaInfoRequester fMetaInfoRequester;

    // Array viewer display format; not part of panel itself because it might not exist
    // when this attribute is sent, so it needs to be retained here.
    private FormatIdentifier fFormat = FormatIdentifier.SHORT;

    // Track pending firePropertyChange() runnable
    private boolean fFirePending;

    /**
     * Simple constructor which takes a name of a variable in the MATLAB engine that
     * this panel will display.  This panel will be editable.
     * @param varName The name of the MATLAB variable that this panel shall
     * display.
     */
    public ValuePanel(final String varName) {
        this(varName, true);
    }

    /**
     * Simple constructor which takes a name of a variable in the MATLAB engine that
     * this panel will display and an indicator of whether the panel is editable.  Creates a management panel to
     * view the named variable from the MATLAB engine.
     * @param varName The name of the MATLAB variable that this panel shall display.
     * @param isEditable indicate whether this variable is editable in this panel.
     */
    public ValuePanel(final String varName, final boolean isEditable) {
        this.fVarName = varName;
        setLayout(new BorderLayout());

        fMenuChangeListener = new MenuChangeListener();
        final ValueUpdateListener udl = new ValueUpdateListener();
        // Requests meta info immediately, so ValueUpdateListener can run before the rest of this
        // constructor has finished.
        fMetaInfoRequester = new ValueMetaInfoRequester(varName, udl);
        setEditable(isEditable);

        // Focus forwarding is added last, after the requester may already have chosen a viewer.
        addFocusListener(new FocusGainListener());
    }

    /*
    * Listens to meta info requester and updates based on metainfo
    */
    private class ValueUpdateListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            final ValueMetaInfo metaInfo = (ValueMetaInfo)event.getSource();
            final int classID = metaInfo.getClassID();
            final int attributes = metaInfo.getAttributes();
            final int dims = metaInfo.getDims();
            final int rowCount = metaInfo.getRowCount();

            final int columnCount = metaInfo.getColumnCount();
            // Attribute bit 2 or more than two dimensions always sends the value to the
            // unsupported viewer, whatever its class id.
            if (((attributes & 2) == 2) || dims > 2) {
                useOrRefreshUnsupportedViewer();
            } else {
                switch (classID) {
                    case 1:
                        useOrRefreshCellViewer();
                        break;
                    case 2:
                        // Class 2 with exactly 1x1 is shown as a single structure; any other size
                        // goes to the object-array viewer.
                        if (rowCount == 1 && columnCount == 1) {
                            useOrRefreshStructureViewer();
                        } else {
                            useOrRefreshObjArrayViewer();
                        }
                        break;
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        useOrRefreshArrayViewer();
                        break;
                    case 4:
                        // Class 4 is only shown in the array viewer when it has a single row; with
                        // several rows it goes to the unsupported viewer.
                        if (rowCount == 1) {
                            useOrRefreshArrayViewer();
                        } else {
                            useOrRefreshUnsupportedViewer();
                        }
                        break;
                    default:
                        // Check for special case of Timeseries
                        final String classString = metaInfo.getClassString();
                        // Class ids outside the listed cases are matched by class name; every
                        // unmatched class falls back to the unsupported viewer.
                        if (classString.equals("timeseries")) {
                            useOrRefreshTimeseriesViewer();
                        } else {
                            useOrRefreshUnsupportedViewer();
                        }
                }
            }
        }
    }

    /*
    *  Given a viewer that doesn't need removal, set all viewers that do to null so they get cleaned up by GC
    *  @param nullExcept A component that doesn't need to be removed and will NOT be set to null.  Pass in null
    *                    if you want to remove them all.
    */
    private void nullAllPanelsExcept(final Object nullExcept) {
        // Clean up structure viewer components if they exist
        if (fStructurePanel != null && !fStructurePanel.equals(nullExcept)) {
            // Each model is cleaned up separately, and only after its panel and table.
            cleanup(fStructurePanel, fStructureTable);
            fStructureModel.cleanup();
            fStructurePanel = null;
            fStructureTable = null;
            fStructureModel = null;
        }

        // Clean up unsupported viewer
        if (fUnsupportedPanel != null && !fUnsupportedPanel.equals(nullExcept)) {
            fUnsupportedPanel.cleanup();
            fUnsupportedPanel = null;
        }

        // Clean up array viewer
        if (fArrayPanel != null && !fArrayPanel.equals(nullExcept)) {
            cleanup(fArrayPanel, fArrayTable);
            fArrayModel.cleanup();
            fArrayPanel = null;
            fArrayTable = null;
            fArrayModel = null;
        }

        // Clean up cell viewer if it exists
        if (fCellPanel != null && !fCellPanel.equals(nullExcept)) {
            cleanup(fCellPanel, fCellTable);
            fCellModel.cleanup();
            fCellPanel = null;
            fCellTable = null;
            fCellModel = null;
        }

        // Clean up object array viewer
        if (fObjArrayPanel != null && !fObjArrayPanel.equals(nullExcept)) {
            cleanup(fObjArrayPanel, fObjArrayTable);
            fObjArrayModel.cleanup();
            fObjArrayPanel = null;
            fObjArrayTable = null;
            fObjArrayModel = null;
        }

        // With a null argument, every non-null viewer is torn down, because equals(null) is false.
        if (fTimeseriesPanel != null && !fTimeseriesPanel.equals(nullExcept)) {
            fTimeseriesPanel.cleanup();
            fTimeseriesPanel = null;
        }
    }

    private static void cleanup(final AbstractTypedViewer pane, final SpreadsheetTable table) {
        pane.cleanup();
        table.cleanup();
    }

    private static void cleanup(final AbstractTypedViewer pane, final RecordlistTable table) {
        pane.cleanup();
        table.cleanup();
    }

    /** Puts the structure viewer on the screen or, if a structure viewer is already on screen, refreshes it */
    public void useOrRefreshStructureViewer() {
        useOrRefreshViewer(getStructurePanel());
    }

    /** Puts the Timeseries viewer on the screen or, if a Timeseries viewer is already on screen, refreshes it */
    public void useOrRefreshTimeseriesViewer() {
        final AbstractTypedEditor timeseriesPanel = getTimeseriesPanel();
        if (timeseriesPanel == null) {
            useOrRefreshUnsupportedViewer();
        } else {
            useOrRefreshViewer(timeseriesPanel);
        }
    }

    // Used by the useOrRefresh*Viewer methods
    private void useOrRefreshViewer(final JComponent component) {
        // Other viewers are torn down first, so only the chosen viewer is kept alive.
        nullAllPanelsExcept(component);

        // Swap the contents if the viewer changed, or if there is no viewer and nothing was shown
        // before; if the same viewer is already showing, its data is refreshed in place instead.
        if (component == null && fDesiredFocusOwner == null || component != null && !component.equals(fDesiredFocusOwner)) {
            // destroy whatever we showed before and show the values panel [the only contents]
            final Runnable contentsReplacer = new ContentsReplacer(component);
            // Should already be on EDT but make sure
            if (SwingUtilities.isEventDispatchThread())
                contentsReplacer.run();
            else
                SwingUtilities.invokeLater(contentsReplacer);

        } else {
            // Also reached when component is null but something was showing earlier, in which case
            // refreshData does nothing.
            refreshData(component);
        }
    }

    private static void refreshData(final Object o) {
        // We may need to force refresh of any data being shown
        if (o instanceof UpdatableData) {
            ((UpdatableData) o).updateData();
        }
    }

    /** Puts the object-array viewer on the screen or, if a object-array viewer is already on screen, refreshes it */
    public void useOrRefreshObjArrayViewer() {
        useOrRefreshViewer(getObjArrayPanel());
    }

    /** Puts the array viewer on the screen or, if an array viewer is already on screen, refreshes it */
    public void useOrRefreshArrayViewer() {
        useOrRefreshViewer(getArrayPanel());
    }

    /** Puts an UnsupportedClassPanel on the screen or, if an unsupported viewer is already on screen, refreshes it */
    public void useOrRefreshUnsupportedViewer() {
        useOrRefreshViewer(getUnsupportedPanel());
    }

    // Called by useOrRefreshViewer to replace components
    private class ContentsReplacer implements Runnable{
        private JComponent component;

        ContentsReplacer(final JComponent component) {
            this.component = component;
        }

        public void run() {
            // So we can restore focus to the panel if either we or a child had it.  We do that so that if
            // we have something like a focused menu under us (not a child) we won't destroy the menu's ability to get
            // the focus.
            final boolean hadFocus = anyChildHasFocus(fDesiredFocusOwner);
            removeAll();
            add(component, BorderLayout.CENTER);
            validate();
            // Make the new viewer the focus owner and mirror its menu and toolbar onto this panel;
            // focus is only requested again if the old viewer or one of its children had it.
            setDesiredFocusOwner(component, hadFocus);
        }
    }

    /** Puts the cell viewer on the screen or, if a cell viewer is already on screen, refreshes it */
    public void useOrRefreshCellViewer() {
        useOrRefreshViewer(getCellPanel());
    }

    /* Gets or creates the StructurePanel used for this ValuePanel */
    private synchronized StructurePanel getStructurePanel() {
        if (fStructurePanel == null) {
            fStructureModel = new MatlabStructureModel(fVarName);
            fStructureTable = new StructureTable(fStructureModel);
            fStructurePanel = new StructurePanel(fStructureTable);
            fStructurePanel.setName("StructurePanel");
            fStructurePanel.setFont(getFont());
            fStructurePanel.setForeground(getForeground());
            fStructurePanel.setBackground(getBackground());
            // fComponent is updated as soon as a viewer is created, even before it is placed on
            // screen, so font, color and enter settings reach the new viewer.
            fComponent = fStructurePanel;
            // Pushes the stored enter settings into the new viewer; this must come after
            // fComponent is set.
            initializePanelEnterBehavior();
        }
        return fStructurePanel;
    }

    /* Gets or creates the ObjArrayPanel for this ValuePanel */
    private ObjArrayPanel getObjArrayPanel() {
        // Make object array panel and model if don't exist
        if (fObjArrayPanel == null) {
            fObjArrayModel = new MatlabObjArrayTableModel(fVarName);
            fObjArrayTable = new ObjArrayTable(fObjArrayModel);
            fObjArrayPanel = new ObjArrayPanel(fObjArrayTable);
            fObjArrayPanel.updateData();
            fObjArrayPanel.setName("ObjArrayPanel");
            fObjArrayPanel.setFont(getFont());
            fObjArrayPanel.setForeground(getForeground());
            fObjArrayPanel.setBackground(getBackground());
            fComponent = fObjArrayPanel;
            initializePanelEnterBehavior();
        }
        return fObjArrayPanel;
    }

    /* Gets or creates the ArrayPanel for this ValuePanel */
    private synchronized ArrayPanel getArrayPanel() {
        if (fArrayPanel == null) {
            fArrayModel = new MatlabArrayTableModel(fVarName);
            fArrayTable = new ArrayTable(fArrayModel);
            fArrayPanel = new ArrayPanel(fArrayTable);
            // The format is applied when the viewer is created, because setFormat may have been
            // called while no array panel existed.
            fArrayPanel.setFormat(fFormat);
            fArrayPanel.setName("ArrayPanel");
            fArrayPanel.setFont(getFont());
            fArrayPanel.setForeground(getForeground());
            fArrayPanel.setBackground(getBackground());
            fComponent = fArrayPanel;
            initializePanelEnterBehavior();
        }
        return fArrayPanel;
    }

    /* Gets or creates the CellPanel for this ValuePanel */
    private synchronized CellPanel getCellPanel() {
        if (fCellPanel == null) {

            fCellModel = new MatlabCellTableModel(fVarName);
            fCellTable = new CellTable(fCellModel);
            fCellPanel = new CellPanel(fCellTable);
            fCellPanel.updateData();
            fCellPanel.setName("CellPanel");
            fCellPanel.setFont(getFont());
            fCellPanel.setForeground(getForeground());
            fCellPanel.setBackground(getBackground());
            fComponent = fCellPanel;
            initializePanelEnterBehavior();
        }
        return fCellPanel;
    }

    private UnsupportedClassPanel getUnsupportedPanel() {
        if (fUnsupportedPanel == null) {
            final UnsupportedClassTextArea textArea = new UnsupportedClassTextArea(fVarName);
            fUnsupportedPanel = new UnsupportedClassPanel(textArea);
            fUnsupportedPanel.updateData();
            fUnsupportedPanel.setName("UnsupportedClassPanel");
            fUnsupportedPanel.setFont(getFont());
            fUnsupportedPanel.setForeground(getForeground());
            fUnsupportedPanel.setBackground(getBackground());
            fComponent = fUnsupportedPanel;
            initializePanelEnterBehavior();
        }
        return fUnsupportedPanel;
    }

    private AbstractTypedEditor getTimeseriesPanel() {
        if (fTimeseriesPanel == null) {
            final Class[] arg = new Class[]{String.class};
            final Object[] param = new Object[]{fVarName};
            try {
                // Loaded by reflection, so this package does not need the timeseries toolbox when
                // it is compiled.
                final Class c = Class.forName("com.mathworks.toolbox.timeseries.TimeSeriesArrayEditorPanel");
                final Constructor cons = c.getConstructor(arg);
                fTimeseriesPanel = (AbstractTypedEditor)cons.newInstance(param);
            } catch (Exception e) {
                // If loading or construction fails for any reason, null is returned and no viewer
                // is cached, so the next request tries again.
                return null;
            }
            fTimeseriesPanel.updateData();
            fTimeseriesPanel.setName("TimeseriesPanel");
            fTimeseriesPanel.setFont(getFont());
            fTimeseriesPanel.setForeground(getForeground());
            fTimeseriesPanel.setBackground(getBackground());
            fComponent = fTimeseriesPanel;
            initializePanelEnterBehavior();
        }
        return fTimeseriesPanel;
    }

    // Sets and listens to a component that "owns" the focus on behalf of this entire ValuePanel.
    // When this panel gains the focus, it is forwarded to the desired component, and the desired
    // component's menu and toolbar are mirrored on this panel.
    private void setDesiredFocusOwner(final JComponent desiredFocusOwner, final boolean hasFocus) {
        // If we have an current desired owner of our focus, stop listening to her
        if (fDesiredFocusOwner != null) {
            // Stop listening to the previous owner first, so menu and toolbar changes it makes
            // later are not mirrored onto this panel.
            fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
        }
        // Store desired component
        fDesiredFocusOwner = desiredFocusOwner;
        if (fDesiredFocusOwner != null) {
            // Start listening to the new desired owner's menu and toolbar changes
            fDesiredFocusOwner.addPropertyChangeListener(fMenuChangeListener);
            // Get the desired owner's current menu and toolbar in this panel
            putClientProperty(DTClientProperty.MENU_BAR, desiredFocusOwner.getClientProperty(DTClientProperty.MENU_BAR));
            putClientProperty(DTClientProperty.TOOL_BAR, desiredFocusOwner.getClientProperty(DTClientProperty.TOOL_BAR));

            // Request focus if we previously had it
            if (hasFocus) {
                desiredFocusOwner.requestFocus();
            }
        }
    }

    /* Gets the name of the component that should really have focus when we gain it */
    public String getDesiredFocusOwnerName() {
        // Throws NullPointerException if no viewer has been shown yet.
        return fDesiredFocusOwner.getName();
    }

    /**
     * Simple PropertyChangeListener that listens to signals from contained components to change menu and API.
     * It listens to all possible panels we could show, and just forwards
     * menu and toolbar events.
     */
    private class MenuChangeListener implements PropertyChangeListener {

        public void propertyChange(final PropertyChangeEvent event) {
            final String propertyName = event.getPropertyName();
            if (propertyName.equals(DTClientProperty.MENU_BAR.toString()) || propertyName.equals(DTClientProperty.TOOL_BAR.toString()))
                putClientPropertyForceUpdate(propertyName, event.getNewValue());
        }

        private void putClientPropertyForceUpdate(final Object key, final Object newValue) {
            final Object oldValue = getClientProperty(key);
            putClientProperty(key, newValue);
            // putClientProperty fires nothing when the new value is the same object as the old
            // one, so in that case the change is fired by hand with a null old value to force
            // listeners to update.
            if (!fFirePending && (newValue != null) && (oldValue == newValue)) {
                fFirePending = true;
                final Runnable firer = new Firer(key.toString(), newValue);
                if (SwingUtilities.isEventDispatchThread())
                    firer.run();
                else
                    SwingUtilities.invokeLater(firer);
            }
        }

        private class Firer implements Runnable {
            private String propertyString;
            private Object newValue;

            Firer(final String propertyString, final Object newValue) {
                this.propertyString = propertyString;
                this.newValue = newValue;
            }

            public void run() {
                // Cleared before firing, so a forced update triggered while listeners are running
                // can queue the next one.
                fFirePending = false;
                firePropertyChange(propertyString, null, newValue);
            }
        }
    }

    /** Sets the foreground color on this component and the current meta information panel inside it. */
    public void setForeground(final Color color) {
        super.setForeground(color);
        if (fComponent != null) {
            fComponent.setForeground(color);
        }
    }

    /** Sets the background color on this component and the current meta information panel inside it. */
    public void setBackground(final Color color) {
        super.setBackground(color);
        if (fComponent != null) {
            fComponent.setBackground(color);
        }
    }

    /* Listens to this component gaining the focus and passes it on to correct child component */
    private class FocusGainListener implements FocusListener {
        public void focusGained(final FocusEvent e) {
            // Focus given to this panel is passed on to the current viewer, so the wrapper itself
            // never keeps keyboard focus.
            if (fDesiredFocusOwner != null) {
                fDesiredFocusOwner.requestFocus();
            }
        }

        public void focusLost(final FocusEvent event) {
        }
    }

    // Recursively checks whether any descendant of the container owns the focus
    private static boolean anyChildHasFocus(final Container container) {
        // A null container, meaning no viewer is shown, counts as having no focused child.
        if (container == null) {
            return false;
        }
        final Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFocusOwner()) {
                return true;
            }
            if (children[i] instanceof Container) {
                if (anyChildHasFocus((Container) children[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets the font on this component and the current meta info panel inside it */
    public void setFont(final Font font) {
        super.setFont(font);
        if (fComponent != null) {
            fComponent.setFont(font);
        }
    }

    /** Sets the formatIdentifier that should be used in the array viewer */
    public void setFormat(final FormatIdentifier formatIdentifier) {
        this.fFormat = formatIdentifier;
        if (fArrayPanel != null) {
            fArrayPanel.setFormat(fFormat);
        }
    }

    /** Returns the current formatIdentifier used in the array viewer */
    public FormatIdentifier getFormat() {
        return fFormat;
    }

    /**
     * Gets the motion on enter direction for the viewers. This returns the direction in which the viewer
     * should move the user's focus upon "Enter".
     * @return The direction of motion when Enter is hit.
     */
    public int getMotionOnEnterDirection() {
        return this.fMotionOnEnterDirection;
    }

    /**
     * Sets the motion on enter direction for the viewers. This determines where the
     * selection will move, upon hitting "Enter".
     * @param direction The new motion direction.
     */
    public void setMotionOnEnterDirection(final int direction) {
        this.fMotionOnEnterDirection = direction;
        // Only spreadsheet-style viewers accept this setting; any other viewer ignores it until a
        // new viewer picks it up from the stored value.
        if (fComponent instanceof ISpreadsheetNavPrefControl) {
            ((ISpreadsheetNavPrefControl)fComponent).setMotionOnEnterDirection(direction);
        }
    }

    /**
     * Gets whether any motion will occur when "Enter" is hit. It is possible to turn off
     * the motion altogether so that your cell only changes if you double-click into your
     * cell and make your edit.
     * @return Whether any motion should occur.
     */
    public boolean isMotionOnEnter() {
        return this.fMotionOnEnter;
    }

    /**
     * Sets whether any motion will occur when "Enter" is hit. It is possible to turn off
     * the motion altogether so that your cell only changes if you double-click into your
     * cell and make your edit.
     * @param b Whether any motion should occur.
     */
    public void setMotionOnEnter(final boolean b) {
        this.fMotionOnEnter = b;
        if (fComponent instanceof ISpreadsheetNavPrefControl) {
            ((ISpreadsheetNavPrefControl)fComponent).setMotionOnEnter(b);
        }
    }

    private void initializePanelEnterBehavior() {
        // Set components enter behavior based on our values
        setMotionOnEnterDirection(getMotionOnEnterDirection());
        setMotionOnEnter(isMotionOnEnter());
        setEditable(isEditable());
    }

    public void setEditable(final boolean isEditable) {
        fEditable = isEditable;
        // If the component is displayed, we actually want to show the user the change we have made
        if (fComponent != null) {
            // Only viewers that implement EditableValue pick up the flag; a viewer created later
            // gets it from initializePanelEnterBehavior.
            if (fComponent instanceof EditableValue)
                ((EditableValue) fComponent).setEditable(fEditable);
        }
    }

    public boolean isEditable() {
        return fEditable;
    }

    /** Cleans this panel up so that it can be GC'd */
    public void cleanup() {
        // Detach from MATLAB updates first, so no new viewer switch starts while the panel is
        // being torn down.
        fCleanupInitiated = true;

        // Disconnect meta info services from interest management system
        fMetaInfoRequester.cleanup();

        // Clear references in ValuePanel to all children of value viewer
        removeAll();

        // Clear menubar and toolbar client properties in ValuePanel
        putClientProperty(DTClientProperty.MENU_BAR, null);
        // Clearing these releases the last viewer's menu and toolbar objects.
        putClientProperty(DTClientProperty.TOOL_BAR, null);

        // Clear reference to any contained JComponent
        fComponent = null;

        // Remove any FocusListeners on ValuePanel
        final FocusListener[] focusListeners = getFocusListeners();
        for (int i = 0; i < focusListeners.length; i++) {
            // This also removes focus listeners added by other code, not only the
            // FocusGainListener from the constructor.
            removeFocusListener(focusListeners[i]);
        }
        // Set all the value viewers to null, so that they're available to GC (including individual
        // panels like ArrayPanel and tables like ArrayTable)
        nullAllPanelsExcept(null);
    }

    public boolean isCleanupInitiated() {
        return fCleanupInitiated;
    }
}
