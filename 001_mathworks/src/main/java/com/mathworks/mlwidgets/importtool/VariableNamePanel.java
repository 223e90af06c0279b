/*
 * Shows a matrix variable name above an import table's columns and lets the user edit it in place.
 * A label shows the name, and a second press on it calls enableEditor, which swaps in a text field
 * and registers a global mouse listener. saveAndCloseEditor runs on a permanent focus loss of the
 * field or on a press outside it. It copies the text back to the label, removes that listener,
 * resets the press counter and passes the name to the table. Hovering shows a tooltip popup that a
 * one-shot timer hides, and VariableNamePanelLayout keeps the panel over the table's visible area.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;

public class VariableNamePanel extends MJPanel {
    private MJTextField fTextField;
    private MJLabel fTextLabel;
    /**
     * Last committed name, which Escape restores into the field; updated only by
     * saveAndCloseEditor and setVariableName.
     */
    private String iCurrentName;
    private ImportTable fTable;
    private SpreadsheetScrollPane fScrollPane;
    /**
     * Registered with the default Toolkit only while editing: added in enableEditor and removed in
     * saveAndCloseEditor.
     */
    private EditorMouseFocusLostListener fEditorMouseFocusLostListener = new EditorMouseFocusLostListener();
    /**
     * Cumulative count of presses on the label, reset only by saveAndCloseEditor; the editor opens
     * once it reaches 2.
     */
    private int fClickCount = 0;
    /**
     * The hover popup currently shown, or null; cleared on mouse exit, by the dismiss timer, or
     * before a new popup is made.
     */
    private Popup fTooltipPopup;

    /**
     * Applies the resting look: white at alpha 200 of 255, the header's foreground, the bold table
     * font, and a 1-pixel matte border in the grid color at alpha 50 on the top, bottom and right
     * only. Non-opaque, so the panel's own fill shows through.
     */
    private static void decorateTextComponent(final JComponent pField, final ImportTable iTable) {
        final Color headerBackground = iTable.getTableHeader().getBackground();
        final Color gridColor;
        final Color borderColor;

        final Color foreground = iTable.getTableHeader().getForeground();
        pField.setBackground(new Color(255, 255, 255, 200));
        pField.setForeground(foreground);
        gridColor = iTable.getGridColor();
        borderColor = new Color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue(), 50);
        pField.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, borderColor));
        if (iTable instanceof TextTable) {
            // Assumes the header's default renderer is a VariableHeaderRenderer. When a TextTable
            // hides variable names, the border drops the bottom edge and adds the left one
            // instead.
            if (!((VariableHeaderRenderer) iTable.getTableHeader().getDefaultRenderer())
                .getVariableNamesVisible()) {
                pField.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, borderColor));
            }
        }
        pField.setOpaque(false);
        pField.setFont(iTable.getFont().deriveFont(Font.BOLD));

    }

    /**
     * Builds both components but adds only the label; the field is added to the panel when editing
     * starts.
     */
    VariableNamePanel(final SpreadsheetScrollPane iScrollPane, final ImportTable pTable, final String pVariableName) {

        super(new BorderLayout());
        fScrollPane = iScrollPane;

        setOpaque(false);
        fTextField = new MJTextField(pVariableName);
        fTextField.setVisible(false);
        fTextLabel = new TTPositionMJLabel(pVariableName);
        fTextLabel.setName("ImportTool:GroupVariableNameLabel"); //$NON-NLS-1$
        fTextField.setName("ImportTool:GroupVariableNameTextField"); //$NON-NLS-1$

        fTextLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fTextField.setHorizontalAlignment(SwingConstants.CENTER);

        fTextLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        fTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        decorateTextComponent(fTextField, pTable);
        decorateTextComponent(fTextLabel, pTable);

        final Color headerBackground = pTable.getTableHeader().getBackground();
        final Color foreground = pTable.getTableHeader().getForeground();
        final Color bkC = new Color(255, 255, 255, 200);

        iCurrentName = pVariableName;
        fTable = pTable;

        setBorder(null);
        add(fTextLabel, BorderLayout.CENTER);
        // Height is fixed by the filler height; width is the table's width at construction time,
        // and layout later overrides the bounds.
        setPreferredSize(new Dimension(pTable.getWidth(),
                                       VariableHeaderRenderer.GroupVariableFillerHeight));
        setBackground(bkC);
        setForeground(foreground);

        // Shared hover handling for the label and the field: entering gives an opaque white,
        // lowered-bevel look and a text cursor, and opens the tooltip popup.
        final MouseAdapter mouseadapter = new MouseAdapter() {
            public void mouseEntered(final MouseEvent pE) {
                super.mouseEntered(pE);
                fTextLabel.setForeground(Color.BLACK);
                fTextLabel.setBackground(Color.WHITE);
                fTextField.setForeground(Color.BLACK);
                fTextField.setBackground(Color.WHITE);
                fTextLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                fTextField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                fTextLabel.setOpaque(true);
                fTextField.setOpaque(true);
                VariableNamePanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                showTooltip(pE.getLocationOnScreen());
            }

            public void mouseExited(final MouseEvent pE) {

                super.mouseExited(pE);
                // Resting decoration is restored only while the label is showing, so a visible
                // editor keeps its highlighted look after the mouse leaves.
                if (fTextLabel.isVisible()) {
                    decorateTextComponent(fTextField, fTable);
                    decorateTextComponent(fTextLabel, fTable);
                }
                VariableNamePanel.this.getRootPane().setToolTipText(null);
                VariableNamePanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                if (fTooltipPopup != null) {
                    fTooltipPopup.hide();
                    fTooltipPopup = null;
                }
            }

        };

        fTextLabel.addMouseListener(mouseadapter);
        fTextField.addMouseListener(mouseadapter);

        // Counts presses rather than using the event's click count. Presses are ignored for
        // opening while the editor is already up.
        fTextLabel.addMouseListener(new MouseAdapter() {

            public void mousePressed(final MouseEvent pE) {
                fClickCount += 1;
                if (fClickCount >= 2 && fTextLabel.isVisible()) {
                    enableEditor();
                }
            }
        });
        // Keeps the label black on white as the mouse moves and sets the edit hint as the header's
        // tooltip.
        fTextLabel.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(final MouseEvent pE) {
                super.mouseMoved(pE);
                fTextLabel.setForeground(Color.BLACK);
                fTextLabel.setBackground(Color.WHITE);
                fTable.getTableHeader().setToolTipText(ImportToolUtils
                                                           .getResourceString(
                                                                   "variablename.editmatrix.tooltip")); //$NON-NLS-1$
            }
        });

        fTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(final FocusEvent pE) {
                // Temporary losses, such as the window losing activation, keep the editor open;
                // only a permanent loss commits.
                if (!pE.isTemporary()) {
                    saveAndCloseEditor();
                }
            }
        });
        // Enter does not commit directly: moving focus to the table causes the permanent focus
        // loss that commits.
        fTextField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent pE) {
                fTable.requestFocusInWindow();
            }
        });
        fTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent pE) {
                super.keyPressed(pE);
                // The last committed name is restored before focus moves, so the save that follows
                // the focus loss writes back the unchanged name.
                if (pE.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fTextField.setText(iCurrentName);
                    fTable.requestFocusInWindow();
                }
            }
        });

        // Re-runs layout whenever the table resizes or moves, so the panel follows the table's
        // visible area.
        fTable.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent pE) {
                revalidate();
            }

            public void componentMoved(final ComponentEvent pE) {
                revalidate();
            }
        });

    }

    /**
     * Hides any earlier popup first, so at most one is referenced. The new popup sits at the
     * mouse's screen x and 25 pixels below the panel's top on screen.
     */
    private void showTooltip(final Point pLocation) {
        if (fTooltipPopup != null) {
            fTooltipPopup.hide();
            fTooltipPopup = null;
        }
        final JToolTip toolTip = new JToolTip();
        toolTip.setTipText(ImportToolUtils
                               .getResourceString("variablename.editmatrix.tooltip")); //$NON-NLS-1$
        fTooltipPopup = PopupFactory.getSharedInstance().getPopup(
                fTextLabel,
                toolTip,
                pLocation.x,
                getLocationOnScreen().y + 25);
        fTooltipPopup.show();

        final Timer popupDismissTimer;
        // One-shot timer using the ToolTipManager's dismiss delay. It hides whatever popup is
        // current when it fires, which may be a later one than the popup that started it.
        popupDismissTimer = new Timer(ToolTipManager.sharedInstance().getDismissDelay(), new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (fTooltipPopup != null) {
                    fTooltipPopup.hide();
                    fTooltipPopup = null;
                }
            }
        });
        // oneShot here
        popupDismissTimer.setRepeats(false);
        popupDismissTimer.start();
    }

    /**
     * Refreshes the warning icon and its tooltip from the table's state on every layout pass,
     * before the children are laid out.
     */
    public void doLayout() {
        if (fTable.showMatrixHeadervariableWarning()) {
            fTextLabel.setIcon(VariableHeaderRenderer.sWarningIcon);
            fTextLabel.setToolTipText(ImportToolUtils
                                          .getResourceString("variablewarn.tooltip")); //$NON-NLS-1$

        } else {
            fTextLabel.setIcon(null);
            fTextLabel.setToolTipText(null);
        }
        super.doLayout();
    }

    /**
     * The field takes the BorderLayout CENTER slot from the label, which is also hidden. The caret
     * is forced visible after the focus request.
     */
    void enableEditor() {
        fTextField.setVisible(true);
        fTextLabel.setVisible(false);

        add(fTextField, BorderLayout.CENTER);

        fTextField.selectAll();
        fTextField.requestFocusInWindow();
        fTextField.getCaret().setVisible(true);
        revalidate();
        repaint();

        // The global listener sees presses anywhere in the application, so a click outside the
        // field commits even when focus does not move.
        Toolkit.getDefaultToolkit().addAWTEventListener(fEditorMouseFocusLostListener,
                                                        AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Order matters: the label is restored and the listener removed before the table is told the
     * new name in the last step.
     */
    void saveAndCloseEditor() {

        iCurrentName = fTextField.getText();
        fTextLabel.setText(iCurrentName);
        add(fTextLabel, BorderLayout.CENTER);

        fTextField.setVisible(false);
        fTextLabel.setVisible(true);
        // The label takes the header's plain colors here, not the translucent decoration from
        // decorateTextComponent.
        fTextLabel.setBackground(fTable.getTableHeader().getBackground());
        fTextLabel.setForeground(fTable.getTableHeader().getForeground());

        fTable.updateWarningIcon();
        revalidate();
        repaint();
        Toolkit.getDefaultToolkit().removeAWTEventListener(fEditorMouseFocusLostListener);

        fClickCount = 0;

        fTable.processMatrixVarNameEdit(iCurrentName);
    }


    /**
     * Reads the field, so while editing this returns the uncommitted text, not iCurrentName.
     */
    public String getVariableName() {
        return fTextField.getText();
    }

    /**
     * Places the panel over the table's visible top-left corner, no wider than both the visible
     * area and the last column's right edge; every other child fills the parent.
     */
    public static class VariableNamePanelLayout implements LayoutManager {
        private MJPanel iTopPanel;
        private JTable iTable;

        public VariableNamePanelLayout(final MJPanel pTopPanel, final JTable pTable) {
            iTopPanel = pTopPanel;
            iTable = pTable;
        }


        /**
         * No-ops, because layoutContainer reads the parent's children directly.
         */
        public void removeLayoutComponent(final Component pComp) {
        }

        public void addLayoutComponent(final String pName, final Component pComp) {
        }

        public void layoutContainer(final Container pParent) {
            final Component[] children;
            children = pParent.getComponents();
            for (int i = 0; i < children.length; i++) {
                final Component component = children[i];
                if (component.equals(iTopPanel)) {

                    Rectangle visRect;
                    Point upperleft;
                    Point location;

                    visRect = iTable.getVisibleRect();
                    upperleft = new Point(visRect.x, visRect.y);

                    upperleft = SwingUtilities.convertPoint(iTable, upperleft, pParent);
                    location = upperleft;

                    final JScrollPane ancestorOfClass = (JScrollPane) SwingUtilities
                        .getAncestorOfClass(JScrollPane.class, iTable);
                    // Example: parent width 800, visible corner at x 100 in the parent, scrollbar
                    // 15 and scroll-pane right inset 1 give width 684. If the last column ends 600
                    // pixels right of visRect.x, sumwidth is 600 and width becomes 600.
                    int width = pParent.getWidth() - location.x;
                    int withoutScrollerWidth = 0;

                    if (ancestorOfClass != null && ancestorOfClass.getVerticalScrollBar() != null) {
                        withoutScrollerWidth = ancestorOfClass.getVerticalScrollBar().getWidth()
                                               + ancestorOfClass.getBorder().getBorderInsets(
                                ancestorOfClass).right;
                    }
                    width -= withoutScrollerWidth;
                    final Rectangle endRect = iTable
                        .getCellRect(0, iTable.getColumnCount() - 1, true);
                    int sumwidth = endRect.x + endRect.width - visRect.x;

                    width = width > sumwidth ? sumwidth : width;


                    final Rectangle rect;
                    final VariableHeaderRenderer renderer;

                    renderer = (VariableHeaderRenderer) iTable.getTableHeader()
                        .getDefaultRenderer();
                    // With columns, y comes from the renderer's group-name bounds for column 0;
                    // with none, the panel spans the full parent width at y 0.
                    if (iTable.getColumnCount() > 0) {

                        rect = renderer
                            .getGroupVarNameBounds(
                                    0,
                                    iTable.getTableHeader().getColumnModel().getColumn(0)
                                        .getHeaderValue());
                        component.setBounds(location.x, rect.y,
                                            width, iTopPanel.getPreferredSize().height);
                    } else {

                        component.setBounds(upperleft.x, 0,
                                            pParent.getWidth(), iTopPanel.getPreferredSize().height);
                    }
                } else {

                    component.setBounds(0, 0, pParent.getWidth(), pParent.getHeight());

                }

            }
        }

        //Define trivial layout minimum and preferred sizes.
        public Dimension minimumLayoutSize(final Container pParent) {
            return new Dimension(0, 0);
        }

        public Dimension preferredLayoutSize(final Container pParent) {
            return new Dimension(0, 0);
        }
    }

    /**
     * Sets the name programmatically, updating the label, field and table; unlike
     * saveAndCloseEditor, it does not call processMatrixVarNameEdit or touch editing state.
     */
    public void setVariableName(final String pName) {
        iCurrentName = pName;
        fTextLabel.setText(pName);
        fTextField.setText(pName);
        fTable.setMatrixVariableName(pName);
    }

    /**
     * Reapplies the resting decoration to both components from the table's current colors and
     * header state.
     */
    void updateBorders() {

        decorateTextComponent(fTextField, fTable);
        decorateTextComponent(fTextLabel, fTable);
    }

    /**
     * Acts only while the field is visible, on presses outside the field while it has focus.
     * Presses whose source is an MJMenuItem are ignored, so picking a menu item leaves the editor
     * open. Any exception ends handling silently.
     */
    class EditorMouseFocusLostListener implements AWTEventListener {

        public void eventDispatched(final AWTEvent pEvent) {
            final MouseEvent mouseEvent;
            try {
                mouseEvent = (MouseEvent) pEvent;
                if (fTextField.isVisible()) {
                    if (mouseEvent.getClickCount() > 0
                        && mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {

                        if (mouseEvent.getSource() instanceof MJMenuItem) {
                            return;
                        }
                        Point MouseLocation = mouseEvent.getLocationOnScreen();
                        // getBounds is relative to the parent; replacing x and y with the screen
                        // location makes contains compare screen points.
                        final Rectangle bounds = fTextField.getBounds();
                        final Point p = fTextField.getLocationOnScreen();
                        bounds.x = p.x;
                        bounds.y = p.y;
                        if (!bounds.contains(MouseLocation)) {
                            if (fTextField.hasFocus()) {
                                saveAndCloseEditor();
                                fTable.requestFocus();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The panel is non-opaque, so Swing will not fill its background; this fills the clip area
     * with translucent white before the children paint.
     */
    public void paint(final Graphics pG) {
        final Color bkC = new Color(255, 255, 255, 200);
        final Graphics2D graphics2D = (Graphics2D) pG;
        final Rectangle clipBounds = graphics2D.getClipBounds();
        graphics2D.setColor(bkC);
        graphics2D.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        super.paint(pG);
    }

    /**
     * Tooltip is centered horizontally and 20 pixels above the label's y within its parent; for a
     * label at y 0 and width 200 that is (100, -20).
     */
    private static class TTPositionMJLabel extends MJLabel {
        private TTPositionMJLabel(final String pLabel) {
            super(pLabel);
        }

        public Point getToolTipLocation(final MouseEvent pEvent) {
            final Point location = new Point();
            location.y = (int) getBounds().getY() - 20;
            location.x = (int) getBounds().getWidth() / 2;
            return location;
        }
    }

}
