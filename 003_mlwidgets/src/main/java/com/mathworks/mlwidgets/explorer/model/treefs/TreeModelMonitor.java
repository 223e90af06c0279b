/*
 * Watches a Swing tree model and refreshes the file list bound to one tree path when the model
 * reports a change that concerns that path. The listener is added only in activate, after the list
 * is stored, so events never see it unset. Deactivate detaches the listener but keeps the list.
 * testAndResetChangeFlag always answers false, so updates arrive only through model events.
 */
package com.mathworks.mlwidgets.explorer.model.treefs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.mlwidgets.explorer.model.genericfs.FileListMonitor;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Provides support for automatic updates of tree file list entries if their
 * corresponding nodes on the JTree are updated.
 */
final class TreeModelMonitor implements FileListMonitor
{
    private final TreeModel fModel;
    private final TreePath fPath;
    private final ModelListener fListener;
    private FileList fList;

    TreeModelMonitor(TreeModel model, TreePath path)
    {
        fModel = model;
        fPath = path;
        fListener = new ModelListener();
    }

    public void activate(FileList list)
    {
        fList = list;
        fModel.addTreeModelListener(fListener);
    }

    public void deactivate()
    {
        fModel.removeTreeModelListener(fListener);
    }

    public boolean testAndResetChangeFlag()
    {
        return false;
    }

    private class ModelListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent treeModelEvent)
        {
            fireIfApplicable(treeModelEvent);
        }

        public void treeNodesInserted(TreeModelEvent treeModelEvent)
        {
            fireIfApplicable(treeModelEvent);
        }

        public void treeNodesRemoved(TreeModelEvent treeModelEvent)
        {
            fireIfApplicable(treeModelEvent);
        }

        public void treeStructureChanged(TreeModelEvent treeModelEvent)
        {
            // A structure change refreshes whatever its path, since it can reshape the nodes under
            // fPath.
            fire();
        }

        private void fireIfApplicable(TreeModelEvent treeModelEvent)
        {
            // Only events with no path, or whose parent path equals fPath, trigger a refresh;
            // changes under other nodes are ignored.
            if (treeModelEvent.getTreePath() == null || treeModelEvent.getTreePath().equals(fPath)) {
                fire();
            }
        }

        private void fire()
        {
            fList.refresh();
        }
    }
}
