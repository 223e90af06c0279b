/*
 * Builds the detail view for a MATLAB code file. It parses the file text into an MTree and turns
 * each titled cell, properties block, function, enumeration and event under the root of the
 * structure tree into a CodeElement. These elements are shown in a list below an optional
 * read-only description. Double-clicking a row, or pressing a key bound to "open-selection", runs
 * OpenAction, which opens the file in the editor at that element's line. All of this work happens
 * once, in the constructor. If any step throws, the exception is swallowed and getComponent
 * returns whatever panel existed at that point, which may be null.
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

/**
 * DetailPanel implementation for code files. It presents a list of view of the variety of
 * language elements: functions, cells, properties that the code file contains.
 */
public final class MatlabCodeFileDetailPanel implements DetailPanel {
    /**
     * The panel built by the constructor. It is null when reading or parsing failed before a panel
     * was created.
     */
    private final JComponent fComponent;

    public MatlabCodeFileDetailPanel(final FileSystemEntry entry, final FileDecorations decorations) {
        MJPanel jp = null;
        try {
            // The following structure finds all relevant elements of the code.
            final MTree tree = MTree.parse(FileSystemUtils.readText(entry));
            // The loop below reads only the direct children of this tree's root. Any deeper nodes
            // in the returned tree are never listed.
            final Tree<MTree.Node> fileStructure = tree.findAsTree(
                    new MTree.NodeType[] {MTree.NodeType.FUNCTION, MTree.NodeType.CELL_TITLE, MTree.NodeType.PROPERTIES, MTree.NodeType.ENUMERATION, MTree.NodeType.EVENT});

            // Elements are added in the order the root's children appear, and the list shows them
            // in that order.
            final List<CodeElement> elements = new LinkedList<CodeElement>();

            for (int i = 0; i < fileStructure.getChildCount(fileStructure.getRoot()); i++) {
                final MTree.Node fileNode = fileStructure.getChild(fileStructure.getRoot(), i);
                if (fileNode.getType() == MTree.NodeType.CELL_TITLE) {
                    // A cell whose title is empty after the "%%" marker gives null here and is
                    // left out of the list.
                    final String name = StructureUtils.getCellName(fileNode);
                    if (name != null) {
                        elements.add(new CodeElement(name, ProjectIcon.CELL.getIcon(), entry, fileNode.getStartLine()));
                    }
                } else if (fileNode.getType() == MTree.NodeType.PROPERTIES) {
                    // A properties block keeps its entries as a chain that starts at the right
                    // child and follows getNext until NULL_NODE. The left child of each entry
                    // holds the property name.
                    MTree.Node current = fileNode.getRight();
                    while (current != MTree.NULL_NODE) {
                        final MTree.Node childNode = current.getLeft();
                        if (childNode.isTextSupported()) {
                            final String text = childNode.getText();
                            if (text != null) {
                                // Every property in a block uses the block's start line, so
                                // opening any of them jumps to the start of the properties block.
                                elements.add(new CodeElement(text, ProjectIcon.PROPERTY.getIcon(), entry, fileNode.getStartLine()));
                            }
                        }
                        current = current.getNext();
                    }
                } else if (fileNode.getType() == MTree.NodeType.FUNCTION) {
                    // Passing true includes the argument list, so a function foo with inputs a and
                    // ~ is shown as "foo(a, ~)".
                    final String functionHeader = StructureUtils.getFunctionHeader(fileNode, true);
                    if (functionHeader != null) {
                        elements.add(new CodeElement(functionHeader, ProjectIcon.FUNCTION.getIcon(), entry, fileNode.getStartLine()));
                    }
                } else if (fileNode.getType() == MTree.NodeType.ENUMERATION) {
                    // An enumeration member is named either by its own text or by its left child's
                    // text. A member with neither is skipped. Unlike properties, each member keeps
                    // its own start line.
                    MTree.Node current = fileNode.getRight();
                    while (current != MTree.NULL_NODE) {
                        if (current.isTextSupported()) {
                            elements.add(new CodeElement(current.getText(), ProjectIcon.ENUMERATION_ELEMENT.getIcon(), entry, current.getStartLine()));
                        } else if (!current.getLeft().equals(MTree.NULL_NODE)) {
                            elements.add(new CodeElement(current.getLeft().getText(), ProjectIcon.ENUMERATION_ELEMENT.getIcon(), entry, current.getStartLine()));
                        }
                        current = current.getNext();
                    }
                } else if (fileNode.getType() == MTree.NodeType.EVENT) {
                    // An event with no left child has no name to show and is skipped.
                    if (!fileNode.getLeft().equals(MTree.NULL_NODE)) {
                        final String text = fileNode.getLeft().getText();
                        elements.add(new CodeElement(text, ProjectIcon.EVENT.getIcon(), entry, fileNode.getStartLine()));
                    }
                }
            }

            MJList list = null;
            // The list and its scrollable wrapper are created only when at least one element was
            // found. A file with no elements gets a plain panel with no list, no key bindings and
            // no mouse handling.
            if (!elements.isEmpty()) {
                list = new MJList();
                MJUtilities.addPageKeyBindingsToMacJList(list);
                list.setName("MFileDetailPanelList");
                jp = new ScrollablePanel(list);
            } else {
                jp = new MJPanel();
            }

            // All rows sit in one column. Each row fills the width, takes no extra height and has
            // 3 pixels of space above and below.
            jp.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(3, 0, 3, 0);

            // The description is fetched with a blocking call, so building the panel waits for it.
            final String description =
                    UiFileSystemUtils.getDecorationSynchronously(decorations, false, CoreFileDecoration.DESCRIPTION);

            // The description takes row 0 only when it is non-empty. The row counter is then
            // advanced so that the list goes below it.
            if (description != null && !description.isEmpty()) {
                final MJTextArea textArea = new MJTextArea(1, 10);
                // The text area borrows a default label's font, so the read-only text looks like
                // label text rather than editor text.
                textArea.setFont(new MJLabel().getFont());
                textArea.setText(description);
                textArea.setEditable(false);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
                final MJPanel descriptionPanel = new MJPanel(new BorderLayout());
                descriptionPanel.add(textArea, BorderLayout.CENTER);
                jp.add(descriptionPanel, c);
                c.gridy++;
            }


            if (!elements.isEmpty() && list != null) {
                list.setCellRenderer(new CodeElementRenderer());
                list.setCellViewerEnabled(true);
                // The list holds the CodeElement objects themselves, and CodeElementRenderer casts
                // each one back to draw it.
                list.setListData(elements.toArray());
                jp.add(list, c);

                final OpenAction openAction = new OpenAction(list);
                final InputMap inputMap = list.getInputMap(JComponent.WHEN_FOCUSED);
                // The new map uses the list's focused input map as its parent. Standard list keys
                // still resolve through the parent, and the Explorer "open-selection" bindings are
                // layered on top. The new map then replaces the original one.
                final MInputMap keyBindingMap = new MInputMap();
                keyBindingMap.setParent(inputMap);

                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection", openAction);
                // This action map key must match the name used with the key binding manager, or
                // the bound keys would find no action.
                list.getActionMap().put("open-selection", openAction);
                MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", keyBindingMap);
                list.setInputMap(JComponent.WHEN_FOCUSED, keyBindingMap);

                final MouseAdapter mouseListener = new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (MouseUtils.isDoubleClickEvent(e)) {
                            // A null event is safe here because OpenAction never reads its event
                            // argument.
                            openAction.actionPerformed(null);
                        }
                    }
                };

                list.addMouseListener(mouseListener);
            }

            // A filler panel goes in the last row with full vertical weight. It takes up all spare
            // height, which keeps the description and list pinned to the top.
            c.gridy++;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1;
            jp.add(new MJPanel(), c);
        } catch (Exception e) {
            // No-op
        }
        // This assignment is outside the try block, so the field is set even when building failed
        // partway through.
        fComponent = jp;
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public Status getLoadStatus() {
        // Loading always finishes inside the constructor, so the status is reported as completed
        // straight away.
        return Status.COMPLETED;
    }

    @Override
    public boolean isScrollBarNeeded() {
        return true;
    }

    /**
     * A single list row: the text to show, its icon, the file it belongs to, and the line the
     * editor should jump to when the row is opened.
     */
    private static class CodeElement {
        private final String fHeader;
        private final Icon fIcon;
        private final FileSystemEntry fFile;
        private final int fLine;

        CodeElement(final String header, final Icon icon, final FileSystemEntry file, final int line) {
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

        @Override
        public String toString() {
            // Returning the header means any code that shows or searches list values through
            // toString sees the same text that the renderer draws.
            return fHeader;
        }
    }

    private static class CodeElementRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList jList, final Object o, int i, final boolean b, final boolean b1) {
            // Each list value must be a CodeElement, or this cast throws. The b argument is the
            // selection flag, and the focus flag b1 is not used.
            final CodeElement function = (CodeElement) o;
            setText(function.getHeader());
            setIcon(function.getIcon());
            // The colours, font and enabled state are copied from the list on every call, because
            // a single renderer instance draws every row.
            setIconTextGap(6);

            if (b) {
                setBackground(jList.getSelectionBackground());
                setForeground(jList.getSelectionForeground());
            } else {
                setBackground(jList.getBackground());
                setForeground(jList.getForeground());
            }
            setEnabled(jList.isEnabled());
            setFont(jList.getFont());
            setOpaque(true);
            return this;
        }
    }

    /**
     * Opens the selected list element in the editor and moves to its line.
     */
    private static class OpenAction extends MJAbstractAction {
        private final MJList fList;

        OpenAction(final MJList list) {
            super("");
            fList = list;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Object t = fList.getSelectedValue();
            // When nothing is selected, the action does nothing.
            if (t != null) {
                final CodeElement element = (CodeElement) t;
                try {
                    // The entry is first mapped to one that MATLAB can access, and the editor
                    // opens that location. An IOException from the mapping or the open is ignored,
                    // so the attempt fails without any message.
                    final FileSystemEntry matlabAccessibleEntry = MLFileSystemUtils.getMatlabAccessibleEntry(element.getFile());
                    MLEditorServices.getEditorApplication().openEditor(matlabAccessibleEntry.getLocation().toFile())
                            .goToLine(element.getLine(), false);
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * The view that goes inside the scroll pane. Scroll steps and height tracking come from the
     * list, so scrolling moves by list rows.
     */
    private static class ScrollablePanel extends MJPanel implements Scrollable {
        private final MJList fList;

        ScrollablePanel(final MJList list) {
            fList = list;
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // When the panel gains focus, the first row is selected if no row is selected
                    // yet, and focus is passed on to the list so arrow keys and the open binding
                    // work at once.
                    if (fList.getSelectedIndex() == -1 &&
                            fList.getModel().getSize() > 0) {
                        fList.setSelectedIndex(0);
                    }
                    fList.requestFocus();
                }
            });
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            return fList.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }

        @Override
        public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            return fList.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport width rules out horizontal scrolling and lets the description
            // text wrap to the visible width.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return fList.getScrollableTracksViewportHeight();
        }
    }
}
