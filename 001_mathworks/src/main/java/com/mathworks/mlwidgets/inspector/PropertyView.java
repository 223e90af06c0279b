package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.PropertyPane;
import com.jidesoft.swing.JideButton;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.util.GrayBoxTestingListenerGroup;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This primary class is responsible for initializing the property pane.
 */
public class PropertyView extends MJPanel {

    private Object[] fObjects;
    private ObjectRegistry fRegistry;
    private final RegistryHandler fRegistryHandler;
    private MJScrollPane fScrollPane;
    private PropertyTarget fTarget;

    private JideButton fGroupButton = null;
    private JideButton fListButton = null;
    private JideButton fCollapseButton = null;
    private JideButton fExpandButton = null;
    private JidePropertyViewTable fJideTable;
    private JidePropertyTableModel fJideTableModel;
    private PropertyPane fJidePane = null;
    private final EventListenerList fListenerList = new EventListenerList();

    private static boolean sUDDEditorsRegistered = false;
    private static boolean sIsFeatureGroupingEnabled = false;
    public static final int NO_ITEM = -1;
    boolean fShowReadOnly = false;

    static boolean DEBUG = false;

    public static void setDebug(boolean debug) { DEBUG = debug; }

    private static boolean sIsAutoUpdate = true;

    private static EventListenerList sAutopilotListenerList = new EventListenerList();

    // Resources
    private static ResourceBundle resourceBundle =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView");

    // Tooltips
    private static String COLLAPSE = resourceBundle.getString("tooltip.collapse");
    private static String EXPAND = resourceBundle.getString("tooltip.expand");
    private static String GROUP = resourceBundle.getString("tooltip.group");
    private static String LIST = resourceBundle.getString("tooltip.list");

    /**
     * This class encompasses all the toolbar styles available.
     */
    public enum ToolBarStyle {

        // Default setting, no toolbar will be displayed
        NOTOOLBAR,
        // Displays a toolbar with grouping, list, collapse and expand buttons
        GROUPTOOLBAR
    }

    /**
     * <code>PropertyView</code> uses
     * the default global <code>ObjectRegistry</code>.
     */
    public PropertyView() {
        this(ObjectRegistry.getRegistry());
    }

    /**
     * @param registry a specific MATLAB ObjectRegistry that is not the global registry.
     */
    public PropertyView(ObjectRegistry registry) {
        this(registry, ToolBarStyle.NOTOOLBAR);
    }

    public PropertyView(ObjectRegistry registry, ToolBarStyle style) {

        fRegistryHandler = new RegistryHandler();

        // Layout
        setLayout(new BorderLayout());

        // Component construction
        initBeanEditors();

        // Initialize JIDE
        MJUtilities.initJIDE();
        fJideTableModel = new JidePropertyTableModel(registry);

        fJideTable = new JidePropertyViewTable(fJideTableModel);

        fJideTable.setRowHeight(InspectorUIResources.getCellHeight());

        if (style == ToolBarStyle.NOTOOLBAR) {
            // Without a toolbar there is no group button to switch views, so the model is fixed to
            // order 1, the flat list; order 0 is what the view treats as grouped.
            fJideTableModel.setOrder(1);

            fJidePane = new PropertyPane(fJideTable);
            fJidePane.setShowToolBar(false);
            fJidePane.setShowDescription(false);
            add(fJidePane);

        } else if (style == ToolBarStyle.GROUPTOOLBAR) {

            // Passing 1 starts the pane in the same flat order; the group and list buttons found
            // in initToolbar switch it afterwards.
            fJidePane = new PropertyPane(fJideTable, 1);
            fJidePane.setShowToolBar(true);
            fJidePane.setShowDescription(false);
            add(fJidePane);

            // The collapse and expand buttons are appended after a separator, so JIDE's own
            // buttons keep indices 0 and 1, which initToolbar depends on.
            JComponent toolBar = fJidePane.getToolBar();
            toolBar.add(new JToolBar.Separator());

            // Register expand/collapse buttons
            fCollapseButton = new JideButton(fJidePane.getAction("COLLAPSE"));
            fCollapseButton.setToolTipText(COLLAPSE);
            // Collapse and expand only apply to the grouped view, so they start disabled and
            // updateView enables them when the order becomes 0.
            fCollapseButton.setEnabled(false);
            fCollapseButton.setName("Collapse");
            fCollapseButton.setIcon(getResizedIcon((ImageIcon)fCollapseButton.getIcon()));
            toolBar.add(fCollapseButton);

            Action action = fJidePane.getAction("EXPAND");
            fExpandButton = new JideButton(action);
            fExpandButton.setToolTipText(EXPAND);
            fExpandButton.setEnabled(false);
            fExpandButton.setName("Expand");
            fExpandButton.setIcon(getResizedIcon((ImageIcon)fExpandButton.getIcon()));
            toolBar.add(fExpandButton);

            // Every table update re-checks whether the new target has property groups and then
            // syncs the collapse and expand buttons with the current order.
            fJideTable.addInspectorUpdateListener(new TreeTableModelUpdateListener() {
    
                @Override
                public void treeTableUpdated() { 
                    updateViewForTarget(); updateView();
                }
            });

            initToolbar();
            // Runs once at construction so the group and list buttons start in a state that
            // matches the empty target.
            updateViewForTarget();
        }

        // fJidePane stays null only if the style is null, which matches neither branch.
        if (fJidePane != null) {
            JScrollPane scrollPane = fJidePane.getScrollPane();
            if (scrollPane != null) {
                new InspectorViewport(scrollPane);
            }
        }

        // Runs last so registry events cannot reach the handler before the table and buttons
        // exist.
        setRegistry(registry);
    }

    /**
     * Reflects any updates made to the table that may have changed property values for all the objects inspected.
     */
    public void doRefresh() {
        fJideTableModel.doRefresh();
    }

    public String getRenderedTextForTesting(String propertyName) {
        return fJideTableModel.getRenderedTextForTesting(propertyName);
    }

    /**
     * Toggle auto update of the table contents when a change occurs in an observable property of a given MATLAB Object.
     * @param autoUpdate If set to <code>true</code>, will turn on auto update of the table, default setting is <code>true</code>.
     */
    public static void setAutoUpdate(boolean autoUpdate) { sIsAutoUpdate = autoUpdate; }

    /**
     * Query whether the table has automatic updates when a change occurs in an observable property of a given MATLAB Object.
     * @return <code>true</code> If the table will automatically update its contents.
     */
    public static boolean isAutoUpdate() { return sIsAutoUpdate; }

    /**
     * Turn on or off the property grouping.
     * @param enabled sets whether we want property grouping turned on or off.
     */
    public static void setPropertyGrouping(boolean enabled) {
        sIsFeatureGroupingEnabled = enabled;
    }

    /**
     * Query if we are using property grouping.
     */
    public static boolean isPropertyGrouping() {
        return sIsFeatureGroupingEnabled;
    }

    /**
     * To determine whether we are using an implementation that is backed by JIDE.
     * @return <code>true</code> indicates that we are using JIDE.
     */
    public static boolean isJide() {
        return true;
    }

    // Internal class for button panel events
    //////////////////////////////////////////////////////////////////////////////////////
    private class ButtonListener implements ActionListener {
        /**
         * Only the group button turns expand and collapse on; any other source, here the list
         * button, turns them off.
         */
        public void actionPerformed(ActionEvent ae) {
            if (fGroupButton == ae.getSource()) {
                enableGroupButtons(true);
            } else {
                enableGroupButtons(false);
            }
        }
    }

    /**
     * Use the EditorManager to set up custom editors.
     * And the UDD array editor
     */
    private void initBeanEditors() {

        // Runs on every construction, while the UDD array editor below is registered once per JVM
        // because the flag is static.
        EditorManager.init();
        if (!sUDDEditorsRegistered) {
            // Array.newInstance with length 0 only supplies the UDDObject[] class, so every
            // UDDObject array property gets UDDArrayEditor.
            PropertyEditorManager.registerEditor(Array.newInstance(UDDObject.class, 0).getClass(), UDDArrayEditor.class);
            sUDDEditorsRegistered = true;
        }
    }

    /**
     * Configures the group and list buttons of the toolbar.
     */
    private void initToolbar() {

        // Get the toolBar
        Component[] c = fJidePane.getToolBar().getComponents();

        // Skip over all JButtons except the group and list ones
        for (int i = 0; c != null && i < c.length; i++) {

            if (c[i] instanceof JideButton) {

                // Identifies buttons by their component index, not by their class, so the group
                // and list buttons must be JIDE's first two toolbar components; if that order
                // changes, these fields stay null.
                if (i == 0) {

                    fGroupButton = (JideButton)c[i];
                    fGroupButton.addActionListener(new ButtonListener());
                    fGroupButton.setToolTipText(GROUP);
                    fGroupButton.setName("Group");
                    fGroupButton.setIcon(getResizedIcon((ImageIcon)fGroupButton.getIcon()));
                }

                else if (i == 1) {

                    fListButton = (JideButton)c[i];
                    fListButton.addActionListener(new ButtonListener());
                    fListButton.setToolTipText(LIST);
                    fListButton.setName("List");
                    // List starts disabled and is enabled by updateViewForTarget once an object is
                    // shown.
                    fListButton.setEnabled(false);
                    fListButton.setIcon(getResizedIcon((ImageIcon)fListButton.getIcon()));
                }
            }
        }
    }

    /**
     * Returns a scaled version of the icon passed in
     * if resolution scaling is enabled
     *
     * @param icon the icon to be scaled up
     * @return a scaled copy of the icon if scaling is enabled;
     * else, the original
     */
    private static ImageIcon getResizedIcon(ImageIcon icon) {

        ImageIcon modifiedIcon = icon;

        // Each side is scaled separately; without scaling the same icon instance is returned.
        if (ResolutionUtils.scalingEnabled()) {

            modifiedIcon = IconUtils.createScaledIcon(icon,
                                                      ResolutionUtils.scaleSize(icon.getIconWidth()),
                                                      ResolutionUtils.scaleSize(icon.getIconHeight()));
        }

        return modifiedIcon;
    }

    /**
     * Throws NullPointerException when the pane has no toolbar buttons, so callers must only reach
     * it in GROUPTOOLBAR mode.
     */
    private void enableGroupButtons(boolean enable) {

        // Toggle button state
        fExpandButton.setEnabled(enable);
        fCollapseButton.setEnabled(enable);
    }

    private boolean isCurrentModelUsingPropertyGrouping() {
        // Order 0 means grouped and any other order means the flat list.
        return 0 == fJideTableModel.getOrder() ? true : false;
    }

    /**
     * Used by the toolbar to update properly.
     */
    final void updateView() {

        if (null != fJideTableModel) {
            if (isCurrentModelUsingPropertyGrouping()) {
                enableGroupButtons(true);
            } else {
                enableGroupButtons(false);
            }
        }
    }

    /**
     * Used by the toolbar to update properly.
     */
    final void updateViewForTarget() {
        
        // Listeners get the event later on the event thread, so they see the object array current
        // at that moment, not necessarily the one current now.
        fireInspectorUpdateEvent();

        JidePropertyTableModel model = fJideTable.getJideTableModel();

        if (null != model) {

            if (null != getCurrentObject()) {
                // fListButton is dereferenced without a null check, so reaching this with a
                // non-null object in NOTOOLBAR mode would fail.
                fListButton.setEnabled(true);
            }

            // Update property grouping
            if (model.targetHasPropertyGroups() && null != fGroupButton) {
                fGroupButton.setEnabled(true);
            } else {
                // A target without property groups cannot stay in grouped order, so it falls back
                // to the list order.
                model.setOrder(1);
                if (null != fGroupButton) {
                    fGroupButton.setEnabled(false);
                }
            }
        }
    }

    public PropertyTarget getTarget() {
        return fTarget;
    }

    public void dispose() { }

    public void updateValues() {

        // Copy any changed values from MATLAB
        Matlab.whenMatlabIdle(new Runnable() {

            public void run() {

                if (fRegistry != null) {
                    Object[] objects = fRegistry.getSelectedObjects();
                    setObject_MatlabThread(objects);
                }
            }
        });
    }

    public void triggerRefresh() { }

    public void fireInspectorUpdateEvent() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                EventListener[] listeners = fListenerList.getListeners(InspectorUpdateListener.class);

                for (int i = 0; i < listeners.length; i++) {
                    ((InspectorUpdateListener)listeners[i]).inspectorUpdated(getCurrentObject());
                }
            }
        });
    }

    public static void addAutopilotUpdateListener(AutopilotUpdateListener listener) {

        // Add, remove and fire all lock the static list, so autopilot listeners are shared by
        // every view.
        synchronized (sAutopilotListenerList) {
            sAutopilotListenerList.add(AutopilotUpdateListener.class, listener);
        }
    }

    public static void removeAutopilotUpdateListener(AutopilotUpdateListener listener) {

        synchronized (sAutopilotListenerList) {
            sAutopilotListenerList.remove(AutopilotUpdateListener.class, listener);
        }
    }

    public static void fireAutopilotClosedEvent() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                // The lock is held while listeners run, so a listener that adds or removes on
                // another thread will wait for the loop to finish.
                synchronized (sAutopilotListenerList) {
                    EventListener[] listeners = sAutopilotListenerList.getListeners(AutopilotUpdateListener.class);
                    for (int i = 0; i < listeners.length; i++) {
                        ((AutopilotUpdateListener)listeners[i]).inspectorClosed_EventThread();
                    }
                }
            }
        });
    }

    public static void fireAutopilotUpdateEvent() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                synchronized (sAutopilotListenerList) {
                    EventListener[] listeners = sAutopilotListenerList.getListeners(AutopilotUpdateListener.class);
                    for (int i = 0; i < listeners.length; i++) {
                        ((AutopilotUpdateListener)listeners[i]).inspectorUpdated_EventThread();
                    }
                }
            }
        });
    }

    public void addInspectorUpdateListener(InspectorUpdateListener listener) {
        fListenerList.add(InspectorUpdateListener.class, listener);
    }

    // METHOD: getRegistry
    public ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Clean up listeners.
     */
    public void cleanup_EventThread() {

        removeRegistryListener();

        // The table only needs cleanup when the target had property groups; the model's listeners
        // are removed in every case.
        if ( (null != fJideTableModel) &&
                fJideTableModel.targetHasPropertyGroups() &&
                (null != fJideTable) ) {
            fJideTable.cleanup_EventThread();
        }

        if (null != fJideTableModel) {
            fJideTableModel.removeListeners();
        }
    }

    private void removeRegistryListener() {
        if (fRegistry != null && fRegistryHandler != null) {
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
    }

    /**
     * Sets the object registry to the specified value. Adds any needed listeners to maintain
     * registry state.
     * @param registry a specific MATLAB <code>ObjectRegistry</code> that is not the global registry.
     */
    public void setRegistry(ObjectRegistry registry) {

        // A null registry, or the one already in use, is ignored, so the handler is never added
        // twice to the same registry.
        if (registry != null && registry != fRegistry) {

            if (fRegistry != null) {
                removeRegistryListener();
            }

            fRegistry = registry;

            fRegistry.addItemListener(fRegistryHandler);
            fRegistry.addObjectRegistryListener(fRegistryHandler);
        }
    }

    private void setCurrentObject(Object[] objs) {
        fObjects = objs;
    }

    private Object[] getCurrentObject() {
        return fObjects;
    }

    public Object[] getObjects() {
        return getCurrentObject();
    }


    /**
     * True only for two non-empty arrays of equal length whose elements have the same runtime
     * class at each index; a null element makes the result false.
     */
    private static boolean isClassEqual(Object[] o1, Object[] o2) {

        boolean result = true;

        if (null == o1 || null == o2 || 0 >= o1.length || o1.length != o2.length) {
            result = false;
        } else {
            for (int i = 0; i < o1.length; i++) {
                if (null == o1[i] || null == o2[i] || ! o1[i].getClass().equals(o2[i].getClass())) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Compares element by element with equals; two empty arrays count as equal, and a null element
     * in o1 makes the result false.
     */
    private static boolean isArrayEqual(Object[] o1, Object[] o2) {

        boolean result = false;

        if (null != o1 && null != o2 && o1.length == o2.length) {

            result = true;
            for (int i = 0; i < o1.length && result; i++) {
                if (null != o1[i]) {
                    result = o1[i].equals(o2[i]);
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Sets the object(s) whose fields i.e. properties are displayed.
     * This method forces a complete update of the table model.  This
     * is a potentially costly operation and should not be called frequently.
     */
    @Deprecated
    public void setObject(Object obj) {
        // Wraps the single object, so a null argument becomes a one-element array holding null.
        setObject_AnyThread(new Object[] {obj});
    }

    /**
     * Return just the seconds field of the current time
     */
    public static int debugGetSeconds() {
		return Calendar.getInstance().get(Calendar.SECOND);
    }

    private void setObject_AnyThread(final Object[] objects) {

        if (DEBUG) {
            System.out.println("PropertyView: setObject_AnyThread: " + debugGetSeconds());
            if(NativeMatlab.nativeIsMatlabThread()) {
                System.out.println("Matlab Thread");
            } else if(SwingUtilities.isEventDispatchThread()) {
                System.out.println("Event Thread");
            }
        }

        // Do any updates on MATLAB's thread
        if (NativeMatlab.nativeIsMatlabThread()) {

            setObject_MatlabThread(objects);

        } else {

            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    setObject_MatlabThread(objects);
                }
            });
        }
    }

    // METHOD: refreshTable_MatlabThread
    private void refreshTable_MatlabThread() {
        if (fJideTable != null) {
            // Values are read on the MATLAB thread, while the repaint is queued on the event
            // thread.
            fJideTable.refreshValues_MatlabThread();

            // Refresh the display
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fJideTable.repaint();
                }
            });

            fireInspectorUpdateEvent();
        }

        // Notify autopilot and gray box testing listeners
        fireAutopilotUpdateEvent();
        // Autopilot and gray box listeners are notified even when no table exists.
        GrayBoxTestingListenerGroup.fireGrayBoxTestingEvent(PropertyTarget.class,
            "PropertyView:refreshTable_MatlabThread");
    }

    // METHOD: setObject_MatlabThread
    private void setObject_MatlabThread(Object[] objects) {

        // Check to make sure we are running on MATLAB's main thread
        assert NativeMatlab.nativeIsMatlabThread();

        if (DEBUG) {
            System.out.println("PropertyView: setObject_MatlabThread: " + debugGetSeconds());
        }

        // Update table with new object data
        if (objects != null) {

            // The same objects only need a value refresh; the same classes can keep the table
            // structure, which is what passing true allows; anything else rebuilds the table.
            if (objects.length > 0 && isArrayEqual(getCurrentObject(), objects)) {

                // Objects are already loaded
                refreshTable_MatlabThread();

            } else if (objects.length > 0 && isClassEqual(getCurrentObject(), objects)) {

                // Objects are of the same class
                setCurrentObject(objects);
                fJideTable.setObjects_MatlabThread(objects, true);

            } else {

                // New objects
                setCurrentObject(objects);
                fJideTable.setObjects_MatlabThread(objects, false);
            }
        }
    }

    /**
     * Scroll table to top when its contents are replaced with those for another object and instance.
     */
    private void scrollToTop() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                if (null == fJidePane) {
                    return;
                }

                JScrollPane pane = fJidePane.getScrollPane();
                if (null != pane && null != pane.getVerticalScrollBar()) {
                    pane.getVerticalScrollBar().setValue(0);
                }
            }
        });
    }

    /**
     * Listens to the object registry for selection changes and unregistered objects.
     */
    private class RegistryHandler implements ItemListener,
                                             ObjectRegistryListener {

        public void itemStateChanged(ItemEvent e) {

            // A null event is treated as a cleared selection.
            if (null == e) {
                setObject_AnyThread(new Object[0]);
            } else {

                // Deselection events are ignored; only the next SELECTED event changes the objects
                // shown.
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                Object item = e.getItem();
                assert item instanceof Object[] :
                "Precondition violated: item's class is not Object[]";

                Object[] objects = (Object[])item;

                // Reselecting the same objects neither reloads the table nor moves the scroll
                // position.
                if (! isArrayEqual(getCurrentObject(), objects)) {
                    setObject_AnyThread(objects);
                    scrollToTop();
                }
            }
        }

        public void objectChanged(ObjectRegistryEvent e) { }

        public void objectUnregistered(ObjectRegistryEvent e) {

            Object[] oldParents = e.getOldParents();

            for (int i = 0; i < oldParents.length; i++) {

                // Clears the view when an unregistered object had a registry as one of its old
                // parents.
                if (oldParents[i] instanceof ObjectRegistry) {
                    setObject_AnyThread(new Object[0]);
                    return;
                }
            }
        }

        public void objectRegistered(ObjectRegistryEvent e) { }

        public void objectMoved(ObjectRegistryEvent e) { }

        public void transactionStarted(ObjectRegistryEvent e) { }

        public void transactionEnded(ObjectRegistryEvent e) { }
    }

    public void selectProperty(final String propertyName) {
        fJideTable.selectProperty_AnyThread(propertyName);
    }

    public void setShowReadOnly(boolean b) {
        fShowReadOnly = b;
    }

 }
