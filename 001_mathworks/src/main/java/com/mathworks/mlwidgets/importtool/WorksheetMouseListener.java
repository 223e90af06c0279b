package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Listen for mouse events and handle appropriately.
 */

public class WorksheetMouseListener extends MouseAdapter {
    private ImportTable fTable;
    /**
     * Row and column anchor captured in mousePressed when a resize starts; it stays null until the
     * first press on a selected cell's border.
     */
    private int[] fAnchorCellForResize = null;
    /**
     * Set only by mouseMoved from the pointer's position on a selected block's edge. Release does
     * not reset it, so it lasts until the next mouseMoved.
     */
    private ResizeDirection fResizingDirection = ResizeDirection.NONE;
    /**
     * While set, mouseMoved returns early, so the resize direction chosen before the press cannot
     * change during the gesture.
     */
    private boolean fMouseDown = false;
    /**
     * Component this listener was added to as a wheel listener in mouseEntered; mouseExited
     * removes the listener and nulls this.
     */
    private Component fFocusOwner;

    // the number of pixels from the edge of the selection block that
    // the resize cursor will appear
    private static final int BORDERHITWIDTH = 5;

    /**
     * Enum to support different mouse cursors and selection indexes for resizing the worksheet
     * selection.
     */
    public enum ResizeDirection {
        HORIZONTAL_LEFT, HORIZONTAL_RIGHT, VERTICAL_TOP, VERTICAL_BOTTOM, NONE
    }

    /**
     * The table's selection models must be IntervalSelectionModel and DefaultListSelectionModel
     * instances, because the handlers below cast to both.
     */
    WorksheetMouseListener(ImportTable table) {
        fTable = table;
    }

    private ImportCellRenderer getWorksheetCellRenderer() {
        if (fTable == null) {
            return null;
        }
        return (ImportCellRenderer) fTable.getDefaultRenderer(Object.class);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        e.consume();
        // The copy keeps the original x and y unchanged but takes fTable as its source, so wheel
        // turns over the focus owner reach the table's own wheel listeners.
        MouseWheelEvent event = new MouseWheelEvent(fTable, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
                e.getScrollAmount(), e.getWheelRotation());
        MouseWheelListener[] listeners = fTable.getMouseWheelListeners();
        for (MouseWheelListener listener : listeners) {
            listener.mouseWheelMoved(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        //We need to add a MouseWheelListener to the main app's focus owner
        if (!fTable.hasFocus()) {
            // Only done while the table lacks focus. The window itself is used when it has no
            // focus owner.
            Window parentWindow = SwingUtilities.getWindowAncestor(fTable);
            if (parentWindow == null)
                return;
            fFocusOwner = parentWindow.getFocusOwner();
            if (fFocusOwner == null) {
                fFocusOwner = parentWindow;
            }
            fFocusOwner.addMouseWheelListener(this);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (fFocusOwner != null) {
            fFocusOwner.removeMouseWheelListener(this);
            fFocusOwner = null;
        }
        // When mouse is moved and is down, we want to select the index of all the cells in the last location of the mouse cursor.
        if (fMouseDown)
            selectToEnd(e);
        // Exit events whose point is still inside the visible area keep the hover and glow
        // effects.
        if (fTable.getVisibleRect().contains(e.getPoint())) {
            return;
        }
        ImportCellRenderer worksheetCellRenderer = getWorksheetCellRenderer();
        if (worksheetCellRenderer == null) {
            return;
        }
        // Passing -1 for every coordinate clears the highlight, the glow border and the hover
        // cell.
        worksheetCellRenderer.setHighlightLocation(-1, -1, -1, -1);
        worksheetCellRenderer.setGlowBorderLocation(-1, -1, -1, -1);
        worksheetCellRenderer.setHoverCell(-1, -1);

        fTable.setCursor(null);
        // Only a wait cursor on the header is reset; other header cursors are kept.
        if (fTable.getTableHeader().getCursor() != null) {
            if (fTable.getTableHeader().getCursor().getType() == Cursor.WAIT_CURSOR) {
                fTable.getTableHeader().setCursor(null);
            }
        }
        if (fTable instanceof TextTable) {
            ((TextTable) fTable).hideToolTip();
        }
        fTable.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (fMouseDown) {
            return;
        }
        // Get the cell under the mouse
        int row = fTable.rowAtPoint(e.getPoint());
        int col = fTable.columnAtPoint(e.getPoint());
        ImportCellRenderer renderer = getWorksheetCellRenderer();
        // If the pointer is off the table, row and col are -1 and this branch is skipped.
        if (fTable.isCellSelected(row, col)) {
            Rectangle cellRectangle = fTable.getCellRect(row, col, true);
            Point mousePoint = e.getPoint();
            Cursor handCursor = null;

            // Get the selected cell block
            int selectionBlock[] = getSelectedCellBlock(fTable, row, col);

            // The hit zone lies inside the edge cell. For a cell at x=100 with width 80, the left
            // zone is x<=105 and the right zone is x>=175. Left wins over right, and horizontal
            // wins over vertical, at corners.
            if (col == selectionBlock[2] && mousePoint.x <= cellRectangle.x + BORDERHITWIDTH) {
                // Change the cursor to signify resizing
                fResizingDirection = ResizeDirection.HORIZONTAL_LEFT;
                handCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
            }
            else if (col == selectionBlock[3] && mousePoint.x >= cellRectangle.x + cellRectangle.width - BORDERHITWIDTH) {
                fResizingDirection = ResizeDirection.HORIZONTAL_RIGHT;
                // Change the cursor to signify resizing
                handCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
            }
            else if (row == selectionBlock[0] && mousePoint.y <= cellRectangle.y + BORDERHITWIDTH) {
                // Change the cursor to signify resizing
                fResizingDirection = ResizeDirection.VERTICAL_TOP;
                handCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
            }
            else if (row == selectionBlock[1] && mousePoint.y >= cellRectangle.y + cellRectangle.height - BORDERHITWIDTH) {
                // Change the cursor to signify resizing
                fResizingDirection = ResizeDirection.VERTICAL_BOTTOM;
                handCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
            }
            else {
                fResizingDirection = ResizeDirection.NONE;
            }

            // An excluded row takes precedence over an excluded column for the bordered highlight.
            if (fTable.isRowExcluded(row))
                renderer.setBorderedRow(row);
            else {
                if (fTable.isColumnExcluded(col)) {
                    renderer.setBorderedColumn(col);
                }
                else
                    renderer.setBorderedRow(-1);
            }

            fTable.setCursor(handCursor);
        }
        else {
            getWorksheetCellRenderer().setBorderedRow(-1);
            getWorksheetCellRenderer().setBorderedColumn(-1);
            fTable.setCursor(null);
            fResizingDirection = ResizeDirection.NONE;
        }
        // Update the selection effects for the mouse location
        fTable.refreshSelectionEffects(e.getPoint());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Set before the selected-cell check, so presses on unselected cells also suppress
        // mouseMoved until release.
        fMouseDown = true;
        // Get the cell under the mouse
        int row = fTable.rowAtPoint(e.getPoint());
        int col = fTable.columnAtPoint(e.getPoint());

        // Presses outside the selection are left to the table's default handling.
        if (!fTable.isCellSelected(row, col))
            return;

        if (fResizingDirection == ResizeDirection.NONE) {
            // Ctrl, or Cmd on Mac, removes only the clicked row when this column is the only one
            // selected, otherwise only the clicked column. The event is consumed so default
            // handling does not reselect it.
            if (e.isControlDown() || (PlatformInfo.isMacintosh() && e.isMetaDown())) {
                ListSelectionModel columnSelModel = fTable.getColumnModel().getSelectionModel();
                if (columnSelModel.getMaxSelectionIndex() == col && columnSelModel.getMinSelectionIndex() == col) {
                    fTable.getSelectionModel().removeSelectionInterval(row, row);
                }
                else {
                    columnSelModel.removeSelectionInterval(col, col);
                }
                e.consume();
            }
            // If the user does not have the Ctrl key pushed down
            else {
                fTable.clearSelection();
            }
        }
        else {
            // Get the selection block that the mouse was pressed down on
            int selBlock[] = getSelectedCellBlock(fTable, row, col);

            // Set the anchor cell and lead cell to the farthst cell away from the direction the cell is being resized
            if (fResizingDirection == ResizeDirection.VERTICAL_BOTTOM) {
                // Each case puts the anchor on the edge opposite the dragged one and the lead on
                // the dragged edge. For example, when dragging the bottom edge the anchor is the
                // top row. moveLeadSelectionIndex moves the lead without changing which indices
                // are selected.
                fTable.getSelectionModel().setAnchorSelectionIndex(selBlock[0]);
                ((DefaultListSelectionModel) fTable.getSelectionModel()).moveLeadSelectionIndex(selBlock[1]);
                fTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(selBlock[2]);
                ((DefaultListSelectionModel) fTable.getColumnModel().getSelectionModel()).moveLeadSelectionIndex(selBlock[3]);
            }
            else if (fResizingDirection == ResizeDirection.VERTICAL_TOP) {
                fTable.getSelectionModel().setAnchorSelectionIndex(selBlock[1]);
                ((DefaultListSelectionModel) fTable.getSelectionModel()).moveLeadSelectionIndex(selBlock[0]);
                fTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(selBlock[2]);
                ((DefaultListSelectionModel) fTable.getColumnModel().getSelectionModel()).moveLeadSelectionIndex(selBlock[3]);
            }
            else if (fResizingDirection == ResizeDirection.HORIZONTAL_LEFT) {
                fTable.getSelectionModel().setAnchorSelectionIndex(selBlock[0]);
                ((DefaultListSelectionModel) fTable.getSelectionModel()).moveLeadSelectionIndex(selBlock[1]);
                fTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(selBlock[3]);
                ((DefaultListSelectionModel) fTable.getColumnModel().getSelectionModel()).moveLeadSelectionIndex(selBlock[2]);
            }
            else if (fResizingDirection == ResizeDirection.HORIZONTAL_RIGHT) {
                fTable.getSelectionModel().setAnchorSelectionIndex(selBlock[0]);
                ((DefaultListSelectionModel) fTable.getSelectionModel()).moveLeadSelectionIndex(selBlock[1]);
                fTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(selBlock[2]);
                ((DefaultListSelectionModel) fTable.getColumnModel().getSelectionModel()).moveLeadSelectionIndex(selBlock[3]);
            }
            // Set the anchor for resizing
            fAnchorCellForResize = new int[] { fTable.getSelectionModel().getAnchorSelectionIndex(), fTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex() };
            e.consume();
            // Turn on the preventDefaultSelection event. We will be handling it ourselves. 
            fTable.setPreventDefaultSelection(true);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        // Outside a resize, drags only act once the pointer leaves the cells.
        if (fResizingDirection == ResizeDirection.NONE) {
            // When the mouse is dragged outside the table, extend the selection to the last location
            // inside the visible area.
            if (fTable.rowAtPoint(e.getPoint()) < 0 || fTable.columnAtPoint(e.getPoint()) < 0) {
                selectToEnd(e);
            }
            return;
        }
        // Current lead row and lead column of the selection
        int[] isb = { fTable.getSelectionModel().getLeadSelectionIndex(), fTable.getColumnModel().getSelectionModel().getLeadSelectionIndex() };
        e.consume();
        int currentRowMousePosition = fTable.rowAtPoint(e.getPoint());
        int currentColumnMousePosition = fTable.columnAtPoint(e.getPoint());

        if (currentRowMousePosition < 0 || currentColumnMousePosition < 0) {
            fTable.setCursor(null);
            return;
        }

        // Set the adjusting flag on. The table should handle drawing the selction itself
        fTable.getColumnModel().getSelectionModel().setValueIsAdjusting(true);
        // Kept adjusting until mouseReleased, so selection listeners see the resize settle as a
        // single change.
        fTable.getSelectionModel().setValueIsAdjusting(true);
        if (fResizingDirection == ResizeDirection.VERTICAL_BOTTOM || fResizingDirection == ResizeDirection.VERTICAL_TOP) {

            // Clamp the new lead row to the row count
            int updatedRowLead = currentRowMousePosition > fTable.getRowCount() ? fTable.getRowCount() : currentRowMousePosition;
            int rowChanged = updatedRowLead - isb[0];
            // Shrinking the selection: remove the rows between the old and new lead
            if ((fResizingDirection == ResizeDirection.VERTICAL_BOTTOM && rowChanged < 0) || (fResizingDirection == ResizeDirection.VERTICAL_TOP && rowChanged > 0)) {
                // Shrink example: anchor 2, lead 10, pointer at row 7 gives rowChanged -3. Rows
                // 10..7 are removed and 2..7 re-added, which keeps row 7 selected.
                // addSelectionInterval also makes 7 the new lead for the next drag step.
                fTable.removeRowSelectionInterval(isb[0], updatedRowLead);
                fTable.addRowSelectionInterval(fAnchorCellForResize[0], updatedRowLead);
                Rectangle location = fTable.getCellRect(updatedRowLead, currentColumnMousePosition, false);
                fTable.refreshSelectionEffects(new Point(e.getPoint().x, location.y));
            }
            else {
                if (fAnchorCellForResize != null) {
                    fTable.addRowSelectionInterval(fAnchorCellForResize[0], updatedRowLead);
                }
                Rectangle location = fTable.getCellRect(updatedRowLead, currentColumnMousePosition, false);
                fTable.refreshSelectionEffects(new Point(e.getPoint().x, location.y + location.height));
            }

            if (fResizingDirection == ResizeDirection.VERTICAL_BOTTOM) {
                fTable.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
            }
            else {
                fTable.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
            }
        }
        else if (fResizingDirection == ResizeDirection.HORIZONTAL_LEFT || fResizingDirection == ResizeDirection.HORIZONTAL_RIGHT) {
            // Clamp the new lead column to the valid range
            int col = currentColumnMousePosition >= 0 ? currentColumnMousePosition : 0;
            // The column logic mirrors the row case. For the left edge, a positive change means
            // the selection shrinks.
            int updatedColLead = col > fTable.getColumnCount() ? fTable.getColumnCount() : col;

            int colChanged = updatedColLead - isb[1];
            // Shrinking the selection: remove the columns between the old and new lead
            if ((fResizingDirection == ResizeDirection.HORIZONTAL_LEFT && colChanged > 0) || (fResizingDirection == ResizeDirection.HORIZONTAL_RIGHT && colChanged < 0)) {
                fTable.removeColumnSelectionInterval(isb[1], updatedColLead);
                fTable.addColumnSelectionInterval(fAnchorCellForResize[1], updatedColLead);
                Rectangle location = fTable.getCellRect(currentRowMousePosition, updatedColLead, false);
                fTable.refreshSelectionEffects(new Point(e.getPoint().x, location.y));
            }
            else {
                // Only extend the selection if the anchor cell is a valid index
                if (fAnchorCellForResize != null && fAnchorCellForResize[0] >= 0 && fAnchorCellForResize[1] >= 0) {
                    fTable.addColumnSelectionInterval(fAnchorCellForResize[1], updatedColLead);
                }
                Rectangle location = fTable.getCellRect(currentRowMousePosition, updatedColLead, false);
                fTable.refreshSelectionEffects(new Point(e.getPoint().x, location.y + location.height));
            }

            if (fResizingDirection == ResizeDirection.HORIZONTAL_LEFT) {
                fTable.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
            }
            else {
                fTable.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            }
        }
        else {
            // The direction is NONE here only if the resize state was reset mid-drag, so the
            // default cursor is restored.
            fTable.setCursor(null);
        }
        // Scroll the screen if the mouse is dragged out of the current view
        fTable.scrollRectToVisible(new Rectangle(e.getPoint().x, e.getPoint().y, 1, 1));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Turn the flag back off
        fTable.setPreventDefaultSelection(false);
        fMouseDown = false;
        fTable.getColumnModel().getSelectionModel().setValueIsAdjusting(false);
        fTable.getSelectionModel().setValueIsAdjusting(false);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks made while resizing the selection are consumed
        if (fResizingDirection != ResizeDirection.NONE) {
            e.consume();
            return;
        }
        // Focus is requested only for plain clicks; clicks while a resize direction is set are
        // swallowed.
        fTable.requestFocus();
    }

    /**
     * Return the current selected cell block, which is described in a block of [4] coordinates representing the [lead row, trailing row, leading column, trailing column]
     */
    static int[] getSelectedCellBlock(MJTable table, int row, int col) {
        // Returns null when the cell is not selected or either model reports no block. Callers
        // treat indices 0 and 2 as the top and left edges.
        if (!table.isCellSelected(row, col)) {
            return null;
        }
        int[] rcb = ((IntervalSelectionModel) table.getSelectionModel()).getSelectedCellBlock(row);
        int[] ccb = ((IntervalSelectionModel) table.getColumnModel().getSelectionModel()).getSelectedCellBlock(col);
        if (rcb == null || ccb == null) {
            return null;
        }
        return new int[] { rcb[0], rcb[1], ccb[0], ccb[1] };
    }

    public void selectToEnd(MouseEvent e) {
        Point p = e.getPoint();
        Rectangle visRect = fTable.getVisibleRect();
        // Clamps the point to 1px inside the visible area. With visible x=0 and width=500, x=620
        // becomes 499 and x=-30 becomes 1.
        if (p.x > visRect.x + visRect.width) {
            p.x = visRect.x + visRect.width - 1;
        }
        if (p.x < visRect.x) {
            p.x = visRect.x + 1;
        }
        if (p.y > visRect.y + visRect.height) {
            p.y = visRect.y + visRect.height - 1;
        }
        if (p.y < visRect.y) {
            p.y = visRect.y + 1;
        }

        int lr = fTable.getSelectionModel().getLeadSelectionIndex();
        int lc = fTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        int ar = fTable.getSelectionModel().getAnchorSelectionIndex();
        int ac = fTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        int r = fTable.rowAtPoint(p);
        int c = fTable.columnAtPoint(p);
        // If we are autoscrolling on the left or right and have gone off the size of the page, don't do anything
        if ((c > 0 && p.x < visRect.x) || (c < fTable.getColumnCount() && p.x > visRect.x + visRect.width)) {
            return;
        }
        // A vertical resize extends only rows from the anchor, and a horizontal resize only
        // columns. A plain drag removes the old anchor-to-lead rectangle and adds
        // anchor-to-target.
        if (r >= 0 && c >= 0) {
            if (fResizingDirection == ResizeDirection.VERTICAL_BOTTOM || fResizingDirection == ResizeDirection.VERTICAL_TOP) {
                fTable.getSelectionModel().addSelectionInterval(ar, r);
            }
            else if (fResizingDirection == ResizeDirection.HORIZONTAL_LEFT || fResizingDirection == ResizeDirection.HORIZONTAL_RIGHT) {
                fTable.getColumnModel().getSelectionModel().addSelectionInterval(ac, c);
            }
            else {
                fTable.getSelectionModel().removeSelectionInterval(lr, ar);
                fTable.getColumnModel().getSelectionModel().removeSelectionInterval(lc, ac);
                fTable.getSelectionModel().addSelectionInterval(ar, r);
                fTable.getColumnModel().getSelectionModel().addSelectionInterval(ac, c);
            }
        }
        // Restores the original anchors, which the interval calls above can move.
        fTable.getSelectionModel().setAnchorSelectionIndex(ar);
        fTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(ac);
        // With toggle and extend both true, JTable gives every cell between the anchor and the
        // target the anchor's selection state.
        if (fTable.columnAtPoint(e.getPoint()) < 0 && fTable.rowAtPoint(e.getPoint()) > 0)
            fTable.changeSelection(fTable.rowAtPoint(e.getPoint()), fTable.columnAtPoint(p), true, true);
    }
}
