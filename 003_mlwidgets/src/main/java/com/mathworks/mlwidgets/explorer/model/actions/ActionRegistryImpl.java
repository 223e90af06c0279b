/*
 * Registers explorer action configurations by definition id and keeps two orderings: the order in
 * which definitions were first registered and the order used for display. The constructor defines
 * every CoreActionID first, so core actions take the leading places in both lists. Providers reach
 * the registry through ProviderBinding, which forwards each call and wraps each returned
 * configuration with getBinding for that provider. Every method of the outer class is
 * synchronized, so shared state is guarded by the instance lock.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.MenuSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActionRegistryImpl {
    /**
     * Keyed by definition id. The first definition registered for an id is the one kept.
     */
    private final Map<String, ActionConfigurationImpl> fActions;
    /**
     * Only ever appended to. It decides which of two actions moves in setActionPosition.
     */
    private final List<ActionDefinition> fActionRegistrationOrder;
    /**
     * Starts in registration order and is then rearranged by setActionPosition.
     */
    private final List<ActionDefinition> fActionDisplayOrder;
    private final ActionInputSource fSource;

    ActionRegistryImpl(ActionInputSource source) {
        fSource = source;
        fActions = new HashMap<String, ActionConfigurationImpl>();
        fActionDisplayOrder = new ArrayList<ActionDefinition>();
        fActionRegistrationOrder = new ArrayList<ActionDefinition>();
        // Pre-define all core actions to set action ordering
        for (CoreActionID id : CoreActionID.values()) {
            getAction(id);
        }
    }

    synchronized ActionConfigurationImpl defineAction(ActionDefinition definition) {
        ActionConfigurationImpl result = fActions.get(definition.getId());
        // Defining an id that already exists returns the existing configuration and ignores the
        // new definition, so neither list gets a duplicate.
        if (result == null) {
            result = new ActionConfigurationImpl(definition, fSource);
            fActions.put(definition.getId(), result);
            fActionDisplayOrder.add(definition);
            fActionRegistrationOrder.add(definition);
        }
        return result;
    }

    synchronized ActionConfigurationImpl getAction(CoreActionID id) {
        // Maps the core id to the CoreActionDefinition constant of the same name. Enum valueOf
        // throws IllegalArgumentException if no such constant exists.
        ActionDefinition definition = CoreActionDefinition.valueOf(id.toString()).getDefinition();
        ActionConfigurationImpl result = getAction(definition.getId());
        return result == null ? defineAction(definition) : result;
    }

    public synchronized ActionConfigurationImpl getAction(String id) {
        return fActions.get(id);
    }

    synchronized ActionConfigurationImpl getConfiguration(ActionDefinition definition) {
        return fActions.get(definition.getId());
    }

    public synchronized MenuSection getMenuSection(CoreMenuSectionID id) {
        return CoreMenuSection.valueOf(id.toString()).getSection();
    }

    public synchronized MenuSection getMenuSection(String id) {
        // Returns the first matching section in HashMap iteration order, or throws if no defined
        // action uses that section id.
        for (ActionConfigurationImpl action : fActions.values()) {
            ActionDefinition definition = action.getDefinition();
            if (definition.getMenuSection() != null && definition.getMenuSection().getId().equals(id)) {
                return definition.getMenuSection();
            }
        }
        throw new IllegalArgumentException("Menu section not found: " + id);
    }

    synchronized void setActionPosition(ActionDefinition before, ActionDefinition after) {
        //Ensure that both the before and after actions exist by defining them if they don't already.
        defineAction(before);
        defineAction(after);

        // The later-registered action moves and the earlier one stays put as the anchor. With
        // display [A, B, C], setActionPosition(C, A) removes C, finds A at 0 and inserts C there,
        // giving [C, A, B]. setActionPosition(A, C) instead inserts C at 1, giving [A, C, B].
        ActionDefinition toMove = getLaterRegisteredAction(before, after);
        //Grab the "anchor" action which the "toMove" action is being moved relative to.
        ActionDefinition anchor = toMove.equals(before) ? after : before;

        //Remove the action that is being moved in the display order
        fActionDisplayOrder.remove(toMove);
        //Find the index of the anchor, add the action that is being moved based on
        //whether the anchor is in front or after the placement of the action.
        int anchorIndex = fActionDisplayOrder.indexOf(anchor);
        if (toMove.equals(after)) {
            fActionDisplayOrder.add(anchorIndex + 1, toMove);
        } else {
            fActionDisplayOrder.add(anchorIndex, toMove);
        }
    }

    private synchronized ActionDefinition getLaterRegisteredAction(ActionDefinition a, ActionDefinition b) {
        int aIndex = fActionRegistrationOrder.indexOf(a);
        int bIndex = fActionRegistrationOrder.indexOf(b);
        // Returns a only if its registration index is non-negative and greater than b's. Ties and
        // an unregistered a give b.
        return aIndex > bIndex && aIndex >= 0 ? a : b;
    }

    synchronized List<ActionDefinition> getActions() {
        List<ActionDefinition> result = new ArrayList<ActionDefinition>();
        for (ActionDefinition next : fActionDisplayOrder) {
            // Builds a new list in display order, keeping only definitions whose id has a
            // configuration, so callers cannot change the internal order.
            if (getConfiguration(next) != null) {
                result.add(next);
            }
        }
        return result;
    }

    synchronized ActionRegistry getBinding(ActionProvider provider) {
        // Each call makes a new binding that shares this registry's state.
        return new ProviderBinding(provider);
    }

    private class ProviderBinding implements ActionRegistry {
        private final ActionProvider iProvider;

        ProviderBinding(ActionProvider provider) {
            iProvider = provider;
        }

        public ActionConfiguration defineAction(ActionDefinition definition) {
            return ActionRegistryImpl.this.defineAction(definition).getBinding(iProvider);
        }

        public ActionConfiguration getAction(CoreActionID id) {
            return ActionRegistryImpl.this.getAction(id).getBinding(iProvider);
        }

        public ActionConfiguration getAction(String id) {
            return ActionRegistryImpl.this.getAction(id).getBinding(iProvider);
        }

        public MenuSection getMenuSection(CoreMenuSectionID id) {
            return ActionRegistryImpl.this.getMenuSection(id);
        }

        public MenuSection getMenuSection(String id) {
            return ActionRegistryImpl.this.getMenuSection(id);
        }

        public void setActionPosition(ActionDefinition before, ActionDefinition after) {
            ActionRegistryImpl.this.setActionPosition(before, after);
        }
    }
}
