/*
 * Carries a snapshot of tree paths for drag and drop. The constructor copies each path into a
 * plain Object array, root first, replacing each DefaultMutableTreeNode with the string form of
 * its user object. A receiver gets an Object array of these arrays, not TreePath objects.
 */
package com.mathworks.mlwidgets.shortcuts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TransferableTreePathList implements Transferable {
	
	
	//
	// Member Data
	//
	
	
    public static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(TreePath.class, "Tree Path");
    private static final DataFlavor[] FLAVORS = new DataFlavor[] { TREE_PATH_FLAVOR };
    
    /**
     * One inner array per transferred path, in the order given.
     */
    private final Object[][] fPaths;
    
    
    //
    // Public Methods
    //
    
    
    /**
     * @param paths the tree paths to transfer; tree nodes are stored
     *   as the string form of their user objects
     */
    public TransferableTreePathList(TreePath[] paths) {
        fPaths = new Object[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            TreePath path = paths[i];
            
            fPaths[i] = new Object[path.getPathCount()];
            for (int j = 0; j < path.getPathCount(); j++) {
            	Object pathComponent = path.getPathComponent(j);
            	
            	if (pathComponent instanceof DefaultMutableTreeNode) {
            		// A node whose user object is null throws NullPointerException here.
            		fPaths[i][j] = 
            			((DefaultMutableTreeNode) pathComponent).getUserObject().toString();
            	} else {
            		fPaths[i][j] = pathComponent;
            	}
            }
        }
    }


    public synchronized DataFlavor[] getTransferDataFlavors() {
        // A clone, so callers cannot alter the shared array.
        return FLAVORS.clone();
    }


    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Accepts any flavor whose representation class is TreePath, not only TREE_PATH_FLAVOR.
        return flavor.getRepresentationClass() == TreePath.class;
    }


    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            // Each call clones every inner array, so one receiver's edits do not reach later
            // transfers.
            Object[] paths = new Object[fPaths.length];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = fPaths[i].clone();
            }
            return paths;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
