package com.mathworks.mlwidgets.explorer.model.treefs;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Bridges a Swing tree model and a navigation context in both directions: selecting a tree node
 * moves the context, and navigating the context selects and reveals the node in the tree.
 */
public final class TreeModelAdapter {
    private final JTree fTree;
    private final TreeModel fModel;
    private final TreeModelFileSystem fSystem;
    private final NavigationContext fContext;
    private final TreeSelectionListener fSelectionListener;
    private final ExtensionRegistry fExtensions;
    private boolean fReactingToSelection;

    /**
     * Creates a new adapter
     *
     * @param model                The model to browse - may not be null.
     * @param tree                 The tree this model is for - can be null. If its null,
     *                             then the tree selection hooks will not be installed.
     * @param iconFunction         Supplies the icon for a tree path.
     * @param displayNameFunction  Supplies the display name for a location - can be null.
     *
     */
    public TreeModelAdapter(TreeModel model, JTree tree, final Converter<TreePath,Icon> iconFunction, final Converter<FileLocation,String> displayNameFunction) {
        this.fModel = model;
        this.fTree = tree;
        this.fSystem = new TreeModelFileSystem(fModel);
        this.fExtensions = new ExtensionRegistry();
        this.fExtensions.addInfoProvider(new FileInfoProvider() {
            public boolean isApplicable(FileSystemEntry fileSystemEntry) {
                return true;
            }

            public void configureDecorations(FileSystemEntry entry, FileDecorators decorators, FileDecorations decorations) {
                final TreePath path = fSystem.getTreePath(entry.getLocation());
                if (path != null) {
                    decorators.set(CoreFileDecoration.ICON, iconFunction.convert(path));
                }

                if(displayNameFunction != null) {
                    decorators.set(CoreFileDecoration.DISPLAY_NAME, displayNameFunction.convert(entry.getLocation()));
                }
            }
        });

        // Start at the root's location, but prefer the tree's existing selection so the context
        // opens where the user already is.
        FileLocation mruPath = fSystem.getLocationByNode((TreeNode)  fModel.getRoot());
        if (fTree != null && fTree.getSelectionPath() != null) {
            mruPath = fSystem.getLocationByPath(fTree.getSelectionPath());
        }

        try {
            this.fContext = new NavigationContext(fSystem, false, fExtensions, mruPath);
        } catch (InvalidLocationException ex) {
            // The start location is derived from the model itself, so a rejection here means the
            // model and file system disagree; it is rethrown unchecked.
            throw new IllegalStateException(ex);
        }

        if (fTree != null) {
            this.fSelectionListener = new SelectionListener();
            this.fTree.addTreeSelectionListener(fSelectionListener);

            fContext.addNavigationListener(new NavigationListener() {
                public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                    // Skips changes the selection listener itself caused, so a selection does not
                    // feed back into another setSelectionPath call.
                    if (!fReactingToSelection) {
                        final TreePath path = fSystem.getTreePath(newLocation);
                        if (path != null) {
                            // The parent is expanded first so the selected node is actually
                            // visible; a root path has no parent and needs no expansion.
                            if (path.getParentPath() != null) {
                                fTree.expandPath(path.getParentPath());
                            }
                            fTree.setSelectionPath(path);
                        }
                    }
                }

                public void searchStarted(SearchCriteria criteria) {
                    // we don't care...
                }

                public void searchEnded() {
                    // we don't care...
                }
            });
        } else {
            // With no tree there is no listener to remove, so dispose only closes the context's
            // list.
            fSelectionListener = null;
        }
    }

    /**
     * @return  Returns the TreePath of the current location.  This <i>may</i>
     *          be <code>null</code> if the location is not found in the tree.
     */
    public TreePath getCurrentPath() {
        final FileLocation currentLocation = fContext.getLocation();
        return fSystem.getTreePath(currentLocation);
    }

    /**
     * @return  Returns the navigation context used by the tree model.
     */
    public NavigationContext getNavigationContext() {
        return fContext;
    }

    /**
     * @return  Returns the file system the tree model uses.
     */
    public TreeModelFileSystem getSystem() {
        return fSystem;
    }

    /**
     * @return  Returns the extension registry for this adapter. Use it to
     *          configure tweaks and customizations.
     */
    public ExtensionRegistry getExtensions() {
        return fExtensions;
    }

    /**
     * Dispose any resources used by this model.
     */
    public void dispose() {
        // Listener removal and list closing happen on the event dispatch thread, where Swing tree
        // state is touched.
        MJUtilities.runOnEventDispatchThread(new Runnable () {
            public void run() {
                if (fSelectionListener != null) {
                    fTree.removeTreeSelectionListener(fSelectionListener);
                }
                fContext.getList().close();
            }
        });
    }

    private class SelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
            try {
                // The flag stays set while setLocation runs so the navigation listener ignores the
                // change this selection produced.
                fReactingToSelection = true;
                if (fTree.getSelectionPath() != null) {
                    fContext.setLocation(fSystem.getLocationByPath(fTree.getSelectionPath()));
                }
                // The flag is only reset on the normal path; if setLocation throws, it stays true
                // and later navigation changes no longer move the tree selection.
                fReactingToSelection = false;
            } catch (InvalidLocationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
