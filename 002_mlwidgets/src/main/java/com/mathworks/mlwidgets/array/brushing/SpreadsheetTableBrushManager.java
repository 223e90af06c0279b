/*
 * Lets the user brush, or mark, elements of a MATLAB variable shown in a SpreadsheetTable by mouse
 * drags and arrow or page keys. Each brushed range is sent to MATLAB through
 * datamanager.setBrushingInterval, and the table's own selection is frozen. setBrushMode wraps the
 * table's row and column selection models in read-only ones, attaches the mouse listener, binds
 * the brush keys, and then reads the array size on the MATLAB thread; clearBrushMode undoes the
 * models, listener and key actions. The mouse listener, the key actions and MatlabSelectionUpdater
 * all share fKeySelectionState (anchor, lead and extent, zero-based), fMaxRowCount and
 * fIsSingleRow. Requests reach MATLAB one at a time through a single reused updater.
 */
package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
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

    /**
     * The table being brushed, set once by the constructor; every listener, key binding and cursor
     * change acts on it.
     */
    private SpreadsheetTable            fTable;
    /**
     * Non-null only while the listener is attached, so setBrushMode never registers it twice and
     * clearBrushMode knows whether there is anything to remove.
     */
    private BrushTableMouseListener     fBrushMouseListener           = null;
    /**
     * Wraps the table's original row selection model; clearBrushMode puts the wrapped model back
     * and sets this to null, so the next setBrushMode builds a new wrapper.
     */
    private ReadOnlySelectionModel      fReadOnlyRowSelectionColumnModel = null;
    /**
     * Same as the row wrapper, but for the column model's selection; it is replaced whenever it is
     * not the installed column selection model.
     */
    private ReadOnlySelectionModel      fReadOnlyColumnSelectionColumnModel = null;
    /**
     * Brush colour, sent to MATLAB as red, green and blue each divided by 255; for example, red
     * (255,0,0) becomes {1,0,0}.
     */
    private Color                       fColor                        = Color.red;
    private String                      fVarName;
    /**
     * Anchor, lead and min/max extent of the current brush as zero-based indices, with -1 meaning
     * unset. It stays null until setBrushMode calls resetInternalSelectionState, and only then are
     * the listeners and keys that read it attached.
     */
    private KeySelectionState           fKeySelectionState;
    /**
     * Cursor restored on the table once the MATLAB refresh started by setBrushMode succeeds.
     */
    private Cursor                      fTableCursorCache             = new Cursor(Cursor.CROSSHAIR_CURSOR);
    /**
     * True when the variable has exactly one row. Columns then act as the brushed index: the mouse
     * reads columnAtPoint, and Left/Right behave like Up/Down.
     */
    private boolean                     fIsSingleRow                 = false;
    /**
     * Number of brushable elements, which is the row count or, for a single-row variable, its
     * length. Key moves keep the lead within 0 to fMaxRowCount - 1. It is 0 after a reset until
     * updateArraySize runs again.
     */
    private int                         fMaxRowCount                 = 0;
    /**
     * One worker reused for every brushing request; its running flag keeps requests from
     * overlapping.
     */
    private MatlabSelectionUpdater      fMatlabSelectionUpdater       = new MatlabSelectionUpdater();

    /**
     * Action-map names for the brush keys. BRUSH_INPUT_KEYS and BRUSH_INPUT_KEYSTROKES are paired
     * by index in setBrushMode, so both arrays must keep the same order and length.
     */
    private static String BRUSH_SHIFT_DOWN = "brushDownShiftArrow";
    private static String BRUSH_SHIFT_UP   = "brushUpShiftArrow";
    private static String BRUSH_DOWN       = "brushDownArrow";
    private static String BRUSH_UP         = "brushUpArrow";
    private static String BRUSH_SHIFT_LEFT = "brushLeftShiftArrow";
    private static String BRUSH_SHIFT_RIGHT = "brushRightShiftArrow";
    private static String BRUSH_LEFT = "brushLeftArrow";
    private static String BRUSH_RIGHT = "brushRightArrow";
    private static String SHIFT_PAGEDWN = "shiftPageDown";
    private static String SHIFT_PAGEUP = "shiftPageUp";
    private static String [] BRUSH_INPUT_KEYS = {BRUSH_SHIFT_DOWN,
                                                 BRUSH_SHIFT_UP,
                                                 BRUSH_DOWN,
                                                 BRUSH_UP,
                                                 BRUSH_SHIFT_LEFT,
                                                 BRUSH_SHIFT_RIGHT,
                                                 BRUSH_LEFT,
                                                 BRUSH_RIGHT,
                                                 SHIFT_PAGEDWN,
                                                 SHIFT_PAGEUP};

    /**
     * Keystrokes matching BRUSH_INPUT_KEYS entry by entry; the false argument fires each binding
     * on key press, not release.
     */
    private static KeyStroke [] BRUSH_INPUT_KEYSTROKES = {KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.SHIFT_MASK, false),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.SHIFT_MASK, false)};


    /**
     * Only stores the variable name and table; nothing is attached until setBrushMode is called.
     */
    public SpreadsheetTableBrushManager(String varName, SpreadsheetTable table){
        fTable = table;
        fVarName = varName;
    }

    public void setBrushMode(Color color){
        // Starts from an empty brush, so drags are ignored until a mouse press sets an anchor, and
        // fMaxRowCount is 0 until the worker below reads the size.
        resetInternalSelectionState();
        fColor = color;

        //lock out all selection, we'll do it ourselves
        // The table compares selection models by reference, so setting a new model always
        // resets it. To avoid that, the read-only model is only installed when it isn't
        // installed already.
        if (fTable.getSelectionModel() != fReadOnlyRowSelectionColumnModel){
            // The row wrapper is kept between calls and reused, so a repeated setBrushMode does
            // not wrap a wrapper.
            if (fReadOnlyRowSelectionColumnModel == null){
                // The cast requires the table's current selection model to be a
                // DefaultListSelectionModel or a subclass of it.
                fReadOnlyRowSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel)fTable.getSelectionModel());
            }
            fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel);
        }

        TableColumnModel columnModel = fTable.getColumnModel();
        if (columnModel.getSelectionModel() != fReadOnlyColumnSelectionColumnModel){
            // Unlike the row wrapper, a fresh wrapper is built around whatever column selection
            // model is installed at this point.
            fReadOnlyColumnSelectionColumnModel = new ReadOnlySelectionModel((DefaultListSelectionModel)columnModel.getSelectionModel());
            columnModel.setSelectionModel(fReadOnlyColumnSelectionColumnModel);
        }

        /**
         * Create a mouselistener.
         * This handles all of the mouse events and brushes the data in MATLAB
         */
        if (fBrushMouseListener == null){
            // One object receives both button and motion events: presses set the anchor, and drags
            // and releases send the range.
            fBrushMouseListener = new BrushTableMouseListener();
            fTable.addMouseMotionListener(fBrushMouseListener);
            fTable.addMouseListener(fBrushMouseListener);
        }

        /**
         * Listen for key events, so the user can modify brushing
         * regions, as well as re-render the graph
         */
        for (int x = 0; x < BRUSH_INPUT_KEYSTROKES.length; x++){
            Action buttonActionListener;
            // A binding is created only when the keystroke has no entry in the table's input map
            // yet. Otherwise the action stored under the brush name is reused, which is how a
            // later setBrushMode re-enables actions that clearBrushMode disabled.
            if (fTable.getInputMap().get(BRUSH_INPUT_KEYSTROKES[x]) == null){

                fTable.getInputMap().put(BRUSH_INPUT_KEYSTROKES[x], BRUSH_INPUT_KEYS[x]);
                buttonActionListener = new BrushKeyListener(BRUSH_INPUT_KEYS[x]);
                fTable.getActionMap().put(BRUSH_INPUT_KEYS[x], buttonActionListener);
            } else {
                buttonActionListener = fTable.getActionMap().get(BRUSH_INPUT_KEYS[x]);
            }
            // Runs for both branches, so every brush key action ends up enabled.
            buttonActionListener.setEnabled(true);
        }

        //Read the array size and refresh the brushing in MATLAB while the table shows a wait cursor
        MatlabWorker worker = new MatlabWorker(){

                // Reads the size first, so fMaxRowCount and fIsSingleRow are current before any
                // key move, and then asks MATLAB to refresh the brushing with no interval.
                public Object runOnMatlabThread(){
                    try{
                        updateArraySize();
                        Matlab.mtFevalConsoleOutput("datamanager.setBrushingInterval",
                                new Object[]{fVarName, null, null, null, null, "refresh"}, 0);
                    } catch (Exception e){
                        // On any failure the result is false, and the wait cursor set below stays
                        // in place.
                        return false;
                    }
                    return true;
                }

                public void runOnAWTEventDispatchThread(Object returned) {
                    // Only a successful refresh swaps the wait cursor for the crosshair on the
                    // table and the default cursor on the root pane.
                    if ((Boolean)returned == true){
                        fTable.setCursor( fTableCursorCache );
                        JRootPane rootPane = fTable.getRootPane();
                        if (rootPane != null){
                            rootPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }

                    }//end if
                }//end runOnAWTEventDispatchThread

            };//end new matlab worker

        // The wait cursor goes up before the worker starts, so it shows for the whole time MATLAB
        // is busy.
        fTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        JRootPane rootPane = fTable.getRootPane();
        if (rootPane != null){
            rootPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        worker.start();
    }


    /**
     * Runs on the MATLAB thread, called both from setBrushMode's worker and from
     * MatlabSelectionUpdater, and passes any evaluation error to the caller. For a 1x5 variable it
     * finds one row and sets fMaxRowCount to 5 from length; for a 10x3 variable it sets 10.
     */
    private void updateArraySize() throws Exception {
        double rows[] = (double [])Matlab.mtEval("size(" + fVarName + ",1);", 1);
        // MATLAB returns the size as a double, truncated here to an int.
        int rowCount = new Double(rows[0]).intValue();
        fIsSingleRow = rowCount == 1;
        if (fIsSingleRow){
            double columns[] = (double[])Matlab.mtEval( "length(" + fVarName + ");", 1);
            int columnCount = new Double(columns[0]).intValue();
            fMaxRowCount = columnCount;
        } else {
            fMaxRowCount = rowCount;
        }
    }

    /**
     * Turns the zero-based indices into MATLAB's one-based ones by adding 1, so rows 2..4 go out
     * as 3..5. An unset min or max (-1) goes out as 0.
     */
    private void setBrushingIntervalInMatlab(int selectedRowAnchorIndex, int selectedRowLeadIndex, int selectedRowMinIndex, int selectedRowMaxIndex, String type, float[] color){
        Object[] args = {/* 1 */ fVarName,
                         /* 2 */ selectedRowAnchorIndex + 1,
                         /* 3 */ selectedRowLeadIndex + 1,
                         /* 4 */ selectedRowMinIndex + 1,
                         /* 5 */ selectedRowMaxIndex + 1,
                         /* 6 */ type,
                         /* 7 */ color};

        // Only one request is sent to MATLAB at a time; requests made while one is still running are dropped.
        if (!fMatlabSelectionUpdater.isRunning()){
            // Requests are handled by MatlabSelectionUpdater.
            fMatlabSelectionUpdater.start(args);
        }
    }

    /**
     * Undoes setBrushMode: restores the original selection models, detaches the mouse listener,
     * disables the brush key actions and resets both cursors to the default.
     */
    public synchronized void clearBrushMode(){
        if (fTable == null){
            return;
        }
        //allow user to manipulate selection
        if (fReadOnlyRowSelectionColumnModel != null){
            // Putting back the original model makes the table's normal selection behaviour work
            // again.
            fTable.setSelectionModel(fReadOnlyRowSelectionColumnModel.fDefaultListSelectionModel);
            fReadOnlyRowSelectionColumnModel = null;
        }
        if (fReadOnlyColumnSelectionColumnModel != null){
            fTable.getColumnModel().setSelectionModel(fReadOnlyColumnSelectionColumnModel.fDefaultListSelectionModel);
            fReadOnlyColumnSelectionColumnModel = null;
        }

        // Remove mouse listeners
        if (fBrushMouseListener != null){
            fTable.removeMouseMotionListener(fBrushMouseListener);
            fTable.removeMouseListener(fBrushMouseListener);
            fBrushMouseListener = null;
        }

        //disable key bindings
        for (String key : BRUSH_INPUT_KEYS){
            fTable.getActionMap().get(key).setEnabled(false);
        }

        fTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        JRootPane rootPane = fTable.getRootPane();
        if (rootPane != null){
            rootPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void cleanup(){
        // clearBrushMode already removes the mouse listener and sets it to null.
        clearBrushMode();
        fTable.removeMouseMotionListener(fBrushMouseListener);
        fTable.removeMouseListener(fBrushMouseListener);
    }

    public void resetInternalSelectionState(){
        // A new state has anchor, lead, min and max all at -1.
        fKeySelectionState = new KeySelectionState();
        fMaxRowCount = 0;
    }

    /**
     * Selection model that ignores all changes, so the table cannot alter the selection while brushing.
     */
    private class ReadOnlySelectionModel extends DefaultListSelectionModel {

        /**
         * The original model that this wrapper stands in front of. Reads, listener registration
         * and mode changes are passed to it, while every mutator below does nothing, so listeners
         * hear only of changes made to the original itself.
         */
        public DefaultListSelectionModel fDefaultListSelectionModel;

        public ReadOnlySelectionModel(DefaultListSelectionModel defaultListSelectionModel){
            fDefaultListSelectionModel = defaultListSelectionModel;

        }

        /**
         * All mutators are no-ops, so neither the table's UI nor its key handling can change the
         * selection while brushing.
         */
        @Override public void setSelectionInterval(int i0, int i1){};
        @Override public void insertIndexInterval(int i0, int i1, boolean v){};
        @Override public void addSelectionInterval(int i0, int i1){};
        @Override public void setLeadSelectionIndex(int i0){};
        @Override public void setAnchorSelectionIndex(int i0){};
        @Override public void removeIndexInterval(int i0, int i1){};
        @Override public void removeSelectionInterval(int i0, int i1){};
        @Override public void clearSelection(){};
        /**
         * Queries answer from the wrapped model, so the table still reports the selection it held
         * when brushing began.
         */
        @Override public int getAnchorSelectionIndex(){return fDefaultListSelectionModel.getAnchorSelectionIndex();}
        @Override public int getLeadSelectionIndex(){return fDefaultListSelectionModel.getLeadSelectionIndex();}
        @Override public void addListSelectionListener(ListSelectionListener x){fDefaultListSelectionModel.addListSelectionListener(x);}
        @Override public int getMaxSelectionIndex(){return fDefaultListSelectionModel.getMaxSelectionIndex();}
        @Override public int getMinSelectionIndex(){return fDefaultListSelectionModel.getMinSelectionIndex();}
        @Override public int getSelectionMode(){return fDefaultListSelectionModel.getSelectionMode();}
        @Override public boolean getValueIsAdjusting(){return fDefaultListSelectionModel.getValueIsAdjusting();}
        @Override public boolean isSelectedIndex(int i){return fDefaultListSelectionModel.isSelectedIndex(i);}
        @Override public boolean isSelectionEmpty(){return fDefaultListSelectionModel.isSelectionEmpty();}
        @Override public void removeListSelectionListener(ListSelectionListener l){fDefaultListSelectionModel.removeListSelectionListener(l);}
        @Override public void setSelectionMode(int selectionMode){fDefaultListSelectionModel.setSelectionMode(selectionMode);}
        /**
         * Also ignored, so the adjusting flag of the wrapped model stays as it was.
         */
        @Override public void setValueIsAdjusting(boolean valueIsAdjusting){};
    }

    /**
     * Brush range for one gesture. The anchor is where it started, the leading row is the current
     * end, and min/max are the widest extent reached by additive moves. A value of -1 means unset.
     */
    private class KeySelectionState{
        int fAnchorRow = -1;
        int fLeadingRow = -1;
        int fMinSelectionRow = -1;
        int fMaxSelectionRow = -1;

        public KeySelectionState(){}

        public KeySelectionState(int fAnchorRow, int fLeadingRow, int fMinSelectionRow, int fMaxSelectionRow){
            this.fAnchorRow = fAnchorRow;
            this.fLeadingRow = fLeadingRow;
            this.fMinSelectionRow = fMinSelectionRow;
            this.fMaxSelectionRow = fMaxSelectionRow;
        }

        /**
         * Gives MatlabSelectionUpdater a snapshot that later edits to the live state cannot
         * change.
         */
        public KeySelectionState copy(){
            return new KeySelectionState(fAnchorRow, fLeadingRow, fMinSelectionRow, fMaxSelectionRow);
        }

        /**
         * Widens min and max to cover both lead and anchor, and never narrows them. With anchor 2
         * and min = max = 2, moving the lead to 5 gives 2..5; moving it back to 3 leaves max at 5.
         */
        public void resetMinMaxRows(){
            fMinSelectionRow = fMinSelectionRow > fLeadingRow ? fLeadingRow : fMinSelectionRow;
            fMaxSelectionRow = fMaxSelectionRow > fLeadingRow ? fMaxSelectionRow : fLeadingRow;

            fMinSelectionRow = fMinSelectionRow > fAnchorRow ? fAnchorRow : fMinSelectionRow;
            fMaxSelectionRow = fMaxSelectionRow > fAnchorRow ? fMaxSelectionRow : fAnchorRow;
        }
    }

    /**
     * Handles the brushing key bindings (arrow keys and shift+page up/down)
     */
    private class BrushKeyListener extends AbstractAction {

        /**
         * Which of the BRUSH_INPUT_KEYS names this action was bound under; actionPerformed
         * branches on it.
         */
        public String fKey;

        public BrushKeyListener(String key){
            fKey = key;
        }

        public void actionPerformed(ActionEvent actionEvent){
            // For non-vector variables Left/Right match no branch below and fall through to the
            // final return.
            boolean isVector = fIsSingleRow;

            if (fKey.equals(BRUSH_SHIFT_DOWN) || (isVector && fKey.equals(BRUSH_SHIFT_RIGHT))){

                // Stops at the last element; with fMaxRowCount 10 and lead 9, nothing happens and
                // no request is sent.
                if (fKeySelectionState.fLeadingRow < fMaxRowCount - 1){
                    fKeySelectionState.fLeadingRow++;
                    fKeySelectionState.resetMinMaxRows();
                    // Additive brush: the whole tracked extent is sent with "add".
                    brushData(fKeySelectionState, "add");
                }
            } else if (fKey.equals(BRUSH_SHIFT_UP) || (isVector && fKey.equals(BRUSH_SHIFT_LEFT))){

                // Stops at the first element.
                if (fKeySelectionState.fLeadingRow > 0){
                    fKeySelectionState.fLeadingRow--;
                    fKeySelectionState.resetMinMaxRows();
                    brushData(fKeySelectionState, "add");
                }
            } else if (fKey.equals(BRUSH_DOWN) || (isVector && fKey.equals(BRUSH_RIGHT))){

                // Moves the lead one step down, held at fMaxRowCount - 1, and collapses the anchor
                // onto it. Lead 4 becomes 5, and MATLAB gets 6..6 with "set", replacing the brush.
                fKeySelectionState.fLeadingRow = fKeySelectionState.fLeadingRow < fMaxRowCount - 1 ? (fKeySelectionState.fLeadingRow + 1) : fMaxRowCount -1;
                fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;
                // The three-argument overload sends min and max as -1, which reach MATLAB as 0.
                brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
            } else if (fKey.equals(BRUSH_UP) || (isVector && fKey.equals(BRUSH_LEFT))){

                // Same as plain Down, but moving up and held at 0.
                fKeySelectionState.fLeadingRow = fKeySelectionState.fLeadingRow > 0 ? (fKeySelectionState.fLeadingRow - 1) : 0;
                fKeySelectionState.fAnchorRow = fKeySelectionState.fLeadingRow;
                brushData(fKeySelectionState.fLeadingRow, fKeySelectionState.fLeadingRow, "set");
            } else if (fKey.equals(SHIFT_PAGEDWN)){


                //The page size is the number of rows between the top and bottom of the visible region
                Rectangle visibleRect = fTable.getVisibleRect();
                // The +1 on both rows cancels in the difference, which is the page size. For
                // example, a top visible row of 20 and a bottom one of 45 give a page of 25.
                int topVisibleRowIndex = fTable.rowAtPoint(new Point(visibleRect.x, visibleRect.y)) + 1;
                int bottomVisibleRowIndex = fTable.rowAtPoint(new Point(visibleRect.x, visibleRect.y + visibleRect.height)) + 1;

                // Shift+PageDown caps the lead at the last row, fMaxRowCount - 1.
                fKeySelectionState.fLeadingRow =
                    //move the leading row down by one page, if the result is positive
                    (fKeySelectionState.fLeadingRow + (bottomVisibleRowIndex - topVisibleRowIndex)) > 0
                    ?
                    // if so, increment by the page size
                    (fKeySelectionState.fLeadingRow + (bottomVisibleRowIndex - topVisibleRowIndex))
                    :
                    //otherwise set the leading row to the first row
                    0;
                // With lead 30, a page of 25 and fMaxRowCount 40, the lead becomes 55 and is then
                // held at 39.
                fKeySelectionState.fLeadingRow = fKeySelectionState.fLeadingRow < fMaxRowCount - 1 ? fKeySelectionState.fLeadingRow : fMaxRowCount - 1;
                fKeySelectionState.resetMinMaxRows();
                brushData(fKeySelectionState, "add");
            } else if (fKey.equals(SHIFT_PAGEUP)){

                //The page size is the number of rows between the top and bottom of the visible region
                Rectangle visibleRect = fTable.getVisibleRect();
                int topVisibleRowIndex = fTable.rowAtPoint(new Point(visibleRect.x, visibleRect.y)) + 1;
                int bottomVisibleRowIndex = fTable.rowAtPoint(new Point(visibleRect.x, visibleRect.y + visibleRect.height)) + 1;

                // With a page of 25, lead 30 becomes 5, and lead 10 would be -15, which becomes 0.
                fKeySelectionState.fLeadingRow =
                    //move the leading row up by one page, if the result is positive
                    (fKeySelectionState.fLeadingRow - (bottomVisibleRowIndex - topVisibleRowIndex)) > 0
                    ?
                    // if so, decrement by the page size
                    (fKeySelectionState.fLeadingRow - (bottomVisibleRowIndex - topVisibleRowIndex))
                    :
                    //otherwise set the leading row to the first row
                    0;

                // Holds the lead at fMaxRowCount.
                fKeySelectionState.fLeadingRow = fKeySelectionState.fLeadingRow < fMaxRowCount ? fKeySelectionState.fLeadingRow : fMaxRowCount;
                fKeySelectionState.resetMinMaxRows();

                brushData(fKeySelectionState, "add");
            } else {
                // Keys that no branch handles do nothing, without brushing or scrolling.
                return;
            }

            // Single-row variables are brushed across columns, so no row scrolling is done.
            if (isVector){
                return;
            }

            // Scroll the leading row into view, using the column right of the leftmost visible one
            Rectangle visibleRect = fTable.getVisibleRect();
            // The scroll target is the lead row in the column just right of the leftmost visible
            // one, so the view moves vertically while keeping about the same horizontal position.
            int trueColumnIndex = fTable.columnAtPoint(new Point(visibleRect.x, visibleRect.y));
            int lastColumnIndex = trueColumnIndex + 1;

            Rectangle r = fTable.getCellRect(fKeySelectionState.fLeadingRow, lastColumnIndex, false);
            if (r != null){
                fTable.scrollRectToVisible(r);
            }
        }
    }


    /**
     * Handles the mouse events and brushes the data in MATLAB
     */
    private class BrushTableMouseListener extends MouseAdapter implements MouseMotionListener {

        /**
         * Without Shift the press sets a new anchor at the pressed row (or column for a single-row
         * variable). With Shift the old anchor stays, so the range extends from it.
         */
        public void mousePressed(MouseEvent event){
            if (!event.isShiftDown()){
                if (fIsSingleRow){
                    fKeySelectionState.fAnchorRow = fTable.columnAtPoint(event.getPoint());
                } else {
                    fKeySelectionState.fAnchorRow = fTable.rowAtPoint(event.getPoint());
                }
            }

            //if shift or control key is pressed, add to existing brushing regions
            if (!event.isShiftDown() && !event.isControlDown()){
                // A plain press sends "clearcache"; a Shift or Ctrl press sends "cache". Both go
                // out through fevalConsoleOutput with no listener, not through
                // MatlabSelectionUpdater.
                new Matlab().fevalConsoleOutput("datamanager.setBrushingInterval",
                        new Object[]{fVarName, null, null, null, null, "clearcache"}, 0, (MatlabListener) null);
            } else {
                new Matlab().fevalConsoleOutput("datamanager.setBrushingInterval",
                        new Object[]{fVarName, null, null, null, null, "cache"}, 0, (MatlabListener) null);
            }
            // Lead, min and max collapse onto the anchor, so the coming drag builds its extent
            // from a single point.
            fKeySelectionState.fLeadingRow = fKeySelectionState.fAnchorRow;
            fKeySelectionState.fMinSelectionRow = fKeySelectionState.fAnchorRow;
            fKeySelectionState.fMaxSelectionRow = fKeySelectionState.fAnchorRow;
        }

        public void mouseReleased(MouseEvent event){
            // A popup trigger sends a "popup" request for the lead position; any other release is
            // handled as the final drag, so the release point is brushed.
            if (event.isPopupTrigger()){
                float [] color = new float[]{new Float(fColor.getRed()) / new Float(255),
                                             new Float(fColor.getGreen()) / new Float(255),
                                             new Float(fColor.getBlue()) / new Float(255)};

                setBrushingIntervalInMatlab(fKeySelectionState.fLeadingRow + 1,
                                            fKeySelectionState.fLeadingRow + 1,
                                            fKeySelectionState.fLeadingRow + 1,
                                            fKeySelectionState.fLeadingRow + 1,
                                            "popup",
                                            color);

            } else {
                mouseDragged(event);
            }
        }

        public void mouseDragged(MouseEvent event){
            // No mouse press has been handled yet
            if (fKeySelectionState.fAnchorRow < 0){
                return;
            }
            int selectedRow;
            if (fIsSingleRow){
                selectedRow = fTable.columnAtPoint(event.getPoint());
            } else {
                selectedRow = fTable.rowAtPoint(event.getPoint());
            }

            // If you're holding down the control button, or shift button
            fKeySelectionState.fLeadingRow = selectedRow;
            // Ctrl, Shift, or Command on a Mac sends the widened extent with "add"; a plain drag
            // replaces the brush with anchor..lead via "set".
            if (event.isControlDown() || event.isShiftDown() || (event.isMetaDown() && PlatformInfo.isMacintosh())){
                fKeySelectionState.resetMinMaxRows();
                brushData(fKeySelectionState, "add");
            } else {
                brushData(fKeySelectionState.fAnchorRow, fKeySelectionState.fLeadingRow, "set");
            }
        }

        /**
         * Pointer moves without a button held do not brush.
         */
        public void mouseMoved(MouseEvent event){

        }
    }

    /**
     * Builds a temporary state with min and max unset, so "set" requests carry only the anchor and
     * lead.
     */
    private void brushData(int anchorIndex, int rowIndex, String type){
        brushData(new KeySelectionState(anchorIndex, rowIndex, -1, -1), type);
    }

    /**
     * Swaps anchor and lead when needed so the first index sent is the smaller one: anchor 7 and
     * lead 3 go to MATLAB as 4 and 8. Min and max are passed on unchanged.
     */
    private void brushData(KeySelectionState keySelectionState, String type){
        int anchorRow = keySelectionState.fAnchorRow;
        int leadRow = keySelectionState.fLeadingRow;
        int minRow = keySelectionState.fMinSelectionRow;
        int maxRow = keySelectionState.fMaxSelectionRow;
        if (anchorRow > leadRow) {
            int temp = anchorRow;
            anchorRow = leadRow;
            leadRow = temp;
        }
        setBrushingIntervalInMatlab(anchorRow, leadRow, minRow, maxRow, type, new float[]{new Float(fColor.getRed()) / new Float(255),
                                                                                          new Float(fColor.getGreen()) / new Float(255),
                                                                                          new Float(fColor.getBlue()) / new Float(255)});
    }


    /**
     * A single worker reused for every brushing request; its running flag lets only one request be
     * in progress at a time.
     */
    private class MatlabSelectionUpdater extends MatlabWorker {

        /**
         * Set in start and cleared on the event thread once the request finishes;
         * setBrushingIntervalInMatlab checks it.
         */
        private boolean fIsRunning = false;
        /**
         * Copy of fKeySelectionState taken when the request starts.
         */
        private KeySelectionState fLocalSelectionState;
        private Object [] fArgs;

        /**
         * Sends the interval and then reads the size again, so fMaxRowCount and fIsSingleRow
         * follow any change to the variable.
         */
        public Object runOnMatlabThread(){
            try {
                Matlab.mtFeval("datamanager.setBrushingInterval", fArgs, 0);
                updateArraySize();
            }
            catch (Exception e){
                // On failure the selection state and the element count are cleared.
                resetInternalSelectionState();
            }
            return null;
        }

        /**
         * Sets fKeySelectionState to a copy of the snapshot taken in start, then clears the flag
         * so the next request can go out.
         */
        public void runOnAWTEventDispatchThread(Object returned){
            fKeySelectionState = fLocalSelectionState.copy();
            fIsRunning = false;
        }

        public void start(Object [] args){
            // The flag and the snapshot are set before the worker starts, so isRunning is true
            // from the moment of the call and the snapshot holds the state as it was at request
            // time.
            fIsRunning = true;
            fArgs = args;
            fLocalSelectionState = fKeySelectionState.copy();
            super.start();
        }

        public boolean isRunning(){
            return fIsRunning;
        }
    }

}
