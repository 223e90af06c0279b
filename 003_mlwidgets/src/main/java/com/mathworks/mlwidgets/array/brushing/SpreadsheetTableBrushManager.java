/*
 * Puts a spreadsheet table that shows a MATLAB variable into a brushing mode, where mouse and
 * arrow-key selections go to MATLAB's datamanager.setBrushingInterval instead of changing the
 * table's own selection. setBrushMode swaps the table's row and column selection models for
 * read-only wrappers, attaches a mouse listener and key actions, and asks MATLAB to refresh while
 * a wait cursor shows; clearBrushMode undoes this. Input handlers update a shared
 * KeySelectionState of anchor, lead and min/max rows and pass it through brushData, which makes
 * the indexes one-based and hands them to a single MatlabSelectionUpdater that runs one call at a
 * time. The array size read from MATLAB decides whether rows or, for a one-row variable, columns
 * are brushed. getBrushModeAction must run before setBrushMode, clearBrushMode or isInBrushMode,
 * which use the action field directly.
 */
package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class SpreadsheetTableBrushManager {

  private SpreadsheetTable fTable;
  private Color fColor;
  private String fVarName;
  private BrushTableMouseListener fBrushMouseListener;
  private KeySelectionState fKeySelectionState;  // Caches the brush state in the table.
  private ReadOnlySelectionModel fReadOnlyRowSelectionColumnModel;  // Caches the default model
  private ReadOnlySelectionModel fReadOnlyColumnSelectionColumnModel; // Caches the default model
  /**
   * Crosshair cursor put on the table once MATLAB has accepted the switch to brush mode; a wait
   * cursor is shown until then.
   */
  private Cursor fTableCursorCache;
  /**
   * Set by updateArraySize on the MATLAB thread; when true the variable has one row, so its
   * columns are brushed as if they were rows: mouse code reads columnAtPoint and left/right keys
   * act like up/down.
   */
  private boolean fIsSingleRow;
  /**
   * Count of brushable positions, so the last valid zero-based index is fMaxRowCount - 1; it is 0
   * until updateArraySize has run, which keeps the shift-arrow keys from moving the lead.
   */
  private int fMaxRowCount;
  private BrushAction fBrushAction;
  /**
   * One worker reused for every brushing update; setBrushingIntervalInMatlab decides whether a
   * request reaches it.
   */
  private MatlabSelectionUpdater fMatlabSelectionUpdater;

  private static String BRUSH_SHIFT_DOWN;
  private static String BRUSH_SHIFT_UP;
  private static String BRUSH_DOWN;
  private static String BRUSH_UP;
  private static String BRUSH_SHIFT_LEFT;
  private static String BRUSH_SHIFT_RIGHT;
  private static String BRUSH_LEFT;
  private static String BRUSH_RIGHT;
  private static String SHIFT_PAGEDWN;
  private static String SHIFT_PAGEUP;
  /**
   * BRUSH_INPUT_KEYS and BRUSH_INPUT_KEYSTROKES are parallel arrays: entry i of the first is the
   * input-map and action-map key for the keystroke at entry i of the second, so both must keep the
   * same order and length.
   */
  private static String[] BRUSH_INPUT_KEYS;
  private static KeyStroke[] BRUSH_INPUT_KEYSTROKES;
  public static Color DEFAULT_COLOR;

  static {
    BRUSH_SHIFT_DOWN = "brushDownShiftArrow";
    BRUSH_SHIFT_UP = "brushUpShiftArrow";
    BRUSH_DOWN = "brushDownArrow";
    BRUSH_UP = "brushUpArrow";
    BRUSH_SHIFT_LEFT = "brushLeftShiftArrow";
    BRUSH_SHIFT_RIGHT = "brushRightShiftArrow";
    BRUSH_LEFT = "brushLeftArrow";
    BRUSH_RIGHT = "brushRightArrow";
    SHIFT_PAGEDWN = "shiftPageDown";
    SHIFT_PAGEUP = "shiftPageUp";
    DEFAULT_COLOR = Color.red;
    BRUSH_INPUT_KEYS = new String[] {
      BRUSH_SHIFT_DOWN, BRUSH_SHIFT_UP, BRUSH_DOWN, BRUSH_UP, BRUSH_SHIFT_LEFT,
      BRUSH_SHIFT_RIGHT, BRUSH_LEFT, BRUSH_RIGHT, SHIFT_PAGEDWN, SHIFT_PAGEUP
    };
    BRUSH_INPUT_KEYSTROKES = new KeyStroke[] {
      KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
      KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.SHIFT_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.SHIFT_MASK)
    };
  }
  
  /**
   * Only stores state; nothing is attached to the table until setBrushMode, and the brush action
   * is created lazily by getBrushModeAction.
   */
  public SpreadsheetTableBrushManager(String varName, SpreadsheetTable table) {
    fBrushMouseListener = null;
    fReadOnlyRowSelectionColumnModel = null;
    fReadOnlyColumnSelectionColumnModel = null;
    fColor = DEFAULT_COLOR;
    fTableCursorCache = new Cursor(Cursor.CROSSHAIR_CURSOR);
    fIsSingleRow = false;
    fMaxRowCount = 0;
    fBrushAction = null;
    fMatlabSelectionUpdater = new MatlabSelectionUpdater();
    fTable = table;
    fVarName = varName;
  }

  public Color getBrushingColor() {
    return fColor;
  }
  
  /**
   * Returns the same BrushAction on every call, creating it on the first; setBrushMode,
   * clearBrushMode and isInBrushMode dereference the field directly, so this has to be called
   * before them.
   */
  public Action getBrushModeAction() {
    if (fBrushAction == null) {
      fBrushAction = new BrushAction();
    }
    return fBrushAction;
  }

  /**
   * The internal selection state is reset before anything else, so an anchor or lead from an
   * earlier brushing session is not carried over.
   */
  public void setBrushMode(Color color) {
    fBrushAction.setMode(true);
    resetInternalSelectionState();
    
    fColor = color;

    // The row wrapper is reused while cached and only built from the table's current model when
    // the field is null, which clearBrushMode arranges after restoring the original model.
    if (fTable.getSelectionModel() != fReadOnlyRowSelectionColumnModel) {
      if (fReadOnlyRowSelectionColumnModel == null) {
        fReadOnlyRowSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel) fTable.getSelectionModel());
      }
      fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel);
    }

    TableColumnModel cm = fTable.getColumnModel();
    // Unlike the row model, the column wrapper is rebuilt whenever the column model's current
    // selection model is not the cached wrapper.
    if (cm.getSelectionModel() != fReadOnlyColumnSelectionColumnModel) {
      fReadOnlyColumnSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel) cm.getSelectionModel());
      cm.setSelectionModel(fReadOnlyColumnSelectionColumnModel);
    }

    // The listener is added only once, so repeated setBrushMode calls don't register duplicates.
    if (fBrushMouseListener == null) {
      fBrushMouseListener = new BrushTableMouseListener();
      fTable.addMouseMotionListener(fBrushMouseListener);
      fTable.addMouseListener(fBrushMouseListener);
    }

    for (int i=0; i < BRUSH_INPUT_KEYSTROKES.length; i++) {
      
      Action a;
      // On first use each keystroke is bound to a new BrushKeyListener; when a binding already
      // exists, the action stored under the same key name is fetched and re-enabled, which is how
      // actions disabled by clearBrushMode come back.
      if (fTable.getInputMap().get(BRUSH_INPUT_KEYSTROKES[i]) == null) {
        fTable.getInputMap().put(BRUSH_INPUT_KEYSTROKES[i],BRUSH_INPUT_KEYS[i]);
        a = new BrushKeyListener(BRUSH_INPUT_KEYS[i]);
        fTable.getActionMap().put(BRUSH_INPUT_KEYS[i], a);
      }
      else a = fTable.getActionMap().get(BRUSH_INPUT_KEYS[i]);
      
      a.setEnabled(true);

    }

    // Reset the matlab selection model
    MatlabWorker brushModeOn = new MatlabWorker() {
      public Object runOnMatlabThread() {
        try {

          // Runs on MATLAB's thread before the "refresh" call, so fIsSingleRow and fMaxRowCount
          // are set before key navigation needs them.
          updateArraySize();

          Matlab.mtFevalConsoleOutput("datamanager.setBrushingInterval",
                                      new Object[] {fVarName, null, null, null, null, "refresh"}, 0);
          return true;
        } catch (Exception anyE) {
          // Any failure from the size query or the feval returns false, and the AWT step then
          // leaves the wait cursor in place.
          return false;
        }
      }

      // Receives the value returned by runOnMatlabThread; only a true result switches the table to
      // the crosshair and the root pane back to the default cursor.
      public void runOnAWTEventDispatchThread(Object completed) {
        if ((Boolean) completed) {
          fTable.setCursor(fTableCursorCache);
          final JRootPane root = fTable.getRootPane();
          if (root != null) {
            root.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
        }
      }
    };
    // The wait cursor is set before start so it covers the whole MATLAB round trip.
    fTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    final JRootPane root = fTable.getRootPane();
    if (root != null) {
      root.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    brushModeOn.start();
  }

  private void updateArraySize() throws Exception {
    // Evaluates size(var,1) in MATLAB; the result comes back as a double array whose first element
    // is the row count.
    double [] rows = (double [])((double [])Matlab.mtEval("size(" + fVarName + ",1);", 1));
    int rowCount = new Double(rows[0]).intValue();

    // For a one-row variable the entries lie across columns, so length(var) gives the count
    // instead; a 1x5 variable gives fIsSingleRow true and fMaxRowCount 5, while a 7x3 variable
    // gives false and 7.
    fIsSingleRow =  (rowCount == 1);
    if (fIsSingleRow) {
      double [] columns = (double []) ((double [])Matlab.mtEval("length(" + fVarName + ");", 1));
      fMaxRowCount = new Double(columns[0]).intValue();
    } else {
      fMaxRowCount = rowCount;
    }
  }

  // All arguments should be zero based
  private void setBrushingIntervalInMatlab(int anchorRow, int leadingRow,
                                           int minSelection, int maxSelection,
                                           String action, float[] color) {
    // Each index is shifted by one for MATLAB's one-based indexing: anchor 0 and lead 4 are sent
    // as 1 and 5, and an unset min or max of -1 is sent as 0.
    Object[] args = new Object[]{fVarName, new Integer(anchorRow+1), new Integer(leadingRow+1),
                                 new Integer(minSelection+1), new Integer(maxSelection+1),
                                 action, color};
    // A request made while the previous update is still running is dropped, not queued; the next
    // input event after it finishes sends the state as it then is.
    if (!fMatlabSelectionUpdater.isRunning()) {
      fMatlabSelectionUpdater.start(args);
    }
  }

  /**
   * Returns early if no table was given; otherwise the table's original selection models are taken
   * back out of the wrappers.
   */
  public synchronized void clearBrushMode() {
    if (fTable == null) {
      return;
    }

    fBrushAction.setMode(false);

    if (fReadOnlyRowSelectionColumnModel != null) {
      fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel.fDefaultListSelectionModel);
      fReadOnlyRowSelectionColumnModel = null;
    }

    if (fReadOnlyColumnSelectionColumnModel != null) {
      fTable.getColumnModel().setSelectionModel(fReadOnlyColumnSelectionColumnModel.fDefaultListSelectionModel);
      fReadOnlyColumnSelectionColumnModel = null;
    }

    // Remove mouse and motion listeners
    if (fBrushMouseListener != null) {
      fTable.removeMouseMotionListener(fBrushMouseListener);
      fTable.removeMouseListener(fBrushMouseListener);
      fBrushMouseListener = null;
    }

    // Key actions are disabled rather than removed, so their input-map bindings stay and
    // setBrushMode can re-enable them.
    for (String pattern: BRUSH_INPUT_KEYS) {
      final Action a = fTable.getActionMap().get(pattern);
      if (a != null) {
        a.setEnabled(false);
      }
    }

    fTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    final JRootPane root = fTable.getRootPane();
    if (root != null)
      root.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

  }

  /**
   * Reports the BrushAction's mode flag, which setBrushMode sets and clearBrushMode clears.
   */
  public boolean isInBrushMode() {
    return fBrushAction.getMode();
  }

  public void cleanup() {
    clearBrushMode();
    fTable.removeMouseMotionListener(fBrushMouseListener);
    fTable.removeMouseListener(fBrushMouseListener);  
  }

  /**
   * Every row in the new state is -1 and fMaxRowCount is 0, so until updateArraySize runs again
   * the shift-arrow keys cannot move the lead, and mouse drags do nothing until a press sets an
   * anchor.
   */
  public void resetInternalSelectionState() {
    fKeySelectionState = new KeySelectionState();
    fMaxRowCount=0;
  }

  /**
   * Handles the arrow and page keys typed during brush mode, according to
   * the key they are mapped to.
   */
  private class BrushKeyListener extends AbstractAction {
    public String fKey;

    public BrushKeyListener(String key) {
      fKey = key;
    }

    /**
     * Shift keys extend a range: the lead moves, the anchor stays, min/max widen and the whole
     * state goes out with "add". Plain arrows move one brushed row: anchor and lead both go to the
     * new row, which is sent with "set". With fMaxRowCount 10, anchor 2 and lead 2, shift-down
     * gives lead 3, min 2, max 3.
     */
    public void actionPerformed(ActionEvent evt) {
      boolean singleRow = fIsSingleRow;
      if (fKey.equals(BRUSH_SHIFT_DOWN) ||
          ((singleRow == true) && (fKey.equals(BRUSH_SHIFT_RIGHT)))) {
        if (fKeySelectionState.fLeadingRow < fMaxRowCount - 1) {
          fKeySelectionState.fLeadingRow += 1;
          fKeySelectionState.resetMinMaxRows();
          brushData(fKeySelectionState,"add");
        }
      }
      else if (fKey.equals(BRUSH_SHIFT_UP) ||
          ((singleRow == true) && (fKey.equals(BRUSH_SHIFT_LEFT)))) {
        if (fKeySelectionState.fLeadingRow > 0) {
          fKeySelectionState.fLeadingRow -= 1;
          fKeySelectionState.resetMinMaxRows();
          brushData(fKeySelectionState,"add");
        }
      }
      else if (fKey.equals(BRUSH_DOWN) || 
               ((singleRow == true) && (fKey.equals(BRUSH_RIGHT)))) {
        // At the last row, down keeps the lead at fMaxRowCount - 1 and still sends a brush of that
        // row; up does the same at row 0.
        fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow < fMaxRowCount - 1) ? 
          fKeySelectionState.fLeadingRow + 1 : fMaxRowCount - 1;
        fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;
        brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
      }
      else if (fKey.equals(BRUSH_UP) ||
               ((singleRow == true) && (fKey.equals(BRUSH_LEFT)))) {
        fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow > 0) ?
          fKeySelectionState.fLeadingRow - 1 : 0;
        fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;
        brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
      }
      else if (fKey.equals(SHIFT_PAGEDWN)) {
        // The page step is the number of rows between the top and bottom of the visible rectangle;
        // the +1 on both rows cancels in the difference, so a view from row 10 to row 30 moves the
        // lead by 20.
        final Rectangle viewPort = fTable.getVisibleRect();
        final int top_row = fTable.rowAtPoint(new Point(viewPort.x, viewPort.y)) + 1;
        final int bottom_row = fTable.rowAtPoint(new Point(viewPort.x, viewPort.y +
                                                             viewPort.height)) + 1;
        // The lead is clamped to 0 and to the last row, fMaxRowCount - 1.
        fKeySelectionState.fLeadingRow = 
          (fKeySelectionState.fLeadingRow + (bottom_row - top_row) > 0) ?
          (fKeySelectionState.fLeadingRow + (bottom_row - top_row)) : 0;
        fKeySelectionState.fLeadingRow = 
          (fKeySelectionState.fLeadingRow < fMaxRowCount - 1) ? fKeySelectionState.fLeadingRow : fMaxRowCount - 1;
        fKeySelectionState.resetMinMaxRows();
        brushData(fKeySelectionState,"add");
      }
      else if (fKey.equals(SHIFT_PAGEUP)) {
        final Rectangle viewPort = fTable.getVisibleRect();
        final int top_row = fTable.rowAtPoint(new Point(viewPort.x, viewPort.y)) + 1;
        final int bottom_row = fTable.rowAtPoint(new Point(viewPort.x, viewPort.y +
                                                             viewPort.height)) + 1;
        fKeySelectionState.fLeadingRow = 
          (fKeySelectionState.fLeadingRow - (bottom_row - top_row) > 0) ? 
          (fKeySelectionState.fLeadingRow - (bottom_row - top_row)) : 0;
        fKeySelectionState.fLeadingRow = 
          (fKeySelectionState.fLeadingRow < fMaxRowCount) ? fKeySelectionState.fLeadingRow :
          fMaxRowCount;
        fKeySelectionState.resetMinMaxRows();
        brushData(fKeySelectionState,"add");
      }
      else return;
      // In single-row mode no scrolling is done. The column used is the one right of the leftmost
      // visible column, so the horizontal position stays about where it is while the lead's row is
      // brought into view.
      if (!singleRow) {
        // Make sure leadingRow is in viewport
        final Rectangle viewPort = fTable.getVisibleRect();
        final int col = fTable.columnAtPoint(new Point(viewPort.x, viewPort.y)) + 1;
        final Rectangle cellRect = fTable.getCellRect(fKeySelectionState.fLeadingRow, col, false);
        if (cellRect != null) {
          fTable.scrollRectToVisible(cellRect);
        }
      }
    }
  }

  /**
   * Listener for mouse events in brush mode. Left button presses and drags
   * brush rows; other buttons may request the brushing popup.
   */
  private class BrushTableMouseListener extends MouseAdapter implements MouseMotionListener {
    /**
     * Set by a non-left press and cleared on any release, so drags made with other buttons never
     * brush.
     */
    private boolean iBlockDrag = false; // Should we ignore drags for any reason
    
    public void mouseMoved(MouseEvent evt) { }

    public void mousePressed(MouseEvent evt) {
      if (evt.getButton() != MouseEvent.BUTTON1) {
        iBlockDrag = true;
        
        if (evt.isPopupTrigger()) {
          
          // Colour channels are scaled to the 0-1 range sent to MATLAB; red (255, 0, 0) becomes
          // {1.0, 0.0, 0.0}.
          float[] color = new float[] {((float) fColor.getRed())/255,
                                       ((float) fColor.getGreen())/255,
                                       ((float) fColor.getBlue())/255};
          int current_row;
          if (!fIsSingleRow) {
            current_row = fTable.rowAtPoint(evt.getPoint());
          } else {
            current_row = fTable.columnAtPoint(evt.getPoint());
          }
          
          Color[] colors =
            fTable.getCellColorArrayTableModel().getColorsAt(current_row, 0);
          
          // The popup request goes out only when getColorsAt for that index and column 0 returns
          // no colour.
          if (colors == null || colors.length <= 0 || colors[0] == null) {
            setBrushingIntervalInMatlab(current_row, current_row,
                                        current_row, current_row, "popup", color);
          }
        }
          
        return;
      }

      // If we are continuing to hold shift, anchor row doesn't need to change
      if (!evt.isShiftDown()) {
        if (fIsSingleRow) {
          fKeySelectionState.fAnchorRow = fTable.columnAtPoint(evt.getPoint());
        } else {
          fKeySelectionState.fAnchorRow = fTable.rowAtPoint(evt.getPoint());
        }
      }

      // Cache that range immediately in matlab
      if (evt.isShiftDown() || evt.isControlDown()) {
        new Matlab().fevalConsoleOutput("datamanager.setBrushingInterval",
                                        new Object[] {fVarName, null, null, null, null, "cache"},0,(MatlabListener)null);
      } else {
        new Matlab().fevalConsoleOutput("datamanager.setBrushingInterval",
                                        new Object[] {fVarName, null, null, null, null, "clearcache"},0,(MatlabListener)null);
      }

      // Don't know any lead or selections yet
      fKeySelectionState.fLeadingRow = fKeySelectionState.fAnchorRow;
      fKeySelectionState.fMinSelectionRow = fKeySelectionState.fAnchorRow;
      fKeySelectionState.fMaxSelectionRow = fKeySelectionState.fAnchorRow;
      
    }

    /**
     * A left release goes through mouseDragged, so a click without motion brushes only the pressed
     * row: anchor and lead are equal and that single row is sent with "set".
     */
    public void mouseReleased(MouseEvent evt) {
      iBlockDrag = false;

      if (evt.getButton() != MouseEvent.BUTTON1) {
        if (evt.isPopupTrigger()) {
          
          float[] color = new float[] {((float) fColor.getRed())/255,
                                       ((float) fColor.getGreen())/255,
                                       ((float) fColor.getBlue())/255};
          int current_row;
          if (!fIsSingleRow) {
            current_row = fTable.rowAtPoint(evt.getPoint());
          } else {
            current_row = fTable.columnAtPoint(evt.getPoint());
          }

          // On release, a point outside every row or column (index -1) sends nothing.
          if (current_row < 0) return;
          
          Color[] colors =
            fTable.getCellColorArrayTableModel().getColorsAt(current_row, 0);
          
          if (colors == null || colors.length <= 0 || colors[0] == null) {
            setBrushingIntervalInMatlab(current_row, current_row,
                                        current_row, current_row, "popup", color);
          }
        }

        return;
      }

      // Allow executing the drag code even if mouse is not being dragged during release
      mouseDragged(evt);
    }

    public void mouseDragged(MouseEvent evt) {

      if (iBlockDrag) {
        return;
      }

      // No anchor row set: nothing to brush
      if (fKeySelectionState.fAnchorRow < 0 ) {
        return;
      }

      if (fIsSingleRow) {
        fKeySelectionState.fLeadingRow = fTable.columnAtPoint(evt.getPoint());
      } else {
        fKeySelectionState.fLeadingRow = fTable.rowAtPoint(evt.getPoint());
      }

      // Append mode
      if (evt.isControlDown() || evt.isShiftDown() || 
          (evt.isMetaDown() && PlatformInfo.isMacintosh())) {

        // Within one press the min/max range only grows to cover anchor and lead, so dragging back
        // does not shrink what is sent with "add".
        fKeySelectionState.resetMinMaxRows();
        brushData(fKeySelectionState,"add");
        
      } else {
        
        // Not append mode: this is effectively a new interval
        brushData(fKeySelectionState.fAnchorRow, fKeySelectionState.fLeadingRow,"set");
      }
    }
  }
  
  /**
   * Brushing state built from user input: the interval [anchor, leading]
   * and the total selected range [min, max]. All rows are zero based and
   * -1 while unset.
   */
  private class KeySelectionState {
    int fAnchorRow = -1;
    int fLeadingRow = -1;
    int fMaxSelectionRow = -1;
    int fMinSelectionRow = -1;

    public KeySelectionState() {
    }

    public KeySelectionState(int anchorRow, int leadingRow,
                             int maxSelectedRow, int minSelectedRow) {
      fAnchorRow = anchorRow;
      fLeadingRow = leadingRow;
      fMaxSelectionRow = maxSelectedRow;
      fMinSelectionRow = minSelectedRow;
    }

    /**
     * Snapshot used by MatlabSelectionUpdater so the worker and the input handlers don't work on
     * one object.
     */
    public KeySelectionState copy() {
      return new KeySelectionState(fAnchorRow, fLeadingRow, fMaxSelectionRow, fMinSelectionRow);
    }

    // Widens the min/max range to include the leading and anchor rows
    public void resetMinMaxRows() {
      // Example: min 3, max 5, lead 1, anchor 4 gives min 1, max 5. A minimum still at -1 stays
      // -1, since it is below every row.
      fMinSelectionRow = ((fMinSelectionRow > fLeadingRow)) ? fLeadingRow : fMinSelectionRow;
      fMaxSelectionRow = ((fMaxSelectionRow > fLeadingRow)) ? fMaxSelectionRow : fLeadingRow;
      
      fMinSelectionRow = ((fMinSelectionRow > fAnchorRow)) ? fAnchorRow : fMinSelectionRow;
      fMaxSelectionRow = ((fMaxSelectionRow > fAnchorRow)) ? fMaxSelectionRow : fAnchorRow;
    }
  }

  /**
   * Sends the brushed rows to matlab. Takes zero based indexes.
   */
  private void brushData(int anchorRow, int leadingRow, String mode) {
    // Min and max are -1 here, so MATLAB receives 0 for both after the one-based shift.
    brushData(new KeySelectionState(anchorRow, leadingRow, -1, -1), mode);
  }

  /**
   * Orders anchor and lead in locals without changing rowState: anchor 7 and lead 3 go out as 3
   * and 7, then as 4 and 8 once one-based. The colour is scaled to 0-1 as in the popup path.
   */
  private void brushData(KeySelectionState rowState, String mode) {
    int anchor = rowState.fAnchorRow;
    int lead = rowState.fLeadingRow;
    int minSel = rowState.fMinSelectionRow;
    int maxSel = rowState.fMaxSelectionRow;

    // Set anchor less than leading
    if (anchor > lead) {
      int tmp = anchor;
      anchor = lead;
      lead = tmp;
    }

    setBrushingIntervalInMatlab(anchor, lead, minSel, maxSel, mode,
                                new float[] {((float) fColor.getRed())/255,
                                             ((float) fColor.getGreen())/255,
                                             ((float) fColor.getBlue())/255});
  }

  /**
   * Selection model that ignores all changes and answers queries from the
   * wrapped default model.
   */
  private class ReadOnlySelectionModel extends DefaultListSelectionModel {

    /**
     * The table's original model, handed back to the table by clearBrushMode.
     */
    public DefaultListSelectionModel fDefaultListSelectionModel;

    public ReadOnlySelectionModel(DefaultListSelectionModel defaultListSelectionModel) {
      fDefaultListSelectionModel = defaultListSelectionModel;
    }

    /**
     * The mutators are empty, so the table's own click and key handling cannot change the
     * selection while brushing; the highlight shown stays whatever the wrapped model held.
     */
    public void setSelectionInterval(int index0, int index1) {  }

    public void insertIndexInterval(int index, int length, boolean before) { }

    public void addSelectionInterval(int index0, int index1) { }

    public void setLeadSelectionIndex(int leadIndex) { }

    public void setAnchorSelectionIndex(int anchorIndex) { }

    public void removeIndexInterval(int index0, int index1) { }

    public void removeSelectionInterval(int index0, int index1) { }

    public void clearSelection() { }

    public int getAnchorSelectionIndex() {
      return fDefaultListSelectionModel.getAnchorSelectionIndex();
    }
    
    public int getLeadSelectionIndex() {
      return fDefaultListSelectionModel.getLeadSelectionIndex();
    }

    /**
     * Listeners are registered on the wrapped model, so they stay attached after clearBrushMode
     * restores it.
     */
    public void addListSelectionListener(ListSelectionListener x) {
      fDefaultListSelectionModel.addListSelectionListener(x);
    }

    public int getMaxSelectionIndex() {
      return fDefaultListSelectionModel.getMaxSelectionIndex();
    }

    public int getMinSelectionIndex() {
      return fDefaultListSelectionModel.getMinSelectionIndex();
    }

    public int getSelectionMode() {
      return fDefaultListSelectionModel.getSelectionMode();
    }

    public boolean getValueIsAdjusting() {
      return fDefaultListSelectionModel.getValueIsAdjusting();
    }

    public boolean isSelectedIndex(int index) {
      return fDefaultListSelectionModel.isSelectedIndex(index);
    }

    public boolean isSelectionEmpty() {
      return fDefaultListSelectionModel.isSelectionEmpty();
    }

    public void removeListSelectionListener(ListSelectionListener x) {
      fDefaultListSelectionModel.removeListSelectionListener(x);
    }

    /**
     * Selection mode is the one setter that still reaches the wrapped model; setValueIsAdjusting
     * below is ignored like the other mutators.
     */
    public void setSelectionMode(int selectionMode) {
      fDefaultListSelectionModel.setSelectionMode(selectionMode);
    }

    public void setValueIsAdjusting(boolean isAdjusting) { }
  }
  
  /**
   * Action class to handle enabling/disabling brush mode.
   *
   * We need our own class so that we can keep track of the current state
   * of the action, specifically to enable toggle functionality
   */
  private class BrushAction extends MJAbstractAction {

    private boolean mode = false;
    
    public BrushAction() {
      setName(ArrayUtils.getResource("brushaction.brushon"));
    }
    
    /**
     * Enters brush mode with the last colour stored in fColor, or leaves it when already on.
     */
    public void actionPerformed(ActionEvent event) {
      if (!isInBrushMode()) {
        setBrushMode(getBrushingColor());
      } else {
        clearBrushMode();
      }
    }

    /**
     * Swaps the display name between the brush-off and brush-on resources and fires a "mode"
     * property change carrying the old and new values.
     */
    public void setMode(boolean mode) {
      boolean previousMode = this.mode;
      this.mode = mode;

      if (this.mode) {
        setName(ArrayUtils.getResource("brushaction.brushoff"));
      }
      else {
        setName(ArrayUtils.getResource("brushaction.brushon"));
      }

      this.firePropertyChange("mode", previousMode, mode);
    }

    public boolean getMode() {
      return mode;
    }
  }

  /**
   * Posts brushing updates to matlab asynchronously. A new update is only
   * started once the previous one has finished.
   */
  private class MatlabSelectionUpdater extends MatlabWorker {
    private boolean fIsRunning;
    private Object[] fArgs;
    /**
     * Snapshot of fKeySelectionState taken in start and copied back when the call finishes.
     */
    private KeySelectionState fLocalSelectionState;
    
    public MatlabSelectionUpdater() {
      fIsRunning = false;
    }
    
    /**
     * Sends the arguments, then re-reads the array size so fIsSingleRow and fMaxRowCount follow
     * any change to the variable. On an exception the state is reset, but the new selection state
     * is then replaced by the snapshot on the AWT thread, so the lasting effect is fMaxRowCount 0.
     */
    public Object runOnMatlabThread() {
      try {
        Matlab.mtFeval("datamanager.setBrushingInterval", fArgs, 0);
        updateArraySize();
      } catch (Exception anyE) {
        resetInternalSelectionState();
      }

      return null;
    }

    /**
     * fKeySelectionState becomes a copy of the snapshot from start, so changes the handlers made
     * to it while MATLAB was busy are replaced; clearing fIsRunning afterwards lets the next
     * request through.
     */
    public void runOnAWTEventDispatchThread(Object obj) {
      // Propagate local update to parent
      fKeySelectionState = fLocalSelectionState.copy();
      fIsRunning = false;
    }

    /**
     * fIsRunning is set before the worker starts, so setBrushingIntervalInMatlab rejects further
     * requests until the AWT callback clears it.
     */
    public void start(Object[] arg) {
      fIsRunning = true;
      fArgs = arg;
      
      fLocalSelectionState = fKeySelectionState.copy();
      super.start();
    }

    public boolean isRunning() {
      return fIsRunning;
    }
  }
}
