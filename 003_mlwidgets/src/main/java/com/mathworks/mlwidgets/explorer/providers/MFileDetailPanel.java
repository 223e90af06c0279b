/*
 * Builds the detail view for a selected MATLAB code file from the parsed MTree held in its
 * H1ExtraInfo. Function headers, cell titles and property names become CodeElement entries, laid
 * out in one GridBagLayout column under an optional help-text area, with a filler panel at the
 * bottom. The list draws each entry through CodeElementRenderer. Enter, through the
 * "open-selection" binding, or a double click runs OpenAction, which opens the file in the editor
 * at that entry's start line. A non-empty list sits in ScrollablePanel, which forwards focus and
 * scroll increments to it. Any exception is logged, and the method returns whatever component was
 * assigned by then, possibly null.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;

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
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Scrollable;

public final class MFileDetailPanel implements DetailPanel<H1ExtraInfo> {
    /**
     * Returns null only if an exception occurs before the panel is assigned. A later failure
     * returns the panel as built so far.
     */
    @Override
    public JComponent getComponent(File selectedFile, H1ExtraInfo extraInfo) {
	JComponent component = null;
        try {
	    final MTree tree = extraInfo.getMTree();
	    // The comment tree is only used to test whether the file has any comment at all. The help
	    // text itself comes from getFileDescription.
	    Tree comments = tree.findAsTree(MTree.NodeType.COMMENT, MTree.NodeType.BLOCK_COMMENT);
	    Tree functions = tree.findAsTree(MTree.NodeType.FUNCTION, MTree.NodeType.CELL_TITLE, MTree.NodeType.PROPERTIES);

	    /* Pull out function, cell, and property names. */
	    final List<CodeElement> codeElements = new LinkedList<CodeElement>();
	    // Only direct children of the root are visited. Nodes of other types, and nodes whose
	    // label comes back null, add no entry.
	    for (int i = 0; i < functions.getChildCount(functions.getRoot()); i++) {
		final Node node = (Node)functions.getChild(functions.getRoot(), i);
		if (node.getType() == MTree.NodeType.CELL_TITLE) {
		    final String label = StructureUtils.getCellName(node);
		    if (label != null) {
			codeElements.add(new CodeElement(label, ProjectIcon.CELL.getIcon(), selectedFile, node.getStartLine()));
		    }
		} else if (node.getType() == MTree.NodeType.PROPERTIES) {
		    // The property names are the left nodes of the right-hand chain of the block. Every
		    // property is given the start line of the whole properties block, not its own line.
		    for (Node child = node.getRight(); child != null; child = child.getNext()) {
			final Node prop = child.getLeft();
			if (prop != null) {
			    final String text = prop.getText();
			    if (text != null) {
				codeElements.add(new CodeElement(text, ProjectIcon.PROPERTY.getIcon(), selectedFile, node.getStartLine()));
			    }
			}
		    }
		} else if (node.getType() == MTree.NodeType.FUNCTION) {
		    final String header = StructureUtils.getFunctionHeader(node, true);
		    if (header != null) {
			codeElements.add(new CodeElement(header, ProjectIcon.FUNCTION.getIcon(), selectedFile, node.getStartLine()));
		    }
		}
	    }

	    MJList fList = null;
	    MJPanel fPanel;
	    // A list and the scrolling wrapper are created only when there is at least one entry.
	    // Otherwise a plain panel holds just the help text and the filler.
	    if (!codeElements.isEmpty()) {
		fList = new MJList();
		fPanel = new ScrollablePanel(fList);
	    } else {
		fPanel = new MJPanel();
	    }
	    // The panel is assigned before layout, so a failure further down still returns a partly
	    // filled panel instead of null.
	    component = fPanel;

	    /* Lay out the detail panel. */
	    fPanel.setLayout(new GridBagLayout());
	    final GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 0.0;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.WEST;
	    // Every row gets 3 pixels above and below, fills the width and keeps its natural height.
	    gbc.insets = new Insets(3, 0, 3, 0);

	    /* Add help text if we have any. */
	    if (comments.getChildCount(comments.getRoot()) > 0) {
		final MJPanel helpPanel = new MJPanel(new BorderLayout());
		final MJTextArea text = new MJTextArea(1, 10);
		// The font is taken from a fresh label so the help text matches ordinary label text, not
		// the text-area font.
		text.setFont(new MJLabel().getFont());

		String helpText = extraInfo.getFileDescription();
		if (helpText != null) {
		    /* Strip leading '%'s */
		    while (helpText.startsWith("%")) {
			helpText = helpText.substring(1).trim();
		    }

		    if (helpText.length() > 0) {
			text.setText(helpText);
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			helpPanel.add(text, BorderLayout.CENTER);
			fPanel.add(helpPanel, gbc);
		    }
		    // The row index moves on once the description is non-null, whether or not the text was
		    // added.
		    ++gbc.gridy;
		}
	    }

	    /* Add the list of functions, cells, and properties. */
	    if (!codeElements.isEmpty() && fList != null) {
		final MJList resultList = fList;
		resultList.setCellRenderer(new CodeElementRenderer());
		resultList.setCellViewerEnabled(true);
		resultList.setListData(codeElements.toArray());
		fPanel.add(resultList, gbc);
		final OpenAction openAction = new OpenAction(resultList);

		// The new map has the list's focused map as its parent. The open-selection keys added to
		// it resolve first, and every other key still falls through to the list's usual bindings.
		final InputMap listInputMap = resultList.getInputMap(JComponent.WHEN_FOCUSED);
		final MInputMap enterMap = new MInputMap();
		enterMap.setParent(listInputMap);
		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", "open-selection", openAction);
		// The action must be stored under the same "open-selection" name that the key bindings
		// use, or a bound key would find no action.
		resultList.getActionMap().put("open-selection", openAction);
		MatlabKeyBindings.getManager().addKeyBindings("Explorer", "open-selection", enterMap);
		resultList.setInputMap(JComponent.WHEN_FOCUSED, enterMap);

		/* Double clicking a code element opens it. */
		resultList.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			if (MouseUtils.isDoubleClickEvent(e)) {
			    // A null event is fine because OpenAction reads only the list selection.
			    openAction.actionPerformed(null);
			}
		    }
		});
	    }

	    /* Add a panel to take up any extra vertical space. */
	    gbc.gridy++;
	    // The last row takes all extra height (weighty 1.0), which keeps the help text and the
	    // list packed at the top.
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weighty = 1.0;
	    fPanel.add(new MJPanel(), gbc);
        } catch (Exception e) {
	    // Errors are logged and swallowed, so the explorer gets a partial panel or null rather
	    // than an exception.
	    Log.logException(e);
        }

	return component;
    }

    /* Pairs together code element label and icon along with enough information to open the file or go to a given line. */
    private static class CodeElement {
	private final String fHeader;
	private final Icon fIcon;
	private final File fFile;
	private final int fLine;

	CodeElement(String header, Icon icon, File file, int line) {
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

	File getFile() {
	    return fFile;
	}

	Icon getIcon() {
	    return fIcon;
	}
    }

    private static class CodeElementRenderer extends DefaultListCellRenderer {
	CodeElementRenderer() {
	}
	
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    // The cast holds because the list data is set only from codeElements.
	    final CodeElement codeElement = (CodeElement)value;
	    
	    /* Set the component's text and icon. */
	    setText(codeElement.getHeader());
	    setIcon(codeElement.getIcon());
	    // Leaves a 6-pixel gap between the icon and the label.
	    setIconTextGap(6);

	    /* Set background and foreground. */
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    setEnabled(list.isEnabled());
	    setFont(list.getFont());
	    // Opacity is required for the selection background set above to be painted.
	    setOpaque(true);
	    
	    // One renderer instance is reused for every row, and its state is reset on each call.
	    return this;
	}
    }

    /* Opens the selected code element. */
    private static class OpenAction extends MJAbstractAction {
	private final MJList fList;

	OpenAction(MJList list) {
	    super("");
	    fList = list;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	    final Object selected = fList.getSelectedValue();
	    // With no selection, Enter or a double click does nothing.
	    if (selected != null) {
		final CodeElement codeElement = (CodeElement)selected;
		final File file = codeElement.getFile();
		MLEditorServices.openDocumentToLine(file.getAbsolutePath(), codeElement.getLine(), true, false);
	    }
	}
    }

    /* Work around to make the list the scroll pane's scrollable component. */
    private static class ScrollablePanel extends MJPanel implements Scrollable {
	private final MJList fList;

	ScrollablePanel(MJList list) {
	    fList = list;
	    // When the panel gets focus, it selects the first entry if none is selected and passes
	    // focus to the list. The keyboard open binding then works at once.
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
	    // The viewport size is the whole panel's preferred size, so the help text and list
	    // together set the requested height.
	    return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	    // Scroll steps follow the list's own row increments, even though the panel, not the list,
	    // is the scrolled view.
	    return fList.getScrollableUnitIncrement(visibleRect, orientation, direction);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	    return fList.getScrollableBlockIncrement(visibleRect, orientation, direction);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
	    // Always matching the viewport width prevents horizontal scrolling and lets the help text
	    // wrap to the visible width.
	    return true;
	}
	
	@Override
	public boolean getScrollableTracksViewportHeight() {
	    return fList.getScrollableTracksViewportHeight();
	}
    }
}
