/*
 * Holds one action's settings: an enabled check, toolbar and context-menu visibility checks, its
 * context menu section, toolbar icon, key binding id and a bind-to-all-components flag. All three
 * checks start out always true, so a new instance is enabled but appears on the toolbar only once
 * an icon is set and in the context menu only once a section is set. The visibility setters wrap
 * the given predicate, and the wrapper reads the icon or section when queried, so setting them
 * before or after the predicate gives the same result.
 */
package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.util.Predicate;

import javax.swing.Icon;

final class ActionProperties {
    ActionProperties() {
        // One always-true predicate is the default for the enabled, toolbar and context-menu
        // checks.
        final Predicate<ActionInput> alwaysTrue = new Predicate<ActionInput>() {
            public boolean accept(final ActionInput o) {
                return true;
            }
        };

        setEnabled(alwaysTrue);
        setToolbarVisible(alwaysTrue);
        setContextMenuVisible(alwaysTrue);
    }

    public void setEnabled(final Predicate<ActionInput> enabled) {
        fEnabled = enabled;
    }

    public boolean isEnabled(final ActionInput input) {
        return fEnabled.accept(input);
    }

    public void setToolbarVisible(final Predicate<ActionInput> toolbarVisible) {
        fToolbarVisible = new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                // The icon is read each time accept runs; while it is null the action stays off
                // the toolbar, and the caller's predicate is not evaluated.
                return fIcon != null && toolbarVisible.accept(actionInput);
            }
        };
    }

    public boolean isToolbarVisible(final ActionInput input) {
        return fToolbarVisible.accept(input);
    }

    public void setContextMenuVisible(final Predicate<ActionInput> contextMenuVisible) {
        fContextMenuVisible = new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                // The section is read at query time; with no section set the action is hidden from
                // the context menu, and the caller's predicate is not called.
                return fSection != null && contextMenuVisible.accept(actionInput);
            }
        };
    }

    public boolean isContextMenuVisible(final ActionInput input) {
        return fContextMenuVisible.accept(input);
    }

    public void setContextMenuSection(final ContextMenuSections section) {
        fSection = section;
    }

    public ContextMenuSections getContextMenuSection() {
        return fSection;
    }

    public void setToolbarIcon(final Icon icon) {
        fIcon = icon;
    }

    public Icon getToolbarIcon() {
        return fIcon;
    }

    public void setKeyBindingId(String id) {
        fKeyBindingId = id;
    }

    public String getKeyBindingId() {
        return fKeyBindingId;
    }

    public void setBoundToAllComponents(boolean bind) {
        fBindToAllComponents = bind;
    }

    public boolean isBoundToAllComponents() {
        return fBindToAllComponents;
    }

    private Predicate<ActionInput> fEnabled;
    private Predicate<ActionInput> fToolbarVisible;
    private Predicate<ActionInput> fContextMenuVisible;
    private String fKeyBindingId;
    private ContextMenuSections fSection;
    private Icon fIcon;
    private boolean fBindToAllComponents;
}
