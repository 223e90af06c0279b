/*
 * Switches a spreadsheet table between normal selection and brushing. In brushing, mouse clicks,
 * drags and arrow keys pick rows of a workspace variable, and each pick is sent to MATLAB's
 * datamanager.setBrushingInterval instead of changing the table selection. Entering brush mode
 * swaps the row and column selection models for read-only wrappers, attaches a mouse listener,
 * binds keystrokes and then refreshes the brushing on the MATLAB thread; clearing it undoes each
 * of these. Mouse and key handlers move a shared KeySelectionState and pass it through brushData
 * to MatlabSelectionUpdater, which sends one request at a time. getBrushModeAction must be called
 * before setBrushMode, clearBrushMode or isInBrushMode, since those use the action it creates.
 */
package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Brush manager for the spreadsheet table
 */
public class SpreadsheetTableBrushManager {
    /**
     * Added once to the table as both mouse and mouse-motion listener; null while brush mode is
     * off.
     */
    private BrushTableMouseListener fBrushMouseListener = null;
    /**
     * Read-only wrapper installed as the table's row selection model in brush mode; it holds the
     * original model so clearBrushMode can put it back.
     */
    private ReadOnlySelectionModel fReadOnlyRowSelectionColumnModel = null;
    /**
     * The same kind of wrapper for the column model's selection model.
     */
    private ReadOnlySelectionModel fReadOnlyColumnSelectionColumnModel = null;
    /**
     * Anchor, lead and min/max rows shared by the mouse and key handlers; replaced by
     * resetInternalSelectionState and at the end of each MatlabSelectionUpdater run.
     */
    private KeySelectionState fKeySelectionState;
    private SpreadsheetTable fTable;
    private Color fColor = DEFAULT_COLOR;
    private String fVarName;
    /**
     * Cursor put back on the table once the refresh started by setBrushMode succeeds.
     */
    private Cursor fTableCursorCache = new Cursor(Cursor.CROSSHAIR_CURSOR);
    /**
     * True when the variable has exactly one row; then table columns take the place of rows in the
     * mouse and key handlers.
     */
    private boolean fIsSingleRow = false;
    /**
     * Number of brushable rows, or of elements for a single-row variable, used to clamp keyboard
     * moves; 0 until updateArraySize runs.
     */
    private int fMaxRowCount = 0;
    private BrushAction fBrushAction = null;
    /**
     * A single instance, so its running flag gates every request sent to MATLAB.
     */
    private MatlabSelectionUpdater fMatlabSelectionUpdater = new MatlabSelectionUpdater();
		
    /**
     * Names under which the brush key actions are stored in the table's input and action maps.
     */
    private static final String BRUSH_SHIFT_DOWN = "brushDownShiftArrow";
    private static final String BRUSH_SHIFT_UP = "brushUpShiftArrow";
    private static final String BRUSH_DOWN = "brushDownArrow";
    private static final String BRUSH_UP = "brushUpArrow";
    private static final String BRUSH_SHIFT_LEFT = "brushLeftShiftArrow";
    private static final String BRUSH_SHIFT_RIGHT = "brushRightShiftArrow";
    private static final String BRUSH_LEFT = "brushLeftArrow";
    private static final String BRUSH_RIGHT = "brushRightArrow";
    private static final String SHIFT_PAGEDWN = "shiftPageDown";
    private static final String SHIFT_PAGEUP = "shiftPageUp";        
    public static final Color DEFAULT_COLOR = Color.red;
    
    /**
     * Parallel to BRUSH_INPUT_KEYSTROKES: entry i names the action bound to keystroke i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] BRUSH_INPUT_KEYS = {BRUSH_SHIFT_DOWN, BRUSH_SHIFT_UP, BRUSH_DOWN, BRUSH_UP,
    												  BRUSH_SHIFT_LEFT, BRUSH_SHIFT_RIGHT, BRUSH_LEFT, BRUSH_RIGHT,
    												  SHIFT_PAGEDWN, SHIFT_PAGEUP};
    												  
    /**
     * Plain and Shift arrows move or extend the brushed rows; only the Shift forms of Page Up and
     * Page Down are bound.
     */
    private static final KeyStroke[] BRUSH_INPUT_KEYSTROKES = {KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK),
        														KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK),
        														KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
        														KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
        														KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK),
        														KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK),
        														KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
        														KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
        														KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_MASK),
        														KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_MASK)};
												 

    
    /**
     * Creates a brush manager for the given variable and table
     *
     * @param   varName Variable Presented by the spreadsheet
     *
     */
    public SpreadsheetTableBrushManager(String varName, SpreadsheetTable table) {
        fTable = table;
        fVarName = varName;
    }

    /**
     * @return Gets the brushing color
     */
    public Color getBrushingColor() {
        return fColor;
    }

    /**
     * Returns the action that toggles brushing mode
     */
    public Action getBrushModeAction() {
        // Created lazily, and the same instance is returned on every call, so its mode is the one
        // brush-mode flag.
        if (fBrushAction == null)
            fBrushAction = new BrushAction();
        return fBrushAction;
    }

    /**
     * Sets the table to the brushing look and feel and enables brushing mode.
     */
    public void setBrushMode(Color brushColor) {

        // The mode is set first so isInBrushMode reports true; the old key selection and row count
        // are discarded before updateArraySize reads new ones.
        fBrushAction.setMode(true);
        resetInternalSelectionState();

        fColor = brushColor;

        // The row wrapper is created only once and reused afterwards, so the default model is
        // wrapped the first time and a second call never wraps a wrapper.
        if (fTable.getSelectionModel() != fReadOnlyRowSelectionColumnModel) {
            if (fReadOnlyRowSelectionColumnModel == null) {
                // The cast requires the table's current row selection model to be a
                // DefaultListSelectionModel.
                fReadOnlyRowSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel) fTable.getSelectionModel());
            }

            fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel);
        }

        TableColumnModel tcm = fTable.getColumnModel();

        // Unlike the row wrapper, a fresh column wrapper is built whenever the column model's
        // selection model is not the current wrapper.
        if (tcm.getSelectionModel() != fReadOnlyColumnSelectionColumnModel) {
            fReadOnlyColumnSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel) tcm.getSelectionModel());
            tcm.setSelectionModel(fReadOnlyColumnSelectionColumnModel);
        }

        // The null check keeps the listener from being added twice across repeated calls.
        if (fBrushMouseListener == null) {
            fBrushMouseListener = new BrushTableMouseListener();
            fTable.addMouseMotionListener(fBrushMouseListener);
            fTable.addMouseListener(fBrushMouseListener);
        }

        /* set up listeners for keystrokes that will enable data to be brushed from the keyboard, exactly
         * what keys and listeners are used depends on whether the variable is row or column (two rows)
         */
        for (int i = 0; i < BRUSH_INPUT_KEYSTROKES.length; i++) {
        	Action aListener;
        	
        	//define hotkey if necessary
        	if (fTable.getInputMap().get(BRUSH_INPUT_KEYSTROKES[i]) == null) { 
	        	fTable.getInputMap().put(BRUSH_INPUT_KEYSTROKES[i], BRUSH_INPUT_KEYS[i]);
	        	aListener = new BrushKeyListener(BRUSH_INPUT_KEYS[i]);
	        	fTable.getActionMap().put(BRUSH_INPUT_KEYS[i], aListener);
    		} else
    			aListener = fTable.getActionMap().get(BRUSH_INPUT_KEYS[i]);
    			
        	aListener.setEnabled(true);	     
        }

        // We set the tables cursor to a hour glass while we rebrush the table
        MatlabWorker brushModeCallback = new MatlabWorker() {
            // On the MATLAB thread the size is read first, so fIsSingleRow and fMaxRowCount are
            // current before the "refresh" call; any exception makes the result false.
            public Object runOnMatlabThread() {
                try {
                    updateArraySize();
                    MatlabMCR.mtFevalConsoleOutput("datamanager.setBrushingInterval", new Object[]{fVarName, null, null, null, null, "refresh"}, 0);

                    return true;
                } catch (Exception mtEx) {
                    return false;
                }
            }

            // Receives the Boolean from runOnMatlabThread on the event thread; cursors are
            // restored only on success, so after a failure the wait cursor stays.
            public void runOnAWTEventDispatchThread(Object result) {
                Boolean resultBoolean = (Boolean) result;

                if (resultBoolean.booleanValue()) {
                    // The output from brushing the array has completed
                    // Now reset the cursor for both the table, and the frame
                    fTable.setCursor(fTableCursorCache);

                    JRootPane root = fTable.getRootPane();
                    if (root != null)
                        root.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };

        // Start the MatlabCallback - This will set the tables brush info in the background
        // Set the table cursor to the hour glass
        fTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        JRootPane root = fTable.getRootPane();

        if (root != null)
            root.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        brushModeCallback.start();
    }

    /**
     * Renames the workspace variable represented by the spreadsheet when brushing is enabled,
     * and removes any brushing information from java when the spreadsheet is renamed
     *
     * @param  name  The new name of the variable
     */
    public void rename(String name) {
        // Along with the new name, the brushing colours attached through the "colormodel" client
        // property are removed from the border model, the cell colour models are cleared, and the
        // property is emptied, so a second rename skips this block.
        fVarName = name;

        ColorTableModel model = (ColorTableModel) fTable.getClientProperty("colormodel");

        if (model != null) {
            fTable.getBorderColorArrayTableModel().removeColorTableModel(model);
            fTable.getCellColorArrayTableModel().clearModels();
            fTable.putClientProperty("colormodel", null);
        }
    }

    private void updateArraySize() throws Exception {
        // Evaluated in MATLAB, and both callers run it on the MATLAB thread. Example: a 3x4 array
        // gives numRows 3 and fMaxRowCount 3; a 1x5 array is single-row, so length gives
        // fMaxRowCount 5.
        double[] arraysize = (double[]) MatlabMCR.mtEval("size(" + fVarName + ",1);", 1);
        int numRows = new Double(arraysize[0]).intValue();

        // The assignment inside the condition stores the single-row flag that the handlers read.
        if ((fIsSingleRow = (numRows == 1))) {
            arraysize = (double[]) MatlabMCR.mtEval("length(" + fVarName + ");", 1);
            fMaxRowCount = new Double(arraysize[0]).intValue();
        } else
            fMaxRowCount = numRows;
    }

    private void setBrushingIntervalInMatlab(int anchorRow, int leadingRow, int minSelectionRow, int maxSelectionRow, String mode, float[] colorVector) {
        // Each index gets one added because MATLAB indexing is 1-based: anchor 0 and lead 4 are
        // sent as 1 and 5, and an unset min or max of -1 is sent as 0.
        Object[] args = new Object[]{fVarName, new Integer(anchorRow + 1), new Integer(leadingRow + 1),
                new Integer(minSelectionRow + 1), new Integer(maxSelectionRow + 1), mode, colorVector};        
                        
        // A request that arrives while the previous one is still running is dropped, not queued,
        // so during fast drags only some intermediate intervals reach MATLAB.
        if(!fMatlabSelectionUpdater.isRunning())
        	fMatlabSelectionUpdater.start(args);
    }

    public synchronized void clearBrushMode() {
        if (fTable == null)
            return;

        fBrushAction.setMode(false);

        // The original models saved in the wrappers are reinstalled, and the fields are nulled so
        // the next setBrushMode wraps again.
        if (fReadOnlyRowSelectionColumnModel != null) {
            fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel.fDefaultListSelectionModel);
            fReadOnlyRowSelectionColumnModel = null;
        }

        if (fReadOnlyColumnSelectionColumnModel != null) {
            fTable.getColumnModel().setSelectionModel(fReadOnlyColumnSelectionColumnModel.fDefaultListSelectionModel);
            fReadOnlyColumnSelectionColumnModel = null;
        }

        if (fBrushMouseListener != null) {
            fTable.removeMouseMotionListener(fBrushMouseListener);
            fTable.removeMouseListener(fBrushMouseListener);
            fBrushMouseListener = null;
        }  
        
		//clean up hotkeys
       	for (String elem : BRUSH_INPUT_KEYS) {
       		Action aListener;
       		if ((aListener = fTable.getActionMap().get(elem)) != null)
	    		aListener.setEnabled(false);
       	} 
       	  
        // The default cursor replaces the crosshair or wait cursor on both the table and its root
        // pane.
        fTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        JRootPane root = fTable.getRootPane();

        if (root != null)
            root.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * @return  whether the table is in brush mode
     */
    public boolean isInBrushMode() {
        return fBrushAction.getMode();
    }

    /**
     * Generic cleanup method - cleans up data structures and listeners
     */
    public void cleanup() {
        clearBrushMode();
        fTable.removeMouseMotionListener(fBrushMouseListener);
        fTable.removeMouseListener(fBrushMouseListener);
    }

    /**
     * Resets the internal selection state
     */
    public void resetInternalSelectionState() {
    	// A new state has every field at -1, so mouseDragged ignores drags until a press sets an
    	// anchor; fMaxRowCount stays 0 until the next updateArraySize.
    	fKeySelectionState = new KeySelectionState();
    	fMaxRowCount = 0;
    }

    
    /**
     * Action bound to one brush keystroke; fKey chooses which branch of actionPerformed runs.
     */
    private class BrushKeyListener extends AbstractAction {
    	private String fKey;
    	
    	BrushKeyListener(String key) { fKey = key; }
    	
    	public void actionPerformed(ActionEvent e) {
    		// Read on each key press, so a change picked up by updateArraySize also changes how
    		// the left and right keys behave.
    		boolean transpose = fIsSingleRow;
    		
    		// for a single-row variable the left/right keys act like up/down
    		if (fKey.equals(BRUSH_SHIFT_DOWN) || (transpose && fKey.equals(BRUSH_SHIFT_RIGHT))) {
    			// Shift-Down moves the lead one row down while it is above the last row, widens
    			// min/max and sends "add". Example: anchor 2, lead 2, 10 rows gives lead 3, min 2,
    			// max 3.
    			if (fKeySelectionState.fLeadingRow < fMaxRowCount - 1) {
    				fKeySelectionState.fLeadingRow++;
    				fKeySelectionState.resetMinMaxRows();
    				brushData(fKeySelectionState, "add");
    			}    
    		} else if (fKey.equals(BRUSH_SHIFT_UP) || (transpose && fKey.equals(BRUSH_SHIFT_LEFT))) {
    			if (fKeySelectionState.fLeadingRow > 0) {
    				fKeySelectionState.fLeadingRow--;
    				fKeySelectionState.resetMinMaxRows();    					
    				brushData(fKeySelectionState, "add");
    			}    
    		} else if (fKey.equals(BRUSH_DOWN) || (transpose && fKey.equals(BRUSH_RIGHT))) {
    			// Plain Down moves a one-row selection, clamped at the last row, and the anchor
    			// follows so later Shift keys extend from there. With 10 rows, lead 9 stays 9; a
    			// fresh lead of -1 becomes 0.
    			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow < fMaxRowCount - 1) ? (fKeySelectionState.fLeadingRow + 1) : fMaxRowCount - 1;
    			fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;

    			brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
    		}  else if (fKey.equals(BRUSH_UP) || (transpose && fKey.equals(BRUSH_LEFT))) {
    			// Plain Up is clamped at 0, so a fresh lead of -1 also becomes 0.
    			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow > 0) ? fKeySelectionState.fLeadingRow - 1 : 0;
    			fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;

    			brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
    		} else if (fKey.equals(SHIFT_PAGEDWN)) {
    			// The page step is the number of visible rows. Rows 10 to 29 visible give firstRow
    			// 11 and lastRow 30, a step of 19, so lead 5 becomes 24, then is clamped to 19
    			// when there are 20 rows.
    			Rectangle visRect = fTable.getVisibleRect();
    			int firstRow = fTable.rowAtPoint(new Point(visRect.x, visRect.y)) + 1;
    			int lastRow = fTable.rowAtPoint(new Point(visRect.x, visRect.y + visRect.height)) + 1;
    			// Page down is clamped at 0 and at the last row.
    			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow + lastRow - firstRow) > 0 ? (fKeySelectionState.fLeadingRow + lastRow - firstRow) : 0;
    			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow > fMaxRowCount - 1) ? Math.max(fMaxRowCount - 1, 0) : fKeySelectionState.fLeadingRow;
    			fKeySelectionState.resetMinMaxRows();
    			brushData(fKeySelectionState, "add");
    		} else if (fKey.equals(SHIFT_PAGEUP)) {
    			Rectangle visRect = fTable.getVisibleRect();
    			int firstRow = fTable.rowAtPoint(new Point(visRect.x, visRect.y)) + 1;
    			int lastRow = fTable.rowAtPoint(new Point(visRect.x, visRect.y + visRect.height)) + 1;
    			// Page Up moves the lead up by the same visible-row step and is clamped below at
    			// 0; the upper check compares against fMaxRowCount.
    			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow - lastRow + firstRow) > 0 ? (fKeySelectionState.fLeadingRow - lastRow + firstRow) : 0;
     			fKeySelectionState.fLeadingRow = (fKeySelectionState.fLeadingRow >= fMaxRowCount) ? fMaxRowCount : fKeySelectionState.fLeadingRow;
     			fKeySelectionState.resetMinMaxRows();
     			brushData(fKeySelectionState, "add");
    		} else 
    			return;

    		//make sure the new selection is visible
    		if (transpose)
    			return;
    		else {
    			// Scrolls the lead row into view in the column one past the leftmost visible one;
    			// single-row variables return before this, so they are not scrolled.
    			Rectangle visRect = fTable.getVisibleRect();
    			int firstColumn = fTable.columnAtPoint(new Point(visRect.x, visRect.y)) + 1;
    			Rectangle newCellRect = fTable.getCellRect(fKeySelectionState.fLeadingRow, firstColumn, false);
    			if (newCellRect != null)
    				fTable.scrollRectToVisible(newCellRect);
    		} 
    	}
    }	
    	
    /**
     * Mouse Adapter listens for mouse events on the spreadsheettable to brush arrays
     */
    private class BrushTableMouseListener extends MouseAdapter {
    	/**
    	 * Set by any press other than a left press and cleared on every release, so drags begun
    	 * with other buttons brush nothing.
    	 */
    	private boolean iBlockDrag = false;
    	
        public void mousePressed(MouseEvent e) {
            // A left press without Shift sets a new anchor at the clicked row, or column for a
            // single-row variable; Shift keeps the previous anchor so the range extends from it.
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (!e.isShiftDown())
                    if (fIsSingleRow)
                        fKeySelectionState.fAnchorRow = fTable.columnAtPoint(e.getPoint());
                    else
                        fKeySelectionState.fAnchorRow = fTable.rowAtPoint(e.getPoint());

                // Shift or Ctrl sends "cache" ahead of the drag's brushing calls; a plain click
                // sends "clearcache". Both go through the user-action MCR with no listener.
                if (e.isShiftDown() || e.isControlDown())
                // If this is a discontinuous selection - setup the table for such a selection
                    WorkspaceMCRProvider.getMCRForUserActions().fevalConsoleOutput("datamanager.setBrushingInterval", new Object[]{fVarName, null, null, null, null, "cache"}, 0, (MatlabListener) null);
                else
                // The user is performing a simple click selection
                    WorkspaceMCRProvider.getMCRForUserActions().fevalConsoleOutput("datamanager.setBrushingInterval", new Object[]{fVarName, null, null, null, null, "clearcache"}, 0, (MatlabListener) null);

                // Lead, min and max collapse onto the anchor, so the press starts a one-row
                // selection that drags then extend.
                fKeySelectionState.fLeadingRow = fKeySelectionState.fAnchorRow;
                fKeySelectionState.fMinSelectionRow = fKeySelectionState.fAnchorRow;
                fKeySelectionState.fMaxSelectionRow = fKeySelectionState.fAnchorRow;
            } else {
            	//block dragging for popups, middle clicks etc.
            	iBlockDrag = true;
            	
                // A popup click brushes only the clicked row in "popup" mode, and skips a row
                // whose first cell already has a colour.
                if (e.isPopupTrigger()) {
                    // Set Brushing Interval to the row clicked on
                    float[] properties = new float[]{fColor.getRed() / 255f, fColor.getGreen() / 255f, fColor.getBlue() / 255f};
                    int row;

                    if (!fIsSingleRow)
                        row = fTable.rowAtPoint(e.getPoint());
                    else    
                        row = fTable.columnAtPoint(e.getPoint());

                    // Skip if the row is already brushed
                    Color[] cells = (fTable.getCellColorArrayTableModel()).getColorsAt(row, 0);
                    if ((cells != null) && ((cells.length > 0)) && (cells[0] != null))
                        return;

                    setBrushingIntervalInMatlab(row, row, row, row, "popup", properties);
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
        	iBlockDrag = false;
        	
            if (e.getButton() == MouseEvent.BUTTON1) {
                // A left release is handled as a drag, so the interval ending at the release point
                // is sent even if the last drag event was dropped while a request ran.
                mouseDragged(e);
            } else {
                if (e.isPopupTrigger()) {
                    // Set Brushing Interval to the row clicked on
                    float[] properties = new float[]{fColor.getRed() / 255f, fColor.getGreen() / 255f, fColor.getBlue() / 255f};
                    int row;

                    if (!fIsSingleRow)
                        row = fTable.rowAtPoint(e.getPoint());
                    else
                        row = fTable.columnAtPoint(e.getPoint());

                    // rowAtPoint and columnAtPoint return -1 outside the table, and nothing is
                    // sent then.
                    if (row < 0)
                        return;

                    // Skip if the row is already brushed
                    Color[] cells = (fTable.getCellColorArrayTableModel()).getColorsAt(row, 0);

                    if ((cells != null) && ((cells.length > 0)) && (cells[0] != null))
                        return;

                    setBrushingIntervalInMatlab(row, row, row, row, "popup", properties);
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
        	//check if dragging should not be blocked
        	if (iBlockDrag || fKeySelectionState.fAnchorRow < 0)
	        	return;
        	
            if (fIsSingleRow)
                fKeySelectionState.fLeadingRow = fTable.columnAtPoint(e.getPoint());
            else
                fKeySelectionState.fLeadingRow = fTable.rowAtPoint(e.getPoint());

            // A drag with Ctrl, Shift, or Command on a Mac adds to the existing brushing with
            // min/max widened; a plain drag replaces it with anchor..lead.
            if ((e.isControlDown() || e.isShiftDown() || (e.isMetaDown() && PlatformInfo.isMacintosh()))) {
                fKeySelectionState.resetMinMaxRows();    		
                brushData(fKeySelectionState, "add");	
            } else 
                brushData(fKeySelectionState.fAnchorRow, fKeySelectionState.fLeadingRow, "set");	
        }

        /** override, does nothing */
        public void mouseMoved(MouseEvent e) { }
    }

    private void brushData(int anchor, int lead, String action) {
    	// Plain "set" intervals carry -1 for min and max, sent as 0. The constructor takes max
    	// before min, but both are -1 here.
    	brushData(new KeySelectionState(anchor, lead, -1, -1), action);
    }
    private void brushData(KeySelectionState selectionState, String action) {
        int anchor = selectionState.fAnchorRow;
        int lead = selectionState.fLeadingRow;
        int minRow = selectionState.fMinSelectionRow;
        int maxRow = selectionState.fMaxSelectionRow;

        // Orders the pair so anchor is not above lead: a drag from row 7 up to row 3 is sent as
        // 3..7, that is 4..8 in MATLAB.
        if (anchor > lead) {
            int temp = anchor;
            anchor = lead;
            lead = temp;
        }

        // Colour components are scaled to 0..1 floats, so pure red (255, 0, 0) becomes {1, 0, 0}.
        float[] properties = new float[]{fColor.getRed() / 255f, fColor.getGreen() / 255f, fColor.getBlue() / 255f};
        setBrushingIntervalInMatlab(anchor, lead, minRow, maxRow, action, properties);	
    }

    /** Read only selection model.  This class disables all selection on the JTable */
    private static class ReadOnlySelectionModel extends DefaultListSelectionModel {
        /**
         * The original model. Reads and listener registration delegate to it, and since every
         * mutator of the wrapper does nothing, its selection is left as it was when wrapped;
         * clearBrushMode reinstalls it.
         */
        private DefaultListSelectionModel fDefaultListSelectionModel;

        /**
         * Internal Constructor
         */
        ReadOnlySelectionModel(DefaultListSelectionModel columnModel) {
            fDefaultListSelectionModel = columnModel;
        }

        /** Noop */
        public void setSelectionInterval(int index0, int index1) { }

        /** Noop */
        public void insertIndexInterval(int index, int length, boolean before) { }

        /** Noop */
        public void addSelectionInterval(int index0, int index1) { }

        /** Noop */
        public void setLeadSelectionIndex(int index) { }

        /** Noop */
        public void setAnchorSelectionIndex(int index) { }

        /** Noop */
        public void removeIndexInterval(int index0, int index1) { }

        /** Noop */
        public void setValueIsAdjusting(boolean valueIsAdjusting) { }

        /** Noop */
        public void removeSelectionInterval(int index0, int index1) { }

        /** Noop */
        public void clearSelection() { }

        /**
         * Getters read from the wrapped model, not from the wrapper's own inherited state, which
         * the no-op mutators never change.
         */
        public int getAnchorSelectionIndex() {
            return fDefaultListSelectionModel.getAnchorSelectionIndex();
        }

        public int getLeadSelectionIndex() {
            return fDefaultListSelectionModel.getLeadSelectionIndex();
        }

        /**
         * Listeners are registered on the wrapped model, so they hear only changes made to it.
         */
        public void addListSelectionListener(ListSelectionListener listener) {
            fDefaultListSelectionModel.addListSelectionListener(listener);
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

        public void removeListSelectionListener(ListSelectionListener listener) {
            fDefaultListSelectionModel.removeListSelectionListener(listener);
        }

        /**
         * The mode change goes to the wrapped model, so it persists after clearBrushMode restores
         * that model.
         */
        public void setSelectionMode(int selectionMode) {
            fDefaultListSelectionModel.setSelectionMode(selectionMode);
        }
    }

    /**
     * Sends the brushing interval to MATLAB in the background, one request at a time
     */
    private class MatlabSelectionUpdater extends MatlabWorker
    {
    	/**
    	 * Set in start and cleared on the event thread after the MATLAB call;
    	 * setBrushingIntervalInMatlab checks it so that only one request is in flight.
    	 */
    	private boolean fIsRunning = false;
    	/**
    	 * Snapshot of the selection state taken at start and written back when the run ends.
    	 */
    	private KeySelectionState fLocalSelectionState;
    	private Object[] fArgs;
    	
        public Object runOnMatlabThread() {
        	try {
	            // Sends the interval, then re-reads the array size so later key clamps use the
	            // current size; any exception resets the selection state and the row count.
	            MatlabMCR.mtFeval("datamanager.setBrushingInterval", fArgs, 0);
	            updateArraySize();
	        } catch (Exception ex) {
	        	resetInternalSelectionState();
	        }

        	return null;
        }

        public void runOnAWTEventDispatchThread(Object o) {
        	// The start-time snapshot replaces the shared state, so changes the handlers made
        	// while the request ran are replaced by the values from start.
        	fKeySelectionState = fLocalSelectionState.copy();
        	fIsRunning = false;
        }
        
        public void start(Object[] args) {
        	fIsRunning = true;
        	// The argument array is copied, so the array held for the background call is separate
        	// from the caller's.
        	fArgs = args != null ? args.clone() : null;
        	// The snapshot is taken on the calling thread before the worker starts.
        	fLocalSelectionState = fKeySelectionState.copy();
        	super.start();
        }
        
        public boolean isRunning() {
        	return fIsRunning;
        }
    }

    /** Simple class to keep track of the selection state */
    private class KeySelectionState {
    	/**
    	 * A value of -1 in every field means nothing is selected yet.
    	 */
    	private int fAnchorRow = -1;
    	private int fLeadingRow = -1;
    	private int fMaxSelectionRow = -1;
    	private int fMinSelectionRow = -1;

    	KeySelectionState() { }
    	/**
    	 * The parameter order is anchor, lead, max, min, with max before min, and copy passes them
    	 * in the same order.
    	 */
    	KeySelectionState(int anchorRow, int leadingRow, int maxSelectionRow, int minSelectionRow) {
    		fAnchorRow = anchorRow; fLeadingRow = leadingRow; fMaxSelectionRow = maxSelectionRow; fMinSelectionRow = minSelectionRow;
    	}
    	
    	public KeySelectionState copy() { return new KeySelectionState(fAnchorRow, fLeadingRow, fMaxSelectionRow, fMinSelectionRow); }
    	
    	public void resetMinMaxRows() {
    	    // Widens min and max to cover the lead and the anchor. After a press at 3 (all fields
    	    // 3), a drag to 5 gives min 3, max 5; a further drag to 1 gives min 1, max 5. A min of
    	    // -1 stays -1, since it is never greater.
    	    fMinSelectionRow = fMinSelectionRow > fLeadingRow ? fLeadingRow : fMinSelectionRow;
    	    fMaxSelectionRow = fMaxSelectionRow > fLeadingRow ? fMaxSelectionRow : fLeadingRow;
    		fMinSelectionRow = fMinSelectionRow > fAnchorRow ? fAnchorRow : fMinSelectionRow;
    		fMaxSelectionRow = fMaxSelectionRow > fAnchorRow ? fMaxSelectionRow : fAnchorRow;
    	}
    } 
    
    /**
     * Class to handle and fasciliate Brush Actions
     */
    private class BrushAction extends MJAbstractAction {
        /**
         * The single brush-mode flag, read through getMode by isInBrushMode.
         */
        private boolean iMode = false;

        BrushAction() {
            // Starts with the brush-on label because the mode begins off.
            setName(ArrayUtils.getResource("brushaction.brushon"));
            setComponentName(ArrayUtils.getResource("brushaction.brushon"));
        }

        /**
         * Performs the appropraite action for toggling brushing mode on a table
         */
        public void actionPerformed(ActionEvent e) {
            // Turns brushing on with the current colour, initially DEFAULT_COLOR, or clears it
            // when already on.
            if (!isInBrushMode()) {
                setBrushMode(getBrushingColor());
            } else {
                clearBrushMode();
            }
        }

        /**
         * Sets whether or not the table is brushable
         */
        public void setMode(boolean mode) {
            boolean oldValue = iMode;
            iMode = mode;

            // The label names what the next click will do: brush-off text while brushing is on.
            if (iMode) {
                setName(ArrayUtils.getResource("brushaction.brushoff"));
                setComponentName(ArrayUtils.getResource("brushaction.brushoff"));
            } else {
                setName(ArrayUtils.getResource("brushaction.brushon"));
                setComponentName(ArrayUtils.getResource("brushaction.brushon"));
            }

            // Notifies listeners of the "mode" property with the old and new values.
            firePropertyChange("mode", oldValue, mode);
        }

        /**
         * Gets whether or not the table is brushable
         */
        public boolean getMode() {
            return iMode;
        }
    }    
}
