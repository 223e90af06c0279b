package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Tree table of category rows and item rows with single-row selection. Item rows get a delayed
 * tooltip dialog, and subclasses define the row kinds, execution and popup contents.
 */
public abstract class AbstractActionTable extends TreeTable implements HelpOnSelectionProvider
{
    protected ActionToolTip fActionTip = null;
    protected Timer fToolTipTimer;
    protected Timer fShortDelayClickTimer;
    protected final MouseDirectionFinder fMouseDirectionFinder = new MouseDirectionFinder();
    protected MJPopupMenu fPopup;
    protected ActionTableMouseMotionListener fMouseMotionListener;
    
    /**
     * Delays in milliseconds: the long one follows a selection change, the short one follows a
     * single click.
     */
    protected static final int TOOLTIP_DELAY = 500;
    protected static final int TOOLTIP_SHORT_DELAY = 150;
    
    protected static final int[] SCROLL_KEYS  = new int[]{ KeyEvent.VK_PAGE_DOWN, 
                                                           KeyEvent.VK_PAGE_UP ,
                                                           KeyEvent.VK_DOWN    , 
                                                           KeyEvent.VK_UP      ,
                                                           KeyEvent.VK_KP_DOWN , 
                                                           KeyEvent.VK_KP_UP };

    public AbstractActionTable(TreeTableModel aModel)
    {
        // The null check runs only after the superclass constructor has already received the
        // model.
        super(aModel);

        // Sanity check on model
        if (aModel == null) {
            throw new NullPointerException();
        }
        
        // Both timers share one listener, which shows the tooltip for whatever row is selected
        // when they fire. Because they do not repeat, each expiry opens at most one tooltip.
        ActionToolTipListener actionToolTipListener = new ActionToolTipListener();
        fToolTipTimer = new Timer(TOOLTIP_DELAY, actionToolTipListener);
        fShortDelayClickTimer = new Timer(TOOLTIP_SHORT_DELAY, actionToolTipListener);
        fToolTipTimer.setRepeats(false);
        fShortDelayClickTimer.setRepeats(false);
        

        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setTableHeader(null);
        setExpandAllAllowed(false);
        setShowTreeLines(false);
        setShowGrid(false);
        setSelectRowWhenToggling(true);
        setShowsRootHandles(false);
        setExpandableColumn(-1);

        setIntercellSpacing(new Dimension(0, 0));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        fMouseMotionListener = new ActionTableMouseMotionListener();
        addMouseMotionListener(fMouseMotionListener);
        addMouseListener(new ActionTableMouseListener());

        addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent aE)
            {
                // Selects row 0 on focus gain, which setRowSelectionInterval raises to the minimum
                // selectable row. The tooltip still waits for the timer.
                if (getRowCount() > 0 && getSelectedRow() < 0) {
                    setRowSelectionInterval(0, 0);
                }
                repaint();
            }

            public void focusLost(FocusEvent aE)
            {
                repaint();
            }
        });
        
        setDragEnabled(false);
    }


    public boolean processKeyBinding(KeyStroke aKs, KeyEvent aE, int aCondition, boolean aPressed)
    {
        // Tab leaves the table instead of moving between cells, and Shift+Tab goes backwards.
        // Returning true consumes the key.
        if ((aKs.getKeyCode() == KeyEvent.VK_TAB) &&
            (aCondition == JComponent.WHEN_FOCUSED) &&
            hasFocus() &&
            aPressed) {

            // Simply dispatch focus to the next component
            Container cycleRoot = getFocusCycleRootAncestor();
            Component next;
            if (aE.isShiftDown()) {
                next = cycleRoot.getFocusTraversalPolicy().getComponentBefore(cycleRoot, this);
            } else {
                next = cycleRoot.getFocusTraversalPolicy().getComponentAfter(cycleRoot, this);
            }
            next.requestFocus();
            return true;
        }
        
        // Scroll keys go to the tooltip only while it holds wheel focus. Otherwise they fall
        // through to normal row navigation.
        if (isScrollKey(aE)) {
            if (isMouseWheelFocusInTooltip()) {
                //scroll tooltip
                fActionTip.dispatchScrollEvent(aE);
                return true;
            }
            //Else, select next row, etc.
        }
        
        // Stays true for keys other than left and right, and for rows that are neither items nor
        // categories.
        boolean visible = true;
        if ((aE.getKeyCode() == KeyEvent.VK_RIGHT) ||
            (aE.getKeyCode() == KeyEvent.VK_LEFT)){
            int row = getSelectedRow();
            // An arrow that points toward the tooltip moves wheel focus into it. Alignment 2 is
            // the left side, so Left targets a left tooltip and Right targets a right one.
            if (isItemRow(row)) {
                // Alignment 2: the tooltip is shown on the left of the table
                visible = (fActionTip != null) && (fActionTip.isShowing()) &&
                          (fActionTip.getAlignment() == 2);
                // If left arrow key pressed when tooltip is to the right OR
                // right arrow is pressed when the tooltip is to the left, put the
                // mouse wheel focus on the tooltip dialog and return.
                if (((aE.getKeyCode() == KeyEvent.VK_RIGHT) && !visible) ||
                    (aE.getKeyCode() == KeyEvent.VK_LEFT && visible)) {
                    setMouseWheelTooltipManualFocus(true);
                    setMouseWheelTooltipFocus(true);
                    return true;
                } 
            } else if (isCategoryRow(row)) {
                // On a category row, Right expands and Left collapses.
                Row r = getRowAt(row);
                if (r instanceof DefaultExpandableRow) {
                    expandRow(row, aE.getKeyCode() == KeyEvent.VK_RIGHT);
                    return true;
                }
            }
            
        }
        
        // If we get here, a key is pressed while the tooltip still has our focus.
        if (isMouseWheelTooltipManualFocus() && 
            (((aE.getKeyCode() == KeyEvent.VK_LEFT) && !visible) ||
             ((aE.getKeyCode() == KeyEvent.VK_RIGHT) && visible))) {
            
            // turn off table focus and put it back on.
            if (isMouseWheelTooltipManualFocus()) {
                setMouseWheelTooltipFocus(false);
            } else if (isMouseWheelFocusInTooltip()) {
                setMouseWheelTooltipManualFocus(true);
                setMouseWheelTooltipFocus(false);
            }
            return true;
        }
        
        return super.processKeyBinding(aKs, aE, aCondition, aPressed);
    }
    
    public void dispatchScrollEvent(AWTEvent aE)
    {
        if (isMouseWheelFocusInTooltip()) {
            fActionTip.dispatchScrollEvent(aE);
        } else {
            // Send scroll event to the table itself.
            dispatchEvent(aE);
        }
    }
    
    public void setRowSelectionInterval(int aIndex0, int aIndex1)
    {
        // Any selection change first returns wheel focus to the table.
        setMouseWheelTooltipManualFocus(false);
        setMouseWheelTooltipFocus(false);
        // Captured before the selection changes so manageTooltipAtRow can tell whether the row
        // stayed the same.
        int prev = getSelectedRow();
        if (aIndex1 < 0) {
            return;
        }
        // Only aIndex0 is selected, because selection is single-row. aIndex1 only gates negative
        // requests. Reselecting the current row skips the superclass call but still manages the
        // tooltip.
        if (aIndex0 != getSelectedRow()) {
            int min = getMinimumSelectableRow();
            // As long as aIndex0 >= minimum, aIndex0 is fine, otherwise set it to minimum
            aIndex0 = (aIndex0 < min) ? min : aIndex0;
            super.setRowSelectionInterval(aIndex0, aIndex0);
        }
        
        // If the tooltip is showing on the selected row, don't recreate it.
        manageTooltipAtRow(aIndex0, prev);
    }
    
    public void addRowSelectionInterval(int aIndex0, int aIndex1)
    {
        setMouseWheelTooltipManualFocus(false);
        setMouseWheelTooltipFocus(false);
        // Negative indices are not clamped and reach the superclass unchanged.
        if (aIndex0 >= 0) {
            int min = getMinimumSelectableRow();
            // As long as aIndex0 >= minimum, aIndex0 is fine, otherwise set it to minimum
            aIndex0 = (aIndex0 < min) ? min : aIndex0;
        }
        int prev = getSelectedRow();
        super.setRowSelectionInterval(aIndex0, aIndex0);

        // If the tooltip is showing on the selected row, don't recreate it.
        manageTooltipAtRow(aIndex0, prev);
    }

    public void changeSelection(int aRowIndex, int aColumnIndex, boolean aToggle, boolean aExtend)
    {
        setMouseWheelTooltipManualFocus(false);
        setMouseWheelTooltipFocus(false);
        // Rows below the minimum are ignored entirely, including clicks on them.
        if (aRowIndex < getMinimumSelectableRow()) {
            return;
        }
        // The tooltip is managed before the superclass changes the selection, so the current row
        // serves as the old row.
        manageTooltipAtRow(aRowIndex, getSelectedRow());
        super.changeSelection(aRowIndex, aColumnIndex, aToggle, aExtend);
        repaint();
    }
    
    public void hideActionToolTip()
    {
        if (fToolTipTimer != null) {
            fToolTipTimer.stop();
        }
        if (fShortDelayClickTimer != null) {
            fShortDelayClickTimer.stop();
        }
        
        // Safe to call repeatedly. Dropping the reference makes the next show build a new tooltip.
        if (fActionTip == null) {
            return;
        } else {
            fActionTip.hide();
            fActionTip = null;
        }
    }

    public static Window[] getFloatingTooltips(Component aParent)
    {
        Window w = null;
        
        // A null parent returns null rather than an empty array. A Window parent is used directly,
        // without looking up an ancestor.
        if (aParent == null || (aParent instanceof Window)) {
            if (aParent == null) {
                return null;
            }
            w = (Window)aParent;
        } else {
            w = SwingUtilities.getWindowAncestor(aParent);
        }
        
        Window[] ownedWindows = w.getOwnedWindows();
        ArrayList floatingDialogs = new ArrayList();
        // Only owned TransparentDialog windows are collected.
        for (Window owned : ownedWindows) {
            if (owned instanceof TransparentDialog) {
                floatingDialogs.add(owned);
            }
        }
        Window[] windows = new Window[floatingDialogs.size()];
        for (int i = 0; i < windows.length; i++) {
            windows[i] = (Window)floatingDialogs.get(i);
        }
        return windows;
    }
    
    /**
     * Does nothing for this implementation.
     */
    public void showHelpOnSelection(URL helpURL, Rectangle position){}

    /**
     * Does nothing for this implementation.
     */
    public void showHelpOnSelection(String aSelection, Rectangle aPosition){}
    
    public TransparentDialog getToolTipWindow()
    {
        if (fActionTip == null) {
            return null;
        }
        return fActionTip.getDialog();
    }
    
    public static Color getPopupSelectionColor()
    {
        // Mac uses the text selection color; other platforms use the active title color.
        return PlatformInfo.isMacintosh() ? UIManager.getColor("TextField.selectionBackground") :
                                            UIManager.getColor("InternalFrame.activeTitleBackground");
    }
    
    public static Color getPopupNonselectionColor()
    {
        return UIManager.getColor("InternalFrame.inactiveTitleBackground");
    }
    
    protected static boolean isScrollKey(KeyEvent aE)
    {
        for (int key : SCROLL_KEYS) {
            if (aE.getKeyCode() == key) {
                return true;
            }
        }
        return false;
    }

    protected void clearTip()
    {
        fActionTip = null;
    }

    protected void maybeOpenPopup(MouseEvent aEvent)
    {
        // Any non-primary button cancels pending tooltip timers, even when it does not open the
        // popup.
        if (aEvent.getButton() != MouseEvent.BUTTON1) { 
            fToolTipTimer.stop();
            fShortDelayClickTimer.stop();
        }
        if (!aEvent.isPopupTrigger()) {
            return;
        }
        int row;
        // A keyboard-triggered popup uses the selected row because the event point is not over a
        // row. Without a selection, nothing opens.
        if (aEvent instanceof MMouseEvent && ((MMouseEvent)aEvent).isKeyTriggered()) {
            row = getSelectedRow();
            if (row < 0) {
                return;
            }
        } else {
            row = rowAtPoint(aEvent.getPoint());
        }
        if (isItemRow(row)) {
            setRowSelectionInterval(row, row);
            updatePopup(getRowAt(row));
            fPopup.show(this, aEvent.getX(), aEvent.getY());
            // Skips the next motion event so opening the popup does not reselect a row or restart
            // the tooltip timer.
            fMouseMotionListener.setSkipNextMouseEvent(true);
        }
    }
    
    public boolean isToolTipShowing()
    {
        return fActionTip != null && fActionTip.isShowing();
    }
                          
    /* The following deals with the handling of tooltips when the mouse moves over
       the Action Browser table.  Summary of features:
     
       -- When the table gains focus without a selection, select the first row.  Do not open a
          tooltip immediately.
       
       -- When the mouse moves over an item row, select it.
       
       -- Once a timer expires, open the tooltip.
       
       -- Once a tooltip opens, do not change the selection while the mouse moves
          towards the tooltip, so the tooltip does not vanish when the mouse moves onto it.
       */
     
    protected void trackMouseForTooltip(MouseEvent aE)
    {
        int row = getSelectedRow();
        
        // If a tooltip is showing, make sure to not jump to another selection unless
        // it's outside the realm of the tooltip itself
        if (row > 0 && (fActionTip != null) && fActionTip.isShowing() && isItemRow(row) &&
            fMouseDirectionFinder.isInTooltipCone(fActionTip.getAlignment(), this, getSize())) {
            
            fMouseDirectionFinder.update();
            return;
        }
        
        // Update the mouse direction tracker
        fMouseDirectionFinder.update();
        
        // Outside any row, rowAtPoint gives -1, and setRowSelectionInterval then returns early and
        // keeps the current selection.
        setRowSelectionInterval(rowAtPoint(aE.getPoint()), rowAtPoint(aE.getPoint()));
    }
    
    /**
     * Raising this makes the rows above it unselectable. Every selection entry point clamps to it
     * or rejects rows below it.
     */
    protected int getMinimumSelectableRow()
    {
        // This method may be overridden by subclasses
        return 0;
    }
    
    /**
     * Get the ActionTooltip's location on the screen.  The tooltip should
     * appear just to the right of the window, level with the given row.
     * Returns null if that row lies outside the visible viewport.
     */
    protected Point getToolTipLocationForRow(int aRow)
    {
        // Get window bounds
        Window w = SwingUtilities.getWindowAncestor(AbstractActionTable.this);
        Rectangle r = w.getBounds();
        
        // Vertical center of the row's cell
        Rectangle cell = getCellRect(aRow, 0, true);
        // Only y is used: a cell at y 40 with height 20 gives 50, its vertical center.
        Point ul = new Point(0, cell.y+(cell.height/2));
        
        // Convert that to screen coordinates
        SwingUtilities.convertPointToScreen(ul, this);
        
        if (getParent() == null) {
            return null;
        }
        
        // Find the viewport enclosing this table
        Container c = SwingUtilities.getAncestorOfClass(JViewport.class, this);
        if (c == null) {
            return null;
        }
        
        // Get its bounds
        Rectangle viewPortBounds = c.getBounds();
        // We will ignore its width and only want its height
        Point vp = new Point(viewPortBounds.x, viewPortBounds.y);
        
        // Convert to screen coordinates
        SwingUtilities.convertPointToScreen(vp, c);
        
        // Assemble the coordinate to display the tooltip
        Point pair = new Point(r.x+r.width, ul.y);
        
        // Get the viewport's vertical extents.  If the tooltip would appear
        // out of bounds, return null
        if ((pair.y < vp.y) || (pair.y > vp.y+viewPortBounds.height)) {
            return null;
        }
        return pair;
    }
    
    private boolean isPopupShowing()
    {
        return fPopup != null && fPopup.isShowing();
    }
    
    private void manageTooltipAtRow(int aNewSelected, int aOldSelected)
    {
        // Tooltip handling is skipped until the table sits inside a window.
        if (!(getTopLevelAncestor() instanceof Window)) {
            // There may not be a parent window yet.
            return;
        }

        // Do not show tooltip if widget is not within the focused window
        if (!((Window)getTopLevelAncestor()).isActive()) {
            // If a tooltip is open, and the user clicked elsewhere, get rid of it.
            if (fActionTip != null && fActionTip.isShowing()) {
                fActionTip.hide();
            }
            fToolTipTimer.stop();
            fShortDelayClickTimer.stop();
            return;
        }
        
        // If this is the selected row, and the tooltip is already showing, do nothing
        if (aNewSelected == aOldSelected && fActionTip != null && fActionTip.isShowing()) {
            return;
        }
        
        // If it's a new row or both the popup and the tooltip are not showing,
        // start/restart the timers.
        if (fActionTip != null) {
            fActionTip.hide();
            fActionTip = null;
        }
        
        // If the popup is showing, don't process this mouse motion event at all
        if (isPopupShowing()) {
            return;
        }
        
        // Only item rows restart the long timer. The short timer is stopped because only a single
        // click starts it.
        if (isItemRow(aNewSelected)) {
            fToolTipTimer.restart();
            // Short delay timer should only ever run during a mouse click
            fShortDelayClickTimer.stop();
        }
    }
    
    // Sub classes can add specifics to the popup menu

    protected static void addPopupMenuItems(MJPopupMenu aMenu)
    {
        // Do nothing, subclasses may override
    }

    protected boolean isMouseWheelFocusInTooltip()
    {
        // If we are in a Tooltip and the tooltip dialog has focus on the mouse wheel, return true.
        if (fActionTip != null && fActionTip.isShowing() && fActionTip.getDialog().isShowing()) {
            return fActionTip.isMouseWheelFocusState();
        }
        return false;
    }

    /**
     * These setters do nothing unless the tooltip and its dialog are both showing.
     */
    private void setMouseWheelTooltipManualFocus(boolean aFocus)
    {
        if (fActionTip != null && fActionTip.isShowing() && fActionTip.getDialog().isShowing())  {
            fActionTip.setMouseWheelFocusManual(aFocus);
        }
    }

    private void setMouseWheelTooltipFocus(boolean aFocus)
    {
        if (fActionTip != null && fActionTip.isShowing() && fActionTip.getDialog().isShowing())  {
            fActionTip.setMouseWheelFocus(aFocus);
        }
    }
    
    private boolean isMouseWheelTooltipManualFocus()
    {
        if (fActionTip != null && fActionTip.isShowing() && fActionTip.getDialog().isShowing())  {
            return fActionTip.isMouseWheelFocusState();
        }
        return false;
    }
    

    protected void showActionToolTip(Point aPoint, String aActionName, String aH1Line,
                                  String aURL, String aSearchTerm)
    {
        showActionToolTip(aPoint, aActionName, aH1Line, aURL, aSearchTerm, null);
    }

    /**
     *  Show ActionTip near the location specified by aPoint, populated
     *  with the data provided in the arguments.
     */
    protected void showActionToolTip(Point aPoint, String aActionName, String aH1Line,
                                  String aURL, String aSearchTerm, String aMessage)
    {
        if (!(getTopLevelAncestor() instanceof Window)) {
            // There may not be a parent window yet.
            return;
        }
        
        // Do not show anything if widget is not within the focused window
        if (!((Window)getTopLevelAncestor()).isActive()) {
            return;
        }

        // Do not show tooltip if popup is open
        if (isPopupShowing()) {
            return;
        }
        
        // Reuses the panel of an existing tooltip. The window ancestor must be a Dialog, or the
        // cast throws ClassCastException.
        ActionToolTipPanel d;
        if (fActionTip != null) {
            fActionTip.hide();
            d = fActionTip.getTipPanel();
            fActionTip = ActionToolTip.createActionToolTip((Dialog)SwingUtilities.getWindowAncestor(this), d, this);
        } else {
            fActionTip = ActionToolTip.createActionToolTip((Dialog)SwingUtilities.getWindowAncestor(this), this);
        }
        // Passes a copy, so later changes to aPoint do not move the arrow.
        fActionTip.setArrowPointLocation(new Point(aPoint.x, aPoint.y));
        if (aMessage != null) {
            fActionTip.openTooltip(aActionName, aH1Line, aURL, aSearchTerm, aMessage);
        } else {
            fActionTip.openTooltip(aActionName, aH1Line, aURL, aSearchTerm);
        }
    }

    protected abstract boolean isCategoryRow(int aRow);
    protected abstract boolean isItemRow(int aRow);

    protected abstract void execute(int aRow, boolean aSwitchFocus);
    protected abstract String getActionNameForRow(int aRow); 
    protected abstract String getH1LineForRow(int aRow);
    protected abstract String getSearchText();
    protected abstract String getURLForRow(int aRow);
    protected abstract void updatePopup(Row aRow);
    protected boolean isDoubleClickExecutionEvent(MouseEvent aEvent)
    {
        return aEvent.getClickCount() == 2;
    }

    private class ActionToolTipListener implements ActionListener
    {
        public ActionToolTipListener()
        {
        }
        
        public void actionPerformed(ActionEvent aE)
        {
            // Reads the selection at expiry, not the row that was selected when the timer started.
            int selectedRow = getSelectedRow();
            Point pair = getToolTipLocationForRow(selectedRow);
            // Get out if the row is outside the visible viewport
            if (pair == null) {
                return;
            }
            // Category rows never get a tooltip.
            if (isItemRow(selectedRow)) {
                showActionToolTip(pair, getActionNameForRow(selectedRow), 
                                        getH1LineForRow(selectedRow), 
                                        getURLForRow(selectedRow),
                                        getSearchText());
            } 
        }
    }

    /**
     *  Listen for mouse clicks and handle single-button double-click events.
     */
    private class ActionTableMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent aE)
        {
            // If the tooltip is showing, bring it to the front
            if (fActionTip != null && fActionTip.isShowing()) {
                fActionTip.getDialog().toFront();
            }
            // Checked on both press and release because platforms differ on which event is the
            // popup trigger.
            maybeOpenPopup(aE);
        }

        public void mouseReleased(MouseEvent aE)
        {
            maybeOpenPopup(aE);
        }
        
        public void mouseClicked(MouseEvent aE)
        {
            int row = rowAtPoint(aE.getPoint());
            // Do nothing if no row at that point
            if (row < 0) {
                return;
            }

            Row r = getRowAt(row);
            assert r != null;
                
            // Execute the function on double click
            if (isItemRow(row)) {
                // A double-click cancels any pending tooltip and executes the row with focus
                // switching.
                if (isDoubleClickExecutionEvent(aE)) {
                    fToolTipTimer.stop();
                    fShortDelayClickTimer.stop();
                    execute(row, true);
                // If no tooltip is showing, open it after a short delay
                } else if ((fActionTip == null || !fActionTip.isShowing()) &&
                            !aE.isPopupTrigger() && !MJUtilities.isMacintoshPopupTrigger(aE)) {
                    fToolTipTimer.stop();
                    fShortDelayClickTimer.stop();
                    fShortDelayClickTimer.start();
                }
            } else if (isCategoryRow(row)) {
                // The first click of a double-click already toggled the category, so the second
                // one is ignored.
                if (aE.getClickCount() == 2) {
                    return;
                }
                // Assumes every category row is a DefaultExpandableRow.
                DefaultExpandableRow expandableRow = (DefaultExpandableRow)r;
                boolean expanded = expandableRow.isExpanded();
                expandRow(row, !expanded);
            }
            repaint();
        }
        
        public void mouseExited(MouseEvent aE)
        {
            fToolTipTimer.stop();
            fShortDelayClickTimer.stop();
        }
    }
    
    /**
     *  Listen for mouse motion to manage the display and selection of tooltips.
     */
    private class ActionTableMouseMotionListener extends MouseMotionAdapter
    {
        private boolean fSkipNextMouseEvent = false;
        
        public void mouseMoved(MouseEvent aE)
        {
            // If the popup is showing, don't process this mouse motion event at all
            if (fPopup != null && fPopup.isShowing()) {
                return;
            }
            
            // The skip flag is consumed by exactly one motion event.
            if (fSkipNextMouseEvent) {
                fSkipNextMouseEvent = false;
                return;
            }
            
            // Do nothing if the popup is open
            if (fPopup != null && fPopup.isVisible()) {
                return;
            }

            trackMouseForTooltip(aE);
        }
        
        public void mouseDragged(MouseEvent aE)
        {
            // Dragging cancels any pending tooltip.
            fToolTipTimer.stop();
            fShortDelayClickTimer.stop();
        }
        
        public void setSkipNextMouseEvent(boolean aSkipNext) 
        {
            fSkipNextMouseEvent = aSkipNext;
        }
    }
    
}
