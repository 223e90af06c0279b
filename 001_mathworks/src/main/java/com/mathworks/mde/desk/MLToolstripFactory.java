/*
 * Builds the desktop toolstrip tabs. A static block reads the Home, Plots and Apps tab layouts and
 * tool-set contents from XML resources, then prunes them by feature availability. Registrar hands
 * that content to a shared TSRegistry. createToolstrip builds the Home, Plots, Apps and optional
 * Shortcuts tabs for the main frame, or only a Plots tab for an Array Editor frame. Decorators
 * keep the Swing components they receive (apps gallery, New and Open buttons, variable labels) in
 * fields. setContributedTools must run after those tabs exist: it fills the Apps gallery, runs
 * pending Plots tab updates and enables the New and Open buttons.
 */
package com.mathworks.mde.desk;

import com.google.common.base.Preconditions;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.array.ArrayEditorToolstripTabFactory;
import com.mathworks.mde.desk.actions.NewSysObjAdvancedTemplate;
import com.mathworks.mde.desk.actions.NewSysObjBasicTemplate;
import com.mathworks.mde.desk.actions.NewSysObjSimulinkTemplate;
import com.mathworks.mde.vrd.LicenseToolSetFactory;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommandsToolSetFactory;
import com.mathworks.mlwidgets.favoritecommands.UserFavoriteCommands;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;
import com.mathworks.mlwidgets.shortcuts.ShortcutDropListener;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolstripTabFactory;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSet.ListDecorator;
import com.mathworks.toolstrip.factory.TSToolSet.ToolDecorator;
import com.mathworks.toolstrip.factory.TSToolSet.ToolLocation;
import com.mathworks.toolstrip.factory.TSToolSet.ToolSupplier;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.Dependency;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTLayoutToolSetFactory;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTToolstripFactory;
import com.mathworks.widgets.desk.RecentFiles;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The default implementation of ToolstripFactory specific to the MDE desktop.
 */
public class MLToolstripFactory extends DTToolstripFactory {
    /**
     * Static tab layouts, tool-set contents and tool sets are shared by every instance and every
     * frame; the first main-frame Home tab creates the Home tool set, and later ones reuse it.
     */
    private static TSTabConfiguration sHomeTabConfig;
    private static TSTabConfiguration sPlotTabConfig;
    private static TSTabConfiguration sAppsTabConfig;
    private static TSToolSetContents sHomeToolSetContents;
    private static TSToolSetContents sPlotToolSetContents;
    private static TSToolSetContents sAppsToolSetContents;
    private static TSToolSet sHomeToolSet;
    /**
     * Replaced on every createHomeTab call, so it refers to the layout tool set of the most
     * recently built Home tab.
     */
    private static TSToolSet sLayoutToolSet;
    /**
     * Null until Registrar runs; createHomeTab checks it, but setContributedTools dereferences it
     * directly, so registration must happen before that call.
     */
    private static TSRegistry sRegistry;

    /**
     * Set true only when every XML resource was read; Registrar and the main-frame branch of
     * createToolstrip both skip the static content when it stays false.
     */
    private static boolean sFileReadSucceeded;

    /**
     * Fixed width, scaled for screen resolution, shared by the variable labels and by the panel
     * that holds the second variable label and the swap button.
     */
    private static final int VARIABLE_FIELD_WIDTH = ResolutionUtils.scaleSize(160);
    /**
     * Three unscaled pixels plus three scaled ones; where scaleSize(3) returns 6, the left border
     * of each variable label is 9 pixels.
     */
    private static final int VARIABLE_LEFT_MARGIN = 3 + ResolutionUtils.scaleSize(3);

    /**
     * Loaded during class initialization, so a missing bundle fails the whole class with
     * MissingResourceException.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    public static ResourceBundle getBundle() {
        return resources;
    }

    static {
        // All six reads share one try block, so an IOException or DataFormatException from any of
        // them skips the remaining reads and the pruning below, and leaves sFileReadSucceeded
        // false.
        try {
            sHomeTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class
                .getResource("resources/HomeTab.xml")));
            sPlotTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class
                .getResource("resources/PlotTab.xml")));
            sAppsTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(MLToolstripFactory.class
                .getResource("resources/AppsTab.xml")));

            sHomeToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class
                .getResource("resources/HomeToolset.xml")));
            sPlotToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class
                .getResource("resources/PlotToolset.xml")));
            sAppsToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(MLToolstripFactory.class
               .getResource("resources/AppsToolset.xml")));

            // Pruning runs only when the Home layout was parsed; the plot section is always
            // removed from the Home tab layout, whatever features are present.
            if (sHomeTabConfig != null) {
                sHomeTabConfig.removeSection("plot");
                // Both this check and the next test the same availability flag: one drops the
                // section from the Home layout, the other drops the template tool from the Home
                // tool-set contents.
                if (!Matlab.isSimulinkAvailable()) { //Remove simulink section if not available
                    sHomeTabConfig.removeSection("simulink");
                }

                if (!Matlab.isSimulinkAvailable()) { //Remove simulink tool if not available
                    // The Dependency names the parent the template tool was listed under, so only
                    // that entry of new_system_object is removed.
                    sHomeToolSetContents.removeTool("new_simulink_template", new TSToolSetContents.Dependency("new_system_object"));
                }

                // The two modes exclude each other: with favorite commands enabled the
                // new_shortcut tool is dropped, otherwise the favorite_commands tool is removed
                // from the code section of the Home layout.
                if (FavoriteCommands.isEnabled()) {
                    sHomeToolSetContents.removeTool("new_shortcut");
                } else {
                    sHomeTabConfig.removeTool("code", "favorite_commands", "favorite_commands_toolset");
                }
            }
            // Reached only when every read above completed without an exception.
            sFileReadSucceeded = true;
        } catch (IOException | DataFormatException e) {
            Log.logException(e);
        }
    }

    /**
     * Captured by the apps decorator when the gallery component is built; while it is null,
     * setContributedTools skips all gallery population.
     */
    private GalleryView fAppsGalleryView;
    /**
     * Holds only the main frame's plot tool set; other frames keep theirs in their own
     * PlotActionHandler.
     */
    private TSToolSet fPlotToolSet;
    private TSToolSet fAppsToolSet;
    /**
     * Tri-state: TRUE or FALSE is an explicit user choice, and null lets shouldShowShortcutsTab
     * fall back to whether the tab has content.
     */
    private Boolean fShowShortcutsTab;
    /**
     * Created only by addShortcutsTabOption, which runs only when favorite commands are disabled,
     * so every use checks it for null.
     */
    private MJAbstractAction fToggleShortcutsTabAction;
    /**
     * Both buttons are disabled as soon as their decorators capture them, and setContributedTools
     * enables them once contributed tools are known.
     */
    private TSDropDownButton fNewButton;
    private TSDropDownButton fOpenButton;

    /**
     * Deferred Plots tab updates queued by createPlotTab; setContributedTools runs each one once
     * and then clears the list.
     */
    private List<Runnable> fPlotTabAnnotators = new ArrayList<Runnable>();

    MLToolstripFactory(MLDesktop desktop) {
        super(desktop);
    }

    /**
     * The cast holds because the only constructor takes an MLDesktop and passes it to the
     * superclass, which stores it in fDesktop.
     */
    MLDesktop getMLDesktop() {
        return (MLDesktop) fDesktop;
    }

    /**
     * Registers the statically read toolstrip info, and any tool sets created so far, with the registry.
     */
    static class Registrar implements ToolstripInfoRegistrar {
        /**
         * Adds the three tab layouts and three tool-set contents. A Home or layout tool set built
         * before this point is added here. One built later is added by createHomeTab through the
         * sRegistry stored at the end.
         */
        public void registerToolstripInfo(TSRegistry registry) {
            if (sFileReadSucceeded) {
                registry.addTabConfiguration(sHomeTabConfig);
                registry.addTabConfiguration(sPlotTabConfig);
                registry.addTabConfiguration(sAppsTabConfig);
                registry.addToolSetContents(sHomeToolSetContents);
                registry.addToolSetContents(sPlotToolSetContents);
                registry.addToolSetContents(sAppsToolSetContents);
                // The Home and layout tool sets exist only if a main-frame toolstrip was created
                // before registration.
                if (sHomeToolSet != null) {
                    registry.addToolSet(sHomeToolSet);
                }
                if (sLayoutToolSet != null) {
                    registry.addToolSetContents(sLayoutToolSet.getContents());
                }
                sRegistry = registry;
            }
        }
    }

    /**
     * Requires sRegistry, fAppsToolSet and fPlotToolSet to be set, because all three are
     * dereferenced without null checks; createToolstrip for the main frame must therefore run
     * first.
     */
    void setContributedTools(final ContributedTools tools) {

        // add the contributed recent file tools to the list of recent files

        for (RecentFiles.Tool tool : tools.getRecentFileTools()) {
            // Contributed recent-file tools join the desktop's recent-file list, which the Open
            // button's drop-down later reads in its list decorator.
            getMLDesktop().getRecentFiles().addTool(tool);
        }

        // Enables the switch_windows action of the common tool set, which is looked up by name in
        // the registry.
        final TSToolSet commonToolSet = sRegistry.getToolSet(CommonToolRegistrar.sCommonToolSetName);
        Action switchWin = commonToolSet.getAction("switch_windows");
        switchWin.setEnabled(true);

        // the apps tool set and the plot tool set, followed by the contributed tool sets

        final TSToolSet[] staticToolSets = new TSToolSet[]{fAppsToolSet, fPlotToolSet};

        // TSFactory supports mapping by name and so we'll compile these into a map

        Map<String, TSToolSet> toolSetMap = new HashMap<String, TSToolSet>();
        // Tool sets are keyed by name for TSFactory; contributed sets are put after the apps and
        // plot sets, so a contributed set with the same name replaces them in the map.
        for (TSToolSet toolSet : staticToolSets) {
            toolSetMap.put(toolSet.getName(), toolSet);
        }
        List<TSToolSet> contributedToolSets = tools.getToolSetList();
        for (TSToolSet toolSet : contributedToolSets) {
            toolSetMap.put(toolSet.getName(), toolSet);
        }

        // The gallery view exists only if the Apps tab's gallery component has already been built
        // and decorated.
        if (fAppsGalleryView != null) {

            // first build the set of static Apps contents

            final TSToolPath appsToolPath = (TSToolPath)fAppsGalleryView.getClientProperty("tool path");
            // The gallery model is built from the apps tool in the static contents, using the tool
            // path stored on the view as its "tool path" client property; setBusy(false) clears
            // the busy state set by the decorator.
            final TSToolSet userAppsToolSet = tools.getUserAppsToolSet();
            final GalleryModel model =
                TSFactory.createGalleryModel(sAppsToolSetContents.getTool("apps"), appsToolPath, toolSetMap, sRegistry, false);
            fAppsGalleryView.setModel(model);
            fAppsGalleryView.setBusy(false);

            // Listen for changes to the toolset containing user installed apps.

            userAppsToolSet.addListener(new TSToolSet.Listener() {
                @Override
                public void actionRemoved(final TSToolSet toolSet, final String toolName) {
                    // Both listener callbacks wrap their work in a Runnable, run it at once when
                    // already on the event dispatch thread, and otherwise post it there, so the
                    // gallery model is only changed on that thread.
                    final Runnable task = new Runnable() {
                        public void run() {
                            // update the static contents
                            sAppsToolSetContents.removeTool(toolName, new Dependency("my_apps", "apps_toolset"));
                            // directly update the view model, if the tool has been displayed
                            Item item = model.getItem(toolSet.getName() + ":" + toolName);
                            // Gallery items are keyed "toolSetName:toolName"; the lookup returns
                            // null when the removed app was never shown, and then only the static
                            // contents change.
                            if (item != null) {
                                // The item is taken out of favorites before it is removed from the
                                // my_apps category, so no favorite entry still points at it.
                                if (model.isFavorite(item)) {
                                    model.removeFromFavorites(item);
                                }
                                Category category = model.getCategory("apps_toolset:my_apps");
                                model.removeItem(category, item);
                            }
                        }
                    };
                    if (EventQueue.isDispatchThread()) {
                        task.run();
                    } else {
                        EventQueue.invokeLater(task);
                    }
                }

                @Override
                public void actionAdded(final TSToolSet toolSet, final String toolName) {

                    final Runnable task = new Runnable() {

                        @Override
                        public void run() {

                            int i;
                            Item item;

                            // update the static contents
                            sAppsToolSetContents.addDependent(toolSet.getContents(), toolName);
                            // directly update the view model, to be consistent with other categories
                            final Action action = toolSet.getAction(toolName);
                            // The new item is built from the tool's action and placed under the
                            // my_apps category of the apps_toolset.
                            item = TSFactory.createGalleryItemFromAction(fAppsGalleryView.getModel(),
                                (TSToolPath)fAppsGalleryView.getClientProperty("tool path"), action, toolName, toolSet.getName(), "my_apps", "apps_toolset");
                            Category category = model.getCategory("apps_toolset:my_apps");
                            // The My Apps category is created on demand and inserted at index 1,
                            // making it the second category in the gallery.
                            if (category == null) {
                                category = new Category("apps_toolset:my_apps", "My Apps");
                                model.insertCategory(category, 1);
                            }
                            model.addItem(category, item);

                            // update item position to match the static model
                            List<TSToolSetContents.Tool> children = sAppsToolSetContents.getTool("my_apps").getChildren();
                            // toolIndex defaults to the child count when the name is missing.
                            // Example: children [a, b, c] and new tool b gives toolIndex 1.
                            int toolIndex = children.size();
                            for (i = 0; i < children.size(); i++) {
                                if (toolName.equals(children.get(i).getName())) {
                                    toolIndex = i;
                                    break;
                                }
                            }
                            // what is the position for item in the view model?
                            int viewIndex = model.getItems(category).size() - 1;

                            // does the position need to be changed?
                            if (toolIndex != viewIndex) {
                                // addItem appended the item, so its view index is the item count
                                // minus one. With three items that is 2, which differs from
                                // toolIndex 1, so the item moves to position 1 to match the static
                                // order.
                                model.moveItem(category, item, toolIndex);
                            }
                        }

                    };

                    if (EventQueue.isDispatchThread()) {
                        task.run();
                    } else {
                        EventQueue.invokeLater(task);
                    }
                }
            });
        }

        // The plot action handler receives the contributed contents and the registry; the
        // annotators below then re-read its tool sets, so this call must come first.
        PlotActionHandler.setContributedToolSetContents(tools.getContentList(), sRegistry);

        // Each annotator runs once and the list is cleared; a Plots tab created after this call
        // waits for a later call to setContributedTools.
        for (Runnable annotator: fPlotTabAnnotators) {
            annotator.run();
        }
        fPlotTabAnnotators.clear();

        // The buttons are null when no Home tab was decorated in a toolstrip tab, so they are
        // checked before being enabled.
        if (fNewButton != null) {
            fNewButton.setEnabled(true);
        }
        if (fOpenButton != null) {
            fOpenButton.setEnabled(true);
        }

    }

    /**
     * Records an explicit choice and updates the main frame's toolstrip without switching to the
     * Shortcuts tab; the vestige tab's Close button calls this with false.
     */
    void setShowShortcutsTab(boolean showTab) {
        fShowShortcutsTab = showTab;
        updateShortcutsTabVisibility(fDesktop.getMainFrame().getToolstrip(), false);
    }

    /**
     * Whether the Shortcuts tab is explicitly shown or hidden. Null indicates that it is assumed to be shown
     * if and only if it is not empty.
     * @return whether the shortcuts tab is explicitly shown or hidden
     */
    Boolean showShortcutsTab() {
        return fShowShortcutsTab;
    }

    @Override
    public Toolstrip createToolstrip(DTFrame frame) {
        // The main frame gets Home (made current), Plots and Apps, plus Shortcuts handling. A
        // frame in the "Array Editor" group gets only a Plots tab. Every other frame, and the main
        // frame after a failed read, gets an empty toolstrip.
        final Toolstrip toolstrip = new DefaultToolstrip();
        if (sFileReadSucceeded && frame.isMainFrame()){
            ToolstripTab tab = createHomeTab(frame, toolstrip);
            toolstrip.getModel().add(tab);
            toolstrip.setCurrentTab(tab.getName());
            toolstrip.getModel().add(createPlotTab(frame));
            toolstrip.getModel().add(createAppsTab());
            if (FavoriteCommands.isEnabled()) {
                // Since we are loading asynchronously, the tab has to be placed at the
                // correct position at the time of loading

                final int shortcutsIndex = toolstrip.getModel().size();
                // The user tool set loads asynchronously, so the insertion index is fixed now.
                // After Home, Plots and Apps it is 3, and the vestige tab goes there whenever the
                // tool set becomes ready.
                UserFavoriteCommands.getInstance().getToolSet(new UserFavoriteCommands.ToolSetReadyListener() {
                    public void userToolSetReady(TSToolSet toolSet) {
                        if (shouldShowShortcutsTab()) {
                            toolstrip.getModel().add(shortcutsIndex, createShortcutsTabVestige(toolstrip));
                        }
                    }
                });
            } else {
                // No tab replacement is necessary, so just create it
                if (shouldShowShortcutsTab()) {
                    // Without favorite commands the real Shortcuts tab is added at the end of the
                    // model, and the toggle action, if it exists, is marked selected to match.
                    toolstrip.getModel().add(createShortcutsTab());
                    if (fToggleShortcutsTabAction != null) {
                        fToggleShortcutsTabAction.setSelected(true);
                    }
                }
                // There are various reasons why we would want to show or hide the tab, so we use a
                // change listener to appropriately update the model to reflect the status of the tab.

                ShortcutsToolstripTabFactory.addChangeListener(new ChangeListener() {
                    // Recomputes the tab on every factory change. Tabs are compared by reference,
                    // so when the factory returns the same tab instance the model is left as it
                    // is. A shown tab is always made current, and a hidden one that was current
                    // gives way to the first tab.
                    public void stateChanged(ChangeEvent e) {
                        ClientCollection<ToolstripTab> model = toolstrip.getModel();
                        ToolstripTab existingShortcutsTab = model.get("shortcuts");
                        boolean currentTabIsShortcuts = "shortcuts".equals(toolstrip.getCurrentTab());
                        ToolstripTab newShortcutsTab = shouldShowShortcutsTab() ? createShortcutsTab() : null;
                        if (existingShortcutsTab != newShortcutsTab) {
                            if (existingShortcutsTab != null) {
                                model.remove(existingShortcutsTab);
                            }
                            if (newShortcutsTab != null) {
                                addShortcutsTab(model, newShortcutsTab);
                            }
                        }
                        if (fToggleShortcutsTabAction != null) {
                            fToggleShortcutsTabAction.setSelected(newShortcutsTab != null);
                        }
                        if (newShortcutsTab != null) {
                            toolstrip.setCurrentTab("shortcuts");
                        } else if (currentTabIsShortcuts) {
                            toolstrip.setCurrentTab(model.get(0).getName());
                        }
                    }
                });
                // Registers a drop target on the toolstrip component so that drops on it go to
                // ShortcutDropListener; this happens only in the non-favorites branch.
                new DropTarget(toolstrip.getComponent(), new ShortcutDropListener());
            }
        } else if (frame.getGroup() != null && "Array Editor".equals(frame.getGroup().getName())) {
            // Array Editor frames get a fresh Plots tab with their own plot handler; the main
            // frame's plot tool set field is left unchanged.
            toolstrip.getModel().add(createPlotTab(frame));
        }
        return toolstrip;
    }

    private ToolstripTab createHomeTab(DTFrame frame, Toolstrip toolstrip) {
        // The Home tool set is built once for all instances. Later calls reuse it and only rebuild
        // the layout tool set, which is bound to this frame and toolstrip.
        if (sHomeToolSet == null) {
            sHomeToolSet = new MatlabToolSet(sHomeToolSetContents);
            populateHomeToolSet(frame, sHomeToolSet);
            // When registration has not happened yet, Registrar adds sHomeToolSet itself, so the
            // set is registered in either order.
            if (sRegistry != null) {
                // sRegistry may not have been set yet
                sRegistry.addToolSet(sHomeToolSet);
            }
        }

        // Built per frame from the desktop, frame and toolstrip; the cast requires the main frame
        // to be a DTMultipleClientFrame.
        sLayoutToolSet = DTLayoutToolSetFactory.createToolSet(fDesktop, (DTMultipleClientFrame)frame, toolstrip);
        if (sRegistry != null) {
            // sRegistry may not have been set yet
            sRegistry.addToolSetContents(sLayoutToolSet.getContents());
        }
        addCurrentFolderBarOptions(sLayoutToolSet);
        // The Shortcuts tab check box is added only when favorite commands are disabled, matching
        // the static pruning of the Home contents.
        if (!FavoriteCommands.isEnabled()) {
            addShortcutsTabOption(toolstrip, sLayoutToolSet);
        }

        TSToolSet licenseToolSet = LicenseToolSetFactory.getToolSet();
        // Binds the Home tool set's actions to key bindings on this frame.
        frame.addBindings(MatlabKeyBindings.getManager(), sHomeToolSet);

        PlotGalleryManager plotGalleryManager = null;
        TSToolSet mainPlotToolSet = null;

        // Do we have some PCT stuff?
        TSToolSet parallelToolSet = getParallelToolSet();
        // Null when the parallel tool set factory class cannot be loaded or invoked, and createTab
        // then receives null for that slot.
        if (parallelToolSet != null) {
            // The tool stays hidden until an asynchronous availability answer arrives; it is then
            // shown or taken out of its parent.
            parallelToolSet.addDecorator("parallel", new ToolDecorator() {
                @Override
                public void decorateTool(final JComponent tool, ToolLocation location) {
                    // Hide tool until we know whether it is enabled or not.
                    tool.setVisible(false);

                    // Remove the tool if DistComp is not available.
                    MLFeatures.getInstance().hasDistributedComputingToolbox(
                        new MLFeatures.Listener() {

                            @Override
                            public void setDCTAvailability(boolean isDistcompPresent) {
                                if (isDistcompPresent) {
                                    tool.setVisible(true);
                                } else {
                                    // Remove it from the parent.
                                    Container parent = tool.getParent();
                                    // The answer can arrive before the tool has a parent. In that
                                    // case a toolstrip attribute listener retries the removal on
                                    // the event dispatch thread after each attribute change.
                                    if (parent != null) {
                                        parent.remove(tool);
                                    } else {
                                        // Create a listener to remove the tool when its parent is created.
                                        final Toolstrip toolstrip = fDesktop.getMainFrame().getToolstrip();
                                        toolstrip.addAttributeChangeListener(new AttributeChangeListener() {
                                            public void attributeChange(AttributeChangeEvent event) {
                                                // Kept in a local because, inside the Runnable, this
                                                // would refer to the Runnable rather than the
                                                // listener; the listener unregisters itself once the
                                                // removal succeeds.
                                                final AttributeChangeListener listener = this;
                                                EventQueue.invokeLater(new Runnable() {
                                                    public void run() {
                                                        Container parent = tool.getParent();
                                                        if (parent != null) {
                                                            parent.remove(tool);
                                                            toolstrip.removeAttributeChangeListener(listener);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }

                        }
                        );
                }
            });
        }

        // Whichever of createHomeTab and createAppsTab runs first creates the Apps tool set, and
        // both tabs then share it.
        if (fAppsToolSet == null) {
            fAppsToolSet = createAppsToolSet();
        }
        TSToolSet supportPackageInstallertoolSet = getSupportPackageInstallerToolSet();
        // Registered only when sRegistry exists; Registrar never adds this set, so with no
        // registry it is only passed to createTab below.
        if (supportPackageInstallertoolSet != null && sRegistry != null) {
            sRegistry.addToolSetContents(supportPackageInstallertoolSet.getContents());
            sRegistry.addToolSet(supportPackageInstallertoolSet);
        }

        ToolstripTab tab;
        // The argument lists differ only by the favorite commands root tool set, which is added
        // only when that feature is enabled. Slots whose tool set is absent are passed as null.
        if (FavoriteCommands.isEnabled()) {
            tab = TSFactory.createTab(sHomeTabConfig, true, frame.getTargetingManager(), sRegistry, sHomeToolSet,
                                       sLayoutToolSet, licenseToolSet, mainPlotToolSet, parallelToolSet,
                                       fAppsToolSet, supportPackageInstallertoolSet, FavoriteCommandsToolSetFactory.getRootToolSet());
        } else {
            tab = TSFactory.createTab(sHomeTabConfig, true, frame.getTargetingManager(), sRegistry, sHomeToolSet,
                                                   sLayoutToolSet, licenseToolSet, mainPlotToolSet, parallelToolSet,
                                                   fAppsToolSet, supportPackageInstallertoolSet);
        }
        // IS_GLOBAL_TAB marks the tab as one of the leading global tabs, which addShortcutsTab
        // counts when it places the Shortcuts tab.
        tab.setAttribute(IS_GLOBAL_TAB, true);
        if (plotGalleryManager != null) {
            plotGalleryManager.setPlotSection(tab.getModel().get("plot"));
            ((MLMultipleClientFrame)frame).addPlotGalleryManager(plotGalleryManager);
        }
        return tab;
    }

    /**
     * Adds a current folder bar drop-down under show, and two check boxes under that drop-down, to
     * the layout contents. It then binds the desktop's two move actions to the check boxes by tool
     * name.
     */
    private void addCurrentFolderBarOptions(final TSToolSet layoutToolSet) {
        TSToolSetContents layoutToolSetContents = layoutToolSet.getContents();
        ResourceBundle mlDesktopRes = MLDesktop.sMLRes;

        // Labels and descriptions come from the desktop resource bundle, so each key must exist
        // there or getString throws MissingResourceException.
        layoutToolSetContents.addTool(
            new TSToolSetContents.ToolParameters("cfb_location").
                setType(TSToolSetContents.ToolType.DROP_DOWN).
                setLabel(mlDesktopRes.getString("Tool.cfb_location.Label")),
            new TSToolSetContents.Dependency("show")
        );
        layoutToolSetContents.addTool(
            new TSToolSetContents.ToolParameters("cfb_in_browser").
                setType(TSToolSetContents.ToolType.CHECK_BOX).
                setLabel(mlDesktopRes.getString("Tool.cfb_in_browser.Label")).
                setDescription(mlDesktopRes.getString("Tool.cfb_in_browser.Description")),
            new TSToolSetContents.Dependency("cfb_location")
        );
        layoutToolSetContents.addTool(
            new TSToolSetContents.ToolParameters("cfb_below_toolstrip").
                setType(TSToolSetContents.ToolType.CHECK_BOX).
                setLabel(mlDesktopRes.getString("Tool.cfb_below_toolstrip.Label")).
                setDescription(mlDesktopRes.getString("Tool.cfb_below_toolstrip.Description")),
            new TSToolSetContents.Dependency("cfb_location")
        );

        layoutToolSet.configureAndAdd("cfb_in_browser", getMLDesktop().getMoveCurrentFolderBarToBrowserAction());
        layoutToolSet.configureAndAdd("cfb_below_toolstrip", getMLDesktop().getMoveCurrentFolderBarBelowToolstripAction());
    }

    /**
     * The toggle check box sits under show, placed directly after toggle_titles by the
     * dependency's reference tool and position.
     */
    private void addShortcutsTabOption(Toolstrip toolstrip, final TSToolSet layoutToolSet) {
        TSToolSetContents layoutToolSetContents = layoutToolSet.getContents();
        ResourceBundle mlDesktopRes = MLDesktop.sMLRes;

        // the shortcuts tab option is placed after the titles option
        layoutToolSetContents.addTool(
            new TSToolSetContents.ToolParameters("toggle_shortcuts").
                setType(TSToolSetContents.ToolType.CHECK_BOX).
                setLabel(mlDesktopRes.getString("Tool.toggle_shortcuts.Label")).
                setDescription(mlDesktopRes.getString("Tool.toggle_shortcuts.Description")),
            new TSToolSetContents.Dependency("show").
                setReferenceToolName("toggle_titles").setReferencePosition(TSToolSetContents.Position.AFTER)
        );

        // Replaced on each Home tab build, so the field tracks the action of the most recently
        // built layout tool set.
        fToggleShortcutsTabAction = new ToggleShortcutsTabAction(toolstrip);
        layoutToolSet.configureAndAdd("toggle_shortcuts", fToggleShortcutsTabAction);
    }

    /**
     * Check-box action that stores an explicit show or hide choice and applies it to the toolstrip
     * it was created for.
     */
    private class ToggleShortcutsTabAction extends MJAbstractAction {
        private final Toolstrip fToolstrip;

        private ToggleShortcutsTabAction(Toolstrip toolstrip) {
            fToolstrip = toolstrip;
            // The initial selection mirrors whether the toolstrip already contains a tab named
            // "shortcuts".
            setSelected(toolstrip.getModel().get("shortcuts") != null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A user toggle always becomes an explicit TRUE or FALSE, ending the empty-or-not
            // fallback, and the update switches to the tab when it is shown.
            fShowShortcutsTab = isSelected() ? true : false;
            updateShortcutsTabVisibility(fToolstrip, true);
        }
    }

    /**
     * With favorite commands enabled, any "shortcuts" tab is removed and nothing else happens.
     * Otherwise the model changes only when presence and the desired state differ. chooseNewName
     * decides whether a newly shown tab becomes current.
     */
    private void updateShortcutsTabVisibility(Toolstrip toolstrip, boolean chooseNewName) {
        ClientCollection<ToolstripTab> model = toolstrip.getModel();
        ToolstripTab existingShortcutsTab = model.get("shortcuts");
        if (FavoriteCommands.isEnabled()) {
            model.remove(existingShortcutsTab);
            return;
        }
        boolean haveShortcutsTab = existingShortcutsTab != null;
        boolean shouldShowShortcutsTab = shouldShowShortcutsTab();
        if (haveShortcutsTab != shouldShowShortcutsTab) {
            if (!shouldShowShortcutsTab) {
                boolean currentTabIsShortcuts = "shortcuts".equals(toolstrip.getCurrentTab());
                model.remove(existingShortcutsTab);
                if (currentTabIsShortcuts) {
                    // The hidden tab was current, so the first remaining tab becomes current.
                    toolstrip.setCurrentTab(model.get(0).getName());
                }
            } else {
                addShortcutsTab(model, createShortcutsTab());
                if (chooseNewName) {
                    toolstrip.setCurrentTab("shortcuts");
                }
            }
            if (fToggleShortcutsTabAction != null) {
                fToggleShortcutsTabAction.setSelected(shouldShowShortcutsTab);
            }
        }
    }

    /**
     * Example: with global Home, Plots and Apps followed by a non-global tab, the scan stops at
     * index 3. When every tab is global, the Shortcuts tab is appended at the end.
     */
    private void addShortcutsTab(ClientCollection<ToolstripTab> model, ToolstripTab shortcutsTab) {
        // the Shortcuts tab is inserted after the leading global tabs
        int index = 0;
        while (index < model.size() && model.get(index).getAttribute(IS_GLOBAL_TAB)) {
            index++;
        }
        model.add(index, shortcutsTab);
    }

    /**
     * get_more opens the add-ons explorer through showExplorerViewForApps, and install wraps the
     * desktop's install-app action.
     */
    private TSToolSet createAppsToolSet() {
        TSToolSet appsToolSet = new MatlabToolSet(sAppsToolSetContents);

        appsToolSet.configureAndAdd("get_more", new LaunchAddOnsExplorerAction("showExplorerViewForApps"));
        appsToolSet.configureAndAdd("install", new ChildAction(getMLDesktop().getInstallAppAction()));

        return appsToolSet;
    }

    /**
     * The Apps gallery is left empty and busy here; setContributedTools builds its model and
     * clears the busy state.
     */
    private ToolstripTab createAppsTab() {
        if (fAppsToolSet == null) {
            fAppsToolSet = createAppsToolSet();
        }

        // The gallery view is populated in the setContributedTools method.

        fAppsToolSet.addDecorator("apps", new ToolDecorator() {
            public void decorateTool(final JComponent tool, ToolLocation location) {
                // Preconditions.checkArgument throws IllegalArgumentException when the apps tool
                // is not a GalleryView, before the field is set.
                Preconditions.checkArgument(tool instanceof GalleryView);
                fAppsGalleryView = (GalleryView)tool;
                fAppsGalleryView.setBusy(true);
            }
        });

        // The Apps tab is built with a null targeting manager and only the Apps tool set.
        ToolstripTab appsTab = TSFactory.createTab(sAppsTabConfig, true, null, sRegistry, fAppsToolSet);
        appsTab.setAttribute(IS_GLOBAL_TAB, true);

        return appsTab;
    }

    /**
     * Each call builds a new PlotActionHandler, plot tool set and PlotGalleryManager, so every
     * frame has its own plot state. The manager is then told about the gallery view, the variable
     * labels, the swap button and the plot section as each is created.
     */
    ToolstripTab createPlotTab(DTFrame frame) {
        // Set up the plot tool set for this frame's Plots tab.
        final PlotActionHandler plotActionHandler = new PlotActionHandler(sPlotToolSetContents);
        final TSToolSet plotToolSet = plotActionHandler.getPlotToolSet();

        final PlotGalleryManager manager = new PlotGalleryManager((MLDesktop)frame.getDesktop(), plotActionHandler);

        // Frames other than the main frame get a message asking the user to select elements, shown
        // while no variable is chosen.
        if (!frame.isMainFrame()) {
            manager.setEmptyVariableMessage(MLDesktop.sMLRes.getString("message.SelectElementsToPlot"));
        }

        // The plots tool is assumed to be a GalleryView; the cast hands it to the manager, which
        // drives the plot gallery.
        plotToolSet.addDecorator("plots", new ToolDecorator() {
            @Override
            public void decorateTool(JComponent tool, ToolLocation location) {
                manager.setGalleryView((GalleryView)tool);
            }
        });

        // Labels for variables 1 and 3 go to manager slots 0 and 2, and slot 1 is filled by the
        // supplier below.
        plotToolSet.addDecorator("variable_1", new VariableLabelDecorator(manager, 0));
        plotToolSet.addDecorator("variable_3", new VariableLabelDecorator(manager, 2));

        // The supplier builds a composite tool: the second variable label and the swap button,
        // inside a panel of fixed preferred width.
        plotToolSet.addSupplier("variable_2_or_swap", new ToolSupplier() {
            public JComponent createTool(ToolLocation location) {
                // Create a label responsible for showing plot data
                TSLabel variableLabel = new TSLabel(IconEnumerationUtils.getIcon("variable_matrix.png"));

                // Create a button responsible for swapping plot data
                final TSButton swapVariablesButton = new TSButton();

                // Set component names
                variableLabel.setName(plotToolSet.getName() + ":" + "variable_2");
                // Component names are the tool set name followed by ":variable_2" or ":swap", the
                // same name:tool form used for other tools.
                swapVariablesButton.setName(plotToolSet.getName() + ":" + "swap");

                TSUtil.keyPopupsOpenFollowingAction(swapVariablesButton);

                // Set up variable label and swap button
                manager.setVariableLabel(variableLabel, 1);
                // The manager owns both new components, so it can update the label text and drive
                // the swap button.
                manager.setSwapVariablesButton(swapVariablesButton);

                // Create a panel for plot data label and button, and force a custom
                // width for this tool
                JPanel plotDataPanel = new MJPanel() {
                    /**
                     * Places the label and the swap button, capping the label width
                     * at the variable field width.
                     */
                    @Override
                    public void doLayout() {
                        // Lay out the plot data name label
                        Component label = getComponent(0);
                        // Example: a preferred width of 200 plus the 3-pixel gap gives 203, capped
                        // at 160 unscaled; a width of 100 gives 103.
                        int width = label.getPreferredSize().width + 3; /* Add small horizontal gap */
                        width = Math.min(width, VARIABLE_FIELD_WIDTH);
                        label.setBounds(0, 0, width, getHeight());  /* Bounds set relative to panel */

                        // Lay out the swap variables button
                        Component button = getComponent(1);
                        // The button is placed at the panel origin with its own preferred width
                        // and the full panel height.
                        button.setBounds(0, 0, button.getPreferredSize().width, getHeight());
                    }

                    /**
                     * Uses the variable field width and the taller of the two sub-components.
                     */
                    @Override
                    public Dimension getPreferredSize() {
                        // Compute preferred size for the panel, super function is not used as
                        // width will be customized.
                        Component label = getComponent(0);
                        Component button = getComponent(1);
                        // The width is always VARIABLE_FIELD_WIDTH, whatever the children need;
                        // the height is the taller child's preferred height.
                        return new Dimension(VARIABLE_FIELD_WIDTH,
                                             Math.max(label.getPreferredSize().height,
                                                      button.getPreferredSize().height));
                    }
                };

                // Add sub-components to panel
                plotDataPanel.add(variableLabel);
                plotDataPanel.add(swapVariablesButton);

                return plotDataPanel;
            }
        });

        if (frame.isMainFrame()) {
            // Only the main frame's plot tool set is kept, because setContributedTools places it
            // in the tool set map.
            fPlotToolSet = plotToolSet;
        } else if (fPlotToolSet != null) {
            // For other frames, once a main-frame set exists, the handler's current reuse setting
            // is applied again through setReuseFigure.
            plotActionHandler.setReuseFigure(plotActionHandler.willReuseFigure());
        }

        // The two actions mirror one flag. Selecting reuse_figure sets reuse to true, and
        // selecting create_figure sets it to false. Their initial selections are opposite.
        plotToolSet.configureAndAdd("reuse_figure", new MJAbstractAction("", plotActionHandler.willReuseFigure()) {
            public void actionPerformed(ActionEvent e) {
                plotActionHandler.setReuseFigure(isSelected());
            }
        });
        plotToolSet.configureAndAdd("create_figure", new MJAbstractAction("", !plotActionHandler.willReuseFigure()) {
            public void actionPerformed(ActionEvent e) {
                plotActionHandler.setReuseFigure(!isSelected());
            }
        });

        // One ButtonGroup per plot tool set makes the two figure buttons mutually exclusive; the
        // decorators add each button as it is created.
        final ButtonGroup group = new ButtonGroup();

        plotToolSet.addDecorator(
            "reuse_figure",
            new ToolDecorator() {
                @Override
                public void decorateTool(JComponent tool, ToolLocation location) {

                    group.add((AbstractButton)tool);
                }
            }
        );
        plotToolSet.addDecorator(
            "create_figure",
            new ToolDecorator() {
                @Override
                public void decorateTool(JComponent tool, ToolLocation location) {

                    group.add((AbstractButton)tool);
                }

            }
        );

        // set up the tool sets for the plots tab, including the main plot tool set

        Collection<TSToolSet> plotToolSetCollection = plotActionHandler.getToolSets();
        TSToolSet[] toolSets = plotToolSetCollection.toArray(new TSToolSet[plotToolSetCollection.size()]);

        final ToolstripTab tab = TSFactory.createTab(sPlotTabConfig, toolSets);
        tab.setAttribute(IS_GLOBAL_TAB, true);

        // A count of one or less means no contributed plot sets yet. The annotator later re-reads
        // the handler's sets and stores them in the tab's TOOL_SETS_ATTRIBUTE.
        if (plotToolSetCollection.size() <= 1) {
            // it's possible that no contributed plots have yet been defined but that they will get defined later,
            // so the tab's tool sets are updated again once the contributed tools are set
            fPlotTabAnnotators.add(new Runnable() {
                @Override
                public void run() {
                    Collection<TSToolSet> plotToolSetCollection = plotActionHandler.getToolSets();
                    tab.setAttribute(TSFactory.TOOL_SETS_ATTRIBUTE, plotToolSetCollection.toArray(new TSToolSet[plotToolSetCollection.size()]));                }
            });
        }

        // The manager receives the tab's plot section; then the frame gets the manager, as its
        // single manager or one of several, depending on the frame type.
        manager.setPlotSection(tab.getModel().get("plot"));

        if (frame instanceof MLSingleClientFrame) {
            ((MLSingleClientFrame)frame).setPlotGalleryManager(manager);
        } else if (frame instanceof MLMultipleClientFrame) {
            ((MLMultipleClientFrame)frame).addPlotGalleryManager(manager);
        }

        return tab;
    }

    // Plot gallery manager follows the current gallery view, label, and button in the following order:
    //      0 Variable 1
    //      1 Variable 2 or swap button
    //      2 Variable 3

    private static class VariableLabelDecorator implements ToolDecorator {
        /**
         * Index into the manager's variable slots, as described in the comment above the class.
         */
        private PlotGalleryManager fManager;
        private int fIndex;

        private VariableLabelDecorator(PlotGalleryManager manager, int index) {
            fManager = manager;
            fIndex = index;
        }

        @Override
        public void decorateTool(JComponent tool, ToolLocation location) {
            // The decorated tool is assumed to be a JLabel. It gets a left margin of
            // VARIABLE_LEFT_MARGIN and a fixed size: VARIABLE_FIELD_WIDTH wide and as tall as the
            // matrix variable icon.
            JLabel label = (JLabel)tool;
            label.setBorder(BorderFactory.createEmptyBorder(0, VARIABLE_LEFT_MARGIN, 0, 0));
            label.setPreferredSize(new Dimension(VARIABLE_FIELD_WIDTH,
                                                 VariableIcon.MATRIX.getIcon().getIconHeight()));
            fManager.setVariableLabel(label, fIndex);
        }
    }

    private boolean shouldShowShortcutsTab() {
        // An explicit choice wins. With null, the tab shows only when the factory reports it is
        // not empty: null plus an empty tab means hidden.
        return fShowShortcutsTab != null ? fShowShortcutsTab : !ShortcutsToolstripTabFactory.isTabEmpty();
    }

    private ToolstripTab createShortcutsTab() {
        // The tab comes from ShortcutsToolstripTabFactory and is marked global so that
        // addShortcutsTab places later insertions after it.
        ToolstripTab shortcutsTab = ShortcutsToolstripTabFactory.getTab();
        shortcutsTab.setAttribute(IS_GLOBAL_TAB, true);
        return shortcutsTab;
    }

    private ToolstripTab createShortcutsTabVestige(final Toolstrip toolstrip) {
        // Placeholder "shortcuts" tab used with favorite commands. It has a message section and a
        // Close button, and Close calls setShowShortcutsTab(false), which then removes any
        // "shortcuts" tab.
        ToolstripTab tab = new DefaultToolstripTab("shortcuts", MLDesktop.sMLRes.getString("shortcuts_tab.Label"));
        tab.setAttribute(ToolstripTab.MNEMONIC, "S");
        tab.setAttribute(IS_GLOBAL_TAB, true);

        MJMultilineLabel label = new MJMultilineLabel(MLDesktop.sMLRes.getString("shortcuts.message"));
        tab.getModel().add(ToolstripSections.newSectionBuilder("message", MLDesktop.sMLRes.getString("shortcuts_message_section.Label")).add(label).build());

        TSButton closeButton = new TSButton(MLDesktop.sMLRes.getString("shortcuts_close.Label"), IconEnumerationUtils.getIcon("/com/mathworks/common/icons/resources", "close_ts_24.png"));
        closeButton.setOrientation(ButtonOrientation.VERTICAL);
        closeButton.setName("CloseShortcutsTabButton");
        closeButton.setToolTipText(MLDesktop.sMLRes.getString("shortcuts_close.Description"));
        tab.getModel().add(ToolstripSections.newSectionBuilder("close", MLDesktop.sMLRes.getString("shortcuts_close_section.Label")).add(closeButton).build());

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setShowShortcutsTab(false);
            }
        });

        return tab;
    }

    private void populateHomeToolSet(final DTFrame frame, TSToolSet homeToolSet) {
        MLDesktop desktop = getMLDesktop();

        // The shared editor-file actions are added first, so the decorators below can change the
        // new_script and new_live_script buttons they produce.
        populateNewEditorFileActions(homeToolSet, desktop, "new_matlab");

        homeToolSet.addDecorator(
            "new_script",
            new ToolDecorator() {
                @Override
                public void decorateTool(JComponent tool, final ToolLocation location) {
                    // Only button forms are changed: they get new label text and a 16 and 24 pixel
                    // icon set, and are unregistered under their tool name from this frame's
                    // targeting manager.
                    if (tool instanceof TSButton) {
                        TSButton button = (TSButton) tool;
                        button.setText(MLDesktop.sMLRes.getString("Tool.new_script2.Label"));
                        button.setIcon(new IconSet(
                            IconEnumerationUtils.getIcon("new_script_ts_16.png"),
                            IconEnumerationUtils.getIcon("new_script_plus_ts_24.png")
                        ));
                        frame.getTargetingManager().unregister("new_script", button);
                    }
                }
            }
        );

        homeToolSet.addDecorator(
            "new_live_script",
            new ToolDecorator() {
                @Override
                public void decorateTool(JComponent tool, final ToolLocation location) {
                    if (tool instanceof TSButton) {
                        TSButton button = (TSButton) tool;
                        button.setText(MLDesktop.sMLRes.getString("Tool.new_live_script2.Label"));
                        button.setIcon(new IconSet(
                            IconEnumerationUtils.getIcon("new_live_script_plus_ts_16.png"),
                            IconEnumerationUtils.getIcon("new_live_script_plus_ts_24.png")
                        ));
                        frame.getTargetingManager().unregister("new_live_script", button);
                    }
                }
            }
        );


        // The New drop-down is captured only in its toolstrip tab location and stays disabled
        // until setContributedTools enables it.
        homeToolSet.addDecorator("new", new ToolDecorator() {
            @Override
            public void decorateTool(JComponent component, ToolLocation location) {
                if (location == ToolLocation.TOOLSTRIP_TAB) {
                    fNewButton = (TSDropDownButton)component;
                    fNewButton.setEnabled(false);
                }
            }
        });

        // new_shortcut is bound only when favorite commands are disabled, matching its removal
        // from the static contents otherwise.
        if (!FavoriteCommands.isEnabled()) {
            homeToolSet.configureAndAdd("new_shortcut", new ShortcutsToolstripTabFactory.CreateAction());
        }

        // open and find_files use NamelessChildAction, which clears the component name;
        // default_open wraps the same open action under its own name.
        homeToolSet.configureAndAdd("open", new NamelessChildAction(desktop.getOpenAction()));
        homeToolSet.configureAndAdd("default_open", new ChildAction(desktop.getOpenAction()));

        homeToolSet.configureAndAdd("find_files", new NamelessChildAction(desktop.getFindFilesAction()));
        homeToolSet.configureAndAdd("compare", new ChildAction(desktop.getLaunchComparisonToolAction()));

        homeToolSet.addDecorator("open", new ToolDecorator() {
            public void decorateTool(JComponent component, ToolLocation location) {
                if (location == ToolLocation.TOOLSTRIP_TAB) {
                    fOpenButton = (TSDropDownButton)component;
                    fOpenButton.setEnabled(false);
                }
            }
        });

        // Each time the Open list is built, recent-file tools are listed in order. A tool with no
        // reopen actions is skipped, and every other tool gets a header followed by its actions on
        // single lines.
        homeToolSet.addListDecorator("open", new TSToolSet.ListDecorator() {
            public void decorateList(PopupList list) {
                RecentFiles recentFiles = fDesktop.getRecentFiles();
                for (String name : (List<String>) (List) recentFiles.getToolNames()) {
                    List<Action> actions = recentFiles.getReopenActions(name);
                    if (!actions.isEmpty()) {
                        ((DefaultListModel)list.getModel()).addElement(ListItem.newHeader(recentFiles.getToolLabel(name)));
                        TSFactory.addToPopupList(list, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                    }
                }
            }
        });
        homeToolSet.configureAndAdd("import", new ChildAction(desktop.getImportAction()));
        homeToolSet.configureAndAdd("save_workspace", new ChildAction(desktop.getSaveWorkspaceAction()));

        homeToolSet.configureAndAdd("new_variable", new ArrayEditorToolstripTabFactory.NewVariableAction());

        homeToolSet.addListDecorator("open_variable", new ListDecorator() {
            public void decorateList(PopupList list) {
                TSFactory.addToPopupList(list, ArrayEditorToolstripTabFactory.getOpenVariableList(), ListStyle.ICON_TEXT);
            }
        });

        // clear_workspace and clear_variables share one desktop action, and so do clear_commands
        // and clear_command, so each pair behaves the same.
        homeToolSet.configureAndAdd("clear_workspace", new ChildAction(desktop.getClearWorkspaceAction()));
        homeToolSet.configureAndAdd("clear_variables", new ChildAction(desktop.getClearWorkspaceAction()));

        homeToolSet.configureAndAdd("clear_all", new ChildAction(desktop.getClearAllAction()));

        // Uses the first action from CodeReportActionProvider; an empty list would throw
        // IndexOutOfBoundsException while the Home tool set is being built.
        homeToolSet.configureAndAdd("analyze", CodeReportActionProvider.getActions().get(0));
        homeToolSet.configureAndAdd("launch_profiler", new ChildAction(desktop.getLaunchProfilerAction()));

        homeToolSet.configureAndAdd("clear_commands", new ChildAction(desktop.getClearCommandAction()));
        homeToolSet.configureAndAdd("clear_command", new ChildAction(desktop.getClearCommandAction()));
        homeToolSet.configureAndAdd("clear_history", new ChildAction(desktop.getClearHistoryAction()));
        homeToolSet.configureAndAdd("settings", new ChildAction(desktop.getPreferencesAction()));

        homeToolSet.configureAndAdd("set_path", new ChildAction(desktop.getSetPathAction()));

        // add_ons and get_add_ons both open the add-ons explorer; manage_add_ons opens the manager
        // through a different launcher call.
        homeToolSet.configureAndAdd("add_ons", new LaunchAddOnsExplorerAction("showExplorer"));
        homeToolSet.configureAndAdd("get_add_ons", new LaunchAddOnsExplorerAction("showExplorer"));
        homeToolSet.configureAndAdd("manage_add_ons", new LaunchAddOnsManagerAction("showManager"));
        homeToolSet.configureAndAdd("package_toolbox", new PackageToolboxAction());

        homeToolSet.configureAndAdd("community", new ChildAction(desktop.getVisitMatlabCentralAction()));
        homeToolSet.configureAndAdd("support_request", new ChildAction(desktop.getSupportRequestAction()));

        homeToolSet.configureAndAdd("help", new ChildAction(desktop.getProductHelpAction()));
        homeToolSet.configureAndAdd("product_help", new ChildAction(desktop.getProductHelpAction()));

        homeToolSet.configureAndAdd("examples", new ChildAction(desktop.getExamplesAction()));
        homeToolSet.configureAndAdd("training", new ChildAction(desktop.getVisitTrainingAction()));
        homeToolSet.configureAndAdd("support", new ChildAction(desktop.getVisitTechSupportAction()));
        homeToolSet.configureAndAdd("get_products", new ChildAction(desktop.getVisitTrialsAction()));
        homeToolSet.configureAndAdd("mathworks_site", new ChildAction(desktop.getVisitWebSiteAction()));
        homeToolSet.configureAndAdd("accessibility", new ChildAction(desktop.getVisitAccessibilityStatementAction()));
        homeToolSet.configureAndAdd("terms_of_use", new ChildAction(desktop.getTermsOfUseAction()));
        homeToolSet.configureAndAdd("patents", new ChildAction(desktop.getPatentsAction()));

        homeToolSet.configureAndAdd("about", new ChildAction(desktop.getAboutAction()));
    }

    /**
     * Public and static so other toolstrips can bind the same new-file actions; it also attaches
     * the list decorators that trim the new_system_object and new lists.
     */
    public static void populateNewEditorFileActions(TSToolSet homeToolSet, MLDesktop desktop, String prefix) {
        homeToolSet.configureAndAdd("new_script", new ChildAction(desktop.getNewBlankMFileAction()));
        homeToolSet.configureAndAdd("new_function", new ChildAction(desktop.getNewFunctionMFileAction()));
        homeToolSet.configureAndAdd("new_example", new ChildAction(desktop.getNewExampleMFileAction()));
        homeToolSet.configureAndAdd("new_class", new ChildAction(desktop.getNewClassMFileAction()));
        homeToolSet.configureAndAdd("new_livetask_class", new ChildAction(desktop.getNewLiveTaskClass()));
        homeToolSet.configureAndAdd("new_testclass", new ChildAction(desktop.getNewTestClassMFileAction()));
        homeToolSet.configureAndAdd("new_enum", new ChildAction(desktop.getNewEnumerationMFileAction()));
        homeToolSet.configureAndAdd("new_figure", new ChildAction(desktop.getNewFigureAction()));
        homeToolSet.configureAndAdd("new_app", new ChildAction(desktop.getNewAppAction()));
        homeToolSet.configureAndAdd("new_basic_template", new NewSysObjBasicTemplate());
        homeToolSet.configureAndAdd("new_advanced_template", new NewSysObjAdvancedTemplate());
        homeToolSet.configureAndAdd("new_simulink_template", new NewSysObjSimulinkTemplate());

        homeToolSet.addListDecorator("new_system_object", new ListDecorator() {
            public void decorateList(PopupList list) {
                // When the project plugin is missing, only the first list item named
                // new_simulink_template is removed. Every element is cast to ListItem, and models
                // that are not DefaultListModel are left untouched.
                if (!MLFeatures.getInstance().hasSimulinkProjectPlugin()) {
                    ListModel model = list.getModel();
                    if (model instanceof DefaultListModel) {
                        DefaultListModel modelDefault = (DefaultListModel) model;
                        for (int i = 0; i < modelDefault.size(); ++i) {
                            if ("new_simulink_template".equals(((ListItem) modelDefault.elementAt(i)).getName())) {
                                modelDefault.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // The live-editor actions and their list decorator are added after the plain editor ones.
        populateNewLiveEditorFileActions(homeToolSet, desktop, prefix);
    }

    private static void populateNewLiveEditorFileActions(TSToolSet homeToolSet, MLDesktop desktop, String prefix) {
        homeToolSet.configureAndAdd("new_live_script", new ChildAction(desktop.getNewLiveScriptFileAction()));
        homeToolSet.configureAndAdd("new_function_live", new ChildAction(desktop.getNewLiveFunctionFileAction()));
        homeToolSet.configureAndAdd("new_class_live", new ChildAction(desktop.getNewLiveClassFileAction()));
        homeToolSet.addListDecorator("new", new ListDecorator() {
            public void decorateList(PopupList list) {
                // When live classes are unavailable, the first new_class_live item is removed from
                // the New drop-down list, in the same way as the system object list.
                if(!MlxFileUtils.areLiveClassesAvailable()) {
                    ListModel model = list.getModel();
                    if (model instanceof DefaultListModel) {
                        DefaultListModel modelDefault = (DefaultListModel) model;
                        for (int i = 0; i < modelDefault.size(); ++i) {
                            if ("new_class_live".equals(((ListItem) modelDefault.elementAt(i)).getName())) {
                                modelDefault.remove(i);
                                break;
                            }
                        }
                    }
                }
                }
        });

    }

    private TSToolSet getParallelToolSet() {
        try {
            // Loaded by reflection. Any Throwable, including a missing class or method, yields
            // null, which callers treat as "no parallel tool set".
            Method createToolSetFunction = Class.forName("com.mathworks.toolbox.distcomp.ui.desk.ParallelToolSetFactory").getMethod("createToolSet");
            return (TSToolSet)createToolSetFunction.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static TSToolSet getSupportPackageInstallerToolSet() {
        try {
            // Same reflective pattern: calls the static getToolSet method and returns null on any
            // failure.
            Class<?> factory = Class.forName("com.mathworks.toolbox.shared.hwconnectinstaller.util.SupportPkgInstallerToolSetFactory");
            Method createToolSetFunction =  factory.getMethod("getToolSet");
            return (TSToolSet)createToolSetFunction.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // AddOnsLauncher may not be installed

    static Class getAddOnsLauncher() {
        try {
            // Returns null when the launcher class cannot be loaded; the add-ons actions below
            // then fail inside their own catch blocks.
            return Class.forName("com.mathworks.addons.AddonsLauncher");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls the launcher's static method named by fMethodName with the single argument "AddOns";
     * any failure, including a null launcher class, is swallowed, so the click does nothing.
     */
    private static class LaunchAddOnsExplorerAction extends MJAbstractAction {
        private final String fMethodName;
        private LaunchAddOnsExplorerAction(String methodName) {
            fMethodName = methodName;
        }
        public void actionPerformed(ActionEvent e) {
            try {
                Class addOnsLauncher = getAddOnsLauncher();
                Object[] args = { "AddOns" };
                addOnsLauncher.getMethod(fMethodName, String.class).invoke(null, args);
            } catch (Throwable e2) { }
        }
    }

    /**
     * Same reflective call as the explorer action, but it passes "manageaddons" as the argument.
     */
    private static class LaunchAddOnsManagerAction extends MJAbstractAction {
        private final String fMethodName;
        private LaunchAddOnsManagerAction(String methodName) {
            fMethodName = methodName;
        }
        public void actionPerformed(ActionEvent e) {
            try {
                Class addOnsLauncher = getAddOnsLauncher();
                Object[] args = { "manageaddons" };
                addOnsLauncher.getMethod(fMethodName, String.class).invoke(null, args);
            } catch (Throwable e2) { }
        }
    }

    /**
     * Calls the static no-argument launch method of the toolbox packaging client by reflection;
     * any failure leaves the click without effect.
     */
    private static class PackageToolboxAction extends MJAbstractAction {

        public void actionPerformed(ActionEvent e) {
            try {
                Class toolboxPackaging = Class.forName("com.mathworks.toolbox_packaging.desktop.ToolboxPackagingClient");
                toolboxPackaging.getMethod("launch").invoke(null);
            } catch (Throwable e2) { }
        }
    }
    // ---------------------------------------------------------------------------------------

    private static class NamelessChildAction extends ChildAction {
        /**
         * Copies the wrapped action through ChildAction and then sets its ComponentName value to
         * NULL_VALUE, so tools built from it carry no component name of their own.
         */
        private NamelessChildAction(Action action) {
            super(action);
            putValue("ComponentName", NULL_VALUE);
        }
    }
}
