package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.tree.TreePath;

public class HelpUtils extends com.mathworks.mlwidgets.help.HelpUtils {
    /**
     * Places the specified component in a frame for display.
     * The frame's title is set to the component's name.
     *
     * @param panel component to display in a frame
     */
    static void placeComponentInFrame(MJPanel panel) {
        // Outside MATLAB the Swing environment is not initialised, so MJStartup.init must run
        // before any frame is built.
        if (!Matlab.isMatlabAvailable()) {
            MJStartup.init();
        }   /* enable display when MATLAB not started */

        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        // The title is set after the frame is shown and comes from the panel's component name,
        // which may be null if it was never set.
        frame.setTitle(panel.getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Scrolls to make the node represented by the current tree path visible.
     *
     * @param aNavigator the tree in which the path represents a node to make visible.
     * @param aPath      the tree path representing a node to make visible.
     * @param anOffset   the height of the area kept visible around the depth 1 ancestor.
     */
    static boolean scrollToNode(MJTree aNavigator, TreePath aPath, int anOffset) {
        // If the path is already selected, expanding and reselecting are skipped, which avoids
        // firing extra selection events.
        if (!isSelectedPath(aNavigator, aPath)) {
            // First expand the path (in case it's not visible) and then select it.
            aNavigator.expandPath(aPath);
            aNavigator.setSelectionPath(aPath);
            // Setting the row as well as the path keeps the lead selection on that row.
            aNavigator.setSelectionRow(aNavigator.getRowForPath(aPath));
        }

        // getRowBounds gives null when the row is not visible, for example -1 under a collapsed
        // ancestor; the null checks below handle that case.
        Rectangle currRect = aNavigator.getRowBounds(aNavigator.getRowForPath(aPath));
        Rectangle parentRect;
        // Scrolling happens in two passes: first the depth-1 ancestor's top strip is brought into
        // view, then the node itself, so both stay visible when they fit.
        if (aPath.getPathCount() > 1) {
            // First two elements of the tree path are the root node and depth 1 folder container.
            parentRect = aNavigator.getRowBounds(aNavigator.getRowForPath(
                    new TreePath(new Object[]{aPath.getPath()[0], aPath.getPath()[1]})));
        } else {
            parentRect = currRect; // Default to current (this will scroll as close to top as it can)
        }
        if (parentRect != null) {
            parentRect.x = 0; // Bounds may have scrolled horizontally.
            // Ensure the width of parent is specified (leftmost portion of the component is visible.)
            // Height should be smaller than current rect.    We need more somewhere below to be visible;
            // it doesn't matter whether this bit that's visible is above or below current rectangle.
            parentRect.height = anOffset;
            aNavigator.scrollRectToVisible(parentRect);
        }
        if (currRect != null) {  // Last op - ensure current node's rect is fully visible.
            currRect.x = 0; // Bounds may have scrolled horizontally.
            aNavigator.scrollRectToVisible(currRect);
        }

        // The result is always true, whatever happens with the scrolling.
        return true;
    }

    static boolean isSelectedPath(MJTree aTree, TreePath aPath) {
        TreePath selPath = aTree.getSelectionPath();

        // TreePath equality compares the path elements, not identity, so an equivalent new
        // TreePath counts as selected.
        return ((selPath != null) && selPath.equals(aPath));
    }

}
