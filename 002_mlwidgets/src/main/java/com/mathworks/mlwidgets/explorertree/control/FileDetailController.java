/*
 * Attaches detail nodes from FileDetailProviders to file items as directories in the tree are
 * expanded. When a directory is about to expand, each immediate non-directory child that has no
 * context yet gets an UndoableFileDetailContext. Every provider adds its nodes to that context.
 * The nodes are then committed as children of the file item, or the context is discarded if no
 * provider added any. The file mappers are then asked to refresh that item's children. Contexts
 * are kept per file item so that refresh can undo every added node and dispose each extensions
 * branch, then reset the providers so the next expansion applies them again.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeFileMapper;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.FileDetailContext;
import com.mathworks.mlwidgets.explorertree.FileDetailProvider;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Maintain a collection of FileDetailProviders as a File tree is expanded.
 *
 */
public final class FileDetailController
{
    private final ExplorerTree fTree;
    private final ExplorerTreeExtensionScope fExtensionScope;
    /**
     * Holds one context per processed file item. An entry blocks reprocessing of that file until
     * refresh or removeFileDetails drops it.
     */
    private final Map<FileTreeItem,UndoableFileDetailContext> fFileDetailContexts;

    public FileDetailController(final ExplorerTree argTree, final ExplorerTreeExtensionScope argExtensionScope)
    {
        fTree = argTree;
        fExtensionScope = argExtensionScope;
        fFileDetailContexts = new HashMap<FileTreeItem, UndoableFileDetailContext> ();

        // Manage the invocation of FileDetailProviders as the user browses
        fTree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            // Details are only ever added here. A collapse passes false, which leaves existing
            // details in place.
            private void process(final boolean argAdd, final TreeExpansionEvent argEvent)
            {
                final Object component = argEvent.getPath().getLastPathComponent();
                // Only the immediate children of the expanding directory are examined. Deeper
                // descendants are handled when their own directories expand.
                if(null != component && component instanceof FileTreeItem && ((FileTreeItem) component).isDirectory())
                {
                    final FileTreeItem directory = (FileTreeItem) component;
                    for(int i = 0; i < directory.getChildCount(); i++)
                    {
                        final ExplorerTreeItem child = directory.getChild(i);
                        if(child instanceof FileTreeItem && !((FileTreeItem) child).isDirectory())
                        {
                            // Add FileDetailProvider extensions when the user expands a directory,
                            // but only for files that have no details yet.
                            final FileTreeItem fileItem = (FileTreeItem) child;
                            if(argAdd && null == fFileDetailContexts.get(fileItem))
                            {
                                addFileDetails(fileItem);
                            }
                        }
                    }
                }
            }

            public void treeWillExpand(final TreeExpansionEvent argEvent) throws ExpandVetoException
            {
                process(true, argEvent);
            }

            public void treeWillCollapse(final TreeExpansionEvent argEvent) throws ExpandVetoException
            {
                process(false, argEvent);
            }
        });
    }

    /**
     * Undo all details added so far by the FileDetailProviders and reset the
     * FileDetailProviders so that they can be invoked again.
     */
    public void refresh()
    {
        // Each context is undone before the map is cleared. After clearing, nothing refers to
        // those contexts, so their nodes could no longer be removed.
        synchronized(fFileDetailContexts)
        {
            for(final UndoableFileDetailContext ctx : fFileDetailContexts.values())
            {
                ctx.undo();
            }

            fFileDetailContexts.clear();
        }

        // The providers are reset only after all contexts are gone, so the next expansion starts
        // from an empty map.
        if(null != fExtensionScope)
        {
            for(final FileDetailProvider provider : fExtensionScope.getFileDetailProviders())
            {
                provider.reset();
            }
        }
    }

    /**
     * Apply all the FileDetailProviders to the given file item.
     */
    private void addFileDetails(final FileTreeItem argFileItem)
    {
        synchronized(fFileDetailContexts)
        {
            // Constructing the context already creates and attaches an extensions branch, before
            // any provider runs.
            final UndoableFileDetailContext ctx = new UndoableFileDetailContext(argFileItem);
            fFileDetailContexts.put(argFileItem, ctx);
            for(final FileDetailProvider detailProvider : fExtensionScope.getFileDetailProviders())
            {
                detailProvider.addDetails(ctx);
            }

            // If, for example, two providers each add zero nodes, the context is removed and
            // undone, which disposes its branch. The file then has no entry and is tried again the
            // next time its directory expands.
            if(ctx.getItemCount() > 0)
            {
                ctx.commitChanges();
            }
            else
            {
                removeFileDetails(argFileItem);
            }

            // The mappers are refreshed whether or not any details were committed.
            for(final ExplorerTreeFileMapper mapper : fExtensionScope.getFileMappers())
            {
                mapper.refreshChildren(argFileItem);
            }
        }
    }

    /**
     * Remove all extensions created by FileDetailProviders for the given node.
     */
    private void removeFileDetails(final FileTreeItem argFileItem)
    {
        // This method takes no lock itself. Its only caller here is addFileDetails, which already
        // holds the lock on fFileDetailContexts.
        final UndoableFileDetailContext context = fFileDetailContexts.remove(argFileItem);
        if(null != context)
        {
            context.undo();
        }
    }

    /**
     * Collect details for a FileTreeItem and then add them all at once to the description of the
     * item.
     */
    private class UndoableFileDetailContext implements FileDetailContext
    {
        private final FileTreeItem fParent;
        /**
         * Records every detail node in the order it was added, so undo can remove exactly these
         * nodes from the file item.
         */
        private final List<ExplorerTreeItem> fItems;
        private final ExplorerTreeExtensions fExtensions;
        /**
         * False while nodes are only being collected. After commitChanges it is true, and later
         * nodes go straight into the tree.
         */
        private boolean fCommitted;

        /**
         * Creates a fresh extensions branch for this file and adds it under the tree's extensions,
         * so undo can dispose everything the providers put there.
         */
        public UndoableFileDetailContext(final FileTreeItem argFileItem)
        {
            fParent = argFileItem;
            fItems = new LinkedList<ExplorerTreeItem>();
            fExtensions = fTree.createExtensionsBranch();
            fTree.getExtensions().addChild(fExtensions);
        }

		public FileTreeItem getFileItem()
		{
			return fParent;
		}
        
        public File getFile()
        {
            return fParent.getFile();
        }

        /**
         * Before commit the node is only buffered. After commit it is both recorded and added at
         * once, so undo still removes it.
         */
        public void addDetailNode(final ExplorerTreeItem argItem)
        {
            fItems.add(argItem);
            if(fCommitted)
            {
                fParent.addChild(argItem);
            }
        }

        public ExplorerTreeExtensions getExtensions()
        {
            return fExtensions;
        }

        void undo()
        {
            // Removes every recorded node, including nodes that were never committed to the file
            // item.
            fParent.removeChildren(fItems.toArray(new ExplorerTreeItem[fItems.size()]));
            fExtensions.disposeSubtree();
        }

        void commitChanges()
        {
            // All buffered nodes are added in a single call rather than one by one.
            fParent.addChildren(fItems.toArray(new ExplorerTreeItem[fItems.size()]));
            fCommitted = true;
        }

        int getItemCount()
        {
            return fItems.size();
        }
    }
}
