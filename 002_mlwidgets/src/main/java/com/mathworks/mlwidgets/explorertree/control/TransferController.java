/*
 * Connects an explorer tree to the transfer handlers supplied by an extension scope, for
 * drag-and-drop and for calls made through the public start and finish methods. On the source
 * side, each handler is asked which of the selected items it can export, and the handler that can
 * export the most is chosen; its Transferable is then tagged with a transfer type. On the drop
 * side, every drag movement resolves a target item, walking up from the hovered row until some
 * handler accepts, and caches the result in a DropInfo that the drop then uses. Finishing a
 * transfer runs each accepting handler, rebuilds the tree, and restores the tree state merged from
 * before and after the transfer.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferHandler;
import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferType;
import com.mathworks.mlwidgets.explorertree.transfer.TransferDestinationContext;
import com.mathworks.mlwidgets.explorertree.transfer.TransferFinishInfo;
import com.mathworks.mlwidgets.explorertree.transfer.TransferSourceContext;
import com.mathworks.mlwidgets.explorertree.transfer.TransferStartInfo;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TransferController
{
	private final ExplorerTree fTree;

	/**
	 * Handlers are fetched from this scope again on every lookup, so any change in the set of
	 * handlers shows up at the next drag event.
	 */
	private final ExplorerTreeExtensionScope fExtensionScope;
	
	public TransferController(ExplorerTree tree, ExplorerTreeExtensionScope extensionScope)
    {
    	fTree = tree;
    	fExtensionScope = extensionScope;

    	// The drop target is active and accepts only the copy action, even though the drag source
    	// offers copy or move.
    	fTree.setDropTarget(new DropTarget(
    			fTree,
    			DnDConstants.ACTION_COPY,
    			new ExtensionDropListener(),
    			true));
    	// The listener is not stored; its constructor registers it as the gesture recognizer's
    	// listener on the tree.
    	new ExtensionDragListener(tree);
    }
	
	/**
	 * Snapshot of where a drop would land: the accepting item and the handlers that accept the
	 * transferable there. A null item means a background drop, or that no handler accepted.
	 */
	private class DropInfo
	{
		private final ExplorerTreeItem fDropTargetItem;
		private final List<ExplorerTreeTransferHandler> fDropHandlers;

		/**
		 * Empty snapshot with no handlers, so a drop made after the drag has left the tree does
		 * nothing.
		 */
		public DropInfo()
		{
			fDropTargetItem = null;
            fDropHandlers = new Vector<ExplorerTreeTransferHandler>(0);
		}
		
		/**
		 * Example: hovering a file row that no handler accepts, inside a folder that one handler
		 * accepts, ends with the folder as the item and that handler in the list. If the walk
		 * reaches a null parent with no takers, the item is reset to null and the list is empty,
		 * which is different from a background drop.
		 */
		public DropInfo(ExplorerTree tree, TreePath pathToSelect, Transferable transferable)
		{
            ExplorerTreeItem item = null;
            List<ExplorerTreeTransferHandler> handlers;
            if (pathToSelect != null)
            {
                item = (ExplorerTreeItem)pathToSelect.getLastPathComponent();
                handlers = findDropHandlers(tree, item, transferable);
                // Walk up the ancestors until some handler accepts the drop.
                while (handlers.size() == 0 && item != null)
                {
                    handlers = findDropHandlers(tree, item, transferable);
                    if (handlers.size() > 0)
                        break;
                    // The loop stops when getParent yields null, so the tree root is the last
                    // ancestor tried.
                    item = item.getParent();
                }
                if (handlers.size() == 0)
                    item = null;
            }
            else
            {
                // A null path means the cursor is over empty space below or beside the rows, so
                // handlers are asked with a null target item.
                handlers = findBackgroundDropHandlers(tree, transferable);
            }
            fDropTargetItem = item;
            fDropHandlers = handlers;
		}
		
		public ExplorerTreeItem getItem()
		{
			return fDropTargetItem;
		}
		
	    public List<ExplorerTreeTransferHandler> getHandlers()
	    {
	        // Returns a copy, so callers cannot change the cached handler list.
	        return new Vector<ExplorerTreeTransferHandler>(fDropHandlers);
	    }		
	}
	
	private class ExtensionDropListener extends DropTargetAdapter
	{
		/**
		 * Replaced on every dragEnter and dragOver and cleared by dragExit; drop reads whatever
		 * the most recent event left here.
		 */
		private DropInfo fDropInfo;

        public void dragEnter(DropTargetDragEvent dtde)
        {
        	// Entering is handled as a first movement, so the target and the selection are set
        	// right away.
        	dragOver(dtde);
        }

        public void dragOver(DropTargetDragEvent dtde)
        {
        	Transferable transferable = dtde.getTransferable();
        	updateDropInfo((int)dtde.getLocation().getX(), (int)dtde.getLocation().getY(), transferable);
        	
        	if (fDropInfo.getHandlers().size() == 0)
        	{
        		// Stop drops if there are no associated handlers.
        		dtde.rejectDrag();
        	}
        	else
        	{
        		// The accepted action comes from the transfer type carried by the transferable,
        		// with COPY passed as the fallback argument.
        		dtde.acceptDrag(ExplorerTreeUtils.getTransferType(transferable, ExplorerTreeTransferType.COPY).getActionConstant());
        	}
        	if (fDropInfo.getItem() != null)
        	{
        		// Selects the resolved target, which may be an ancestor of the hovered row, so the
        		// user sees where the drop will go. Nothing is selected for a background drop.
        		fTree.setSelectionPath(ExplorerTreeUtils.getPath(fDropInfo.getItem()));
        	}
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent e) {}

        public void dragExit(DropTargetEvent dte)
        {
        	fDropInfo = new DropInfo();
        }
        
        private void updateDropInfo(int x, int y, Transferable transferable)
        {
        	TreePath pathToSelect = fTree.getPathForLocation(x, y);
        	fDropInfo = new DropInfo(fTree, pathToSelect, transferable);
		}

        public void drop(DropTargetDropEvent dtde)
        {
        	// Uses the DropInfo from the last dragOver rather than recomputing it from the drop
        	// location; with no handlers the drop is ignored.
        	if (fDropInfo.getHandlers().size() > 0)
        	{
            	Transferable transferable = dtde.getTransferable();
            	dtde.acceptDrop(ExplorerTreeUtils.getTransferType(transferable,
            								    ExplorerTreeTransferType.COPY).getActionConstant());
            	finishTransfer(transferable, fDropInfo);
        	}
        }
	}
	
	private class ExtensionDragListener extends DragSourceAdapter implements DragGestureListener
	{
		private final ExplorerTree fTree;
		
		public ExtensionDragListener(ExplorerTree tree)
		{
			fTree = tree;
			// Source actions are copy or move, and this object is also passed as the drag source
			// listener in startDrag.
			new DragSource().createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
		}
		
		public void dragGestureRecognized(DragGestureEvent dge)
		{
			// A null type makes createDragTransferable consider every transfer type and use the
			// chosen handler's default.
			Transferable trns = createDragTransferable(fTree, null);
			if (trns != null)
			{
				// The cursor comes from the transfer type that was added to the transferable, and
				// the drag image is anchored at offset (0, 0).
				dge.startDrag(ExplorerTreeUtils.getTransferType(trns, null).getCursor(),
							  MJDragCursorUtilities.getMacImageToDrag(), new Point(0, 0),
							  trns, this);
			}
		}
		
		@Override
		public void dragEnter(DragSourceDragEvent dsde)
		{
			// The cursor tracks the current drop action, so it changes when the user switches
			// between copy and move during the drag.
			dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(dsde.getDropAction()));
		}

		@Override
		public void dragOver(DragSourceDragEvent dsde)
		{
			dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(dsde.getDropAction()));
		}
	}

	/**
	 * Returns every handler in scope order that allows a transfer onto the item; the list is empty
	 * when none does.
	 */
	private List<ExplorerTreeTransferHandler> findDropHandlers(
		ExplorerTree tree,
		ExplorerTreeItem item,
		Transferable input)
    {
        List<ExplorerTreeTransferHandler> handlers = new LinkedList<ExplorerTreeTransferHandler>();
        for (ExplorerTreeTransferHandler handler : fExtensionScope.getTransferHandlers())
        {
            if (canTransferToItem(handler, tree, item, input))
            {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    /**
     * Same as findDropHandlers, but asks about a drop with no target item.
     */
    private List<ExplorerTreeTransferHandler> findBackgroundDropHandlers(
        ExplorerTree tree, Transferable input)
    {
        List<ExplorerTreeTransferHandler> handlers = new LinkedList<ExplorerTreeTransferHandler>();
        for (ExplorerTreeTransferHandler handler : fExtensionScope.getTransferHandlers())
        {
            if (canTransferToBackground(handler, tree, input))
            {
                handlers.add(handler);
            }
        }
        return handlers;
    }

	/**
	 * Returns true as soon as any handler reports at least one transferable item among the current
	 * selection for the given type.
	 */
	private boolean hasDraggableItems(ExplorerTree tree, ExplorerTreeTransferType transferType)
    {
        ExplorerTreeItem[] selectItems = tree.getSelectedItems();
        for (ExplorerTreeTransferHandler handler : fExtensionScope.getTransferHandlers())
        {
            ExplorerTreeItem[] transferableItems = getTransferableItems(
                handler,
                tree,
                transferType,
                selectItems);
            if (transferableItems != null && transferableItems.length > 0)
            {
                return true;
            }
        }
        return false;
    }

	/**
	 * The first handler and type pair is always taken, because transferableItems starts as null.
	 * After that, a pair replaces it only with strictly more items, so ties go to the earlier
	 * handler and type. Example: with three items selected, handler A exporting 2 and B exporting
	 * 3, B wins.
	 */
	private Transferable createDragTransferable(
		ExplorerTree tree,
		ExplorerTreeTransferType transferType)
    {
        // Choose the handler that can transfer the most selected items.
        ExplorerTreeTransferHandler chosenHandler = null;
        ExplorerTreeItem[] transferableItems = null;
		ExplorerTreeTransferType txfrType = transferType;
		
		// If no transferType is specified (as is the case on a drag), all types
		// are considered.
        ExplorerTreeTransferType[] iterTypes = transferType == null ?
        	ExplorerTreeTransferType.values() : new ExplorerTreeTransferType[] { transferType };

		ExplorerTreeItem[] selectedItems = tree.getSelectedItems();
        for (ExplorerTreeTransferHandler handler : fExtensionScope.getTransferHandlers())
        {
			for (ExplorerTreeTransferType type : iterTypes)
			{
				ExplorerTreeItem[] items = getTransferableItems(handler, tree, type, selectedItems);
				if (transferableItems == null || (items != null && items.length > transferableItems.length))
				{
					transferableItems = items;
					chosenHandler = handler;
					if (transferType == null)
					{
						// On a drag the stored type is the handler's default, not the type that
						// was being iterated.
						txfrType = getDefaultSourceTransferType(handler, tree, selectedItems);
					}
				}
			}
        }
        // Returns null when no handler can export any selected item, which leaves
        // dragGestureRecognized without a drag.
        if (chosenHandler != null && transferableItems != null && transferableItems.length > 0)
        {
            return ExplorerTreeUtils.addTransferType(txfrType, createTransferable(chosenHandler, tree, txfrType, transferableItems));
        }
        return null;
    }
	
	/**
	 * Non-drag entry point that checks the current tree selection for the given type.
	 */
	public boolean canStartTransfer(ExplorerTreeTransferType transferType)
	{
		ExplorerTree tree = fTree;
		return hasDraggableItems(tree, transferType);
	}
	
	public Transferable startTransfer(ExplorerTreeTransferType transferType)
	{
		ExplorerTree tree = fTree;
		return createDragTransferable(tree, transferType);
	}
	
	/**
	 * The selected path is the target, resolved with the same ancestor walk that a drag uses.
	 */
	public boolean canFinishTransfer(Transferable transferable)
	{
		return new DropInfo(fTree, fTree.getSelectionPath(), transferable).getHandlers().size() > 0;
	}
	
	public void finishTransfer(Transferable transferable)
	{
		finishTransfer(transferable, new DropInfo(fTree, fTree.getSelectionPath(), transferable));
	}
	
	private void finishTransfer(Transferable transferable, DropInfo dropInfo)
    {
		ExplorerTree tree = fTree;
		// Saved before any handler runs, so the state from before the transfer can be merged back
		// in later.
		ExplorerTreeState treeStateFirst = ExplorerTreeState.save(tree);
		if (dropInfo.getItem() != null)
		{
			// Drop on a tree item.
			for (ExplorerTreeTransferHandler handler : dropInfo.getHandlers())
			{
				// Each handler is checked again just before it runs, so a handler that no longer
				// accepts after an earlier handler changed the tree is skipped.
				if (canTransferToItem(handler, tree, dropInfo.getItem(), transferable))
				{
					transferToItem(
						handler, tree, dropInfo.getItem(), transferable);
				}
			}
		}
		else
		{
			// Drop on empty background.
			for (ExplorerTreeTransferHandler handler : dropInfo.getHandlers())
			{
				if (canTransferToBackground(handler, tree, transferable))
				{
					transferToBackground(handler, tree, transferable);
				}
			}
		}

        // Force a tree structure update by resetting the model, then restore
        // the combined state from before and after the transfer.
        ExplorerTreeState treeStateSecond = ExplorerTreeState.save(tree);
        treeStateFirst = ExplorerTreeState.add(treeStateFirst,treeStateSecond);
        TreeModel treeModel = tree.getModel();
        // JTree.setModel clears the expanded paths and the selection, which is why the merged
        // state is restored afterwards.
        tree.setModel(new DefaultTreeModel(null));
        tree.setModel(treeModel);
        tree.invalidate();
        tree.repaint();
        treeStateFirst.restore();
    }

    /**
     * A handler accepts only when it returns non-null finish info that reports the transfer as
     * allowed; a null targetItem means the background.
     */
    private static boolean canTransferToItem(
        ExplorerTreeTransferHandler handler,
        ExplorerTree tree,
        ExplorerTreeItem targetItem,
        Transferable input)
    {
        TransferFinishInfo transferFinishInfo = handler.getTransferFinishInfo(
            new TransferDestinationContext(tree, targetItem, input));
        return transferFinishInfo != null && transferFinishInfo.isAllowed();
    }

    private static boolean canTransferToBackground(
        ExplorerTreeTransferHandler handler, ExplorerTree tree, Transferable input)
    {
        return canTransferToItem(handler, tree, null, input);
    }

    /**
     * Returns an empty array rather than null when the handler gives no start info or does not
     * support the type.
     */
    private static ExplorerTreeItem[] getTransferableItems(
        ExplorerTreeTransferHandler handler,
        ExplorerTree tree,
        ExplorerTreeTransferType transferType,
        ExplorerTreeItem[] items)
    {
        TransferStartInfo transferStartInfo = handler.getTransferStartInfo(
            new TransferSourceContext(tree, items));
        return transferStartInfo != null && transferStartInfo.supports(transferType) ?
            transferStartInfo.getItems(): new ExplorerTreeItem[0];
    }

	private static ExplorerTreeTransferType getDefaultSourceTransferType(
			ExplorerTreeTransferHandler handler, ExplorerTree tree, ExplorerTreeItem[] items)
	{
		final TransferStartInfo transferStartInfo = handler.getTransferStartInfo(
			new TransferSourceContext(tree, items));
		// Null when the handler gives no start info, and that null is then passed on as the
		// transfer type.
		return transferStartInfo != null ? transferStartInfo.getDefaultType() : null;
	}
	
    private static Transferable createTransferable(
        ExplorerTreeTransferHandler handler,
        ExplorerTree tree,
		ExplorerTreeTransferType transferType,
        ExplorerTreeItem[] items)
    {
        // This context carries the chosen transfer type, unlike the query contexts built in
        // getTransferableItems.
        return handler.startTransfer(
            new TransferSourceContext(tree, transferType, items));
    }

    private static void transferToItem(
        ExplorerTreeTransferHandler handler,
        ExplorerTree tree,
        ExplorerTreeItem targetItem,
        Transferable input)
    {
        handler.finishTransfer(
            new TransferDestinationContext(tree, targetItem, input));
    }

    private static void transferToBackground(
        ExplorerTreeTransferHandler handler, ExplorerTree tree, Transferable input)
    {
        // A background transfer is an item transfer with a null target.
        transferToItem(handler, tree, null, input);
    }
}
