/*
 * Applies file mapper changes to the tree's file items. Every method wraps its tree work in a
 * Runnable passed to MJUtilities.runOnEventDispatchThread. registerFileMapper and
 * unregisterFileMapper walk every file item that has a file and ask the mapper to refresh or
 * remove that item's children. The add, refresh and remove methods find each file item whose file
 * equals the given File. They then add a wrapped node for an object, call update on the item, or
 * remove the child node that unwraps to the object. Objects are matched by identity with ==, not
 * by equals.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeFileMapper;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Wrapper;

import java.io.File;

import javax.swing.tree.TreePath;

public final class FileMapperController
{
    private final ExplorerTree fTree;

    public FileMapperController(final ExplorerTree argTree)
    {
        fTree = argTree;
    }

    /**
     * Finds the first child of argParent that unwraps to exactly argObject, selects it, and starts
     * in-place editing on it.
     */
    public <T> void editFileMappedItem(final Wrapper<T, ExplorerTreeItem> argWrapper,
                                       final T argObject, final ExplorerTreeItem argParent)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for(int i = 0; i < argParent.getChildCount(); i++)
                {
                    final ExplorerTreeItem child = argParent.getChild(i);
                    // The null test skips children that unwrap to null. Identity comparison means
                    // an equal but distinct object does not match.
                    if(argWrapper.unwrap(child) != null && argWrapper.unwrap(child) == argObject)
                    {
                        final TreePath itemPath = ExplorerTreeUtils.getPath(child);
                        fTree.setSelectionPath(itemPath);
                        fTree.startEditingAtPath(itemPath);
                        // Stops after the first match, so only one child is ever selected and
                        // edited.
                        break;
                    }
                }
            }
        });
    }

    public void registerFileMapper(final ExplorerTreeFileMapper argMapper)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // File items without a file are skipped, because the mapper derives children from
                // the item's file.
                for(final FileTreeItem fileItem : ExplorerTreeUtils.getAllFileItems(fTree))
                {
                    if(null != fileItem.getFile())
                    {
                        argMapper.refreshChildren(fileItem);
                    }
                }
            }
        });
    }

    public void unregisterFileMapper(final ExplorerTreeFileMapper argMapper)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for(final FileTreeItem fileItem : ExplorerTreeUtils.getAllFileItems(fTree))
                {
                    if(null != fileItem.getFile())
                    {
                        argMapper.removeChildren(fileItem);
                    }
                }
            }
        });
    }

    /**
     * Adds a child to every file item whose file equals argFile. wrap is called once per match, so
     * a file shown under two nodes gets a child under each.
     */
    public <T> void addFileMappedItem(final ExplorerTreeFileMapper argMapper,
                                      final File argFile,
                                      final Wrapper<T, ExplorerTreeItem> argWrapper,
                                      final T argObject)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for(final FileTreeItem fileItem : ExplorerTreeUtils.getAllFileItems(fTree))
                {
                    if(null != fileItem.getFile() && fileItem.getFile().equals(argFile))
                    {
                        // Each matching item is given the result of wrapping argObject as a new
                        // child.
                        fileItem.addChild(argWrapper.wrap(argObject));
                    }
                }
            }
        });
    }

    public <T> void refreshFileMappedItem(final ExplorerTreeFileMapper argMapper,
                                          final File argFile,
                                          final Wrapper<T, ExplorerTreeItem> argWrapper,
                                          final T argObject)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for(final FileTreeItem fileItem : ExplorerTreeUtils.getAllFileItems(fTree))
                {
                    if(null != fileItem.getFile() && fileItem.getFile().equals(argFile))
                    {
                        for(int i = 0; i < fileItem.getChildCount(); i++)
                        {
                            final ExplorerTreeItem child = fileItem.getChild(i);
                            // update is called on the file item itself, once for each of its
                            // children that unwraps to argObject.
                            if(argWrapper.unwrap(child) == argObject)
                            {
                                fileItem.update();
                            }
                        }
                    }
                }
            }
        });
    }

    public <T> void removeFileMappedItem(final ExplorerTreeFileMapper argMapper,
                                         final File argFile,
                                         final Wrapper<T, ExplorerTreeItem> argWrapper,
                                         final T argObject)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                for(final FileTreeItem fileItem : ExplorerTreeUtils.getAllFileItems(fTree))
                {
                    if(null != fileItem.getFile() && fileItem.getFile().equals(argFile))
                    {
                        for(int i = 0; i < fileItem.getChildCount(); i++)
                        {
                            final ExplorerTreeItem child = fileItem.getChild(i);
                            // A child is removed when its unwrapped value is the same object as
                            // argObject.
                            if(argWrapper.unwrap(child) == argObject)
                            {
                                fileItem.removeChild(child);
                            }
                        }
                    }
                }
            }
        });
    }
}
