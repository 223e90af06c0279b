/*
 * Lists the children of one node of a Swing TreeModel as file-system entries for the tree-backed
 * file system. The constructor keeps the tree path resolved for the list's location, which is null
 * when the location is not in the model. readFilesAndFolders walks that node's children in model
 * order and builds each child's location from its encoded name under the parent. It passes each
 * entry to the receiver until the receiver declines more, then signals finished.
 */
package com.mathworks.mlwidgets.explorer.model.treefs;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class TreeModelFileList extends AbstractFileList {
    private final TreeModelFileSystem fSystem;
    private final TreeModel fModel;
    private final TreePath fPath;

    TreeModelFileList(final TreeModelFileSystem system, final TreeModel model, final TreePath path, final FileLocation location) throws IOException{
        super(system, location);
        this.fSystem = system;
        this.fModel = model;
        this.fPath = path;
    }

    @Override
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        // A null path means the location was not found in the model, so the list reports itself
        // empty.
        if (fPath == null) {
            receiver.finished();
            return;
        }

        final Object parent = fPath.getLastPathComponent();
        final FileLocation parentLocation = fSystem.getLocationByPath(fPath);
        final int count = fModel.getChildCount(parent);
        for (int i = 0; i < count; ++i) {
            final Object child = fModel.getChild(parent, i);

            // The name is URL-encoded, so a node string containing the separator stays one
            // component. getEntry throws IllegalStateException off the EDT, so this loop must run
            // there. A false return from receive stops the walk early.
            boolean done = !receiver.receive(fSystem.getEntry(new FileLocation(parentLocation, fSystem
                    .encodeName(child.toString()))));
            if (done) {
                break;
            }
        }
        receiver.finished();
    }
}
