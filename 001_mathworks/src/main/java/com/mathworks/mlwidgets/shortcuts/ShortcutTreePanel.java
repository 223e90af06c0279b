/*
 * Shows the shortcut collection from ShortcutUtils as a Swing tree and turns clicks, keys, popup
 * actions, organizer buttons and drag-and-drop into ShortcutUtils calls. Those calls fire change
 * events, and FavoritesChangedListener answers them by rebuilding only the affected nodes, then
 * reselecting and re-expanding. With FavoriteCommands enabled, the tree root is the default help
 * category's node. Otherwise a labelled root holds every top-level item. Each selection change
 * runs enableDisable, which keeps the ShortcutsOrganizer buttons and popup actions in step with
 * what is selected. Group moves set fGroupMoveInProgress, so that the deferred reselections build
 * up a multi-selection instead of replacing one another.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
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
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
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
 * fTopNode is the node that enableDisable, findCategoryNode and reloadNode treat as the top. It is
 * also the model root, because the constructor builds the model from the node that createTreeNode
 * returns.
 */
public class ShortcutTreePanel extends MJPanel
{
    /**
     * Used only by executeCommand, to evaluate a leaf's callback and report completion to
     * ExplorerCompletionObserver.
     */
    private Matlab fMatlab = new Matlab();
    /**
     * The menu item created from OpenAction. showPopup and openNode rewrite its text and enabled
     * state to match the selected node.
     */
    private JMenuItem fOpenCloseMenu;
    /**
     * Kept as fields so that enableDisable can enable them and switch their names and tips between
     * the shortcut wording and the category wording.
     */
    private EditFavoriteAction fEditAction;
    private RemoveFavoriteAction fDeleteAction;
    private DefaultTreeModel fModel;
    private DefaultMutableTreeNode fTopNode;
    /**
     * Static, but every constructor call reassigns it. The renderer uses it for the root and for
     * categories that have no icon of their own.
     */
    private static ImageIcon sFolderIcon;
    /**
     * Cached copies of the color preferences. The renderer paints unselected cells with them, and
     * MyColorListener refreshes them.
     */
    private Color fBGColor, fTextColor;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    /**
     * Localized category name used for items whose parent is not a Category. findCategoryNode maps
     * it straight to fTopNode.
     */
    private static final String NONE = sRes.getString("node.category.None");

    private MJPopupMenu fPopupMenu;
    private final MJTree fTree;

    private TreePath fInitialDragTreePath;
    /**
     * The path last selected under the cursor during a drag. It is compared by reference, so
     * hovering over the same row does not reset the selection again.
     */
    private TreePath fCurrentDragSelectionPath;
    /**
     * True from runAsGroupMove until a later event-dispatch pass. While it is set, selectItem adds
     * to the selection instead of replacing it.
     */
    private boolean fGroupMoveInProgress;

    public ShortcutTreePanel()
    {
        super();
        // Fetched on every construction into the shared static field.
        sFolderIcon = FolderIcon.CLOSED.getIcon();
        // One column, at least 130 dialog units wide and growing, and one growing row; the scroll
        // pane added at the end fills that cell.
        setLayout( new FormLayout( "fill:130dlu:grow", "fill:pref:grow" ) );
        fTree = createNewTree();
        fTree.setName("ShortcutTree");
        fTree.getAccessibleContext().setAccessibleName(sRes.getString("acc.Tree"));

        // Both helper constructors register themselves with the tree: one through a gesture
        // recognizer and one through a DropTarget. No reference is kept here.
        new TreeDragSource( fTree, DnDConstants.ACTION_MOVE );
        new TreeDropTarget( fTree );

        // Sets fTopNode as a side effect, and the returned node becomes the model root.
        DefaultMutableTreeNode parent = createTreeNode();

        // From here on, every ShortcutUtils change event reaches FavoritesChangedListener, which
        // edits the nodes of fModel in place.
        ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());
        fModel = new DefaultTreeModel( parent );
        fTree.setModel( fModel );
        fModel.reload();

        // The color setters write straight to fTree, so they need the tree to exist.
        setBackgroundColor();
        setTextColor();

        MyColorListener colorListener = new MyColorListener();
        ColorPrefs.addColorListener( "ColorsText", colorListener );
        ColorPrefs.addColorListener( "ColorsBackground", colorListener );
        // This must run before the first selection change, because enableDisable calls methods on
        // fEditAction and fDeleteAction, which are created here.
        createPopupMenu();

        fTree.addKeyListener(new TreeKeyListener());
        fTree.addFocusListener(new MyFocusAdapter());

        // Enter in the tree's focused input map runs openNode(false). That toggles a category's
        // expansion or opens the editor for a leaf.
        fTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open_files");
        fTree.getActionMap().put("open_files", new EnterAction());

        // createNewTree hid the tree. It is shown only once the model, colors, listeners and
        // bindings are in place.
        fTree.setVisible(true);
        // Twelve rows set the preferred height of the scroll pane's viewport.
        fTree.setVisibleRowCount(12);
        add( new MJScrollPane(fTree), new CellConstraints().xy(1,1) );
    }

    /**
     * Builds the node tree for either mode and stores its top in fTopNode. The enabled branch only
     * assigns fTopNode when a top-level Category's label matches the default help category name.
     * With no match, fTopNode keeps its previous value; with several matches, the last one wins.
     */
    private DefaultMutableTreeNode createTreeNode()
    {
        if (!FavoriteCommands.isEnabled())
        {
            // In this mode the root's user object is a plain String label, not a Shortcut. Code
            // that casts user objects to Shortcut has to allow for that.
            fTopNode = new DefaultMutableTreeNode(sRes.getString("node.Shortcuts"));
            fTopNode = addTopLevelItems(ShortcutUtils.getTopLevelItems(), fTopNode);
        }
        else
        {
            Shortcut[] shortcutItems = ShortcutUtils.getTopLevelItems();
            for (Shortcut item : shortcutItems)
            {
                if(item instanceof Category)
                {
                    if(ShortcutUtils.getDefaultHelpCategoryName().equals(item.getLabel()))
                    {
                        // In this mode the help category itself is the root, so its items become
                        // the first level of the tree.
                        fTopNode = new DefaultMutableTreeNode( item);
                        Vector itemCategories = ((Category)item).getItems();
                        addChildrenToNode( itemCategories, fTopNode );
                    }
                }
            }
        }
        return fTopNode;
    }

    /**
     * Wraps each top-level item in a node under parent and descends into categories. It returns
     * the same parent it was given, so the caller's reassignment of fTopNode leaves it unchanged.
     */
    private static DefaultMutableTreeNode addTopLevelItems( Shortcut[] fItems, DefaultMutableTreeNode parent)
    {
        for (Shortcut item : fItems)
        {
            DefaultMutableTreeNode category = new DefaultMutableTreeNode( item );
            parent.add( category );

            if ( item instanceof Category )
            {
                Vector itemCategories = ( (Category) item ).getItems();
                addChildrenToNode( itemCategories, category );
            }
        }
        return parent;
    }

    /**
     * Recurses once per nested Category. For example, a category A holding shortcut x and category
     * B (which holds y) becomes A → {x, B → {y}}.
     */
    private static DefaultMutableTreeNode addChildrenToNode(Vector items, DefaultMutableTreeNode category)
    {
        for (int i = 0; i < items.size(); i++)
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(items.elementAt(i));
            category.add(newNode);
            if (items.elementAt(i) instanceof Category)
            {
                Vector itemCategories = ((Category)items.elementAt(i)).getItems();
                addChildrenToNode( itemCategories, newNode);
            }
        }
        return category;
    }

    /**
     * Rebuilds only the matching category node when one is found. A name with no node falls back
     * to a full refreshTree. NONE, and any name in enabled mode, resolve to fTopNode.
     */
    private void refreshNode(String categoryName)
    {
        DefaultMutableTreeNode parent = findCategoryNode(categoryName);
        if (parent != null) reloadNode(parent);
        else refreshTree();
    }

    /**
     * Rebuilds parent's children from ShortcutUtils while keeping the user's expansion. First it
     * records the labels of the expanded nodes under row 0, then it rebuilds and reloads, and
     * finally it expands again by label, because the rebuilt nodes are new objects that the old
     * paths would not match.
     */
    private void reloadNode(DefaultMutableTreeNode parent)
    {
        Enumeration enumeration = fTree.getExpandedDescendants(fTree.getPathForRow( 0 ) );
        Vector expandedPaths = new Vector();
        if (enumeration != null)
        {
            while(enumeration.hasMoreElements())
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((TreePath)enumeration.nextElement()).getLastPathComponent();
                // Only Shortcut user objects are recorded. The String root of disabled mode is
                // skipped.
                if(node.getUserObject() instanceof Shortcut) expandedPaths.addElement(((Shortcut)node.getUserObject()).getLabel());
            }
        }
        parent.removeAllChildren();
        // The disabled-mode top is rebuilt from every top-level item. Every other node, including
        // the enabled-mode top (whose user object is a Category), gets its children by looking up
        // its own label.
        if (parent.equals(fTopNode) && !FavoriteCommands.isEnabled())fTopNode = addTopLevelItems(ShortcutUtils.getTopLevelItems(), fTopNode);
        else
        {
            Vector children = ShortcutUtils.getShortcutsByCategory( ((Shortcut)parent.getUserObject()).getLabel());
            // A null list from ShortcutUtils leaves the node with no children.
            if (children != null) addChildrenToNode( children, parent );
        }

        // reload(parent) reports a structure change below parent, which collapses everything under
        // it. That is why the labels were captured first.
        fModel.reload( parent );

        // Re-expansion goes through expandCategory. Its lookup covers fTopNode and fTopNode's
        // direct children only.
        for (Enumeration e = expandedPaths.elements(); e.hasMoreElements(); ) expandCategory((String)e.nextElement()) ;
    }

    private void setTextColor() {
        fTextColor = ColorPrefs.getTextColor();
        fTree.setForeground(fTextColor);
    }

    private void setBackgroundColor() {
        fBGColor = ColorPrefs.getBackgroundColor();
        fTree.setBackground(fBGColor);
    }

    /**
     * Scans only the direct children of the given node and returns the first non-category whose
     * label matches. It casts every child's user object to Shortcut.
     */
    private static DefaultMutableTreeNode findShortcutNode( DefaultMutableTreeNode fTopNode, String name )
    {
        for ( Enumeration e = fTopNode.children(); e.hasMoreElements(); )
        {
            DefaultMutableTreeNode node =  (DefaultMutableTreeNode) e.nextElement();
            Shortcut shortcut = (Shortcut) node.getUserObject();
            if(shortcut.getLabel().equals(name) && shortcut.isCategory() == false) return node;
        }
        return null;
    }

    /**
     * Returns fTopNode for NONE, or for any name when FavoriteCommands is enabled. Otherwise it
     * returns the first direct child of fTopNode that is a category with that label, or null.
     */
    private DefaultMutableTreeNode findCategoryNode( String categoryName )
    {
        if (categoryName.equals(NONE)) return fTopNode;

        if ( FavoriteCommands.isEnabled() ) return fTopNode;

        for ( Enumeration e = fTopNode.children(); e.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (((Shortcut)node.getUserObject()).getLabel().equals(categoryName) && ((Shortcut)node.getUserObject()).isCategory()) return node;
        }
        return null;
    }

    /**
     * Builds the tree with a shared renderer and a text-font listener, so font preference changes
     * apply to the live tree.
     */
    private MJTree createNewTree()
    {
        final MJTree tree = new MJTree();
        ShortcutRenderer cellRenderer = new ShortcutRenderer();
        Font font = FontPrefs.getTextFont();
        FontPrefs.addTextFontListener(new FontListener(){
            public void fontChanged(Font font) {
                tree.setFont(font);
            }
        });
        cellRenderer.setText("Sample Text");
        cellRenderer.setIcon(null);
        tree.setFont(font);
        tree.setCellRenderer(cellRenderer);
        // Hidden here and shown again at the end of the constructor.
        tree.setVisible(false);
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);

        tree.addMouseListener( new FavoritesMouseAdapter() );
        tree.addTreeSelectionListener( new MyTreeSelectionListener() );
        // Discontiguous selection allows multi-select. enableDisable then reduces any selection
        // that mixes categories and shortcuts.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        return tree;
    }

    public  class MyTreeSelectionListener implements TreeSelectionListener
    {
        public void valueChanged( TreeSelectionEvent e )
        {
            enableDisable();
        }
    }

    /**
     * Rebuilds from fTopNode on the event dispatch thread. A call from any other thread is posted
     * there instead of running inline.
     */
    void refreshTree()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            reloadNode(fTopNode);
        }
        else SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                reloadNode(fTopNode);
            }
        });
    }

    public MJTree getTree()
    {
        return fTree;
    }

    /**
     * The menu order is: open/close/evaluate, new, remove, edit, a separator, refresh and restore
     * defaults. Only the open item and the two selection-dependent actions are kept in fields.
     */
    private void createPopupMenu()
    {
        fPopupMenu = new MJPopupMenu();
        fOpenCloseMenu = fPopupMenu.add(new OpenAction()) ;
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
     * Derives button and action states from the last selected node, then reduces a selection that
     * mixes categories and shortcuts. Clearing and reselecting fires valueChanged again, which
     * re-enters this method with a single selection. That second pass skips the reduction, so the
     * recursion stops.
     */
    private void enableDisable()
    {
        boolean moveItem = false;
        boolean moveUp = false;
        boolean moveDown = false;
        boolean itemSelected = false;
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) fTree.getLastSelectedPathComponent();
        // getNextLeaf searches the whole tree, not just the siblings. For example, with a top
        // holding [x, y], selecting y gives false (no later leaf, parent is top), while selecting
        // x gives true. Any node under a category gives true.
        moveDown = ( ( lastNode != null ) && ( lastNode.getNextLeaf() != null || lastNode.getParent() != fTopNode ) && ( lastNode != fTopNode ) );
        ShortcutsOrganizer.enableDisableMoveDownButton(moveDown);

        moveUp = ( ( lastNode != null ) && ( lastNode.getPreviousLeaf() != null || lastNode.getParent() != fTopNode ) && ( lastNode != fTopNode ) );
        ShortcutsOrganizer.enableDisableMoveUpButton(moveUp);

        // Stays true when nothing or only the top is selected, so the shortcut wording is the
        // default.
        boolean item = true;

        if ( lastNode != null && lastNode != fTopNode )
        {
            Object o = lastNode.getUserObject();
            itemSelected = true;
            item = o instanceof Category ? false : true;
        }
        // Move-to-category needs a selected non-category. Edit and delete need any selection below
        // the top.
        moveItem = itemSelected && item;
        ShortcutsOrganizer.enableDisableMoveToCatButton(moveItem);
        ShortcutsOrganizer.enableDisableEditButton(itemSelected);
        ShortcutsOrganizer.enableDisableDeleteButton(itemSelected, !item);
        fEditAction.setEnabled(itemSelected);
        fDeleteAction.setEnabled(itemSelected);
        if(item)
        {
            fDeleteAction.setName(sRes.getString("action.RemoveFav"));
            fEditAction.setName(sRes.getString("action.EditFav"));
            fEditAction.setTip(sRes.getString("action.EditFavToolTip"));
        }
        else
        {
            fDeleteAction.setName(sRes.getString("action.RemoveCat"));
            fEditAction.setName(sRes.getString("action.EditCat"));
            fEditAction.setTip(sRes.getString("action.EditCatToolTip"));
        }
        // When both kinds are selected, only the lead path is kept, so actions never run on
        // categories and shortcuts at once.
        if (fTree.getSelectionCount() > 1)
        {
            int nFav = 0;
            int nCat = 0;
            TreePath[] selectionPaths = fTree.getSelectionPaths();
            for (TreePath tp: selectionPaths)
            {
                Object obj = ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
                if(obj instanceof Category) nCat++;
                else nFav++;
            }

            if(nFav != 0 && nCat != 0)
            {
                TreePath leadSelectionPath = fTree.getSelectionModel().getLeadSelectionPath();
                fTree.clearSelection();
                fTree.getSelectionModel().setSelectionPath(leadSelectionPath);
            }
        }
    }

    /**
     * getSelectionPath gives the first selected path. The result is null with no selection or when
     * that node holds no Shortcut, such as the String root.
     */
    private Shortcut getSelectedItem()
    {
        TreePath tp = fTree.getSelectionPath();
        return ( tp == null ) ? null : getShortcut(tp);
    }

    private Shortcut getShortcut(TreePath tp)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
        return node.getUserObject() instanceof Shortcut ? (Shortcut)node.getUserObject() : null;
    }
    
    /**
     * Sorts the given array in place by visible row, so the LinkedHashMap iterates from top to
     * bottom; this is what moveUp and moveDown depend on. Paths that are not visible get row -1
     * and sort first. Nodes without a Shortcut are dropped, a repeated Shortcut keeps one entry,
     * and the value is null when the parent is not a Category.
     */
    private Map<Shortcut, Category> getItems(
            TreePath[] paths)
    {
        Arrays.sort( paths, new Comparator<TreePath>(){
            public int compare(TreePath path1, TreePath path2)
            {
                return (fTree.getRowForPath(path1) - fTree.getRowForPath(path2));
            }
        });

        Map<Shortcut, Category> selShortcuts = new LinkedHashMap<Shortcut,Category>();
        for (TreePath tp: paths)
        {
            Shortcut item = getShortcut(tp);
            if ( item != null ) 
                selShortcuts.put( item, getSelectedItemsParent(tp) );
        }
        return selShortcuts;
    }

    private Map<Shortcut, Category> getSelectedItems()
    {
        return getItems(fTree.getSelectionPaths());
    }

    /**
     * The popup check runs on both press and release, because which event is the popup trigger
     * depends on the platform.
     */
    private class FavoritesMouseAdapter extends MouseAdapter
    {
        public void mousePressed( MouseEvent e )
        {
            showPopup( e );
        }

        public void mouseReleased( MouseEvent e )
        {
            // An exact modifier match, so only a plain left double-click with no modifier keys
            // counts.
            if ( (e.getClickCount() == 2) && (e.getModifiers() == InputEvent.BUTTON1_MASK))
            {
                doDoubleClick( e );
            }
            else
            {
                showPopup( e );
            }
        }

        public void showPopup( MouseEvent e )
        {
            if ( e.isPopupTrigger())
            {
                // if there is no item selected, nothing is shown
                if ( fTree.isSelectionEmpty() ) return;
                // Acts on the current selection, not on the row under the pointer.
                TreePath pathForLocation = fTree.getSelectionPath();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathForLocation.getLastPathComponent();
                if(!fOpenCloseMenu.isEnabled()) fOpenCloseMenu.setEnabled(true);
                // The text follows the node: an expanded parent gives Close, a collapsed parent
                // gives Open, a leaf shortcut gives Evaluate, and an empty category gives a
                // disabled Close.
                if(node.getChildCount() > 0 && fTree.isExpanded(pathForLocation))
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Close"));
                }
                else if(node.getChildCount() > 0 && !fTree.isExpanded(pathForLocation))
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Open"));
                }
                else if (!(node.getUserObject() instanceof Category))
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Evaluate"));
                }
                else
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Close"));
                    fOpenCloseMenu.setEnabled(false);
                }
    
                Object o = e.getSource();
                if ( o instanceof java.awt.Component )
                {
                    fPopupMenu.show((java.awt.Component)o, e.getX(), e.getY() );
                }

                fPopupMenu.show( fTree, e.getX(), e.getY() );
            }
        }

        private void doDoubleClick( MouseEvent e )
        {
            TreePath row = fTree.getSelectionPath();
            boolean contains = false;
            if ( row != null )
            {
                // this makes sure the double click is really on top of text in a node and not to the right
                Rectangle r = fTree.getPathBounds( row );
                // The bounds are those of the selected row, so a double-click anywhere else fails
                // the check.
                contains = r.contains( e.getPoint() );
            }
            if ( row != null && contains )
            {
                // Passing true leaves expansion to JTree's own double-click handling. Here only
                // the menu text changes, or a leaf opens the editor.
                openNode(true);
            }
        }
    }

    /**
     * Toggles a parent (only for keyboard use, when setByMouse is false) and sets fOpenCloseMenu's
     * text. A node with no children opens the shortcut editor instead.
     */
    private void openNode(boolean setByMouse)
    {
        TreePath row = fTree.getSelectionPath();
        if ( row != null )
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) row.getLastPathComponent();
                if(node.getChildCount() > 0 && fTree.isExpanded(row))
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Close"));
                    if( ! setByMouse ) fTree.collapsePath(row);
                }
                else if(node.getChildCount() > 0 && !fTree.isExpanded(row))
                {
                    fOpenCloseMenu.setText(sRes.getString("action.Open"));
                    if( ! setByMouse ) fTree.expandPath(row);
                }
                else
                {
                    // Editing opens dialogs, so a call from another thread is posted to the event
                    // dispatch thread.
                    if (SwingUtilities.isEventDispatchThread())
                    {
                        editSelectedFavorite();
                    }
                    else
                    {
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
     * Removes each selected item from top to bottom. A protected category stops the loop: items
     * already handled stay removed and the rest are left alone. Each category needs its own
     * confirmation, while shortcuts are removed without asking.
     */
    void removeFavorite()
    {
        Map<Shortcut,Category> selectedItems = getSelectedItems();
        for ( Shortcut item: selectedItems.keySet() )
        {
            String cmd = item.getLabel();
            // A shortcut with no Category parent is removed from NONE.
            String folderName = selectedItems.get(item) == null ? NONE : selectedItems.get(item).getLabel();
            if(item instanceof Category)
            {
                // The toolbar category is protected only when the desktop does not use the
                // toolstrip. The help category is always protected.
                if((cmd.equals(ShortcutUtils.getToolbarCategory()) && !MatlabDesktopServices.getDesktop().useToolstrip())
                   || cmd.equals(ShortcutUtils.getHelpCategory()))
                {
                    MJOptionPane.showMessageDialog( this, sRes.getString("alert.NoDeleteCategory") );
                    return;
                }
                // Cancel skips only this category, and the loop continues.
                if(MJOptionPane.showConfirmDialog(ShortcutTreePanel.this, sRes.getString("alert.reallyDelete"),
                        sRes.getString("alert.reallyDeleteTitle"), MJOptionPane.OK_CANCEL_OPTION) == MJOptionPane.OK_OPTION)
                   ShortcutUtils.removeShortcutCategory(cmd);

            }
            else
            {
                ShortcutUtils.removeShortcut(folderName, cmd);
            }
        }
    }

    /**
     * With no selection, or with the root label node, getSelectedItem returns null and nothing is
     * edited.
     */
    void editSelectedFavorite()
    {
        // Wait cursor for the whole edit. Every return path below resets it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Shortcut selectedItem = getSelectedItem();
        // Captured now so that the parent category can be read for a shortcut.
        TreePath tp = fTree.getSelectionPath();
        if ( selectedItem == null )
        {
            setCursor(Cursor.getDefaultCursor());
            return;
        }
        if ( selectedItem.isCategory() )
        {
            if((selectedItem.getLabel().equals(ShortcutUtils.getToolbarCategory()) && !MatlabDesktopServices.getDesktop().useToolstrip())
                || selectedItem.getLabel().equals(ShortcutUtils.getHelpCategory()))
            {
                MJOptionPane.showMessageDialog( this, sRes.getString("alert.NoRenameCategory") );
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            String newCategoryName = (String)MJOptionPane.showInputDialog(fTree, sRes.getString("alert.RenameCatMsg"), sRes.getString("action.EditCat"),
                    MJOptionPane.QUESTION_MESSAGE, null, null, selectedItem.getLabel());
            // An empty answer asks again with the error message and the old label prefilled.
            // Cancel (null) leaves without renaming. For example, clearing the field and pressing
            // OK shows the error prompt.
            while ( newCategoryName == null || newCategoryName.length() ==  0)
            {
                if( newCategoryName == null)
                {
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
                newCategoryName = (String)MJOptionPane.showInputDialog(fTree, sRes.getString("alert.ErrorRenameCatMsg"),
                        sRes.getString("action.EditCat"), MJOptionPane.ERROR_MESSAGE, null, null, selectedItem.getLabel());
            }
            setCursor(Cursor.getDefaultCursor());
            // The rename is applied through ShortcutUtils. The tree updates when the resulting
            // change event arrives.
            ShortcutUtils.editCategory( selectedItem.getLabel(), null, newCategoryName );
            return;
        }
        // The label of the parent Category, or the top-level node name when the parent is not a
        // Category.
        String categoryName = getParentsName(tp);
        String itemName = selectedItem.getLabel();
        String command = selectedItem.getCallback();
        String icon = selectedItem.getIconPath();
        boolean editable = selectedItem.isEditable();

        // An empty category name or a non-editable shortcut only prints a console message.
        // Otherwise the editor opens prefilled with the shortcut's current values.
        if ( (categoryName == null) || (categoryName.length() == 0) || !editable )
        {
            System.out.println("Cannot edit this favorite.  It is either read-only or is a category.");
        }
        else
        {
            ShortcutEditor.invoke(itemName, command, icon, categoryName, false);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Returns the node's Shortcut label, or the top-level node name for a node without a Shortcut,
     * such as the String root.
     */
    private static String getName( TreePath tp )
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        Shortcut item = null;

        if ( node.getUserObject() instanceof Shortcut )
        {
            item = (Shortcut) node.getUserObject();
        }
        return item != null ? item.getLabel() : ShortcutUtils.getTopLevelNodeName();
    }

    private static String getParentsName( TreePath tp )
    {
        Category parent = getSelectedItemsParent(tp);
        String parentName = ShortcutUtils.getTopLevelNodeName();
        if ( parent != null )
        {
            parentName = parent.getLabel();
        }
        return parentName;
    }

    /**
     * Returns null when the path has no parent (the root) or when the parent's user object is not
     * a Category.
     */
    private static Category getSelectedItemsParent( TreePath tp )
    {
        DefaultMutableTreeNode po = null;
        TreePath parentPath = tp.getParentPath();
        if ( parentPath != null )
        {
            po = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        }

        return ( (po != null) && (po.getUserObject() instanceof Category ) ) ? (Category)po.getUserObject() : null;
    }

    /**
     * Takes the selection before runAsGroupMove clears it. Each item is then re-filed under
     * newCategory with its label, callback and icon unchanged. enableDisable runs afterwards
     * because the selection was cleared.
     */
    void moveSelectedFavorite(final String newCategory)
    {            
        final Map<Shortcut, Category> selected = getSelectedItems();
        runAsGroupMove(new Runnable(){
            public void run()
            {
                for (Shortcut item: selected.keySet())
                {
                    // Items without a Category parent are moved from NONE.
                    String currentCategory = selected.get(item) == null ? NONE : selected.get(item).getLabel();
                    ShortcutUtils.editShortcut( item.getLabel(), currentCategory, item.getLabel(), newCategory, item.getCallback(), item.getIconPath(), null );
                }
            }
        });
        enableDisable();
    }

    /**
     * ShortcutUtils does the reordering. The map is in top-to-bottom row order from getItems.
     */
    void moveUp()
    {
        final Map<Shortcut, Category> selected = getSelectedItems();
        runAsGroupMove(new Runnable(){ public void run() {ShortcutUtils.moveUp(selected);} });
    }

    void moveDown()
    {
        final Map<Shortcut,Category> selected = getSelectedItems();
        runAsGroupMove(new Runnable(){ public void run() {ShortcutUtils.moveDown(selected);} });
    }
    
    /**
     * A parent node toggles its expansion. A leaf evaluates its callback asynchronously with a
     * wait cursor, which ExplorerCompletionObserver resets. A null callback does nothing and
     * leaves the cursor unchanged.
     */
    void executeCommand()
    {
        // if there is no item selected, nothing is shown
        if ( fTree.isSelectionEmpty() ) return;
        TreePath pathForLocation = fTree.getSelectionPath();
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathForLocation.getLastPathComponent();
        if(node.getChildCount() > 0)
        { 
            if ( fTree.isExpanded(pathForLocation) ) fTree.collapsePath(pathForLocation);
            else  fTree.expandPath(pathForLocation);
        }
        else
        {
            Shortcut nodeObject = (Shortcut)node.getUserObject();
            String callback = nodeObject.getCallback();
            if(callback != null)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.evalConsoleOutput(callback, new ExplorerCompletionObserver());
            }
        }   
    }

    /**
     * Restores the cursor when evaluation finishes, whatever the id or result.
     */
    private class ExplorerCompletionObserver implements CompletionObserver
    {
        public void completed(int id, Object obj)
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Maps each ShortcutUtils event code to the narrowest rebuild that covers it, then reselects
     * and expands as the code needs. The top-level node name, or a change that reaches the top,
     * always forces a full reloadNode(fTopNode).
     */
    private class FavoritesChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent aEvent)
        {
            // Captured before any rebuild, since reloading nodes replaces the ones the old
            // selection pointed to.
            TreePath[] previousSelection = fTree.getSelectionPaths();
            // event type codes as delivered by ShortcutUtils.ShortcutEvent
            int action = ((ShortcutUtils.ShortcutEvent)aEvent).getType();
            String name = ((ShortcutUtils.ShortcutEvent)aEvent).getName();
            String category = ((ShortcutUtils.ShortcutEvent)aEvent).getCategory();
            String oldCategory = ((ShortcutUtils.ShortcutEvent)aEvent).getOldCategory();
            // Code 0 rebuilds the category and then selects and expands it.
            if(action == 0)
            {
                if(category.equals(ShortcutUtils.getTopLevelNodeName())) reloadNode(fTopNode);
                else refreshNode(category);
                // selectItem looks up its first argument as the category and its second as the
                // shortcut inside it.
                selectItem(category, name, previousSelection);
                expandCategory(category);
            }
            else if(action == 2)
            {
                // Code 2 does a full rebuild, then selects.
                reloadNode(fTopNode);
                selectItem(category, name, previousSelection);
            }
            else if(action == 1)
            {
                // Code 1 rebuilds only, with no reselection.
                if(category.equals(ShortcutUtils.getTopLevelNodeName())) reloadNode(fTopNode);
                else refreshNode(category);
            }
            else if(action == 5)
            {
                // Code 5 does a full rebuild only.
                reloadNode(fTopNode);
            }
            else if(action == 4)
            {
                // For code 4, a null name also forces a full rebuild. Otherwise both the old and
                // the new categories are rebuilt.
                if(category.equals(ShortcutUtils.getTopLevelNodeName()) || oldCategory.equals(ShortcutUtils.getTopLevelNodeName()))
                    reloadNode(fTopNode);
                else if (name == null)
                    reloadNode(fTopNode);
                else
                {
                    refreshNode(category);
                    refreshNode(oldCategory);
                }
                selectItem(category, name, previousSelection);
                expandCategory(category);
            }
            else if(action == 6 || action == 7 || action == 8 || action == 9)
            {
                // Codes 6 to 9 rebuild the category, and also the old category when it differs.
                if(category.equals(ShortcutUtils.getTopLevelNodeName()) || oldCategory.equals(ShortcutUtils.getTopLevelNodeName())) reloadNode(fTopNode);
                else
                {
                    refreshNode(category);
                    if(!oldCategory.equals(category))refreshNode(oldCategory);
                }
                // Codes 8 and 9 select the node named by name itself. Codes 6 and 7 select the
                // shortcut inside the category.
                if(action == 8 || action == 9) selectItem(name, null, previousSelection);
                else selectItem(category, name, previousSelection);
                expandCategory(category);
            }
            else
            {
                // Any other code rebuilds everything through refreshTree.
                refreshTree();
            }
        }
    }
    /**
     * Clears the selection first, so that the reselections triggered by each moved item build a
     * fresh multi-selection. The runnable then runs synchronously while the flag is set.
     */
    private void runAsGroupMove(Runnable runnable)
    {
        fTree.clearSelection();
        fGroupMoveInProgress = true;
        runnable.run();
        
        // clear the flag only after the selection events queued by the move have been handled
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                fGroupMoveInProgress = false;
            }});
    }

    /**
     * Deferred, so it runs after the rebuild triggered by the same event. A null category selects
     * the node found by name. During a group move each call restores the earlier selection and
     * adds its node, so moving two shortcuts ends with both selected.
     */
    private void selectItem(final String name, final String category, final TreePath[] previousSelection)
    {
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                // Resolves through findCategoryNode, so in enabled mode this always starts from
                // fTopNode.
                DefaultMutableTreeNode selectedNode = findCategoryNode(name);
                if (category != null && selectedNode != null) selectedNode = findShortcutNode(selectedNode, category);
                if ( selectedNode != null )
                {
                    TreePath node = new TreePath( selectedNode.getPath() );
                    if (fGroupMoveInProgress)
                    {
                        if (previousSelection != null) fTree.setSelectionPaths(previousSelection);
                        fTree.addSelectionPath(node);
                    }
                    else
                    {
                        fTree.setSelectionPath(node);
                    }
                    // Scrolls so that the newly selected node is visible.
                    fTree.scrollPathToVisible(node);
                }
            }
        });
    }

    /**
     * Expands the node from findCategoryNode. A name with no node does nothing.
     */
    private void expandCategory(String category)
    {
        DefaultMutableTreeNode selectCategory = null;
        selectCategory = findCategoryNode( category );
        if ( selectCategory != null )
        {
            TreePath node = new TreePath( selectCategory.getPath() );
            fTree.expandPath(node);
        }
    }

    /**
     * Name and tip are replaced by enableDisable when a category is selected.
     */
    private class RemoveFavoriteAction extends MJAbstractAction
    {
        RemoveFavoriteAction()
        {
            super( sRes.getString("action.RemoveFav") );
            setTip(sRes.getString("action.RemoveFavToolTip"));
        }

        public void actionPerformed( ActionEvent e )
        {
            removeFavorite();
        }
    }

    /**
     * Name and tip are replaced by enableDisable when a category is selected.
     */
    private class EditFavoriteAction extends MJAbstractAction
    {
        EditFavoriteAction()
        {
            super( sRes.getString("action.EditFav") );
            setTip(sRes.getString("action.EditFavToolTip"));
        }

        public void actionPerformed( ActionEvent e )
        {
            editSelectedFavorite();
        }
    }

    /**
     * A key whose char equals deleteKey (127) removes the whole selection through removeFavorite.
     */
    private class TreeKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent event)
        {
            char deleteKey = 127;
            int key = event.getKeyChar();
            if(key == deleteKey) removeFavorite();
        }
    }

    /**
     * Bound to Enter in the constructor. Passing false lets openNode expand or collapse the node
     * itself.
     */
    private class EnterAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent arg0)
        {
            openNode(false);
        }
    }

    /**
     * Static because it only delegates to ShortcutsOrganizer.
     */
    private static class RestoreDefaultAction extends MJAbstractAction
    {
        RestoreDefaultAction()
        {
            super( sRes.getString("action.RestoreDefault") );
        }

        public void actionPerformed( ActionEvent e )
        {
            ShortcutsOrganizer.restoreDefaults();
        }
    }

    /**
     * Full rebuild from fTopNode.
     */
    private class RefreshAction extends MJAbstractAction
    {
        RefreshAction()
        {
            super( sRes.getString("action.Refresh") );
        }

        public void actionPerformed( ActionEvent e )
        {
            refreshTree();
        }
    }

    /**
     * The literal label is only the initial text; showPopup replaces it before the menu is shown.
     * The cursor is reset straight after executeCommand returns, while evaluation may still be
     * running.
     */
    private class OpenAction extends MJAbstractAction
    {
        OpenAction( )
        {
            super( "Run Shortcut" );
        }

        public void actionPerformed( ActionEvent e )
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            executeCommand();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Static because it only opens an empty ShortcutEditor.
     */
    private static class NewFavoriteAction extends MJAbstractAction
    {
        NewFavoriteAction()
        {
            super( sRes.getString("action.NewFav") );
            setTip(sRes.getString("action.NewFavToolTip"));
        }

        public void actionPerformed( ActionEvent e )
        {
            ShortcutEditor.invoke();
        }
    }

    /**
     * Shows each node's Shortcut label and icon, and overrides the default colors with the
     * preference colors for unselected cells.
     */
    private class ShortcutRenderer extends DefaultTreeCellRenderer
    {
        private ImageIcon fIcon;

        public Component getTreeCellRendererComponent(
                                                      JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            super.getTreeCellRendererComponent(
                                               tree, value, sel,
                                               expanded, leaf, row,
                                               hasFocus);

            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) value;
            // A user object that is not a Shortcut (the String root) shows the localized top-level
            // label instead of its own text.
            if ( !(dmtn.getUserObject() instanceof Shortcut) )
            {
                // top level node: folder icon and the top level label
                this.setText( sRes.getString("node.TopLevel") );
                setIcon(sFolderIcon);
            }
            else
            {
                Shortcut item = (Shortcut) dmtn.getUserObject();
                String name = item.getLabel();
                fIcon = item.getIcon();
                this.setIcon(fIcon);
                // A category without an icon gets the folder icon. A shortcut without an icon
                // shows none.
                if(fIcon == null && item instanceof Category) setIcon(sFolderIcon);
                this.setText(name);
            }
            // no tooltips
            setToolTipText(null);
            // Unselected cells are opaque and filled with the preference background. Selected
            // cells stay non-opaque, so the superclass's selection painting shows through.
            setOpaque( !sel );
            if (!sel)
            {
                setBackground( fBGColor );
                setForeground( fTextColor );
            }
            return this;
        }

        public Dimension getPreferredSize()
        {
            Dimension size = super.getPreferredSize();
            int width = size.width;
            // Adds 4 pixels to the row height, so a 16-pixel label gets a 20-pixel row.
            int height = size.height + 4;
            return new Dimension(width, height);
        }
    }

    /**
     * Starts move drags from the tree. The transferable carries every selected path.
     */
    private class TreeDragSource implements DragSourceListener, DragGestureListener
    {
        private DragSource iSource;
        private JTree iSourceTree;

        TreeDragSource( JTree aSourceTree, int actions )
        {
            iSourceTree = aSourceTree;
            // Each instance owns its DragSource, and the recognizer created from it calls back
            // into this listener.
            iSource = new DragSource();
            iSource.createDefaultDragGestureRecognizer( iSourceTree, actions, this );
        }

        /**
         * Records the selection's lead path as the drag origin. drop uses each dragged item's own
         * parent as its source category. Dragging the root, or a category as the lead item, starts
         * no drag.
         */
        public void dragGestureRecognized( DragGestureEvent dge )
        {
            TreePath path = iSourceTree.getSelectionPath();
            fInitialDragTreePath = path;

            // No selection, or only the root selected, starts nothing.
            if ( (path == null) || (path.getPathCount() <= 1) )
            {
                return;
            }

            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) path.getLastPathComponent();

            TreePath[] paths = iSourceTree.getSelectionPaths();
            TransferableTreePathList transferable = new TransferableTreePathList(paths);

            // categories cannot be dragged
            if ( (treenode.getUserObject() instanceof Category) != true )
            {
                // The move cursor and image come from MJDragCursorUtilities, with the image
                // anchored at the pointer.
                dge.startDrag( MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE),
                               MJDragCursorUtilities.getMacImageToDrag(),
                               new Point( 0, 0 ),
                               transferable,
                               this );
            }
        }

        public void dragEnter( DragSourceDragEvent dsde )
        {
            // Forces the move cursor on every enter and over event, whatever the platform picked.
            dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE));
        }

        public void dragOver( DragSourceDragEvent dsde )
        {
            dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE));
        }

        public void dropActionChanged( DragSourceDragEvent dsde )
        {
        }

        public void dragDropEnd( DragSourceDropEvent dsde )
        {
            if ( dsde.getDropSuccess() )
            {
            }
        }

        public void dragExit( DragSourceEvent dse )
        {
        }
    }

    /**
     * Accepts drops of TransferableTreePathList data onto categories or onto the top-level node.
     * While a drag hovers, the selection follows the pointer as feedback.
     */
    private class TreeDropTarget implements DropTargetListener
    {
        private JTree iTargetTree;

        TreeDropTarget( JTree aTargetTree )
        {
            iTargetTree = aTargetTree;
            new DropTarget( iTargetTree, this );
        }

        /**
         * Uses the closest row, so points below the last row count as that row. The expression
         * groups as Category OR (name present AND name equals the top-level node name).
         */
        private boolean isDroppableSpot(DropTargetDragEvent dtde)
        {
            final Point pt = dtde.getLocation();
            JTree tree = (JTree)dtde.getDropTargetContext().getComponent();
            TreePath selPath = tree.getClosestPathForLocation(pt.x, pt.y);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
            return ((node.getUserObject() instanceof Category) || (getName(selPath) != null) && (getName(selPath).equals(ShortcutUtils.getTopLevelNodeName())));
        }
        
        /**
         * A valid spot selects the exact row under the pointer. A gap gives a null path, which
         * clears the selection. An invalid spot or an unsupported flavor rejects the drag and
         * clears the feedback.
         */
        public void dragEnter( DropTargetDragEvent dtde )
        {
            if(isDroppableSpot(dtde))
            {
                if ( dtde.isDataFlavorSupported( TransferableTreePathList.TREE_PATH_FLAVOR ) )
                {
                    dtde.acceptDrag(DnDConstants.ACTION_MOVE);
                    final Point pt = dtde.getLocation();
                    final TreePath pathForLocation = fTree.getPathForLocation(pt.x, pt.y);
                    if(fCurrentDragSelectionPath != pathForLocation)
                    {
                        fCurrentDragSelectionPath = pathForLocation;
                        fTree.setSelectionPath(pathForLocation);
                    }
                }
                else
                {
                    dtde.rejectDrag();
                    fTree.setSelectionPath(null);
                    fCurrentDragSelectionPath = null;
                }
            }
            else
            {
                dtde.rejectDrag();
                fTree.setSelectionPath(null);
                fCurrentDragSelectionPath = null;
            }
        }

        public void dragOver(DropTargetDragEvent dtde)
        {
            if(isDroppableSpot(dtde))
            {
                if ( dtde.isDataFlavorSupported( TransferableTreePathList.TREE_PATH_FLAVOR ) )
                {
                    dtde.acceptDrag(DnDConstants.ACTION_MOVE);
                    final Point pt = dtde.getLocation();
                    final TreePath pathForLocation = fTree.getPathForLocation(pt.x, pt.y);
                    if(fCurrentDragSelectionPath != pathForLocation)
                    {
                        fCurrentDragSelectionPath = pathForLocation;
                        fTree.setSelectionPath(pathForLocation);
                    }
                    
                }
                else
                {
                    dtde.rejectDrag();
                    fTree.setSelectionPath(null);
                    fCurrentDragSelectionPath = null;
                }
            }
            else
            {
                dtde.rejectDrag();
                fTree.setSelectionPath(null);
                fCurrentDragSelectionPath = null;
            }
        }

        public void dragExit( DropTargetEvent dte )
        {
        }

        public void dropActionChanged( DropTargetDragEvent dtde )
        {
        }

        /**
         * The transferred data is an array of user-object paths. Each path is rebuilt against the
         * current model: it starts at the root, and each later element is matched to a child whose
         * user object's text equals it. For example, [root, "Cat", "x"] gives root → Cat → x. A
         * step with no match puts null into the path.
         */
        private TreePath[] convertUserObjectPathsToNodePaths(Object[] userObjectPaths)
        {
            if (userObjectPaths == null) return null;
            
            TreePath[] nodePaths = new TreePath[userObjectPaths.length];
            for (int i = 0; i < nodePaths.length; i++)
            {
                Object[] userObjectPath = (Object[])userObjectPaths[i];
                Object[] nodePath = new Object[userObjectPath.length];
                nodePath[0] = fTree.getModel().getRoot();
                for (int j = 1; j < nodePath.length; j++)
                    nodePath[j] = findChild((DefaultMutableTreeNode)nodePath[j-1], userObjectPath[j]);
                nodePaths[i] = new TreePath(nodePath);
            }
            
            return nodePaths;
        }

        /**
         * Returns the first child whose user object's toString equals userObject, or null.
         */
        private DefaultMutableTreeNode findChild(DefaultMutableTreeNode parent, Object userObject)
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
                if (child.getUserObject() != null && child.getUserObject().toString().equals(userObject))
                    return child;
            }

            return null;
        }

        public void drop( final DropTargetDropEvent dtde )
        {
            final Point pt = dtde.getLocation();
            JTree tree = (JTree)dtde.getDropTargetContext().getComponent();
            // The drop target is the closest row, as in isDroppableSpot.
            TreePath selPath = tree.getClosestPathForLocation(pt.x, pt.y);
            final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selPath.getLastPathComponent();
            if ( parent.getAllowsChildren() &&
                 dtde.isDataFlavorSupported( TransferableTreePathList.TREE_PATH_FLAVOR ) )
            {
                try
                {
                    Transferable transfer = dtde.getTransferable();
                    Object ctu = transfer.getTransferData( TransferableTreePathList.TREE_PATH_FLAVOR );
                    // The paths are rebuilt because the transfer holds user-object paths, not the
                    // tree's own nodes.
                    TreePath[] nodePaths = convertUserObjectPathsToNodePaths((Object[])ctu);
                    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    fTree.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

                    // getItems sorts by row and records each item's parent. If no path resolves to
                    // a Shortcut, the drop is rejected.
                    final Map<Shortcut,Category> data = getItems(nodePaths);
                    if (data.isEmpty())
                    {
                        dtde.rejectDrop();
                    }
                    else
                    {
                        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                        runAsGroupMove(new Runnable(){
                            public void run()
                            {
                                // A drop on the root removes each item from its old category and
                                // appends it at the bottom of NONE. A drop on a category re-files
                                // each item into it through editShortcut.
                                boolean rootLevel = parent.isRoot();
                                for (Shortcut item: data.keySet())
                                {
                                    // Here a missing parent Category maps to the top-level node
                                    // name, not NONE.
                                    String categoryParent = data.get(item) == null ? ShortcutUtils.getTopLevelNodeName() : data.get(item).getLabel();
                                    if (rootLevel)
                                    {
                                        ShortcutUtils.removeShortcut(categoryParent, item.getLabel());
                                        ShortcutUtils.addShortcutToBottom(item.getLabel(), item.getCallback(),
                                                                item.getIconPath(), NONE, "true");
                                    }
                                    else
                                    {
                                        String targetCatName = ((Shortcut)parent.getUserObject()).getLabel();
                                        ShortcutUtils.editShortcut( item.getLabel(), 
                                            categoryParent, item.getLabel(), targetCatName, 
                                            item.getCallback(), item.getIconPath(), null );
                                    }
                                }                        
                                // The drop is completed and both cursors are restored inside the
                                // group move, after every item has been handled.
                                dtde.dropComplete( true );
                                enableDisable();
                                fTree.setCursor( Cursor.getDefaultCursor() );
                                setCursor( Cursor.getDefaultCursor() );
                            }});
                    }
                }
                catch ( Exception ex )
                {
                    // Any failure while reading or converting the transfer is logged, and the drop
                    // is rejected.
                    Log.logException(ex);
                    dtde.rejectDrop();
                }
            }
            else
            {
                dtde.rejectDrop();
            }
        }
    }

    /**
     * On focus, with no Shortcut selected, selects row 0 so that keyboard actions have a target.
     */
    private class MyFocusAdapter extends FocusAdapter
    {
        public void focusGained(FocusEvent arg0)
        {
            Shortcut item = getSelectedItem();
            if(item == null)
                fTree.setSelectionRow(0);
        }
    }

    /**
     * One instance listens to both color keys and refreshes only the color whose key changed.
     */
    private class MyColorListener implements PrefListener
    {
        public void prefChanged( PrefEvent prefEvent )
        {
            if (prefEvent.getPrefKey().equals("ColorsText"))
            {
                setTextColor();
            }
            else if (prefEvent.getPrefKey().equals("ColorsBackground"))
            {
                setBackgroundColor();
            }
        }
    }
}
