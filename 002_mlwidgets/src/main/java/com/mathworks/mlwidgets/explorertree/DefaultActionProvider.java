package com.mathworks.mlwidgets.explorertree;

import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A default action provider, which can be initialized with a number of
 * conditions and ParameterRunnables defining how to handle the actions.
 */
public final class DefaultActionProvider<T extends ExplorerTreeItem> implements
        ExplorerTreeActionProvider {
    /** A map of action descriptions to Runnables. */
    private final Map<Object, ParameterRunnable<Context<T>>> fMap;
    /** Conditions which must be met when accepting events. */
    private final List<Predicate<T>> fConditions;
    /** The class of the supported items. */
    private final Class<T> fItemClass;
    /** The default action. */
    private Object fDefaultAction;

    /**
     * Create a new DefaultActionProvider and immediately add it to the specified
     * extensions.
     * 
     * @param extensions
     *            the extensions to which to add the action provider
     * @param itemClass
     *            the class of the items to which this provider applies (only
     *            instances of this class or its subclasses will be given to
     *            this provider)
     * @return the created provider
     */
    public static <T extends ExplorerTreeItem> DefaultActionProvider<T> create(
            final ExplorerTreeExtensions extensions,
            final Class<T> itemClass) {
        // The provider is registered before any action or condition is added, so the extensions
        // hold it while it is still empty; registrations made afterwards still take effect because
        // the same instance is shared.
        DefaultActionProvider<T> ret = new DefaultActionProvider<T>(itemClass);
        extensions.addActionProvider(ret);
        return ret;
    }

    private DefaultActionProvider(final Class<T> itemClass) {
        fItemClass = itemClass;
        // A LinkedHashMap keeps actions in registration order, which also fixes which descriptor
        // became the default.
        fMap = new LinkedHashMap<Object, ParameterRunnable<Context<T>>>();
        fConditions = new LinkedList<Predicate<T>>();
    }

    /**
     * Registers an action to be run on events with the indicated action
     * descriptor.
     *
     * @param actionDescriptor
     *            an object describing the action to be run
     * @param handler
     *            the Runnable which is to be run in reaction to appropriate
     *            user gestures
     */
    public void register(final Object actionDescriptor,
            ParameterRunnable<Context<T>> handler) {
        // Registering the same descriptor again replaces its handler but leaves the default action
        // unchanged.
        fMap.put(actionDescriptor, handler);

        // The first registered action will be the default action.
        if (fDefaultAction == null) {
            // Only the first registration sets the default; later calls to setDefaultAction
            // override it.
            fDefaultAction = actionDescriptor;
        }
    }

    /**
     * Adds a requirement which must be met in order for this provider to handle
     * the event (in addition to the requirement that the item is an instance
     * of the item class specified at the creation of this provider).
     *
     * @param condition
     *            a Predicate which tests whether a given ExplorerTreeItem
     *            should be handled by this provider
     */
    public void addCondition(Predicate<T> condition) {
        fConditions.add(condition);
    }

    /**
     * Sets the default action.
     *
     * @param actionDescriptor
     *            the action to use as default
     */
    public void setDefaultAction(Object actionDescriptor) {
        fDefaultAction = actionDescriptor;
    }

    /**
     * An item is accepted only if it is of the item class, has a non-null handler for the
     * descriptor and meets every condition; the class test runs first so the cast below cannot
     * fail.
     */
    public boolean accept(Object actionDescriptor, ExplorerTreeItem item) {
        return fItemClass.isInstance(item)
                && fMap.get(actionDescriptor) != null
                && meetsConditions((T) item);
    }

    public void invoke(Component dialogParent, Object actionDescriptor,
            ExplorerTreeItem handler) {
        // Callers must check accept first: an unregistered descriptor gives a null handler and a
        // NullPointerException, and an item of the wrong class fails the cast.
        fMap.get(actionDescriptor).run(
                new Context<T>((T) handler, dialogParent));
    }

    /**
     * Returns null when there is no default, or when the default is not accepted for this item, so
     * a default never applies to items the provider would reject.
     */
    public Object getDefaultAction(ExplorerTreeItem handler) {
        Object ret = null;
        if (fDefaultAction != null
                && accept(fDefaultAction, handler)) {
            ret = fDefaultAction;
        }
        return ret;
    }

    /**
     * With no conditions added, every item passes; checking stops at the first failing condition.
     */
    public boolean meetsConditions(T item) {
        for (Predicate<T> condition : fConditions) {
            if (!condition.accept(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Storage for DefaultActionProvider Runnable handlers.
     */
    public static class Context<T extends ExplorerTreeItem> {
        /** The item on which the action occurred. */
        private final T fItem;
        /**
         * The component relative to which dialogs should be placed, or null to
         * use the default position.
         */
        private final Component fDialogParent;

        /**
         * Constructor.
         * 
         * @param item
         *            The item on which the action occurred.
         * @param dialogParent
         *            The component relative to which dialogs should be placed,
         *            or null to use the default position.
         */
        Context(T item, Component dialogParent) {
            fItem = item;
            fDialogParent = dialogParent;
        }

        /**
         * @return The item on which the action occurred.
         */
        public T getItem() {
            return fItem;
        }

        /**
         * @return The component relative to which dialogs should be placed, or
         *         null to use the default position.
         */
        public Component getDialogParent() {
            return fDialogParent;
        }
    }
}
