/*
 * Builds the toolstrip tabs for one editor and tears them down again. createTabs adds the Editor
 * tab, then a Publish tab only for M-code that is or will be backed by a file, then the View tab.
 * Each tab goes through contributeToEditorToolstripAndBuildTab: registered contributors edit the
 * tab's first tool set and supply extra tool sets, then the tab is created and its tool sets' key
 * bindings are added to the text pane's input and action maps. The Editor tab also binds the
 * debug-continue action. disposeTabs undoes all of this and must run before createTabs is called
 * again.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.editor.codepad.CodepadToolSetFactory;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.text.STPInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import org.apache.commons.lang.Validate;

public class EditorToolstripTabFactory {

    private final Editor fEditor;
    private final ActionManager fActionManager;
    /**
     * Tabs built by the last createTabs call; only disposeTabs empties this list.
     */
    private List<ToolstripTab> fTabs;
    /**
     * Tool set factories are kept so disposeTabs can remove their key bindings and dispose them.
     * Each stays null until its tab is first built.
     */
    private EditorToolSetFactory fEditorToolSetFactory;
    /**
     * Taken from the action manager once, at construction. Its input and action maps gain the tool
     * sets' key bindings when tabs are built and lose them on dispose.
     */
    private final STPInterface fSyntaxTextPane;
    private EditorViewToolSetFactory fViewToolSetFactory;
    private CodepadToolSetFactory fCodepadToolSetFactory;
    /**
     * One instance, shared by every Editor tool set factory this object creates across rebuilds.
     */
    private RunMenuUnhandledException fUnhandledException;

    public EditorToolstripTabFactory(final Editor editor,
                                     final ActionManager actionManager) {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");
        fEditor = editor;
        fActionManager = actionManager;
        fTabs = new ArrayList<ToolstripTab>();
        fSyntaxTextPane = fActionManager.getSyntaxTextPane();
        fUnhandledException = new RunMenuUnhandledException();
    }

    /**
     * Returns a read-only view of fTabs, not a copy. When disposeTabs clears the list, the view
     * the caller holds becomes empty too.
     */
    public List<ToolstripTab> createTabs(final EditorToolstripOptions options) {
        // Precondition: disposeTabs has run since the previous call. The check only runs when
        // assertions are enabled.
        assert fTabs.isEmpty() : "Previous tabs weren't disposed!";

        addEditorTab(options);

        addPublishTab(options);

        addViewTab(options);

        return Collections.unmodifiableList(fTabs);
    }

    private void addEditorTab(EditorToolstripOptions options) {
        // A new factory replaces the previous one on every call. The tab configuration depends on
        // whether the editor holds M-code and on the debugging and busy states in options.
        fEditorToolSetFactory = new EditorToolSetFactory(fEditor, fActionManager, fUnhandledException,
                options);

        contributeToEditorToolstripAndBuildTab(
                fEditorToolSetFactory.getTabConfig(fEditor.isMCode(), options.getDebuggingState(),
                        options.getBusyState()),
                EditorToolstripTabContributor.Tab.EDITOR,
                options,
                fEditorToolSetFactory.getToolSet());

        // Bind the run or continue action depending on the debugging state.
        populateRunOrContinueActionInEditorActionMap(options.getDebuggingState());
    }

    /**
     * Contributors always edit the contents of the first tool set passed, so callers must pass at
     * least one. Contributor tool sets are appended after the caller's: view tool sets A and B
     * plus a contributor's C give the tab A, B, C in that order.
     */
    private void contributeToEditorToolstripAndBuildTab(TSTabConfiguration config,
                                                        EditorToolstripTabContributor.Tab tab,
                                                        EditorToolstripOptions options,
                                                        TSToolSet... toolSets) {
        List<TSToolSet> tabToolSets = new ArrayList<TSToolSet>();

        // Contributors come back already filtered for this editor and tab kind, and ordered, so
        // their edits to the config apply in that order.
        List<EditorToolstripTabContributor> applicableEditorTabContributors =
                EditorUtils.getOrderedApplicableEditorTabContributorsOfType(
                        fEditor, EditorUtils.getEditorToolstripTabContributors(), tab);

        for (TSToolSet toolSet : toolSets) {
            tabToolSets.add(toolSet);
        }

        for (EditorToolstripTabContributor contributor : applicableEditorTabContributors) {
            contributor.contributeToEditorTab(config, toolSets[0].getContents(), fEditor, options);
            List<TSToolSet> additionalToolSets = contributor.getSupportingToolSets();
            tabToolSets.addAll(additionalToolSets);
        }

        addTab(config, tabToolSets.toArray(new TSToolSet[tabToolSets.size()]));
    }

    /**
     * The same "debug-continue" key runs the debugger's continue action while debugging, and
     * otherwise the Editor tool set's "run" action.
     */
    private void populateRunOrContinueActionInEditorActionMap(boolean isDebugging) {
        if (isDebugging) {
            contributeRunOrContinueActionToActionMap(
                    DebuggerManager.getInstance().getContinueActionNoEcho());
        } else {
            contributeRunOrContinueActionToActionMap(
                    fEditorToolSetFactory.getToolSet().getAction("run"));
        }
    }

    private void contributeRunOrContinueActionToActionMap(Action action) {
        fActionManager.getSyntaxTextPane().getActionMap().
                put("debug-continue", action);
    }

    /**
     * Key bindings are registered as soon as each tab is built. They stay in the pane's maps until
     * disposeTabs removes them.
     */
    private void addTab(final TSTabConfiguration config, final TSToolSet[] toolSets) {
        fTabs.add(TSFactory.createTab(config, null, true, toolSets));

        registerKeyBindings(Arrays.asList(toolSets));
    }

    /**
     * the contexts need registering with MATLABEditor so that keybindings
     * work
     * @param toolSets the toolsets whose buttons need registering
     */
    private void registerKeyBindings(final List<TSToolSet> toolSets) {
        for (TSToolSet toolSet : toolSets) {
            // Casts the pane's input map to ExtendedInputMap; any other map type throws
            // ClassCastException.
            TSFactory.populate((ExtendedInputMap)fSyntaxTextPane.getInputMap(),
                    fSyntaxTextPane.getActionMap(),
                    MatlabKeyBindings.getManager(),
                    new TSToolSet[]{toolSet});
        }
    }

    private void addPublishTab(EditorToolstripOptions options) {
        // Check if we generate a "Publish" tab, which is only done for m-code backed by a file
        if (fEditor.isMCode() && StorageLocationUtils.isOrWillBeBackedByFile(fEditor.getStorageLocation())) {
            fCodepadToolSetFactory = new CodepadToolSetFactory(fEditor, fActionManager);
            // The Publish tab can pass several tool sets, but contributors edit only the first
            // one.
            TSToolSet[] toolSets = fCodepadToolSetFactory.getToolSets();
            contributeToEditorToolstripAndBuildTab(
                    fCodepadToolSetFactory.getTabConfig(),
                    EditorToolstripTabContributor.Tab.PUBLISH,
                    options,
                    toolSets);
        }
    }

    private void addViewTab(EditorToolstripOptions options) {
        // Unlike the Publish tab, the View tab is built on every call, for any editor.
        fViewToolSetFactory = new EditorViewToolSetFactory(fEditor, fActionManager);

        contributeToEditorToolstripAndBuildTab(
            fViewToolSetFactory.getTabConfig(),
            EditorToolstripTabContributor.Tab.VIEW,
            options,
            fViewToolSetFactory.getToolSets());
    }

    /**
     * Tabs are disposed and the list cleared first. Then each factory that was ever created has
     * its key bindings removed from the pane and is disposed. The factory fields stay set after
     * disposal.
     */
    public void disposeTabs() {
        for (ToolstripTab tab : fTabs) {
            TSFactory.disposeTab(tab);
        }

        fTabs.clear();

        if (fEditorToolSetFactory != null) {
            disposeOfKeyBindingContributions(fEditorToolSetFactory.getToolSet());
            fEditorToolSetFactory.dispose();
        }

        if (fViewToolSetFactory != null) {
            disposeOfKeyBindingContributions(fViewToolSetFactory.getToolSets());
            fViewToolSetFactory.dispose();
        }

        if (fCodepadToolSetFactory != null) {
            disposeOfKeyBindingContributions(fCodepadToolSetFactory.getToolSets());
            fCodepadToolSetFactory.dispose();
        }
    }

    /**
     * Removes the bindings from the same input map, action map and key-binding manager that
     * registerKeyBindings populated.
     */
    private void disposeOfKeyBindingContributions(TSToolSet... toolSets) {
        TSFactory.removeKeyBindings((ExtendedInputMap)fSyntaxTextPane.getInputMap(),
                fSyntaxTextPane.getActionMap(),
                MatlabKeyBindings.getManager(),
                toolSets);
    }
}
