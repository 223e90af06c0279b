/*
 * Forwards the tree's mouse and key events to item listeners registered in the extension scope.
 * Mouse events go to listeners for the path under the pointer, and key events to listeners for the
 * selected paths. Both kinds are passed to ExplorerTreeUtils.fireItemListeners together with the
 * listener method name and the event type. A press or release over empty space first clears the
 * selection through clearSelectionByUser, then dispatches the event.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Multiplex the firing of mouse and key events on TreeItems.
 *
 */
public final class ItemListenerController
{
    private final ExplorerTreeExtensionScope fExtensionScope;

    public ItemListenerController(final ExplorerTree argTree, final ExplorerTreeExtensionScope argExtensionScope)
    {
        fExtensionScope = argExtensionScope;
        argTree.addMouseListener(new ExtensionMouseListener());
        argTree.addKeyListener(new ExtensionKeyListener());
    }

    /**
     * A null path means the point lies on no row, for example the blank area below the last node.
     */
    private void clearSelectionforMouseEvent(final MouseEvent argEvent)
    {
        // The cast holds because the constructor attaches this listener only to an ExplorerTree.
        final ExplorerTree tree = (ExplorerTree) argEvent.getSource();
        if(tree.getPathForLocation(argEvent.getX(), argEvent.getY()) == null)
        {
            tree.clearSelectionByUser();
        }
    }

    /**
     * Dispatch key events to tree item extensions.
     */
    private class ExtensionKeyListener implements KeyListener
    {
        private void fire(final String argMethod, final KeyEvent argEvent)
        {
            final ExplorerTree tree = (ExplorerTree) argEvent.getSource();
            // The method name must match a KeyListener method that takes a KeyEvent, such as
            // "keyPressed". Item listeners and descendant listeners are both passed, along with
            // every selected path.
            ExplorerTreeUtils.fireItemListeners(argMethod, KeyEvent.class, argEvent, KeyListener.class,
                    fExtensionScope.getItemKeyListeners(), fExtensionScope.getDescendantKeyListeners(), tree.getSelectionPaths());
        }

        public void keyTyped(final KeyEvent argEvent)
        {
            fire("keyTyped", argEvent);
        }

        public void keyPressed(final KeyEvent argEvent)
        {
            fire("keyPressed", argEvent);
        }

        public void keyReleased(final KeyEvent argEvent)
        {
            fire("keyReleased", argEvent);
        }
    }

    /**
     * Dispatch mouse events to tree item extensions.
     */
    private class ExtensionMouseListener implements MouseListener
    {
        private void fire(final String argMethod, final MouseEvent argEvent)
        {
            final ExplorerTree tree = (ExplorerTree) argEvent.getSource();
            // The path under the pointer may be null when the event happens over no row.
            ExplorerTreeUtils.fireItemListeners(argMethod, MouseEvent.class, argEvent, MouseListener.class,
                    fExtensionScope.getItemMouseListeners(), fExtensionScope.getDescendantMouseListeners(), tree.getPathForLocation(argEvent.getX(), argEvent.getY()));
        }

        public void mousePressed(final MouseEvent argEvent)
        {
            // The selection is cleared before dispatch, so item listeners see the updated
            // selection.
            clearSelectionforMouseEvent(argEvent);
            fire("mousePressed", argEvent);
        }

        public void mouseClicked(final MouseEvent argEvent)
        {
            // A click never clears the selection. Only press and release do.
            fire("mouseClicked", argEvent);
        }

        public void mouseReleased(final MouseEvent argEvent)
        {
            clearSelectionforMouseEvent(argEvent);
            fire("mouseReleased", argEvent);
        }

        public void mouseEntered(final MouseEvent argEvent)
        {
            fire("mouseEntered", argEvent);
        }

        public void mouseExited(final MouseEvent argEvent)
        {
            fire("mouseExited", argEvent);
        }
    }
}
