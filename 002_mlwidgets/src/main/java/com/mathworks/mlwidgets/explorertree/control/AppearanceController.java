/*
 * Sets up an explorer tree's rendering, tooltips and in-place renaming around one pipeline. Each
 * render, tooltip and editor start builds an item state (expanded, selected, editing), asks the
 * item for its appearance, fills a missing font from the cached default, then passes the result
 * through every effect in the extension scope in turn. The renderer wraps itself in a panel whose
 * paint lets the same effects draw decorations over the label area. The editor commits a rename
 * through the item's edit method and then refreshes the parent and scrolls to the item later on
 * the event thread; a refused edit restores the label and keeps editing open.
 * updateDefaultAppearances must run before the renderer is installed, and the cached font stays as
 * captured until it is called again.
 */
package com.mathworks.mlwidgets.explorertree.control;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemEffect;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileTreeItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class AppearanceController
{
    private final ExplorerTree fTree;
    private final ExplorerTreeExtensionScope fExtensionScope;

    /**
     * Carries only the tree font, with label, tooltip and icon left null; read by
     * getItemAppearance whenever an item's appearance has no font.
     */
    private ExplorerTreeItemAppearance fDefaultAppearance;

    public AppearanceController(ExplorerTree tree, ExplorerTreeExtensionScope extensionScope)
    {
        fTree = tree;
        fExtensionScope = extensionScope;

        fTree.setCellViewerEnabled(true);
        fTree.setShowsRootHandles(true);
        // Editing has to be enabled for the cell editor to start at all; whether a particular item
        // may be renamed is decided per event by ExplorerCellEditor.isEditable.
        fTree.setEditable(true);
        fTree.setRightSelectionEnabled(true);

        // Cell renderer; setting it renders the root, which needs the default appearance
        updateDefaultAppearances();
        // Installed before the editor because the editor's constructor casts the tree's current
        // renderer to DefaultTreeCellRenderer.
        fTree.setCellRenderer(new ExplorerCellRenderer());

        // Cell editor
        fTree.setCellEditor(new ExplorerCellEditor());
        fTree.setRowHeight(fTree.getRowHeight() + 2);

        // Tooltips
        ToolTipManager.sharedInstance().registerComponent(fTree);

        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // With this set, editing interrupted by a selection change or a change to the tree's data
        // calls stopCellEditing, so the rename goes through RealEditor's commit path instead of
        // being cancelled.
        fTree.setInvokesStopCellEditing(true);
    }

    /**
     * Updates the cached default appearance from the tree's current font.
     */
    public void updateDefaultAppearances()
    {
        // Only the font is kept, so any later change to the tree font is not seen until this runs
        // again.
        fDefaultAppearance = new ExplorerTreeItemAppearance(null, null, fTree.getFont(), null);
    }

    /**
     * Returns the tool tip text for the specified mouse event, using the item
     * appearance object for the specified item.
     */
    public String getToolTipText(MouseEvent event)
    {
        // Null when the pointer is not over a row, and then no tooltip is shown.
        final TreePath path = fTree.getPathForLocation(event.getX(), event.getY());
        if (path == null)
        {
            return null;
        }

        final ExplorerTreeItem item = (ExplorerTreeItem) path.getLastPathComponent();

        final boolean expanded = fTree.isExpanded(path);
        final boolean selected = fTree.isPathSelected(path);
        // The short-circuit avoids calling equals on getEditingPath, which is null when nothing is
        // being edited.
        final boolean editing = fTree.isEditing() &&
                                fTree.getEditingPath().equals(path);

        final ExplorerTreeItemState state =
            ExplorerTreeItemState.getInstance(expanded, selected, editing);

        final ExplorerTreeItemAppearance appearance = getItemAppearance(item, state);

        return appearance.getToolTip();
    }

    /**
     * Returns the changed item appearance for the specified item.
     */
    public ExplorerTreeItemAppearance getItemAppearance(ExplorerTreeItem item,
                                                        ExplorerTreeItemState state)
    {
        final ExplorerTreeItemAppearance origAppearance = item.getAppearance(fTree.getItemContext(), state);

        // Rebuilt so that only the font is filled in: an item whose appearance has a null font
        // gets the tree's default font, while label, tooltip and icon are kept as given, even if
        // null.
        final ExplorerTreeItemAppearance completeAppearance = new ExplorerTreeItemAppearance(
            origAppearance.getLabel(),
            origAppearance.getToolTip(),
            (origAppearance.getFont() != null ? origAppearance.getFont() : fDefaultAppearance.getFont()),
            origAppearance.getIcon());

        // Effects run after the font has been filled, so each one starts from an appearance with a
        // non-null font when the tree font is set.
        return changeAppearance(item, state, completeAppearance);
    }

    /**
     * Change an item's appearance by applying all known effects.
     */
    ExplorerTreeItemAppearance changeAppearance(ExplorerTreeItem item,
                                                ExplorerTreeItemState state,
                                                ExplorerTreeItemAppearance appearance)
    {
        ExplorerTreeItemAppearance newAppearance = appearance;

        // Each effect receives the previous effect's output, so scope order matters; with no
        // effects the completed appearance is returned unchanged.
        for (final ExplorerTreeItemEffect effect : fExtensionScope.getEffects())
        {
            newAppearance = effect.changeAppearance(item, state, newAppearance);
        }

        return newAppearance;
    }

    /**
     * Called from the renderer panel's paint after the label is drawn, so every effect paints over
     * the label area in scope order.
     */
    void decorateItem(ExplorerTreeItem item, Graphics2D graphics, Rectangle2D labelBounds,
                      ExplorerTreeItemState state, ExplorerTreeItemAppearance appearance)
    {
        for (final ExplorerTreeItemEffect effect : fExtensionScope.getEffects())
        {
            effect.paintLabelDecoration(item, graphics, labelBounds, state, appearance);
        }
    }

    /**
     * Tree cell editor that takes icon and offset from the renderer but replaces the real editor
     * with a text field whose stopCellEditing commits through ExplorerTreeItem.edit.
     */
    private class ExplorerCellEditor extends DefaultTreeCellEditor
    {
        public ExplorerCellEditor()
        {
            super(fTree, (DefaultTreeCellRenderer) fTree.getCellRenderer());
            // Swapping realEditor in this way makes every editing stop through this tree editor go
            // through the stopCellEditing override below.
            realEditor = new RealEditor();
        }

        private class RealEditor extends DefaultCellEditor
        {
            public RealEditor()
            {
                // The text field uses the look-and-feel's tree editor border.
                super(new DefaultTextField(UIManager.getBorder("Tree.editorBorder")));
            }

            /**
             * Overrides this so that we can call ExplorerTreeItem.edit().
             */
            public boolean stopCellEditing()
            {
                final TreePath path = fTree.getEditingPath();
                final ExplorerTreeItem item = (ExplorerTreeItem) path.getLastPathComponent();
                // The tree's cell editor is this DefaultTreeCellEditor, which delegates the value
                // to the real editor, so this is the text the user typed.
                final String newName = (String) fTree.getCellEditor().getCellEditorValue();

                // Saved before the item is changed and the parent refreshed.
                ExplorerTreeState.save(fTree);

                // Apply the edit
                if (item.edit(fTree.getItemContext(), newName))
                {
                    // Only when the superclass actually ends editing are the refresh and scroll
                    // scheduled; otherwise editing stays open.
                    final boolean result = super.stopCellEditing();

                    if (result)
                    {
                        // To show the change in the parent folder, call updateChildren() on parent.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                item.getParent().updateChildren();

                                // To make sure the current item is visible, scroll pane to item path.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        final TreePath itemPath = ExplorerTreeUtils.getPath(item);

                                        // If the item no longer has a path after the refresh,
                                        // nothing scrolls.
                                        if (itemPath != null)
                                        {
                                            fTree.scrollPathToVisible(itemPath);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    return result;
                }
                // Edit rejected - reset the label
                else
                {
                    // The state is built with editing true, so the label matches what the editor
                    // shows; returning false keeps the editor open on the restored name.
                    final ExplorerTreeItemState state =
                        ExplorerTreeItemState.getInstance(fTree.isExpanded(path),
                                                          fTree.isPathSelected(path),
                                                          true);

                    final ExplorerTreeItemAppearance appearance = getItemAppearance(item, state);

                    ((DefaultTextField) editorComponent).setText(appearance.getLabel());

                    return false;
                }
            }
        }

        protected boolean shouldStartEditingTimer(EventObject event)
        {
            // Both ways of starting an edit are gated by the item's own isEditable, so a click on
            // a non-editable item neither starts the timer nor edits at once.
            return isEditable(event) && super.shouldStartEditingTimer(event);
        }

        protected boolean canEditImmediately(EventObject event)
        {
            return isEditable(event) && super.canEditImmediately(event);
        }

        /**
         * Overrides this method so we can use the ExplorerTreeItemAppearance object
         * for initial editor settings.
         */
        public Component getTreeCellEditorComponent(final JTree tree,
                                                    final Object value,
                                                    final boolean isSelected,
                                                    final boolean expanded,
                                                    final boolean leaf,
                                                    final int row)
        {
            // The superclass prepares the editing component and icon from the renderer; the steps
            // below then replace the text, font and icon from the item's appearance.
            final Component editor = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

            final TreePath path = fTree.getPathForRow(row);
            // A row with no path leaves the superclass's editor as it is.
            if (path == null) return editor;

            final Object itemO = path.getLastPathComponent();
            if (!(itemO instanceof ExplorerTreeItem)) return editor;

            final ExplorerTreeItem item = (ExplorerTreeItem) itemO;
            // Editing is true in the state, so effects and items can give a different appearance
            // while a row is being edited.
            final ExplorerTreeItemState state = ExplorerTreeItemState.getInstance(expanded, isSelected, true);
            final ExplorerTreeItemAppearance appearance = getItemAppearance(item, state);
            final Icon editorIcon = appearance.getIcon();
            final JTextComponent editingComponent = (JTextComponent) this.editingComponent;

            // Set editor properties
            editingComponent.setText(appearance.getLabel());
            editingComponent.setFont(appearance.getFont());

            // Only replace the icon if the item's icon isn't null
            if (editorIcon != null)
            {
                // When the appearance has no icon, the icon chosen by the superclass stays.
                editingIcon = editorIcon;
            }

            // Select the name without its extension if the label is the file's name
            if (item instanceof FileTreeItem)
            {
                final FileTreeItem fileItem = (FileTreeItem) item;
                // Applies only when the shown label is exactly the file's name, for example
                // "data.csv", where lastIndexOf(".") gives 4 and the characters "data" are
                // selected.
                if ((fileItem.getFile() != null) &&
                    (appearance.getLabel().equals(fileItem.getFile().getName())))
                {
                    final int index = appearance.getLabel().lastIndexOf(".");
                    // A label without a dot (-1) or one starting with a dot such as ".hidden" (0)
                    // keeps the text field's default selection.
                    if (index > 0)
                    {
                        // Deferred until the editor component is in place; any exception is
                        // swallowed and leaves the selection as the text field set it.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // If an error thrown, no selection will be made.
                                try
                                {
                                    ((JTextField) ExplorerCellEditor.this.editingComponent).setSelectionStart(0);
                                    ((JTextField) ExplorerCellEditor.this.editingComponent).setSelectionEnd(index);
                                }
                                catch(Exception e)
                                {
                                }
                            }
                        });
                    }
                }
            }
            return editor;
        }

        /**
         * Returns whether an edit is allowed on the specified event.
         */
        private boolean isEditable(EventObject eventObject)
        {
            // For mouse events the item under the pointer decides; a click on empty space or on a
            // non-explorer node returns false.
            if ((eventObject != null) && (eventObject instanceof MouseEvent))
            {
                final MouseEvent mouseEvent = (MouseEvent) eventObject;
                final TreePath path = fTree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                if (path == null) return false;

                final Object userObject = path.getLastPathComponent();
                if (!(userObject instanceof ExplorerTreeItem)) return false;

                final ExplorerTreeItem treeItem = (ExplorerTreeItem) userObject;

                return treeItem.isEditable(fTree.getItemContext());
            }
            else
            {
                // A null or non-mouse event is judged by the last component of the tree's
                // selection path; with no selection the result is false.
                final Object lastUserObject = fTree.getLastSelectedPathComponent();

                if ((lastUserObject != null) && (lastUserObject instanceof ExplorerTreeItem))
                {
                    return ((ExplorerTreeItem) lastUserObject).isEditable(fTree.getItemContext());
                }
            }
            return false;
        }
    }

    /**
     * Renderer that takes label, icon, font and tooltip from the appearance pipeline and returns a
     * fresh wrapping panel so that effects can decorate each row.
     */
    private class ExplorerCellRenderer extends DefaultTreeCellRenderer
    {
        public Component getTreeCellRendererComponent(final JTree tree,
                                                      final Object value,
                                                      final boolean selected,
                                                      final boolean expanded,
                                                      final boolean leaf,
                                                      final int row,
                                                      final boolean hasFocus)
        {
            // The superclass sets up selection colors, border and default icon first; the calls
            // below override text, icon, font and tooltip.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            final ExplorerTreeItem item = (ExplorerTreeItem) value;

            final ExplorerTreeItemState state =
                ExplorerTreeItemState.getInstance(expanded, selected, false);

            final ExplorerTreeItemAppearance appearance = getItemAppearance(item, state);

            // Visually update the field
            setText(appearance.getLabel());
            setIcon(appearance.getIcon());
            setFont(appearance.getFont());
            setToolTipText(appearance.getToolTip());

            // Unselected rows take the tree's colors; selected rows keep the selection colors set
            // by the superclass.
            if (!selected)
            {
                setForeground(fTree.getForeground());
                setBackground(fTree.getBackground());
            }
            
            // Only unselected rows fill their own background; selected rows leave background
            // painting to the superclass.
            setOpaque(!selected);

            // A new panel is made on each call, holding the item, state and appearance of this row
            // for its paint method.
            final JPanel panel = new JPanel(new BorderLayout())
            {
                public void paint(Graphics g)
                {
                    // The label area starts after the icon: for a 16-pixel icon in a 120-pixel
                    // panel it is x 16, width 104; without an icon it spans the whole panel.
                    final Rectangle2D.Double labelBounds = new Rectangle2D.Double(
                        ((ExplorerCellRenderer.this.getIcon() == null) ? 0 : ExplorerCellRenderer.this.getIcon().getIconWidth()),
                        0,
                        ((ExplorerCellRenderer.this.getIcon() == null) ? getWidth() : getWidth() - ExplorerCellRenderer.this.getIcon().getIconWidth()),
                        getHeight());

                    final Graphics2D g2 = (Graphics2D) g;
                    final Composite oldComposite = g2.getComposite();
                    final Color oldColor = g2.getColor();
                    final Shape oldClip = g2.getClip();

                    // Painting the children can change composite, clip and color, which is why
                    // they are saved first and restored before the effects draw.
                    super.paint(g);

                    // Restore the graphics state before painting the decorations
                    g2.setComposite(oldComposite);
                    g2.setClip(oldClip);
                    g2.setColor(oldColor);

                    decorateItem(item, g2, labelBounds, state, appearance);
                }
            };

            // Match the panel's background to the renderer's background
            panel.setBackground(getBackground());
            // Adding the renderer moves the one shared renderer instance into this new panel,
            // taking it out of any panel it was in before.
            panel.add(this, BorderLayout.CENTER);

            return panel;
        }
    }
}
