/*
 * Connects the scope's context menu contributors to the tree in two ways. A popup-trigger mouse
 * event shows a menu built from the currently selected items, and every selection change rebuilds
 * the tree's action map for that selection. The menu context returned by each rebuild is kept and
 * handed back to the next one.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.mlwidgets.explorer.model.actions.DynamicMenuContext;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.mlwidgets.explorer.model.actions.DynamicMenuUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class ContextMenuController
{
    private final ExplorerTree fTree;
    private final ExplorerTreeExtensionScope fExtensionScope;

    /**
     * Result of the last updateActionMap call, passed back in on the next selection change; null
     * until the selection first changes.
     */
    private DynamicMenuContext fPreviousMenuContext;

    public ContextMenuController(ExplorerTree tree, ExplorerTreeExtensionScope extensionScope)
    {
        fTree = tree;
        fExtensionScope = extensionScope;

        fTree.addMouseListener(new PopupListener()
        {
            public void showPopup(MouseEvent e)
            {
                // Only show the menu when the event source is a component
                if (!(e.getSource() instanceof Component)) return;

                // The menu is built from the current selection, with sections ordered by the
                // tree's comparator and an empty section array.
                DynamicMenuUtils.showPopupMenu(
                    fTree,
                    e.getPoint(),
                    fExtensionScope.getContextMenuContributors(),
                    fTree.getSelectedItems(),
                    fTree.getMenuSectionComparator(),
                    new MenuSection[0]);
            }
        });

        fTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // The stored context is replaced on every selection change, so each call receives
                // the context from the one before.
                fPreviousMenuContext = DynamicMenuUtils.updateActionMap(
                    fTree,
                    fPreviousMenuContext,
                    fExtensionScope.getContextMenuContributors(),
                    fTree.getSelectedItems(),
                    new MenuSection[0]);
            }
        });
    }
}
