package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Point;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * This class provides some helpful utility functions used to convert custom actions
 * provided by an ActionDescriptor into Java UI Menu elements and to update Component
 * ActionMap and InputMap components to give access to actions using their corresponding
 * accelerators.
 */
public class DynamicMenuUtils
{
    private DynamicMenuUtils()
    {
        // create via static methods
    }

    /**
     * Create a new popup menu with the given set of menu contributors invoking the
     * MenuDescriptors with the given context.
     *
     * @param argOwner component over which to show popup menu
     * @param argLocation location at which to show the popup menu
     * @param argContributors menu contributors
     * @param argContext context to pass to context-aware ActionDescriptors as they create
     * instances of ActionContainers
     * @param argAllowedSections sections to include in the menu - others will be omitted
     */
    public static <T> void showPopupMenu(
            final JComponent argOwner,
            final Point argLocation,
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final Comparator<MenuSection> argComparator,
            final MenuSection... argAllowedSections)
    {
        // Contributors run and the menu is built on the event dispatch thread, because all of this
        // touches Swing components.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                PopupMenu menu = new PopupMenu();
                Context<T> context = createMenuContext(argContributors, argContext, argComparator, argAllowedSections);
                context.createMenu(menu);
        
                // An empty menu is never shown; it happens when no contributor added anything to
                // an allowed section.
                if (menu.getComponent().getComponentCount() > 0) {
                    // Marks the menu to be cleaned up when it closes, since the menu is freshly
                    // built for each show.
                    menu.getComponent().setCleanupUponClose(true);
                    menu.getComponent().show(argOwner, (int) argLocation.getX(), (int) argLocation.getY());
                }
            }
        });
    }

    /**
     * Create a new popup menu with the given set of menu contributors invoking the
     * MenuDescriptors with the given context.
     *
     * @param argContributors menu contributors
     * @param argContext context to pass to context-aware ActionDescriptors as they create
     * instances of ActionContainers
     * @param argAllowedSections sections to include in the menu - others will be omitted
     */
    public static <T> MJPopupMenu createPopupMenu(
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final Comparator<MenuSection> argComparator,
            final MenuSection... argAllowedSections)
    {
        // Runs on the caller's thread, unlike the other builders, so the caller must already be on
        // the event dispatch thread.
        PopupMenu menu = new PopupMenu();
        Context<T> context = createMenuContext(argContributors, argContext, argComparator, argAllowedSections);
        context.createMenu(menu);
        return menu.getComponent();
    }

    /**
     * Update the menu items of the argument menu. The menu items of argument menu will be removed
     * completely and replaced with the new ones from
     * the argument contributors using the supplied context.
     *
     * @param argMenu menu to update
     */
    public static <T> void updateMenu(
            final MJMenu argMenu,
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final Comparator<MenuSection> argComparator,
            final MenuSection... argAllowedSections)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable(){

            @Override
            public void run()
            {
                // Clears every existing item before rebuilding, so the menu ends up holding only
                // the new contributions.
                argMenu.removeAll();
                Menu menu = new RegularMenu(argMenu);
                Context<T> context = createMenuContext(argContributors, argContext, argComparator, argAllowedSections);
                context.createMenu(menu);
            }});

    }

    /**
     * Update the menu items of the argument JPopupMenu. The menu items of
     * argument menu will be removed completely and replaced with the new ones from
     * the argument contributors using the supplied context.
     *
     * @param argMenu JPopupMenu
     */
    public static <T> void updateMenu(
            final JPopupMenu argMenu,
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final Comparator<MenuSection> argComparator,
            final MenuSection... argAllowedSections)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable(){

            @Override
            public void run()
            {
                argMenu.removeAll();
                Menu menu = new PopupMenu(argMenu);
                Context<T> context = createMenuContext(argContributors, argContext, argComparator, argAllowedSections);
                context.createMenu(menu);
            }});
    }

    /**
     * Create a new menu creation context.
     *
     * @param argContributors menu contributors
     * @param argContext context to pass to context-aware ActionDescriptors as they create
     * instances of ActionContainers
     * @param argAllowedSections sections to include in the menu - others will be omitted
     */
    public static <T> Context<T> createMenuContext(
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final Comparator<MenuSection> argComparator,
            final MenuSection... argAllowedSections)
    {
        Context<T> context = new Context<T>(argContext, argComparator, argAllowedSections);
        for (DynamicMenuContributor<T> contributor : argContributors) {
            contributor.contribute(context);
        }
        return context;
    }

    /**
     * Update ActionMap and InputMap of the argument component to key bindings for the argument previous context
     * and new set of customized TreeExtensions.
     *
     * @param argComponent the component to update
     * @param argPreviousContext the previous menu creation context
     * @param argContributors menu contributors
     * @param argContext context to pass to context-aware ActionDescriptors as they create
     * instances of ActionContainers
     * @param argAllowedSections sections to include in the menu - others will be omitted
     */
    public static <T> DynamicMenuContext<T> updateActionMap(
            final JComponent argComponent,
            final DynamicMenuContext<T> argPreviousContext,
            final List<DynamicMenuContributor<T>> argContributors,
            final T[] argContext,
            final MenuSection... argAllowedSections)
    {
        // The context is built on the calling thread with a null comparator; only the key bindings
        // are applied on the event dispatch thread.
        final DynamicMenuContext<T> newContext = createMenuContext(argContributors, argContext, null, argAllowedSections);

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                // Remove the previous key bindings from the component, if any.
                if (argPreviousContext != null) {
                    final Action[] oldActions = argPreviousContext.getAllActions();
                    for (int i = 0; i < oldActions.length; i++) {
                        final Action action = oldActions[i];
                        final KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                        if (accelerator != null) {
                            // The key must be formed exactly as it was when the binding was added,
                            // index then colon then name, for example "3:Copy". Otherwise the old
                            // entry would not be removed.
                            final String key = i + ":" + action.getValue(Action.NAME);
                            argComponent.getInputMap().remove(accelerator);
                            argComponent.getActionMap().remove(key);
                        }
                    }
                }

                // Add the new key bindings to the component
                final Action[] newActions = newContext.getAllActions();
                // The index prefix keeps the keys unique when two actions share a NAME. It also
                // ties each key to the action's position in getAllActions.
                for (int i = 0; i < newActions.length; i++) {
                    final Action action = newActions[i];
                    final KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                    if (accelerator != null) {
                        final String key = i + ":" + action.getValue(Action.NAME);
                        argComponent.getInputMap().put(accelerator, key);
                        argComponent.getActionMap().put(key, action);
                    }
                }
            }
        });

        // Callers should pass this back as argPreviousContext on the next update so these bindings
        // get removed then.
        return newContext;
    }
}
