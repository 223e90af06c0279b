package com.mathworks.mlwidgets.explorertree;

import java.awt.Component;

/**
 * Provider of basic explorer tree actions. You may invoke them. However, do not use this
 * interface to persist actions. Many explorer trees may come from a single provider.
 */
public interface ExplorerTreeActionProvider {
    /**
     * Return whether the action with the key can be invoked from the context.
     *
     * @param pKey the key of the action to perform.
     * @param pItem the item to invoke it on.
     *
     * @return whether the action can be invoked or now.
     */
    public boolean accept(Object pKey, ExplorerTreeItem pItem);

    /**
     * Runs the action. You may only run actions that return <code>true</code>
     * from {@link #accept(Object, ExplorerTreeItem)}. Actions may be visible but
     * not accepted state.
     *
     * @param pKey the key of the action to invoke.
     * @param pParent the parent window of this dialog.
     * @param pItem the item to run it on.
     */
    public void invoke(Component pParent, Object pKey, ExplorerTreeItem pItem);

    /**
     * Get the default action key. Do not pass results into {@link #invoke(java.awt.Component, Object, ExplorerTreeItem)}
     * if {@link #accept(Object, ExplorerTreeItem)} returns <code>false</code> for it.
     *
     * @param pItem the item to get default action for.
     * @return the default action key for {@link #invoke(java.awt.Component, Object, ExplorerTreeItem)}.
     */
    public Object getDefaultAction(ExplorerTreeItem pItem);
}
