/*
 * Builds the detail panel shown for a MATLAB code file. The constructor parses the file into an
 * MTree, turns its cells, properties, functions, enumeration members and events into list items
 * with icons and start lines, and, if the file has comments, shows the file's description above
 * the list. Pressing the open-selection key or double-clicking an item opens the file in the
 * editor at that item's line. An exception before the panel is created leaves the component null,
 * and a later exception leaves a partly filled panel.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Scrollable;

import static com.mathworks.widgets.text.mcode.MTree.NodeType.BLOCK_COMMENT;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.CELL_TITLE;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.COMMENT;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.ENUMERATION;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.EVENT;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.FUNCTION;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.PROPERTIES;

public final class MFileDetailPanel implements DetailPanel {

    private final FileSystemEntry fFile;
    private final FileDecorations fDecorations;
    private final JComponent fComponent;

    /**
     * Creates a detail panel for a file.
     *
     * @param file        The file to display.
     * @param decorations File decorations requested for display.
     */
    public MFileDetailPanel(FileSystemEntry file, FileDecorations decorations) {
        fFile = file;
        fDecorations = decorations;
        JComponent detailsPanel = null;
        try {
            // Any failure reading or parsing the text is swallowed by the catch at the end of the
            // constructor.
            final MTree tree = MTree.parse(FileSystemUtils.readText(fFile));

            // Used only to decide whether the description is shown.
            final Tree commentTree = tree.findAsTree(new NodeType[]{COMMENT, BLOCK_COMMENT});
            final Tree functionOrCellTree = tree.findAsTree(new NodeType[]{FUNCTION, CELL_TITLE, PROPERTIES, ENUMERATION, EVENT});

            List<CodeElement> socs = new LinkedList<CodeElement>();
            // Walks the matching nodes in the order they appear under the tree root, adding items
            // in that same order.
            for (int i = 0; i < functionOrCellTree.getChildCount(functionOrCellTree.getRoot()); i++) {
                final MTree.Node function = (MTree.Node) functionOrCellTree.getChild(functionOrCellTree.getRoot(), i);
                if (function.getType() == CELL_TITLE) {
                    final String cellName = StructureUtils.getCellName(function);
                    if (cellName != null) {
                        socs.add(new CodeElement(cellName, ProjectIcon.CELL.getIcon(), fFile, function.getStartLine()));
                    }
                } else if (function.getType() == PROPERTIES) {
                    // Follows the sibling chain from the block's right child until NULL_NODE. Each
                    // property's name is its left node. Every property uses the start line of its
                    // properties block, not its own line.
                    for (Node child = function.getRight(); child != MTree.NULL_NODE; child = child.getNext()) {
                        final Node property = child.getLeft();
                        if (property.isTextSupported()) {
                            final String propertyName = property.getText();
                            if (propertyName != null) {
                                socs.add(new CodeElement(propertyName, ProjectIcon.PROPERTY.getIcon(), fFile, function.getStartLine()));
                            }
                        }
                    }
                } else if (function.getType() == FUNCTION) {
                    final String header = StructureUtils.getFunctionHeader(function, true);
                    if (header != null) {
                        socs.add(new CodeElement(header, ProjectIcon.FUNCTION.getIcon(), fFile, function.getStartLine()));
                    }
                } else if (function.getType() == ENUMERATION) {
                    for (Node child = function.getRight(); child != MTree.NULL_NODE; child = child.getNext()) {
                        // A member with its own text uses that text. Otherwise the text of its
                        // left child is used, if that child exists. Members are listed at their
                        // own line.
                        if(child.isTextSupported()){
                            socs.add(new CodeElement(child.getText(), ProjectIcon.ENUMERATION_ELEMENT.getIcon(), fFile, child.getStartLine()));
                        } else if (!child.getLeft().equals(MTree.NULL_NODE)){
                            socs.add(new CodeElement(child.getLeft().getText(), ProjectIcon.ENUMERATION_ELEMENT.getIcon(), fFile, child.getStartLine()));
                        }
                    }
                } else if (function.getType() == EVENT){
                    // The event name is taken from the left node and is skipped when that node is
                    // NULL_NODE.
                    if (!function.getLeft().equals(MTree.NULL_NODE)) {
                        String eventName = function.getLeft().getText();                
                        socs.add(new CodeElement(eventName, ProjectIcon.EVENT.getIcon(), fFile, function.getStartLine()));
                    }
                }
            }

            MJList list = null;
            // A list and the scrollable wrapper are created only when there is at least one item.
            // Otherwise a plain panel holds just the description.
            if (!socs.isEmpty()) {
                list = new MJList();

                // Add page key bindings for Mac lists.
                MJUtilities.addPageKeyBindingsToMacJList(list);
                list.setName("MFileDetailPanelList");

                detailsPanel = new ScrollablePanel(list);
            } else {
                detailsPanel = new MJPanel();
            }
            // Rows are stacked by incrementing gridy in one shared constraint object, so the order
            // of the add calls sets the layout order.
            detailsPanel.setLayout(new GridBagLayout());

            GridBagConstraints constraint = new GridBagConstraints();
            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 0;
            constraint.fill = GridBagConstraints.HORIZONTAL;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(3, 0, 3, 0);

            // The description is shown only when the file contains at least one comment node.
            if (commentTree.getChildCount(commentTree.getRoot()) > 0) {
                MJPanel textContainer = new MJPanel(new BorderLayout());
                MJTextArea area = new MJTextArea(1, 10);
                MJLabel label = new MJLabel();
                area.setFont(label.getFont());
                String description = UiFileSystemUtils.getDecorationSynchronously(fDecorations, false, CoreFileDecoration.DESCRIPTION);
                if (description != null) {
                    // Removes leading '%' characters, trimming after each one. For example, "%%
                    // Compute totals" becomes "% Compute totals" and then "Compute totals".
                    while (description.startsWith("%")) { //$NON-NLS-1$
                        description = description.substring(1).trim();
                    }
                    if (description.length() > 0) {
                        area.setText(description);
                        area.setEditable(false);
                        area.setLineWrap(true);
                        area.setWrapStyleWord(true);
                        textContainer.add(area, BorderLayout.CENTER);
                        detailsPanel.add(textContainer, constraint);
                    }
                    // The next row is moved down whenever a description exists, even if it was
                    // empty after stripping and nothing was added.
                    constraint.gridy++;
                }
            }

            if (!socs.isEmpty() && list != null) {
                list.setCellRenderer(new CodeElementRenderer());
                list.setCellViewerEnabled(true);
                list.setListData(socs.toArray());
                detailsPanel.add(list, constraint);

                // Key binding for opening the selected element.
                final OpenAction openAction = new OpenAction(list);
                // Wraps the list's focused input map as the parent of an MInputMap. The key
                // binding manager installs its "open-selection" keys in the wrapper, while the
                // list's own bindings still resolve through the parent.
                final InputMap listInputMap = list.getInputMap(JComponent.WHEN_FOCUSED);
                final MInputMap listInputMapWrapper = new MInputMap();
                listInputMapWrapper.setParent(listInputMap);
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection", openAction); //$NON-NLS-1$ //$NON-NLS-2$
                list.getActionMap().put("open-selection", openAction); //$NON-NLS-1$
                MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", listInputMapWrapper); //$NON-NLS-1$ //$NON-NLS-2$
                list.setInputMap(JComponent.WHEN_FOCUSED, listInputMapWrapper);

                // Special handling for double-clicks.
                list.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (MouseUtils.isDoubleClickEvent(e)) {
                            // Passes a null event, which OpenAction does not read.
                            openAction.actionPerformed(null);
                        }
                    }
                });
            }

            // A last empty panel with vertical weight 1 takes up the remaining height, so the rows
            // above stay packed at the top.
            constraint.gridy++;
            constraint.fill = GridBagConstraints.BOTH;
            constraint.weighty = 1.0;
            detailsPanel.add(new MJPanel(), constraint);
        } catch (Exception e) {
        }
        // Null if the exception occurred before detailsPanel was assigned.
        fComponent = detailsPanel;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status getLoadStatus() {
        return Status.COMPLETED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isScrollBarNeeded() {
        return true;
    }

    /**
     * One list item. The header and icon are drawn by CodeElementRenderer, and the file and line
     * are used by OpenAction to open the editor.
     */
    private static class CodeElement {
        private final String fHeader;
        private final Icon fIcon;
        private final FileSystemEntry fFile;
        private final int fLine;

        CodeElement(String header, Icon icon, FileSystemEntry file, int line) {
            fHeader = header;
            fIcon = icon;
            fFile = file;
            fLine = line;
        }

        int getLine() {
            return fLine;
        }

        String getHeader() {
            return fHeader;
        }

        FileSystemEntry getFile() {
            return fFile;
        }

        Icon getIcon() {
            return fIcon;
        }
    }

    private static class CodeElementRenderer extends DefaultListCellRenderer {
        CodeElementRenderer() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cast holds because setListData receives only CodeElement objects.
            final CodeElement element = (CodeElement) value;
            setText(element.getHeader());
            setIcon(element.getIcon());
            setIconTextGap(6);
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // Opaque so that the background colour set above is actually painted.
            setOpaque(true);
            return this;
        }

    }

    private static class OpenAction extends MJAbstractAction {
        private final MJList fList;

        OpenAction(MJList list) {
            super(""); //$NON-NLS-1$
            fList = list;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // With no selection, nothing happens.
            final Object selectedObject = fList.getSelectedValue();
            if (selectedObject != null) {
                final CodeElement element = (CodeElement) selectedObject;
                final FileSystemEntry file;
                try {
                    // Resolves an accessible entry for the file, opens it in the editor and moves
                    // to the item's line. An IOException leaves the editor unopened and shows no
                    // message.
                    file = MLFileSystemUtils.getMatlabAccessibleEntry(element.getFile());
                    MLEditorServices.getEditorApplication().openEditor(file.getLocation().toFile()).goToLine(element.getLine(), false);
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static class ScrollablePanel extends MJPanel implements Scrollable {
        private final MJList fList;

        ScrollablePanel(final MJList list) {
            super();
            fList = list;
            // When the panel gains focus, focus is passed to the list. If nothing is selected, the
            // first item is selected, so the open key works at once.
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (fList.getSelectedIndex() == -1 && fList.getModel().getSize() > 0) {
                        fList.setSelectedIndex(0);
                    }
                    fList.requestFocus();
                }
            });
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // Asks the viewport for the panel's full preferred size.
            return getPreferredSize();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Scrolling steps match the list's row-based increments.
            return fList.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fList.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Keeps the panel as wide as the viewport, so there is no horizontal scrolling and the
            // wrapped description fits the visible width.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean getScrollableTracksViewportHeight() {
            return fList.getScrollableTracksViewportHeight();
        }

    }
}
