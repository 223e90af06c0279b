/*
 * Captures which rows of an explorer tree are selected and expanded, and puts them back later,
 * either from saved TreePath arrays or from a text form built from item labels. A snapshot is
 * taken on the event dispatch thread by visiting every item from the root, and several snapshots
 * can be merged by union. Restoring hands both lists to a RestoreJob, which applies every path it
 * can already match in the current tree and drops it from its lists. If paths remain, the job goes
 * to the tree's scheduleRestore for later passes, and it reports done once nothing remains or ten
 * seconds have passed.
 */
package com.mathworks.mlwidgets.explorertree;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.Visitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A class for saving and restoring a tree's state.
 */
public class ExplorerTreeState {
    /**
     * Tree the paths were taken from; restore() applies them back to this same tree.
     */
    private final ExplorerTree fTree;
    /**
     * Never null: the snapshot constructor stores an empty array when the tree has no selection.
     */
    private final TreePath [] fSelectedPaths;
    private final TreePath [] fExpandedPaths;
    /**
     * Milliseconds a RestoreJob keeps retrying, counted from its first continueRestoring call;
     * after that it reports finished even with unmatched paths left.
     */
    private static final long RESTORE_TIMEOUT = 10000;

    /**
     * Add the given states to produce a new one.
     */
    static public ExplorerTreeState add(ExplorerTreeState ...states) {
        // The result's tree is taken from the states, so at least one is required.
        if (states.length == 0) {
            throw new IllegalArgumentException("You must pass at least one state");
        }
        // Sets merge duplicates by TreePath equality, so selections {A,B} and {B,C} combine to
        // {A,B,C}; the original array order is not kept.
        Set<TreePath> selected = new HashSet<TreePath>();
        Set<TreePath> expanded = new HashSet<TreePath>();
        ExplorerTree tree = null;
        for (ExplorerTreeState state : states) {
            selected.addAll(Arrays.asList(state.fSelectedPaths));
            expanded.addAll(Arrays.asList(state.fExpandedPaths));
            // All states are assumed to share one tree; the last state's tree is the one that is
            // used.
            tree = state.fTree;
        }
        return new ExplorerTreeState(tree, selected, expanded);
    }

    /**
     * This method may be called from any thread.
     */
    static public ExplorerTreeState save(final ExplorerTree argTree) {
        // An atomic reference lets the anonymous Runnable publish its result back to the calling
        // thread.
        final AtomicReference<ExplorerTreeState> result = new AtomicReference<ExplorerTreeState>();
        // On the event dispatch thread the snapshot is built directly. Elsewhere it is queued, and
        // the caller yields in a loop until the Runnable has stored it, so save only returns once
        // the snapshot exists.
        if (SwingUtilities.isEventDispatchThread()) {
            result.set(new ExplorerTreeState(argTree));
        } else {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        result.set(new ExplorerTreeState(argTree));
                    }
                }
            );
            while (result.get() == null) {
                Thread.yield();
            }
        }
        return result.get();
    }

    /**
     * Used by add; array order follows the collections' iteration order.
     */
    private ExplorerTreeState(ExplorerTree tree, Collection<TreePath> selected, Collection<TreePath> expanded) {
        fTree = tree;
        fSelectedPaths = selected.toArray(new TreePath[selected.size()]);
        fExpandedPaths = expanded.toArray(new TreePath[expanded.size()]);
    }

    /**
     * This method must only be called from the event dispatch thread.
     */
    private ExplorerTreeState(final ExplorerTree argTree) {
        fTree = argTree;
        final TreePath [] selectionPaths = argTree.getSelectionPaths();
        // A null selection becomes an empty array so that add, restore and writePaths can iterate
        // without a check.
        if (selectionPaths == null) {
            fSelectedPaths = new TreePath[0];
        } else {
            fSelectedPaths = selectionPaths;
        }

        final List<TreePath> expandedPaths = new LinkedList<TreePath>();
        // Visits every item under the root and records the path of each one the tree reports as
        // expanded, in visit order.
        TreeUtils.visit(ExplorerTreeUtils.toTree(argTree.getRootItem()), new Visitor<ExplorerTreeItem>() {
            public void visit(ExplorerTreeItem item) {
                TreePath itemPath = ExplorerTreeUtils.getPath(item);
                if (argTree.isExpanded(itemPath)) {
                    expandedPaths.add(itemPath);
                }
            }
        });

        fExpandedPaths = expandedPaths.toArray(new TreePath[expandedPaths.size()]);
    }

    /**
     * Restore what can be restored now and schedule the rest.
     */
    public void restore() {
        // The first pass runs at once. The job is scheduled only if continueRestoring returns
        // false, meaning paths are still unmatched and the timeout has not passed.
        RestoreJob job = RestoreJob.createFromPaths(fTree, new Vector<TreePath>(Arrays.asList(fExpandedPaths)), new Vector<TreePath>(Arrays.asList(fSelectedPaths)));
        if (!job.continueRestoring()) {
            fTree.scheduleRestore(job);
        }
    }

    /**
     * This method may be called from any thread.
     */
    static public void restoreFromString(final ExplorerTree argTree, final String argString) {
        // Runs on the event dispatch thread because continueRestoring throws anywhere else.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                BufferedReader reader = new BufferedReader(new StringReader(argString));

                // The order matters: the expanded block comes before the selected block, matching
                // the order encodePersistentString writes them.
                List<String> expandedStrings = readPaths(reader);
                List<String> selectedStrings = readPaths(reader);

                RestoreJob job = RestoreJob.createFromStrings(argTree, expandedStrings, selectedStrings);
                if (!job.continueRestoring()) {
                    argTree.scheduleRestore(job);
                }
            }
        });
    }

    /**
     * Attempt to find an equivalent path from the specified tree.
     *
     * The path we are looking for here is built of ExplorerTreeItems, which are
     * matched child by child with equals.
     */
    static private TreePath find(final ExplorerTree argTree, final TreePath argPath) {
        // A null input, such as a string path that decodePath could not match, gives null, which
        // callers treat as not found yet.
        if (argPath == null) {
            return null;
        }
        // The saved path's first component is not compared; the model's current root takes its
        // place. Each later component is matched against the children of the previous match with
        // equals, so the result holds the items now in the model. For a saved [R, A, B], it takes
        // root, then the root's child equal to A, then that child's child equal to B, or returns
        // null if any step fails.
        ExplorerTreeItem currentItem = (ExplorerTreeItem) argTree.getModel().getRoot();

        Object [] pathArray = new Object[argPath.getPathCount()];
        if (pathArray.length >= 1) {
            pathArray[0] = currentItem;
        }

        for (int i = 1; i < argPath.getPathCount(); ++i) {
            Object targetItem = argPath.getPathComponent(i);
            boolean found = false;
            for (int c = 0; c < currentItem.getChildCount(); ++c) {
                ExplorerTreeItem child = currentItem.getChild(c);
                if (child.equals(targetItem)) {
                    pathArray[i] = child;
                    found = true;
                    currentItem = child;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return new TreePath(pathArray);
    }

    /**
     * Return a string that completely describes the state of this tree.
     *
     * <p>The format of the string is:</p>
     *
     * <pre>
     * [Selected|Expanded] 2
     * [item label][;[item label]]*;
     * [item label][;[item label]]*;
     * </pre>
     *
     * <p>This method may be called from any thread.</p>
     */
    public String encodePersistentString() {
        // With one expanded path whose labels are root and a;b and no selection, the output is the
        // lines "Expanded 1", "root;a;;b;", a blank line, "Selected 0", and a blank line.
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        writePaths(writer, "Expanded", fExpandedPaths);
        writePaths(writer, "Selected", fSelectedPaths);
        writer.close();
        return stringWriter.toString();
    }

    private static void writePaths(PrintWriter writer, String prefix, TreePath [] paths) {
        // The header is the prefix, a space, then the count; readPaths reads the count back as the
        // text after the last space.
        writer.println(prefix + " " + paths.length);
        for (TreePath path : paths) {
            writer.println(encodePath(path));
        }
        // The blank line separates the two blocks; readPaths skips it before reading the next
        // header.
        writer.println();
    }

    private static List<String> readPaths(BufferedReader reader) {
        try {
            List<String> retVal = new LinkedList<String>();
            // Blank lines before a header are skipped, so a block may follow the previous block's
            // blank separator line.
            String line = reader.readLine();
            while (line.length() == 0) {
                line = reader.readLine();
            }
            int expandedCount = Integer.parseInt(line.substring(line.lastIndexOf(" ") + 1));
            // Exactly the count of lines is read after the header, and empty lines among them are
            // dropped instead of being returned as paths.
            for (int i = 0; i < expandedCount; ++i) {
                line = reader.readLine();
                if (line.length() > 0) {
                    retVal.add(line);
                }
            }
            return retVal;
        } catch (IOException exception) {
            // The IOException is rethrown unchecked so that callers need no throws clause.
            throw new IllegalArgumentException("Could not read persistent string");
        }

    }

    /**
     * @return A semi-colon-delimited list of item labels.
     */
    private static String encodePath(TreePath path) {
        StringBuffer out = new StringBuffer();
        // Every label is followed by ';', including the last one, so a path root, src encodes as
        // "root;src;".
        for (int i = 0; i < path.getPathCount(); ++i) {
            out.append(encodeLabel(((ExplorerTreeItem) path.getPathComponent(i)).getDefaultLabel()));
            out.append(";");
        }
        return out.toString();
    }

    private static String encodeLabel(String label) {
        StringBuffer encodedLabel = new StringBuffer();
        for (int j = 0; j < label.length(); ++j) {
            if (label.charAt(j) == ';') {
                // Doubling each ';' lets decodePathTokens tell a ';' inside a label from the
                // separator.
                encodedLabel.append(";;");
            } else {
                encodedLabel.append(label.charAt(j));
            }
        }
        return encodedLabel.toString();
    }

    /**
     * Decode the tokens in a path.
     */
    private static String [] decodePathTokens(String argPath) {
        // Reverses encodePath. A ';' followed by another ';' adds one literal ';', and i++ skips
        // the second. A lone ';' or a final ';' ends a token. For example, "a;;b;c;" gives ["a;b",
        // "c"], and "a;;;" gives ["a;"].
        StringBuffer tokenBuffer = new StringBuffer();
        List<String> retVal = new LinkedList<String>();

        for (int i = 0; i < argPath.length(); ++i) {
            if (argPath.charAt(i) == ';') {
                if ((i == argPath.length() - 1) || (argPath.charAt(i + 1) != ';')) {
                    retVal.add(tokenBuffer.toString());
                    tokenBuffer.setLength(0);
                } else {
                    tokenBuffer.append(argPath.charAt(i++));
                }
                continue;
            }
            tokenBuffer.append(argPath.charAt(i));
        }
        // Text after the last separator still becomes a token; encoded paths end in ';', so the
        // buffer is normally empty here.
        if (tokenBuffer.length() > 0) {
            retVal.add(tokenBuffer.toString());
        }

        return retVal.toArray(new String [retVal.size()]);
    }

    private static TreePath decodePath(ExplorerTree argTree, String argPathString) {
        String [] path = decodePathTokens(argPathString);
        // The first token stands for the root and is not compared; the model's current root is
        // used instead.
        ExplorerTreeItem currentItem = (ExplorerTreeItem) argTree.getModel().getRoot();
        // If the root is null, then the tree probably isn't fully initialized.
        // Try again later.
        if (currentItem == null) {
            return null;
        }
        // One slot for each token. Each later token is matched against the label of a child's
        // default appearance, and the first equal child wins.
        Object [] pathArray = new Object[path.length];
        pathArray[0] = currentItem;
        if (path.length > 1) {
            for (int i = 1; i < path.length; ++i) {
                boolean found = false;
                for (int c = 0; c < currentItem.getChildCount(); ++c) {
                    ExplorerTreeItem child = currentItem.getChild(c);
                    if (child.getAppearance(null, ExplorerTreeItemState.DEFAULT).getLabel().equals(path[i])) {
                        currentItem = child;
                        found = true;
                        pathArray[i] = currentItem;
                        break;
                    }
                }
                if (!found) {
                    // An unmatched label gives null, so continueRestoring keeps the string and
                    // tries it again on a later pass.
                    return null;
                }
            }
        }
        return new TreePath(pathArray);
    }
    
    /**
     * A job to restore a tree incrementally, to avoid blocking the Swing event
     * queue with loading the tree.
     */
    static class RestoreJob {
        /**
         * Exactly one pair of lists is non-null: the string lists from createFromStrings or the
         * path lists from createFromPaths. continueRestoring chooses its branch by checking
         * fExpansions.
         */
        private final List<String> fExpansions;
        private final List<String> fSelections;
        private final List<TreePath> fExpandedPaths;
        private final List<TreePath> fSelectedPaths;
        private final ExplorerTree fTree;
        /**
         * Null until the first continueRestoring call, so the timeout runs from the first pass
         * rather than from creation.
         */
        private Long fStartTime;
        
        private static RestoreJob createFromStrings(ExplorerTree tree, List<String> expansions, List<String> selections) {
            return new RestoreJob(tree, expansions, selections, null, null);
        }

        private static RestoreJob createFromPaths(ExplorerTree tree, List<TreePath> expandedPaths, List<TreePath> selectedPaths) {
            return new RestoreJob(tree, null, null, expandedPaths, selectedPaths);
        }

        private RestoreJob(ExplorerTree tree, List<String> expansions, List<String> selections, List<TreePath> expandedPaths, List<TreePath> selectedPaths) {
            // The job works on its own copies, since it removes entries as they are applied and
            // must not change the caller's lists.
            fExpansions = expansions == null ? null : new Vector<String>(expansions);
            fSelections = selections == null ? null : new Vector<String>(selections);
            fExpandedPaths = expandedPaths == null ? null : new Vector<TreePath>(expandedPaths);
            fSelectedPaths = selectedPaths == null ? null : new Vector<TreePath>(selectedPaths);
            fTree = tree;
        }
        
        /**
         * Synchronized and limited to the event dispatch thread. Each call applies every entry it
         * can match and returns true when no entries remain or RESTORE_TIMEOUT has passed.
         */
        synchronized boolean continueRestoring() {
            if (!SwingUtilities.isEventDispatchThread()) {
                throw new IllegalStateException("continueRestoring must be called on the event dispatch thread");
            }
            if (fStartTime == null) {
                fStartTime = System.currentTimeMillis();
            }
            // check for tree state that was stored as strings
            if (fExpansions != null) {
                Iterator<String> iter = fExpansions.iterator();
                while (iter.hasNext()) {
                    String expansionString = iter.next();
                    TreePath unfoundExpansionPath = decodePath(fTree, expansionString);
                    // decodePath matches by label, then find matches again by equals against the
                    // live children, giving a path of current items.
                    TreePath expansionPath = find(fTree, unfoundExpansionPath);
                    // A path is expanded only if its last item already has children. Otherwise it
                    // stays in the list and is tried again on a later pass, when children may have
                    // been added.
                    if ((expansionPath != null) && (((ExplorerTreeItem) expansionPath.getLastPathComponent()).getChildCount() > 0)) {
                        fTree.expandPath(expansionPath);
                        iter.remove();
                    }
                }
                // fSelections is non-null here because createFromStrings sets both string lists
                // together.
                iter = fSelections.iterator();
                while (iter.hasNext()) {
                    String selectionString = iter.next();
                    TreePath unfoundSelectionPath = decodePath(fTree, selectionString);
                    TreePath selectionPath = find(fTree, unfoundSelectionPath);
                    if (selectionPath != null) {
                        fTree.addSelectionPath(selectionPath);
                        iter.remove();
                    }
                }
                // For example, with three expansions of which two matched, this returns false
                // until 10000 ms have passed since the first pass, so the caller schedules the job
                // again.
                return (fExpansions.size() == 0 && fSelections.size() == 0
                        || (System.currentTimeMillis() - fStartTime >= RESTORE_TIMEOUT));
            }
            // check for tree state that was stored as TreePaths
            Iterator<TreePath> iter = fExpandedPaths.iterator();
            while (iter.hasNext()) {
                TreePath expansionPath = iter.next();
                TreePath unfoundExpansionPath = find(fTree, expansionPath);
                if ((unfoundExpansionPath != null) && (((ExplorerTreeItem) unfoundExpansionPath.getLastPathComponent()).getChildCount() > 0)) {
                    fTree.expandPath(unfoundExpansionPath);
                    iter.remove();
                }
            }
            iter = fSelectedPaths.iterator();
            while (iter.hasNext()) {
                TreePath selectionPath = iter.next();
                TreePath unfoundSelectionPath = find(fTree, selectionPath);
                if (unfoundSelectionPath != null) {
                    fTree.addSelectionPath(unfoundSelectionPath);
                    iter.remove();
                }
            }
            return (fExpandedPaths.size() == 0 && fSelectedPaths.size() == 0
                    || (System.currentTimeMillis() - fStartTime >= RESTORE_TIMEOUT));
        }
    }
}
