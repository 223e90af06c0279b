/*
 * Turns the action definitions that providers register into Swing actions and connects them to the
 * explorer table's keys, enabled states and context menu. The constructor lets each provider
 * configure its own registry binding, then builds one MJAbstractAction per registered definition
 * and keeps it in fActions. When a table is given, it installs key bindings, listeners that
 * recompute enabled states, and a right-click menu. Each action runs its configuration against a
 * new ActionInputImpl built from the table's state at that moment. Construction is asserted to
 * happen on the event dispatch thread.
 */
package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Manage registration, activation and enabling of actions in the explorer
 */
public final class ActionManager {
    /**
     * Holds every definition and its configuration; all lookups and runs below go through it.
     */
    private final ActionRegistryImpl fRegistry;
    /**
     * May be null, in which case the constructor skips key bindings, listeners and the context
     * menu, but the actions are still created.
     */
    private final DocumentTable fTable;
    /**
     * One Swing action per registered definition, filled once by instantiateActions; lookups such
     * as getActions(sectionID) rely on every registered definition having an entry here.
     */
    private final Map<ActionDefinition,MJAbstractAction> fActions;

    public ActionManager(DocumentTable table, List<ActionProvider> providers) {
        // Checked only when assertions are enabled; the Swing objects created below are meant to
        // be built on the event thread.
        assert SwingUtilities.isEventDispatchThread();
        fTable = table;
        fRegistry = new ActionRegistryImpl(fTable);
        fActions = new HashMap<ActionDefinition, MJAbstractAction>();

        // Providers must register before instantiateActions, which only creates actions for
        // definitions already in the registry.
        for (ActionProvider provider : providers) {
            provider.configureActions(fRegistry.getBinding(provider));
        }
        instantiateActions();
        if (table != null) {
            // Installs twice: first a WHEN_FOCUSED map with every bindable action, then a
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map with only the globally bound ones.
            installKeyBindings(table, false);
            installKeyBindings(table, true);
            // Also performs the first enabled-state refresh.
            installInputChangeListeners();
            installContextMenu();
        }
    }

    public MenuSection getMenuSection(CoreMenuSectionID sectionID) {
        return fRegistry.getMenuSection(sectionID);
    }

    public MenuSection getMenuSection(String sectionID) {
        return fRegistry.getMenuSection(sectionID);
    }

    public List<ActionDefinition> getActions() {
        return fRegistry.getActions();
    }

    public List<MJAbstractAction> getActions(CoreMenuSectionID sectionID) {
        List<MJAbstractAction> actions = new ArrayList<MJAbstractAction>();
        for (ActionDefinition definition : fRegistry.getActions()) {
            // Definitions without a section are skipped; matches compare the section's string id
            // with the enum's toString, and the result keeps registry order.
            if (definition.getMenuSection() != null && definition.getMenuSection().getId().equals(sectionID.toString())) {
                actions.add(fActions.get(definition));
            }
        }
        return actions;
    }

    public Map<String, MJAbstractAction> getActionsAllowedOnToolbar() {
        Map<String, MJAbstractAction> allowedToolbarActions = new LinkedHashMap<String, MJAbstractAction>();
        for (ActionDefinition definition : fRegistry.getActions()) {
            MJAbstractAction action = fActions.get(definition);
            // Only actions with an icon qualify. The LinkedHashMap keeps registry order, and a
            // repeated toolbar id keeps its first position but takes the later action.
            if (action.getButtonOnlyIcon() != null) {
                allowedToolbarActions.put(definition.getToolbarId(), action);
            }
        }
        return allowedToolbarActions;
    }

    public boolean isVisibleOnContextMenu(ActionDefinition actionDefinition, final List<Document> documents) {
        ActionInputImpl initialInput = new ActionInputImpl(fTable);

        // Resolves the registered definition by id, so a caller's definition object with the same
        // id still reaches the registry's configuration.
        ActionDefinition registered = fRegistry.getAction(actionDefinition.getId()).getDefinition();
        // The input starts from the table's current state and then takes the given documents as
        // its selection.
        return fRegistry.getConfiguration(registered).isVisibleOnContextMenu(new ActionInputImpl(initialInput, documents));
    }

    public Status run(CoreActionID id, final List<Document> selectedItems) {
        ActionInputImpl initialInput = new ActionInputImpl(fTable);
        // Same pattern as isVisibleOnContextMenu: table state plus the caller's selection, passed
        // to the registry's run.
        return  fRegistry.getAction(id).run(new ActionInputImpl(initialInput, selectedItems));
    }

    public MJAbstractAction getAction(String id) {
        ActionDefinition actionDefinition = fRegistry.getAction(id).getDefinition();
        return fActions.get(actionDefinition);
    }

    public MJAbstractAction getAction(CoreActionID id) {
        ActionDefinition actionDefinition = getActionDefinition(id);
        return fActions.get(actionDefinition);
    }

    public ActionDefinition getActionDefinition(CoreActionID id) {
        return fRegistry.getAction(id).getDefinition();
    }

    /**
     * Install key bindings for global actions on a component other than the table.
     */
    public void installKeyBindings(JComponent component) {
        // The table already got both binding sets in the constructor, so it is skipped; without a
        // table, any component gets the global bindings.
        if( fTable == null || !component.equals( fTable ) ){
            installKeyBindings( component, true );
        }
    }

    //***** PRIVATE METHODS *****//

    private void instantiateActions() {
        for (final ActionDefinition definition : fRegistry.getActions()) {
            //noinspection AnonymousClassVariableHidesContextVariable
            final String label = definition.getLabel() == null ? "" : definition.getLabel();
            final ActionConfigurationImpl configuration = fRegistry.getConfiguration(definition);
            final MJAbstractAction action = new MJAbstractAction(label) {
                public void actionPerformed(ActionEvent e) {
                    //noinspection TypeMayBeWeakened
                    configuration.run(new ActionInputImpl(fTable));
                }
            };
            if (definition.getContextId() != null) {
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(definition.getContextId(), definition.getId(), action);
            }

            // Only set the icon if it exists, otherwise clear it
            if (definition.getIcon() != null) {
                action.setButtonOnlyIcon(definition.getIcon());
            } else {
                // A null icon also keeps this action out of getActionsAllowedOnToolbar.
                action.setButtonOnlyIcon(null);
            }
            if (definition.getLabel() != null) {
                action.setName(definition.getLabel());
            }
            if (definition.getContextId() == null) {
                // Only actions without a context id get a component name.
                action.setComponentName("action." + definition.getId()); //Component name helper
            }
            fActions.put(definition, action);
            // Initial state from the table as it is now; refreshActions updates it later.
            action.setEnabled(configuration.isEnabled(new ActionInputImpl(fTable)));
        }
    }

    /**
     * Install key bindings for this component.
     * @param component Component on which to register actions
     * @param globalOnly Install global-only keybindings
     */
    private void installKeyBindings(JComponent component, boolean globalOnly) {
        // The ancestor condition lets global keys work while any child of the component has focus.
        int bindingType = globalOnly ? JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT : JComponent.WHEN_FOCUSED;
        InputMap oldInputMap = component.getInputMap(bindingType);
        MInputMap inputMap = new MInputMap();
        // The new map is chained to the existing one, so bindings already on the component still
        // resolve as a fallback.
        inputMap.setParent(oldInputMap);

        for (ActionDefinition definition : fRegistry.getActions()) {
            String id = definition.getContextId();
            String actionId = definition.getId();
            // Both ids are needed; in the global pass, definitions that are not globally bound are
            // also skipped.
            boolean bindable = actionId != null && id != null;
            if (bindable && (!globalOnly || definition.isGloballyBound())) {
                if (actionId.equals("permanent-delete")) {
                    // Hack to bind delete (not remove) keys
                    component.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                            // Only Shift+Delete triggers it; plain Delete is left to the normal
                            // bindings.
                            if (e.getKeyCode() == KeyEvent.VK_DELETE && e.isShiftDown()) {
                                ActionDefinition definition =
                                        CoreActionDefinition.PERMANENT_DELETE.getDefinition();
                                // Uses the cached enabled flag that refreshActions keeps current,
                                // then runs the configuration directly rather than through the
                                // Swing action.
                                boolean enabled = fActions.get(definition).isEnabled();
                                if (enabled) {
                                    fRegistry.getConfiguration(definition).run(new ActionInputImpl(fTable));
                                }
                            }
                        }
                    });
                } else {
                    // Normal case: use input bindings for key/stroke mapping, then link to actual actions in the input map
                    component.getActionMap().put(actionId, fActions.get(definition));
                    // Key strokes for actionId in the "Explorer" context go into the new input
                    // map, and resolve through the action map entry just added.
                    MatlabKeyBindings.getManager().addKeyBindings("Explorer", actionId, inputMap);
                }
            }
        }
        // Replaces the component's map for this condition with the chained one.
        component.setInputMap(bindingType, inputMap);
    }

    private void installInputChangeListeners() {
        refreshActions();
        if (fTable != null) {
            // Navigation and the start or end of a search change the location or search state that
            // predicates read, so enabled states are recomputed.
            fTable.getContext().addNavigationListener(new DocumentNavigationListener() {
                public void navigationChange(DocumentLocation oldLocation, DocumentLocation newLocation) {
                    refreshActions();
                }
                public void searchStarted(SearchCriteria criteria) {
                    refreshActions();
                }
                public void searchEnded() {
                    refreshActions();
                }
            });
            fTable.addSelectionListener(new GroupingTableSelectionListener<Document>() {
                public void valueChanged(List<Document> documents) {
                    // Selection changes drive most enablement, for example empty versus single
                    // selection.
                    refreshActions();
                }
            });
        }
    }

    /**
     * Populate action enabled states.
     */
    private void refreshActions() {
        // Enabled flags are Swing state, so the update is routed through runOnEventDispatchThread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @SuppressWarnings({"NonJREEmulationClassesInClientCode"})
            public void run() {
                // One input snapshot is shared by every definition in this pass.
                ActionInputImpl initialInput = new ActionInputImpl(fTable);
                for (ActionDefinition actionDefinition : fRegistry.getActions()) {
                    ActionConfigurationImpl configuration = fRegistry.getConfiguration(actionDefinition);
                    boolean enabled = configuration.isEnabled(initialInput);
                    fActions.get(actionDefinition).setEnabled(enabled);
                }
            }
        });
    }

    private void installContextMenu() {
        if (fTable != null) {
            final List<DynamicMenuContributor<Document>> contributors = new ArrayList<DynamicMenuContributor<Document>>();
            contributors.addAll(Arrays.asList(new MainContributor()));
            fTable.addMouseListener(new PopupListener() {
                @Override
                public void showPopup(MouseEvent e) {
                    // Ends any in-place edit before the menu takes over.
                    fTable.stopOrCancelEditing();
                    List<Document> selectedItems = fTable.getSelectedItems();
                    Set<Integer> rows = fTable.getGroupingModel().getGroupRows().keySet();
                    // A right-click on a group header row shows no menu.
                    if (!rows.contains(fTable.rowAtPoint(e.getPoint()))) {
                        //The entry point for installing the context menu
                        final List<String> ids = getMenuSectionIds();
                        DynamicMenuUtils.showPopupMenu(fTable, e.getPoint(), contributors,
                                selectedItems.toArray(new Document[selectedItems.size()]), new Comparator<MenuSection>() {

                            public int compare(MenuSection s1, MenuSection s2) {
                                // Orders sections by their position in ids, for example core A at
                                // 0, B at 1, plugin C at 2: compare(C, A) gives 2, so C follows A;
                                // an id not in the list gets -1 and sorts first.
                                return ids.indexOf(s1.getId()) - ids.indexOf(s2.getId());
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Returns list of menu section IDs ordered as they should appear in the context menu.
     */
    private List<String> getMenuSectionIds() {
        // First, get the core menu sections in order.
        // (REFRESH is excluded because it isn't part of the context menu)
        Set<String> ids = new LinkedHashSet<String>();
        //add core menus
        for (CoreMenuSectionID coreMenuSectionID : CoreMenuSectionID.values()) {
            if (coreMenuSectionID != CoreMenuSectionID.REFRESH) {
                ids.add(coreMenuSectionID.toString());
            }
        }
        // Now get the plug-in definitions.
        for (ActionDefinition actionDefinition : fRegistry.getActions()) {
            if(actionDefinition.getMenuSection() != null ){
                // The LinkedHashSet keeps first-seen order and drops duplicates, so a plugin
                // reusing a core id keeps the core position.
                ids.add(actionDefinition.getMenuSection().getId());
            }
        }
        return new ArrayList<String>(ids);
    }


    /**
     * Adds the menu sections and the actions or components of the registered actions to the context menu.
     */
    private class MainContributor implements DynamicMenuContributor<Document> {

        public void contribute(DynamicMenuContext<Document> context) {
            // Tracks sections already added, so each is added once.
            Set<MenuSection> sections = new HashSet<MenuSection>();
            ActionInputImpl initialInput = new ActionInputImpl(fTable);
            for (ActionDefinition actionDefinition : fRegistry.getActions()) {
                MenuSection section = actionDefinition.getMenuSection();

                // Only sections that allow a submenu are added here.
                if (section != null && context != null && section.isSubMenuAllowed() && !sections.contains(section)) {
                    sections.add(section);
                    context.addSection(section);
                }

                Action action = fActions.get(actionDefinition);
                ActionConfigurationImpl configuration = fRegistry.getConfiguration(actionDefinition);
                // Items are added for any non-null section that is visible in the context menu,
                // whether or not the branch above added that section.
                if (context != null && section != null && configuration.isVisibleOnContextMenu(initialInput)) {
                    JComponent menuComponent = configuration.getMenuComponentFromProvider(initialInput);
                    // A component from the provider takes precedence over the plain action.
                    if (menuComponent != null) {
                        context.addComponent(section, menuComponent);
                    } else {
                        context.addAction(section, action);
                    }
                }
            }
        }
    }
}
