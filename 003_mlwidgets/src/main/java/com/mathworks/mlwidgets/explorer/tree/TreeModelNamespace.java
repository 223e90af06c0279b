package com.mathworks.mlwidgets.explorer.tree;

import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.explorer.model.DocumentNamespace;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Simplistic DocumentNamespace implementation backed by an existing TreeModel.
 * All nodes of the TreeModel are translated into
 * {@link TreeModelLocation} objects. This class doesn't provide any way to
 * refer to a TreeModelLocation by a string.
 */
public final class TreeModelNamespace implements DocumentNamespace {
    private final TreeModel fModel;
    private final Converter<TreePath, String> fNameFunction;
    private final Converter<TreePath, Icon> fIconFunction;
    private final Predicate<TreePath> fLocationFilter;
    private final Predicate<TreePath> fDocumentFilter;

    /**
     * Constructs a new instance.
     *
     * @param model Not null.
     * @param nameFunction Returns the name for a particular TreePath.  May return
     *                     null. Not null.
     * @param iconFunction Returns the icon for a particular TreePath.  May return
     *                     null. Not null.
     * @param locationFilter Selects tree paths which should serve as locations.
     * @param documentFilter Selects tree paths which should serve as documents.
     */
    public TreeModelNamespace(final TreeModel model,
                              final Converter<TreePath, String> nameFunction,
                              final Converter<TreePath, Icon> iconFunction,
                              final Predicate<TreePath> locationFilter,
                              final Predicate<TreePath> documentFilter) {
        fModel = model;
        fNameFunction = nameFunction;
        fIconFunction = iconFunction;
        fLocationFilter = locationFilter;
        fDocumentFilter = documentFilter;
    }

    /**
     * Gets the tree model associated with this namespace.
     *
     * @return model, Not null.
     */
    public TreeModel getModel() {
        return fModel;
    }

    /**
     * Determines if a given tree path should serve as a location.
     */
    public boolean isDocumentLocation(final TreePath path) {
        return fLocationFilter.accept(path);
    }

    public boolean isDocument(final TreePath path) {
        return fDocumentFilter.accept(path);
    }

    public String getName(final TreePath treePath) {
        return fNameFunction.convert(treePath);
    }

    public Icon getIcon(final TreePath treePath) {
        return fIconFunction.convert(treePath);
    }

    /**
     * Locations here cannot be named by string; getLocationByPath(String) always throws.
     */
    public boolean hasUniquePathStrings() {
        return false;
    }

    /**
     * Not supported.
     */
    public DocumentLocation getLocationByPath(final String path)
            throws InvalidLocationException {
        throw new UnsupportedOperationException();
    }

    public TreeModelLocation getLocationByNode(final TreeNode node) {
        return getLocationByPath(TreeUtils.nodeToPath(node));
    }

    /**
     * Builds the parent chain by recursing up to the root path, which has a count of 1 and gets a
     * null parent. For example, a path of depth 3 creates three new locations. Name and icon are
     * computed at creation, so they do not follow later model changes.
     */
    public TreeModelLocation getLocationByPath(final TreePath path) {
        return new TreeModelLocation((path.getPathCount() == 1)
                                         ? null
                                         : getLocationByPath(path.getParentPath()),
                                     path,
                                     fIconFunction.convert(path),
                                     fNameFunction.convert(path));
    }

    public DocumentListing openListing(final DocumentLocation location,
                                       final boolean live)
            throws InvalidLocationException {
        // Rejecting calls off the EDT here lets the listing assume that all of its model reads
        // happen on the EDT.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("TreeModelDocumentAdapter must " +
                                            "be used on the EDT.");
        }

        // Only TreeModelLocation values are checked; any other location type passes both checks
        // and produces a listing whose children and documents calls fail on the cast.
        if (location instanceof TreeModelLocation &&
            !TreeUtils.pathExists(fModel, ((TreeModelLocation) location).getTreePath())) {
            throw new InvalidLocationException(location.getPath(), "Path does not exist in the tree");
        }

        // This keeps every listing rooted at a path the location filter accepts, matching the
        // filter used for its children.
        if (location instanceof TreeModelLocation &&
            !isDocumentLocation(((TreeModelLocation) location).getTreePath())) {
              throw new InvalidLocationException(location.getPath(), "Location not accepted by navigate predicate");
        }

        return new TreeModelListing(this,
                                    location,
                                    live);
    }

    /**
     * Not supported -- searching not applicable to this
     * {@link com.mathworks.mlwidgets.explorer.model.DocumentNamespace}.
     *
     * @param location Starting location to use as basis for search.
     * @param criteria Criteria to be used to match any documents.
     * @param live true if the open call should remain active and
     * update the results as the DocumentNamespace responds to changes in the
     * underlying source.
     * @return Not supported.
     */
    public SearchResults openSearch(final DocumentLocation location,
                                    final SearchCriteria criteria,
                                    final boolean live)
            throws InvalidLocationException {
        throw new UnsupportedOperationException();
    }
}
