package com.mathworks.mlwidgets.actionbrowser;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.ddux.DduxLoggingProvider;
import com.mathworks.mlwidgets.help.ddux.DummyDduxLoggingProvider;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.jidesoft.grid.MWTreeTable;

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
import java.util.ArrayList;

import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Provides common implementation for action tables.
 * 
 * Responsible for displaying tooltip and executing row on a double click.
 */
public abstract class AbstractActionTable extends MWTreeTable implements
        HelpOnSelectionProvider {
  protected ActionToolTip fActionTip = null;
  protected Timer fToolTipTimer;
  protected Timer fShortDelayClickTimer;
  protected final MouseDirectionFinder fMouseDirectionFinder = new MouseDirectionFinder();
  protected MJPopupMenu fPopup;

  protected ActionTableMouseMotionListener fMouseMotionListener;

  // Tool Tip delay (in milliseconds).
  protected static final int TOOLTIP_DELAY = 500;

  // A shorter delay between a mouse click on an item and the
  // display of the tool tip window.
  protected static final int TOOLTIP_SHORT_DELAY = 150;

  protected static final int[] SCROLL_KEYS = { KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, KeyEvent.VK_DOWN,
      KeyEvent.VK_UP, KeyEvent.VK_KP_DOWN, KeyEvent.VK_KP_UP, };

  protected final DduxLoggingProvider fDduxLoggingProvider;

  //
  // Constructor
  //

  public AbstractActionTable(final TreeTableModel model) {
    super(model);

    if (model == null) {
      throw new NullPointerException();
    }

    // Create a single shared listener for both timers.
    final ActionToolTipListener listener = new ActionToolTipListener();

    // Create the Tooltip delay timer.
    fToolTipTimer = new Timer(TOOLTIP_DELAY, listener);
    fShortDelayClickTimer = new Timer(TOOLTIP_SHORT_DELAY, listener);

    // Both timers fire only once.
    fToolTipTimer.setRepeats(false);
    fShortDelayClickTimer.setRepeats(false);

    setCellSelectionEnabled(false);
    setRowSelectionAllowed(true);
    setColumnSelectionAllowed(false);

    // Header is suppressed by design
    setTableHeader(null);
    setExpandAllAllowed(false);
    setShowTreeLines(false);
    setShowGrid(false);
    setSelectRowWhenToggling(true);
    setShowsRootHandles(false);
    setExpandableColumn(-1);
    setIntercellSpacing(new Dimension(0, 0));

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Track mouse movement and clicks for the tooltip.
    fMouseMotionListener = new ActionTableMouseMotionListener();
    addMouseMotionListener(fMouseMotionListener);
    addMouseListener(new ActionTableMouseListener());

    this.addFocusListener(new FocusListener() {
      @Override
      public void focusLost(final FocusEvent event) {
        repaint();
      }

      @Override
      public void focusGained(final FocusEvent event) {
        // If nothing is selected, select the first row.
        if ((getRowCount() > 0) && (getSelectedRow() < 0)) {
          setRowSelectionInterval(0, 0);
        }

        repaint();
      }
    });

    // Drag and drop is turned off in the table.
    setDragEnabled(false);

    fDduxLoggingProvider = getDduxLoggingProvider();
  }

  @Override
  public boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
    // Tab and shift-tab move the focus out of the table
    if ((ks.getKeyCode() == KeyEvent.VK_TAB) && (condition == WHEN_FOCUSED) && hasFocus() && pressed) {

      final Container root = this.getFocusCycleRootAncestor();

      // The focus cycle root's traversal policy picks the neighbour, so Tab leaves the table
      // instead of moving between rows; shift reverses the direction.
      final Component nextInFocusMoveDirection = e.isShiftDown() ? root.getFocusTraversalPolicy().getComponentBefore(
          root, this) : root.getFocusTraversalPolicy().getComponentAfter(root, this);

      nextInFocusMoveDirection.requestFocus();
      return true;
    }
    // While the tooltip holds mouse-wheel focus, paging and up/down keys scroll the tooltip
    // content rather than changing the table selection.
    if (isScrollKey(e) && isMouseWheelFocusInTooltip()) {
      fActionTip.dispatchScrollEvent(e);
      return true;
    }
    boolean arrowPointIsRight = true;
    // On an item row, the arrow key pointing away from the arrow point side
    // moves the mouse wheel focus into the tooltip.
    if ((e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_LEFT)) {
      final int selectedRow = getSelectedRow();
      // Ensure arrow keys only act on item rows.
      if (isItemRow(selectedRow)) {

        // The tooltip arrow is treated as pointing right only when a tooltip is showing with LEFT
        // alignment; with no tooltip it counts as pointing left, so the right arrow key moves
        // focus toward where a tooltip would be.
        arrowPointIsRight = (fActionTip != null) && fActionTip.isShowing()
            && (fActionTip.getAlignment() == SwingConstants.LEFT);
        if (((e.getKeyCode() == KeyEvent.VK_RIGHT) && !arrowPointIsRight)
            || ((e.getKeyCode() == KeyEvent.VK_LEFT) && arrowPointIsRight)) {
          setMouseWheelTooltipManualFocus(true);
          setMouseWheelTooltipFocus(true);
          return true;
        }
      } // end if row is item row
      else if (isCategoryRow(selectedRow)) {
        final Row row = getRowAt(selectedRow);
        if (row instanceof DefaultExpandableRow) {
          // Right expands and left collapses a category row; other row types fall through to the
          // default key handling.
          expandRow(selectedRow, (e.getKeyCode() == KeyEvent.VK_RIGHT));
          return true;
        }

      }
    } // Take focus out of the tooltip based on the orientation of the
    // tooltip if left or right arrow is pressed.
    if (isMouseWheelTooltipManualFocus()
        && ((e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_RIGHT))) {

      // The arrow key toward the arrow point side returns wheel focus to the table;
      // arrowPointIsRight keeps its default of true unless an item row recomputed it above.
      if ((((e.getKeyCode() == KeyEvent.VK_LEFT)) && !arrowPointIsRight)
          || (((e.getKeyCode() == KeyEvent.VK_RIGHT)) && arrowPointIsRight)) {
        if (isMouseWheelTooltipManualFocus()) {
          setMouseWheelTooltipFocus(false);
        } // Could be coming out of tooltip focus
        else if (isMouseWheelFocusInTooltip()) {
          // Make the tooltip back to manual only
          setMouseWheelTooltipManualFocus(true);
          setMouseWheelTooltipFocus(false);
        }
        return true;
      }
    } // end handling of left and right arrow key events.

    // Keys not consumed above keep the normal tree table behaviour.
    return super.processKeyBinding(ks, e, condition, pressed);
  }

  public void dispatchScrollEvent(final AWTEvent event) {
    if (isMouseWheelFocusInTooltip()) {
      fActionTip.dispatchScrollEvent(event);
    } else {
      dispatchEvent(event);
    }
  }

  /**
   * Selects only the start row, never above the minimum selectable row, and
   * manages the tooltip for the new selection.
   * 
   * {@inheritDoc}
   * 
   * @param startRow
   *          the start of the range to be selected
   * @param endRow
   *          the end of the range to be selected
   */
  @Override
  public void setRowSelectionInterval(int startRow, final int endRow) {

    // Any selection change first returns mouse-wheel focus from the tooltip to the table.
    setMouseWheelTooltipManualFocus(false);
    setMouseWheelTooltipFocus(false);

    // Captured before selecting, so manageTooltipAtRow can tell whether the selection actually
    // moved.
    final int origSelection = getSelectedRow();

    // Nothing to select when the end row is negative
    if (endRow < 0) {
      return;
    }

    // Reselecting the current row skips the selection change but still lets the tooltip be managed
    // below. Only startRow is selected, keeping single selection.
    if (startRow != getSelectedRow()) {

      final int minimumSelectableRow = getMinimumSelectableRow();

      // Check that the selected row is not above the minimum row
      startRow = (startRow < minimumSelectableRow) ? minimumSelectableRow : startRow;

      super.setRowSelectionInterval(startRow, startRow);
    }

    manageTooltipAtRow(startRow, origSelection);
  }

  @Override
  public void addRowSelectionInterval(int startRow, final int endRow) {

    setMouseWheelTooltipManualFocus(false);
    setMouseWheelTooltipFocus(false);

    // A negative start row is passed through unclamped, unlike in setRowSelectionInterval, which
    // returns early on a negative end row.
    if (startRow >= 0) {
      final int minimumSelectableRow = getMinimumSelectableRow();

      // Check that the selected row is not above the minimum row
      startRow = (startRow < minimumSelectableRow) ? minimumSelectableRow : startRow;
    }
    final int origSelection = getSelectedRow();
    super.setRowSelectionInterval(startRow, startRow);

    manageTooltipAtRow(startRow, origSelection);
  }

  @Override
  public void changeSelection(final int row, final int col, final boolean toggle, final boolean extend) {
    setMouseWheelTooltipManualFocus(false);
    setMouseWheelTooltipFocus(false);

    // Clicks above the minimum selectable row are ignored entirely, leaving the selection and
    // tooltip unchanged.
    if (row < getMinimumSelectableRow()) {
      return;
    }
    final int origSelection = getSelectedRow();

    // The tooltip is handled before the superclass changes the selection, so origSelection still
    // reflects the previous row.
    manageTooltipAtRow(row, origSelection);

    super.changeSelection(row, col, toggle, extend);

    repaint();
  }

  //
  // Tooltip methods
  //
  /**
   * If an action tooltip is displayed, hides it.
   */
  public void hideActionToolTip() {
    // ensures tooltip cannot be shown
    if (fToolTipTimer != null) {
      // Both timers are stopped before the tooltip is dropped so a pending timer cannot reopen it
      // afterwards.
      fToolTipTimer.stop();
    }
    // ensures on-click tooltip cannot be shown
    if (fShortDelayClickTimer != null) {
      fShortDelayClickTimer.stop();
    }

    if (fActionTip == null) {
      return;
    }
    fActionTip.hide();
    fActionTip = null;
  }

  /**
   * Returns an array of all tooltip windows owned by the given component
   */
  public static Window[] getFloatingTooltips(final Component c) {
    final Window w;
    // A null component yields null, not an empty array; a window is searched directly, while other
    // components use their window ancestor.
    if ((c == null) || (c instanceof Window)) {
      if (c == null) {
        return null;
      }
      w = (Window) c;
    } else {
      w = SwingUtilities.getWindowAncestor(c);
    }

    final Window[] ownedWindows = w.getOwnedWindows();

    final ArrayList windowlist = new ArrayList();
    for (final Window owned : ownedWindows) {
      // Only TransparentDialog windows are counted as floating tooltips; other owned windows are
      // skipped.
      if (owned instanceof TransparentDialog) {
        windowlist.add(owned);
      }
    }
    final Window[] result = new Window[windowlist.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (Window) windowlist.get(i);
    }
    return result;
  }

  public TransparentDialog getToolTipWindow() {
    if (fActionTip == null) {
      return null;
    }
    return fActionTip.getDialog();
  }

  // return selection color of popup menu
  public static Color getPopupSelectionColor() {
    return PlatformInfo.isMacintosh() ? UIManager.getColor("TextField.selectionBackground") : UIManager
        .getColor("InternalFrame.activeTitleBackground");
  }

  // return nonselection color of popup menu
  public static Color getPopupNonselectionColor() {
    return UIManager.getColor("InternalFrame.inactiveTitleBackground");
  }

  //
  // Low level utility method
  //
  protected static boolean isScrollKey(final KeyEvent event) {
    for (final int scrollKey : SCROLL_KEYS) {
      if (event.getKeyCode() == scrollKey) {
        return true;
      }
    }
    return false;
  }

  protected void maybeOpenPopup(final MouseEvent event) {
    // Any mouse click other than button 1 cancels tooltip short click delay
    if (event.getButton() != MouseEvent.BUTTON1) {
      // Non-primary buttons cancel a pending tooltip so it does not appear alongside a context
      // menu.
      fToolTipTimer.stop();
      fShortDelayClickTimer.stop();
    }

    if (!event.isPopupTrigger()) {
      return;
    }

    int row;

    // A keyboard-triggered popup has no meaningful mouse row, so it uses the current selection and
    // does nothing when none exists.
    if ((event instanceof MMouseEvent) && (((MMouseEvent) event).isKeyTriggered())) {
      row = getSelectedRow();

      if (row < 0) {
        return;
      }
    } else {
      row = rowAtPoint(event.getPoint());
    }

    // Proceed only if opening popup on ItemRow
    if (isItemRow(row)) {
      // The row is selected before updatePopup so the menu reflects the row it was opened on.
      setRowSelectionInterval(row, row);

      updatePopup(getRowAt(row));
      fPopup.show(this, event.getX(), event.getY());

      // Guaranteed mouse move after popup display that would
      // prevent showing of tooltip
      fMouseMotionListener.setSkipNextMouseEvent(true);
    }
  }

  //
  // Tooltip methods
  //
  public boolean isToolTipShowing() {
    return (fActionTip != null) && fActionTip.isShowing();
  }

  protected void trackMouseForTooltip(final MouseEvent event) {
    final int selectedRow = getSelectedRow();

    // Keep the selection while the mouse moves toward the showing tooltip
    if ((selectedRow <= 0) || (fActionTip == null) || !fActionTip.isShowing() || !isItemRow(selectedRow)
        || !fMouseDirectionFinder.isInTooltipCone(fActionTip.getAlignment(), this, getSize())) {

      // The direction finder is updated on both branches so the cone test compares against the
      // latest pointer position.
      fMouseDirectionFinder.update();
      setRowSelectionInterval(rowAtPoint(event.getPoint()), rowAtPoint(event.getPoint()));
    } else {
      fMouseDirectionFinder.update();
    }
  }

  /**
   * Subclasses override this to keep leading rows, such as headers, from being selected.
   */
  protected int getMinimumSelectableRow() {
    return 0;
  }

  protected Point getToolTipLocationForRow(final int row) {
    final java.awt.Window mainWindow = SwingUtilities.getWindowAncestor(this);

    final Rectangle mainWindowRect = mainWindow.getBounds();
    final Rectangle cellRect = getCellRect(row, 0, true);

    // Convert to screen coordinates
    final Point point = new Point(0, cellRect.y + (cellRect.height / 2));
    SwingUtilities.convertPointToScreen(point, this);

    if (getParent() == null) {
      return null;
    }

    final Container cont = SwingUtilities.getAncestorOfClass(JViewport.class, this);
    if (cont == null) {
      return null;
    }
    final Rectangle clipRect = cont.getBounds();
    final Point origin = new Point(clipRect.x, clipRect.y);
    SwingUtilities.convertPointToScreen(origin, cont);

    // The tooltip is anchored at the right edge of the whole window, level with the row.
    Point location = new Point(mainWindowRect.x + mainWindowRect.width, point.y);

    // When scrolling table, make sure tooltip does not go outside bounds
    // of clipRect
    if ((location.y < origin.y) || (location.y > (origin.y + clipRect.height))) {
      location = null;
    }
    return location;
  }

  private boolean isPopupShowing() {
    return ((fPopup != null) && fPopup.isShowing());
  }

  /**
   * When popup is not displaying and the selection of the action browser is
   * changing, restart/stop the timer and stop tooltip if necessary.
   * 
   * @param selectedRow
   * @param origSelection
   */
  private void manageTooltipAtRow(final int selectedRow, final int origSelection) {

    // If not in a window, return immediately.
    if (!(getTopLevelAncestor() instanceof Window)) {
      return;
    }

    // Manage tooltop display.
    // If the parent window is not active, don't start a new tooltip.
    if (!((Window) getTopLevelAncestor()).isActive()) {
      // If tooltip is already in place but before the selection is changed,
      // want to stop the tooltip since it may 'grab' mouse events and not
      // allow for re-activation of the window.
      if ((fActionTip != null) && fActionTip.isShowing()) {
        fActionTip.hide();
      }
      fToolTipTimer.stop();
      fShortDelayClickTimer.stop();
      return;
    }

    // If the selection has not changed and the tooltip is still in place,
    // just return immediately.
    if ((selectedRow == origSelection) && (fActionTip != null) && fActionTip.isShowing()) {
      return;
    }
    // Otherwise always stop the tooltip when the selected row changes.
    if (fActionTip != null) {
      fActionTip.hide();
      fActionTip = null;
    }

    // Don't start a tooltip while the popup is showing.
    if (isPopupShowing()) {
      return;
    }

    // Only item rows get a tooltip; the long-delay timer restarts on every move, so the tooltip
    // appears only after the pointer rests.
    if (isItemRow(selectedRow)) {
      // start and restart tooltips on mouse move
      fToolTipTimer.restart();
      // The short click delay is cancelled so only the hover timer can open the tooltip for this
      // selection.
      fShortDelayClickTimer.stop();
    }

  }

  // Determines if the mouse-wheel is scrolling the action tip.
  protected boolean isMouseWheelFocusInTooltip() {

    return (fActionTip != null) && fActionTip.isShowing() && fActionTip.getDialog().isShowing()
        && fActionTip.isMouseWheelFocusState();
  }

  /**
   * Focus setters act only when both the tooltip and its dialog are showing; otherwise they do
   * nothing.
   */
  private void setMouseWheelTooltipManualFocus(final boolean status) {
    if ((fActionTip != null) && fActionTip.isShowing() && fActionTip.getDialog().isShowing()) {
      fActionTip.setMouseWheelFocusManual(status);
    }

  }

  private void setMouseWheelTooltipFocus(final boolean status) {
    if ((fActionTip != null) && fActionTip.isShowing() && fActionTip.getDialog().isShowing()) {
      fActionTip.setMouseWheelFocus(status);
    }

  }

  // Determine if the current tooltip is in a mouse wheel focus state.
  private boolean isMouseWheelTooltipManualFocus() {
    return (fActionTip != null) && fActionTip.isShowing() && fActionTip.getDialog().isShowing()
        && fActionTip.isMouseWheelFocusState();
  }

  /**
   * Display a normal tooltip at the given point, with the row title, topic
   * heading, and primary link of the given Url.
   * 
   * @param toolTipLocation
   *          The location at which to display the tooltip's arrow point.
   * @param rowTitle
   * @param h1Line
   *          The tooltip h1 info string.
   * @param primaryUrl
   * @param searchText
   * @param selectionUrl
   */
  protected void showActionToolTip(final Point toolTipLocation, final String rowTitle, final String h1Line,
      final Url primaryUrl, final String searchText, final Url selectionUrl) {

    // Passing null for the selection line selects the overload of openTooltip without one.
    showActionToolTip(toolTipLocation, rowTitle, h1Line, primaryUrl, searchText, null, selectionUrl);
  }

  /**
   * Display a normal tooltip at the given point, with the row title,
   * selection line info, and primary link of the given Url.
   * 
   * @param toolTipLocation
   *          The location at which to display the tooltip's arrow point.
   * @param rowTitle
   *          The row title string.
   * @param h1Line
   *          The tooltip h1 info string.
   * @param primaryUrl
   *          The url for the primary link.
   * @param searchText
   *          The search string.
   * @param selectionLine
   *          The selection line info string.
   * @param selectionUrl
   *          The url for the selection line link.
   */
  protected void showActionToolTip(final Point toolTipLocation, final String rowTitle, final String h1Line,
      final Url primaryUrl, final String searchText, final String selectionLine, final Url selectionUrl) {
    // Reading getTopLevelAncestor requires a window, since getWindowAncestor is cast to Dialog
    // below.
    if (!(getTopLevelAncestor() instanceof Window)) {
      return;
    }

    // If the parent frame is not active, don't bring up the tooltip.
    if (!((Window) getTopLevelAncestor()).isActive()) {
      return;
    }
    // Necessary to prevent double tooltips from occurring in certain instances
    if (isPopupShowing()) {
      return;
    }

    // Replace existing tooltip if present
    if (fActionTip != null) {
      fActionTip.hide();
      // The existing panel is reused in the new tooltip, so the old one is hidden and replaced
      // rather than updated.
      final ActionToolTipPanel tipPanel = fActionTip.getTipPanel();

      fActionTip = ActionToolTip.createActionToolTip(
          (Dialog) SwingUtilities.getWindowAncestor(this), tipPanel, this, fDduxLoggingProvider);

    } else {
      fActionTip = ActionToolTip.createActionToolTip(
          (Dialog) SwingUtilities.getWindowAncestor(this), this, fDduxLoggingProvider);

    }
    // Set the arrowpoint location.
    fActionTip.setArrowPointLocation(new Point(toolTipLocation.x, toolTipLocation.y));

    if (selectionLine != null) {
      fActionTip.openTooltip(rowTitle, h1Line, primaryUrl, searchText, selectionLine, selectionUrl);
    } else {
      fActionTip.openTooltip(rowTitle, h1Line, primaryUrl, searchText, selectionUrl);
    }
  }

  //
  // Abstract API
  //
  protected abstract boolean isCategoryRow(int row);

  protected abstract boolean isItemRow(int row);

  protected abstract void execute(int row, boolean isDoubleClick);

  protected abstract String getH1LineForRow(int rowNum);

  protected abstract String getActionNameForRow(int rowNum);

  protected abstract String getSearchText();

  protected abstract Url getURLForRow(int rowNum, final boolean isPrimary);

  protected abstract void updatePopup(final Row rowValue);

  //
  // Customization methods
  //
  /**
   * Function to allow subclass to replace the DduxLoggingProvider.
   */
  protected DduxLoggingProvider getDduxLoggingProvider() {
    return new DummyDduxLoggingProvider();
  }

  /**
   * @return True if the event combination should execute an action.
   */
  protected boolean isDoubleClickExecutionEvent(final MouseEvent event) {
    return event.getClickCount() == 2;
  }

  //
  // Inner class
  //
  /**
   * When either timer fires, show the tooltip for the selected item row.
   */
  private class ActionToolTipListener implements ActionListener {

    @Override
    public void actionPerformed(final ActionEvent e) {
      final int selectedRow = getSelectedRow();

      // The location is taken at fire time because the row may have scrolled since the timer
      // started.
      final Point toolTipLocation = getToolTipLocationForRow(selectedRow);

      if ((toolTipLocation == null) || !isItemRow(selectedRow)) {
        return;
      }

      showActionToolTip(toolTipLocation, getActionNameForRow(selectedRow), getH1LineForRow(selectedRow),
          getURLForRow(selectedRow, true), getSearchText(), getURLForRow(selectedRow, false));
    }
  }

  private class ActionTableMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(final MouseEvent event) {
      if ((fActionTip != null) && fActionTip.isShowing()) {
        // Keeps the tooltip above the window when the table is clicked.
        fActionTip.getDialog().toFront();
      }

      maybeOpenPopup(event);
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
      maybeOpenPopup(event);
    }

    // Executes an item row on double click, or starts the short-delay tooltip;
    // toggles the expansion of a category row.
    @Override
    public void mouseClicked(final MouseEvent event) {
      final int row = rowAtPoint(event.getPoint());
      if (row < 0) {
        return;
      }
      final Row rowValue = getRowAt(row);
      // Every non-negative row from rowAtPoint is expected to have a row object.
      assert (rowValue != null);

      if (isItemRow(row)) {
        if (isDoubleClickExecutionEvent(event)) {
          fToolTipTimer.stop();
          fShortDelayClickTimer.stop();
          execute(row, true);
        }

        // Only when no tooltip is open and the click is no popup trigger
        else if (((fActionTip == null) || !fActionTip.isShowing()) && (!event.isPopupTrigger())
            && (!MJUtilities.isMacintoshPopupTrigger(event))) {
          fToolTipTimer.stop();
          fShortDelayClickTimer.stop();

          fShortDelayClickTimer.start();
        }

      } // end if item row
      else if (isCategoryRow(row)) {

        // The second click of a double click is ignored so the row toggles only once, on the first
        // click.
        if (event.getClickCount() == 2) {
          return;
        }

        // Category rows are assumed to be Expandable.
        final boolean isExpanded = ((Expandable) rowValue).isExpanded();
        expandRow(row, !isExpanded);
      }
      repaint();
    }

    @Override
    public void mouseExited(final MouseEvent e) {
      fToolTipTimer.stop();
      fShortDelayClickTimer.stop();
    }
  }

  private class ActionTableMouseMotionListener extends MouseMotionAdapter {
    private boolean fSkipNextMouseEvent = false;

    @Override
    public void mouseMoved(final MouseEvent event) {
      // Ignore mouse moves while the popup is showing.
      if ((fPopup != null) && fPopup.isShowing()) {
        return;
      }

      // Consumes exactly one move event set by maybeOpenPopup after showing the popup.
      if (fSkipNextMouseEvent) {
        fSkipNextMouseEvent = false;
        return;
      }

      if ((fPopup == null) || !fPopup.isVisible()) {
        trackMouseForTooltip(event);
      }
    }

    @Override
    public void mouseDragged(final MouseEvent event) {
      // Dragging cancels any pending tooltip.
      fToolTipTimer.stop();
      fShortDelayClickTimer.stop();
    }

    public void setSkipNextMouseEvent(final boolean skipNextMouseEvent) {
      fSkipNextMouseEvent = skipNextMouseEvent;
    }
  }

}
