/*
 * Builds the editor's View toolstrip tab. The tab configuration and tool-set contents are read
 * from XML resources when the class loads and are registered through the nested Registrar. Each
 * instance adds split-screen, code-folding and display actions to its own TSToolSet. The display
 * check boxes write editor options when toggled, and a preference listener re-syncs their state
 * when watched preferences change, so dispose must be called to unregister it. getTabConfig and
 * getToolSets both depend on whether the editor is docked, or would be docked, and leave out the
 * docked-only sections and the default view tool set otherwise.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.text.EditorKit;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.ext.ExtKit;

/**
 * Toolstrip tool set for the editor's View tab, covering the split screen,
 * code folding and display sections.
 */
public class EditorViewToolSetFactory
{
    /**
     * Used only for registration; getTabConfig reads its own copy, so removing sections there
     * never changes this shared instance.
     */
    private static final TSTabConfiguration TAB_CONFIG = readTabConfiguration("ViewTab.xml");
    /**
     * Contents shared by every instance; each constructor builds a separate TSToolSet from them.
     */
    private static final TSToolSetContents CONTENTS = TSToolSetContents.readToolSetContents(EditorViewToolSetFactory.class,
                                                                                           "resources/ViewToolset.xml");
    
    private final ActionManager fActionManager;
    private final Editor fEditor;
    private TSToolSet fToolSet;
    /**
     * The three display actions are kept as fields so updateCheckBoxes can reset their selected
     * state from the editor options after any watched preference change.
     */
    private MJAbstractAction fHighlightAction;
    private MJAbstractAction fShowLineNumbersAction;
    private MJAbstractAction fEnableDataTipsAction;

    /**
     * Created and registered in populateDisplaySection and removed only by dispose.
     */
    private PrefListener fPrefListener;
    /**
     * Desktop's default view tool set for the editor group; getToolSets contributes it only when
     * docked controls are included.
     */
    private TSToolSet fDefaultToolSet;
    
    public static class Registrar implements ToolstripInfoRegistrar
    {
        public void registerToolstripInfo(TSRegistry registry)
        {
            // Adds the static tab configuration and contents, then the tool sets that editor tab
            // contributors supply for the View tab.
            registry.addTabConfiguration(TAB_CONFIG);
            registry.addToolSetContents(CONTENTS);
            EditorUtils.registerEditorTabContributorToolsets(registry,
                                                             TAB_CONFIG,
                                                             EditorToolstripTabContributor.Tab.VIEW);
        }
    }
    
    public EditorViewToolSetFactory(Editor editor, ActionManager actionManager)
    {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");
        
        fEditor = editor;
        fActionManager = actionManager;
        fDefaultToolSet = MLDesktop.getInstance().getDefaultViewTabFactory().createToolSet(EditorUtils.getEditorGroupName());
        
        // The tool set must exist before the populate methods run, because each one adds actions
        // to it; populateDisplaySection also registers the preference listener.
        fToolSet = new TSToolSet(CONTENTS);
        populateSplitSection();
        populateCodeFoldingSection();
        populateDisplaySection();
    }
    
    public TSTabConfiguration getTabConfig()
    {
        // A fresh configuration is read on every call because removeSection changes it in place;
        // working on TAB_CONFIG would strip the sections for every later caller.
        TSTabConfiguration tabConfig = readTabConfiguration("ViewTab.xml");
        // An undocked editor gets neither the tiles nor the document bar section, which matches
        // getToolSets leaving out the default tool set in that case.
        if (!includeDockedControls()) {
            tabConfig.removeSection("tiles");
            tabConfig.removeSection("document_bar");
        }
        return tabConfig;
    }

    public TSToolSet[] getToolSets()
    {
        TSToolSet[] contributions = null;
        if (includeDockedControls()) {
            contributions = new TSToolSet[] { fToolSet, fDefaultToolSet };
        } else {
            contributions = new TSToolSet[] { fToolSet };
        }
        return contributions;
    }

    /**
     * Only display the docked controls if the editor is docked.
     */
    private boolean includeDockedControls()
    {
        Component c = fEditor.getComponent();
        Desktop desktop = MLDesktop.getInstance();
        // An editor already on the desktop reports its actual dock state; one not yet added
        // reports whether a new document in the editor group would be docked.
        return desktop.hasClient(c) ? desktop.isClientDocked(c) : desktop.willDockNewDocumentInGroup(EditorGroup.getTitle());
    }
    
    public void dispose()
    {
        Prefs.removeListener(fPrefListener);
    }
    
    private void populateSplitSection()
    {
        fToolSet.configureAndAdd("split_left_right", new ChildAction(fActionManager.getSplitScreenActions().getSplitLeftRightAction()));
        fToolSet.configureAndAdd("split_top_bottom", new ChildAction(fActionManager.getSplitScreenActions().getSplitTopBottomAction()));
        fToolSet.configureAndAdd("split_none", new ChildAction(fActionManager.getSplitScreenActions().getSplitNoneAction()));
    }
    
    private void populateCodeFoldingSection()
    {
        // The editor component must be an EditorViewClient or this cast fails. Folding counts as
        // enabled only when the kit is an ExtKit that reports folding on.
        EditorKit kit = ((EditorViewClient)fEditor.getComponent()).getEditorView().getSyntaxTextPane().getEditorKit();
        boolean codeFoldingEnabled = kit instanceof ExtKit && ((ExtKit)kit).isCodeFoldingEnabled();
        
        populateCodeFoldingAction("fold_expand", ActionID.EXPAND_FOLD, codeFoldingEnabled);
        populateCodeFoldingAction("fold_collapse", ActionID.COLLAPSE_FOLD, codeFoldingEnabled);
        populateCodeFoldingAction("fold_expand_all", ActionID.EXPAND_ALL_FOLDS, codeFoldingEnabled);
        populateCodeFoldingAction("fold_collapse_all", ActionID.COLLAPSE_ALL_FOLDS, codeFoldingEnabled);
    }
    
    private void populateCodeFoldingAction(String actionName, ActionID actionID, boolean codeFoldingEnabled)
    {
        // The enabled state is set once, when the tool set is built, from the flag computed by
        // populateCodeFoldingSection.
        Action a = new ChildAction(fActionManager.getAction(actionID), false);
        a.setEnabled(codeFoldingEnabled);
        fToolSet.configureAndAdd(actionName, a);
    }
    
    private void populateDisplaySection()
    {
        fHighlightAction = new MJAbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Writes the toggled state and keeps the current highlight color unchanged.
                EditorOptions.setCaretRowHighlightingOptions(isSelected(), EditorOptions.getHighlightCaretRowColor());
            }
        };
        fToolSet.configureAndAdd("highlight_line", fHighlightAction);

        fShowLineNumbersAction = new MJAbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                EditorOptions.setShowLineNumbers(isSelected());
            }
        };
        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);

        fEnableDataTipsAction = new MJAbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                EditorOptions.setDataTips(isSelected());
            }
        };
        fToolSet.configureAndAdd("enable_datatips", fEnableDataTipsAction);         

        fPrefListener = new PrefListener()
        {
            @Override
            public void prefChanged(PrefEvent e)
            {
                updateCheckBoxes();
            }
        };
        // Any change to one of these four keys re-syncs all three check boxes, not only the one
        // tied to the changed key.
        Prefs.addListener(fPrefListener, "EditorShowLineNumbers");
        Prefs.addListener(fPrefListener, "Editorhighlight-caret-row-boolean");
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");
        Prefs.addListener(fPrefListener, "CodepadModeOn2");

        // Initial sync, so the check boxes match the stored options before any preference event
        // arrives.
        updateCheckBoxes();
    }
    
    private void updateCheckBoxes()
    {
        fHighlightAction.setSelected(EditorOptions.isCaretRowHighlightingOn());
        fShowLineNumbersAction.setSelected(EditorOptions.getShowLineNumbers());
        fEnableDataTipsAction.setSelected(EditorOptions.getDataTips());    
    }
    
    private static TSTabConfiguration readTabConfiguration(String tab)
    {
        TSTabConfiguration config = null;
        try {
            // The resource path is resolved relative to this class's package, under resources/.
            config = new TSTabConfiguration(SimpleDOMUtils.read(EditorViewToolSetFactory.class.getResource("resources/" + tab)));
        } catch (DataFormatException x) {
            // Read and format failures become unchecked exceptions; because TAB_CONFIG is set
            // through this method, such a failure during class initialization stops the class from
            // loading.
            throw new RuntimeException(x);
        } catch (IOException x) {
            throw new RuntimeException(x);
        }
        return config;
    }
}
