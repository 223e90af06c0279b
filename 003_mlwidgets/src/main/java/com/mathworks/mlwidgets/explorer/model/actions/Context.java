package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.MenuSection;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;

/**
 * This class provides the context for which the contributions can do their job.
 *
 * It maintains a list of the context items.
 *
 */
public class Context<T> implements DynamicMenuContext<T> {
    /**
     * Collects menu items per section and then builds a menu tree ordered by the comparator.
     */
    private final T[] fContext;
    private final Comparator<MenuSection> fComparator;
    private final Map<MenuSection, List<Object>> fActions;
    private final MenuSection[] fAllowedSections;
    private final List<Action> fAllActions;

    @SuppressWarnings("UnusedDeclaration")
    public Context(T[] argContext, Comparator<MenuSection> argComparator, MenuSection[] argAllowedSections) {
        fContext = argContext;
        fComparator = argComparator;
        fAllowedSections = argAllowedSections;
        fActions = new HashMap<MenuSection, List<Object>>();
        fAllActions = new LinkedList<Action>();
    }

    /**
     * Items keep the order they were added. Every Action is also kept in fAllActions for bulk
     * state updates.
     */
    void add(MenuSection argSection, Object argItem) {
        if (!allowed(argSection)) {
            return;
        }
        List<Object> actions = fActions.get(argSection);
        if (actions == null) {
            actions = new LinkedList<Object>();
            fActions.put(argSection, actions);
        }

        //Cache the action here so that we can do actions
        //like Enabled/Disabled/Selected state updates directly from here.
        if (argItem instanceof Action) {
            fAllActions.add((Action) argItem);
        }

        actions.add(argItem);
    }

    /*@Override*/
    public void addAction(MenuSection argSection, Action argAction) {
        if (!allowed(argSection)) {
            return;
        }
        add(argSection, argAction);
    }

    /*@Override*/
    public void addSection(MenuSection argSection) {
        if (!allowed(argSection)) {
            return;
        }
        // Nested sections are registered as items of their parent section, which is how the tree
        // is formed.
        if (argSection.getParent() == null) {
            //Sections without a parent are ignored
            return;
        }
        add(argSection.getParent(), argSection);
    }

    /*@Override*/
    public void addComponent(MenuSection argSection, Component argComponent) {
        if (!allowed(argSection)) {
            return;
        }
        add(argSection, argComponent);
    }

    /*@Override*/
    public void addActionIfEnabled(MenuSection argSection, Action argAction) {
        if (!allowed(argSection)) {
            return;
        }

        if (argAction.isEnabled()) {
            addAction(argSection, argAction);
        }
    }

    /*@Override*/
    public T[] getContext() {
        // Returns a copy so callers cannot change the stored array.
        return fContext == null ? null : fContext.clone();
    }

    /*@Override*/
    public Action[] getAllActions() {
        return fAllActions.toArray(new Action[fAllActions.size()]);
    }

    /**
     * A null or empty allow-list permits every section.
     */
    boolean allowed(MenuSection argSection) {
        return fAllowedSections == null || fAllowedSections.length == 0 ||
                Arrays.asList(fAllowedSections).contains(argSection);
    }

    @SuppressWarnings("unchecked")
    public void createMenu(Menu argRoot) {
        createMenu(null, argRoot);
    }

    @SuppressWarnings("unchecked")
    public void createMenu(MenuSection argParentSection, Menu argMenu) {
        List<MenuSection> children = getChildrenInOrder(argParentSection);
        for (MenuSection section : children) {
            //This boolean will be used to determine
            //the need for a separator between this section
            // and the next section.
            boolean addSeparator = (argMenu.getCount() > 0);

            if (addSeparator) {
                argMenu.addSeparator();
            }

            int beforeAddCount = argMenu.getCount();

            //Add all items...
            for (Object item : getAllItems(section)) {
                add(item, argMenu);
            }

            int afterAddCount = argMenu.getCount();

            //In a case where nothing was added in this selection, the argument
            //menu check will still pick up a count > 0
            //so, we want to do an additional check to remove the extra separator.
            if ((beforeAddCount == afterAddCount) && addSeparator) {
                // The separator was the last thing added, at index beforeAddCount - 1.
                argMenu.remove(beforeAddCount - 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void add(Object argItem, Menu argMenu) {
        if (argItem instanceof MenuSection) {
            MenuSection childSection = (MenuSection) argItem;

            //Only add sections that allow submenus. Immediately return for any sections that don't
            if (!childSection.isSubMenuAllowed()) {
                return;
            }

            List<Object> subChildren = getAllItems((MenuSection) argItem);
            if (!subChildren.isEmpty()) {
                // A section with one item is inlined into the parent menu unless a submenu is
                // forced.
                if (childSection.isSubMenuAllowed() && (subChildren.size() > 1 || childSection.isSubMenuForced())) {
                    Menu subMenu = new RegularMenu(((MenuSection) argItem).getName());
                    // The submenu takes the same items as the inlined branch below, including
                    // child sections.
                    for (Object item : subChildren) {
                        add(item, subMenu);
                    }
                    argMenu.add(subMenu.getComponent());
                } else {
                    for (Object next : subChildren) {
                        add(next, argMenu);
                    }
                }
            }
        } else {
            argMenu.add(argItem);
        }
    }

    @SuppressWarnings("unchecked")
    public List<MenuSection> getChildrenInOrder(MenuSection argSection) {
        List<MenuSection> result = new Vector<MenuSection>();
        for (MenuSection section : fActions.keySet()) {
            // Compares by reference; parents must be the same instances used as map keys.
            if (section.getParent() == argSection) {
                result.add(section);
            }
        }

        Collections.sort(result, fComparator);

        return result;
    }

    @SuppressWarnings("unchecked")
    public List<Object> getAllItems(MenuSection argSection) {
        List<Object> items = new Vector<Object>();
        // Add items registered with this section
        List<Object> actions = fActions.get(argSection);
        if (actions != null) {
            for (Object item : actions) {
                items.add(item);
            }
        }
        // Add children sections
        for (MenuSection section : getChildrenInOrder(argSection)) {
            // Ensure items registered with this section don't become sections as well
            if (items.indexOf(section) < 0) {
                items.add(section);
            }
        }
        return items;
    }
}
