package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.HeaderRenderer;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.IHeaderRendererProvider;
import com.mathworks.widgets.spreadsheet.UndoActionFactory;
import com.mathworks.widgets.text.mcode.MFoldType;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldUtilities;

/**
 * This class is the "main" table.  Deals with selections, column splitters, etc.
 */
public class TextTable extends ImportTable implements IHeaderRendererProvider {

    private ImportTable.ZoomInAction fZoomInAction;
    private ImportTable.ZoomOutAction fZoomOutAction;
    private ImportTable.ClearAllSelectionAction fClearAllSelectionAction;

    private boolean fCleanedUp = false;

    // When set, the next table change applies the model's initial selection
    private boolean fSetInitialSelection = false;
    private boolean fFixedWidth = false;
    
    private int[] fColumnCharacterCounts;
    private int fMaxFixedCharacters = -1;

    private AddColumnSplitterAction fAddSplitterAction;
    private MergeColumnsAction fMergeColumnsAction;
    private SplitColumnAction fSplitColumnAction;
    private JPopupMenu.Separator fAddSplitterSeparator = new JPopupMenu.Separator();
    private TableColumnModelListener fTableHeaderAdjustementListener;
    private int fCurrentlyExpandedColumn = -1;
    
    private TextTable.FixedWidthTextTableFocusListener fFixedWidthTextTableFocusListener = new TextTable.FixedWidthTextTableFocusListener();
    private VarNameUpdateWorker fVarNameUpdateWorker = null;
    
    // parent FixedWidthPane if any for buffering screen grab when updating table.
    private FixedWidthPane fParentGlassPane = null;
    
    private MJAbstractAction fUndoAction;
    private MJAbstractAction fRedoAction;
    private MUndoManager fUndoManager = new com.mathworks.mwswing.undo.MUndoManager();
    private FixedWidthUndoableEdit fLastEdit;
    ImportToolFind fFindDialogObj;
    private int fFocusedRow;
    private int fFocusedCol;
    
    public TextTable(TableModel dm) {
        super(dm);
        setName("ImportTool.TextTable"); //NOI18N

        initUndoManagement();

        fFocusedRow = this.getSelectionModel().getAnchorSelectionIndex();
        fFocusedCol = this.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

        TextHeaderMouseAdapter thmAdapter = new TextHeaderMouseAdapter(getTableHeader(), (TextTableHeaderRenderer) fHeaderRenderer);
        getTableHeader().addMouseListener(thmAdapter);
        getTableHeader().addMouseMotionListener(thmAdapter);

        // flush cached character counts on data change
        getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fColumnCharacterCounts = null;
            }
        });
        

        // update repaint state / listeners / etc
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                focusedRowChangedListener();
                
                if (!fClearSelectionInProgress) {
                    fSelectionClearedByUser = false;
                }
            }
        });
        
        getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                focusedColumnChangedListener();
            }
        });
        this.fFindDialogObj = new ImportToolFind(TextTable.this); 
    }
    
    private void initUndoManagement() {

        // Use default actions for undo so that we pick up keyboard shortcuts
        // for both Mac and PC
        fUndoAction = UndoActionFactory.getUndoAction(fUndoManager);
        fRedoAction = UndoActionFactory.getRedoAction(fUndoManager);
        if (Matlab.isMatlabAvailable()) {
            MatlabKeyBindings.getManager().clearKeyBinding(fUndoAction);
            MatlabKeyBindings.getManager().clearKeyBinding(fRedoAction);
            if (this.useDeprecatedKeybindingManager()) {
                doKeybindingSetup(fUndoAction,"undo");
                fUndoAction.setComponentName("Undo");
                doKeybindingSetup(fRedoAction,"redo");
                fRedoAction.setComponentName("Redo");
            } else {
                // Use a non-matlab morphed keybinding setup for
                // desktop interaction.
                final int undo = KeyEvent.VK_Z;
                final int redo = KeyEvent.VK_Y;
                doDeprecatedKeybindingSetup(fUndoAction, undo, true);
                doDeprecatedKeybindingSetup(fRedoAction, redo, true);
            }
        }

        // Menu Items
        final MJMenu menu = new MJMenu();
        final MJMenuItem undoMenuItem = new MJMenuItem(fUndoAction);
        DTMenuMergeTag.UNDO.setTag(undoMenuItem);
        menu.add(undoMenuItem);
        final MJMenuItem redoMenuItem = new MJMenuItem(fRedoAction);
        DTMenuMergeTag.REDO.setTag(redoMenuItem);
        menu.add(redoMenuItem);
        DTMenuMergeTag.EDIT.setTag(menu);
    }
    
    /**
     * Get the undo action.
     *
     * @return the undo action
     */
    public final Action getUndoAction() {
        return fUndoAction;
    }

    /**
     * Get the redo action.
     *
     * @return the redo action
     */
    public final Action getRedoAction() {
        return fRedoAction;
    }

    /**
     * Returns character positions delimiting fixed width columns if it is a fixed width
     * text file.  These positions indicate the bounds of each column in the text file.
     * @return List<Integer> containing the character positions indicating the column
     * boundaries.  These indicated values are exclusive.  In other words, the positions
     * are the character starting index immediately.  For example if the list is as follows:
     * [2, 7, 10, 14] there are 5 columns being represented.  The first column is columns
     * 1 to 2.  The second column is the characters from 2 to 6. The third column is characters
     * from 7-9.  The fourth column is characters from 10-13.  And the fifth column is from
     * 14 until the end of the line.
     */
    List<Integer> getFixedWidthColumnPositions(){
        if(fFixedWidth){
            if(fColumnCharacterCounts == null)
                updateCharacterCounts();
            int totalChars=0;

            List<Integer> positions = new ArrayList<Integer>();
            
            // Stops one short of the last column: the end of the last column is the end of the
            // line, not a splitter. Counts [2,5,3,4,6] give positions [2,7,10,14].
            for(int i = 0; i < fColumnCharacterCounts.length-1; i++){
                totalChars += fColumnCharacterCounts[i];
                positions.add(totalChars);
            }

            return positions; 
        }
        return null;
    }
    
    void setFixedWidthColumnPositions(final List<Integer> colPositions){
        tryScreenBuffer(); // set glass pane if any for buffercopy
    	if (Matlab.isMatlabAvailable()) {
             new MatlabWorker() {
	        @Override
                public Object runOnMatlabThread() {
                    // for ml writing
                    ((TextFileTableModel) getModel()).setFixedWidthColumnPositions(colPositions);
            
		    return null;
                }
		@Override
		public void runOnAWTEventDispatchThread(Object input) {
		    rebuild();
                        updateCharacterCounts();
                }
            }.start();
    	} else {
            ((TextFileTableModel) getModel()).setFixedWidthColumnPositions(colPositions);
            rebuild();
            updateCharacterCounts();
	}
    }
    
    /**
     * Converts a point on the TextTable to its appropriate character position on the
     * fixed width text file.  If the provided point doesn't reside over or near a
     * character, then the location returned will be the nearest character position.
     *
     * @param aPoint   Point to convert to a character position on the
     *                  fixed width text file
     * @return Nearest character position corresponding to point p.
     * This will not correspond to an explicit character but simply just the position.
     * For example if it is the second position on the first line of a fixed-width
     * text file, aPoint is any point past the second character and before or on the
     * third character, the the position 2 will be returned.
     */
    public int getCharacterPositionForLocation(Point aPoint) {
        if (fFixedWidth) {
            if(fColumnCharacterCounts == null)
                updateCharacterCounts();
            
            int baseCharPosInd = 0;
            int col = columnAtPoint(aPoint);

            // The x-location of p relative to the proper column.
            int relX;

            // Find how many characters before this column.
            for (int i=0; i<col; i++) {
                baseCharPosInd += fColumnCharacterCounts[i];
            }
            int characterWidth = ((TextCellRenderer) fCellRenderer).getFixedWidthCharacterWidth();
            int interWidth = getIntercellSpacing().width;
            int origin = getColumnPoint(col).x;
            if (origin < 0) {
                origin = 0;
            }
            // Adding half a character width before the integer divide rounds to the nearest
            // character boundary instead of truncating. With 8-pixel characters, a point 13 pixels
            // past the cell start (after the spacing) gives (13+4)/8 = 2.
            relX = (aPoint.x - origin) - interWidth + characterWidth/2;
            int relCharPosInd = relX/characterWidth;
            // Only accept up to the number of characters for this column.
            if (col >= 0 && col < fColumnCharacterCounts.length && relCharPosInd >= fColumnCharacterCounts[col]) {
                relCharPosInd = fColumnCharacterCounts[col];
            }
            int charPosInd = baseCharPosInd + relCharPosInd;
            if (charPosInd > fMaxFixedCharacters ) {
                charPosInd = fMaxFixedCharacters;
            }
            return charPosInd;
        } else {
            return -1;
        }
    }
    
    // updates total, numeric character counts for TextTable display.
    private void updateCharacterCounts() {

        // characterCounts should be a function pass through,
        // to avoid waiting for values and data to be collected
        fColumnCharacterCounts = ((TextFileTableModel)getWorksheetTableModel()).getCharacterCounts();
        if( fColumnCharacterCounts==null ) return; // can be null if no current data source
        int totalNumCharacters = 0;

        // Sum the characters of all columns.
        for (int i=0; i<fColumnCharacterCounts.length; i++) {
            totalNumCharacters += fColumnCharacterCounts[i];
        }
        fMaxFixedCharacters = totalNumCharacters;
        
    }
    
    int getMaxFixedCharacters() {
        if (!fFixedWidth)
            return -1;

        if(fColumnCharacterCounts == null)
            updateCharacterCounts();
        
        return fMaxFixedCharacters;
    }
    
    int getTotalNumCharactersForColumn(int col) {
        if (!fFixedWidth)
            return -1;

        if(fColumnCharacterCounts == null)
            updateCharacterCounts();
        
        if (col >= fColumnCharacterCounts.length)
            return getMaxFixedCharacters();
        
        int totalNumCharacters = 0;
        //Find how many characters up to and including this column.
        for (int i=0; i<=col; i++) {
            totalNumCharacters += fColumnCharacterCounts[i];
        }
        return totalNumCharacters;
    }
    
    int getNumCharactersForColumn(int col) {
        if (!fFixedWidth)
            return -1;

        if(fColumnCharacterCounts == null)
            updateCharacterCounts();
        
        if (col >= fColumnCharacterCounts.length)
            return getMaxFixedCharacters();
        
        return fColumnCharacterCounts[col];
    }
    
    public int getCharacterPositionForLocationOnScreen(Point p) {
        Point fixedWidthPanelPoint = new Point(p.x, p.y);
        SwingUtilities.convertPointFromScreen(fixedWidthPanelPoint, this);
        return getCharacterPositionForLocation(fixedWidthPanelPoint);
    }

    public Point getLocationForCharacterPosition(int charPos) {
        if (fFixedWidth) {
            if(fColumnCharacterCounts == null)
                updateCharacterCounts();
            
            int baseCharPosInd = 0;
            int col = 0;
            int relCharPosInd;

            //Find the index of the column.
            for (col=0; col < fColumnCharacterCounts.length; col++) {
                int colCharCount = fColumnCharacterCounts[col];
                // Loop stops at the first column whose starting offset has reached charPos, so col
                // ends one past the column that holds it; the decrement below and the subtraction
                // of that column's count undo the overshoot.
                if (baseCharPosInd >= charPos) {
                    break;
                }
                baseCharPosInd += colCharCount;
            }
            if (col > 0) {
                col--;
            }
            // Rewinds baseCharPosInd to the start of the chosen column. With counts [3,4,5] and
            // charPos 5, the loop stops at col 2 with base 7; after the step back col is 1 and
            // base is 3, so relCharPosInd is 2.
            if (baseCharPosInd > 0) {
                baseCharPosInd -= fColumnCharacterCounts[col];
            }

            relCharPosInd = charPos - baseCharPosInd;
            // The x-location of p relative to the proper column.
            int relX;

            int characterWidth = ((TextCellRenderer) fCellRenderer).getFixedWidthCharacterWidth();
            int interWidth = getIntercellSpacing().width;
            int origin = getColumnPoint(col).x;
            if (origin < 0) {
                origin = 0;
            }
            // The intercell spacing is added here and subtracted in
            // getCharacterPositionForLocation, so the two methods round-trip a position to the
            // same x offset.
            relX = (relCharPosInd*characterWidth) + interWidth;
            return new Point(origin + relX, 0);
        } else {
            return null;
        }
    }

    public Point getLocationOnScreenForCharacterPosition(int charPos) {
        Point fixedWidthPanelPoint = getLocationForCharacterPosition(charPos);
        Point locationOnScreen = getTableHeader().getLocationOnScreen();
        fixedWidthPanelPoint.setLocation(fixedWidthPanelPoint.x + locationOnScreen.x, fixedWidthPanelPoint.y + locationOnScreen.y);
        return fixedWidthPanelPoint;
    }

    /**
     * Gets the screen location of the ruler dropdown for the specified column.
     * @param column Column of interest
     * @return The location of the ruler component for the specified column
     * represented as a Rectangle in screen coordinates.
     */
    public Rectangle getRulerScreenBounds(int column) {
        TextTableHeaderRenderer headerRenderer =
                ((TextTableHeaderRenderer) getTableHeader().getDefaultRenderer());
        
        Rectangle bounds = headerRenderer.getRulerDropDownBounds(column,
                getColumnModel().getColumn(column).getHeaderValue());
        Point point = new Point(bounds.x, bounds.y);
        SwingUtilities.convertPointToScreen(point, getTableHeader());
        bounds.x = point.x;
        bounds.y = point.y;
        return bounds;
    }

    public boolean characterPositionSplitExists(int pos){
    	
    	if(fColumnCharacterCounts == null)
            updateCharacterCounts();
    	
    	// Positions 0 and the full line length are line edges, never splitters, so they always
    	// report false.
    	if (pos > 0 && pos < getMaxFixedCharacters()) {
	        // count increments on a per column basis
	        int totalCharCount = 0;
	
	        // A split exists where the running character count hits the position.
	        for (int col = 0; col < fColumnCharacterCounts.length; col++) {
	        	int newTotalCharCount = totalCharCount + fColumnCharacterCounts[col];
	        	if (newTotalCharCount == pos )
	        		return true;
	        	
	        	totalCharCount = newTotalCharCount;
	        }
	        return false;
    	} 
    	else
    		return false;
   }
        
    /**
     * Finds the column index corresponding to the specified character position.
     * @param charPos Index of the character.
     * @return Column index of the column containing the character that ends at this position. If there is a
     * break at this character position, the index of the column to its left is returned. It will return -1 for
     * charPos = 0 and charPos > last character, and when the view is not fixed width.
     */
    public int getColumnForCharacterPosition(int charPos) {
        if (fFixedWidth) {
            if(fColumnCharacterCounts == null)
                updateCharacterCounts();
            
            if (charPos <= 0 || charPos > fMaxFixedCharacters)
                return -1;
            
            int baseCharPosInd = 0;
            int col = 0;

            //Find the index of the column.
            for (col=0; col < fColumnCharacterCounts.length; col++) {
                int colCharCount = fColumnCharacterCounts[col];
                // Same scan as getLocationForCharacterPosition: a position on a boundary resolves
                // to the column on its left. With counts [3,4,5], position 3 gives column 0 and
                // position 4 gives column 1.
                if (baseCharPosInd >= charPos) {
                    break;
                }
                baseCharPosInd += colCharCount;
            }
            if (col > 0) {
                col--;
            }
            return col;
        } else {
            return -1;
        }
    }

    public void addColumnSplitter(int pos){
    	
        if(characterPositionSplitExists(pos)){
            return;
        }
    	// Don't set the splitter when it's at the very beginning or the end of the line
    	if (pos == 0 || pos == getMaxFixedCharacters()) {
    		return;
    	}
        // For now the selection adjustment mechanism only works when the selection is specified by columns
        setupSelectionAdjustmentListener(pos, false);
        
	List<Integer> newSplitPoints = createAddCharacterPositions(pos, getFixedWidthColumnPositions());
	// The undo edit is recorded only after the edge check above, once the model will change.
	fLastEdit = enableUndo(newSplitPoints, "Add Splitter");
	
    	if (Matlab.isMatlabAvailable()) {
            new MatlabWorker() {
	        @Override
                public Object runOnMatlabThread() {
                    // for ml writing
                    ((TextFileTableModel) getModel()).addColumnSplitter(pos);
		    return null;
                }
		@Override
		public void runOnAWTEventDispatchThread(Object input) {
		    rebuild();
                    updateCharacterCounts();
		}
            }.start();
    	} else {
            ((TextFileTableModel) getModel()).addColumnSplitter(pos);
            rebuild();
            updateCharacterCounts();
	}
    }

    private FixedWidthUndoableEdit enableUndo(List<Integer> newSplitPoints, String name) {
        List<Integer> oldSplitPoints = getFixedWidthColumnPositions();
        FixedWidthUndoableEdit undoableEdit = new FixedWidthUndoableEdit(this, oldSplitPoints, newSplitPoints, name);
        UndoableEditEvent editEvent = new UndoableEditEvent(this, undoableEdit);
        fUndoManager.undoableEditHappened(editEvent);
        fUndoAction.setEnabled(true);
        return undoableEdit;
    }

    private List<Integer> createAddCharacterPositions(int pos, List<Integer> oldSplitPoints) {
        List<Integer> newSplitPoints = new ArrayList<Integer>();
        boolean adding = false;
        for (Integer splitPoint : oldSplitPoints) {
            // Inserts pos before the first existing split point greater than it. If pos is past
            // every existing point, it is appended after the loop.
            if (splitPoint > pos && !adding) {
                newSplitPoints.add(pos);
                adding = true;
            }
            newSplitPoints.add(splitPoint);
        }
        if (!adding) {
            newSplitPoints.add(pos);
        }
        return newSplitPoints;
    }
    
    private List<Integer> createDeleteCharacterPositions(int pos, List<Integer> oldSplitPoints) {
        List<Integer> newSplitPoints = new ArrayList<Integer>();
        for (Integer splitPoint : oldSplitPoints) {
            if (splitPoint != pos) {
                newSplitPoints.add(splitPoint);
            }
        }
        return newSplitPoints;
    }
    
    private void setupSelectionAdjustmentListener(final int pos, final boolean delete) {
    	if (fFixedWidth) {
            // Preselect all the selected columns into a local variable to save time later
            final int[] previousSelection = getSelectedColumns();

            this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e1) {
                    // An empty earlier selection fires at once, since there is nothing to wait
                    // for; otherwise waits until the rebuilt table has a settled, non-empty column
                    // selection.
                    if ((getSelectedColumnCount() != 0 && !e1.getValueIsAdjusting()) || previousSelection.length == 0) {
                            
                        // Remove listener
                        getSelectionModel().removeListSelectionListener(this);
                            
                        // Adjust the selection
                        adjustSelection(previousSelection, pos, delete);

                        // Update selection saved
                        if (fLastEdit != null) {
                            fLastEdit.setNewSelectionRange(getSelectedRange());
                        }
                    }
                }
            });
        }
    }
        
    private void focusedRowChangedListener() {
       setFocusedRow(this.getSelectionModel().getAnchorSelectionIndex());
    }

    private void focusedColumnChangedListener() {
       setFocusedCol(this.getColumnModel().getSelectionModel().getAnchorSelectionIndex());
    }
    
    private void adjustSelection(int[] previousSelection, int pos, boolean deleting) {
    	
        // If the selection was cleared by user, do not adjust the selection
        if (fSelectionClearedByUser) {
            return;
        }
        
        // The column that the new splitter creates, or, when deleting, the column that is removed.
        // For deletes, pos must still resolve against the old character counts.
        int newSplitColumn =  getColumnForCharacterPosition(pos) + 1; // The column inserted after the column with pos
        
        //This is kind of stupid, but we lose the previous selection if we clear out the Columnselectionmodel, as below,
        // so just copy into a local array then squirrel it away.
        List<Integer> previousSelectionList = new ArrayList<Integer>();
        for(int i=0;i<previousSelection.length;i++)
        	previousSelectionList.add(previousSelection[i]);
        
        if (!deleting) {
             // Now republish the selection.
                for (int i=previousSelectionList.size()-1; i>=0; i--) {
                	int prevCol = previousSelectionList.get(i);
                    if (prevCol >= newSplitColumn && prevCol + 1 < getColumnCount()) {
                        // Clear the selection on the current column.
                       this.removeColumnSelectionInterval(prevCol, prevCol);
                       // Select the next column down from this one
                       this.addColumnSelectionInterval(prevCol + 1, prevCol + 1);
                    }
                }
                // If the column that was split was selected, both halves stay selected.
                if (previousSelectionList.contains(newSplitColumn - 1)) {
                    this.addColumnSelectionInterval(newSplitColumn, newSplitColumn);
                }
            } else {
                 // Now republish the selection.
                for (int col = 0; col <= getColumnCount(); col++) {
                    if (col >= newSplitColumn) {
                        // Clear the selection on the current column.
                        if (col < getColumnCount())
                            this.removeColumnSelectionInterval(col, col);
                        // Select the previous column if this one was selected
                        if (previousSelectionList.contains(col)) {
                            this.addColumnSelectionInterval(col - 1, col - 1);
                        }
                    }
                }

            }
    }
    
    public void deleteColumnSplitter(int pos){
        deleteColumnSplitter(pos, true);
    }

    public void deleteColumnSplitter(final int pos, boolean clearRangeSelection){
        
        if(!characterPositionSplitExists(pos)){
            return;
        }

        // When false, no selection listener or undo entry is created and only the model is
        // changed.
        if (clearRangeSelection) {
            // For now the selection adjustment mechanism only works when the selection is specified by columns
            setupSelectionAdjustmentListener(pos, true);
            
            List<Integer> newSplitPoints = createDeleteCharacterPositions(pos, getFixedWidthColumnPositions());
            fLastEdit = enableUndo(newSplitPoints, "Delete Splitter");
	}

    	if (Matlab.isMatlabAvailable()) {
            new MatlabWorker() {
	        @Override
                public Object runOnMatlabThread() {
                    // for ml writing
                    ((TextFileTableModel) getModel()).deleteColumnSplitter(pos);
		    return null;
                }
		@Override
		public void runOnAWTEventDispatchThread(Object input) {
		    rebuild();
                    updateCharacterCounts();
                }
            }.start();
    	} else {
            ((TextFileTableModel) getModel()).deleteColumnSplitter(pos);
            rebuild();
            updateCharacterCounts();
	}
    }
    public void moveColumnSplitter(final int oldPos, final int newPos){
    	
    	// Moving onto a splitter that already exists merges the two into one, so only the old one
    	// is deleted.
    	if(characterPositionSplitExists(newPos)){
            deleteColumnSplitter(oldPos);
            return;
    	}
	if (newPos == 0 || newPos == getMaxFixedCharacters()) {
            deleteColumnSplitter(oldPos);
            return;
    	}
	// If there is no real splitter at oldPos, the move becomes a plain add at newPos.
	if (oldPos == 0 || oldPos == getMaxFixedCharacters() || !characterPositionSplitExists(oldPos)) {
            addColumnSplitter(newPos);
            return;
	}
        // Delete first, then add, so a move within the same pair of neighbours stays sorted.
        List<Integer> newSplitPoints = createAddCharacterPositions(newPos, 
            createDeleteCharacterPositions(oldPos, getFixedWidthColumnPositions()));
	fLastEdit = enableUndo(newSplitPoints, "Move Splitter");
    	
    	if (Matlab.isMatlabAvailable()) {
            new MatlabWorker() {
	        @Override
                public Object runOnMatlabThread() {
                    // for ml writing
                    ((TextFileTableModel) getModel()).moveColumnSplitter(oldPos, newPos);
		    return null;
                }
		@Override
		public void runOnAWTEventDispatchThread(Object input) {
		    rebuild();
                    updateCharacterCounts();
                }
            }.start();
    	} else {
            ((TextFileTableModel) getModel()).moveColumnSplitter(oldPos, newPos);
            rebuild();
            updateCharacterCounts();
	}
    }
    public void splitColumnAtPoint(Point pointInColumn) {
        if (pointInColumn == null)
            return;

        int targetColumn = columnAtPoint(pointInColumn);

        splitColumn(targetColumn);
    }
    
    public void splitColumn(int col) {

        if(fColumnCharacterCounts == null)
            updateCharacterCounts();
        int characterPositionFromTheStart = 0;
        
        for (int i=0; i<col; i++) {
            characterPositionFromTheStart += fColumnCharacterCounts[i];
        }
        
        // Splits at the middle character, rounding down. A column of 7 characters starting at 10
        // is split at 13; a one-character column gets a zero-width half, which is why the popup
        // only enables splitting when the count is above 1.
        int halfAmount = fColumnCharacterCounts[col]/2;
        int characterPosition =characterPositionFromTheStart + halfAmount;
        tryScreenBuffer();
        addColumnSplitter(characterPosition);
    }
    
    /**
     * Get reference to parent FixedWidthPane/glass pane.
     * @return FixedWidthPane if any.
     */
    public FixedWidthPane getParentGlassPane() {
	return fParentGlassPane;
    }
    
    /**
     * Set reference to parent FixedWidthPane/glass pane
     * @param aPane  parent glass pane
     */
    public void setParentGlassPane(FixedWidthPane aPane) {
	fParentGlassPane = aPane;
    }
    
    /**
     * If parent pane is set, buffer screen contents until table update is done.
     */
    private void tryScreenBuffer() {
        if(fParentGlassPane!=null){
            fParentGlassPane.bufferScreenUntilTableUpdate();
        }	
    }

    // Merge Selected Fixed Width Columns
    public void mergeSelectedFixedWidthColumns() {
        if(isFixedWidth() && isContiguousColumnSelection()) {
            if(fColumnCharacterCounts == null)
                updateCharacterCounts();	
            mergeFixedWidthColumns(getSelectedColumns());
        }

    }

    // Merge Selected Columns
    public void mergeFixedWidthColumns(int[] selectedColumns) {
        if(isFixedWidth() && isContiguousRange(selectedColumns)) {
            // For now the selection adjustment mechanism only works when the selection is specified by columns
            final ArrayList<Integer> splitPointsToRemove = new ArrayList<Integer>();
            
            // Each selected column after the first begins at a splitter to be removed. Its
            // position is the sum of the widths of all columns before it; these use the counts as
            // they were before the merge.
            for (int i = 1; i<selectedColumns.length; i++) {
                int splitPoint = 0;
                for (int j=0; j<selectedColumns[i]; j++) {
                    splitPoint += fColumnCharacterCounts[j];
                }
                splitPointsToRemove.add(splitPoint);	
            }
            tryScreenBuffer(); // set glass pane if any for buffercopy
            // Preselect all the selected columns into a local variable to save time later
            final int[] previousSelection = getSelectedColumns();
            final int previousColumnCount = getColumnCount();
            final int firstMergeColumn = selectedColumns[0];
            final int lastMergeColumn = selectedColumns[selectedColumns.length-1];
            
            this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // The merge is treated as finished only once the column count has dropped by
                    // the number of splitters removed, because selection events can arrive before
                    // the rebuild.
                    if ((getSelectedColumns().length != 0 && !e.getValueIsAdjusting()) &&
                            // Use the column count to detect whether all the columns have been merged,
                            // don't depend on select anything in selection
                            getColumnCount() == previousColumnCount - splitPointsToRemove.size()) {
                        
                        // Remove listener
                        getSelectionModel().removeListSelectionListener(this);
                        
                        // Adjust the selection
                        restoreMergeSelection(firstMergeColumn, previousSelection, lastMergeColumn, splitPointsToRemove);

                        // Update selection saved
                        if (fLastEdit != null) {
                            fLastEdit.setNewSelectionRange(getSelectedRange());
                        }
                    }
                }
            });

            List<Integer> newSplitPoints = getFixedWidthColumnPositions();
            // Removed one at a time; the positions are absolute, so the order in which they are
            // removed does not matter.
            for (Integer splitPoint : splitPointsToRemove) {
                newSplitPoints = createDeleteCharacterPositions(splitPoint, newSplitPoints);
            }
            fLastEdit = enableUndo(newSplitPoints, "Merge Splitter");
            
            setFixedWidthColumnPositions(newSplitPoints);
        }

    }

    private void restoreMergeSelection(final int firstMergeColumn, final int[] previousSelection,
            final int lastMergeColumn, final ArrayList<Integer> splitPointsToRemove) {
        // If the selection was cleared by user, do not adjust the selection
        if (fSelectionClearedByUser) {
            return;
        }
        
        getColumnModel().getSelectionModel().clearSelection();

        this.addColumnSelectionInterval(firstMergeColumn, firstMergeColumn);
    }
    
    @Override
    public void setTargetType(ImportClient.TargetType target) {
	super.setTargetType(target);
	  
	// set renderer scheme (text and column headers) for data type
	// (triggers inconsistent repaint on row headers)
        if (fHeaderRenderer instanceof TextTableHeaderRenderer) {
            getTableHeader().revalidate();
            getTableHeader().repaint();
        }
	
	// update header values from scratch to match new data type
	// any time new data or column headers rebuild will kill col headers
	if (getModel() instanceof TextFileTableModel) {
	    ((TextFileTableModel)getModel()).setTargetType(target);
            updateColumnHeader(); 
        }
        // reset warning icon
        updateWarningIcon();
        // set variablename panel
        getVariableNamePanel().updateBorders();
        getVariableNamePanel().repaint();
    }

    @Override
    public void updateColumnHeader() {
        TableModel model=getModel();
        if (model instanceof TextFileTableModel && model.getColumnCount() > 0) {
            List<ParseRule> rules = ((TextFileTableModel)model).getColumnParseRules();
            if(rules == null) {
                rules = new ArrayList<ParseRule>();
            }
            List<DateParsingRule[]> drules =((TextFileTableModel)model).getDateParsingRules();
            int maxSize = 0;
            // Only the first LARGECOLUMNTHRESHOLD columns get a rich header, which caps the cost
            // on very wide files.
            for (int i=0; i<(getColumnCount() > TextscanTextParser.LARGECOLUMNTHRESHOLD ? TextscanTextParser.LARGECOLUMNTHRESHOLD : getColumnCount()); i++) {
                // Fetched on every loop pass; a null result leaves this and any later headers
                // unset and also skips the width update below.
                String[] cvNames = getNonConflictingColumnVariableNamesArray();
                if (cvNames == null)
                    return;
                
                String header;

                if (i < cvNames.length) {
                    header = cvNames[i];
                }
                else {
                    header = "VarName" + Integer.toString(i + 1);
                }
                
                ParseRule rule = null;
                if(i < rules.size())
                    rule = rules.get(i);
                
                DateParsingRule[] drule = null;
                if(drules != null && i<drules.size())
                	drule = drules.get(i);
                
                Object importData = new TextTableHeaderRenderer.TextImportDataHeader(i, header, rule, drule);
                TableColumnModel columnModel = getColumnModel();
                TableColumn column = columnModel.getColumn(i);                
                column.setHeaderValue(importData);
            	
                int maxHeaderSize = 0;
                if (fHeaderRenderer != null)
                	maxHeaderSize = ((TextTableHeaderRenderer)fHeaderRenderer).getPreferredHeaderWidth(i, getColumnModel().getColumn(i).getHeaderValue());
                if (maxSize < maxHeaderSize) {
                	maxSize = maxHeaderSize;
                }

            }

            // handle case for strings and wide cells. Render wide strings from the first
            // few rows to see if any larger than the header and use that size of the whole column
            if (getColumnCount() == 1) {
                // check only the first 10 rows, ignore the rest for performance
            	int stringTestRange = (getRowCount() < 10 ? getRowCount() : 10);
                for (int row=0; row<stringTestRange; row++) {
                	TableCellRenderer renderer = getCellRenderer(row, 0);
                	Component comp = renderer.getTableCellRendererComponent(this, getValueAt(row,  0), false, false, row, 0);
                	if (comp != null) {
                		Dimension size = comp.getPreferredSize();
	                		if (size.width > maxSize) {
	                			maxSize = size.width;
                			}
                		}
                }        
	        if (!fFixedWidth) {
                    // Suspended so that each setPreferredWidth call does not notify the header
                    // adjustment listener; the restore call then sends it one resync event.
                    suspendColumnAdjustmentListener(); // suspend column adjust listener
                    for (int i = 0; i < getColumnCount(); i++) {
                        if (getColumnModel().getColumn(i).getPreferredWidth() < maxSize && !fFixedWidth) 
                            getColumnModel().getColumn(i).setPreferredWidth(maxSize);
                    }
                    restoreColumnAdjustmentListener();
	        }
            }
                
            updateColumnWidths();
        }
    }
	
    // Display columns header datatype based on only available parse rules -- never set delimiters
    public String getColumnDataTypeName(int column) {
        TextTableHeaderRenderer.TextImportDataHeader header = (TextTableHeaderRenderer.TextImportDataHeader) getColumnModel().getColumn(column).getHeaderValue();
        ParseRule rule = header.getParseRule();
        if (rule == null) {
            //return a default
            return (ImportToolUtils.getResourceString("datatypes.text"));
        } else {
            return (rule.getParseTargetType());
        }
    }

    /**
     * Add a TableColumnModelListener to update column headers and to follow col adjustment
     * @param tableHeaderAdjustementListener
     */
    void addColumnAdjustmentListener(TableColumnModelListener tableHeaderAdjustementListener) {
        // Removes the listener this table registered earlier, whatever argument is passed, so only
        // one adjustment listener is attached at a time.
        getColumnModel().removeColumnModelListener(fTableHeaderAdjustementListener);
        fTableHeaderAdjustementListener = tableHeaderAdjustementListener;
        getColumnModel().addColumnModelListener(fTableHeaderAdjustementListener);
    }

    void removeColumnAdjustmentListener(TableColumnModelListener tableHeaderAdjustementListener) {
        getColumnModel().removeColumnModelListener(fTableHeaderAdjustementListener);
    }

    void suspendColumnAdjustmentListener() {
        // caution -- depends on having a non-null adjustment listener
        if(fTableHeaderAdjustementListener==null) return;
        getColumnModel().removeColumnModelListener(fTableHeaderAdjustementListener);
    }

    void restoreColumnAdjustmentListener() {
        // caution -- we depend on user having called addColumnAdjustmentListener()
        if(fTableHeaderAdjustementListener==null) return;
        // Sends one event that spans every column so the listener catches up on changes made while
        // it was detached.
        fTableHeaderAdjustementListener.columnAdded(new TableColumnModelEvent(getColumnModel(),0,getColumnCount())); // ensure sync
        getColumnModel().addColumnModelListener(fTableHeaderAdjustementListener);
    }

    void setParseRules(ParseRule pr, int[] cols){
        
        // make sure every column belongs to the same range
        for (int col : cols) {
            // Every target column must already carry an import header; otherwise the method
            // returns without doing anything.
            TableColumnModel columnModel = getColumnModel();
            TableColumn column = columnModel.getColumn(col);
            Object headerObject = column.getHeaderValue();
            if (!(headerObject instanceof VariableHeaderRenderer.ImportDataHeader)) {
                return;
            }
        }
        
        // check if selected columns already have this parse rule.
        // in this case, nothing to do.
        int ruleCount = 0;
        for (int col : cols) {
            TextTableHeaderRenderer.TextImportDataHeader idh = (TextTableHeaderRenderer.TextImportDataHeader) getColumnModel().getColumn(col).getHeaderValue();
            if ((idh.getParseRule() == null && pr == null) ||
                    (idh.getParseRule() != null && idh.getParseRule().equals(pr))) {
                ruleCount++;
            }
        }
        
        // retrieve model parse rules
        AbstractFileTableModel fileTableModel = getWorksheetTableModel();
        List<ParseRule> rules = ((TextFileTableModel)fileTableModel).getColumnParseRules();
        
        // set new rules and reparse data
        if (ruleCount != cols.length) {
            // reload and reparse cols selected
            if (fileTableModel instanceof TextFileTableModel) {
                
                if(rules != null){
                    for (int col : cols) {
                        TextTableHeaderRenderer.TextImportDataHeader idh = (TextTableHeaderRenderer.TextImportDataHeader) getColumnModel().getColumn(col).getHeaderValue();
                        idh.setParseRule(pr);
                        getColumnModel().getColumn(col).setHeaderValue(idh);
                    }

                    // A single-column change reparses only the visible rectangle. The rectangle is
                    // given in cell indices, and an edge that falls past the data is clamped to
                    // the last row or column.
                    if (cols.length==1) {
                        // optimized case, one col only
                        Rectangle visibleRect = this.getVisibleRect();
                        int beginRow = this.rowAtPoint(new Point(visibleRect.x,visibleRect.y));
                        int endRow = this.rowAtPoint(new Point(visibleRect.x,visibleRect.y+visibleRect.height));
                        if (endRow < 0) {
                            endRow = getRowCount()-1;
                        }
                    
                        int beginCol = this.columnAtPoint(new Point(visibleRect.x,visibleRect.y));
            	        // If no column is found at the end of the visible area, use the last column.
            	        int endCol = this.columnAtPoint(new Point(visibleRect.x+visibleRect.width,visibleRect.y));
            	        if( endCol < 0) {
                            endCol = getColumnCount()-1;
                        }		
                        Rectangle visibleArea = new Rectangle(beginCol,beginRow,endCol-beginCol+1,endRow-beginRow+1);
                        ((TextFileTableModel)fileTableModel).reset(cols[0], pr,visibleArea);
                    } else {
                        // batch parse rule change for many cols, this geometry is not needed
                        List<ParseRule> newRules=((TextFileTableModel)fileTableModel).getColumnParseRules();
                        for (int col : cols) {
                            if(pr!=null){
                                // Each column gets its own clone, so later edits to one column's
                                // rule do not affect the others.
                                newRules.set(col, (ParseRule)pr.clone());
                            } else {
                                newRules.set(col, pr);
                            }
                        }
                        ((TextFileTableModel)fileTableModel).setColumnParseRules(newRules);
                        fileTableModel.reset();
                    }
                }
            }
        }
    }
  
    public void setHeaderRenderer(int id) {
        if (fHeaderRenderer==null) {
            fHeaderRenderer = createColumnHeaderRenderer(this);
        }
        tableHeader.setDefaultRenderer(fHeaderRenderer);

    }  

    /**
     * Creates the column model for the receiver's table model. An existing ImportColumnModel
     * is reinitialized and reused.
     */
    @Override
    public TableColumnModel createDefaultColumnModel() {
    		TableModel tm = getModel();
    		TableColumnModel cm;
    		if (tm instanceof TextFileTableModel) {
    			List<DateParsingRule[]> drules = ((TextFileTableModel)tm).getDateParsingRules();
    			DateParsingRule[] drule = null;
    			// Only the first column's date rules seed the column model.
    			if (drules != null)
    				drule = drules.get(0);
    			// The existing ImportColumnModel is reused so that listeners and its selection
    			// model stay attached.
    			if (getColumnModel() instanceof ImportColumnModel) {
    				((ImportColumnModel)getColumnModel()).init(getModel().getColumnCount(),new NumericParsingRule(), drule);
    				return getColumnModel();
    			} else {
    				cm = new ImportColumnModel(getModel().getColumnCount(), new NumericParsingRule(), drule);
    				return cm;
    			}
    		} else if (tm != null) {
    			return new ImportColumnModel(getModel().getColumnCount());            
    		}else {
    			return new ImportColumnModel(0);
    		}
    }

    @Override
    public void createDefaultColumnsFromModel() {
        if (fImportSelectionModel == null) {
            super.createDefaultColumnsFromModel();
            return;
        }

        // Create new columns from the data model info, with the
        // column adjustment listener suspended meanwhile.
        
        suspendColumnAdjustmentListener(); // suspend column adjust listener
        TableColumnModel cm = createDefaultColumnModel();
        ((ImportColumnModel) cm).setSelectionModel(fImportSelectionModel.getColumnSelectionModel());
        setColumnModel(cm);
        updateColumnHeader(); // needed for text specific header
        restoreColumnAdjustmentListener(); // restore column adjust listener
    }
    
    public IHeaderRenderer createRowHeaderRenderer(JTable table) {
        return new HeaderRenderer(1, 0, table);
    }

    @Override
    public IHeaderRenderer createColumnHeaderRenderer(JTable table) {
        // note: we don't support multi-column header rows at all.
        fHeaderRenderer = new TextTableHeaderRenderer((TextTable) table);
        if (PlatformInfo.isMacintosh() && Matlab.isMatlabAvailable()) { // matlab windows mac
            // on MATLAB OSX we don't paint a gridcolor for the table
            // since the Quaqua line borders already provide it.
            // need to reset grid color property here to corresp. to header default.
            table.setGridColor(fHeaderRenderer.getPreferredGridColor());
        }
        final CellEditor cellEditor = (CellEditor) fHeaderRenderer;
        cellEditor.addCellEditorListener(new CellEditorListener() {
        	    @Override
                public void editingCanceled(ChangeEvent e) {}
        	    @Override
		    public void editingStopped(ChangeEvent e) {
                        Object obj = ((CellEditor) fHeaderRenderer).getCellEditorValue();
                        if (!(obj instanceof VariableHeaderRenderer.ImportDataHeader)) {
                            return;
                        }
                
                        TextTableHeaderRenderer.TextImportDataHeader idh = (TextTableHeaderRenderer.TextImportDataHeader) obj;
                        int column = idh.getColumn();

                        // Column being edited
                        if (column >= 0) {
                            // Only a changed header triggers the variable-name processing and a
                            // fresh header value.
                            if (!getColumnModel().getColumn(column).getHeaderValue().equals(idh)) {
                                String varName = idh.getName();
                                // could return an edited variable name that should be set instead.
                                processVarNameEdit(varName, column, idh);
                                Object tidh = new TextTableHeaderRenderer.TextImportDataHeader(column, varName, idh.getParseRule(), idh.getDateParseRules());
                                TableColumnModel columnModel = getColumnModel();
                                TableColumn tableColumn = columnModel.getColumn(column);
                                tableColumn.setHeaderValue(tidh);
                            }
                        }
                    }
        });
        return fHeaderRenderer;
    }
    
    private void commitVariableNameEdits(Runnable r) {        
        stopHeaderEditing();

        // we want to:
        // * have done (or be doing) any extant var resets.
        // * be running this runnable after that reset is done.
        // so if the worker is busy, queue up the runnable.
        if(fVarNameUpdateWorker!=null && fVarNameUpdateWorker.isProcessing()){
            fVarNameUpdateWorker.queueEditCompletionRunnable(r);
        }else{
            r.run(); // do action
        }
    }

    @Override
    public void importData(final ImportDataSource src) { 
        commitVariableNameEdits(new Runnable() { public void run() {
            runnableInportData(src);
        }});
    }

    private void runnableInportData(ImportDataSource src) {
        super.importData(src);
    }
    
    /**
     * Updates the text table display when new data arrives.
     * @param evt
     */
    @Override
    public void worksheetCachedDataChanged(EventObject evt) {
        if (fCleanedUp)
            return;

        fireWorksheetCachedDataListeners(evt);

        RepaintManager repaintManager = RepaintManager.currentManager(this);
        Rectangle dirty = getVisibleRect();
        // Marks the whole visible area dirty, so cells outside the changed region are repainted
        // too.
        repaintManager.addDirtyRegion(this, dirty.x, dirty.y, dirty.width, dirty.height);
	updateCharacterCounts(); // update char counts and length of line
	repaint();
        requestFocusInWindow();
    }

    // get the TextCellRenderer as an ImportCellRenderer.
    @Override
    ImportCellRenderer getRenderer() {
        return (ImportCellRenderer) getDefaultRenderer(Object.class);
    }
    
    @Override
    void setupAdditionalFonts() {
        if(fFixedWidth) {
            ((TextCellRenderer) getDefaultRenderer(Object.class)).setFixedWidth(true);
        }
    }
    
    @Override
    void updateTableBeforeRepaint() {
    	updateColumnHeader();
    	getTableHeader().repaint();
    }

    @Override
    protected void installEditorsAndRenderersForFormat() {
        // Set up renderer for text data 
        fCellRenderer = new TextCellRenderer();
        setDefaultRenderer(Object.class,fCellRenderer);
    }

    @Override
    protected void initActions() {
        // Initialize local actions.
    	if (Matlab.isMatlabAvailable()) {
	        fSelectAllAction = new AbstractSpreadsheetTable.SelectAllAction(this);
	        fCopyAction = new CopyAction();
    	}
        fClearAllSelectionAction = new ClearAllSelectionAction();
        fZoomInAction = new ZoomInAction();
        fZoomOutAction = new ZoomOutAction();
	    fAddSplitterAction = new AddColumnSplitterAction(this);
	    fMergeColumnsAction = new MergeColumnsAction(this);
	    fSplitColumnAction = new SplitColumnAction(this);
        fImportAction = new ImportAction(this);
    }

    @Override
    protected void setupContextMenu() {
        fSelectionPopupMenu = new MJPopupMenu();
        addAddSplitterMenuItems();
        fSelectionPopupMenu.add(fClearAllSelectionAction);
        if (Matlab.isMatlabAvailable()) {
        	fSelectionPopupMenu.add(new JPopupMenu.Separator());
        	fSelectionPopupMenu.add(fCopyAction);
        }
        fSelectionPopupMenu.add(new JPopupMenu.Separator());
        fSelectionPopupMenu.add(fZoomInAction);
        fSelectionPopupMenu.add(fZoomOutAction);
        addImportContextMenuItem();
        fTmel = new TableMouseEventListener();
        addMouseListener(fTmel);
    }
    
    private void addAddSplitterMenuItems() {
	if(isFixedWidth()) {
		fSelectionPopupMenu.add(fAddSplitterAction);
		fSelectionPopupMenu.add(fSplitColumnAction);
		fSelectionPopupMenu.add(fMergeColumnsAction);
		fSelectionPopupMenu.add(fAddSplitterSeparator);
            this.fSelectionPopupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    fMouseReleasedLocation = null;
                    fHeaderMouseReleaseLocation = null;
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    if (fMouseReleasedLocation != null) {
			int pos = getCharacterPositionForLocation(fMouseReleasedLocation);
			
			fAddSplitterAction.setName(ImportToolUtils.getResourceString("ActionNames.addcolumnsplitter")+pos);
			fAddSplitterAction.setEnabled(true);
                    } else {
			fAddSplitterAction.setName(ImportToolUtils.getResourceString("ActionNames.addcolumnsplitter"));
			fAddSplitterAction.setEnabled(false);
                    }
                    
                    if (getSelectedColumnCount() > 1 && isContiguousColumnSelection()) {
                    	fMergeColumnsAction.setEnabled(true);
                    } else {
			fMergeColumnsAction.setEnabled(false);
                    }

                    if (fHeaderMouseReleaseLocation != null || fMouseReleasedLocation !=null) {
                        Point splitColumnLocation = fHeaderMouseReleaseLocation != null ? fHeaderMouseReleaseLocation : fMouseReleasedLocation;
                        int col = columnAtPoint(splitColumnLocation);
                        // fColumnCharacterCounts is read directly here and is not refreshed first.
                        // A column with one character cannot be split, and in that case adding a
                        // splitter is disabled as well.
                        if (col >= 0 && fColumnCharacterCounts[col] > 1) {
                            fSplitColumnAction.setEnabled(true);
                        } else {
			    fAddSplitterAction.setEnabled(false);
	                    fSplitColumnAction.setEnabled(false);
			}
                    } else {
		    	fSplitColumnAction.setEnabled(false);
		    }
                }
            });
	}
    }
    
    public boolean isContiguousColumnSelection() {
        return isContiguousRange(getSelectedColumns());
    }
    
    public boolean isContiguousRange(int[] range) {
        if (range == null || range.length <= 0)
            return false;
        
        int minColSelectedIndex = Integer.MAX_VALUE;
        int maxColSelectedIndex = Integer.MIN_VALUE;
        int numColsSelected = range.length;
        
        for (int i=0; i<range.length; i++) {
            maxColSelectedIndex = Math.max(maxColSelectedIndex, range[i]);
            minColSelectedIndex = Math.min(minColSelectedIndex, range[i]);
        }
        
        // A selection is contiguous only when its span equals the count minus one; this assumes
        // the indices are distinct. For {3,4,5} the span is 2 and the count is 3.
        int numTotalCols = maxColSelectedIndex - minColSelectedIndex;
        
        return (numTotalCols == numColsSelected - 1);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    /** Mouse listener for the table. */
    protected class TableMouseEventListener extends MouseAdapter {
        
        @Override
        public void mousePressed(MouseEvent e) {
            //Process the event as a popup trigger or not.
            super.mousePressed(e);
            processPossiblePopup(e);
            collapseAllFixedWidthColumns();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            //Process the event as a popup trigger or not.
            super.mouseReleased(e);
            processPossiblePopup(e);
        }
        
        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
        }
        
    }
    
    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new ArrayTableHeader(columnModel);
    }
    
    @Override
    public void doLayout() {
       TableColumnModel model = getColumnModel();
       if (model instanceof ImportColumnModel) {
            ((ImportColumnModel) model).doLayout();
       } else {
            super.doLayout();
       }
    }
    
    @Override
    public void setTableHeader(JTableHeader tableHeader) {
        // Whatever header is passed is ignored; a fresh ArrayTableHeader is always installed.
        super.setTableHeader(createDefaultTableHeader());  // disregard user override of table
    }
    
    @Override
    public void tableChanged(TableModelEvent e) {
        if (fImportSelectionModel == null) {
            super.tableChanged(e);
            return;
        }
        // Recreate the columns when the column count has changed.
        if (getModel().getColumnCount() != getColumnModel().getColumnCount()) {
            createDefaultColumnsFromModel();
        }
        if (getTableHeader() != null) {
            // Sending a remove and then an add across all columns forces the header to re-read
            // every column.
            TableColumnModelEvent ce = new TableColumnModelEvent(getColumnModel(),0,getColumnModel().getColumnCount()-1);
            getTableHeader().columnRemoved(ce);
            getTableHeader().columnAdded(ce);
            getTableHeader().revalidate();
        }

        // keep the user's old selection range to prevent from loosing
        String prevSelectedRange = getSelectedRange();
            
        // Then call the normal behavior
        super.tableChanged(e);

        // set selection -- if there was one set by matfileimport call
        if(fSetInitialSelection) {
            setInitialSelection();
            fSetInitialSelection=false;
        } else {
            // In other modes, if user had old single selection range, keep that selection
            if (prevSelectedRange != null && prevSelectedRange.length() > 0) {
                setSelectedRanges(prevSelectedRange);
            }
        }

        // Update selection and repaint
        fSelectionClearedByUser = false;
        updateColumnHeader();
        revalidate();
    }
    
    void addInitialSelectionListener() {
        fSetInitialSelection = true;
    }
    
    void setInitialSelection() {
        AbstractFileTableModel tm = getWorksheetTableModel();
        if (getImportSelectionModel() != null) {
            int[] is = tm.getInitialSelection();
            if (is != null && is.length == 4) {
                // The model array is read as row start, column start, row end, column end;
                // setSelection takes rows first, hence the index order 0,2,1,3.
                getImportSelectionModel().setSelection(is[0], is[2], is[1], is[3]);
            }
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        // The preferred height of the table is just large enough to render
        // all the rows.  The preferred width is the width of all columns.
        int height = 0;
        int rowCount = getRowCount();
        if (rowCount > 0 && getColumnCount() > 0) {
            Rectangle r = getCellRect(rowCount-1, 0, true);
            height = r.y + r.height;
        } 
        
        TableColumnModel tcm = getColumnModel();
        if (tcm instanceof ImportColumnModel) {
            return new Dimension(getColumnModel().getTotalColumnWidth(),height);
        }
        return super.getPreferredSize();
    }
    
    
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        // If the underlying column model is our ImportColumnModel, this method is overloaded
        // to accommodate the possibility of variable width columns.  The column model in
        // that case should know how to solve the column positions from the prefered
        // width and whatnot.
        if (getColumnModel() instanceof ImportColumnModel && row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
            // Use the done column layout rather than just split equal versions.
            int[] result = ((ImportColumnModel) getColumnModel()).getColumnPosition(column);
            Rectangle r = new Rectangle(result[0],row*getRowHeight(row),result[1]-result[0],getRowHeight(row));
            if (!includeSpacing) {
                // The margin is clamped to the rectangle size, so a very small cell never gets a
                // negative width or height.
                int rh = Math.min(getRowMargin(),r.height );
                int cw = Math.min(getColumnModel().getColumnMargin(),r.width );
                // This is not the same thing as growing the rectangle by (cw/2, rh/2).
                r.setBounds(r.x+(cw/2),r.y+(rh/2),r.width-cw,r.height-rh);
            }
            return r;
        }
        return super.getCellRect(row,column,includeSpacing);
    }
    
    /**
     * Rebuild the model data from the visible origin and update the column headers.
     */
    void rebuild() {
        Rectangle visibleRect = this.getVisibleRect();
            
        int beginRow = this.rowAtPoint(new Point(visibleRect.x,visibleRect.y));
        getWorksheetTableModel().rebuild(
                    beginRow,this.columnAtPoint(new Point(visibleRect.x,visibleRect.y)));
            
        updateColumnHeader();
        this.revalidate();
    }

    // update column widths for position/layout of character starts
    private void updateColumnWidths() {
        // only update fixed width
        if (!fFixedWidth) return;

        for (int ii=0; ii<getColumnCount(); ii++) {
            int prefWidth = getPreferredColumnWidths(ii);
            String rep = String.valueOf(getValueAt(0,ii));
            // empty and length 4 gives a '...' display with no text.
            if(prefWidth>4 || (rep!=null && rep.length()>0)) {
                // check that there is text in the cell, and not just a length 4 '...'
                getColumnModel().getColumn(ii).setPreferredWidth(prefWidth);
                getColumnModel().getColumn(ii).setMinWidth(0); // in case was set this small before!
            }
        }
        // invalidate bounds on columndata
        ((ImportColumnModel) getColumnModel()).doLayout();

    }

    private int getPreferredColumnWidths(int ii) {
        // takes preference over col writable pref, font size pref, etc
        if (! fFixedWidth) {
            return getColumnModel().getColumn(ii).getPreferredWidth();
        }
        if(fColumnCharacterCounts==null)
        updateCharacterCounts();
        if(ii >= fColumnCharacterCounts.length)
            return getColumnModel().getColumn(ii).getPreferredWidth();

        TextCellRenderer renderer = (TextCellRenderer) getCellRenderer(0,0);
        // +4 takes into account cell margin of 1 at left and 3 at right.
        return fColumnCharacterCounts[ii]*renderer.getFixedWidthCharacterWidth()+4; 
    }
    
    // Expand the proposedCurrentlyExpandedCol column size when needed
    public void expandAndCollapseFixedWidthColumns(int proposedCurrentlyExpandedCol){
        if(!fFixedWidth) return;

        // Removed first so that a collapse (-1) leaves no global listener behind, and an expand
        // re-adds exactly one.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fFixedWidthTextTableFocusListener);

        JTableHeader tableHeader = getTableHeader();
        int colWidthToExpand = -1;
        int colWidthToStart = -1;
        if(proposedCurrentlyExpandedCol!=-1){
            colWidthToExpand = Math.max(((TextTableHeaderRenderer) fHeaderRenderer).getPreferredHeaderWidth(proposedCurrentlyExpandedCol, getColumnModel().getColumn(proposedCurrentlyExpandedCol).getHeaderValue()),
                    getPreferredColumnWidths(proposedCurrentlyExpandedCol));
            colWidthToStart = getPreferredColumnWidths(proposedCurrentlyExpandedCol);

            Toolkit.getDefaultToolkit().addAWTEventListener(fFixedWidthTextTableFocusListener, AWTEvent.MOUSE_EVENT_MASK);
        }
        
        int currentExpandColWidth = -1;
        int currentStartColWidth = -1;
        if (fCurrentlyExpandedColumn >= tableHeader.getTable().getColumnCount()) {
            fCurrentlyExpandedColumn = -1;
        }
        
        if (fCurrentlyExpandedColumn != -1) {
            // The header width is measured with proposedCurrentlyExpandedCol as the index but with
            // the header value of the currently expanded column.
            currentExpandColWidth = Math.max(((TextTableHeaderRenderer) fHeaderRenderer).getPreferredHeaderWidth(proposedCurrentlyExpandedCol, getColumnModel().getColumn(fCurrentlyExpandedColumn).getHeaderValue()),
                    getPreferredColumnWidths(fCurrentlyExpandedColumn));
            currentStartColWidth = getPreferredColumnWidths(fCurrentlyExpandedColumn);
        }
        
        int proposedTemp = colWidthToStart;
        int currentTemp = currentExpandColWidth;
        int increment = 15;
        int sleep = 5;
        // Animates in 15-pixel steps with 5 ms sleeps on the calling thread, growing the proposed
        // column and shrinking the current one until both have passed their targets.
        while ((proposedTemp <= colWidthToExpand) || (currentTemp >= currentStartColWidth)) {
            if (fCurrentlyExpandedColumn != proposedCurrentlyExpandedCol && proposedCurrentlyExpandedCol!=-1) {
                if (proposedTemp >= colWidthToStart && proposedTemp <= colWidthToExpand) {
                    getColumnModel().getColumn(proposedCurrentlyExpandedCol).setPreferredWidth(proposedTemp);
                } else {
                    getColumnModel().getColumn(proposedCurrentlyExpandedCol).setPreferredWidth(colWidthToExpand);
                }
            }
            if (fCurrentlyExpandedColumn != -1) {
                if (currentTemp >= currentStartColWidth && currentTemp <= currentExpandColWidth) {
                    getColumnModel().getColumn(fCurrentlyExpandedColumn).setPreferredWidth(currentTemp);
                } else {
                    getColumnModel().getColumn(fCurrentlyExpandedColumn).setPreferredWidth(currentStartColWidth);
                }
            }
            paintImmediately(getBounds());
            tableHeader.paintImmediately(tableHeader.getBounds());
            
            proposedTemp = proposedTemp + increment;
            currentTemp = currentTemp - increment;
            
            try {
                Thread.sleep(sleep);
            } catch (Exception e) {}
        }
        
        if (fCurrentlyExpandedColumn != -1) {
            getColumnModel().getColumn(fCurrentlyExpandedColumn).setPreferredWidth(currentStartColWidth);
        }
        // Asking for the column that is already expanded toggles it closed.
        if (fCurrentlyExpandedColumn != proposedCurrentlyExpandedCol && proposedCurrentlyExpandedCol!=-1) {
            getColumnModel().getColumn(proposedCurrentlyExpandedCol).setPreferredWidth(colWidthToExpand);
            fCurrentlyExpandedColumn = proposedCurrentlyExpandedCol;
        } else {
            fCurrentlyExpandedColumn = -1;
        }
        paintImmediately(getBounds());
        tableHeader.paintImmediately(tableHeader.getBounds());
    }
    
    public void collapseAllFixedWidthColumns() {
        expandAndCollapseFixedWidthColumns(-1);
    }
    
    public int getCurrentlyExpandedColumn() {
        return fCurrentlyExpandedColumn;
    }
    
    // fast check if row is all excluded due to implicit rules
    @Override
    boolean isRowExcluded(int row) {
        AbstractFileTableModel afTableModel = this.getWorksheetTableModel();
        return (afTableModel.isRowExcluded(row, getSelectionModel(), getColumnModel().getSelectionModel()) == AbstractFileTableModel.ExcludedState.EXCLUDED);
    }
    
    // fast check if col is all excluded due to implicit rules
    @Override
    boolean isColumnExcluded(int column) {
        AbstractFileTableModel afTableModel = this.getWorksheetTableModel();
        return (afTableModel.isColumnExcluded(column, getSelectionModel(), getColumnModel().getSelectionModel()) == AbstractFileTableModel.ExcludedState.EXCLUDED);
    }
    
    // reset worksheet rules
    void setWorksheetRules(java.util.List<WorksheetRule> newRules) {
        AbstractFileTableModel afTableModel = this.getWorksheetTableModel();
        afTableModel.setWorksheetRules(newRules);
        // refresh results
        afTableModel.reset();
    }
    
    private class AddColumnSplitterAction extends MJAbstractAction {
        TextTable fTable = null;
        
        AddColumnSplitterAction(TextTable table) {
            fTable = table;
            this.setComponentName("AddColumnSplitterAction");
            this.setName(ImportToolUtils.getResourceString("ActionNames.addcolumnsplitter"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
        	int pos = getCharacterPositionForLocation(fMouseReleasedLocation);
                tryScreenBuffer(); // set glass pane if any for buffercopy
        	addColumnSplitter(pos);
			fMouseReleasedLocation = null;
			fHeaderMouseReleaseLocation = null;
        }
    }
    
    private class MergeColumnsAction extends MJAbstractAction {
        TextTable fTable = null;
        
        MergeColumnsAction(TextTable table) {
            fTable = table;
            this.setComponentName("MergeColumnsAction");
            this.setName(ImportToolUtils.getResourceString("ActionNames.mergecolumns"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
        	try {
	        	mergeSelectedFixedWidthColumns();
			fMouseReleasedLocation = null;
			fHeaderMouseReleaseLocation = null;
                } catch (Exception ex) {
                    MJOptionPane.showMessageDialog(SwingUtilities.getRoot(fTable), ex.getMessage());
                }
        }
    }
    
    private class SplitColumnAction extends MJAbstractAction {
        TextTable fTable = null;
        
        SplitColumnAction(TextTable table) {
            fTable = table;
            this.setComponentName("SplitColumnAction");
            this.setName(ImportToolUtils.getResourceString("ActionNames.splitcolumn"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            Point columnPoint = fMouseReleasedLocation == null ? fHeaderMouseReleaseLocation : fMouseReleasedLocation;
            splitColumnAtPoint(columnPoint);
            fMouseReleasedLocation = null;
            fHeaderMouseReleaseLocation = null;
        }
    }
    
    @Override
    public void cleanup() {
        if (fCleanedUp)
            return;
        
        fCleanedUp = true;

        // cleanup cache and listeners
        if(getModel() instanceof TextFileTableModel) {
            ((TextFileTableModel)getModel()).cleanup();
        }

        // cleanup main table
        removeMouseListener(fTmel);
        fTmel = null;

        getTableHeader().removeMouseListener(fThmel);
        getTableHeader().removeMouseMotionListener(fThmel);
        fThmel = null;
        this.removeFocusListener(fAFD);
        fAFD = null;

        // clear commands
        getActionMap().clear();
        fSelectionPopupMenu.dispose();
        fSelectionPopupMenu = null;
        fSelectAllAction = null;

        // TextTableHeaderRenderer
        fHeaderRenderer.cleanup();
        fHeaderRenderer = null;
        
        // cleanup ImportTable
        super.cleanup();
    }
    
    @Override
    public String getToolTipString(int rowIndex, int colIndex) {
        // check if target is text-based
        if (getTargetType() == ImportClient.TargetType.COLUMNVECTORS || getTargetType() == ImportClient.TargetType.CELLARRAY ||
            getTargetType() == ImportClient.TargetType.DATASET || getTargetType() == ImportClient.TargetType.TABLE) {
            // get text file table model
            if(getWorksheetTableModel() instanceof TextFileTableModel) {
                // check for valid column index BEFORE needing to receive parsing rules
                List<ParseRule> rules = ((TextFileTableModel)getWorksheetTableModel()).getColumnParseRules();
                if (rules != null && colIndex >= rules.size()) {
                    return null;
                }
            }
        }
        if (isRowExcluded(rowIndex)) {
            return getWorksheetTableModel().getRowExclusionRule(rowIndex).getSummaryComment();
        }
        if (isColumnExcluded(colIndex)) {
            return getWorksheetTableModel().getColumnExclusionRule(colIndex).getSummaryComment();
        }
        Object replacedValue = getWorksheetTableModel().getReplacedValueAt(rowIndex, colIndex);
        Object parsedValue = getWorksheetTableModel().getParsedValueAt(rowIndex, colIndex);
        
        if (replacedValue != null && parsedValue == null) {
            String displayReplaceStr = null;
            if (replacedValue instanceof Double) {
                // truncate if needed.
                Double replacedDouble = (Double)replacedValue;
                String replaceStr = Double.toString(replacedDouble.doubleValue());
                displayReplaceStr = truncateString(replaceStr);
            } else {
                String replaceStr = (String)replacedValue;
                displayReplaceStr = replaceStr;
            }
            
            StringBuilder htmlStr = new StringBuilder();
            htmlStr.append(ImportToolUtils.getResourceString("RuleType.replacedby"));
            htmlStr.append(displayReplaceStr);
            return htmlStr.toString();
        }
        
        // This is only supported for normal textmodel. If not general text model,
        // return no tooltip display string.
        if (getWorksheetTableModel() instanceof TextFileTableModel && !getWorksheetTableModel().isUntreatedAt(rowIndex, colIndex)) {
            // -- format : data from text [data type: <datatype>, value: <converted value>]

            // ------------------
            // get data from text
            // ------------------
            
            List<ParseRule> rules = ((TextFileTableModel)getWorksheetTableModel()).getColumnParseRules();

            // TODO replace with version from worksheet model for speed after deletion/reordering properly managed
            Object objValue = getWorksheetTableModel().getValueAt(rowIndex, colIndex);
            if (objValue == null) {
                return null;
            }

            String rawStringValue = objValue.toString();
            
            // truncate if needed after converting.
            String displayStr = truncateString(rawStringValue);
            
            StringBuilder htmlStr = new StringBuilder();

            htmlStr.append(displayStr);
            htmlStr.append(" "+ImportToolUtils.getResourceString("datatypes.convertedto")+"[");
	
            htmlStr.append(ImportToolUtils.getResourceString("datatypes.type"));

            // ----------------
            // Data type & Name
            // ----------------

            // if specific class rule available use name
            if (rules != null && colIndex < rules.size() && rules.get(colIndex) != null) {
                // convert numerics to categoricals
                // the value of the originally converted data is fine; just the class label is wrong
                if (getWorksheetTableModel().getParsedValueAt(rowIndex, colIndex) == null) {
                    // check that not gone from numeric -> non-numeric reassignment (rules != null doesn't mean that)
                    htmlStr.append(ImportToolUtils.getResourceString("datatypes.categorical"));
                
                    htmlStr.append(", "+ImportToolUtils.getResourceString("datatypes.value"));

                    htmlStr.append(displayStr);
                } else {
                    htmlStr.append(rules.get(colIndex).getParseTargetType());

                    htmlStr.append(", "+ImportToolUtils.getResourceString("datatypes.value"));
                    
                    // truncate if needed after getting parsed.
                    String parsedDataStr = getWorksheetTableModel().getParsedValueAt(rowIndex, colIndex).toString();
                    
                    displayStr = truncateString(parsedDataStr);
                    htmlStr.append(displayStr);

                }
            } else { // if no parse rule assume text
                
                htmlStr.append(ImportToolUtils.getResourceString("datatypes.text"));
                
                htmlStr.append(", "+ImportToolUtils.getResourceString("datatypes.value"));
                htmlStr.append(displayStr);
            }
            
            htmlStr.append("]");
            return htmlStr.toString();
        }else if (getWorksheetTableModel() instanceof TextFileTableModel && getWorksheetTableModel().isUntreatedAt(rowIndex, colIndex)) {
            StringBuilder htmlStr = new StringBuilder();
            htmlStr.append(ImportToolUtils.getResourceString("datatypes.unimportable"));            
            return htmlStr.toString();
        }
        
        return null;
    }
    
    String getSelectedRange() {
        if (fImportSelectionModel != null) {
            return fImportSelectionModel.getSelectedRange();
        }
        return null;
    }
    
    int[] getSelectionSizeAfterExclusion() {
        return this.fImportSelectionModel.getSelectionSizeAfterExclusion();
    }
    
    private static void collpaseForFolds(FoldHierarchy foldHierarchy) {
        java.util.List<Fold> descendants = FoldUtilities.childrenAsList(foldHierarchy.getRootFold());
        // A one-element array is passed only as a type hint; toArray allocates its own array when
        // there are more children.
        collpaseForFolds(foldHierarchy, descendants.toArray(new Fold[1]));
    }

    private static void collpaseForFolds(FoldHierarchy foldHierarchy, Fold[] descendants) {
        for (Fold fold : descendants) {
            if (fold.getType().toString().equals(MFoldType.FOR.getName())) {
                foldHierarchy.collapse(fold);
            }
        }
    }
    
    // get specific state-based text types
    private void utGenerateCode(final TextCodeFactory.CodeType codeType, final String fcnName) {
	    
        if (!validateUniqueNames(getSelectedColumnVariableNames()))
            return;
        
        final GeneratedCode genCode = new GeneratedCode(GeneratedCode.DATE_FORMAT.MATLAB_DATETIME);
        
        new MatlabWorker<TextImportUIState>() {
            
            @Override
            public TextImportUIState runOnMatlabThread() {
                TextImportUIState tius = new TextImportUIState();

                // Only set these types for textfile.
                tius.setDelimiters(((TextFileTableModel) getWorksheetTableModel()).getDelimiters());
                tius.setFixedWidth(((TextFileTableModel) getWorksheetTableModel()).isFixedWidth());
                tius.setFixedWidthColumnPositions(((TextFileTableModel) getWorksheetTableModel()).getFixedWidthColumnPositions());
                tius.setEmptyRowCount(((TextFileTableModel) getWorksheetTableModel()).getEmptyRowCount());

                tius.setDecimalSeparator(((TextFileTableModel) getWorksheetTableModel()).getDecimalSeparator());
                tius.setFileEncoding(((TextFileTableModel)getWorksheetTableModel()).getFileEncodingForFopen());
                tius.setEncodingBOMLength(((TextFileTableModel)getWorksheetTableModel()).getEncodingBOMLength());
                boolean useFastPath = ((TextFileTableModel)getWorksheetTableModel()).useFastPath(fImportSelectionModel.getSelectedRangeArray());
                tius.setUseFastPath(useFastPath);
                tius.setMultipleDelimsAsOne(((TextFileTableModel)getWorksheetTableModel()).isMultipleDelimsAsOne());
                tius.setTextType(((TextFileTableModel) getWorksheetTableModel()).getTextType());
                if(useFastPath) {
                    tius.setTextscanFormat(((TextFileTableModel) getWorksheetTableModel()).getTextscanFormat(getSelectedColumns()));
                } else {
                    tius.setTextscanFormat(((TextFileTableModel) getWorksheetTableModel()).getSlowPathTextscanFormat(getSelectedColumns()));
                }

                if (getTargetType() == ImportClient.TargetType.COLUMNVECTORS ||
                    getTargetType() == ImportClient.TargetType.DATASET ||
                    getTargetType() == ImportClient.TargetType.TABLE) {
                    tius.setSelectedColumnNames(getSelectedColumnVariableNames());
                    String[] validNames = ImportCodeFactory.validateVariableNames(getSelectedColumnVariableNames());
                    tius.setValidatedSelectedColumnNames(validNames);
                }

                if (getTargetType() == ImportClient.TargetType.MATRIX ||
                    getTargetType() == ImportClient.TargetType.DATASET ||
                    getTargetType() == ImportClient.TargetType.CELLARRAY ||
                    getTargetType() == ImportClient.TargetType.TABLE ||
		    getTargetType() == ImportClient.TargetType.STRINGARRAY) {
                    tius.setGlobalVariableName(getMatrixVariableName());
                    String validName = ImportCodeFactory.validateVariableName(getMatrixVariableName());
                    tius.setValidatedGlobalVariableName(validName);
                }
	        String[] validColumnNames=ImportCodeFactory.validateVariableNames(getSelectedColumnVariableNames());
	        tius.setValidatedSelectedColumnNames(validColumnNames);

                // now grab from model: however, this format isn't text specific!
                // so a textspecific tab must replace this.
                return tius;
            }

            @Override
            public void runOnAWTEventDispatchThread(TextImportUIState input) {

                // -----------------
                // Change selections
                // -----------------
                List<int[]> rows=((IntervalSelectionModel)getSelectionModel()).getSelectedIntervals();

                // these now explicitly set base datatypes for clearer sending/parsing
                input.setSelectedColumns(getSelectedColumns());
                input.setSelectedRowIntervals(rows);

                if (getTargetType().usesColumnNames()) {
                    input.setSelectedColumnNames(getSelectedColumnVariableNames());
                }
                if (getTargetType().usesGroupName()) {
                    input.setGlobalVariableName(getMatrixVariableName());
                }
                input.setTarget(getTargetType());
                // absolutely critical to text type, else imported files can't partially reopen
                ((TextFileTableModel)getWorksheetTableModel()).populateTextImportUIState(input);
	
                // ------------
                // Worksheet
                // ------------
                List<WorksheetRule> activeRules = new ArrayList<WorksheetRule>();
                int colExclusionRuleCount = 0;
                if(getWorksheetTableModel().getWorksheetRules() != null) {
                    for (WorksheetRule rule : getWorksheetTableModel().getWorksheetRules()) {
                        if (isRuleClassAppliedToSelection(rule.getClass())) {
                            activeRules.add(rule);
                            if (rule.isColumnExcludeType()) {
                                colExclusionRuleCount++;
                            }
                        }
                    }
                }
                input.setActiveRules(activeRules);
                input.setActiveColumnExclusionRuleCount(colExclusionRuleCount);
	
                if (codeType==TextCodeFactory.CodeType.SCRIPT) {
                    TextCodeFactory.generateScript(genCode, input);
                } else {
                    TextCodeFactory.generateFunction(genCode, input, fcnName);
                }
                // Sending UIData allows data rebuild upon restoration of new tab.
                ImportToolstripTab.editGeneratedCode(genCode.getCode(), getFilename(input));
            }
        }.start();
    }

    @Override
    public void generateMatlabScript() {
        // uses MATLAB code gen only if readtable and not fixed width
        if(usingReadtableText() && !fFixedWidth) {
            generateMatlabCodeInMatlab(false,false);
        } else {
            // java otherwise
            utGenerateCode(TextCodeFactory.CodeType.SCRIPT, "");
        }	
    }

    @Override    
    public void generateMatlabLiveScript() {
        if (usingReadtableText()) {
            generateMatlabCodeInMatlab(true,false);
        }    
    }
    
    @Override
    public void generateMatlabFunction(String fcnName) {
        if(usingReadtableText() && !fFixedWidth) {
            generateMatlabCodeInMatlab(false,true);
        } else {
            utGenerateCode(TextCodeFactory.CodeType.FUNCTION, fcnName);
        }
    }
    
    public void generateMatlabCodeInMatlab(boolean liveScript, boolean function) {
        stopHeaderEditing();
        
        String[] colNames=getSelectedColumnVariableNames(true);
        final String[] groupNames;
        if (getTargetType().usesGroupName()) {
            groupNames=new String[] { getMatrixVariableName() };
        } else {
            groupNames=new String[] { "" };
        }
        final String[] outVarNames=groupNames;
        final String[] outColVarNames=colNames;
        final TextTable tableInstance=this;
        // Taken on the calling thread before the worker starts; a one-element array is passed only
        // as a type hint to toArray.
        final ParseRule[] parseRules=
            ((TextFileTableModel)getWorksheetTableModel()).getColumnParseRules().toArray(new ParseRule[1]);
        
        new MatlabWorker<String>() {
            
            @Override
            public String runOnMatlabThread() {
                try {
                    String[][] ranges = fImportSelectionModel.getSelectedRangeArray();
                    fImportSelectionModel.getSeletedCellCount();
                    if (liveScript) {
                        return ((TextFileTableModel)getWorksheetTableModel()).generateLiveScriptInMatlab(outVarNames, outColVarNames, getAllocationFcn(), ranges, parseRules);
                    } else if (function) {
                        return ((TextFileTableModel)getWorksheetTableModel()).generateFunctionInMatlab(outVarNames, outColVarNames, getAllocationFcn(), ranges, parseRules);
                    } else {
                        return ((TextFileTableModel)getWorksheetTableModel()).generateScriptInMatlab(outVarNames, outColVarNames, getAllocationFcn(), ranges, parseRules);
                    }
                } catch (Exception e) {
                    // Any failure is returned as text, and the EDT side shows a generic error
                    // dialog whenever the returned string is not empty.
                    return e.toString();
                }
            }

            @Override
            public void runOnAWTEventDispatchThread(String errorMessage) {
                // if error message to display
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    MJOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor((java.awt.Component) tableInstance),
                            ImportToolUtils.getResourceString("error.import"),
                            ImportToolUtils.getResourceString("error.title"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }.start();
        
    }
    
    boolean isUntreatedDataInSelection() {
        IntervalSelectionModel rsm = (IntervalSelectionModel)this.getSelectionModel();
        IntervalSelectionModel csm = (IntervalSelectionModel)this.getColumnModel().getSelectionModel();
        return this.getWorksheetTableModel().containsUntreatedCells(rsm, csm);
    }
    
    /**
     * @return the fixedWidth
     */
    public boolean isFixedWidth() {
        return fFixedWidth;
    }

    /**
     * @param aFixedWidth the fixedWidth to set
     */
    public void setFixedWidthView(boolean aFixedWidth) {
        if (fFixedWidth == aFixedWidth)
            return;
        fFixedWidth = aFixedWidth;
        
        if (this.fCellRenderer != null) {
            TextFileTableModel tftm = (TextFileTableModel)this.getModel();
            ((TextCellRenderer) this.fCellRenderer).setHasHalfWidthChars(tftm.hasHalfWidthChars());
            ((TextCellRenderer) this.fCellRenderer).setHasFullWidthChars(tftm.hasFullWidthChars());
            ((TextCellRenderer) this.fCellRenderer).setFixedWidth(fFixedWidth);
        }
        
        // Could be doing this is myColumnHeaderRenderer itself as well, and
        // not have to go through getDefaultRenderer
        if(getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer)
            ((TextTableHeaderRenderer)getTableHeader().getDefaultRenderer()).setFixedWidth(fFixedWidth);

        if(fFixedWidth){
            getTableHeader().setResizingAllowed(false);
            // force 'resize all columns' to conform to fixedwidth spec of width = chars
	        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }else{
            getTableHeader().setResizingAllowed(true);
        }
        // need to reset mouselistener
        removeMouseListener(fTmel);
        setupContextMenu();
        
        updateColumnHeader(); // removes highlight and updates text view itself.
        revalidate();
    }

    // process showing the column sub menu when right click column header
    public void showDataTypeDropDown(int col) {
        ((TextTableHeaderRenderer) getTableHeader().getDefaultRenderer()).showListItemPopup(col, getTargetType());
    }
    
    public void hideDataTypeDropDown() {
        ((TextTableHeaderRenderer) getTableHeader().getDefaultRenderer()).hideListItemPopup();
    }

    public class FixedWidthTextTableFocusListener implements AWTEventListener {

        @Override
        public void eventDispatched(final AWTEvent event) {
            try {
                if (event instanceof MouseEvent) {
                    MouseEvent mevent = (MouseEvent) event;
                    if (TextTable.this.isVisible() && mevent.getClickCount() > 0 && mevent.getID() == MouseEvent.MOUSE_PRESSED) {
                        Point point = mevent.getLocationOnScreen();
                        Rectangle headerRect = getTableHeader().getBounds();
                        Point headerLocation = getTableHeader().getLocationOnScreen();
                        headerRect.x = headerLocation.x;
                        headerRect.y = headerLocation.y;
                        if (!headerRect.contains(point) && TextTable.this.isVisible()) {
                            // click outside the column header and the list popup menu, iconify all the ruler icon expandable column headers
                            if (!((TextTableHeaderRenderer) getTableHeader().getDefaultRenderer()).clickInListPopup(point)) {
                                collapseAllFixedWidthColumns();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    synchronized String getAllocationFcn() {   
        return getTargetType().getAllocationFcn();
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        
        if (isFindKeyEvent(e)) {
            e.consume();
            this.fFindDialogObj.invokeFindDialog();
        }
        super.processKeyEvent(e);
    }
    
    public static boolean isFindKeyEvent(KeyEvent e)
    {
        boolean isFind = false;
        if (PlatformInfo.isMacintosh()) {
            // On the Mac, Find is Command+F without Shift. The shortcut-mask comparison compares a
            // value with itself and is always true.
            if (e != null && !e.isConsumed() && (e.getID() == KeyEvent.KEY_PRESSED) && e.isMetaDown() & (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) && e.getKeyCode() == KeyEvent.VK_F && !shiftKeyDown(e)) {
                isFind = true;
            }
        } else {
            // For PC platforms
            if (e != null && !e.isConsumed() && (e.getID() == KeyEvent.KEY_PRESSED) && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK && e.getKeyCode() == KeyEvent.VK_F && !shiftKeyDown(e)) {
                isFind = true;
            }
        }
        return isFind;
    }
    
   
    public void setFocusedRow(int anchorSelectionRow) {
        fFocusedRow =  anchorSelectionRow;
    }
    
    public int getFocusedRow() {
        return fFocusedRow;
    }
    
    public void setFocusedCol(int anchorSelectionColumn) {
        fFocusedCol = anchorSelectionColumn;
    }
    
    public int getFocusedCol() {
        return fFocusedCol;
    }
    
    //Check for the focused cell in the datastore as an input argument row. If the focused row is visible, no 
    //need to scroll. If it is not visible, scroll the range +- 5 cells to make the row visible
    public void checkIfScrollingRequired(int row, int col, boolean includeSpacing) {
        // Tables with fewer than 29 rows never scroll here.
        if (this.getRowCount() < 29) {
            return;
        }
        
        /*
         * The scrolling starts at 5 rows ahead of focused row. It will capture atleast 19 rows in one
         * scroll. Extending the list for upto 29 ensures maximum visibility. This is to avoid frequent 
         * invisibilities.
         */
        Rectangle startBound = this.getCellRect((row < 5) ? 0 : row - 5, col, includeSpacing);
        // Makes visible a band from 5 rows above to 29 rows below the target, clamped to the first
        // and last rows.
        Rectangle endBound = this.getCellRect((row < this.getRowCount() - 29) ? row + 29 : this.getRowCount() - 1, col, includeSpacing);
        this.scrollRectToVisible(startBound.union(endBound));
    }
    
    public TextFileTableModel getTextFileTableModelObj() {
        return (TextFileTableModel) this.getModel();
    }
    
    public void unregisterFind()
    {
       ImportToolFind.unregisterClient();
    }
    
    public void registerFind()
    {
       this.fFindDialogObj.registerWithFindDialog();
    }
    
    public void invokeFindFromPanelKeyStroke() {
        this.fFindDialogObj.invokeFindDialog();
        
    }
    
    private static class ArrayTableHeader extends SpreadsheetTableHeader {

        ArrayTableHeader(TableColumnModel cm) {
            super(cm);

            setOpaque(false);
            setReorderingAllowed(false);
        }
        
        @Override
        public Rectangle getHeaderRect(int columnIndex) {
            // If the underlying column model is our ImportColumnModel, this method is overloaded
            // to accommodate the possibility of variable width columns.  
            TableColumnModel cm = getColumnModel();
            if (cm instanceof ImportColumnModel && columnIndex >= 0 && columnIndex < cm.getColumnCount()) {
                // Use the done column layout rather than just split equal versions.
                int[] result = ((ImportColumnModel) cm).getColumnPosition(columnIndex);
                return new Rectangle(result[0],0,result[1]-result[0],getHeaderHeight());
            }
            return super.getHeaderRect(columnIndex);
        }
        
        @Override
        public Dimension getPreferredSize() {
            TableColumnModel tcm = getColumnModel();
            if (tcm instanceof ImportColumnModel) {
                return new Dimension(tcm.getTotalColumnWidth(),getHeaderHeight());
            } 
            return super.getPreferredSize();
        }
        
        private int getHeaderHeight() {
            // Uses the header panel's preferred height when the renderer provides one.
            int height = HEADER_HEIGHT;
            TableCellRenderer renderer = getDefaultRenderer();
            if (renderer instanceof VariableHeaderRenderer) {
                Dimension size = ((VariableHeaderRenderer) renderer).getPanel().getPreferredSize();
                height = (int) size.getHeight();
            }
            return height;
        }   
        
    }
}
