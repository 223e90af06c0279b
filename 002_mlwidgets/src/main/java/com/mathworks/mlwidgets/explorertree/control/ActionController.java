/*
 * Connects a tree's mouse input to the action providers held by an extension scope. A double-click
 * on exactly one selected row looks up a default action for that item and dispatches it through
 * invoke. canInvoke, invoke and getDefaultAction each walk the scope's providers in order and stop
 * at the first match, so provider order decides which provider wins.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeActionProvider;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mwswing.MouseUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class ActionController
{
    private final ExplorerTree fTree;
    private final ExplorerTreeExtensionScope fExtensionScope;

    public ActionController(ExplorerTree tree, ExplorerTreeExtensionScope extensionScope)
    {
        fTree = tree;
        fExtensionScope = extensionScope;

        // Route double-click events to the action provider's default action, if any
        fTree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only double-clicks are handled here; single clicks and popup triggers are left
                // to other listeners.
                if (MouseUtils.isDoubleClickEvent(e))
                {
                    final TreePath[] selPaths = fTree.getSelectionPaths();

                    // A null selection or a selection of several rows invokes nothing.
                    if ((selPaths != null) && (selPaths.length == 1))
                    {
                        final ExplorerTreeItem item = (ExplorerTreeItem) selPaths[0].getLastPathComponent();
                        // The default action may be null if no provider supplies one; it is still
                        // passed to invoke, where each provider's accept sees the null.
                        final Object defaultAction = getDefaultAction(item);

                        if (item != null)
                        {
                            invoke(defaultAction, item);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true if an action exists for the specified action and item.
     */
    public boolean canInvoke(Object action, ExplorerTreeItem item)
    {
        // The first provider that accepts decides; with no providers, or none accepting, the
        // result is false.
        for (final ExplorerTreeActionProvider provider : fExtensionScope.getActionProviders())
        {
            if (provider.accept(action, item))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Invokes the action for a given action and item.
     */
    public void invoke(Object action, ExplorerTreeItem item)
    {
        // Only the first accepting provider runs; if none accepts, the call returns silently.
        for (final ExplorerTreeActionProvider provider : fExtensionScope.getActionProviders())
        {
            if (provider.accept(action, item))
            {
                provider.invoke(fTree, action, item);
                return;
            }
        }
    }

    /**
     * Returns the default action invoked for an item.
     */
    public Object getDefaultAction(ExplorerTreeItem item)
    {
        // Providers that return null are skipped, so a later provider can still supply the
        // default; null only when every provider returns null.
        for (final ExplorerTreeActionProvider provider : fExtensionScope.getActionProviders())
        {
            final Object defaultAction = provider.getDefaultAction(item);

            if (defaultAction != null)
            {
                return defaultAction;
            }
        }

        return null;
    }
}
