package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.PropertyPane;
import com.jidesoft.swing.JideButton;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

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

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * JavaBeans properties table view
 */
public class PropertyView extends MJPanel {

    //
    // Constants
    //
    
    public enum ToolBarStyle { NOTOOLBAR, GROUPTOOLBAR };
    
    //
    // Static private variables
    //
    
    /**
     * If the UDD editors have been registered, do not try to register more.
     */
    private static boolean sUDDEditorsRegistered = false;

    /**
     * Whether property grouping is enabled.
     */
    private static boolean sIsFeatureGroupingEnabled = false;
    
    
    //
    // Static public numbers
    //
    
    /**
     * Signifies no selected item.
     */
    public static final int NO_ITEM = -1;
    
    //
    // Non-static private variables
    //

    /**
     * The Object currently showing in the view
     */
    private Object[] fObjects;
    
    /** The Registry of All Registered Objects */
    private ObjectRegistry fRegistry;
    
    /**
     * The object callback target.
     */
    private PropertyTarget fTarget;
    
    /**
     * The handler for the registry changes.
     */
    private final RegistryHandler fRegistryHandler;
    
    /**
     * The scrollpane for the tree.
     */
    private MJScrollPane fScrollPane;
    
    /**
     * The toggle toolbar button for Grouping.
     */
    private JideButton fGroupButton = null;
    
    /**
     * The toggle toolbar button for List view.
     */
    private JideButton fListButton = null;
    
    /**
     * The toolbar button for collapsing property groups.
     */
    private JideButton fCollapseButton = null;
    
    /**
     * The toolbar button for expanding property groups.
     */
    private JideButton fExpandButton = null;
    
		
    private JidePropertyViewTable fJideTable;
    
    /**
     * Model of the Jide Table
     */
    private JidePropertyTableModel fJideTableModel;
    
    /**
     * The pane that holds all components of the table; scrollbars, description area, toolbar
     */
    private PropertyPane fJidePane;
    
    /**
     * The array of listener objects.
     */
	private final EventListenerList fListenerList = new EventListenerList();
    
    // flag to indicate if ReadOnly values should be shown in the table
    boolean fShowReadOnly = false;
    
    //
    // Static data
    //
    static boolean DEBUG = false;
    private static boolean sIsAutoUpdate = true;
    private static EventListenerList sAutopilotListenerList = new EventListenerList();

    // toolbar tooltip strings
    private static String COLLAPSE = "Collapse Properties";
    private static String EXPAND = "Expand Properties";
    private static String GROUP = "Group Properties";
    private static String LIST = "List Properties";        
        
    
    public PropertyView() {
        this(ObjectRegistry.getRegistry());
    }
    
    public PropertyView(ObjectRegistry registry) {
        this(registry, ToolBarStyle.NOTOOLBAR);
    }
    
    public PropertyView(ObjectRegistry registry, ToolBarStyle style) {
        fRegistryHandler = new RegistryHandler();
        this.setLayout(new BorderLayout());
        initBeanEditors();

        MJUtilities.initJIDE();

        fJideTableModel = new JidePropertyTableModel(registry);
        
        fJideTable = new JidePropertyViewTable(fJideTableModel);
	fJideTable.setRowHeight(InspectorUIResources.getCellHeight());
        if (style == ToolBarStyle.NOTOOLBAR) {
        	// Order 1 is the ungrouped list; the grouped layout (order 0) has no toolbar here to
        	// switch back with.
        	fJideTableModel.setOrder(1);
        	fJidePane = new PropertyPane(fJideTable);
        	fJidePane.setShowToolBar(false);
	        fJidePane.setShowDescription(false);
        	this.add(fJidePane);
        }
        else if (style == ToolBarStyle.GROUPTOOLBAR) {
        	fJidePane = new PropertyPane(fJideTable, 1);
        	fJidePane.setShowToolBar(true);
	        fJidePane.setShowDescription(false);
	        this.add(fJidePane);
                    
	        final JComponent toolBar = fJidePane.getToolBar();
	        toolBar.add(new JToolBar.Separator());
	
	        fCollapseButton = new JideButton(fJidePane.getAction(fJidePane.COLLAPSE));
	        fCollapseButton.setToolTipText( COLLAPSE );
	        // Starts disabled; updateView enables collapse and expand only once the model order is
	        // 0 (grouped).
	        fCollapseButton.setEnabled(false);
	        fCollapseButton.setName("Collapse");
	        toolBar.add(fCollapseButton);
	
	        Action action = fJidePane.getAction(fJidePane.EXPAND);
	        fExpandButton = new JideButton(action);
	        fExpandButton.setToolTipText( EXPAND );
	        fExpandButton.setEnabled(false);
	        fExpandButton.setName("Expand");
	        toolBar.add(fExpandButton);		
	        
      
			// Every table update recomputes which toolbar buttons apply to the new target, then
			// syncs collapse and expand with the model's order.
			fJideTable.addInspectorUpdateListener ( new TreeTableModelUpdateListener () {
						public void treeTableUpdated() {
							updateViewForTarget();
							updateView(); 
			}});

			initToolbar();        	
	        updateViewForTarget();
        }

        // Called last so the handler only starts receiving selection events after the table and
        // toolbar fields exist.
        setRegistry(registry);
    
                
    }
    
    public static void setAutoUpdate(boolean autoUpdate) {
        sIsAutoUpdate = autoUpdate;
    }
    
    public static boolean isAutoUpdate() {
        return sIsAutoUpdate;
    }
    
    public static void setPropertyGrouping(boolean enabled){
	    sIsFeatureGroupingEnabled = enabled;	    	
	}
	
	public static boolean isPropertyGrouping(){
		return sIsFeatureGroupingEnabled;
	}
	
	public static boolean isJide(){return true;}		

    private class ButtonListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		// The group button enables collapse and expand; any other source (the list button)
		// disables them, since a flat list has no groups to fold.
		if (fGroupButton == e.getSource()) {
			enableGroupButtons(true);
		}
		else {
			enableGroupButtons(false);
		}
	}
    }  

    /**
     * Initializes the bean editors; the UDD array editor is registered only once.
     */
    private void initBeanEditors() {

        EditorManager.init();
       

        // PropertyEditorManager registration is global, so the static flag keeps later instances
        // from registering the UDDObject[] editor again.
        if (!sUDDEditorsRegistered) {
              
            // Builds the UDDObject[] class object from a zero-length array, the only way to name
            // an array class reflectively here.
            PropertyEditorManager.registerEditor(
                    Array.newInstance(UDDObject.class, 0).getClass(), 
                    UDDArrayEditor.class);
            sUDDEditorsRegistered = true;
        }
        
    }
    
    /**
     * Initializes the Toolbar buttons
     */
    private void initToolbar() {
	    // Matching is by position, so a non-button at index 0 or 1 leaves that field null.
	    Component[] components = fJidePane.getToolBar().getComponents();
	    for (int i=0; (components != null) && (i<components.length); i++) { 
    		if (!(components[i] instanceof JideButton)) {
    			// we don't care for other components
    			continue;
    		}
	        // The index i counts all components, not just buttons, so skipped components still
	        // shift the positions tested here.
	        if (i == 0) {
	        	// the group button is expected at the first place
	        	fGroupButton = (JideButton)components[i];
				fGroupButton.addActionListener(new ButtonListener());
				fGroupButton.setToolTipText( GROUP );
				fGroupButton.setName("Group");
        	}
        	else if (i == 1) {
        		// the list button is expected at the second place
        		fListButton = (JideButton)components[i];
				fListButton.addActionListener(new ButtonListener());
				fListButton.setToolTipText( LIST );
				fListButton.setName("List");
				fListButton.setEnabled(false);				
        	}

        }
        
    }
    
    /**
     * Enables or disables the expand and collapse buttons.
     */
    private void enableGroupButtons(boolean enabled) {
        fExpandButton.setEnabled(enabled);
        fCollapseButton.setEnabled(enabled);
    }
    
    /**
     * Helper function to determine whether the table model shows properties grouped.
     */
    private boolean isCurrentModelUsingPropertyGrouping() {    				
		// Order 0 means grouped; every other value, including 1, counts as a flat list.
		if (0 == fJideTableModel.getOrder()) {
			return true;
		}
		else {
			return false;
		}
    }
    
    final void updateView() {        
        if (fJideTableModel != null ) {                
			if (isCurrentModelUsingPropertyGrouping()) {
		    		enableGroupButtons(true);
		    }
			else {
				enableGroupButtons(false);
			}
		}
    }
    
    /**
     * fListButton is dereferenced unguarded, so this must only run when initToolbar found a button
     * at index 1, as in the GROUPTOOLBAR constructor.
     */
    final void updateViewForTarget() {
        // Try to enable property groups
		fireInspectorUpdateEvent();
		
		JidePropertyTableModel jideTableModel = fJideTable.getJideTableModel();
		if (jideTableModel != null) {
			if (getCurrentObject() != null) {
				fListButton.setEnabled(true);
			}
			// Without property groups the model is forced back to order 1, so the view never stays
			// grouped for a target that cannot be grouped.
			if (jideTableModel.targetHasPropertyGroups() && (fGroupButton != null)) {
		    		fGroupButton.setEnabled(true);
			}
		    else {
		    	jideTableModel.setOrder(1);
		    	
		    	if (fGroupButton != null) {
				fGroupButton.setEnabled(false);
			}
		    }
		}
    }
    
	public PropertyTarget getTarget() {
		return fTarget;
    }
    
	public void dispose() {
    }
    
    public void updateValues(){
    	// Deferred until MATLAB is ready because setObject_MatlabThread asserts it runs on the
    	// MATLAB thread.
    	Matlab.whenMatlabReady(new Runnable() {
            public void run() {
            	if (fRegistry != null) {
		            Object[] obj = fRegistry.getSelectedObjects();
		            setObject_MatlabThread(obj);		            
            	}
            }
        });                
    }

    public void triggerRefresh() {
        // No refresh implemented
    }
    
    /**
     * This is fired on the EventThread
     */
    public void fireInspectorUpdateEvent() {

	// Listeners are read and called on the event thread, so they see getCurrentObject() as it is
	// then, not at the time of firing.
	javax.swing.SwingUtilities.invokeLater( new Runnable() {
		public void run() {
			EventListener[] listeners = fListenerList.getListeners(
									       InspectorUpdateListener.class );
			for ( int i = 0; i < listeners.length; i++ ) {
				InspectorUpdateListener eventListener = ( InspectorUpdateListener )listeners[i];
				eventListener.inspectorUpdated(getCurrentObject() );
			}
		}
	    } );
    }

    public static void addAutopilotUpdateListener( AutopilotUpdateListener listener ) {
		synchronized ( sAutopilotListenerList ) {
            sAutopilotListenerList.add ( AutopilotUpdateListener.class, listener );
        }
    }
    
    public static void removeAutopilotUpdateListener( AutopilotUpdateListener listener ) {
		synchronized ( sAutopilotListenerList ) {
            sAutopilotListenerList.remove( AutopilotUpdateListener.class, listener );
        }
    }

    public static void fireAutopilotClosedEvent() {
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    // Locks the static list while iterating so concurrent add or remove from other
                    // threads cannot interleave with dispatch.
                    synchronized ( sAutopilotListenerList ) {
                        EventListener[] listeners = sAutopilotListenerList.getListeners(
                                AutopilotUpdateListener.class );
			for ( int i = 0; i < listeners.length; i++ ) {
			    AutopilotUpdateListener eventListener =
				( AutopilotUpdateListener )listeners[i];
			    eventListener.inspectorClosed_EventThread();
                        }
                    }
                }
            } );
    }
    
    public static void fireAutopilotUpdateEvent() {
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    synchronized ( sAutopilotListenerList ) {
                        EventListener[] listeners = sAutopilotListenerList.getListeners(
					       AutopilotUpdateListener.class );
			for ( int i = 0; i < listeners.length; i++ ) {
			    AutopilotUpdateListener eventListener =
				( AutopilotUpdateListener )listeners[i];
			    eventListener.inspectorUpdated_EventThread();
                        }
                    }
                }
            } );
    }

    
    public void addInspectorUpdateListener( InspectorUpdateListener listener ) {
		fListenerList.add( InspectorUpdateListener.class, listener );
    }

    /** Returns the Registry the property view is currently tracking */
    public ObjectRegistry getRegistry() {
        return fRegistry;
    }
    
    /**
     * Dispose the listeners immediately. Does not have to wait for GC.
     */
    public void cleanup_EventThread() {
        removeRegistryListener();
        
        if (fJideTableModel != null && fJideTableModel.targetHasPropertyGroups()) {
        	if (fJideTable != null) {
        		fJideTable.cleanup_EventThread();
        	}
        }
    }

    private void removeRegistryListener() {
        if (fRegistry!= null && fRegistryHandler != null) {
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
    }
    
    /** Sets the Registry the property view listens to */
    public void setRegistry( ObjectRegistry registry ) {
        // Ignores null and the already-tracked registry, so the handler is never registered twice
        // on the same registry.
        if ( registry != null && registry != fRegistry ) {
            if ( fRegistry != null ) {
                removeRegistryListener();
            }
            fRegistry = registry;
            fRegistry.addItemListener( fRegistryHandler );
            fRegistry.addObjectRegistryListener(fRegistryHandler);
        }
    }
    
    private void setCurrentObject(Object[] o) {
        fObjects = o;
    }
    
    private Object[] getCurrentObject() {
        return fObjects;
    }
    
    public Object[] getObjects() {
        return getCurrentObject();
    }
    
    /*
     * Do both arrays hold objects of the same classes, position by position?
     * Returns false if any of the objects are different classes or if any in the array are null.
     */
    private static boolean isClassEqual(Object[] newObjects, Object[] oldObjects) {
        // Yields false for null arrays, empty arrays, length mismatch, or any null element; two
        // empty arrays are not "class equal".
        boolean equal = true;
        
        if (newObjects != null && oldObjects !=null && newObjects.length > 0 && newObjects.length == oldObjects.length) {
            for (int i=0; i<newObjects.length; i++) {
                if (newObjects[i] == null || oldObjects[i] == null
                        || !newObjects[i].getClass().equals(oldObjects[i].getClass())) {
                    equal = false;
                    break;
                }
            }
        } else {
          equal = false;  
        }
        return equal;
    }
    
    private static boolean isArrayEqual(Object[] newObjects, Object[] oldObjects) {
	// A null element in newObjects makes the arrays unequal even if the other side is null too;
	// only newObjects' equals is used.
	boolean equal = false;
	if (newObjects != null && oldObjects != null && newObjects.length == oldObjects.length) {
	    equal = true;
	    for (int i=0; i<newObjects.length && equal; i++) {
		if (newObjects[i] != null) {
		    if (!newObjects[i].equals(oldObjects[i])) {
			equal = false;
		    }
		} else {
		    equal = false;
		}
	    }
	}
	return equal;
    }
    
    public void setObject( final Object object ) {
        Object[] objectArray = new Object[]{ object };
        setObject_AnyThread( objectArray );
    }
    
    public static int debugGetSeconds() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.SECOND);
    }
    
    
    /*
     * Handles the object change on the MATLAB thread, directly if already there,
     * otherwise via Matlab.whenMatlabReady.
     */
    private void setObject_AnyThread( final Object[] objects ) {
        if (PropertyView.DEBUG) {
            System.out.println("PropertyView: setObject_AnyThread: " + debugGetSeconds());
            if (NativeMatlab.nativeIsMatlabThread()) {
                System.out.println("Matlab Thread");
            } else if (SwingUtilities.isEventDispatchThread()) {
                System.out.println("Event Thread");
            }
        }
        // Runs inline on the MATLAB thread so the change is applied before return; elsewhere it is
        // queued, and callers may observe the old objects.
        if (NativeMatlab.nativeIsMatlabThread()) {
             setObject_MatlabThread(objects);
        } else {
            // kick ourselves onto the matlab thread to handle the object change.
            Matlab.whenMatlabReady( new Runnable() {
                public void run() {
                    setObject_MatlabThread(objects);
                }
            } );
        }
    }
    /**
     * Refreshes the table based on object changes and fires the event for InspectorUpdateListeners
     * after completion of the refresh.  Only call when the object's have been updated.
     */
    private void refreshTable_MatlabThread() {
        if (fJideTable != null) {
            fJideTable.refreshValues_MatlabThread();

            // Repaint goes to the event thread since values were refreshed off it.
            SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        fJideTable.repaint();
                    }
            });
            fireInspectorUpdateEvent();
        }
        // Let the autopilot listeners know that the object changed.
        fireAutopilotUpdateEvent();
    }
    
    
    private void setObject_MatlabThread( final Object[] objects ) {
        assert ( NativeMatlab.nativeIsMatlabThread() );
        if (PropertyView.DEBUG) {
            System.out.println("PropertyView: setObject_MatlabThread: " + debugGetSeconds());
        }
        if (objects != null) {
	   
	    // Unchanged selection only refreshes values; same classes reuse the table model (true);
	    // anything else rebuilds it (false). A null array is ignored entirely.
	    if (isArrayEqual(getCurrentObject(), objects)) {
		// If the list of objects is unchanged, just refresh the values
		refreshTable_MatlabThread();
	    } else if (isClassEqual(getCurrentObject(), objects)) {
		// If all the classes are the same, reuse the table InternalJideTableModel
		setCurrentObject( objects );
		fJideTable.setObjects_MatlabThread(objects, true);
	    } else {
		// If not, then reset the table.
		setCurrentObject(objects);
		fJideTable.setObjects_MatlabThread(objects, false);
	    }
      
        } 
    }
    
    /*
     * Scroll to the top of the table.
     */
    private void scrollToTop() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fJidePane == null) {
                    return;
                }
                
                JScrollPane scrollPane = fJidePane.getScrollPane();
                if (scrollPane != null) {
                    if (scrollPane.getVerticalScrollBar() != null) {
                        scrollPane.getVerticalScrollBar().setValue(0);
                    }
                }
            }
        });
    }
    

    private class RegistryHandler implements ItemListener, ObjectRegistryListener {
        public void itemStateChanged(ItemEvent e) {
            // A null event clears the view with an empty selection.
            if (e == null) {
                setObject_AnyThread(new Object[0]);
                return;
            }
            
            // Deselection events are dropped; only a new selection changes the view.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            Object item = e.getItem();
            assert item instanceof Object[] : "Precondition violated: item's class is not Object[]";
            Object[] objects = (Object[])item;
            setObject_AnyThread( objects );
            
	    // May compare against the objects from before this selection if setObject_AnyThread was
	    // queued, so the scroll decision can see the prior state.
	    if (!isArrayEqual(getCurrentObject(), objects)) {
                scrollToTop();
	    }
        }
        
        public void objectChanged(ObjectRegistryEvent e) {
            if (fRegistry != null) {
                Object[] objects = fRegistry.getSelectedObjects();

                // An empty selection leaves the current view as it is, unlike itemStateChanged and
                // objectUnregistered, which clear it.
                if (objects.length > 0) {
                    setObject_AnyThread(objects);
                }
                
            }
        }
        
        public void objectMoved(ObjectRegistryEvent e) {
        }
        
        public void objectRegistered(ObjectRegistryEvent e) {
        }
        
        public void objectUnregistered(ObjectRegistryEvent e) {
            // If any of the old parents is a registry, the object is being removed from it,
            // so we should clear the view.
            Object[] oldParents = e.getOldParents();
            // Clears on the first registry parent found; one match is enough.
            for (int i=0; i<oldParents.length; i++) {
                if (oldParents[i] instanceof ObjectRegistry) {
                    setObject_AnyThread(new Object[0]);
                    break;
                }
            }
        }
        
        public void transactionEnded(ObjectRegistryEvent e) {
        }
        
        public void transactionStarted(ObjectRegistryEvent e) {
        }
    }
    
    public void selectProperty(String propname) {
    	fJideTable.selectProperty_AnyThread(propname);
    }
        
    public void setShowReadOnly(boolean show){
	fShowReadOnly = show;
    }

}
