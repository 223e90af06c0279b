/*
 * Shows the shortcut collection from ShortcutUtils as a Swing tree in which each node wraps a
 * Shortcut or Category and the root wraps a plain label, and lets the user run, edit, remove,
 * reorder and drag shortcuts between categories. The panel never edits the tree directly: every
 * change goes through a ShortcutUtils call, and the FavoritesChangedListener registered by the
 * constructor reacts to the resulting events by rebuilding the affected nodes, restoring expansion
 * and selecting the changed item. Each selection change runs enableDisable, which sets the
 * ShortcutsOrganizer buttons and the popup actions' state and labels. Drag and drop share the
 * fInitialDragTreePath and fCurrentDragSelectionPath fields between the drag source and the drop
 * target. The static sFavPanel and sFolderIcon are shared by all panels.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * This class displays a tree-structured list of shortcuts and categories of
 * shortcuts
 *
 */
public class ShortcutTreePanel extends MJPanel {

    /**
     * Supplies every visible label and dialog text, and also the names compared against in code:
     * the protected Toolbar and Help categories and the None category.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    /**
     * Classpath resource path, resolved through getClass().getResource each time a panel is
     * constructed.
     */
    private static final String sFolderIconPath = "/com/mathworks/mwswing/resources/folder.gif";
    /**
     * Static but replaced by every constructor; the renderer uses it for categories without their
     * own icon and for the root node.
     */
    private static ImageIcon sFolderIcon;
    /**
     * Only the first panel constructed is stored here; every panel gets its own Matlab instance
     * for evaluating callbacks.
     */
    private static ShortcutTreePanel sFavPanel = null;
    /**
     * Label meaning "no category": findCategoryNode maps it to the root, and a drop on the root
     * re-adds the shortcut under it.
     */
    private static final String NONE = sRes.getString("node.category.None"); //$NON-NLS-1$
    /**
     * Wraps the node built by createTreeNode; reload calls on it push rebuilt subtrees to the
     * view.
     */
    private DefaultTreeModel fModel;
    /**
     * Used by executeCommand to evaluate a leaf shortcut's callback, one instance per panel.
     */
    private Matlab fMatlab = null;
    private MJPopupMenu fPopupMenu;
    private MJTree fTree;
    private TreeDragSource fDragSource;
    private TreeDropTarget fDragTarget;
    private EditFavoriteAction fEditAction;
    private RemoveFavoriteAction fDeleteAction;
    /**
     * Menu item returned by adding OpenAction; showPopup and openNode rewrite its text to Open,
     * Close or Evaluate depending on the selected node.
     */
    private JMenuItem fOpenCloseMenu;
    /**
     * Root node whose user object is a String, not a Shortcut; reloadNode rebuilds its children in
     * place so this reference stays valid.
     */
    private DefaultMutableTreeNode fTopNode;
    private MJScrollPane fScrolledTree;
    /**
     * Instance fields despite the prefix; the renderer reads them when painting unselected rows.
     */
    private Color sBGColor;
    private Color sTextColor;
    /**
     * Set when a drag gesture starts and read by drop, which takes the dragged shortcut from here
     * rather than from the Transferable.
     */
    private TreePath fInitialDragTreePath; // for drag and drop
    /**
     * Last path selected under the pointer during a drag, compared by reference so the selection
     * is reset only when the pointer's path object changes.
     */
    private TreePath fCurrentDragSelectionPath;

    public ShortcutTreePanel() {
        fMatlab = new Matlab();
        // Only the first panel is recorded; drop and unrecognised favorites events use it instead
        // of the current panel.
        if (sFavPanel == null) {
            sFavPanel = this;
        }
        sFolderIcon = new ImageIcon(getClass().getResource(sFolderIconPath));
        setLayout(new BorderLayout());
        // createNewTree returns a hidden tree; it is made visible only after the model, colors,
        // listeners and key bindings are in place.
        fTree = createNewTree();
        fTree.setName("ShortcutTree");
        fTree.getAccessibleContext().setAccessibleName(sRes.getString("acc.Tree"));

        // Set up drag and drop
        fDragSource = new TreeDragSource(fTree, DnDConstants.ACTION_MOVE);
        fDragTarget = new TreeDropTarget(fTree);

        //Build the tree
        DefaultMutableTreeNode root = createTreeNode();

        // Register the favorites listener after the tree has been built
        ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());
        // The model is created only after the node hierarchy is complete, so the first reload
        // shows the full tree.
        fModel = new DefaultTreeModel(root);
        fTree.setModel(fModel);
        fModel.reload();
        // Both color setters null-check fTree, which is already set here, so the preference colors
        // apply immediately.
        setBackgroundColor();
        setTextColor();
        // One listener serves both preference keys and dispatches on the key name.
        MyColorListener ml = new MyColorListener();
        ColorPrefs.addColorListener("ColorsText", ml); //$NON-NLS-1$
        ColorPrefs.addColorListener("ColorsBackground", ml); //$NON-NLS-1$
        // Must run before any selection change is handled, because enableDisable calls methods on
        // fEditAction and fDeleteAction, which are created here.
        createPopupMenu();
        fTree.addKeyListener(new TreeKeyListener());
        fTree.addFocusListener(new MyFocusAdapter());
        InputMap inputs = fTree.getInputMap();
        // Enter is bound through the tree's input map to EnterAction, which calls openNode(false)
        // to toggle a parent's expansion or edit a leaf.
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open_files"); //$NON-NLS-1$
        fTree.getActionMap().put("open_files", new EnterAction()); //$NON-NLS-1$
        fTree.setVisible(true);
        fScrolledTree = new MJScrollPane(fTree);
        add(fScrolledTree, BorderLayout.CENTER);
        validate();
    }

    /**
     * The root's user object is the resource string, which is why the renderer, getName and the
     * lookup helpers all treat a non-Shortcut user object as the root.
     */
    private DefaultMutableTreeNode createTreeNode() {
        //Build the tree
        fTopNode = new DefaultMutableTreeNode(sRes.getString("node.Shortcuts"));
        Shortcut[] topItems = ShortcutUtils.getTopLevelItems();
        fTopNode = addTopLevelItems(topItems, fTopNode, true);
        return fTopNode;
    }

    /**
     * Wraps each top-level item in a child of node and, for categories, recurses through
     * addChildrenToNode; returns the same node that was passed in.
     */
    private DefaultMutableTreeNode addTopLevelItems(Shortcut[] items,
        DefaultMutableTreeNode node, boolean firstTime) {
        for (int i = 0; i < items.length; i++) {
            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(items[i]);
            node.add(newChild);
            //is it a category?  If so, add to the children
            if (items[i] instanceof Category) {
                Vector vec = ((Category)items[i]).getItems();
                addChildrenToNode(vec, newChild);
            }
        }
        return node;
    }

    /**
     * Depth-first recursion that mirrors category nesting: each element gets its own node, and a
     * Category element's items become that node's children.
     */
    private DefaultMutableTreeNode addChildrenToNode(Vector vec, DefaultMutableTreeNode newNode) {
        for (int j = 0; j < vec.size(); j++) {
            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(vec.elementAt(j));
            newNode.add(newChild);
            //is it a category?  If so, add to the children
            if (vec.elementAt(j) instanceof Category) {
                Vector vec2 = ((Category)vec.elementAt(j)).getItems();
                addChildrenToNode(vec2, newChild);
            }
        }
        return newNode;
    }

    /**
     * findCategoryNode searches only the root and its direct children, so when the category is not
     * found there the whole tree is rebuilt through refreshTree.
     */
    private void refreshNode(String categoryName) {
        DefaultMutableTreeNode topNode = findCategoryNode(categoryName);
        if (topNode != null) {
            reloadNode(topNode);
        } else {
            refreshTree();
        }
    }

    /**
     * Rebuilding replaces every node object, so expansion is saved by label first and restored
     * afterward by expandCategory; for example, if "Plots" was expanded, its label is kept and
     * that category is expanded again after the reload. Only categories that findCategoryNode can
     * reach are re-expanded.
     */
    private void reloadNode(DefaultMutableTreeNode topNode) {
        // Collects expanded paths under the root row; the root itself wraps a String and is
        // skipped by the instanceof check.
        Enumeration expanded = fTree.getExpandedDescendants(fTree.getPathForRow(0));
        Vector expandedNames = new Vector();
        if (expanded != null) {
            while (expanded.hasMoreElements()) {
                TreePath t = (TreePath)expanded.nextElement();
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)t.getLastPathComponent();
                if (n.getUserObject() instanceof Shortcut) {
                    expandedNames.addElement(((Shortcut)n.getUserObject()).getLabel());
                }
            }
        }
        topNode.removeAllChildren();
        // DefaultMutableTreeNode uses identity equality, so this branch is taken only for the root
        // node itself.
        if (topNode.equals(fTopNode)) {
            fTopNode = addTopLevelItems(ShortcutUtils.getTopLevelItems(), fTopNode, true);
        } else {
            Shortcut c = (Shortcut)topNode.getUserObject();
            // A sub-category is refilled from ShortcutUtils by its label; a null result leaves it
            // without children.
            Vector children = ShortcutUtils.getShortcutsByCategory(c.getLabel());
            if (children != null) {
                addChildrenToNode(children, topNode);
            }
        }
        // Reloading fires a structure change for topNode, which drops the expansion state below
        // it; this is why the saved labels are replayed next.
        fModel.reload(topNode);
        Enumeration expandedNodes = expandedNames.elements();
        String catName;
        if (expandedNodes != null) {
            while (expandedNodes.hasMoreElements()) {
                catName = (String)expandedNodes.nextElement();
                expandCategory(catName);
            }
        }
    }

    /**
     * Stores the color for the renderer as well as the tree, so unselected rows pick up the
     * preference on the next paint.
     */
    private void setTextColor() {
        sTextColor = ColorPrefs.getTextColor();
        if (fTree != null) {
            fTree.setForeground(sTextColor);
        }
    }

    private void setBackgroundColor() {
        sBGColor = ColorPrefs.getBackgroundColor();
        if (fTree != null) {
            fTree.setBackground(sBGColor);
        }
    }

    /**
     * Searches only the direct children of parent and skips categories; with duplicate labels the
     * first child in order is returned, and null is returned if nothing matches.
     */
    private DefaultMutableTreeNode findShortcutNode(DefaultMutableTreeNode parent, String name) {
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            Shortcut s = (Shortcut)child.getUserObject();
            if (s.getLabel().equals(name) && !s.isCategory()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Resolves the None label to the root and otherwise checks only top-level categories; name
     * must be non-null because equals is called on it.
     */
    private DefaultMutableTreeNode findCategoryNode(String name) {

        //Top level node so do a shortcut
        if (name.equals(NONE)) {
            return fTopNode;
        }
        Enumeration e = fTopNode.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            if (((Shortcut)(n.getUserObject())).getLabel().equals(name)
                    && ((Shortcut)(n.getUserObject())).isCategory()) {
                return n;
            }
        }

        return null;
    }

    /**
     * The renderer's font and the tree's fixed row height are kept in step, both now and whenever
     * the text font preference changes.
     */
    private MJTree createNewTree() {
        final MJTree tree = new MJTree();

        final ShortcutRenderer r = new ShortcutRenderer();
        Font f = FontPrefs.getTextFont();
        FontPrefs.addTextFontListener(new FontListener() {
            public void fontChanged(Font f) {
                r.setFont(f);
                tree.setRowHeight(r.getPreferredSize().height);
            }
        });
        r.setFont(f);
        // We need to make the renderer do the correct padding when computing
        // preferred size.
        r.setText("Sample Text"); //$NON-NLS-1$
        r.setIcon(null);
        tree.setRowHeight(r.getPreferredSize().height);
        tree.setCellRenderer(r);
        tree.setVisible(false);
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.addMouseListener(new FavoritesMouseAdapter());
        tree.addTreeSelectionListener(new MyTreeSelectionListener());
        // Single selection lets every other method rely on getSelectionPath returning the one
        // selected path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        return tree;
    }

    /**
     * Recomputes button and action states on every selection change, including those made by
     * selectItem and during drags.
     */
    public class MyTreeSelectionListener implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            enableDisable();
        }
    }

    /**
     * Rebuilds from the root on the event dispatch thread, deferring through invokeLater when
     * called from any other thread.
     */
    void refreshTree() {
        if (SwingUtilities.isEventDispatchThread()) {
            reloadNode(fTopNode);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    reloadNode(fTopNode);
                }
            });
        }
    }

    public MJTree getTree() {
        return fTree;
    }

    /**
     * Item order in the menu: run/open, new, remove, edit, a separator, refresh, restore defaults.
     */
    private void createPopupMenu() {
        fPopupMenu = new MJPopupMenu();
        Action myAction = new OpenAction();
        fOpenCloseMenu = fPopupMenu.add(myAction);
        fEditAction = new EditFavoriteAction();
        fDeleteAction = new RemoveFavoriteAction();
        fPopupMenu.add(new NewFavoriteAction());
        fPopupMenu.add(fDeleteAction);
        fPopupMenu.add(fEditAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(new RefreshAction());
        fPopupMenu.add(new RestoreDefaultAction());
    }

    /**
     * With no selection or the root selected, isFavorite stays true, so the actions revert to
     * their favorite labels while being disabled.
     */
    private void enableDisable() {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)fTree.getLastSelectedPathComponent();
        boolean anySelection = false;
        boolean isFavorite = true;
        // Move down is enabled for a non-root selection that either has a following leaf as
        // DefaultMutableTreeNode defines it or sits inside a category; move up applies the same
        // rule with the previous leaf.
        ShortcutsOrganizer.enableDisableMoveDownButton(n != null && (n.getNextLeaf()
                != null || n.getParent() != fTopNode) && n != fTopNode);
        ShortcutsOrganizer.enableDisableMoveUpButton(n != null && (n.getPreviousLeaf() != null
                || n.getParent() != fTopNode) && n != fTopNode);

        if (n != null && n != fTopNode) {
            Object o = n.getUserObject();
            anySelection = true;
            isFavorite = !(o instanceof Category);
        }
        ShortcutsOrganizer.enableDisableMoveToCatButton(anySelection && isFavorite);
        ShortcutsOrganizer.enableDisableEditButton(anySelection);
        // The second argument tells the organizer whether the selection is a category.
        ShortcutsOrganizer.enableDisableDeleteButton(anySelection, !isFavorite);
        // favorites panel
        fEditAction.setEnabled(anySelection);
        fDeleteAction.setEnabled(anySelection);
        if (isFavorite) {
            fDeleteAction.setName(sRes.getString("action.RemoveFav"));
            fEditAction.setName(sRes.getString("action.EditFav"));
            fEditAction.setTip(sRes.getString("action.EditFavToolTip"));
        } else {
            fDeleteAction.setName(sRes.getString("action.RemoveCat"));
            fEditAction.setName(sRes.getString("action.EditCat"));
            fEditAction.setTip(sRes.getString("action.EditCatToolTip"));
        }
    }

    /**
     * Returns null both when nothing is selected and when the root is selected, since the root's
     * user object is not a Shortcut.
     */
    private Shortcut getSelectedItem() {
        Shortcut s;
        TreePath currentSelection = fTree.getSelectionPath();
        if (currentSelection == null) {
            return null;
        } else {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                (currentSelection.getLastPathComponent());
            if (currentNode.getUserObject() instanceof Shortcut) {
                s = (Shortcut)currentNode.getUserObject();
                return s;
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup as getSelectedItem but for an arbitrary path, used with the path recorded at
     * drag start.
     */
    private Shortcut getDragItem(TreePath p) {
        Shortcut s;
        if (p == null) {
            return null;
        } else {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                (p.getLastPathComponent());
            if (currentNode.getUserObject() instanceof Shortcut) {
                s = (Shortcut)currentNode.getUserObject();
                return s;
            } else {
                return null;
            }
        }
    }

    private class FavoritesMouseAdapter extends MouseAdapter {

        /**
         * Popup triggers are checked on both press and release because platforms differ on which
         * event reports isPopupTrigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            // Exact equality with BUTTON1_MASK means a double-click made while holding any
            // modifier key is treated as a possible popup instead.
            if (e.getClickCount() == 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                doDoubleClick(e);
            } else {
                showPopup(e);
            }
        }

        /**
         * Acts on the current selection rather than the row under the mouse, and does nothing when
         * nothing is selected.
         */
        public void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (fTree.isSelectionEmpty()) {
                    return;
                }
                TreePath selPath = fTree.getSelectionPath();
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)
                    (selPath.getLastPathComponent());
                // Re-enables the item because a previous popup on an empty category may have
                // disabled it.
                if (!fOpenCloseMenu.isEnabled()) {
                    fOpenCloseMenu.setEnabled(true);
                }
                // Parents get Close or Open according to their expansion, leaf shortcuts get
                // Evaluate, and a category with no children gets a disabled Close.
                if (n.getChildCount() > 0 && fTree.isExpanded(selPath)) {
                    fOpenCloseMenu.setText(sRes.getString("action.Close"));

                } else if ((n.getChildCount() > 0) && !fTree.isExpanded(selPath)) {
                    fOpenCloseMenu.setText(sRes.getString("action.Open"));
                } else if (!(n.getUserObject() instanceof Category)) {
                    String text = sRes.getString("action.Evaluate");
                    fOpenCloseMenu.setText(text);
                } else {
                    fOpenCloseMenu.setText(sRes.getString("action.Close"));
                    fOpenCloseMenu.setEnabled(false);
                }
                Object src = e.getSource();
                if (src instanceof Component) {
                    fPopupMenu.show((Component)src, e.getX(), e.getY());
                }
                fPopupMenu.show(fTree, e.getX(), e.getY());
            }
        }

        /**
         * The double-click counts only if it lands inside the selected row's bounds;
         * openNode(true) then updates the menu text for parents without toggling them and edits
         * leaves.
         */
        private void doDoubleClick(MouseEvent e) {
            TreePath path = fTree.getSelectionPath();
            boolean inBounds = false;
            if (path != null) {
                inBounds = (fTree.getPathBounds(path)).contains(e.getPoint());
            }
            if ((path != null) && inBounds) {
                openNode(true);
            }
        }
    }

    /**
     * Leaves, including empty categories, go to editSelectedFavorite rather than being run, so
     * Enter or a double-click on a shortcut opens its editor.
     */
    private void openNode(final boolean skipToggle) {
        TreePath selPath = fTree.getSelectionPath();
        if (selPath != null) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)selPath.getLastPathComponent();
            if (n.getChildCount() > 0 && fTree.isExpanded(selPath)) {
                fOpenCloseMenu.setText(sRes.getString("action.Close"));
                if (!skipToggle) {
                    fTree.collapsePath(selPath);
                }
            } else if ((n.getChildCount() > 0) && !fTree.isExpanded(selPath)) {
                fOpenCloseMenu.setText(sRes.getString("action.Open"));
                if (!skipToggle) {
                    fTree.expandPath(selPath);
                }
            } else {
                // The edit dialogs are always shown on the event dispatch thread.
                if (SwingUtilities.isEventDispatchThread()) {
                    editSelectedFavorite();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            editSelectedFavorite();
                        }
                    });
                }
            }
        }
    }

    /**
     * Only categories are confirmed; a shortcut is removed immediately from its parent category,
     * or from the top level when its parent is the root. The tree itself is refreshed later by the
     * favorites listener.
     */
    void removeFavorite() {
        Shortcut s = getSelectedItem();
        if (s != null) {
            String n = s.getLabel();
            String category = getParentsName(fTree.getSelectionPath());
            if (s instanceof Category) {
                // The Toolbar and Help categories, matched by their localized names, cannot be
                // deleted.
                if (n.equals(sRes.getString("xml.Toolbar")) || n.equals(sRes.getString("xml.Help"))) {
                    MJOptionPane.showMessageDialog(this, sRes.getString("alert.NoDeleteCategory"));
                    return;
                }
                int answer = MJOptionPane.showConfirmDialog(this,
                        sRes.getString("alert.reallyDelete"),
                        sRes.getString("alert.reallyDeleteTitle"),
                        MJOptionPane.OK_CANCEL_OPTION);
                // Zero is the OK choice of an OK/Cancel dialog; cancel or closing the dialog
                // removes nothing.
                if (answer == 0) {
                    ShortcutUtils.removeShortcutCategory(n);
                }
            } else {
                ShortcutUtils.removeShortcut(category, n);
            }
        }
    }

    /**
     * Sets the wait cursor first; each branch resets it before returning.
     */
    void editSelectedFavorite() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Shortcut s = getSelectedItem();
        TreePath currentSelection = fTree.getSelectionPath();
        // With no selected Shortcut, s is null and the branch below reports it and resets the
        // cursor.
        if (s != null && s.isCategory()) {
            // The Toolbar and Help categories cannot be renamed, mirroring the rule in
            // removeFavorite.
            if (s.getLabel().equals(sRes.getString("xml.Toolbar"))
                    || s.getLabel().equals(sRes.getString("xml.Help"))) {
                MJOptionPane.showMessageDialog(this, sRes.getString("alert.NoRenameCategory"));
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            String newLabel;
            newLabel = (String) MJOptionPane.showInputDialog(fTree, sRes.getString("alert.RenameCatMsg"), sRes.getString("action.EditCat"), MJOptionPane.QUESTION_MESSAGE, null, null, s.getLabel());
            // Repeats the prompt with an error message while the user confirms an empty name and
            // stops on cancel, so the rename goes ahead only with a non-empty label.
            while ((newLabel == null) || (newLabel.equals(""))) {
                if (newLabel == null) {
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
                newLabel = (String) MJOptionPane.showInputDialog(fTree, sRes.getString("alert.ErrorRenameCatMsg"), sRes.getString("action.EditCat"), MJOptionPane.ERROR_MESSAGE, null, null, s.getLabel());
            }
            setCursor(Cursor.getDefaultCursor());
            // if they actually got something typed and hit ok
            if (newLabel == null) {
                return;
            }
            // Renames the category by its old label; the null middle argument is passed through
            // unchanged to ShortcutUtils.
            ShortcutUtils.editCategory(s.getLabel(), null, newLabel);
            return;
        } else {
            if (s != null) {
                String category = getParentsName(currentSelection);
                String name = s.getLabel();
                String cb = s.getCallback();
                String icon = s.getIconPath();
                boolean b = s.isEditable();
                // A shortcut opens in the editor only if it is editable and its parent name is
                // non-empty; otherwise only a console message is printed.
                if (category == null || category.equals("") || !b == true) { //$NON-NLS-1$
                    System.out.println("Cannot edit this favorite.  It is either read-only or is a category."); //$NON-NLS-1$
                } else {
                    //edit this favorite
                    ShortcutEditor.invoke(name, cb, icon, category, false);
                }
            } else {
                System.out.println("Cannot remove a favorite from products"); //$NON-NLS-1$
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Returns the label of the path's last node, or the top-level name when that node is the root.
     */
    private String getName(TreePath path) {
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)
            (path.getLastPathComponent());
        Shortcut parentObject = null;
        if (parentNode.getUserObject() instanceof Shortcut) {
            parentObject = (Shortcut)parentNode.getUserObject();
        }
        if (parentObject != null) {
            return parentObject.getLabel();
        } else {
            return ShortcutUtils.getTopLevelNodeName();
        }
    }

    /**
     * Falls back to the top-level node name when the parent is the root or the path has no parent,
     * so callers always get a non-null category name.
     */
    private String getParentsName(TreePath path) {
        Category parentsObject = getSelectedItemsParent(path);
        String category = ShortcutUtils.getTopLevelNodeName();
        if (parentsObject != null) {
            category = parentsObject.getLabel();
        }
        return category;
    }

    /**
     * Returns null both for a path with no parent and for a parent whose user object is not a
     * Category.
     */
    private Category getSelectedItemsParent(TreePath path) {
        TreePath parentPath;
        DefaultMutableTreeNode parentNode = null;
        parentPath = path.getParentPath();
        if (parentPath != null) {
            parentNode = (DefaultMutableTreeNode)
                (parentPath.getLastPathComponent());
        }
        if (parentNode != null && (parentNode.getUserObject() instanceof Category)) {
            return (Category)parentNode.getUserObject();
        } else {
            return null;
        }
    }

    /**
     * A move is an edit that keeps the label, callback and icon and changes only the category; a
     * Shortcut must be selected because s is dereferenced without a check.
     */
    void moveSelectedFavorite(String category) {
        Shortcut s = getSelectedItem();
        String oldParentLabel = getParentsName(fTree.getSelectionPath());
        ShortcutUtils.editShortcut(s.getLabel(), oldParentLabel, s.getLabel(), category,
                s.getCallback(), s.getIconPath(), null);
    }

    /**
     * ShortcutUtils does the reordering within the parent; the tree updates through the resulting
     * favorites event. Requires a selected Shortcut.
     */
    void moveUp() {
        Shortcut s = getSelectedItem();
        ShortcutUtils.moveUp(s.getLabel(), getParentsName(fTree.getSelectionPath()),
                s.isCategory());
    }

    /**
     * Same contract as moveUp, in the other direction.
     */
    void moveDown() {
        Shortcut s = getSelectedItem();
        ShortcutUtils.moveDown(s.getLabel(), getParentsName(fTree.getSelectionPath()),
                s.isCategory());
    }

    /**
     * Parents toggle expansion; a leaf whose callback is non-null is evaluated through the MATLAB
     * console, and the wait cursor is cleared by the completion observer.
     */
    void executeCommand() {
        if (fTree.isSelectionEmpty()) {
            return;
        }
        TreePath selPath = fTree.getSelectionPath();
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        if (n.getChildCount() > 0) {
            if (fTree.isExpanded(selPath)) {
                fTree.collapsePath(selPath);
            } else {
                fTree.expandPath(selPath);
            }
        } else {
            Shortcut s = (Shortcut)n.getUserObject();
            if (s.getCallback() != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.evalConsoleOutput(s.getCallback(), new ExplorerCompletionObserver());
            }
        }
    }

    /**
     * Ignores the outcome and result of the evaluation; it only restores the default cursor.
     */
    private class ExplorerCompletionObserver implements CompletionObserver {

        public ExplorerCompletionObserver() {
        }

        public void completed(int success, Object result) {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    class FavoritesChangedListener implements ActionListener {

        /**
         * The event is cast to ShortcutUtils.ShortcutEvent, so only that event type may be sent to
         * this listener. Each numeric type picks how much of the tree to rebuild and whether to
         * select and expand the changed item.
         */
        public void actionPerformed(final java.awt.event.ActionEvent evt) {
            // The event type tells which kind of change happened
            int type = ((ShortcutUtils.ShortcutEvent)evt).getType();
            String name = ((ShortcutUtils.ShortcutEvent)evt).getName();
            String category = ((ShortcutUtils.ShortcutEvent)evt).getCategory();
            String oldCategory = ((ShortcutUtils.ShortcutEvent)evt).getOldCategory();
            // Rebuilds the root or only the named category, then selects the item and expands its
            // category.
            if (type == 0) {
                if (category.equals(ShortcutUtils.getTopLevelNodeName())) {
                    reloadNode(fTopNode);
                } else {
                    refreshNode(category);
                }
                selectItem(category, name);
                //need to expand the node if it is not already expanded
                expandCategory(category);
            } else if (type == 2) {
                reloadNode(fTopNode);
                selectItem(category, name);
            } else if (type == 1) {
                if (category.equals(ShortcutUtils.getTopLevelNodeName())) {
                    reloadNode(fTopNode);
                } else {
                    refreshNode(category);
                }
            } else if (type == 5) {
                reloadNode(fTopNode);
            } else if (type == 4) {
                if (category.equals(ShortcutUtils.getTopLevelNodeName()) || oldCategory.equals(ShortcutUtils.getTopLevelNodeName())) {
                    reloadNode(fTopNode);
                } else {
                    if (name == null) {    // Removing a category, not a shortcut
                        reloadNode(fTopNode);
                    } else {
                        refreshNode(category);
                        refreshNode(oldCategory);
                    }
                }
                selectItem(category, name);
                //need to expand the node if it is not already expanded
                expandCategory(category);
            } else if ((type == 6)
                    || (type == 7)
                    || (type == 8)
                    || (type == 9)) {

                // Same refresh rule as the previous branch, except an unchanged category is
                // refreshed only once.
                if (category.equals(ShortcutUtils.getTopLevelNodeName()) || oldCategory.equals(ShortcutUtils.getTopLevelNodeName())) {
                    reloadNode(fTopNode);
                } else {
                    refreshNode(category);
                    if (!oldCategory.equals(category)) {
                        refreshNode(oldCategory);
                    }
                }
                // For types 8 and 9 the name field itself is looked up as a category and that
                // category node is selected.
                if ((type == 8) || (type == 9)) {
                    selectItem(name, null);
                } else {
                    selectItem(category, name);
                }
                //need to expand the node if it is not already expanded
                expandCategory(category);
            } else {
                // Unrecognised types rebuild the first panel ever created rather than this one.
                sFavPanel.refreshTree();
            }
        }
    }

    /**
     * With a null name the category node itself is selected; otherwise the shortcut is looked up
     * among the category's direct children, and nothing changes if either lookup fails.
     */
    private void selectItem(String category, String name) {
        DefaultMutableTreeNode node = findCategoryNode(category);
        if (name != null && node != null) {
            // findCategoryNode may return null here, and findShortcutNode does not accept null, so
            // the lookup runs only when the category was found under the top node.
            node = findShortcutNode(node, name);
        }
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            fTree.setSelectionPath(path) ;
            fTree.scrollPathToVisible(path);
        }
    }

    /**
     * Expands only the root (for None) or a top-level category; unknown names are ignored.
     */
    private void expandCategory(String category) {
        DefaultMutableTreeNode node = findCategoryNode(category);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            fTree.expandPath(path);
        }
    }

    /**
     * Its name and tooltip are switched between the favorite and category variants by
     * enableDisable.
     */
    class RemoveFavoriteAction extends MJAbstractAction {

        public RemoveFavoriteAction() {
            super(sRes.getString("action.RemoveFav"));
            setButtonOnlyIcon(new ImageIcon(
                    getClass().getResource("/com/mathworks/mwswing/resources/"
                    + "delete.gif")));
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }

        public void actionPerformed(ActionEvent e) {
            removeFavorite();
        }
    }

    /**
     * Like the remove action, its label and tooltip are set by enableDisable according to the
     * selection.
     */
    class EditFavoriteAction extends MJAbstractAction {

        public EditFavoriteAction() {
            super(sRes.getString("action.EditFav"));
            setButtonOnlyIcon(new ImageIcon(
                    getClass().getResource("/com/mathworks/mwswing/resources/"
                    + "delete.gif")));
            setTip(sRes.getString("action.EditFavToolTip"));
        }

        public void actionPerformed(ActionEvent e) {
            editSelectedFavorite();
        }
    }

    /**
     * Bound to the Enter key; passing false lets openNode actually expand or collapse a parent.
     */
    class EnterAction extends MJAbstractAction {

        public EnterAction() {
        }

        public void actionPerformed(ActionEvent e) {
            openNode(false);
        }
    }

    /**
     * Delegates entirely to ShortcutsOrganizer.
     */
    class RestoreDefaultAction extends MJAbstractAction {

        public RestoreDefaultAction() {
            super(sRes.getString("action.RestoreDefault"));
        }

        public void actionPerformed(ActionEvent e) {
            ShortcutsOrganizer.restoreDefaults();
        }
    }

    /**
     * Rebuilds the whole tree from ShortcutUtils while keeping top-level expansion.
     */
    class RefreshAction extends MJAbstractAction {

        public RefreshAction() {
            super(sRes.getString("action.Refresh"));//$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            refreshTree();
        }
    }

    /**
     * The initial label is replaced by showPopup with text chosen for the current selection.
     */
    class OpenAction extends MJAbstractAction {

        public OpenAction() {
            super("Run Shortcut"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            executeCommand();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }
    }

    /**
     * The no-argument invoke opens the editor for a new shortcut.
     */
    class NewFavoriteAction extends MJAbstractAction {

        public NewFavoriteAction() {
            super(sRes.getString("action.NewFav"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/shortcuts/resources/new_shortcut.gif")));
            setTip(sRes.getString("action.NewFavToolTip")); //$NON-NLS-1$

        }

        public void actionPerformed(final ActionEvent e) {
            ShortcutEditor.invoke();
        }
    }

    /**
     * A single renderer component is reconfigured and returned for every row, so each branch sets
     * the icon and text explicitly.
     */
    public class ShortcutRenderer extends DefaultTreeCellRenderer {

        ImageIcon myIcon = new ImageIcon("images/middle.gif");   //$NON-NLS-1$

        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf, int row,
                boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row,
                    hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // If the shortcut is provided, render it; otherwise, render
            // the top-level label.
            if (node.getUserObject() instanceof Shortcut) {
                Shortcut shortcut = (Shortcut)node.getUserObject();
                String shortCutName = shortcut.getLabel();
                // A shortcut's own icon is used first; only a category without one falls back to
                // the folder icon.
                myIcon = shortcut.getIcon();
                setIcon(myIcon);
                if (myIcon == null && shortcut instanceof Category) {
                    setIcon(ShortcutTreePanel.sFolderIcon);
                }
                setText(shortCutName);
            } else {
                // The root node shows this label rather than its own user object string.
                setText(sRes.getString("node.TopLevel"));   //$NON-NLS-1$
                setIcon(ShortcutTreePanel.sFolderIcon);
            }

            setToolTipText(null);
            // Selected rows are left non-opaque so the default selection painting shows;
            // unselected rows are painted with the preference colors.
            setOpaque(!selected);

            if (!selected) {
                setBackground(sBGColor);
                setForeground(sTextColor);
            }

            return this;
        }

        // Adds padding between the rows.
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            int width = dim.width;
            int height = dim.height + 4;
            return new Dimension(width, height);
        }
    }

    /**
     * Starts move drags from the tree and keeps the drag cursor fixed while the drag is over a
     * target.
     */
    private class TreeDragSource implements DragSourceListener, DragGestureListener {

        DragSource source;
        DragGestureRecognizer recognizer;
        TransferableTreePath transferable;
        DefaultMutableTreeNode oldNode;
        JTree sourceTree;

        public TreeDragSource(JTree tree, int actions) {
            sourceTree = tree;
            source = new DragSource();
            recognizer = source.createDefaultDragGestureRecognizer(
                    sourceTree, actions, this);
        }

        /*
         * Drag Gesture Handler
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            // remember the dragged path for the drop
            TreePath path = sourceTree.getSelectionPath();
            // Recorded before any check, so the drop handler always reads the most recent
            // gesture's selection.
            fInitialDragTreePath = path;
            // A path count of one means the root itself is selected.
            if ((path == null) || (path.getPathCount() <= 1)) {
                // We can't move the root node or an empty selection
                return;
            }
            oldNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            transferable = new TransferableTreePath(path);

            // categories can't be dragged
            if (oldNode.getUserObject() instanceof Category) {
                return;
            }

            dge.startDrag(MJDragCursorUtilities.getCursor(2),
                    MJDragCursorUtilities.getMacImageToDrag(),
                    new Point(0, 0),
                    transferable, this);
        }

        /*
         * Drag Event Handlers
         */
        public void dragEnter(DragSourceDragEvent dsde) {
            // The cursor is set again on each enter and over event so it stays the same during the
            // whole drag.
            dsde.getDragSourceContext().setCursor(
                    MJDragCursorUtilities.getCursor(2));
        }

        public void dragExit(DragSourceEvent dse) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
            dsde.getDragSourceContext().setCursor(
                    MJDragCursorUtilities.getCursor(2));
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        /*
         * Drag Source Handler
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            if (dsde.getDropSuccess()) {
            }
        }
    }

    /* Use a TreeDropTarget to listen for drops on a tree. */
    private class TreeDropTarget implements DropTargetListener {

        DropTarget target;
        JTree targetTree;

        public TreeDropTarget(JTree tree) {
            targetTree = tree;
            target = new DropTarget(targetTree, this);
        }

        /**
         * Uses the path closest to the pointer: categories and the root accept drops, while a
         * plain shortcut row does not.
         */
        private boolean isDroppableSpot(DropTargetDragEvent dtde) {
            Point dragPoint = dtde.getLocation();
            JTree tmpTree = (JTree) dtde.getDropTargetContext().getComponent();
            // Use the location of the drag to determine the treepath
            TreePath currentPath = tmpTree.getClosestPathForLocation(dragPoint.x, dragPoint.y);
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)(currentPath.getLastPathComponent());
            if ((n.getUserObject() instanceof Category) ||
                    ((getName(currentPath) != null) &&
                    (getName(currentPath).equals(ShortcutUtils.getTopLevelNodeName())))) {
                return true;
            }
            return false;
        }

        /*
         * Drop Event Handlers
         */
        public void dragEnter(DropTargetDragEvent dtde) {
           // While the spot is acceptable, the selection follows the exact row under the pointer,
           // which also runs enableDisable; otherwise the selection is cleared.
           if (isDroppableSpot(dtde) && (dtde.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))) {
                dtde.acceptDrag(DnDConstants.ACTION_MOVE);
                // Use the location of the drag to determine the treepath
                Point dragPoint = dtde.getLocation();
                TreePath currentPath = fTree.getPathForLocation(dragPoint.x, dragPoint.y);
                // set the selection to be on the current path
                if (fCurrentDragSelectionPath != currentPath) {
                    fCurrentDragSelectionPath = currentPath;
                    fTree.setSelectionPath(currentPath);
                }
            } else {
                dtde.rejectDrag();
                // remove the selection path if the drag is not acceptable
                fTree.setSelectionPath(null);
                fCurrentDragSelectionPath = null;
            }
        }

        /**
         * Repeats the enter logic on every move so acceptance and the highlighted row track the
         * pointer.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            if (isDroppableSpot(dtde) && (dtde.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))) {
                dtde.acceptDrag(DnDConstants.ACTION_MOVE);
                // Use the location of the drag to determine the treepath
                Point dragPoint = dtde.getLocation();
                TreePath currentPath = fTree.getPathForLocation(dragPoint.x, dragPoint.y);
                // set the selection to be on the current path
                if (fCurrentDragSelectionPath != currentPath) {
                    fCurrentDragSelectionPath = currentPath;
                    fTree.setSelectionPath(currentPath);
                }
            } else {
                dtde.rejectDrag();
                // remove the selection path if the drag is not acceptable
                fTree.setSelectionPath(null);
                fCurrentDragSelectionPath = null;
            }
        }

        public void dragExit(DropTargetEvent dte) {
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /*
         * Drop Event Handler
         */
        public void drop(DropTargetDropEvent dtde) {
            // use the location of the drop to determine the parent node
            Point dropPoint = dtde.getLocation();
            JTree tmpTree = (JTree) dtde.getDropTargetContext().getComponent();
            // use the location of the drop to find the path
            TreePath parentPath = tmpTree.getClosestPathForLocation(dropPoint.x, dropPoint.y);

            // Get the parent node
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentPath.getLastPathComponent();

            // Cancel if we don't have permissions to add a child to the targetnode
            // or if destination Object isn't transferable
            if (!parent.getAllowsChildren() || !dtde.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR)) {
                dtde.rejectDrop();
                return;
            }

            try {
                // Get Transferable from DropTarget and check if it is supported
                Transferable tr = dtde.getTransferable();
                DataFlavor flavors[] = tr.getTransferDataFlavors();
                // The first supported flavor performs the move and returns; the dragged shortcut
                // comes from the path recorded at gesture time.
                for (int i = 0; i < flavors.length; i++) {
                    if (!tr.isDataFlavorSupported(flavors[i])) {
                        continue;
                    }
                    sFavPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    fTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                    Shortcut s = getDragItem(fInitialDragTreePath);
                    if (s == null) {
                        continue;
                    }

                    String category = getParentsName(fInitialDragTreePath);
                    // A drop on the root removes the shortcut from its old category and appends it
                    // at the bottom of the None category; a drop on a category moves it by editing
                    // its category.
                    if (parent.isRoot()) {
                        ShortcutUtils.removeShortcut(category, s.getLabel());
                        ShortcutUtils.addShortcutToBottom(s.getLabel(), s.getCallback(), s.getIconPath(),
                            NONE, "true");
                    } else {
                        String newCategory = ((Shortcut) parent.getUserObject()).getLabel();
                        ShortcutUtils.editShortcut(s.getLabel(), category, s.getLabel(), newCategory, s.getCallback(), s.getIconPath(), null);
                    }

                    dtde.dropComplete(true);
                    enableDisable();
                    fTree.setCursor(Cursor.getDefaultCursor());
                    sFavPanel.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                // Reached only when no flavor led to a completed move.
                dtde.rejectDrop();
            } catch (Exception e) {
                e.printStackTrace();
                dtde.rejectDrop();
            }
        }
    }

    /**
     * The Delete key goes through removeFavorite, which asks for confirmation only for categories.
     */
    private class TreeKeyListener extends KeyAdapter {

        public void keyPressed(KeyEvent e) {
            if ((e.getKeyChar() == KeyEvent.VK_DELETE)) {
                removeFavorite();
            }
        }
    }

    private class MyFocusAdapter extends FocusAdapter {

        /**
         * When the tree gains focus with nothing or only the root selected, row 0 (the root) is
         * selected so keyboard navigation has a starting point.
         */
        public void focusGained(final FocusEvent e) {
            if (getSelectedItem() == null) {
                fTree.setSelectionRow(0);
            }
        }
    }

    private class MyColorListener implements PrefListener {

        /**
         * The keys match the two registered in the constructor; each setter updates the field the
         * renderer reads and the tree's own color.
         */
        public void prefChanged(PrefEvent pe) {
            if (pe.getPrefKey().equals("ColorsText")) { //$NON-NLS-1$
                setTextColor();
            } else if (pe.getPrefKey().equals("ColorsBackground")) { //$NON-NLS-1$
                setBackgroundColor();
            }
        }
    }
}
