package com.mathworks.mlwidgets.explorertree;

import javax.swing.tree.TreeModel;

/**
 * Context for the {@link ExplorerTreeDaemon} to operate within. This
 * will allow access to the passed {@link ExplorerTree} and methods within
 * to help refresh the tree.
 */
public class ExplorerTreeDaemonContext {
    private final ExplorerTree fTree;

    /**
     * Construct an ExplorerTreeDaemonContext for the provided {@link ExplorerTree}.
     *
     * @param pTree the tree to execute on.
     */
    public ExplorerTreeDaemonContext(final ExplorerTree pTree) {
        fTree = pTree;
    }

    /**
     * Retrieve the tree attached to this context.
     *
     * @return the tree to run on.
     */
    public ExplorerTree getTree() {
        return fTree;
    }

    /**
     * Refresh the tree by saving the state, resetting the model and restoring
     * the saved state.
     */
    public void refreshTree() {
        // The state is captured before the model is detached, while the rows still exist to save.
        final ExplorerTreeState state = ExplorerTreeState.save(fTree);
        final TreeModel model = fTree.getModel();
        // Setting null and then the same model forces the tree to rebuild all rows; setting the
        // same model object alone may not rebuild anything.
        fTree.setModel(null);
        fTree.revalidate();
        fTree.setModel(model);
        state.restore();
        fTree.revalidate();
        fTree.repaint();
    }
}
