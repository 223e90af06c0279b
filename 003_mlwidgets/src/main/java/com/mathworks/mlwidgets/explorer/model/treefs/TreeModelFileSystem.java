package com.mathworks.mlwidgets.explorer.model.treefs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.DefaultRecursiveSearchList;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A simple file system model that is backed by a Swing TreeModel
 * implementation. Nodes in the underlying tree are looked up in
 * their original order, and have their string representations used
 * as names. This file system is read-only.
 */
public final class TreeModelFileSystem implements FileSystem {
    private final TreeModel fModel;

    TreeModelFileSystem(TreeModel model) {
        this.fModel = model;
    }

    /**
     * @return  Returns the model this file system is wrapping.
     */
    public TreeModel getModel() {
        return fModel;
    }

    /**
     * Retrieves a FileLocation for the node in the tree model.
     *
     * @param node     The node to get a location for - may not be null.
     * @return         The location for the given node.
     */
    public FileLocation getLocationByNode(TreeNode node) {
        // Builds the path from the tree root down to the node, then maps it like any other path.
        return getLocationByPath(TreeUtils.nodeToPath(node));
    }

    /**
     * Retrieves a FileLocation for the path to a node in the tree model.
     *
     * @param path     The path to an arbitrary node in the tree model. May not be null.
     * @return         The location for the given path.
     */
    public FileLocation getLocationByPath(TreePath path) {
        final StringBuilder builder = new StringBuilder();
        for (int c = 0; c < path.getPathCount(); ++c) {
            // Every component, including the root, is URL-encoded so separators or other special
            // characters in node text cannot split a component. For example a node "a/b" becomes
            // "a%2Fb".
            builder.append(encodeName(path.getPathComponent(c).toString()));
            if (c < path.getPathCount() - 1) {
                builder.append(File.separator);
            }
        }
        return new FileLocation(builder.toString());
    }

    /**
     * Retrieves a tree path to the given location.
     *
     * @param location    The location for which the path should be returned.
     *                    May not be null.
     * @return            The path to the given location, or null if it doesn't
     *                    contain a location that's found in the model.
     */
    public TreePath getTreePath(FileLocation location) {
        // The file system root maps directly to the model root.
        if (location.equals(FileLocation.ROOT)) {
            return new TreePath(fModel.getRoot());
        }

        // Walking getParent yields names leaf-first; the stack turns them back into root-first
        // order.
        final Stack<String> components = new Stack<String>();

        FileLocation current = location;
        while (current != null) {
            if (!current.equals(FileLocation.ROOT)) {
                components.push(decodeName(current.getName()));
            }
            current = current.getParent();
        }

        Object[] nodes = new Object[components.size()];
        for (int i = 0; i < nodes.length; ++i) {
            final String name = components.pop();
            // If the first name is not the root's text, the location omits the root node. The
            // array is regrown by one to put the model root first, and the name is pushed back to
            // be matched as a child of the root on the next step.
            if (i == 0 && !fModel.getRoot().toString().equals(name)) {
                nodes = new Object[components.size() + 2];
                nodes[0] = fModel.getRoot();
                components.push(name);
            } else {
                if (i > 0) {
                    // Each name must match a child's toString exactly; duplicate names resolve to
                    // the first matching child.
                    nodes[i] = findNode(nodes[i - 1], name);
                } else {
                    nodes[i] = fModel.getRoot();
                }
                if (nodes[i] == null) {
                    // If the full path cannot be found,
                    // return null
                    return null;
                }
            }
        }

        return new TreePath(nodes);
    }

    private Object findNode(Object parent, String name) {
        final int childCount = fModel.getChildCount(parent);
        for (int i = 0; i < childCount; ++i) {
            final Object child = fModel.getChild(parent, i);
            // Uses the raw toString, which is compared against decoded names, so no encoding is
            // applied here.
            if (child.toString().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        // Tree models are only read on the event dispatch thread, so calls from other threads are
        // rejected outright.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This method must be used on the EDT.");
        }

        if (location.equals(FileLocation.ROOT)) {
            return FileSystemEntryFactory.createBasicFileSystemEntry(this, location, false, true, 0, 0, 0, true);
        }
        // A location missing from the model still yields an entry, marked as not existing, instead
        // of an exception.
        if (getTreePath(location) == null) {
            return FileSystemEntryFactory.createBasicFileSystemEntry(this, location, false, false, 0, 0, 0, false);
        } else {
            return FileSystemEntryFactory.createBasicFileSystemEntry(this, location, false, true, 0, 0, 0, true);
        }
    }

    public InputStream getInputStream(FileLocation location) throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean exists(FileLocation location) {
        return getTreePath(location) != null;
    }

    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return entry;
    }

    public FileList getList(FileLocation location) throws IOException {
        // The path may be null for an unknown location; the list then reads as empty.
        return new TreeModelFileList(this, fModel, getTreePath(location), location);
    }

    public FileList search(final FileLocation directory, final SearchCriteria searchCriteria,
                           final Predicate<FileSystemEntry> searchFilter) throws IOException {
        return new DefaultRecursiveSearchList(this, directory, searchCriteria, searchFilter);
    }

    public boolean isReadOnly(FileLocation location) {
        return true;
    }

    public FileSystemTransaction createTransaction() throws IOException {
        throw new UnsupportedOperationException();
    }

    public String encodeName(String name) {
        try {
            // Encoding and decoding must stay symmetric; getTreePath relies on decodeName exactly
            // reversing encodeName.
            return URLEncoder.encode(name, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decodeName(String name) {
        try {
            return URLDecoder.decode(name, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
