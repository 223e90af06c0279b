/*
 * Collects the actions, components and sections that contributors add under MenuSection keys, and
 * exposes the context objects of type T plus every collected action.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.MenuSection;

import java.awt.Component;

import javax.swing.Action;

public interface DynamicMenuContext<T>
{
    void addAction(MenuSection fileTypeGroup, Action action);

    void addSection(MenuSection section);

    void addComponent(MenuSection typeGroup, Component component);

    void addActionIfEnabled(final MenuSection fileTypeGroup, final Action action);

    T[] getContext();

    Action[] getAllActions();
}
