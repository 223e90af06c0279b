/*
 * Builds the Live Editor's View toolstrip tool set. The constructor reads the tool layout from an
 * XML resource, fetches the desktop's default view tools, and then fills each section by binding
 * action-manager actions to component ids in fToolSet. getToolSets adds the full-screen action for
 * a given client and appends the default tools only when docked controls apply, while getTabConfig
 * loads the tab layout and strips sections and tools based on docking state and settings.
 * Listeners keep the highlight and line-number toggles in step with Editor preferences and forward
 * data-tips state to the JavaScript client, and dispose detaches them.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;

final class LiveEditorViewToolSetFactory extends AbstractLiveEditorToolSet {

    private final ActionManager fActionManager;

    /**
     * Tool set supplied by the desktop for the Live Editor group. getToolSets returns it after
     * fToolSet only when includeDockedControls is true.
     */
    private final TSToolSet fDefaultToolSet;

    /**
     * Toggle that writes the Editor highlight-caret-row preference. HighlightPrefListener keeps
     * its selected state current.
     */
    private MJAbstractAction fHighlightAction;

    private MJAbstractAction fShowLineNumbersAction;

    private MJAbstractAction fDataTipsAction;

    private MJAbstractAction fEditorDataTipsAction;

    /**
     * Kept so that dispose can remove the listener from fDataTipsAction.
     */
    private PropertyChangeListener fDataTipsActionPropertyChangeListener;

    /**
     * Stays null unless fIsEditor is true, because only then is a listener attached to
     * fEditorDataTipsAction.
     */
    private PropertyChangeListener fEditorDataTipsActionPropertyChangeListener;

    /**
     * Registered with Prefs in populateDisplaySection and removed in dispose.
     */
    private PrefListener fHighlightListener;

    private PrefListener fLineNumberPrefListener;
    
    /**
     * Decides whether changes to rtc_matlab_datatips are forwarded to the client.
     */
    private boolean fIsEditor;

    /**
     * fIsEditor is assigned before the populate calls because populateDisplaySection reads it
     * through addActionsForDatatips.
     */
    LiveEditorViewToolSetFactory(final ActionManager actionManager, boolean isEditor) {
        fActionManager = actionManager;
        fIsEditor = isEditor;
        // For contents:
        fToolSet = new TSToolSet(
                TSToolSetContents.readToolSetContents(LiveEditorViewToolSetFactory.class,
                        "resources/ViewToolset.xml"));
        // For the extra system controls:
        fDefaultToolSet = MatlabDesktopServices.getDesktop()
                .getDefaultViewTabFactory().createToolSet(LiveEditorGroup.getGroupName());

        // Every populate step adds to fToolSet, so all of them must run after the tool set has
        // been created above.
        populateSplitScreenSection();
        populateDisplaySection();
        populateZoomSection();
        populateResultsSection();
        populateLayoutSection();
        populateCodeFoldingSection();
        populateReviewSection();
    }

    /**
     * Returns the Live Editor specific tool set, followed by the default view controls
     * when those controls should be shown for the given client.
     */
    TSToolSet[] getToolSets(Component clientComponent) {
        // The full-screen action depends on the client, so it is looked up on each call and added
        // only when the desktop returns one.
        final Action fullscreenAction = MatlabDesktopServices.getDesktop()
                .getDefaultViewTabFactory().getFullScreenAction(clientComponent);
        if (fullscreenAction != null) {
            fToolSet.configureAndAdd("fullscreen", fullscreenAction);//NON-NLS
        }
        
        // For example, an undocked existing client gets only the Live Editor tools, while a docked
        // client also gets the desktop's default view controls.
        return includeDockedControls(clientComponent)
                ? new TSToolSet[] {fToolSet, fDefaultToolSet} : new TSToolSet[] { fToolSet };
    }

    private void populateSplitScreenSection() {
        {
            // All three split modes share this list. Each child's actionPerformed clears every
            // entry in the list and then selects itself, which gives radio-button behaviour.
            // Children are appended after they are created, and the anonymous class holds the list
            // itself, so it sees entries added later.
            List<ChildAction> splitActions = new ArrayList<ChildAction>();
            final ChildAction splitHideAction =
                    createChildAction(fActionManager,
                            "rtc_split_none",
                            splitActions);
            fToolSet.configureAndAdd("split_none", splitHideAction);//NON-NLS
            splitActions.add(splitHideAction);


            final ChildAction splitLeftRightAction =
                    createChildAction(fActionManager,
                            "rtc_split_left_right",
                            splitActions);
            fToolSet.configureAndAdd("split_left_right", splitLeftRightAction);//NON-NLS
            splitActions.add(splitLeftRightAction);

            final ChildAction splitTopBottomAction =
                    createChildAction(fActionManager,
                            "rtc_split_top_bottom",
                            splitActions);
            fToolSet.configureAndAdd("split_top_bottom", splitTopBottomAction);//NON-NLS
            splitActions.add(splitTopBottomAction);
        }
    }

    private void populateDisplaySection() {
        //get highlighting preference
        fHighlightAction = createSetPreferenceAction("highlight-caret-row-boolean");// NON-NLS
        fToolSet.configureAndAdd("highlight_current_line", fHighlightAction);// NON-NLS

        fHighlightListener = new HighlightPrefListener(fHighlightAction);
        Prefs.addListener(fHighlightListener, "Editor" + "highlight-caret-row-boolean");// NON-NLS
        // Called once by hand so that the toggle starts out matching the stored preference. The
        // listener ignores its event argument, so passing null is fine.
        fHighlightListener.prefChanged(null);

        fShowLineNumbersAction = createSetPreferenceAction("ShowLineNumbers");
        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);// NON-NLS
        fLineNumberPrefListener = new LineNumberPrefListener(fShowLineNumbersAction);
        Prefs.addListener(fLineNumberPrefListener, "Editor" + "ShowLineNumbers");
        // Same initial sync as for highlighting, this time for the line-number toggle.
        fLineNumberPrefListener.prefChanged(null);

        addActionsForDatatips();
        
        // getTabConfig checks the same setting and removes the presentation_mode tool when it is
        // off, which keeps the tab and the tool set consistent.
        if (isPresentationModeEnabled()) {
            
            final MJAbstractAction presentationModeAction = 
                    fActionManager.getAction("rtc_toggle_presentation"); 
            
            fToolSet.configureAndAdd("presentation_mode", presentationModeAction); //$NON-NLS-1$
        }
    }

    private void populateZoomSection() {
        // Each call maps a component id from the XML to an action command in the action manager.
        populateToolSetWithAction("zoom_in", "zoomIn");
        populateToolSetWithAction("zoom_out", "zoomOut");
        populateToolSetWithAction("reset_zoom", "resetZoom");
    }
    
    private void populateLayoutSection() {

        // Same radio pattern as the split section, over four views. getTabConfig may later remove
        // the slide tool from the tab.
        final List<ChildAction> layoutActions = new ArrayList<ChildAction>();

        final ChildAction codeAction =
                createChildAction(fActionManager, "rtc_on_right_view", layoutActions);
        fToolSet.configureAndAdd("code", codeAction);// NON-NLS   
        layoutActions.add(codeAction);

        final ChildAction docAction =
                createChildAction(fActionManager, "rtc_inline_view", layoutActions);
        fToolSet.configureAndAdd("document", docAction);// NON-NLS
        layoutActions.add(docAction);

        final ChildAction hidecodeAction =
                createChildAction(fActionManager, "rtc_hide_code_view", layoutActions);
        fToolSet.configureAndAdd("hidecode", hidecodeAction);// NON-NLS 
        layoutActions.add(hidecodeAction); 

        final ChildAction slideAction =
                createChildAction(fActionManager, "rtc_slide_view", layoutActions);
        fToolSet.configureAndAdd("slide", slideAction); // NON-NLS 
        layoutActions.add(slideAction);         
    }

    private void populateCodeFoldingSection() {
        populateToolSetWithAction("fold_current_block", "rtc_fold_current_block");
        populateToolSetWithAction("unfold_current_block", "rtc_unfold_current_block");
        populateToolSetWithAction("fold_all", "rtc_fold_all");
        populateToolSetWithAction("unfold_all", "rtc_unfold_all");
    }

    private void populateReviewSection() {
        populateToolSetWithAction("spell_checker", "rtc_spell_checker");
    }

    /**
     * Looks up the action by command and adds its wrapped form to fToolSet under the component id.
     */
    private void populateToolSetWithAction(String componentId, String actionCommand) {
        final MJAbstractAction mAction = fActionManager.getAction(actionCommand);
        fToolSet.configureAndAdd(componentId, getChildJSAction(mAction));
    }

    /**
     * Reads EnablePresentationMode under matlab/editor/views. If reading throws, the exception is
     * logged and the mode counts as disabled.
     */
    private boolean isPresentationModeEnabled() {
        try {
            return SettingUtils.getSetting(
                    SettingUtils.getSettingPath(
                            new String[] {"matlab", "editor", "views"}), //$NON-NLS-1$ //$NON-NLS-2$
                   Boolean.class, 
                   "EnablePresentationMode").get(); //$NON-NLS-1$
        } catch (Exception ex) {
            Log.logException(ex);
        }
        return false;
    }
    
    /**
     * A child action is a ToggleButton version of the action that will be displayed as a radio
     * button control.
     * @param actionManager ActionManager that registers this action
     * @param actionCommand action command giving the underlying action
     * @param childActions List of child actions to which this action belongs
     * @return a child action
     */
    private static ChildAction createChildAction(final ActionManager actionManager,
            final String actionCommand, final List<ChildAction> childActions) {
        // When performed, the action manager is first told that this command is selected. Then
        // every sibling, including this action because it is in the list, is cleared, and only
        // afterwards is this action selected again. Reversing the last two steps would leave
        // nothing selected.
        return new ChildAction(actionManager.getAction(actionCommand)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Map<String, Object> propertyMap = new HashMap<String, Object>();
                propertyMap.put("selected", true);
                actionManager.updateAction(actionCommand, propertyMap);

                setActionsToUnselected(childActions);
                setSelected(true);
            }
        };
    }

    private static void setActionsToUnselected(List<ChildAction> childActions) {
        for (ChildAction action : childActions) {
            action.setSelected(false);
        }
    }  
    
    /**
     * The listener forwards only "checked" changes, and only when the client has registered the
     * matching JavaScript action. The new value is sent as "selected".
     */
    private void addActionsForDatatips() {
        // Forward changes of the data tips action state to the client
        fDataTipsAction = fActionManager.getAction("rtc_liveeditor_datatips");
        
        fDataTipsActionPropertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ( evt.getPropertyName().equals("checked") ) {
                    if ( fActionManager.clientHasJavaScriptAction("rtc_liveeditor_datatips") ) {
                        final Map<String, Object> propertyMap = new HashMap<String, Object>();
                        propertyMap.put("selected", evt.getNewValue());
                        fActionManager.updateAction("rtc_liveeditor_datatips", propertyMap);
                    }
                }
            }
        };
        fDataTipsAction.addPropertyChangeListener(fDataTipsActionPropertyChangeListener);
        fToolSet.configureAndAdd("datatips", fDataTipsAction); //$NON-NLS-1$
        
        // Action to toggle the MATLAB data tips; its state is only forwarded to the
        // client when this tool set belongs to the editor.
        fEditorDataTipsAction = fActionManager.getAction("rtc_matlab_datatips");
        // A listener is attached only for the editor, but the action is added to the tool set in
        // both cases.
        if (fIsEditor) {
            fEditorDataTipsActionPropertyChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ( evt.getPropertyName().equals("checked") ) {
                        if ( fActionManager.clientHasJavaScriptAction("rtc_matlab_datatips") ) {
                            final Map<String, Object> propertyMap = new HashMap<String, Object>();
                            propertyMap.put("selected", evt.getNewValue());
                            fActionManager.updateAction("rtc_matlab_datatips", propertyMap);
                        }
                    }
                }
            };
            fEditorDataTipsAction.addPropertyChangeListener(fEditorDataTipsActionPropertyChangeListener);        
        }   
        fToolSet.configureAndAdd("editor_datatips", fEditorDataTipsAction); //$NON-NLS-1$      
    }    

    private void populateResultsSection() {
        // Wrapped in a ChildAction with no sibling list, so it does not take part in any radio
        // group.
        ChildAction clearAllOutputsAction = new ChildAction(fActionManager.getAction("rtc_clear_all_output"));
        fToolSet.configureAndAdd("clear_results", clearAllOutputsAction); //$NON-NLS-1$
    }

    @Override
    public void dispose() {
        // The listeners are removed below before the action references are cleared, because
        // clearing the references first would leave them attached with nothing pointing to them.
        super.dispose();

        Prefs.removeListener(fHighlightListener);
        Prefs.removeListener(fLineNumberPrefListener);

        fHighlightAction = null;
        fShowLineNumbersAction = null;
        
        // The null checks cover the case where no editor data-tips listener was created (fIsEditor
        // false).
        if(fDataTipsActionPropertyChangeListener != null && fDataTipsAction != null) {
            fDataTipsAction.removePropertyChangeListener(fDataTipsActionPropertyChangeListener);
        }
        fDataTipsActionPropertyChangeListener = null;
        fDataTipsAction = null;
        
        if(fEditorDataTipsActionPropertyChangeListener != null && fEditorDataTipsAction != null) {
            fEditorDataTipsAction.removePropertyChangeListener(fEditorDataTipsActionPropertyChangeListener);
        }
        fEditorDataTipsActionPropertyChangeListener = null;
        fEditorDataTipsAction = null;
    }

    /**
     * For a client the desktop already holds, the answer is its current dock state. For a new
     * client, it is whether a new document would be docked in either the Live Editor group or the
     * Editor group.
     */
    private boolean includeDockedControls(Component clientComponent) {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.hasClient(clientComponent)) {
            return desktop.isClientDocked(clientComponent);
        } else {
            return desktop.willDockNewDocumentInGroup(LiveEditorGroup.getGroupTitle())
        || desktop.willDockNewDocumentInGroup(EditorUtils.getEditorGroupTitle());
        }
    }

    TSTabConfiguration getTabConfig(Component clientComponent) {
        final TSTabConfiguration tabConfiguration;

        try {
            // The tab layout is loaded relative to LiveEditorToolstripTabFactory, not this class.
            final URL url = LiveEditorToolstripTabFactory.class.getResource(
                    "resources/ViewTab.xml");
            tabConfiguration = new TSTabConfiguration(SimpleDOMUtils.read(url));
            // Undocked clients lose the tiles and document_bar sections, matching getToolSets
            // leaving out the default tool set.
            if (!includeDockedControls(clientComponent)) {
                // By default, it IS included.
                tabConfiguration.removeSection("tiles");//NON-NLS
                tabConfiguration.removeSection("document_bar");//NON-NLS
            }
            
            //Remove slide view from tab if it is not enabled.
            boolean isSlideViewEnabled = false;
            // A failure to read SlideView is logged and leaves isSlideViewEnabled false, so the
            // slide tool is then removed.
            try {
                isSlideViewEnabled = SettingUtils.getSetting(
                        SettingUtils.getSettingPath(
                                new String[] {"matlab", "editor", "views"}), //$NON-NLS-1$ //$NON-NLS-2$
                       Boolean.class, 
                       "SlideView").get(); //$NON-NLS-1$
            } catch (Exception ex) {
                Log.logException(ex);
            }
            if (!isSlideViewEnabled) {
                tabConfiguration.removeTool("view", "slide", "liveeditor_view_toolset"); //$NON-NLS-1$
            }
            
            if (!isPresentationModeEnabled()) {
                tabConfiguration.removeTool("display", "presentation_mode", "liveeditor_view_toolset"); //$NON-NLS-1$
            }
            
        } catch (final DataFormatException | IOException x) {
            // Resource read and parse failures are rethrown unchecked, so callers never receive a
            // partial configuration.
            throw new RuntimeException(x);
        }
        return tabConfiguration;
    }

    /**
     * Create an action to set the provided preference.  When the action is performed it will set the
     * preference to be the value it is in the action state
     * @param propertyId the preference ID to be set
     * @return the new action
     */
    private static MJAbstractAction createSetPreferenceAction(final String propertyId) {
        // When performed, the action stores its own selected state as a boolean under "Editor" +
        // propertyId.
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                    Prefs.setBooleanPref("Editor" + propertyId, isSelected());
            }
        };
    }
    
    /*==========================================================================================================
     * Internal classes
     *==========================================================================================================*/
    
    private static class HighlightPrefListener implements PrefListener {

        private MJAbstractAction fHighLightAction;

        HighlightPrefListener(MJAbstractAction action) {
            fHighLightAction = action;
        }

        @Override
        public void prefChanged(PrefEvent pe) {
            fHighLightAction.setSelected(Prefs.getBooleanPref("Editorhighlight-caret-row-boolean"));// NON-NLS
        }
    }

    /**
     * Like HighlightPrefListener, but for EditorShowLineNumbers.
     */
    private static class LineNumberPrefListener implements PrefListener {

        private MJAbstractAction fLineNumberAction;

        LineNumberPrefListener(MJAbstractAction action) {
            fLineNumberAction = action;
        }

        @Override
        public void prefChanged(PrefEvent pe) {
            fLineNumberAction.setSelected(Prefs.getBooleanPref("EditorShowLineNumbers"));
        }
    }

}
