package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ActionManager
{
    private final ActionRegistryImpl fRegistry;
    private final ActionInputSource fSource;
    private final List<WeakReference<Component>> fBoundComponents;
    private final Map<ActionDefinition, MJAbstractAction> fActions;
    private final Map<ActionDefinition, Runnable> fJSActions;
    private final ActionList fBoundActionList;
    private final List<Runnable> fInputMapDisposers = new LinkedList<Runnable>();
    private final ChangeListener fChangeListener;
    private final String fContextId;
    private final Boolean fUseJSDActionManagerAdapter;

    /**
     * <p>Create an action manager.</p>
     * <p>The list of action providers is used to configure the actions
     * that are appropriate for this use.</p>
     *
     * @param actionIDs A list of action IDs that this action manager will
     * focus on. If no action IDs are given, all actions will be
     * adopted.
     */
    public ActionManager(
            final String contextId,
            final ActionInputSource source,
            final List<ActionProvider> providers,
            final Object... actionIDs)
    {
        this(contextId, source, providers, true, true, actionIDs);
    }

    public ActionManager(
            final String contextId,
            final ActionInputSource source,
            final List<ActionProvider> providers,
            final Boolean bindActionKeys,
            final Boolean addContextMenu,
            final Object... actionIDs)
    {
        // Create the action list.
        fBoundActionList = new ActionList(actionIDs);

        // Set the source.
        fSource = source;

        // The literal "JSDActionManagerAdapter" is a sentinel, not a real context: it switches the
        // manager to Runnable-only mode with a null context id, so hasBinding is always false and
        // no Swing actions, key bindings, context menu or input listener are created.
        if (contextId.equals("JSDActionManagerAdapter"))
        {
            fContextId = null;
            fUseJSDActionManagerAdapter = true;
        }
        else
        {
            fContextId = contextId;
            fUseJSDActionManagerAdapter = false;
        }

        // Now instantiate the action stack.
        this.fBoundComponents = new ArrayList<WeakReference<Component>>();
        this.fChangeListener = new ChangeListener(){
            public void stateChanged(
                    final ChangeEvent e)
            {
                refreshActions();
            }};
        fRegistry = new ActionRegistryImpl(fSource);
        this.fActions = new HashMap<ActionDefinition, MJAbstractAction>();
        this.fJSActions = new HashMap<ActionDefinition, Runnable>();

        // Register all requested actions.
        for (ActionProvider provider : providers)
        {
            // Application code will add to the fRegistry.
            provider.configureActions(
                    fRegistry.getBinding(provider));
        }

        if (fUseJSDActionManagerAdapter)
        {
            // Instantiate actions.
            instantiateJSDActions();
        }
        else
        {
            // Instantiate the actions now.
            instantiateActions(bindActionKeys);

            // Install keybindings on the default component.
            JComponent defaultComponent = fSource.getDefaultComponent();
            if (defaultComponent != null && bindActionKeys)
            {
                // Both map levels are installed on the default component: WHEN_FOCUSED receives
                // every bound action, while WHEN_ANCESTOR_OF_FOCUSED_COMPONENT receives only
                // globally bound ones (see the filter in the private installKeyBindings).
                installKeyBindings(
                        defaultComponent,
                        false);
                installKeyBindings(
                        defaultComponent,
                        true);
            }

            // Install a context menu.
            if (defaultComponent != null && addContextMenu)
            {
                installContextMenu();
            }

            // Refresh the actions.
            refreshActions();

            // Register the input change listener.
            fSource.addInputChangeListener(fChangeListener);
        }
    }

    /**
     * Get the action registry.
     *
     * @param provider The associated action provider.
     * @return The action registry.
     */
    public ActionRegistry getBinding(
            ActionProvider provider)
    {
        return fRegistry.getBinding(provider);
    }

    /**
     * Get the menu section for the given ID.
     *
     * @param id The ID.
     * @return The menu section.
     */
    public MenuSection getMenuSection(
            CoreMenuSectionID id)
    {
        return fRegistry.getMenuSection(id);
    }

    /**
     * Get the menu section for the given ID.
     *
     * @param id The ID.
     * @return The menu section.
     */
    public MenuSection getMenuSection(
            String id)
    {
        return fRegistry.getMenuSection(id);
    }

    /**
     * Get the list of all actions.
     *
     * @return The list of all actions.
     */
    public List<ActionDefinition> getActions()
    {
        return fRegistry.getActions();
    }

    /**
     * Get the action configuration.
     *
     * @param action The action definition.
     * @return The configuration.
     */
    public ActionConfigurationImpl getConfiguration(
            ActionDefinition action)
    {
        return fRegistry.getConfiguration(action);
    }

    /**
     * Get the list of Java Swing Actions associated with the given menu.
     *
     * @param id The menu section.
     * @return The list of actions.
     */
    public List<MJAbstractAction> getActions(
            CoreMenuSectionID id)
    {
        assert SwingUtilities.isEventDispatchThread();
        List<MJAbstractAction> actions = new ArrayList<MJAbstractAction>();
        for (ActionDefinition action : getActions())
        {
            if (action.getMenuSection() != null &&
                    action.getMenuSection().getId().equals(id.toString()))
            {
                // The list may contain null entries if fActions has no Swing action for a matching
                // definition, as in the Runnable-only mode.
                actions.add(fActions.get(action));
            }
        }
        return actions;
    }

    /**
     * Get the list of Java Swing Actions which can be inserted into the
     * toolbar.
     *
     * @return The list of actions.
     */
    public Map<String, MJAbstractAction> getActionsAllowedOnToolbar()
    {
        assert SwingUtilities.isEventDispatchThread();
        Map<String, MJAbstractAction> actions =
                new LinkedHashMap<String, MJAbstractAction>();
        for (ActionDefinition action : getActions())
        {
            MJAbstractAction javaAction = fActions.get(action);
            // Only actions with an icon are offered for the toolbar. In the Runnable-only mode
            // fActions is empty, so this lookup returns null.
            if (javaAction != null && javaAction.getButtonOnlyIcon() != null)
            {
                actions.put(action.getToolbarId(), javaAction);
            }
        }
        return actions;
    }

    /**
     * Check if the context menu is visible for the given file system entry.
     *
     * @param id The selected action to check.
     * @param selection The selected entries.
     * @return <code>true</code> if it is visible.
     */
    public boolean isVisibleOnContextMenu(
            CoreActionID id,
            List<FileSystemEntry> selection)
    {
        ActionInput input = fSource.createInput(selection);
        return fRegistry.getAction(id).isVisibleOnContextMenu(
                new ApplicableChecker(),
                input);
    }

    /**
     * Check if the context menu is visible for the given file system entry.
     *
     * @param action The selected action to check.
     * @param selection The selected entries.
     * @return <code>true</code> if it is visible.
     */
    public boolean isVisibleOnContextMenu(
            ActionDefinition action,
            List<FileSystemEntry> selection)
    {
        ActionInput input = fSource.createInput(selection);
        return fRegistry.getAction(action.getId()).isVisibleOnContextMenu(
                new ApplicableChecker(),
                input);
    }

    /**
     * Run an action.
     *
     * @param id The action ID.
     * @param selection The selected entries.
     * @return The status.
     */
    public Status run(
            CoreActionID id,
            List<FileSystemEntry> selection)
    {
        ActionInput input = fSource.createInput(selection);
        return fRegistry.getAction(id).run(input);
    }

    /**
     * Get an action by ID.
     *
     * @param id The action ID.
     * @return The action.
     */
    public MJAbstractAction getAction(
            String id)
    {
        assert SwingUtilities.isEventDispatchThread();
        ActionDefinition action = getActionDefinition(id);
        return fActions.get(action);
    }

    /**
     * Get the action.
     *
     * @param id The action ID.
     * @return The action.
     */
    public MJAbstractAction getAction(
            CoreActionID id)
    {
        assert SwingUtilities.isEventDispatchThread();
        ActionDefinition action = getActionDefinition(id);
        return fActions.get(action);
    }

    /**
     * Get the action.
     *
     * @param id The action ID.
     * @return The action definition.
     */
    public ActionDefinition getActionDefinition(
            CoreActionID id)
    {
        return fRegistry.getAction(id).getDefinition();
    }

    /**
     * Get the action.
     *
     * @param id The action ID.
     * @return The action definition.
     */
    public ActionDefinition getActionDefinition(
            String id)
    {
        return fRegistry.getAction(id).getDefinition();
    }

    public void installKeyBindings(
        final JComponent component)
    {
        assert SwingUtilities.isEventDispatchThread();
        final JComponent defaultComponent = fSource.getDefaultComponent();
        // The default component already got both focused and ancestor maps in the constructor, so
        // it is skipped here; other components get only the ancestor-level map.
        if (defaultComponent == null ||
            !component.equals(defaultComponent))
        {
            installKeyBindings(component, true);
        }
    }

    /**
     * Instantiate all of the actions.
     */
    private void instantiateJSDActions()
    {
        // Wrap all actions as runnables.
        for (ActionDefinition action : this.getActions())
        {
            final ActionConfigurationImpl configuration =
                    this.getConfiguration(action);
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    configuration.run(fSource.getCurrentInput());
                }
            };
            fJSActions.put(action, runnable);
        }
    }

    /**
     * Instantiate all of the actions.
     *
     * @param addKeyBinding If key bindings should be added
     */
    private void instantiateActions(
            final boolean addKeyBinding)
    {
        assert SwingUtilities.isEventDispatchThread();
        ApplicableChecker checker = new ApplicableChecker();
        // Now wrap all actions as Java Swing Actions.
        for (ActionDefinition action : this.getActions())
        {
            final ActionConfigurationImpl configuration =
                    this.getConfiguration(action);
            String name = action.getLabel();
            if (name == null)
            {
                name = "";
            }
            MJAbstractAction javaAction = new MJAbstractAction(name)
            {
                public void actionPerformed(ActionEvent e)
                {
                    configuration.run(fSource.getCurrentInput());
                }
            };
            // Registration with the key binding manager uses the same hasBinding test, so actions
            // outside the requested list or context never get registered.
            if (hasBinding(action) && addKeyBinding)
            {
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(fContextId, action.getId(), javaAction);
            }
            if (action.getIcon() != null)
            {
                javaAction.setButtonOnlyIcon(action.getIcon());
            }
            else
            {
                javaAction.setButtonOnlyIcon(null);
            }
            if (action.getLabel() != null)
            {
                javaAction.setName(action.getLabel());
            }
            // Only actions without key-binding support get a component name, built as "action."
            // followed by the id.
            if (!action.supportsKeyBinding())
            {
                javaAction.setComponentName("action." + action.getId());
            }
            fActions.put(action, javaAction);
            
            // Register for changed information.
            configuration.getStateChangeNotifier().install(
                    fChangeListener);
            // The initial enabled state is computed against the current input so the action is
            // correct before the first refreshActions call.
            javaAction.setEnabled(
                    configuration.isEnabled(
                            checker,
                            fSource.getCurrentInput()));
        }
    }

    /**
     * Check if the currently focused component is bound by this
     * action manager.
     *
     * @return <code>true</code> if this is bound.
     */
    private boolean focusedComponentIsBound(
            ActionDefinition definition)
    {
        assert SwingUtilities.isEventDispatchThread();
        if (definition.isGloballyBound())
        {
            return true;
        }
        for (WeakReference<Component> componentRef : fBoundComponents)
        {
            Component component = componentRef.get();
            // An action counts as bound when the focus owner lies inside any component that is
            // still alive, and always when the action is globally bound.
            if (component != null && ComponentUtils.isChild(component, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the given action has a binding.
     *
     * @param action The action to check.
     * @return <code>true</code> if it does
     */
    private boolean hasBinding(
            ActionDefinition action)
    {
        // A key binding needs a non-null id and context id, key-binding support on the action,
        // membership in the requested ID list (an empty list accepts all) and support for the id
        // in that context.
        return action.getId() != null &&
                (fContextId != null) &&
                action.supportsKeyBinding() &&
                fBoundActionList.contains(action) &&
                MatlabKeyBindings.getManager().isActionSupportedByContext(
                        fContextId,
                        action.getId());
    }

    /**
     * Install keybindings onto a component.
     *
     * @param component The component.
     * @param ancestorInput If ancestor input is to be checked.
     */
    private void installKeyBindings(
            final JComponent component,
            final boolean ancestorInput)
    {
        assert SwingUtilities.isEventDispatchThread();
        // Each install records a weak reference, so bound components can still be collected;
        // focusedComponentIsBound skips cleared references. The list is never pruned and keeps one
        // entry per install call, including two for the default component.
        fBoundComponents.add(
                new WeakReference<Component>(component));

        // Create the input map.
        final int index = ancestorInput ? JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT : JComponent.WHEN_FOCUSED;
        final InputMap oldInput = component.getInputMap(index);

        // The new map chains to the component's existing map as its parent, so keys not bound here
        // still reach the original bindings.
        final MInputMap inputMap = new MInputMap();
        inputMap.setParent(oldInput);

        // Bind actions to the component.
        for (ActionDefinition action : getActions())
        {
            String id = action.getId();
            if (hasBinding(action))
            {
                // For the ancestor map only globally bound actions are added; for the focused map
                // (ancestorInput false) every bound action is added.
                if (!ancestorInput || action.isGloballyBound())
                {
                    // Create the action map for the given key.
                    component.getActionMap().put(id, fActions.get(action));
                    MatlabKeyBindings.getManager().addKeyBindings(fContextId, id, inputMap);
                }
            }
        }
        component.setInputMap(index, inputMap);
        this.fInputMapDisposers.add(new Runnable(){
            public void run()
            {
                // Disposal reinstates the exact map that was replaced, so disposers must run in
                // reverse order if two installs wrap the same map index; the list runs them in
                // insertion order.
                component.setInputMap(index, oldInput);
            }});
    }

    /**
     * Remove all of the installed keybindings.
     */
    public void dispose()
    {
        // Uninstall the input change listener.
        fSource.removeInputChangeListener(fChangeListener);

        // Uninstall all state listeners.
        for (ActionDefinition action : getActions())
        {
            // Every configuration's notifier is uninstalled, even in the Runnable-only mode where
            // none was installed.
            getConfiguration(action).getStateChangeNotifier().uninstall();
        }

        // Restore all components.
        for (Runnable restore : fInputMapDisposers)
        {
            restore.run();
        }
        // Clearing makes a second dispose call leave the input maps alone.
        fInputMapDisposers.clear();
    }

    /**
     * Refresh action states.
     */
    public void refreshActions()
    {
        // Refreshing may be triggered from any thread by state or input change notifications, so
        // the work is moved to the event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run()
            {
                ActionInput input = fSource.getCurrentInput();
                ApplicableChecker checker = new ApplicableChecker();
                for (ActionDefinition action : getActions())
                {
                    // Get the configuration.
                    ActionConfigurationImpl configuration =
                            getConfiguration(action);

                    boolean enabled = configuration.isEnabled(checker, input);

                    MJAbstractAction javaAction = fActions.get(action);
                    // Actions are absent in the Runnable-only mode, so there is nothing to update
                    // there.
                    if (javaAction != null)
                    {
                        // Update the Java Swing Action.
                        javaAction.setEnabled(enabled);

                        // Update the label.
                        String label = configuration.getLabel(input);
                        // A label computed for the current input overrides the static label; when
                        // it is null the static label is restored, so a previous dynamic label
                        // does not persist.
                        if (label != null)
                        {
                            javaAction.setName(label);
                        }
                        else
                        {
                            javaAction.setName(action.getLabel());
                        }
                    }
                }
            }});
    }

    /**
     * Install the context menu.
     */
    private void installContextMenu()
    {
        assert SwingUtilities.isEventDispatchThread();
        JComponent component = fSource.getDefaultComponent();
        if (component != null)
        {
            List<DynamicMenuContributor<FileSystemEntry>> builders =
                    new ArrayList<DynamicMenuContributor<FileSystemEntry>>();
            final MainContributor beforeMainBuilder =
                new MainContributor();
            builders.addAll(
                Arrays.asList(
                        new MainContributor[]{
                                beforeMainBuilder}));
            ContextMenuListener listener = new ContextMenuListener(
                    fSource,
                    component,
                    builders,
                    this);
            component.addMouseListener(listener);
        }
    }

    /**
     * Get the ordered list of menu section IDs.
     *
     * @return The list of menu section IDs.
     */
    public List<String> getMenuSectionIds()
    {
        // Create the list of menu IDs.
        Set<String> menuIds = new LinkedHashSet<String>();
        for (CoreMenuSectionID id : CoreMenuSectionID.values())
        {
            // REFRESH is left out of the ordered sections; core sections come first in enum order,
            // then provider sections in first-seen order, with duplicates dropped by the set.
            if (id != CoreMenuSectionID.REFRESH)
            {
                menuIds.add(id.toString());
            }
        }
        for (ActionDefinition action : getActions())
        {
            if (action.getMenuSection() != null)
            {
                menuIds.add(action.getMenuSection().getId());
            }
        }

        // Return the list.
        return new ArrayList<String>(menuIds);
    }

    /**
     * The Main contributor.
     */
    private class MainContributor implements DynamicMenuContributor<FileSystemEntry>
    {
        /**
         * Build the list of sections.
         *
         * @param context The context.
         */
        public void contribute(
            DynamicMenuContext<FileSystemEntry> context)
        {
            assert SwingUtilities.isEventDispatchThread();

            // Sections that have already been added.
            Set<MenuSection> addedForSection = new HashSet<MenuSection>();

            // Add the actions specified directly.
            ActionInput input = fSource.getCurrentInput();
            ApplicableChecker checker = new ApplicableChecker();
            for (ActionDefinition action : getActions())
            {
                // Add the given action.
                MenuSection section = getConfiguration(action)
                        .getMenuSection(input);
                // The section computed for the current input overrides the action's static
                // section; an action with neither is left out of the menu.
                if (section == null)
                {
                    section = action.getMenuSection();
                }
                // A section is added to the context at most once, and only when it allows
                // submenus.
                if (section != null && context != null && section.isSubMenuAllowed() && !addedForSection.contains(section))
                {
                    addedForSection.add(section);
                    context.addSection(section);
                }
                Action javaAction = fActions.get(action);
                ActionConfigurationImpl config = getConfiguration(action);
                if (context != null && section != null && config.isVisibleOnContextMenu(checker, input))
                {
                    // A provider-supplied component takes the place of the standard menu item for
                    // the action.
                    JComponent component = config.getMenuComponentFromProvider(input);
                    if(component!=null)
                    {
                        context.addComponent(section, component);
                    }
                    else
                    {
                        context.addAction(section, javaAction);
                    }
                }
            }
        }
    }

    /**
     * An internal class used by the action manager to keep
     * track of the action bindings.
     */
    private static class ActionList
    {
        /**
         * The various action IDs.
         */
        private final Object[] fActionIdentifiers;

        /**
         * Build an action list for the given action IDs.
         *
         * @param identifiers The action identifiers.
         */
        ActionList(
                final Object[] identifiers)
        {
            // Make sure the set of identifiers are compatible.
            for (Object obj : identifiers)
            {
                // Only CoreActionID, String and ActionDefinition identifiers are accepted; any
                // other type fails at construction. A null element would raise a
                // NullPointerException when its class name is read.
                if (!(obj instanceof CoreActionID) &&
                        !(obj instanceof String) &&
                        !(obj instanceof ActionDefinition))
                {
                    throw new IllegalStateException(
                            "Invalid type of object in action list: " +
                                    obj.getClass().getName());
                }
            }

            // Save the ids.
            fActionIdentifiers = identifiers.clone();
        }

        /**
         * Does this list contain the given action?
         *
         * @param action The action to check.
         * @return <code>true</code> if it does.
         */
        boolean contains(
                ActionDefinition action)
        {
            // If the identifiers are empty, just return true.
            if (fActionIdentifiers.length == 0)
            {
                // An empty list means the caller asked for no restriction, so every action is
                // bound.
                return true;
            }

            // Check each of the action IDs.
            for (Object actionId : fActionIdentifiers)
            {
                if (actionId instanceof CoreActionID)
                {
                    // A CoreActionID matches through the CoreActionDefinition constant with the
                    // same name, comparing ids.
                    ActionDefinition def = CoreActionDefinition.valueOf(actionId.toString()).getDefinition();
                    if (def.getId().equals(action.getId()))
                    {
                        return true;
                    }
                }
                if (actionId instanceof String)
                {
                    if (actionId.equals(action.getId()))
                    {
                        return true;
                    }
                }
                if (actionId instanceof ActionDefinition)
                {
                    if (((ActionDefinition)actionId).getId().equals(action.getId()))
                    {
                        return true;
                    }
                }
            }

            // Otherwise, it is not contained.
            return false;
        }
    }
}
