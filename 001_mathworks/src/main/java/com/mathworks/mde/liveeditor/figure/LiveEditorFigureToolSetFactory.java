package com.mathworks.mde.liveeditor.figure;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.liveeditor.AbstractLiveEditorToolSet;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.ContextualToolstripTabManager;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.ToolstripManager;
import com.mathworks.mde.liveeditor.ToolstripStateChangeListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.gallery.model.FilteredGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.desk.DTIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Class: LiveEditorFigureToolSetFactory
 * <BR>
 * <BR>Defines the toolset and actions associated with Live Editor figures.
 */
public class LiveEditorFigureToolSetFactory extends AbstractLiveEditorToolSet implements FigureIdentifiers {

    private final ToolstripManager fToolstripManager;
    private String fEditorID;
    private TileAction fSubplotAction;
    private ContextualToolstripTabManager fContextualToolstripTabManager;
    private int fAxesCount = 0;
    private static final String CLEARACTIONID = "clear";
    public static final String SELECTEDFIGUREPROPS = "selectedFigureProperties";
    private static final String FOCUSEDFIGUREPROPS = "focusedFigureProperties";
    public static final String SELECTED_PROPERTY_NAME = "selected";
    public static final String TABNAME = "tabName";
    public static final String SHOWING_PROPERTY_NAME  = "showing";
    private static boolean sShowFigureToolstripTab = true;
    private static boolean sShowMOLFigureToolstripTab = false;
    private boolean fAxesSelectorInvoked = false;
    private GalleryView fGalleryView;
    private ApplicablePlotFilter fFilter = null;
    private volatile boolean fDisposed = false;

    // Map FigurePropertyMaps to their respective Live Editor Instance
    private static HashMap<String, Map<String, Object>[]> sFigurePropertyMap = new HashMap<String, Map<String, Object>[]>();

    // Map Figure Toolstrip Actions to their respective Live Editor Instance
    private static HashMap<String, Map<String, MJAbstractAction>> sFigureTabActionMap = new HashMap<String, Map<String, MJAbstractAction>>();
   
    private SpringLoadedModeActions fSpringLoadedActions;

    // Spring loaded gallery actions and the MATLAB mode each one activates
    private enum SpringLoadedActionGalleryIDs {
        title("placedTitleMode"),
        xlabel("placedXLabelMode"),
        ylabel("placedYLabelMode"),
        zlabel("placedZLabelMode"),
        line("placedLineMode"),
        arrow("placedArrowMode"),
        doublearrow("placedDoubleArrowMode"),
        textarrow("placedTextArrowMode");

        private String iModeName;

        SpringLoadedActionGalleryIDs(String modeName) {
            iModeName = modeName;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    // Composite gallery actions and the MATLAB mode each one activates
    private enum CompositeActionGalleryIDs {
        grid("placedGridMode"),
        xgrid("placedXGridMode"),
        ygrid("placedYGridMode"),
        legend("placedLegendMode"),
        colorbar("placedColorbarMode");

        private String iModeName;

        CompositeActionGalleryIDs(String modeName) {
            iModeName = modeName;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    // Spring loaded gallery actions used when embedded figures are on
    private enum EmbeddedFigureSpringLoadedActionGalleryIDs {
        line("line"),
        arrow("arrow"),
        doublearrow("doublearrow"),
        textarrow("textarrow");

        private String iModeName;

        EmbeddedFigureSpringLoadedActionGalleryIDs(String modeName) {
            iModeName = modeName;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    // Composite gallery actions used when embedded figures are on
    private enum EmbeddedFigureCompositeActionGalleryIDs {
        title("placedTitleMode"),
        xlabel("placedXLabelMode"),
        ylabel("placedYLabelMode"),
        zlabel("placedZLabelMode"),
        grid("placedGridMode"),
        xgrid("placedXGridMode"),
        ygrid("placedYGridMode"),
        legend("placedLegendMode"),
        colorbar("placedColorbarMode");

        private String iModeName;

        EmbeddedFigureCompositeActionGalleryIDs(String modeName) {
            iModeName = modeName;
        }

        private String getModeName() {
            return iModeName;
        }
    }

    // Gallery actions that run a single MATLAB call
    private enum AtomicActionGalleryIDs {
        cleargrid,
        clearlegend,
        clearcolorbar,
        legend_title_grid_colorbar,
        legend_title_grid,
        legend_title,
        legend_xlabel,
        legend_ylabel
    }

    private List<String> fAllActionIDs = new ArrayList<String>();
       
    /**
     * Constructs the toolset and actions associated with Live Editor figures.
     * 
     * Requires toolstrip manager to manage toolstrip elements (tabs + tools) and the tab helper class.
     * There will be one of these for each instance of the Live Editor.
     * 
     * @param manager to manager actions
     * @param  toolstripManager manager to manage toolstrip elements
     * @param  contextualToolstripTabManager to manage the tabs that will be displayed when the user selects a Live Editor figure
     */
    public LiveEditorFigureToolSetFactory(ActionManager manager, final ToolstripManager toolstripManager, final ContextualToolstripTabManager contextualToolstripTabManager) {
        fToolstripManager = toolstripManager;
        fEditorID = contextualToolstripTabManager.getId();
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorFigureToolSetFactory.class, "resources/FigureToolset.xml"));
        
        fToolSet.addDecorator("insert_group", new TSToolSet.ToolDecorator(){
            public void decorateTool(JComponent tool, TSToolSet.ToolLocation toolLocation){
                fGalleryView = (GalleryView) tool;
                fFilter = new ApplicablePlotFilter();
                // The existing gallery model is wrapped rather than replaced, so the items stay
                // the same and only the filter decides which are visible. doEnableToolstripActions
                // later calls updateFilter after changing the enabled flags.
                fGalleryView.setModel(new FilteredGalleryModel(fGalleryView.getModel()));
                ((FilteredGalleryModel)fGalleryView.getModel()).setFilter(fFilter);
            }
         });

        fContextualToolstripTabManager = contextualToolstripTabManager;
        fContextualToolstripTabManager.addToolstripStateChangeListener("figuretab", new FigureToolstripStateChangeListener());
        // The tab is hidden only when no selection is stored yet for this editor ID. A factory
        // rebuilt for an editor that already has a selection leaves the tab's visibility alone.
        if(!sFigurePropertyMap.containsKey(getEditorID())){
            fToolstripManager.setVisible("figuretab", false);
        }
        setUpActions();
    }
    
    public void setGalleryView(GalleryView galleryView){
        this.fGalleryView = galleryView;
    }
    /**
     * @return true if the figure toolstrip tab is enabled and false otherwise
     */
    public static boolean getShowFigureToolstripTab(){
        return sShowFigureToolstripTab;
    }
    /**
     * Set the value of sShowMOLFigureToolstripTab
     * @param b boolean
     */
    public static void setShowMOLFigureToolstripTab(boolean b){
        sShowMOLFigureToolstripTab = b;
    }
    /**
    * @return true if the figure toolstrip tab is enabled and false otherwise
    */
   public static boolean getShowMOLFigureToolstripTab(){
       return sShowMOLFigureToolstripTab;
   }

    
    /**
     * Turn the figure toolstrip tab on/off
     * 
     * @param b boolean
     */
    public static void setShowFigureToolstripTab(boolean b){
        sShowFigureToolstripTab = b;
    }
    
    /**
     * Returns true if we use embedded figures and false otherwise
     */
    public static boolean isEmbeddedFigureSetting() {
        boolean useEmbedded = false;
        try {
            final Setting setting = SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "liveeditor"}),
                                                            Boolean.class,
                                                            "LiveEditorUseEmbeddedFigures");
            useEmbedded = (Boolean) setting.get();
        } catch (Exception e) {
            Log.logException(e);
        }
        return useEmbedded;
    }
    
    /**
     * Returns the supportedActions property contained by the Map[] passed as an argument.
     * An action is supported only if every map that lists it supports it.
     * 
     * @param maps of figure properties
     * @return the supportedActions property
     */
    private Map<String, Boolean> getSupportedActions(Map<String,Object>[] maps){
        Map<String, Boolean> supportedActionsMap = new HashMap<String, Boolean>();
        if(maps != null){
            for(int i = 0; i < maps.length; i++){
                if (maps[i].containsKey("supportedActions")){
                    // The cast assumes "supportedActions" always holds a HashMap of String to
                    // Boolean. Any other type fails here with a ClassCastException.
                    HashMap<String, Boolean> supportedActionsHashMap = (HashMap<String, Boolean>)maps[i].get("supportedActions");
                    for(Map.Entry<String, Boolean> entry : supportedActionsHashMap.entrySet()){
                        if(supportedActionsMap.containsKey(entry.getKey())){
                            // Actions are combined with AND across the selected figures. For
                            // example, if one figure reports subplot=true and another reports
                            // subplot=false, subplot ends up false. A key reported by only one
                            // figure keeps that figure's value.
                            supportedActionsMap.put(entry.getKey(), supportedActionsMap.get(entry.getKey()) && entry.getValue());
                        }
                        else{
                            supportedActionsMap.put(entry.getKey(),entry.getValue());
                        }
                    }
                }
            }
        }
        return supportedActionsMap;
    }
    
    /**
     * Enable/disable axes selector depending on whether the selected figures support subplots
     */
    public void updateAxesSelectionAction(){
        Map<String,Boolean> supportedActionsMap = getSupportedActions(getSelectedFigurePropertyMap());
        // A missing "subplot" key counts as unsupported. The containsKey check also keeps a null
        // Boolean from being unboxed.
        enableAxesSelector(supportedActionsMap.containsKey("subplot") && supportedActionsMap.get("subplot"));
    }

    /**
     * Performs common set up actions needed for each editor instance.  
     */
    protected void setUpActions() {
        fSpringLoadedActions = new SpringLoadedModeActions();
        // The return value is discarded, so this call has no effect on the rest of the method.
        getSelectedFigurePropertyMap();
        Map<String, MJAbstractAction> existingActionMap;

        // check if this instance holds an action map or not
        if(sFigureTabActionMap.containsKey(getEditorID())){
            existingActionMap = getSelectedFigureToolstripActions();
        }else{
            existingActionMap = new HashMap<String, MJAbstractAction>();
        }

        // Subplot Action
        if(existingActionMap.containsKey("subplot")){
           fSubplotAction = (TileAction)existingActionMap.get("subplot");
           updateAxesSelectionAction();
        }else{
            fSubplotAction = new TileAction(this);
            fSubplotAction.setEnabled(true);
            existingActionMap.put("subplot", fSubplotAction);
        }
        // The decorator has to be re-registered on this factory's tool set every time, because the
        // TileAction may come from an earlier factory with the same editor ID.
        fSubplotAction.updatePopUpListener(this);
        fToolSet.configureAndAdd("subplot", fSubplotAction);

        // Spring-Loaded Actions and Composite Actions
        SpringLoadedAction existingSpringLoadedAction;
        // The embedded-figure setting is read once here, and it decides which set of actions is
        // registered. If the setting changes later, the actions do not change until setUpActions
        // runs again.
        if(isEmbeddedFigureSetting()){

            // set composite actions
            setCompositeActionsEmbeddedFigures(existingActionMap);

            // set spring loaded actions
            for (EmbeddedFigureSpringLoadedActionGalleryIDs springLoadedActionId : EmbeddedFigureSpringLoadedActionGalleryIDs.values()){
                existingSpringLoadedAction = getExistingSpringLoadedAction(existingActionMap, springLoadedActionId.toString(), this);
                setSpringLoadedActions(existingActionMap, springLoadedActionId.toString(), springLoadedActionId.getModeName(), existingSpringLoadedAction);
            }

        }else{

            // set composite actions
            setCompositeActions(existingActionMap);

            // set spring loaded actions
            for (SpringLoadedActionGalleryIDs springLoadedActionId : SpringLoadedActionGalleryIDs.values()){
                existingSpringLoadedAction = getExistingSpringLoadedAction(existingActionMap, springLoadedActionId.toString(), this);
                setSpringLoadedActions(existingActionMap, springLoadedActionId.toString(), springLoadedActionId.getModeName(), existingSpringLoadedAction);
            }
        }

        // Set All Atomic Actions and Clear Actions
        for(AtomicActionGalleryIDs atomicActionId : AtomicActionGalleryIDs.values()){
            // This cast assumes the map entry under an atomic ID is a MatlabAtomicAction, or is
            // absent.
            MatlabAtomicAction atomicAction = (MatlabAtomicAction)existingActionMap.get(atomicActionId.toString());
            if(atomicAction == null){
                atomicAction = new MatlabAtomicAction(atomicActionId.toString());
                existingActionMap.put(atomicActionId.toString(), atomicAction);
            }
            fToolSet.configureAndAdd(atomicActionId.toString(), atomicAction);
            fAllActionIDs.add(atomicActionId.toString());
        }
        // Now set the Map<String, MJAbstractActions> of Actions specific to this Live Editor Instance
        sFigureTabActionMap.put(getEditorID(), existingActionMap);
        FigureToolstripStateChangeListener temp = new FigureToolstripStateChangeListener();
        // Applies the current selection's supported actions right away instead of waiting for the
        // next property change. With no selection the map is empty, so every action keeps its
        // current enabled state.
        temp.enableToolstripActions(getSupportedActions(getSelectedFigurePropertyMap()));
    }

    /**
     * Given a Map of actions and their names, this method creates Spring Loaded Composite Actions for when embedded figures are ON.
     * 
     * @param actionMap map of Actions and their names
     */
    private void setCompositeActionsEmbeddedFigures(Map<String, MJAbstractAction> actionMap){
        // Composite Actions for embedded figures
        EmbeddedFiguresCompositeSpringLoadedAction existingSpringLoadedAction;
        for (EmbeddedFigureCompositeActionGalleryIDs relatedActionId : EmbeddedFigureCompositeActionGalleryIDs.values()){
            // A cast failure would mean the same ID had been stored with a different action class.
            // Composite and spring-loaded ID sets can overlap between modes, for example "line" in
            // both spring-loaded enums.
            existingSpringLoadedAction = (EmbeddedFiguresCompositeSpringLoadedAction)getExistingSpringLoadedAction(actionMap, relatedActionId.toString(), this);
            if(existingSpringLoadedAction == null){
                existingSpringLoadedAction =  new EmbeddedFiguresCompositeSpringLoadedAction(relatedActionId.toString(), relatedActionId.getModeName(), this, fSpringLoadedActions);
                actionMap.put(relatedActionId.toString(), existingSpringLoadedAction);
            }
            // fSpringLoadedActions is rebuilt for each factory, so even reused actions must be
            // added again for mutual exclusion and resetting to cover them.
            fSpringLoadedActions.add(existingSpringLoadedAction);
            fAllActionIDs.add(relatedActionId.toString());
            fToolSet.configureAndAdd(relatedActionId.toString(), existingSpringLoadedAction);
        }
    }


    /**
     * Given a Map of actions and their names, this method creates Spring Loaded Composite Actions for when embedded figures are OFF.
     * 
     * @param actionMap map of Actions and their names
     */
    private void setCompositeActions(Map<String, MJAbstractAction> actionMap){
        CompositeSpringLoadedAction existingSpringLoadedAction;
        for (CompositeActionGalleryIDs relatedActionId : CompositeActionGalleryIDs.values()){
            existingSpringLoadedAction = (CompositeSpringLoadedAction)getExistingSpringLoadedAction(actionMap, relatedActionId.toString(), this);
            if(existingSpringLoadedAction == null){
                existingSpringLoadedAction =  new CompositeSpringLoadedAction(relatedActionId.toString(), relatedActionId.getModeName(), this, fSpringLoadedActions);
                actionMap.put(relatedActionId.toString(), existingSpringLoadedAction);
            }
            fSpringLoadedActions.add(existingSpringLoadedAction);
            fAllActionIDs.add(relatedActionId.toString());
            fToolSet.configureAndAdd(relatedActionId.toString(), existingSpringLoadedAction);
        }
    }

    /**
     * Given an ActionMap, ActionId, ModeName, and previously existing Spring Loaded Action, this method creates a new Spring Loaded Action if none exists or uses the previously existing one and adds a configures it.
     * 
     * @param actionMap map of Actions and their names
     * @param actionID string of the actionID
     * @param modeName name of the matlab mode
     * @param existingSpringLoadedAction a SpringLoadedAction that may be previously existing 
     */
    private void setSpringLoadedActions(Map<String, MJAbstractAction> actionMap, String actionID, String modeName, SpringLoadedAction existingSpringLoadedAction){
        if(existingSpringLoadedAction == null){
            existingSpringLoadedAction = new SpringLoadedAction(actionID, modeName, this, fSpringLoadedActions);
            actionMap.put(actionID, existingSpringLoadedAction);
        }
        fSpringLoadedActions.add(existingSpringLoadedAction);
        fToolSet.configureAndAdd(actionID, existingSpringLoadedAction);
        fAllActionIDs.add(actionID);
    }

    /**
     * Get the tab config for the Figure toolstrip tab
     */
    public TSTabConfiguration getTabConfig() {
        try {
            // A missing or malformed FigureTab.xml is treated as a fatal error and rethrown
            // unchecked.
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorFigureToolSetFactory.class.getResource("resources/FigureTab.xml")));
        } catch (DataFormatException|IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets toolsets defined by the class.
     */
    public TSToolSet[] getToolSets() {
        return new TSToolSet[]{fToolSet};
    }
    
    /**
     * This abstract Action class is the parent for a Figure Toolstrip Gallery Action 
     */
    public static abstract class FigureToolstripAction extends MJAbstractAction{
        String iActionId;
        Component iAncestor;
        
        protected FigureToolstripAction(String actionId){
            iActionId = actionId;
        }

        @Override
        public void actionPerformed(ActionEvent e) {              
            // The event source must be a JComponent. Any other source fails with a
            // ClassCastException.
            JComponent source = (JComponent)e.getSource();
            iAncestor = source.getTopLevelAncestor();
            // The wait cursor set here is cleared in the worker's runOnAWTEventDispatchThread.
            // Subclasses that skip the MATLAB call leave the cursor waiting.
            if(iAncestor != null) iAncestor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }

        /**
         * Create a MatlabWorker to perform a Matlab operation off the EDT.  We overrode the
         * runOnAWTEventDispatchThread to set the iAncestor's cursor to null (since it was set
         * to be a wait cursor when the actionPerformed() method was called)
         * 
         * @param matlabFunction, the name of the Matlab function to be evaluated
         * @param matlabArgs, the arguments of the Matlab function
         * @return MatlabWorker<Object> that evaluates the Matlab function when started
         */
        public MatlabWorker<Object> createWorker(final String matlabFunction, final Object[] matlabArgs){
            MatlabWorker<Object> worker = new MatlabWorker<Object>() {
                @Override
                public Object runOnMatlabThread() {                                  
                    try {                      
                        // Exceptions from MATLAB are logged and swallowed, so the cursor reset
                        // below still runs.
                        Matlab.mtFeval(matlabFunction, matlabArgs,0);
                    } catch (Exception ex) {
                        Log.log(ex.toString());
                    }
                    return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object iResult) {
                    // iAncestor is a field, so a second click before the worker finishes replaces
                    // it, and only the latest ancestor gets its cursor reset.
                    if (iAncestor != null) iAncestor.setCursor(null);
                }
            };
            return worker;
        }
    }

    /**
    * This class creates a worker that simply calls the underlying MATLAB action. The worker
    * is then started in the specific action listener.
    */
   private class MatlabAtomicAction extends FigureToolstripAction {

       protected MatlabAtomicAction(String actionId) {
           super(actionId);
       }

       @Override
       public void actionPerformed(ActionEvent e) {
           super.actionPerformed(e);
           createWorker("matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction", new Object[] {
           iActionId.toString(), getFigureIds(), fEditorID, getLastLineNumbers()}).start();
       }
   }

   /**
   * This class creates a worker that toggles between two MATLAB spring loaded modes. The worker
   * is then started in the specific action listener.
   */
   public static class SpringLoadedAction extends FigureToolstripAction {

       protected String iMatlabModeName;
       protected SpringLoadedModeActions iSpringLoadedModeActions;
       protected FigureIdentifiers iFigureIdentifiers;

       public SpringLoadedAction(String actionId,  String modeName, FigureIdentifiers figureIdentifiers, SpringLoadedModeActions springLoadedModeActions) {
           super(actionId);
           iMatlabModeName = modeName;
           iFigureIdentifiers = figureIdentifiers;
           iSpringLoadedModeActions = springLoadedModeActions;

       }

       @Override
       public void actionPerformed(ActionEvent e) {
           // The first press selects this mode and asks MATLAB to activate it, and a second press
           // deselects it and clears all modes. The other spring-loaded buttons are deselected on
           // the Java side only.
           if(!isSelected()){
               this.setSelected(true);
               iSpringLoadedModeActions.setSpringLoadedButtonPressed(true);
               // Selection state is updated before the wait cursor is set. When MATLAB is
               // unavailable, the cursor set by super is never reset.
               super.actionPerformed(e);
               if(Matlab.isMatlabAvailable()){
                   createWorker("matlab.internal.editor.FigureProxy.activateSpringLoadedMode", new Object[] { 
                   this, iFigureIdentifiers.getFigureIds(), iFigureIdentifiers.getEditorID(), iFigureIdentifiers.getLastLineNumbers(), iMatlabModeName, iActionId}).start();
               }
               clearSpringLoadedModes();
           }else{
               this.setSelected(false);
               iSpringLoadedModeActions.setSpringLoadedButtonPressed(false);
               if(Matlab.isMatlabAvailable()){
                   createWorker("matlab.internal.editor.FigureProxy.clearAllSpringLoadedModes", new Object[] { 
                   iFigureIdentifiers.getFigureIds(),iFigureIdentifiers.getEditorID(),iFigureIdentifiers.getLastLineNumbers() }).start();
               }
           }
       }
       
       /**
        * Sets all spring loaded modes except for *this* action to false
        */
       protected void clearSpringLoadedModes(){
           List<MJAbstractAction> actionList = iSpringLoadedModeActions.getSpringLoadedModeActionList();
           for(MJAbstractAction action : actionList){
               // equals compares against the action stored in the shared list, so this action
               // stays selected while every other one is cleared.
               if(!action.equals(this)){
                   action.setSelected(false);
               }
           }
       }
   }
   
   /**
    * This class creates a worker that simply calls the underlying MATLAB action to add composite plots such as the grid, legend, or colorbar
    * The worker is then started in the specific action listener.
    */
    public static class CompositeSpringLoadedAction extends SpringLoadedAction {
         protected CompositeSpringLoadedAction(String actionID, String modeName, FigureIdentifiers iFigureIdentifiers, SpringLoadedModeActions springLoadedModeActions) {
                super(actionID, modeName, iFigureIdentifiers, springLoadedModeActions);
          }
         
        @Override
        public void actionPerformed(ActionEvent e) {
            // When there is more than one axes, the user has to pick a target, so the action
            // enters the spring-loaded mode. With zero or one axes, the action is applied
            // immediately. getAxesCount is always 0 when embedded figures are on.
            if(iFigureIdentifiers.getAxesCount() > 1){
                super.actionPerformed(e);
            }else{
                JComponent source = (JComponent)e.getSource();
                iAncestor = source.getTopLevelAncestor();
                if(iAncestor != null) iAncestor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                if(Matlab.isMatlabAvailable()){
                    createWorker("matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction", new Object[] {
                    this.iActionId.toString(), iFigureIdentifiers.getFigureIds(), iFigureIdentifiers.getEditorID(), iFigureIdentifiers.getLastLineNumbers()}).start();
                }
                clearSpringLoadedModes();
            }
        }

     }

    
    /**
     * This class creates a worker that calls the underlying MATLAB action when embedded figures are on.
     * The worker is then started in the specific action listener.
     */
     public static class EmbeddedFiguresCompositeSpringLoadedAction extends SpringLoadedAction {
         protected EmbeddedFiguresCompositeSpringLoadedAction(String actionID, String modeName, FigureIdentifiers iFigureIdentifiers, SpringLoadedModeActions springLoadedModeActions) {
                super(actionID, modeName, iFigureIdentifiers, springLoadedModeActions);
          }
         
        @Override
        public void actionPerformed(ActionEvent e) {
            // Embedded figures always apply the action immediately, and this action itself is
            // never left selected.
            JComponent source = (JComponent)e.getSource();
            iAncestor = source.getTopLevelAncestor();
            if(iAncestor != null) iAncestor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            if(Matlab.isMatlabAvailable()){
                createWorker("matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction", new Object[] {
                this.iActionId.toString(), iFigureIdentifiers.getFigureIds(), iFigureIdentifiers.getEditorID(), iFigureIdentifiers.getLastLineNumbers()}).start();
            }
            clearSpringLoadedModes();
        }
     }

    /**
     * Returns an array of the ids of the figures currently active in this
     * Live Editor instance.
     * 
     * @return array of figure id strings
     */
    public String[] getFigureIds() {

        // A null map means nothing is selected, and an empty array is returned.
        Map<String,Object> fFigPropMap[] = getSelectedFigurePropertyMap();
        
        if (fFigPropMap == null ) {
            return new String[]{};
        }
        
        List<String> list = new ArrayList<String>(); 
        for (Map<String,Object> fFigProp : fFigPropMap) {
            // Each entry is expected to hold its "figureId" as a String.
            list.add((String) fFigProp.get("figureId"));
        }
        // The sizing array of length 1 is only a type hint. An empty list still yields an empty
        // array.
        return list.toArray( new String[1]);
    }
    
    /**
    * Returns the EditorID
    * 
    * @return a string representation of the EditorID (which is the contextualToolstripTabManager ID)
    */
    public String getEditorID(){
        return fEditorID;
    }

    /**
     * Returns the stored lineNumbers
     *
     * @return an array of the last line numbers for each active figure in this instance
     */
    public Double[] getLastLineNumbers() {
        Map<String,Object> fFigPropMap[] = getSelectedFigurePropertyMap();

        if (fFigPropMap == null ) {
            return new Double[]{};
        }

        List<Double> list = new ArrayList<Double>();
        for (Map<String,Object> fFigProp : fFigPropMap) {
            Double[] lineNumbers = (Double[]) fFigProp.get("lineNumbers");
            // Only the last element of each figure's "lineNumbers" is used. An empty or missing
            // array here throws an exception.
            list.add(lineNumbers[lineNumbers.length-1]);
        }
        return list.toArray( new Double[1]);
    }
        
    
    /**
     * Reset pressed buttons for all Spring Loaded Actions
    */
   public void resetSpringLoadedModeButtons(final String[] figureIds, final Double[] lineNumbers){
       // Does nothing when no spring-loaded button is pressed, which avoids a MATLAB round trip on
       // every selection change.
       if (!fSpringLoadedActions.isSpringLoadedButtonPressed()){
           return;
       }
      
       MatlabWorker<Object> worker = new MatlabWorker<Object>() {
             @Override
             public Object runOnMatlabThread() {
                 try {
                     Matlab.mtFeval("matlab.internal.editor.FigureProxy.clearAllSpringLoadedModes", new Object[] { 
                     figureIds,fEditorID, lineNumbers }, 0);
                     } catch (Exception ex) {
                     Log.log(ex.toString());
                 }
                 return null;
             }

             @Override
             public void runOnAWTEventDispatchThread(Object iResult) {
                 // The buttons are cleared on the EDT after MATLAB has cleared its modes, so the
                 // UI never shows a mode as off while MATLAB still has it active.
                 List<MJAbstractAction> actionList = fSpringLoadedActions.getSpringLoadedModeActionList();
                 for(MJAbstractAction action : actionList){
                     action.setSelected(false);
                     }
                 fSpringLoadedActions.setSpringLoadedButtonPressed(false);
             }
         };
         worker.start();
   }
     
    
   public void dispose(){
       super.dispose();
       // The flag is set before the tab manager is disposed, so queued EDT tasks that check
       // fDisposed skip work on a disposed toolset.
       fDisposed = true;
       fContextualToolstripTabManager.dispose();
       removeEditorIDIfNeeded();
   }

   /**
    * Removes 'fEditorID' from both 'sFigurePropertyMap' and 'sFigureTabActionMap' once
    * LiveEditorApplication no longer knows a Live Editor client with this ID.
    */
   public void removeEditorIDIfNeeded(){
       // The static entries are shared by every factory for this editor ID. They are dropped only
       // once no client with that ID remains, so a factory rebuilt for a live editor can still
       // reuse them.
       if (LiveEditorApplication.findLiveEditorClient(getEditorID()) == null) {
           sFigurePropertyMap.remove(getEditorID());
           sFigureTabActionMap.remove(getEditorID());
       }
   }


 /**
  * Asks FigureProxy to apply a subplot layout of the given size to the given figures.
  *
  * @param width
  * @param height
  *
  */
  public static void subplotLayout(final String[] figureIds, final String editorID, final Double[] lineNumbers, final double width, final double height) throws Exception{
      // MATLAB receives width and height as doubles, after the figure IDs, editor ID and line
      // numbers.
      Matlab.mtFeval("matlab.internal.editor.FigureProxy.refreshCurrentFigureForAction", new Object[] { 
      "subplot", figureIds,editorID, lineNumbers, width, height }, 0);
  }
 
  /**
   * Helper method to call the subplotLayout method.
   * 
   * @param width width
   * @param height height
   */
  public void createSubplotLayout(double width, double height) throws Exception{
      subplotLayout(this.getFigureIds(), fEditorID, this.getLastLineNumbers(), width, height);
      // Set after the layout call succeeds. While true, enableAxesSelector ignores updates until a
      // new selection is stored.
      fAxesSelectorInvoked = true;
  }
  
  /**
  * Helper method to call the Matlab function that will reset all spring-loaded actions in this live editor
  */
  public void resetCurrentSpringLoadedModeButtons(){
      this.resetSpringLoadedModeButtons(getFigureIds(), getLastLineNumbers());
  }

 
  /**
   * Action to set subplot dimensions. Creates and displays a dimension picker for the
   * action on demand.
   */
  public static class TileAction extends MJAbstractAction {
      private boolean iIsPickerShowing;
      private MJDimensionPicker fDimensionPicker;
      private LiveEditorFigureToolSetFactory iLiveEditorFigureToolSetFactory;

      public TileAction(final LiveEditorFigureToolSetFactory LiveEditorFigureToolSetFactory) {
          this(LiveEditorFigureToolSetFactory, DTIcon.TILE.getIcon());
      }

      /**
       * The factory argument is not kept here. updatePopUpListener must run before any popup or
       * selection can use iLiveEditorFigureToolSetFactory.
       */
      public TileAction(final LiveEditorFigureToolSetFactory LiveEditorFigureToolSetFactory, Icon icon) {
          super("subplot", icon);
          setComponentName("subplot");
      }
      
      public void updatePopUpListener(final LiveEditorFigureToolSetFactory liveEditorFigureToolSetFactory){
          iLiveEditorFigureToolSetFactory = liveEditorFigureToolSetFactory;
          iLiveEditorFigureToolSetFactory.getToolSets()[0].addDecorator("subplot", new TSToolSet.ToolDecorator(){
            public void decorateTool(JComponent tool, TSToolSet.ToolLocation toolLocation){
                ((TSDropDownButton)tool).setPopupListener(new PopupListener(){
                    @Override
                    public void onPopupEvent(final JComponent originator, final PopupListener.PopupCallback callback){
                        onPopup(originator, callback);
                    }
                    });  
            }
          });
      }

      public void onPopup(final JComponent originator, final PopupListener.PopupCallback callback) {
          // A new picker is created for every popup, so its listeners never pile up across popups.
          fDimensionPicker = createDimensionPicker();
          // Closes the popup once a size is chosen or the picker is cancelled
          ActionListener doNothing = new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            OverlayManager m = OverlayManagers.get(originator);
            if (m != null) {
              m.removePopups();
            }
          }
          };
          fDimensionPicker.addActionListener(doNothing);
          fDimensionPicker.addCancelationListener(doNothing);
          
          callback.show(fDimensionPicker);
          // Opening the picker turns off any active spring-loaded mode.
          iLiveEditorFigureToolSetFactory.resetCurrentSpringLoadedModeButtons();
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // iIsPickerShowing is set true but never reset in this class, so after the first call this
        // path does nothing.
        if (!iIsPickerShowing) {
          showPicker((Component)e.getSource());
        } 
      }

      void showPicker(Component component) {
          iIsPickerShowing = true;
          fDimensionPicker.setAutoGrowEnabled(true);
          fDimensionPicker.show(component, 0, component.getHeight());
      }

      protected MJDimensionPicker createNewDimensionPicker() {
          // The picker opens with a 4 by 4 grid.
          return new MJDimensionPicker(new Dimension(4,4), 16);
      }

      private MJDimensionPicker createDimensionPicker() {
          MJDimensionPicker picker = createNewDimensionPicker();
          picker.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent args) {
              MJDimensionPicker picker = (MJDimensionPicker)args.getSource();
              final Dimension size = picker.getSelectedSize();
              if (Matlab.isMatlabAvailable()) {
                    // The layout is deferred until MATLAB is idle. The picked size is captured in
                    // a final local before then.
                    Matlab.whenMatlabIdle(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                iLiveEditorFigureToolSetFactory.createSubplotLayout(size.getWidth(), size.getHeight());
                            } catch (Exception e) {
                                Log.log(e.toString());
                            }
                        }
                    });
                }
            }
          });
          return picker;
      }
  }

  /**
   * This method calculates the axes count given the current fFigPropMap
   * 
   * @return the axes count
   */
  private int calulateAxesCount(){
      Map<String,Object> fFigPropMap[] = getSelectedFigurePropertyMap();
      boolean useEmbeddedFigures = isEmbeddedFigureSetting();
      // With embedded figures the count is always 0, which sends composite actions down their
      // immediate path.
      if(useEmbeddedFigures){
          return 0;
      }
      if (fFigPropMap == null || fFigPropMap.length ==0) {
          return 0;
      }else{
          int axesCount = 0;
          for (Map<String,Object> fFigProp : fFigPropMap) {
              try{
                  // Each row of "axesPositions" is one axes. For example, figures with 2 and 3
                  // rows give 5. Entries of another type are skipped, but a missing key throws a
                  // NullPointerException that is not caught here.
                  axesCount = axesCount + ((Double[][])fFigProp.get("axesPositions")).length;
              }catch(ClassCastException e){
                  //do nothing
              }
          }
          return axesCount;
      }
  }
  
  /**
   * Returns a Map<String, Object>[] containing the figurePropertyMap associated with the selected Figure tab.
   *
   * @return Map<String, Object>[] of the current selectedFigureProperties value
   */
  public Map<String, Object>[] getSelectedFigurePropertyMap(){
      return sFigurePropertyMap.get(fEditorID);
  }
  
    /**
     * Returns the figure toolstrip tab action map
     * 
     * @return Map containing actionID and actions
     */
    public Map<String, MJAbstractAction> getSelectedFigureToolstripActions(){
        return sFigureTabActionMap.get(getEditorID());
    }

    /**
     * Returns the spring loaded action associated with actionID, if none exists returns null.
     * 
     * @return Action with corresponding actionID
     */
    public SpringLoadedAction getExistingSpringLoadedAction(Map<String, MJAbstractAction> actionMap, String actionID, FigureIdentifiers figureIdentifiers){
        // The action is reused only when it was built for this same FigureIdentifiers instance
        // (reference equality). An action left in the map by another factory is ignored and
        // replaced, so its callbacks never reach a stale factory.
        SpringLoadedAction springLoadedAction = (SpringLoadedAction)actionMap.get(actionID);
        if(springLoadedAction != null && springLoadedAction.iFigureIdentifiers == figureIdentifiers){
            return springLoadedAction;
        }
        return null;
    }

   /**
     * This class receives notifications from individual Live Editor instances and processes those notifications as events 
     */
    public class FigureToolstripStateChangeListener implements ToolstripStateChangeListener{
 
      @Override 
      public void setProperty(final String propertyName, final Object value){
          // Tab selection and tab name changes carry no figure data and are ignored.
          if(SELECTED_PROPERTY_NAME.equals(propertyName) || TABNAME.equals(propertyName)){
              return;
          }else{
              final Map<String, Object>[] finalSelectedFigurePropertyMap;
              Map<String, Object>[] selectedFigurePropertyMap = getSelectedFigurePropertyMap();
              if(SELECTEDFIGUREPROPS.equals(propertyName)){
                  if(selectedFigurePropertyMap != null){
                      // Modes are reset against the old selection, before it is replaced, so
                      // MATLAB clears them on the figures where they were active.
                      resetSpringLoadedModeButtons(getFigureIds(), getLastLineNumbers());
                  }
                  if(value instanceof Map[]){
                    // Any value that is not an array of maps clears the selection.
                    selectedFigurePropertyMap = (Map[]) value;
                  }else{
                      selectedFigurePropertyMap = null;
                  }
                  // A new selection allows the axes selector to be updated again.
                  fAxesSelectorInvoked = false;
              }else if(FOCUSEDFIGUREPROPS.equals(propertyName)){
                  if(value == null){
                      return;
                  }else{
                      // A focused figure replaces its own entry when it is part of the current
                      // selection. Otherwise it becomes the only selected figure.
                      Map<String, Object> map = (Map<String, Object>) value;
                      if(selectedFigurePropertyMap == null){
                          selectedFigurePropertyMap = new Map[]{map};
                      }else{
                          boolean containsDOCKEDFigure = false;
                          for(int i = 0; i < selectedFigurePropertyMap.length; i++){
                              // This assumes every stored entry has a non-null "figureId".
                              if(selectedFigurePropertyMap[i].get("figureId").equals(map.get("figureId"))){
                                  containsDOCKEDFigure = true;
                                  selectedFigurePropertyMap[i] = map;
                              }
                          }
                          if(!containsDOCKEDFigure){
                              selectedFigurePropertyMap = new Map[]{map};
                          }
                      }
                  }
              }
              // Store the selection for this editor, or drop it when nothing is selected
              if(selectedFigurePropertyMap == null || selectedFigurePropertyMap.length == 0){
                  sFigurePropertyMap.remove(getEditorID());
              }else{
                  sFigurePropertyMap.put(fEditorID, selectedFigurePropertyMap);
              }
              finalSelectedFigurePropertyMap = selectedFigurePropertyMap;
              
              // The selection is stored even without MATLAB. Only the UI refresh is skipped.
              if (!Matlab.isMatlabAvailable()) return;
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      if(fDisposed){
                          return;
                      }
                      // The captured array is used instead of the static map, because the map may
                      // change again before this runs.
                      Map<String, Boolean> supportedActionsMap = getSupportedActions(finalSelectedFigurePropertyMap);
                      doEnableToolstripActions(supportedActionsMap);
                      // The axes count is refreshed before the subplot button's state is
                      // recalculated.
                      fAxesCount = calulateAxesCount();
                      updateAxesSelectionAction();         
                    }
                  });
              }
          }

          public void doEnableToolstripActions(Map<String, Boolean> supportedActionsMap ){
              if(fDisposed) return;
              for(String actionID : fAllActionIDs){
                  // Actions not listed by any selected figure keep their current enabled state.
                  if(supportedActionsMap.containsKey(actionID)){
                      fToolSet.getAction(actionID).setEnabled(supportedActionsMap.get(actionID));
                      // Each action may have a matching clear action with the ID prefixed by
                      // "clear". Both get the same enabled state.
                      Action clearAction = fToolSet.getAction(CLEARACTIONID+actionID.toString());
                      if(clearAction != null){
                          clearAction.setEnabled(supportedActionsMap.get(actionID));
                      }
                  }
              }
              if(fGalleryView != null){
                  ((FilteredGalleryModel)fGalleryView.getModel()).updateFilter();
              }
          }
          public void enableToolstripActions(final Map<String, Boolean> supportedActionsMap ){
              if (!Matlab.isMatlabAvailable()) return;
              // Runs directly when already on the EDT, so the caller sees the change at once. From
              // any other thread the update is queued onto the EDT.
              if(SwingUtilities.isEventDispatchThread()){
                  doEnableToolstripActions(supportedActionsMap);
              }else{
                  SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                          doEnableToolstripActions(supportedActionsMap);    
                      }
                  });
              }
          }

      }
    
    public int getAxesCount() {
        return fAxesCount;
    }
    
    public static class SpringLoadedModeActions{
        private List<MJAbstractAction> iSpringLoadedActions;
        private boolean iSpringLoadedButtonPressed = false;

        public SpringLoadedModeActions(List<MJAbstractAction> iSpringLoadedActions) {
            this.iSpringLoadedActions = iSpringLoadedActions;
        }
        
        public List<MJAbstractAction> getSpringLoadedModeActionList(){
            return iSpringLoadedActions;
        }
        
        public SpringLoadedModeActions() {
            iSpringLoadedActions = new ArrayList<MJAbstractAction>();
        }
        
        protected void setSpringLoadedButtonPressed(boolean bool){
            iSpringLoadedButtonPressed = bool;
        }
        
        public boolean isSpringLoadedButtonPressed(){
            return iSpringLoadedButtonPressed;
        }
        public void add( final MJAbstractAction action){
            iSpringLoadedActions.add(action);
        }
    }
    
    /**
     * enableAxesSelector
     * 
     * Enables or disables the axes selector on the figure tool set, unless a subplot layout
     * was already chosen for the current selection.
     *
     * @param bool, a boolean for whether or not we are enabling or disabling the axes selector.
     */
    private void enableAxesSelector(final boolean bool) {

        // After a subplot layout is chosen, the button keeps its state until a new selection
        // resets the flag.
        if (fAxesSelectorInvoked)
            return;
        
        if (!Matlab.isMatlabAvailable()) return;
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                        // The action is looked up from the static map at run time, so the action
                        // this editor currently has registered is the one updated.
                        Map<String, MJAbstractAction> actionMap = getSelectedFigureToolstripActions();
                        if(actionMap != null && actionMap.containsKey("subplot")){
                            fSubplotAction = (TileAction)actionMap.get("subplot");
                            fSubplotAction.setEnabled(bool);
                        }
                    }
                });
       }
    
    private static class ApplicablePlotFilter implements Predicate<Item> {
        @Override
        public boolean accept(Item item) {
            // Gallery items are shown only while their action is enabled.
            return item.isEnabled();
        }
      }
}
