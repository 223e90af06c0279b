/*
 * Builds the toolstrip tab that shows the user's shortcuts, and keeps it current. A static tool
 * set, holding tool contents and actions, and a tab configuration are built from ShortcutUtils'
 * categories. Registrar hands both to a TSRegistry, and getTab turns them into a ToolstripTab on
 * first use. The favorites listener in the static block patches or rebuilds both on each shortcut
 * change, pushes them into the registry once one is known, drops the cached tab and notifies
 * change listeners. Package-level helpers map a label and category to a toolstrip path to read or
 * change that tool's place on the quick access toolbar.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.TSRobot;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTToolBarCustomizationPanel;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShortcutsToolstripTabFactory {
    private ShortcutsToolstripTabFactory() {
    }
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    public static final String TAB_NAME = "shortcuts";
    public static final String TOOL_SET_NAME = "matlab_shortcut_toolset";
    public static final String NEW_SHORTCUT_TOOL_NAME = "new_shortcut";
    public static final String ORGANIZE_TOOL_NAME = "organize_shortcuts";
    public static final String QUICK_ACCESS_TOOL_NAME = "quick_access";
	public static final String MANAGE_SECTION_NAME = "house_keeping";
    private static final String GENERAL_SECTION_NAME = "general";
    
    /**
     * Category names from the bundle are compared with the categories ShortcutUtils reports; the
     * toolbar and no-category names are both folded into the general section.
     */
    private static final String NO_CATEGORY        = sRes.getString("node.category.None");
    private static final String MATLAB_TOOLBAR_CATEGORY = sRes.getString("xml.Toolbar");
    private static final String HELP_CATEGORY = sRes.getString("xml.Help");
    
    /**
     * Any shortcut whose label equals one of these is dropped by getShortcutsInCategory, so it
     * never reaches the tool set or the tab.
     */
    private static final String[] SUPRESSED_LABELS = new String[] { 
        sRes.getString("toolbar.Default"),
        sRes.getString("toolbar.WhatsNew"),
        sRes.getString("invisible.Default")
    };

    /**
     * Null when MATLAB is not available; ShortcutAction then does nothing when clicked.
     */
    private static final Matlab sMatlab = Matlab.isMatlabAvailable() ? new Matlab() : null;
    
    /**
     * Static fields initialize in textual order, and both builders read the category constants and
     * SUPRESSED_LABELS, so those must stay declared above these two lines.
     */
    private static TSToolSet sToolSet = createToolSet();
    private static TSTabConfiguration sTabConfig = createTabConfig();
    /**
     * Null until Registrar runs; until then the listener rebuilds local state but pushes nothing
     * to a registry.
     */
    private static TSRegistry sRegistry;
    
    /**
     * Cached result of getTab; cleared on every shortcut change so the next call builds a fresh
     * tab.
     */
    private static ToolstripTab sTab;
    private static List<ChangeListener> sChangeListeners = new ArrayList<ChangeListener>();

    static {
        ShortcutUtils.addFavoritesListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                ShortcutUtils.ShortcutEvent e = (ShortcutUtils.ShortcutEvent) ev;

                // Skips only changes that stay inside Help, where the new category is Help and the
                // old one is null or Help; a move out of Help still updates the tab.
                if (HELP_CATEGORY.equals(e.getCategory()) 
                    && (e.getOldCategory() == null || HELP_CATEGORY.equals(e.getOldCategory()))) {
                    // Help category shortcuts are not shown on the tab
                    return;
                }

                // Type 1 is handled by removing just that one tool; every other event type
                // rebuilds the tool set and tab configuration from scratch.
                if (e.getType() == 1) {
                    String label = e.getName();
                    String category = e.getCategory();
                    if (MATLAB_TOOLBAR_CATEGORY.equals(category) || NO_CATEGORY.equals(category)) {
                        // Same folding rule as addShortcutsToTabConfig, so the tool is looked up
                        // in the section it was placed in.
                        category = GENERAL_SECTION_NAME;
                    }
                    sTabConfig.removeTool(category, label, TOOL_SET_NAME);
                    TSTabConfiguration.Section section = sTabConfig.getSection(category);
                    // A section left with no tools is removed rather than shown as an empty group.
                    if (section != null && section.isEmpty()) {
                        sTabConfig.removeSection(category);
                    }
                    
                    // The tool must leave both the contents and the action map, since
                    // createToolSet registers every tool in both.
                    sToolSet.getContents().removeTool(label);
                    sToolSet.removeAction(label);
                } else {
                    sToolSet = createToolSet();
                    sTabConfig = createTabConfig();
                }
                
                // Update state of Toolstrip Model
                if (sRegistry != null) {
                    // Contents and tool set are replaced from the same sToolSet instance, which
                    // the rebuild branch may have just replaced.
                    sRegistry.replaceTabConfiguration(sTabConfig);
                    sRegistry.replaceToolSetContents(sToolSet.getContents());
                    sRegistry.replaceToolSet(sToolSet);
                }
                
                sTab = null;
                fireChangeListeners();
            }
        });
    }
    


    /**
     * Registers the current objects and remembers the registry so later changes use the replace
     * calls; a second registration overwrites the remembered registry.
     */
    public static class Registrar implements ToolstripInfoRegistrar {
        public void registerToolstripInfo(TSRegistry registry) {
            registry.addTabConfiguration(sTabConfig);
            registry.addToolSetContents(sToolSet.getContents());
            registry.addToolSet(sToolSet);
            
            sRegistry = registry;
        }
    }
    
    public static ToolstripTab getTab() {
        if (sTab == null) {
            sTab = createTab();
        }
        return sTab;
    }

    /**
     * Help is never counted, and an empty category list yields true.
     */
    public static boolean isTabEmpty() {
        for (String category : ShortcutUtils.getShortcutCategories()) {
            if (isCategoryIncluded(category) && !getShortcutsInCategory(category).isEmpty()) {
                return false;
            }
        }
        
        return true;
    }

    public static void addChangeListener(ChangeListener listener) {
        sChangeListeners.add(listener);
    }
    
    public static void removeChangeListener(ChangeListener listener) {
        sChangeListeners.remove(listener);
    }

    private static void fireChangeListeners() {
        // A new event is made for each fire, with the factory class as its source.
        ChangeEvent e = new ChangeEvent(ShortcutsToolstripTabFactory.class);
        for (ChangeListener listener : sChangeListeners) {
            listener.stateChanged(e);
        }
    }
    
    private static ToolstripTab createTab() {
        // Each section gets a drop target; the manage and general sections pass a null name, and
        // every other section passes its name, which addShortcutsToTabConfig sets to the category.
        ToolstripTab tab = TSFactory.createTab(sTabConfig, new TSToolSet[] { sToolSet });
        
        for (Object o : tab.getModel()) {
            ToolstripSection section = (ToolstripSection) o;
            String name = section.getName();
            if (MANAGE_SECTION_NAME.equals(name) || GENERAL_SECTION_NAME.equals(name)) {
                name = null;
            }
            new DropTarget(section.getComponent(), new ShortcutDropListener(name));
        }

        return tab;
    }
    
    /**
     * Each tool needs a contents entry and an action configured under the same name; the three
     * fixed tools come first, then all shortcuts.
     */
    private static TSToolSet createToolSet() {
        TSToolSetContents toolSetContents = new TSToolSetContents(TOOL_SET_NAME, sRes);
        TSToolSet toolSet = new TSToolSet(toolSetContents);

        toolSetContents.addTool(new TSToolSetContents.ToolParameters(NEW_SHORTCUT_TOOL_NAME).setIcon(
            new IconSet(new Icon[] { ShortcutIcon.NEW_16.getIcon(), ShortcutIcon.NEW_24.getIcon() })));
        toolSet.configureAndAdd(NEW_SHORTCUT_TOOL_NAME, new CreateAction());
        
        toolSetContents.addTool(new TSToolSetContents.ToolParameters(ORGANIZE_TOOL_NAME).setIcon(
            new IconSet(new Icon[] { ShortcutIcon.ORGANIZE_16.getIcon(), ShortcutIcon.ORGANIZE_24.getIcon() })));
        toolSet.configureAndAdd(ORGANIZE_TOOL_NAME, new OrganizeAction());
        
        
        toolSetContents.addTool(new TSToolSetContents.ToolParameters(QUICK_ACCESS_TOOL_NAME).setIcon(
            new IconSet(new Icon[] { IconEnumerationUtils.getIcon("settings_ts_16.png"), IconEnumerationUtils.getIcon("settings_ts_24.png") })));
        toolSet.configureAndAdd(QUICK_ACCESS_TOOL_NAME, new AddToQuickAccessAction());
        
        addShortcutsToToolSet(toolSet);
        
        return toolSet;
    }
    
    public static List<String> getStandardToolNames() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(new String[] {NEW_SHORTCUT_TOOL_NAME, ORGANIZE_TOOL_NAME, QUICK_ACCESS_TOOL_NAME});
    }
    
    private static TSTabConfiguration createTabConfig() {
        TSTabConfiguration tabConfig = new TSTabConfiguration(TAB_NAME, sRes, TOOL_SET_NAME);
        
        // The manage section is added before any shortcut section and has no title.
        tabConfig.addSection(MANAGE_SECTION_NAME, null, TSTabConfiguration.SectionLayoutType.FIXED);
        tabConfig.addTool(MANAGE_SECTION_NAME, new TSTabConfiguration.ToolParameters(NEW_SHORTCUT_TOOL_NAME));
        tabConfig.addTool(MANAGE_SECTION_NAME, new TSTabConfiguration.ToolParameters(ORGANIZE_TOOL_NAME));
        tabConfig.addTool(MANAGE_SECTION_NAME, new TSTabConfiguration.ToolParameters(QUICK_ACCESS_TOOL_NAME));
        
        addShortcutsToTabConfig(tabConfig);
        
        return tabConfig;
    }
    
    private static void addShortcutsToToolSet(TSToolSet toolSet) {
        // The index is not reset per category, so mnemonics run across categories: two shortcuts
        // in A and one in B get 0, 1 and 2.
        int index = 0;
        for (String category : ShortcutUtils.getShortcutCategories()) {
            if (isCategoryIncluded(category)) {
                for (Shortcut shortcut : getShortcutsInCategory(category)) {
                    addShortcutToToolSet(toolSet, shortcut, category, index++);
                }
            }
        }
    }

    private static void addShortcutToToolSet(TSToolSet toolSet, Shortcut shortcut, String category, int index) {
        String label = shortcut.getLabel();
        
		// Only the shown label gets the mnemonic; with mnemonic m, "Plot" is shown as "Plot[m]",
		// while the tool name stays "Plot".
		String numberLabel = TSUtil.getSequentialMnemonic(index);
		if(numberLabel != null && numberLabel.length() > 0) {
			label += "[" + numberLabel + "]";
		}
        
        // The plain label is the tool's name, which the tab configuration, the removal path in the
        // listener and getPathToShortcut all look up.
        toolSet.getContents().addTool(new TSToolSetContents.ToolParameters(shortcut.getLabel())
            .setLabel(label).setIcon(shortcut.getIcon())
            .setDescription(shortcut.getToolTip()));
        toolSet.configureAndAdd(shortcut.getLabel(), new ShortcutAction(shortcut, category));
    }
    
    private static void addShortcutsToTabConfig(TSTabConfiguration tabConfig) {
        // Create a section for "uncategorized" shortcuts
        List shortcutsInCategory = getShortcutsInCategory(MATLAB_TOOLBAR_CATEGORY);
        shortcutsInCategory.addAll(getShortcutsInCategory(NO_CATEGORY));
        if (!shortcutsInCategory.isEmpty()) {
            tabConfig.addSection(GENERAL_SECTION_NAME, null, TSTabConfiguration.SectionLayoutType.FIXED);
            addShortcutsToSection(tabConfig, GENERAL_SECTION_NAME, shortcutsInCategory);
        }
        
        // Create a section (= group of buttons) for each remaining non-empty category
        for (String category : ShortcutUtils.getShortcutCategories()) {
            // Help is left out, and the two folded categories were handled above; these sections
            // take the category as both name and title.
            if (!category.equals(MATLAB_TOOLBAR_CATEGORY) && !category.equals(NO_CATEGORY) && !category.equals(HELP_CATEGORY)) {
                List categoryShortcuts = getShortcutsInCategory(category);
                if (!categoryShortcuts.isEmpty()) {
                    tabConfig.addSection(category, category, TSTabConfiguration.SectionLayoutType.FIXED);
                    addShortcutsToSection(tabConfig, category, categoryShortcuts);
                }
            }
        }
    }
    
    private static boolean isCategoryIncluded(String category) {
        // Help is the only category left off the tab.
        return !category.equals(HELP_CATEGORY);
    }
    
    private static List<Shortcut> getShortcutsInCategory(String category) {
        Collection allShortcuts = ShortcutUtils.getShortcutsByCategory(category);
        // A null collection becomes an empty mutable list so callers can still addAll or iterate.
        if (allShortcuts == null) {
            return new ArrayList<Shortcut>();
        }

        List<Shortcut> result = new ArrayList<Shortcut>(allShortcuts.size());
        for (Object o : allShortcuts) {
            boolean suppressed = false;
            for (String s : SUPRESSED_LABELS) {
                if (s.equals(((Shortcut) o).getLabel())) {
                    suppressed = true;
                    break;
                }
            }
            if (!suppressed) {
                result.add((Shortcut) o);
            }
        }

        return result;
    }
    
    /**
     * After three tools a separator goes in; seven shortcuts lay out as 3, separator, 3,
     * separator, 1.
     */
    private static final int MAX_PER_SECTION = 3;

    private static void addShortcutsToSection(TSTabConfiguration tabConfig, String section, List<Shortcut> shortcuts) {
        int numInSection = 0;
        for (Shortcut shortcut : shortcuts) {
            // The separator is added before the next shortcut is checked, so it appears even if
            // that shortcut is then skipped as a duplicate.
            if (numInSection == MAX_PER_SECTION) {
                tabConfig.addSeparator(section);
                numInSection = 0;
            }

            // Skip shortcuts that are already in the section
            if (tabConfig.findTool(section, shortcut.getLabel(), TOOL_SET_NAME) == null) {
                tabConfig.addTool(section, new TSTabConfiguration.ToolParameters(shortcut.getLabel()));
                numInSection++;
            }
        }
    }

    static boolean isQuickAccessToolBarPresent() {
        return true;
    }

    static boolean isOnQuickAccessToolBar(String label, String category) {
        // A null label returns false without consulting the desktop's configuration.
        return label != null && getQuickAccessConfiguration().containsTool(getPathToShortcut(label, category));
    }

    static boolean isLabelVisible(String label, String category) {
        return label != null && getQuickAccessConfiguration().isLabelVisible(getPathToShortcut(label, category));
    }

    private static TSToolPath getPathToShortcut(String label, String category) {
        String section;
        // Null, empty, no-category and toolbar categories all map to the general section, matching
        // how the tab configuration places them.
        if (category == null || category.length() == 0 || category.equals(NO_CATEGORY) || category.equals(MATLAB_TOOLBAR_CATEGORY)) {
            section = GENERAL_SECTION_NAME;
        } else {
            section = category;
        }
        return new TSToolPath(TAB_NAME, section).appendTool(label, TOOL_SET_NAME);
    }

    /**
     * Syncs the tool's presence on the quick access toolbar first, then its label visibility; a
     * null label does nothing.
     */
    static void updateQuickAccessToolBar(String label, String category, boolean selected, boolean visibleLabel) {
        if (label == null) {
            return;
        }

        TSToolPath path = getPathToShortcut(label, category);
        QuickAccessConfiguration config = getQuickAccessConfiguration();

        // Update the tool's presence in the Quick Access Toolbar
        if (selected != config.containsTool(path)) {
            if (selected) {
                QuickAccessToolBar toolbar = getQuickAccessToolBar();
                // With no toolbar, or one growing to the left, the tool goes in at index 0;
                // otherwise it is appended.
                if (toolbar == null || toolbar.getGrowthEnd() == SwingConstants.LEFT) {
                    // If the QA Toolbar is not available or grows to the left, insert the new tool at the front
                    config.insertTool(0, path);
                } else {
                    config.addTool(path);
                }
            } else {
                config.removeTool(path);
            }
        }

        // Update the tool's visible label state
        if (selected) {
            // Label visibility is set only for a selected tool; removing one leaves its label
            // setting alone.
            config.setLabelVisible(path, visibleLabel);
        }
    }
    
    /**
     * Runs the shortcut's callback when clicked and adds Edit and Delete items to the toolstrip
     * context menu for its button.
     */
    private static class ShortcutAction extends MJAbstractAction implements TSContextMenuContributor {
        private final Shortcut iShortcut;
        private final String iCategory;
        
        ShortcutAction(Shortcut shortcut, String category) {
            iShortcut = shortcut;
            iCategory = category;

            // This key registers the action itself as the context menu contributor.
            putValue("toolstrip-context-menu-contributor", this);
            // Change the default caching behavior
            putValue("cash_ts_component", false);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (sMatlab != null) {
                // The callback is evaluated through MATLAB; nothing runs when sMatlab is null.
                sMatlab.evalConsoleOutput(iShortcut.getCallback());
            }
        }

        public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent e) {
            // Insert the actions in reverse order so they appear in the correct order in the pop up menu
            menu.insert(new DeleteAction(iShortcut, iCategory), 0);
            menu.insert(new EditAction(iShortcut, iCategory), 0);
        }
    }
    
    /**
     * Opens the editor for a new shortcut, telling it whether the click came from inside the quick
     * access toolbar.
     */
    public static class CreateAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            boolean isInQuickAccessToolbar = false;
            Component source = null;
            if (e.getSource() instanceof Component) {
                source = (Component) e.getSource();
                QuickAccessToolBar quickAccess = getQuickAccessToolBar();
                if (quickAccess != null) {
                    isInQuickAccessToolbar = SwingUtilities.isDescendingFrom(source, quickAccess.getComponent());
                }
            }
            // The invoker is set before invoke; it is null when the event source is not a
            // Component.
            ShortcutEditor.setInvoker(source);
            ShortcutEditor.invoke(null, null, "", null, "", true, isInQuickAccessToolbar);
        }
    }
    
    private static class OrganizeAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Stays null when the source is not a Component, and the organizer is then opened with
            // no parent frame.
            Frame frame = null;
            if (e.getSource() instanceof Component) {
            	frame = WindowUtils.getFrameForComponent((Component) e.getSource());
            }
              
            ShortcutsOrganizer.invoke(frame);
        }
    }
    
    private static class AddToQuickAccessAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
        	// Opens the quick access customization panel, then expands the node named by the tab's
        	// label.
        	MatlabDesktopServices.getDesktop().showToolBarCustomizationPanel("QUICK_ACCESS_PANEL");
            DTToolBarCustomizationPanel.getQuickAccessCustomizationPanel().expandNode(sRes.getString("Tab.shortcuts.Label"));
        }
    }
    
    private static QuickAccessConfiguration getQuickAccessConfiguration() {
        return MatlabDesktopServices.getDesktop().getQuickAccessConfiguration();
    }
    
    private static class EditAction extends MJAbstractAction {
        private final Shortcut iShortcut;
        private final String iCategory;
        
        EditAction(Shortcut shortcut, String category) {
            super(sRes.getString("action.EditFav")); 
            iShortcut = shortcut;
            iCategory = category;
        }
        
        /**
         * A wait cursor is set on the source's window while the editor opens and cleared once
         * invoke returns; no window means no cursor change.
         */
        public void actionPerformed(ActionEvent e) {
            Component source = null;
            Window window = null;
            if (e.getSource() instanceof Component) {
                source = (Component) e.getSource();
                window = SwingUtilities.windowForComponent(source);
            }
            
            if (window != null) {
                GlobalCursor.setWait(window);
            }
            
            ShortcutEditor.setInvoker(source);
            ShortcutEditor.invoke(null, iShortcut.getLabel(), iShortcut.getCallback(), iShortcut.getIconPath(), iCategory, false, false);
            
            if (window != null) {
                GlobalCursor.clear(window);
            }
        }
    }
    
    private static class DeleteAction extends MJAbstractAction {
    	private final Shortcut iShortcut;
    	private final String iCategory;
    	
    	DeleteAction(Shortcut shortcut, String category) {
    		super(sRes.getString("action.RemoveFav"));
    		iShortcut = shortcut;
    		iCategory = category;
    	}
    	
    	public void actionPerformed(ActionEvent e) {
    		String label = iShortcut.getLabel();
    		// The shortcut's label fills the first placeholder of the confirm message.
    		String question = MessageFormat.format(sRes.getString("shortcut.ConfirmDelete"), new Object[] {label});
    		int choice = JOptionPane.showConfirmDialog((e.getSource() instanceof Component) ? (Component) e.getSource() : null,
    				question, sRes.getString("shortcut.ConfirmDeleteTitle"), JOptionPane.OK_CANCEL_OPTION);
    		
    		// Only OK removes the shortcut; Cancel or closing the dialog does nothing.
    		if (choice == JOptionPane.OK_OPTION) {
                ShortcutUtils.removeShortcut(iCategory, label);
    		}
    	}
    }
    
    /**
     * Returns null when the desktop has no main frame or the frame has no toolstrip.
     */
    private static QuickAccessToolBar getQuickAccessToolBar() {
        DTFrame frame = MatlabDesktopServices.getDesktop().getMainFrame();
        if (frame == null) {
            return null;
        }
        Toolstrip toolstrip = frame.getToolstrip();
        return (toolstrip == null) ? null : TSRobot.getQuickAccessToolBar(toolstrip);
    }
}
